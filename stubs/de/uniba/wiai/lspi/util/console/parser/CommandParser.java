// Stand-in for the console parser library, which no registry here serves.
package de.uniba.wiai.lspi.util.console.parser;

import java.util.HashMap;
import java.util.Map;

/**
 * Parses a line "command -name value -flag".
 */
public class CommandParser {

	/**
	 * @return the command's name, the first word.
	 */
	public static String parse(String line) throws ParseException {
		return words(line)[0];
	}

	/**
	 * @return the -name value pairs after the command; a -name with no value maps to "".
	 */
	public static Map<String, String> parseParams(String line) throws ParseException {
		String[] words = words(line);
		Map<String, String> params = new HashMap<String, String>();
		String name = null;
		for (int i = 1; i < words.length; i++) {
			if (words[i].startsWith("-")) {
				name = words[i].substring(1);
				params.put(name, "");
			} else if (name != null) {
				params.put(name, words[i]);
				name = null;
			} else {
				throw new ParseException("value '" + words[i] + "' has no -name");
			}
		}
		return params;
	}

	private static String[] words(String line) throws ParseException {
		String[] words = line.trim().split("\\s+");
		if (words[0].isEmpty() || words[0].startsWith("-")) throw new ParseException("no command in '" + line + "'");
		return words;
	}
}
