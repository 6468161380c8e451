// Stand-in for the mirevel host, which can't be had here.
package mirevel.extention;

import com.google.common.collect.Maps;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The objects bound from the config, by extension name.
 */
public class ExtentionPoints {

	/** Marks a method that defines extension points, before the config is bound. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface DefineExtentionPoint {
	}

	/** Marks a method that reads the extensions, after the config is bound. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.METHOD)
	public @interface AfterConfigExtentionPoint {
	}

	private final Map<String, List<Object>> extentions = Maps.newConcurrentMap();

	/**
	 * @return the objects bound for this extension, null when there are none.
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> getExtention(String name) {
		return (List<T>) extentions.get(name);
	}

	public void addExtention(String name, Object extention) {
		if (!extentions.containsKey(name)) extentions.put(name, new ArrayList<Object>());
		extentions.get(name).add(extention);
	}
}
