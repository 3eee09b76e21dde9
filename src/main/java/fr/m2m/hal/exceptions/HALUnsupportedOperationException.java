/*
 * Unchecked like every HAL error; it can be built bare or with a message naming the refused
 * operation.
 */
package fr.m2m.hal.exceptions;

/**
 * An operation that the platform or firmware does not offer.
 */
public class HALUnsupportedOperationException extends HALException {
	private static final long serialVersionUID = 1L;

	public HALUnsupportedOperationException() { super(); }
	public HALUnsupportedOperationException(String message) { super(message); }
}
