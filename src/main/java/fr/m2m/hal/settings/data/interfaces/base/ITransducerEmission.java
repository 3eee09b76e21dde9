/*
 * Getters only: the channel set and mapping, the phased-array flag and the shape of the emitted
 * pulse.
 */
package fr.m2m.hal.settings.data.interfaces.base;

import java.util.Set;

/**
 * Emission side of a transducer. Channels are logical and getChannelMapping gives the physical
 * channel.
 */
public interface ITransducerEmission {
	boolean isPhasedArray();

	Set<Integer> getActiveChannels();

	int getChannelMapping(int channel);

	/** Pulse voltage, in V. */
	double getPulseTension();

	/** Pulse width, in ns. */
	double getPulseWidth();
}
