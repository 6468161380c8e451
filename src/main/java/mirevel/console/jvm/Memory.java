/*
 * Console command printing heap totals in kilobytes and the share in use.
 */
package mirevel.console.jvm;

import java.io.PrintStream;

public class Memory {

	public void exec(PrintStream out)
	{
		Runtime rt=Runtime.getRuntime();
		out.format("total memory: %dK\n",rt.totalMemory()/1024);
		out.format("free memory: %dK\n",rt.freeMemory()/1024);
		// Whole percent in use, e.g. 300K used of 1000K total prints 30.
		out.format("used : %d\n",(rt.totalMemory()-rt.freeMemory())*100/rt.totalMemory());
	}
	
	public void help(PrintStream out){
		out.println("查看虚拟机内存使用状况");
	}
}
