/*
 * For sizes 0 and 4096, the message reads Frame size 0 out of range (max 4096).
 */
package fr.m2m.hal.exceptions;

/**
 * A frame size that is not positive or exceeds the firmware maximum.
 */
public class HALTooManyData extends HALException {
	private static final long serialVersionUID = 1L;

	public HALTooManyData(int frameSize, int frameSizeMax) { super("Frame size " + frameSize + " out of range (max " + frameSizeMax + ")"); }
}
