/*
 * Reads configuration entries whose keys are enum constant names and converts them to int, double,
 * boolean and list values. Every getter goes through getValue, which looks up key.name(), throws
 * IllegalArgumentException when the entry is absent and trims it, so parsing never sees
 * surrounding blanks. List getters split the trimmed value through getItems, and the scalar
 * getters rewrap parse failures with the key name.
 */
package fr.m2m.capture.properties;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Properties read with typed getters. The key of a value is the name of an enum constant. A
 * missing or malformed entry throws IllegalArgumentException. Lists are comma separated.
 */
public class PropertiesHelper extends Properties {
	private static final long serialVersionUID = 1L;

	public static enum NumericFormat {
		DECIMAL,
		HEXADECIMAL,
	}

	public int getInt(Enum<?> key) {
		return getInt(key, NumericFormat.DECIMAL);
	}

	/**
	 * In HEXADECIMAL, an entry of 1A yields 26.
	 */
	public int getInt(Enum<?> key, NumericFormat format) {
		final String value = getValue(key);
		try {
			// Hexadecimal text is parsed as a long and then cast, so an eight-digit entry such as
			// FFFFFFFF reads as -1 instead of overflowing; decimal text outside the int range
			// throws and is rewrapped with the key name.
			return format == NumericFormat.HEXADECIMAL ? (int) Long.parseLong(value, 16) : Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid property <" + key.name() + "> = " + value, e);
		}
	}

	public double getDouble(Enum<?> key) {
		final String value = getValue(key);
		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Invalid property <" + key.name() + "> = " + value, e);
		}
	}

	/**
	 * The entry must read true or false, in any case.
	 */
	public boolean getBoolean(Enum<?> key) {
		final String value = getValue(key);
		// This test is needed because Boolean.parseBoolean returns false for any text other than
		// true, so an entry such as yes would otherwise read silently as false.
		if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
			throw new IllegalArgumentException("Invalid property <" + key.name() + "> = " + value);
		}
		return Boolean.parseBoolean(value);
	}

	public List<Integer> getIntList(Enum<?> key) {
		final List<Integer> list = new ArrayList<>();
		for (String item : getItems(key)) {
			// A malformed item throws NumberFormatException, which is itself an
			// IllegalArgumentException, but its message does not name the key.
			list.add(Integer.parseInt(item));
		}
		return list;
	}

	public List<Double> getDoubleList(Enum<?> key) {
		final List<Double> list = new ArrayList<>();
		for (String item : getItems(key)) {
			list.add(Double.parseDouble(item));
		}
		return list;
	}

	private String[] getItems(Enum<?> key) {
		final String value = getValue(key);
		// The empty test matters because splitting an empty string yields one empty item, which
		// the parsers would reject; an entry of 1 , 2,3 gives the items 1, 2 and 3.
		return value.isEmpty() ? new String[0] : value.split("\\s*,\\s*");
	}

	private String getValue(Enum<?> key) {
		final String value = getProperty(key.name());
		if (value == null) {
			throw new IllegalArgumentException("Missing property <" + key.name() + ">");
		}
		return value.trim();
	}
}
