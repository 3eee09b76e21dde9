/*
 * Adds TOF grid indices to the common timeslot data: one index for the emission and one per
 * reception channel.
 */
package fr.m2m.hal.settings.data.implementations.base;

import fr.m2m.hal.settings.data.interfaces.base.ITimeslotTFM;

import java.util.HashMap;
import java.util.Map;

/**
 * Timeslot of a TFM salvo, with its TOF grid indices (0 for a channel with none).
 */
public class TimeslotTFM extends ATimeslotBase implements ITimeslotTFM {
	/**
	 * A single emission index covers the whole timeslot, while reception indices are looked up per
	 * channel.
	 */
	public int emissionTofGridIndex;
	public final Map<Integer, Integer> receptionTofGridIndexes = new HashMap<>();

	@Override public int getEmissionTofGridIndex() { return emissionTofGridIndex; }
	@Override public int getReceptionTofGridIndex(final int channel) { return receptionTofGridIndexes.getOrDefault(channel, 0); }
}
