/*
 * Root of the HAL errors; the four constructors hand message and cause straight to
 * RuntimeException, so no throws clause is needed.
 */
package fr.m2m.hal.exceptions;

/**
 * Base of the HAL errors. Unchecked.
 */
public class HALException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public HALException() { super(); }
	public HALException(String message) { super(message); }
	public HALException(Throwable cause) { super(cause); }
	public HALException(String message, Throwable cause) { super(message, cause); }
}
