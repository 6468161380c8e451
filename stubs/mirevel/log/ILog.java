// Stand-in for the mirevel host, which can't be had here: its log writes to standard error.
package mirevel.log;

public class ILog {

	public void info(String format, Object... args) {
		System.err.println("INFO  " + String.format(format, args));
	}

	public void error(String format, Object... args) {
		System.err.println("ERROR " + String.format(format, args));
	}

	public void error(Throwable ex, String message) {
		System.err.println("ERROR " + message);
		ex.printStackTrace();
	}
}
