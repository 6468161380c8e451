// Stand-in for the mirevel host's licence, which can't be had here: it always refuses.
package mirevel.license.impl;

public class License {

	public static License getLicense() {
		throw new IllegalStateException("no licence");
	}
}
