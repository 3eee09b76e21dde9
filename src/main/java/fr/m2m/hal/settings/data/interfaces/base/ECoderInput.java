/*
 * Ties each input to a fixed firmware index from 0 to 4 in declaration order, so idx equals
 * ordinal().
 */
package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Coder inputs of the device: the three coders, the time input and the trigger input.
 */
public enum ECoderInput {
	INPUT_1(0),
	INPUT_2(1),
	INPUT_3(2),
	INPUT_TIME(3),
	INPUT_TRIGGER(4),
	;

	private final int idx;

	private ECoderInput(final int idx) {
		this.idx = idx;
	}

	/**
	 * Firmware index of the input: 0 to 2 for the coders, 3 for time and 4 for trigger. It is also
	 * the bit of the input in the long-press reset mask.
	 */
	public int getIdx() {
		// For example, resetting INPUT_1 and INPUT_TIME gives the mask 1 << 0 | 1 << 3 = 9.
		return idx;
	}
}
