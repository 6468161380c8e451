/*
 * Maps command names to classes, creates one instance per name on first use and caches it, and
 * turns a command line into a Runnable. A line is parsed into a name, the command is taken from
 * the cache or built from the mapping, and the parsed parameters are bound through
 * Command.createRunnable. A mapped class that does not extend Command is wrapped by reflection.
 * Its public exec and help methods are then invoked with arguments built on every call, either
 * from Param (for @Named parameters) or from the Context by type.
 */
package mirevel.console;

import com.google.common.base.Supplier;

import de.uniba.wiai.lspi.util.console.parser.CommandParser;
import de.uniba.wiai.lspi.util.console.parser.ParseException;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Named;

import mirevel.console.monad.Param;
import mirevel.context.Context;
import mirevel.util.ExtentionLoader;

/**
 * Class to create commands, as well as process the commands
 */
public class CommandFactory {

	/**
	 * Name to command class. The no-argument constructor uses a LinkedHashMap, so registration
	 * order is kept; registering the same name again replaces the earlier class.
	 */
	protected Map<String, Class>         commandMapping;
	/**
	 * One instance per name, filled by getCommand, so every Runnable created for a name shares the
	 * same command object.
	 */
	protected Map<String, Command> instanceMap;

	/**
	 * Constructor.
	 *
	 * @param commandMapping
	 *            the mapping of the commands.
	 */
	public CommandFactory(final Map<String, Class> commandMapping) {
		this.commandMapping = commandMapping;
		instanceMap         = new HashMap<String, Command>();
	}

	public CommandFactory() {
		commandMapping = new LinkedHashMap<String, Class>();
		instanceMap         = new HashMap<String, Command>();
	}
	
	/**
	 * Replaces any earlier class for the name, but an instance already cached in instanceMap keeps
	 * being returned for it.
	 */
	public void addCommand(String name, Class cmdClass) {
		commandMapping.put(name, cmdClass);
	}
	
	public void addCommand(Class cmdClass) {
		Named n = (Named) cmdClass.getAnnotation(javax.inject.Named.class);
		// With no @Named annotation the name is the lowercased simple name, e.g. class Exit
		// registers as "exit".
		String name = n==null ? cmdClass.getSimpleName().toLowerCase() : n.value();
		addCommand(name, cmdClass);
	}
	
	public Runnable createCommand(String commandLine) throws ConsoleException {
		if (commandLine == null) {
			throw new IllegalArgumentException("commandLine must not be null!");
		}
		try {
			// An unknown name makes getCommand throw ConsoleException before the parameters are
			// parsed; only a ParseException is turned into the "misspelled" message.
			final String commandName = CommandParser.parse(commandLine);
			Command com = getCommand(commandName);
			final Map<String, String> parameters = CommandParser.parseParams(commandLine);
			return com.createRunnable(parameters);
		} catch (ParseException e) {
			throw new ConsoleException("Command misspelled? Could not parse command.");
		}
	}
	
	public Command getCommand(String command) {
		Command com = null;
		if (instanceMap.containsKey(command)) {
			com = instanceMap.get(command);
		} else {
			Class comClass = commandMapping.get(command);
			if (comClass == null) {
				throw new ConsoleException("Unknown command: '" + command + "'");
			}
			try {
				// Needs an accessible no-argument constructor; any reflective failure is reported
				// to the user as an unknown command.
				Object ref = comClass.newInstance();
				if (ref instanceof Command) {
					com = (Command)ref;
				} else {//wrap a plain object with exec/help methods
					com = buildCommand(command, ref);
				}
			} catch (IllegalArgumentException e) {
				throw new ConsoleException("Unknown command: " + command);
			} catch (InstantiationException e) {
				throw new ConsoleException("Unknown command: " + command);
			} catch (IllegalAccessException e) {
				throw new ConsoleException("Unknown command: " + command);
			} catch (SecurityException e) {
				throw new ConsoleException("Unknown command: " + command);
			} catch (NoSuchMethodException e) {
				throw new ConsoleException("Unknown command: " + command);
			}
			// Cached only after creation succeeds, so a failed creation is retried on the next
			// request.
			instanceMap.put(command, com);
		}
		return com;
	}

	/**
	 * Method lookup and supplier building happen once here, while argument values are fetched
	 * again on each exec or printOutHelp call.
	 */
	static Command buildCommand(final String name, final Object ref) throws SecurityException, NoSuchMethodException {
		final Method helpM = findMethod(ref.getClass(), "help");
		final Method execM  = findMethod(ref.getClass(), "exec");
		final Supplier<Object[]> execP = buildParamSupplier(execM);
		final Supplier<Object[]> helpP = buildParamSupplier(helpM);
		return new Command() {

			@Override
			public void exec() throws ConsoleException {
				invokeMethod(execM, execP);
			}

			public void invokeMethod(Method m, Supplier<Object[]> ps) {
				try {
					// A null supplier means the target method takes no parameters.
					if (ps == null) {
						m.invoke(ref);
					} else {
						m.invoke(ref, ps.get());
					}
				} catch (IllegalArgumentException e) {
					throw new ConsoleException("run command "+name+" error!", e);
				} catch (IllegalAccessException e) {
					throw new ConsoleException("run command "+name+" error!", e);
				} catch (InvocationTargetException e) {
					// A ConsoleException thrown by the command itself is rethrown unchanged so its
					// message reaches the console; any other cause is wrapped with the command
					// name.
					if (e.getCause() instanceof ConsoleException) {
						throw (ConsoleException)e.getCause();
					}
					throw new ConsoleException("run command "+name+" error!", e.getCause());
				}
			}
			
			@Override
			public void printOutHelp() {
				invokeMethod(helpM, helpP);
			}

			@Override
			public String getCommandName() {
				return name;
			}
			
		};
	}
	
	/**
	 * Returns the first public method, inherited ones included, whose name matches, or null when
	 * there is none.
	 */
	static Method findMethod(Class type, String name) {
		for (Method m : type.getMethods()) {
			if (m.getName().equals(name)) return m;
		}
		return null;
	}
	
	static Supplier<Object[]> buildParamSupplier(Method m) {
		final Class<?>[] ptypes = m.getParameterTypes();
		final int pnum = ptypes.length;
		if (pnum == 0) return null;
		Annotation[][] panns = m.getParameterAnnotations();
		Supplier[] suppliers = new Supplier[ptypes.length];
		for (int i =0 ;i<ptypes.length;i++) {
			final Class type = ptypes[i];
			if (panns[i]==null || panns[i].length==0 || !(panns[i][0] instanceof javax.inject.Named)) {
				suppliers[i] = new Supplier<Object>() {
					@Override
					public Object get() {
						return Context.getInstance(type);
					}
				};
			} else {
				final javax.inject.Named name = (javax.inject.Named)panns[i][0];
				final String n = name.value();
				suppliers[i] = new Supplier<Object>() {
					@Override
					public Object get() {
						return Param.PARAM(n);
					}
				};
			}
		}
		return new Supplier<Object[]>() {
			@Override
			public Object[] get() {
				Object[] ret = new Object[pnum];
				for (int i = 0; i<pnum;i++) {
					ret[i] = suppliers[i].get();
				}
				return ret;
			}
		};
	}
	
	/**
	 * Help and Exit are registered first, so an extension class with the same name replaces them.
	 * Extension class names come from the key "console." + name, e.g. "console.admin". A class the
	 * loader cannot find aborts the whole factory with ClassNotFoundException.
	 */
	public static CommandFactory loadExtention(String name, ClassLoader loader) throws ClassNotFoundException {
		CommandFactory f = new CommandFactory();
		f.addCommand(Help.class);
		f.addCommand(Exit.class);
		for (String c : ExtentionLoader.load("console."+name)) {
			f.addCommand(loader.loadClass(c));
		}
		return f;
	}
}
