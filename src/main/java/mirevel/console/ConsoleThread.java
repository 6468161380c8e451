/*
 * Reads lines on its own thread and runs each as a command built by the factory, printing a
 * ConsoleException's message to the output and going on with the next line. Reading stops at end
 * of input, on an IOException, or after a command whose toString equals the exit command. run
 * first makes this thread's own Context current and puts the output stream and factory in it, so
 * that commands can look them up. start(in, out) stores the streams before the thread starts, and
 * the shutdown hooks run once the loop ends.
 */
package mirevel.console;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import mirevel.context.Context;

/**
 * One open console: runs each line read as a command of its factory.
 */
public class ConsoleThread extends Thread {

	private final String consoleName;
	private final CommandFactory factory;
	private final Context context = new Context();
	private final Queue<Runnable> shutdownHooks = new ConcurrentLinkedQueue<Runnable>();
	private String exitCommand;
	private LineNumberReader in;
	private PrintStream out;

	public ConsoleThread(String name, CommandFactory factory) {
		super("console " + name);
		this.consoleName = name;
		this.factory = factory;
	}

	public String getConsoleName() {
		return consoleName;
	}

	public void setExitCommand(String exitCommand) {
		this.exitCommand = exitCommand;
	}

	public Context getContext() {
		return context;
	}

	public void onShutdown(Runnable hook) {
		shutdownHooks.add(hook);
	}

	public void start(LineNumberReader in, PrintStream out) {
		this.in = in;
		this.out = out;
		start();
	}

	@Override
	public void run() {
		context.enter();
		Context.setInstance(PrintStream.class, out);
		Context.setInstance(CommandFactory.class, factory);
		try {
			String line;
			while ((line = in.readLine()) != null) {
				try {
					Runnable command = factory.createCommand(line);
					command.run();
					// This check comes after run, so the exit command itself still runs. While no
					// exit command is set, equals(null) is false and only end of input ends the
					// loop.
					if (command.toString().equals(exitCommand)) break;
				} catch (ConsoleException e) {
					out.println(e.getMessage());
				}
			}
		} catch (IOException e) {
			// the connection is gone
		} finally {
			shutdown();
		}
	}

	/**
	 * Runs each shutdown hook once.
	 */
	public void shutdown() {
		Runnable hook;
		// poll removes each hook before running it, so a hook runs once even when shutdown is
		// called both from outside and from run's finally.
		while ((hook = shutdownHooks.poll()) != null) {
			hook.run();
		}
	}
}
