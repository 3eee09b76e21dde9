/*
 * Adds per-channel balancing gains to the common transducer channel data.
 */
package fr.m2m.hal.settings.data.implementations.base;

import fr.m2m.hal.settings.data.interfaces.base.ITransducerCalibration;

import java.util.HashMap;
import java.util.Map;

/**
 * Balancing gains of a transducer's logical channels, in dB (0 for a channel with none).
 */
public class TransducerCalibration extends ATransducer implements ITransducerCalibration {
	/**
	 * The gain map is independent of the active channel set.
	 */
	public final Map<Integer, Double> balancingGains = new HashMap<>();

	@Override public double getBalancingGain(final int channel) { return balancingGains.getOrDefault(channel, 0.0); }
}
