/*
 * Getters only: the channel set and mapping as on the emission side, plus the sampling frequency,
 * the averaging and the TOFD flag.
 */
package fr.m2m.hal.settings.data.interfaces.base;

import java.util.Set;

/**
 * Reception side of a transducer. Channels are logical and getChannelMapping gives the physical
 * channel.
 */
public interface ITransducerReception {
	boolean isPhasedArray();

	Set<Integer> getActiveChannels();

	int getChannelMapping(int channel);

	/** Sampling frequency, in MHz. */
	double getSamplingFrequency();

	/**
	 * Its getStep() gives the number of averaged shots.
	 */
	EAverageMode getAverageMode();

	/** True for a TOFD (separate emitter and receiver) conventional reception. */
	boolean isTofd();
}
