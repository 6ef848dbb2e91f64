/*
 * Unchecked exception for grammar errors, made from a message or wrapping an underlying failure
 * such as a LexicalException.
 */
package net.rallaro;

/**
 * Thrown when serial data breaks its grammar.
 *
 * @see TreeParser
 */
public class SyntaxException extends RuntimeException {
	/**
	 * @param message What went wrong.
	 */
	public SyntaxException(String message) {
		super(message);
	}

	/**
	 * @param cause The failure behind this one.
	 */
	public SyntaxException(Throwable cause) {
		super(cause);
	}
}
