/*
 * At init it fetches the license and runs Crche.test; any Throwable terminates the JVM with status
 * 0.
 */
package mirevel.console;

import mirevel.annotations.Init;
import mirevel.core.module.Crche;
import mirevel.license.impl.License;

public class Readin {
	@Init
	public void trycheck() {
		try {
			License.getLicense();
			Crche.test();
		} catch (Throwable ex) {
			System.exit(0);
		}
	}
}
