/*
 * Takes a message only, with no constructor for a cause.
 */
package fr.m2m.hal.exceptions;

/**
 * Settings that the firmware cannot run.
 */
public class HALSettingsGeneratorDataInvalidException extends HALException {
	private static final long serialVersionUID = 1L;

	public HALSettingsGeneratorDataInvalidException(String message) { super(message); }
}
