/*
 * Maps each long-press length to a small firmware code.
 */
package fr.m2m.hal.settings.data.interfaces.base;

/**
 * How long the coder button must be held for a long press.
 */
public enum ELongPressDuration {
	SHORT(0),
	MEDIUM(1),
	LONG(2),
	;

	/**
	 * For every constant this equals its ordinal(), so the codes run 0 to 2.
	 */
	private final int fwValue;

	private ELongPressDuration(final int fwValue) {
		this.fwValue = fwValue;
	}

	/**
	 * Code written to the firmware field rollscan_press_duration.
	 */
	public int getFwValue() {
		return fwValue;
	}
}
