/*
 * Immutable holder of a proxy's protocol, host, port and optional user and password; a null user
 * means no credentials, and getAuthToken packs the pair into the form that HTTP Basic
 * authentication uses.
 */
package net.rallaro;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The address and credentials of a proxy.
 *
 * @see SocksSocket
 */
public class ProxyConfig {
	private final ProxyType type;
	private final String host;
	private final int port;
	/**
	 * Null means no credentials; hasCredentials looks only at this field, never at the password.
	 */
	private final String user;
	private final String password;

	/**
	 * @param type The proxy's protocol.
	 * @param host The proxy's host.
	 * @param port The proxy's port.
	 * @param user The user, null for no credentials.
	 * @param password The user's password.
	 */
	public ProxyConfig(ProxyType type, String host, int port, String user, String password) {
		this.type = type;
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
	}

	/**
	 * @return The proxy's protocol.
	 */
	public ProxyType getType() {
		return type;
	}

	/**
	 * @return The proxy's host.
	 */
	public String getHost() {
		return host;
	}

	/**
	 * @return The proxy's port.
	 */
	public int getPort() {
		return port;
	}

	/**
	 * @return The user, null for no credentials.
	 */
	public String getUser() {
		return user;
	}

	/**
	 * @return The user's password.
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @return Whether a user is set.
	 */
	public boolean hasCredentials() {
		return user != null;
	}

	/**
	 * @return The Base64 of user:password, as HTTP Basic credentials.
	 */
	public String getAuthToken() {
		// Joins the two with a colon and Base64-encodes the UTF-8 bytes, so user a with password b
		// gives YTpi.
		return Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
	}
}
