/*
 * Unchecked exception for data that can't be read or converted, built either from a message or
 * from the failure it wraps.
 */
package net.rallaro;

/**
 * Thrown when data can't be read or converted.
 */
public class ConversionException extends RuntimeException {
	/**
	 * @param message What went wrong.
	 */
	public ConversionException(String message) {
		super(message);
	}

	/**
	 * @param cause The failure behind this one.
	 */
	public ConversionException(Throwable cause) {
		super(cause);
	}
}
