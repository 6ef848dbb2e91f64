/*
 * Unchecked exception that always carries both a message and the error behind it, since its only
 * constructor takes both.
 */
package net.rallaro;

/**
 * Thrown when serial data is nested too deep to be read.
 *
 * @see TreeParser
 */
public class DepthExceededException extends RuntimeException {
	/**
	 * @param message What went wrong.
	 * @param cause The error behind this one.
	 */
	public DepthExceededException(String message, Throwable cause) {
		super(message, cause);
	}
}
