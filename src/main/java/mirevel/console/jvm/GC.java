/*
 * Prints the heap's total and free memory in kilobytes, requests a garbage collection, then prints
 * both figures again for comparison.
 */
package mirevel.console.jvm;

import java.io.PrintStream;

public class GC {

	public void exec(PrintStream out)
	{
		Runtime rt=Runtime.getRuntime();
		out.println("gc前");
		out.format("total memory: %dK\n",rt.totalMemory()/1024);
		out.format("free memory: %dK\n",rt.freeMemory()/1024);
		
		rt.gc();
		
		out.println("gc后");
		out.format("total memory: %dK\n",rt.totalMemory()/1024);
		out.format("free memory: %dK\n",rt.freeMemory()/1024);
		
	}
	
	public void help(){}
}
