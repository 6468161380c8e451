package mirevel.console;

import java.io.OutputStream;
import java.io.PrintStream;

public class MemoryOutputStream extends OutputStream {

  private StringBuffer bufferedOutput = new StringBuffer();

  public MemoryOutputStream() {

  }

  public synchronized void clearBuffer() {
    bufferedOutput = new StringBuffer();
  }

  public synchronized void write(int b) {
    byte[] barray = {(byte) b};
    String bAsString = new String(barray);

    bufferedOutput.append(bAsString);
  }

  public synchronized String getOutput() {
    return bufferedOutput.toString();
  }

  public synchronized void printOutputTo(PrintStream out) {
    out.print(this.getOutput());
  }
}
