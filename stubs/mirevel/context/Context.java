// Stand-in for the mirevel host, which can't be had here.
package mirevel.context;

import java.util.HashMap;
import java.util.Map;

import mirevel.core.impl.ServiceContainer;

/**
 * The instances of one thread over a prototype ServiceContainer.
 */
public class Context {

	private static final ThreadLocal<Context> CURRENT = new ThreadLocal<Context>();

	private final Map<Class, Object> instances = new HashMap<Class, Object>();

	private ServiceContainer prototype;

	/**
	 * @return this thread's instance, else the prototype's unnamed one, else null.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getInstance(Class<T> type) {
		Context current = CURRENT.get();
		Object instance = current == null ? null : current.instances.get(type);
		if (instance == null && getPrototype() != null) instance = getPrototype().getInstance(type);
		return (T) instance;
	}

	public static void setInstance(Class type, Object instance) {
		if (CURRENT.get() == null) new Context().enter();
		CURRENT.get().instances.put(type, instance);
	}

	/**
	 * @return the prototype of this thread's Context; the container gives the thread that starts
	 *         it a Context over itself.
	 */
	public static ServiceContainer getPrototype() {
		Context current = CURRENT.get();
		return current == null ? null : current.prototype;
	}

	public void setPrototype(ServiceContainer prototype) {
		this.prototype = prototype;
	}

	/**
	 * Makes this Context current on the calling thread.
	 */
	public void enter() {
		CURRENT.set(this);
	}
}
