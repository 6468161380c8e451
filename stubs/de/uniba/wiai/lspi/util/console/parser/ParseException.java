// Stand-in for the console parser library, which no registry here serves.
package de.uniba.wiai.lspi.util.console.parser;

public class ParseException extends Exception {

	public ParseException(String message) {
		super(message);
	}
}
