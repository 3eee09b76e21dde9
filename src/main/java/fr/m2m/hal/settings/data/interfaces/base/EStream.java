package fr.m2m.hal.settings.data.interfaces.base;

/**
 * The three output streams of the device. Generators index arrays by ordinal() and reject any
 * other value, so there are exactly three.
 */
public enum EStream {
	/** Display frames handed out on request. */
	DISPLAY_ON_REQUEST,
	/** Lossless display stream. */
	DISPLAY_LOSSLESS,
	/** Recorded frames. */
	STORAGE,
}
