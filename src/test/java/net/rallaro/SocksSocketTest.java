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

	@BeforeClass
	public static void startServers() throws Exception {
		target = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread greeter = new Thread(() -> {
			try {
				while(true)
					try(Socket s = target.accept()) {
						s.getOutputStream().write("hello\n".getBytes());
					}
			}
			catch(IOException e) {
				// closed after the tests
			}
		});
		greeter.setDaemon(true);
		greeter.start();
		start(10801, "/danted.conf", "danted", "-f");
		start(10802, "/tinyproxy.conf", "tinyproxy", "-d", "-c");
	}

	private static void start(int port, String config, String... command) throws Exception {
		List<String> words = new ArrayList<String>(Arrays.asList(command));
		words.add(new File(SocksSocketTest.class.getResource(config).toURI()).getPath());
		servers.add(new ProcessBuilder(words).redirectErrorStream(true).redirectOutput(new File("target/" + command[0] + ".log")).start());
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
	}

	private static String greeting(ProxyType type, String user, String password) throws IOException {
		ProxyConfig proxy = new ProxyConfig(type, "127.0.0.1", type == ProxyType.HTTPS ? 10802 : 10801, user, password);
		try(Socket s = new SocksSocket("127.0.0.1", target.getLocalPort(), proxy, 5000)) {
			return new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
		}
	}

	@Test
	public void connectsThroughSocks4() throws IOException {
		assertEquals("hello", greeting(ProxyType.SOCKS4, null, null));
		assertEquals("hello", greeting(ProxyType.SOCKS4, "rallarotest", null));
	}

	@Test
	public void connectsThroughSocks5() throws IOException {
		assertEquals("hello", greeting(ProxyType.SOCKS5, null, null));
		assertEquals("hello", greeting(ProxyType.SOCKS5, "rallarotest", "rallaropass"));
		assertThrows(SocketException.class, () -> greeting(ProxyType.SOCKS5, "rallarotest", "wrong"));
	}

	@Test
	public void carriesNon200AnswerOfHttpProxy() {
		IOException e = assertThrows(IOException.class, () -> greeting(ProxyType.HTTPS, null, null));
		assertTrue(e.getMessage(), e.getMessage().startsWith("HTTP/1.0 400 "));
	}

	@Test
	public void refusesMissingProxy() {
		assertThrows(IOException.class, () -> new SocksSocket("127.0.0.1", target.getLocalPort(), null, 5000));
	}
}
