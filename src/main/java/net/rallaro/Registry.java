/*
 * Chooses a factory by the raw class of a type, unwrapping parameterized types first; only EnumSet
 * itself is matched.
 */
package net.rallaro;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.EnumSet;

/**
 * Hands out the object factory for a type.
 *
 * @see ObjectFactory
 */
public final class Registry {
	/**
	 * Finds the factory for a type.
	 *
	 * @param type The type, raw or parameterized.
	 * @return An EnumSetCreator for EnumSet types, null for any other type.
	 */
	public ObjectFactory get(Type type) {
		Type raw = type instanceof ParameterizedType ? ((ParameterizedType)type).getRawType() : type;
		// The creator receives the full type with its type arguments, not the raw class; any other
		// class, such as String, gives null.
		return raw == EnumSet.class ? new EnumSetCreator(this, type) : null;
	}
}
