/*
 * Console command that prints one line per live thread in the JVM.
 */
package mirevel.console.jvm;

import java.io.PrintStream;

public class ListThread {

	public void exec(PrintStream out)
	{
		JVM.listThreads(out);
	}
	
	public void help(PrintStream out){
		out.println("列出所有运行的线程");
	}
}
