// Stand-in for the mirevel host, which can't be had here.
package mirevel.util;

import com.google.common.io.Resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExtentionLoader {

	/**
	 * The class names, one a line, of every classpath resource META-INF/extention/key.
	 */
	public static List<String> load(String key) {
		List<String> names = new ArrayList<String>();
		try {
			for (URL url : Collections.list(ExtentionLoader.class.getClassLoader().getResources("META-INF/extention/" + key))) {
				for (String line : Resources.readLines(url, StandardCharsets.UTF_8)) {
					if (!line.trim().isEmpty()) names.add(line.trim());
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return names;
	}
}
