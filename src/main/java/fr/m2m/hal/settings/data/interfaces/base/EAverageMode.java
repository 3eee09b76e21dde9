/*
 * Maps each averaging choice to its shot count, a power of two from 1 to 16.
 */
package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Averaging of the received signal over several shots.
 */
public enum EAverageMode {
	DISABLED(1),
	AVERAGE_2(2),
	AVERAGE_4(4),
	AVERAGE_8(8),
	AVERAGE_16(16),
	;

	private final int step;

	private EAverageMode(final int step) {
		this.step = step;
	}

	/**
	 * Number of averaged shots, at least 1 (DISABLED gives 1): the firmware stores it minus one.
	 */
	public int getStep() {
		// With one subtracted, DISABLED is written as 0 and AVERAGE_16 as 15.
		return step;
	}
}
