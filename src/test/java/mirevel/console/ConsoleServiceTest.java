/*
 * Starts a container holding ConsoleModule and ConsoleService on a free port, then talks to the
 * consoles over a socket. startService starts the service shared by most tests, and
 * shutdownService stops it by sending SHUTDOWN. The busy test starts a second service, and the
 * last test runs the container's main in a child JVM.
 */
package mirevel.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.io.ByteStreams;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import mirevel.console.module.ConsoleModule;
import mirevel.core.impl.ServiceContainer;

/**
 * The consoles over a socket, with ConsoleModule and ConsoleService joined in a container as the
 * start joins them, less the licence check.
 */
public class ConsoleServiceTest {

	/**
	 * Sent as the first line, this value makes the service close its consoles and stop, as the
	 * busy test checks.
	 */
	static final String SHUTDOWN = "SHUTDOWN_KEY_PLACEHOLDER";

	static int port;

	static ConsoleService service;

	@BeforeClass
	public static void startService() throws Exception {
		// Both console elements are named tools, and the first test expects Memory and GC together
		// in that one console.
		port = start("<config>"
				+ "<console name='tools'><command>mirevel.console.jvm.Memory</command></console>"
				+ "<console name='tools'><command>mirevel.console.jvm.GC</command></console>"
				+ "</config>");
	}

	@AfterClass
	public static void shutdownService() throws Exception {
		talk(port, SHUTDOWN);
	}

	/**
	 * The port is free when it is read, but another process could take it before the service binds
	 * it.
	 */
	static int freePort() throws IOException {
		ServerSocket free = new ServerSocket(0);
		free.close();
		return free.getLocalPort();
	}

	static int start(String config) throws Exception {
		Properties prop = new Properties();
		prop.setProperty("tdconsoleport", String.valueOf(freePort()));
		ServiceContainer container = new ServiceContainer(prop);
		container.add(new ConsoleModule());
		// Each start call replaces this static field, so after the busy test it holds the second
		// service.
		container.add(service = new ConsoleService());
		container.start(new ByteArrayInputStream(config.getBytes("UTF-8")));
		// The port is read back from the properties that the container was given.
		return Integer.parseInt(prop.getProperty("tdconsoleport"));
	}

	/**
	 * Sends the lines and reads until the service closes the connection.
	 */
	static String talk(int port, String... lines) throws IOException {
		Socket socket = new Socket("127.0.0.1", port);
		socket.setSoTimeout(10000);
		// The trailing newline completes the last line. The first line names the console.
		socket.getOutputStream().write((String.join("\n", lines) + "\n").getBytes("UTF-8"));
		// This reads to end of stream, so the lines must end with something that closes the
		// connection, such as exit, a refused console or SHUTDOWN. Otherwise the 10-second timeout
		// throws.
		String answer = new String(ByteStreams.toByteArray(socket.getInputStream()), "UTF-8");
		socket.close();
		return answer;
	}

	@Test
	public void configuredConsoleHoldsTheMergedCommands() throws Exception {
		String answer = talk(port, "tools", "help", "memory", "memory -h", "exit");
		// The help listing starts with help and exit, ahead of the configured commands.
		assertTrue(answer, answer.startsWith("help\nexit\n"));
		assertTrue(answer, answer.contains("\ngc\n") && answer.contains("\nmemory\n"));
		assertTrue(answer, answer.contains("total memory: ") && answer.contains("used : "));
		assertTrue(answer, answer.contains("查看虚拟机内存使用状况\nBye, bye!"));
	}

	@Test
	public void jvmConsoleListsAndKillsThreadsAndCollects() throws Exception {
		Thread sleeper = new Thread("sleeper") {
			@Override
			public void run() {
				try {
					Thread.sleep(60000);
				} catch (InterruptedException e) {
				}
			}
		};
		sleeper.start();
		String answer = talk(port, "jvm", "listthread", "killthread -id " + sleeper.getId(), "gc", "exit");
		assertTrue(answer, answer.contains(sleeper.getId() + "    sleeper    \n"));
		assertTrue(answer, answer.contains("thread killed ok!"));
		sleeper.join(1000);
		assertFalse(sleeper.isAlive());
		assertTrue(answer, answer.matches("(?s).*gc前\ntotal memory: \\d+K\nfree memory: \\d+K\ngc后\n.*"));
	}

	@Test
	public void errorsArePrintedAndTheConsoleGoesOnUntilExit() throws Exception {
		// The help sent after exit gets no answer, which shows that exit ended the console.
		assertEquals("Unknown command: 'x'\n"
				+ "Command misspelled? Could not parse command.\n"
				+ "run command killthread error!\n"
				+ "Bye, bye!\n",
				talk(port, "jvm", "x", "memory value", "killthread -id abc", "exit", "help"));
	}

	@Test
	public void serviceRefusesMissingAndBusyConsolesAndShutsDown() throws Exception {
		// Even with an empty config, the second service offers the jvm console.
		int other = start("<config/>");
		assertTrue(service._socket.getInetAddress().isLoopbackAddress());
		assertEquals("console [broken] not exist!\r\n", talk(other, "broken"));

		Socket open = new Socket("127.0.0.1", other);
		open.setSoTimeout(10000);
		open.getOutputStream().write("jvm\nhelp\n".getBytes("UTF-8"));
		BufferedReader in = new BufferedReader(new InputStreamReader(open.getInputStream(), "UTF-8"));
		// Reading help back shows this connection holds the jvm console before a second connection
		// asks for it.
		assertEquals("help", in.readLine());
		assertEquals("console [jvm] is busy!\r\n", talk(other, "jvm"));

		String answer = talk(other, SHUTDOWN);
		assertTrue(answer, answer.startsWith("关闭控制台jvm     OK\n") && answer.endsWith("Bye Bye!\n"));
		// The held connection is drained until the shutdown closes it.
		while (in.readLine() != null) {
		}
		assertRefused(other);
	}

	@Test
	public void startEndsAtTheLicenceCheck() throws Exception {
		int port = freePort();
		// main gets no config file argument, and the test expects the child to exit with 0 and
		// leave nothing listening on the port.
		Process start = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), "-Dtdconsoleport=" + port,
				ServiceContainer.class.getName()).inheritIO().start();
		assertTrue(start.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, start.exitValue());
		assertRefused(port);
	}

	/**
	 * A ConnectException means nothing listens on the port.
	 */
	static void assertRefused(int port) throws IOException {
		try {
			new Socket("127.0.0.1", port).close();
			fail("port " + port + " still accepts");
		} catch (ConnectException expected) {
		}
	}
}
