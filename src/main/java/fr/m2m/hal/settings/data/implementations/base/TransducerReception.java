/*
 * Adds the sampling frequency, averaging mode and TOFD flag to the common transducer channel data.
 */
package fr.m2m.hal.settings.data.implementations.base;

import fr.m2m.hal.settings.data.interfaces.base.EAverageMode;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerReception;

/**
 * Reception side of a transducer; sampling frequency in MHz.
 */
public class TransducerReception extends ATransducer implements ITransducerReception {
	public double samplingFrequency;
	/**
	 * Averaging starts disabled, TOFD starts false and the sampling frequency at 0.0 until set.
	 */
	public EAverageMode averageMode = EAverageMode.DISABLED;
	public boolean tofd;

	@Override public double getSamplingFrequency() { return samplingFrequency; }
	@Override public EAverageMode getAverageMode() { return averageMode; }
	@Override public boolean isTofd() { return tofd; }
}
