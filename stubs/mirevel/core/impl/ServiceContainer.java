// Stand-in for the mirevel host, which can't be had here: it joins and starts this module alone.
package mirevel.core.impl;

import com.google.common.collect.Maps;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.inject.Inject;

import mirevel.annotations.Init;
import mirevel.annotations.Start;
import mirevel.console.ConsoleService;
import mirevel.console.Readin;
import mirevel.console.module.ConsoleModule;
import mirevel.context.Context;
import mirevel.core.module.PluginLoader;
import mirevel.extention.ExtentionPoints;
import mirevel.extention.ExtentionPoints.AfterConfigExtentionPoint;
import mirevel.extention.ExtentionPoints.DefineExtentionPoint;
import mirevel.log.ILog;

public class ServiceContainer {

	private final Map<List<Object>, Object> instances = Maps.newConcurrentMap();

	private final List<Object> components = new ArrayList<Object>();

	public ServiceContainer(Properties prop) {
		putInstance(ServiceContainer.class, null, this);
		putInstance(Properties.class, null, prop);
		putInstance(ILog.class, null, new ILog());
		putInstance(ClassLoader.class, null, ServiceContainer.class.getClassLoader());
		putInstance(PluginLoader.class, null, new PluginLoader());
		putInstance(ExtentionPoints.class, null, new ExtentionPoints());
	}

	public void putInstance(Class type, String name, Object instance) {
		instances.put(Arrays.<Object>asList(type, name), instance);
	}

	public <T> T getInstance(Class<T> type) {
		return getInstance(type, null);
	}

	@SuppressWarnings("unchecked")
	public <T> T getInstance(Class<T> type, String name) {
		return (T) instances.get(Arrays.<Object>asList(type, name));
	}

	public void add(Object component) {
		components.add(component);
	}

	/**
	 * Injects the components, binds the config (may be null), then calls the components'
	 * extension point, init and start methods.
	 */
	public void start(InputStream config) throws Exception {
		Context context = new Context();
		context.setPrototype(this);
		context.enter();
		for (Object c : components) {
			for (Field f : c.getClass().getDeclaredFields()) {
				if (f.isAnnotationPresent(Inject.class)) {
					f.setAccessible(true);
					f.set(c, getInstance(f.getType()));
				}
			}
		}
		call(DefineExtentionPoint.class);
		if (config != null) getInstance(PluginLoader.class).load(config, getInstance(ExtentionPoints.class));
		call(AfterConfigExtentionPoint.class);
		call(Init.class);
		call(Start.class);
	}

	private void call(Class<? extends Annotation> mark) throws Exception {
		for (Object c : components) {
			for (Method m : c.getClass().getMethods()) {
				if (!m.isAnnotationPresent(mark)) continue;
				Class<?>[] types = m.getParameterTypes();
				Object[] args = new Object[types.length];
				for (int i = 0; i < types.length; i++) args[i] = getInstance(types[i]);
				m.invoke(c, args);
			}
		}
	}

	public void stop() {
		getInstance(ILog.class).info("container stopped");
	}

	public void destroy() {
		components.clear();
		instances.clear();
	}

	/**
	 * The start: the host's part for this module, behind the licence check of Readin.
	 */
	public static void main(String[] args) throws Exception {
		ServiceContainer container = new ServiceContainer(System.getProperties());
		container.add(new Readin());
		container.add(new ConsoleModule());
		container.add(new ConsoleService());
		container.start(args.length > 0 ? new FileInputStream(args[0]) : null);
	}
}
