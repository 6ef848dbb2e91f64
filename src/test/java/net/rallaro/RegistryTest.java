/*
 * Checks that the registry builds an EnumSet bound to the element class named in a field's generic
 * type, and fails for types naming no element class.
 */
package net.rallaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.lang.reflect.Type;
import java.math.RoundingMode;
import java.util.EnumSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class RegistryTest {
	/**
	 * These fields exist only so their generic types, EnumSet<TimeUnit> and EnumSet<?>, can be
	 * fetched by reflection.
	 */
	EnumSet<TimeUnit> units;
	EnumSet<?> anything;

	@Test
	public void makesEmptyEnumSet() throws Exception {
		Type type = getClass().getDeclaredField("units").getGenericType();
		@SuppressWarnings("unchecked")
		Set<Object> set = (Set<Object>)new Registry().get(type).newInstance();
		assertEquals(EnumSet.noneOf(TimeUnit.class), set);
		set.add(TimeUnit.SECONDS);
		assertEquals(EnumSet.of(TimeUnit.SECONDS), set);
		// EnumSet checks element classes at runtime, so the set built for TimeUnit refuses a
		// RoundingMode with ClassCastException.
		assertThrows(ClassCastException.class, () -> set.add(RoundingMode.UP));
	}

	@Test
	public void refusesTypesWithoutElementClass() throws Exception {
		Registry registry = new Registry();
		// Raw EnumSet and EnumSet<?> both give a factory, but newInstance must fail since neither
		// names an element class.
		assertThrows(ConversionException.class, () -> registry.get(EnumSet.class).newInstance());
		Type wildcard = getClass().getDeclaredField("anything").getGenericType();
		assertThrows(ConversionException.class, () -> registry.get(wildcard).newInstance());
		assertNull(registry.get(String.class));
	}
}
