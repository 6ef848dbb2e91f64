package net.rallaro;

/**
 * Creates objects of one type.
 *
 * @see Registry
 */
public interface ObjectFactory {
	/**
	 * @return A new object.
	 */
	Object newInstance();
}
