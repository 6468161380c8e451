/*
 * Prints a farewell when run through reflection; its help prints nothing.
 */
package mirevel.console;

import java.io.PrintStream;

public class Exit {
	public void exec(PrintStream out) {
		out.println("Bye, bye!");
	}
	
	public void help(PrintStream out) {  }
}
