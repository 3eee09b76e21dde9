/*
 * Always carries the same fixed message; the constructor takes no arguments.
 */
package fr.m2m.hal.exceptions;

/**
 * The data provider session could not be opened.
 */
public class HALOpenSessionException extends HALException {
	private static final long serialVersionUID = 1L;

	public HALOpenSessionException() { super("Fail to open session !"); }
}
