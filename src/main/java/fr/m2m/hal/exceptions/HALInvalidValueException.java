/*
 * Two constructors build the message from the parameter name and the value; one also keeps a
 * cause.
 */
package fr.m2m.hal.exceptions;

/**
 * A value out of its range, with the name of the parameter.
 */
public class HALInvalidValueException extends HALException {
	private static final long serialVersionUID = 1L;

	public HALInvalidValueException(String message) { super(message); }
	/**
	 * For name "gain" and value 80, the message reads gain: invalid value <80>.
	 */
	public HALInvalidValueException(String name, Object value) { super(name + ": invalid value <" + value + ">"); }
	public HALInvalidValueException(String name, Object value, Throwable cause) { super(name + ": invalid value <" + value + ">", cause); }
}
