/*
 * Adds an optional per-timeslot TCG curve to the common channel and delay data of a timeslot.
 */
package fr.m2m.hal.settings.data.implementations.base;

import fr.m2m.hal.settings.data.interfaces.base.ITCGCurve;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslot;

/**
 * Timeslot of a standard salvo.
 */
public class Timeslot extends ATimeslotBase implements ITimeslot {
	/** Null keeps the default TCG. */
	public ITCGCurve tcgCurve;

	@Override public ITCGCurve getTCGCurve() { return tcgCurve; }
}
