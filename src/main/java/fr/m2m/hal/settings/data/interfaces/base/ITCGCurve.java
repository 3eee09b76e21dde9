/*
 * Getters only: the points, a gain offset and a mode flag. For example, three points give two
 * segments.
 */
package fr.m2m.hal.settings.data.interfaces.base;

import java.util.List;

/**
 * Time-corrected gain curve: n points give n - 1 segments.
 */
public interface ITCGCurve {
	List<ITCGPoint> getPoints();

	/** Gain offset, in dB. */
	double getGainOffset();

	/** Synchronized mode of the curve (firmware dacd_mode). */
	boolean isSynchronized();
}
