/*
 * Getters only: the same channel methods as the emission and reception sides, plus one balancing
 * gain per channel.
 */
package fr.m2m.hal.settings.data.interfaces.base;

import java.util.Set;

/**
 * Balancing gains that even out the channels of a transducer.
 */
public interface ITransducerCalibration {
	boolean isPhasedArray();

	Set<Integer> getActiveChannels();

	int getChannelMapping(int channel);

	/** Balancing gain of a logical channel, in dB. */
	double getBalancingGain(int channel);
}
