/*
 * Plain mutable holder for one image zone, with public fields that a builder fills and getters
 * that return them unchanged.
 */
package fr.m2m.hal.settings.data.implementations.base;

import fr.m2m.hal.settings.data.interfaces.base.IATFMZone;

/**
 * Rectangular zone of an ATFM image, in mm, with its raw pixel counts and interpolation factors.
 */
public class ATFMZone implements IATFMZone {
	public double xMin, xMax, zMin, zMax;
	public int pixelXCount, pixelZCount;
	/**
	 * The interpolation factors start at 1 rather than 0, so a zone whose factors are never set
	 * reports a factor of one on each axis.
	 */
	public int interpolationFactorX = 1, interpolationFactorZ = 1;

	@Override public double getXMin() { return xMin; }
	@Override public double getXMax() { return xMax; }
	@Override public double getZMin() { return zMin; }
	@Override public double getZMax() { return zMax; }
	@Override public int getPixelXCount() { return pixelXCount; }
	@Override public int getPixelZCount() { return pixelZCount; }
	@Override public int getInterpolationFactorX() { return interpolationFactorX; }
	@Override public int getInterpolationFactorZ() { return interpolationFactorZ; }
}
