/*
 * Immutable-by-convention pair of one TCG time and gain, set at construction and readable through
 * ITCGPoint.
 */
package fr.m2m.hal.settings.data.implementations.base;

import fr.m2m.hal.settings.data.interfaces.base.ITCGPoint;

/**
 * Point of a TCG curve: time in µs, gain in dB.
 */
public class TCGPoint implements ITCGPoint {
	public double time;
	public double gain;

	public TCGPoint(final double time, final double gain) {
		this.time = time;
		this.gain = gain;
	}

	@Override public double getTime() { return time; }
	@Override public double getGain() { return gain; }
}
