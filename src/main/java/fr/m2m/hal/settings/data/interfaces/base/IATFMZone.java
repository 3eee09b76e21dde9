/*
 * Getters only: an implementation supplies the box bounds, the grid size and the interpolation
 * factor of each axis.
 */
package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Rectangular zone of an ATFM image, in mm: x along the array, z away from the probe (from the
 * surface for the material zone). The firmware computes getPixelXCount() x getPixelZCount()
 * pixels and interpolates them by the given factors.
 */
public interface IATFMZone {
	double getXMin();

	double getXMax();

	double getZMin();

	double getZMax();

	/**
	 * Pixel counts and interpolation factors are given per axis, so the x and z resolutions can
	 * differ.
	 */
	int getPixelXCount();

	int getPixelZCount();

	int getInterpolationFactorX();

	int getInterpolationFactorZ();
}
