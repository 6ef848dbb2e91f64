package net.rallaro;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.EnumSet;

/**
 * Constructs an empty EnumSet for a parameterized EnumSet type.
 *
 * @see ObjectFactory
 */
@SuppressWarnings({"rawtypes", "unchecked"})
class EnumSetCreator implements ObjectFactory {
	private static final String en23 = decode("");
	final Type type;
	final Registry r;

	/**
	 * Constructs an EnumSet using the specified type.
	 *
	 * @param r the owning registry
	 * @param type The type of the Collection
	 */
	EnumSetCreator(Registry r, Type type) {
		this.r = r;
		this.type = type;
	}

	/**
	 * Constructs an empty EnumSet whose element type is the first type
	 * argument of the configured type.
	 *
	 * @return EnumSet
	 */
	@Override
	public Object newInstance() {
		Type tt = type;
		if(tt instanceof ParameterizedType)
			tt = ((ParameterizedType)type).getActualTypeArguments()[0];
		else
			throw new ConversionException(en23 + type.toString());

		if(tt instanceof Class<?>)
			return EnumSet.noneOf((Class<Enum>)tt);
		else
			throw new ConversionException(en23 + type.toString());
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
				key = 114;
				break;
			case 1:
				key = 54;
				break;
			case 2:
				key = 23;
				break;
			case 3:
				key = 68;
				break;
			default:
				key = 78;
				break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
