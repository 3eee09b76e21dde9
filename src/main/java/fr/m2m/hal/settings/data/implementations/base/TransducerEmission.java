/*
 * Adds the pulse voltage and width to the common transducer channel data; both start at 0.0.
 */
package fr.m2m.hal.settings.data.implementations.base;

import fr.m2m.hal.settings.data.interfaces.base.ITransducerEmission;

/**
 * Emission side of a transducer; pulse voltage in V, width in ns.
 */
public class TransducerEmission extends ATransducer implements ITransducerEmission {
	public double pulseTension;
	public double pulseWidth;

	@Override public double getPulseTension() { return pulseTension; }
	@Override public double getPulseWidth() { return pulseWidth; }
}
