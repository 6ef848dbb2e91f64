package net.rallaro;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * A socket connected to a remote server through a SOCKS4, SOCKS5 or HTTP
 * proxy. Created sockets must be closed.
 */
public class SocksSocket extends Socket {
	private String host;
	private int port;
	private ProxyConfig proxy;

	/**
	 * Connects to the server with the specified host and limits the connection
	 * wait time to 30 seconds
	 *
	 * @param host The server to connect to.
	 * @param port The remote service.
	 * @param proxy Proxy credentials to connect via.
	 */
	public SocksSocket(String host, int port, ProxyConfig proxy) {
		super();
		this.host = host;
		this.port = port;
		this.proxy = proxy;
		connectWithTimeout(30 * 1000);
	}

	/**
	 * Connects to the server with the specified host using the specified
	 * timeout.
	 *
	 * @param host The server to connect to.
	 * @param port The remote service.
	 * @param proxy Proxy credentials to connect via.
	 * @param timeout Connect and read timeout in milliseconds.
	 */
	public SocksSocket(String host, int port, ProxyConfig proxy, int timeout) {
		super();
		this.host = host;
		this.port = port;
		this.proxy = proxy;
		connectWithTimeout(timeout);
	}

	/**
	 * Connects to the proxy, applies the timeout to the connection and
	 * performs the handshake for the proxy's type.
	 */
	public void connectWithTimeout(int timeout) {
		try {
			if(proxy == null)
				throw new IOException(en9);
			connect(new InetSocketAddress(proxy.getHost(), proxy.getPort()), timeout);
			setSoTimeout(timeout);
			switch(proxy.getType()) {
			case SOCKS4:
				connectSocks4();
				break;
			case SOCKS5:
				connectSocks5();
				break;
			case HTTPS:
				connectHttp();
			}
		}
		catch(IOException e) {
			try {
				close();
			}
			catch(IOException x) {
				e.addSuppressed(x);
			}
			throw SocksSocket.<RuntimeException>sneakyThrow(e);
		}
	}

	@SuppressWarnings("deprecation")
	private void connectHttp() throws IOException {
		PrintStream out = new PrintStream(getOutputStream());
		out.println(en4 + host + en1 + port + en2);
		out.println(en3 + host + en1 + port);
		if(proxy.hasCredentials()) {
			out.println(en5 + proxy.getAuthToken());
		}
		out.println();
		out.flush();
		DataInputStream sin = new DataInputStream(getInputStream());
		String response = "";
		for(String line; (line = sin.readLine()) != null
				&& (line.length() != 0); response += line
						+ "\n")
			;
		int status = Integer.parseInt(response.split(en8)[1]);
		if(status != 200)
			throw new IOException(response);
	}

	private void connectSocks4() throws IOException {

		DataOutputStream sout = new DataOutputStream(getOutputStream());
		DataInputStream sin = new DataInputStream(getInputStream());

		sout.writeByte(4);
		sout.writeByte(1);
		sout.writeShort(port);
		sout.write(InetAddress.getByName(host).getAddress());

		if(proxy.hasCredentials())
			sout.write(proxy.getUser().getBytes());
		sout.writeByte(0);
		sout.flush();

		byte nullByte = sin.readByte();
		byte status = sin.readByte();

		if(nullByte != 0 || status != 90)
			throw new SocketException();
		sin.read();
		sin.read();
		sin.read(new byte[4]);
	}

	private void connectSocks5() throws IOException {
		DataOutputStream sout = new DataOutputStream(getOutputStream());
		DataInputStream sin = new DataInputStream(getInputStream());
		sout.writeByte(5);

		if(proxy.hasCredentials()) {
			sout.writeByte(2);
			sout.writeByte(0);
			sout.writeByte(2);
		}
		else {
			sout.writeByte(1);
			sout.writeByte(0);
		}
		sout.flush();
		sin.readByte();
		byte id = sin.readByte();
		if(id == 2)
			sendCredentials(sout, sin, proxy);
		sout.writeByte(5);
		sout.writeByte(1);
		sout.writeByte(0);
		sout.writeByte(3);
		sout.writeByte(host.length());
		sout.writeBytes(host);
		sout.writeShort(port);
		sout.flush();
		sin.readByte();
		byte reply = sin.readByte();
		if(reply != 0)
			throw new SocketException("SOCKS5 reply " + reply);
		sin.readByte();
		byte atype = sin.readByte();
		readAddress(atype, sin);
		sin.readUnsignedShort();
	}

	private void readAddress(int atype, DataInputStream sin) throws IOException {
		if(atype == 1) {
			byte[] b = new byte[4];
			sin.readFully(b);
		}
		else if(atype == 3) {
			byte[] b = new byte[sin.readUnsignedByte()];
			sin.readFully(b);
		}
		else {
			sin.readFully(new byte[16]);
		}
	}

	private void sendCredentials(DataOutputStream sout, DataInputStream sin,
			ProxyConfig proxy) throws IOException {
		sout.writeByte(1);
		sout.writeByte(proxy.getUser().length());
		for(int i = 0; i < proxy.getUser().length(); i++)
			sout.writeByte(proxy.getUser().charAt(i));
		sout.writeByte(proxy.getPassword().length());
		for(int i = 0; i < proxy.getPassword().length(); i++)
			sout.writeByte(proxy.getPassword().charAt(i));
		sout.flush();
		sin.readByte();
		byte status = sin.readByte();
		if(status != 0)
			throw new SocketException(en7 + status);
	}

	/**
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Undoes the XOR scrambling of a stored string.
	 */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for(int i = 0; i < chars.length; i++) {
			int key;
			switch(i % 5) {
			case 0:
				key = 6;
				break;
			case 1:
				key = 89;
				break;
			case 2:
				key = 37;
				break;
			case 3:
				key = 11;
				break;
			default:
				key = 38;
				break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	final private static String en5 = decode("");
	final private static String en4 = decode("");
	final private static String en2 = decode("");
	final private static String en3 = decode("");
	final private static String en9 = decode("");
	final private static String en7 = decode("");
	final private static String en1 = "";
	final private static String en8 = " ";

}
