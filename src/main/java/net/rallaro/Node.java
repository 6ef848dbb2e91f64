/*
 * Immutable wrapper around one parsed value; lists and maps hold further nodes, so printing a node
 * prints its whole subtree through their toString.
 */
package net.rallaro;

/**
 * A value of a tree read from serial data: null, a Boolean, a BigDecimal, a
 * String, a List of nodes or a Map of names to nodes.
 *
 * @see TreeParser
 */
public final class Node {
	/**
	 * Shared instance returned for JSON null; isNull is true for it and for any other node built
	 * around null.
	 */
	static final Node NULL = new Node(null);
	private final Object value;

	Node(Object value) {
		this.value = value;
	}

	/**
	 * @return Whether this is the null node.
	 */
	public boolean isNull() {
		return value == null;
	}

	/**
	 * @return The value held, null for the null node.
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * @return The value as text.
	 */
	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
