/*
 * Dimensions along X and Z of the TOF grid and of the pixel grid of one TFM area.
 */
package fr.m2m.hal.fw.tools.tfm;

/**
 * The TOF and pixel grid of a TFM area.
 */
public interface ITFMAreaProperties {
	int getTofX();
	int getTofZ();
	int getPixelX();
	int getPixelZ();
}
