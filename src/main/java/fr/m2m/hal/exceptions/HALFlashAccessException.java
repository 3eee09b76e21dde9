/*
 * Always carries the same fixed message; the constructor takes no arguments.
 */
package fr.m2m.hal.exceptions;

/**
 * The EEPROM could not be read.
 */
public class HALFlashAccessException extends HALException {
	private static final long serialVersionUID = 1L;

	public HALFlashAccessException() { super("Fail to read EEPROM !"); }
}
