/*
 * Holds one validated area. The constructor refuses an area with too many TOFs, stores the counts
 * and fixes zone A. Zone B and the zone pixel counts are derived from those values on each call.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.tools;

import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;

/**
 * A TFM area of tofX x tofZ TOFs and pixelX x pixelZ pixels. Its zones A and B share their boundary
 * row of TOFs: zone A takes the first half of the rows, rounded up (2 of 2 or 3, 3 of 4), zone B
 * the others and the boundary row, so that their pixels add up to those of the area.
 */
public class TFMAreaProperties implements ITFMAreaPropertiesInternal {
	private final int tofX;
	private final int tofZ;
	private final int pixelX;
	private final int pixelZ;
	private final int tofZa;

	/**
	 * @throws HALSettingsGeneratorDataInvalidException if the area holds more TOFs than a grid of
	 *         the firmware (tofCountMax)
	 */
	public TFMAreaProperties(final int tofX, final int tofZ, final int pixelX, final int pixelZ, final int tofCountMax) {
		// Only the TOF product is checked; the pixel counts are taken as given.
		if (tofX * tofZ > tofCountMax) {
			throw new HALSettingsGeneratorDataInvalidException("TFM area of " + tofX + "x" + tofZ + " TOFs exceeds the "
					+ tofCountMax + " TOFs of the firmware !");
		}
		this.tofX = tofX;
		this.tofZ = tofZ;
		this.pixelX = pixelX;
		this.pixelZ = pixelZ;
		// tofZ/2+1 gives 2 of 2, 2 of 3, 3 of 4 and 3 of 5. The min matters only when tofZ is 0,
		// giving 0 instead of 1.
		this.tofZa = Math.min(tofZ, tofZ / 2 + 1);
	}

	@Override public int getTofX() { return tofX; }
	@Override public int getTofZ() { return tofZ; }
	@Override public int getPixelX() { return pixelX; }
	@Override public int getPixelZ() { return pixelZ; }
	@Override public int getTofZa() { return tofZa; }
	@Override public int getPixelZa() { return AGekkoGenericFwTFMTools.getCountOfPixel(tofZa); }
	/**
	 * The boundary row counts in both zones, hence +1: a tofZ of 5 gives 3 rows to A and 3 to B.
	 */
	@Override public int getTofZb() { return tofZ + 1 - tofZa; }
	/**
	 * Taken as the remainder, so pixelZa + pixelZb always equals pixelZ: a tofZ of 5 (32 pixels)
	 * gives 16 to each zone.
	 */
	@Override public int getPixelZb() { return pixelZ - getPixelZa(); }
}
