/*
 * Integration tests that start real proxy processes and two in-process fake servers, then connect
 * through SocksSocket and read the first line the far end sends. The fake servers start before the
 * proxies and everything is torn down after the class; the loopback target answers "hello" to
 * whatever reaches it.
 */
package net.rallaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs against danted (port 10801) and tinyproxy (port 10802) on loopback, as
 * the system user that README creates.
 */
public class SocksSocketTest {
	private static final List<Process> servers = new ArrayList<Process>();
	private static ServerSocket target;
	/**
	 * Fake HTTP proxy that answers every connection with a 200 status line and then the greeting,
	 * without connecting anywhere.
	 */
	private static ServerSocket httpProxy;

	@BeforeClass
	public static void startServers() throws Exception {
		target = greeter("hello\n");
		httpProxy = greeter("HTTP/1.0 200 OK\r\n\r\nhello\n");
		start(10801, "/danted.conf", "danted", "-f");
		start(10802, "/tinyproxy.conf", "tinyproxy", "-d", "-c");
	}

	private static ServerSocket greeter(String text) throws IOException {
		// Port 0 takes a free ephemeral port, read back later through getLocalPort.
		ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread greeter = new Thread(() -> {
			try {
				// The loop ends only when accept throws, which happens once stopServers closes the
				// socket.
				while(true)
					try(Socket s = server.accept()) {
						s.getOutputStream().write(text.getBytes());
					}
			}
			catch(IOException e) {
				// closed after the tests
			}
		});
		// Daemon, so a thread blocked in accept can't keep the JVM running.
		greeter.setDaemon(true);
		greeter.start();
		return server;
	}

	private static void start(int port, String config, String... command) throws Exception {
		List<String> words = new ArrayList<String>(Arrays.asList(command));
		// The config is a classpath resource passed as the last argument, so it must resolve to a
		// plain file on disk.
		words.add(new File(SocksSocketTest.class.getResource(config).toURI()).getPath());
		servers.add(new ProcessBuilder(words).redirectErrorStream(true).redirectOutput(new File("target/" + command[0] + ".log")).start());
		// Polls the port every 100 ms, up to 51 attempts, and rethrows the last connection failure
		// if the process never listens.
		for(int i = 0;; i++)
			try(Socket s = new Socket("127.0.0.1", port)) {
				return;
			}
			catch(IOException e) {
				if(i == 50)
					throw e;
				Thread.sleep(100);
			}
	}

	@AfterClass
	public static void stopServers() throws Exception {
		for(Process server : servers)
			server.destroy();
		target.close();
		httpProxy.close();
	}

	private static String greeting(ProxyType type, String user, String password) throws IOException {
		// HTTPS goes to the proxy on 10802, both SOCKS versions to the one on 10801.
		return greeting(target.getLocalPort(), new ProxyConfig(type, "127.0.0.1", type == ProxyType.HTTPS ? 10802 : 10801, user, password));
	}

	private static String greeting(int port, ProxyConfig proxy) throws IOException {
		try(Socket s = new SocksSocket("127.0.0.1", port, proxy, 5000)) {
			return new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
		}
	}

	@Test
	public void connectsThroughSocks4() throws IOException {
		assertEquals("hello", greeting(ProxyType.SOCKS4, null, null));
		// The second call sends a user id with no password.
		assertEquals("hello", greeting(ProxyType.SOCKS4, "rallarotest", null));
	}

	@Test
	public void connectsThroughSocks5() throws IOException {
		assertEquals("hello", greeting(ProxyType.SOCKS5, null, null));
		assertEquals("hello", greeting(ProxyType.SOCKS5, "rallarotest", "rallaropass"));
		assertThrows(SocketException.class, () -> greeting(ProxyType.SOCKS5, "rallarotest", "wrong"));
		// Opening and closing a server socket yields a port with nothing listening, so the proxy's
		// onward connection fails.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		assertThrows(SocketException.class, () -> greeting(closed.getLocalPort(), new ProxyConfig(ProxyType.SOCKS5, "127.0.0.1", 10801, null, null)));
	}

	@Test
	public void carriesNon200AnswerOfHttpProxy() throws IOException {
		IOException e = assertThrows(IOException.class, () -> greeting(ProxyType.HTTPS, null, null));
		// The proxy's status line must reach the IOException message.
		assertTrue(e.getMessage(), e.getMessage().startsWith("HTTP/1.0 400 "));
		// Port 80 is never reached: the fake proxy answers 200 to any request and then sends the
		// greeting.
		assertEquals("hello", greeting(80, new ProxyConfig(ProxyType.HTTPS, "127.0.0.1", httpProxy.getLocalPort(), null, null)));
	}

	@Test
	public void refusesMissingProxy() {
		assertThrows(IOException.class, () -> new SocksSocket("127.0.0.1", target.getLocalPort(), null, 5000));
	}
}
