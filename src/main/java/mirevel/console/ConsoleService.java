/*
 * Runs a socket server bound to the loopback address and hands each connection to a console chosen
 * by name. The accept loop reads the first line as the console name, or as the shutdown key. It
 * then gets or creates a ConsoleThread whose CommandFactory comes from the container or from
 * extension loading, cached per name. A console serves one connection at a time. Its shutdown hook
 * closes the socket and drops it from the map, so the next connection builds a fresh one.
 */
package mirevel.console;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Properties;

import javax.inject.Inject;

import mirevel.annotations.Start;
import mirevel.core.impl.ServiceContainer;
import mirevel.log.ILog;

public class ConsoleService implements Runnable {
	@Inject ServiceContainer context;
	@Inject ILog logger;
	
	@Inject Properties prop;
	
	/**
	 * Consoles are removed when their connection shuts down; factories stay cached for the life of
	 * the service.
	 */
	Map<String, ConsoleThread> consoles = Maps.newConcurrentMap();
	
	Map<String, CommandFactory> factorys = Maps.newConcurrentMap();
	
	ServerSocket _socket;
	
	private int port = 8186;
	
	private volatile Thread thread;
	
	@Start
	public void startConsole() throws UnknownHostException, IOException{	
		thread = new Thread(this);
		// The field default is overwritten here: the port comes from property tdconsoleport, else
		// 8016. The backlog is 1 and only loopback connections are accepted.
		port = Integer.parseInt(prop.getProperty("tdconsoleport", "8016"));
		thread.setName("ConsoleService");
		this._socket = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
		logger.info("Console服务启动,监听端口:"+port);
		thread.start();
	}
	
	/**
	 * Closes the server socket first, then stops each console, then stops and destroys the
	 * container, reporting each step to the requesting client.
	 */
	private void stopTDS(PrintStream out) {
		try {
			_socket.close();
		} catch (IOException e) {
		}
		for (ConsoleThread ct : consoles.values()) {
			out.print("关闭控制台" + ct.getConsoleName());
			ct.stop();
			ct.shutdown();
			out.println("     OK");
		}
		out.print("stopping TDS      ");
		context.stop();
		out.println("OK");
		out.print("destroy TDS      ");
		context.destroy();
		out.println("OK");
		out.println("Bye Bye!");
	}
	@Override
	public void run() {
		final Thread thisThread = Thread.currentThread();
		// The loop ends once the volatile thread field no longer refers to the running thread.
		while (thisThread == thread) {
			Socket socket = null;
			try {
				socket = _socket.accept();
				LineNumberReader lin = new LineNumberReader(new InputStreamReader(socket.getInputStream(), "utf-8"));
				String key = lin.readLine();
				// a special first line shuts the whole service down
				if ("SHUTDOWN_KEY_PLACEHOLDER".equals(key)) {
					// Cleared before stopTDS so that the continue re-checks the loop condition and
					// leaves the loop.
					thread = null;
					stopTDS(new PrintStream(socket.getOutputStream(), true, "utf-8"));
					continue;
				}
				ConsoleThread console = getConsole(key);
				if (console == null) {
					// Error replies are encoded with the platform default charset, while console
					// output uses UTF-8.
					socket.getOutputStream().write( ("console ["+key+"] not exist!\r\n").getBytes());
					socket.getOutputStream().flush();
					continue;
				} 
				// A running console means another connection owns it, so this client is refused.
				if (console.isAlive()) {
					socket.getOutputStream().write(("console ["+key+"] is busy!\r\n").getBytes());
					socket.getOutputStream().flush();
					continue;
				} 
				
				final Socket s = socket;
				console.onShutdown(new Runnable(){
					@Override
					public void run() {
						try {s.close();}catch(Exception e){}
						logger.info("shutdown console %s", key);
						consoles.remove(key);
					}});
				console.start(lin, new PrintStream(socket.getOutputStream(), true, "utf-8"));
				logger.info("start console %s from %s", key, socket.getRemoteSocketAddress().toString());
				// Ownership of the socket passes to the console, so finally must not close it; on
				// every other path finally closes it.
				socket = null;
			} catch (Throwable e) {
				logger.error(e, "console error");
			}finally {
				if (socket != null) {
					try{socket.close();}catch(Exception e){}
				}
				socket = null;
			}
		}

	}
	
	/**
	 * Returns null when no factory can be obtained for the name; such a name is not stored.
	 */
	public ConsoleThread getConsole(String name) {
		if (consoles.containsKey(name)) {
			return consoles.get(name);
		}
		ConsoleThread console = createConsole(name);
		if (console != null) {
			consoles.put(name, console);
		}
		return console;
	}
	
	ConsoleThread createConsole(String name) {
		CommandFactory f = getFactory(name);
		if (f == null) return null;
		ConsoleThread ct = new ConsoleThread(name, f);
		// The command named "exit" ends the console, and its context falls back to the service
		// container.
		ct.setExitCommand("exit");
		ct.getContext().setPrototype(this.context);
		return ct;
	}
	
	synchronized CommandFactory getFactory(String name) {
		if (factorys.containsKey(name)) return factorys.get(name);
		// A factory registered in the container under the name wins; only otherwise are extensions
		// loaded. A failed load returns null without caching, so it is retried on the next
		// connection.
		CommandFactory f = context.getInstance(CommandFactory.class, name);
		try {
			if (f == null) f = CommandFactory.loadExtention(name, context.getInstance(ClassLoader.class));
		} catch (ClassNotFoundException e) {
			logger.error("装载控制台命令失败!%s", e.getMessage());
			return null;
		}
		factorys.put(name, f);
		return f;
	}


}
