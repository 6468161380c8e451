// Stand-in for the mirevel host's licence check, which can't be had here: it always refuses.
package mirevel.core.module;

public class Crche {

	public static void test() {
		throw new IllegalStateException("no licence");
	}
}
