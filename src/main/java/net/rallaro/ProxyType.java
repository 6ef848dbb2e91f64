/*
 * Proxy protocols a ProxyConfig can name: HTTPS, SOCKS4 or SOCKS5.
 */
package net.rallaro;

/**
 * The kinds of proxy that a SocksSocket connects through.
 *
 * @see SocksSocket
 */
public enum ProxyType {
	HTTPS, SOCKS4, SOCKS5
}
