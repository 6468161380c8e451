/*
 * Prints each command name in the factory's mapping, one per line, plus a help line.
 */
package mirevel.console;

import java.io.PrintStream;

public class Help {

	public void exec(CommandFactory factory, PrintStream out) {
		for (String name : factory.commandMapping.keySet()) {
			out.println(name);
		}
	}

	public void help(PrintStream out) {
		out.println("列出当前控制台的所有命令");
	}
}
