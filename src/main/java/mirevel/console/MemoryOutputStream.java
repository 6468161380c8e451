/*
 * Collects written bytes in memory so they can be read back as text; every method locks the
 * instance.
 */
package mirevel.console;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

public class MemoryOutputStream extends OutputStream {

  private ByteArrayOutputStream bufferedOutput = new ByteArrayOutputStream();

  public MemoryOutputStream() {

  }

  public synchronized void clearBuffer() {
    // Swaps in a new buffer rather than resetting the old one.
    bufferedOutput = new ByteArrayOutputStream();
  }

  public synchronized void write(int b) {
    bufferedOutput.write(b);
  }

  public synchronized String getOutput() {
    // Decodes the bytes with the platform default charset.
    return bufferedOutput.toString();
  }

  public synchronized void printOutputTo(PrintStream out) {
    out.print(this.getOutput());
  }
}
