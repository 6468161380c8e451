// Stand-in for the mirevel host, which can't be had here.
package mirevel.engine.context;

public class Loader {

	public static Class loadClass(String name) throws ClassNotFoundException {
		return Class.forName(name);
	}
}
