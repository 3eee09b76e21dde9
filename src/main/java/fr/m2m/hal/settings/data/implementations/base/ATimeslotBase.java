/*
 * Holds a timeslot's active emission and reception channels and their per-channel delays, which
 * the standard and TFM timeslots share.
 */
package fr.m2m.hal.settings.data.implementations.base;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Channels of a timeslot and their delays in µs (0 for a channel with none).
 */
public abstract class ATimeslotBase {
	/**
	 * TreeSet keeps channels in ascending order, so callers iterating the set see channel numbers
	 * sorted.
	 */
	public final Set<Integer> emissionActiveChannels = new TreeSet<>();
	public final Set<Integer> receptionActiveChannels = new TreeSet<>();
	public final Map<Integer, Double> emissionDelays = new HashMap<>();
	public final Map<Integer, Double> receptionDelays = new HashMap<>();

	public Set<Integer> getEmissionActiveChannels() { return emissionActiveChannels; }
	public Set<Integer> getReceptionActiveChannels() { return receptionActiveChannels; }
	/**
	 * The delay maps are not tied to the active sets: a channel absent from the map reads 0.0
	 * whether or not it is active.
	 */
	public double getEmissionDelay(final int channel) { return emissionDelays.getOrDefault(channel, 0.0); }
	public double getReceptionDelay(final int channel) { return receptionDelays.getOrDefault(channel, 0.0); }
}
