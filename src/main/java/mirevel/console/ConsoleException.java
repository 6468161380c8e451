package mirevel.console;

/**
 * An error of a console command, printed on the console.
 */
public class ConsoleException extends RuntimeException {

	public ConsoleException(String message) {
		super(message);
	}

	public ConsoleException(String message, Throwable cause) {
		super(message, cause);
	}
}
