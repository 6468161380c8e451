/*
 * Config-bound holder: the name attribute sets the console name (default "default"), and each
 * command tag loads a class by name into a set, so repeats collapse.
 */
package mirevel.console.module;

import com.google.common.collect.Sets;

import java.util.Set;

import mirevel.annotations.Attr;
import mirevel.annotations.Tag;
import mirevel.engine.context.Loader;

/**
 * console 结点，包括若干命令
 *
 */
public class ConsoleNode {

	private String name="default";
	private Set<Class> classes=Sets.newHashSet();
	
	public Set<Class> getClasses() {
		return classes;
	}
	
	@Tag("command")
	public void addClass(String c) throws ClassNotFoundException{
		classes.add(Loader.loadClass(c));
	}

	public String getName() {
		return name;
	}

	@Attr("name")
	public void setName(String name) {
		this.name = name;
	}	
}
