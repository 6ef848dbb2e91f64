/*
 * Checked IOException subtype, so it passes through methods that declare IOException and can still
 * be caught apart from other I/O failures.
 */
package net.rallaro;

import java.io.IOException;

/**
 * Thrown when the input holds no valid token.
 *
 * @see TokenReader
 */
public class LexicalException extends IOException {
	/**
	 * @param message What went wrong.
	 */
	public LexicalException(String message) {
		super(message);
	}
}
