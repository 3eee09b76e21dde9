/*
 * Adds the split of an area's Z axis into zones A and B to the public area properties.
 * TFMAreaProperties computes both zones from the Z TOF count.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.tools;

import fr.m2m.hal.fw.tools.tfm.ITFMAreaProperties;

/**
 * A TFM area as the firmware computes it: in two zones along Z, A then B, each with its own TOF and
 * pixel Z counts, sharing the X counts of the whole area (zone AB).
 */
public interface ITFMAreaPropertiesInternal extends ITFMAreaProperties {
	int getTofZa();
	int getPixelZa();
	int getTofZb();
	int getPixelZb();
}
