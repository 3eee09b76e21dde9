/*
 * Holds a TCG curve's points in insertion order, with an overall gain offset and a synchronisation
 * flag.
 */
package fr.m2m.hal.settings.data.implementations.base;

import fr.m2m.hal.settings.data.interfaces.base.ITCGCurve;
import fr.m2m.hal.settings.data.interfaces.base.ITCGPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Time-corrected gain curve; gain offset in dB.
 */
public class TCGCurve implements ITCGCurve {
	/**
	 * The list is final but mutable, so callers add points through the live list that getPoints
	 * returns.
	 */
	public final List<ITCGPoint> points = new ArrayList<>();
	public double gainOffset;
	public boolean isSynchronized;

	@Override public List<ITCGPoint> getPoints() { return points; }
	@Override public double getGainOffset() { return gainOffset; }
	@Override public boolean isSynchronized() { return isSynchronized; }
}
