package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Point of a TCG curve.
 */
public interface ITCGPoint {
	/** Time, in µs. */
	double getTime();

	/** Gain, in dB. */
	double getGain();
}
