/*
 * Console command that parses the named id as a long, kills the thread with that id, then reports.
 */
package mirevel.console.jvm;

import java.io.PrintStream;

import javax.inject.Named;

public class KillThread {

	public void exec(@Named("id")String sid,PrintStream out)
	{
		JVM.killThread(Long.parseLong(sid));
		out.println("thread killed ok!");
	}
	
	public void help(PrintStream out){
		out.println("杀死指定线程(强制性)，请谨慎使用!");
	}
}
