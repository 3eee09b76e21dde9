/*
 * Carries a message and, optionally, the underlying cause, so its stack trace is kept.
 */
package fr.m2m.hal.exceptions;

/**
 * An internal error of the HAL: bad data files, a failed native call...
 */
public class HALInternalException extends HALException {
	private static final long serialVersionUID = 1L;

	public HALInternalException(String message) { super(message); }
	public HALInternalException(String message, Throwable cause) { super(message, cause); }
}
