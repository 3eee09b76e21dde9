/*
 * Immutable pair of a salvo index and a new sampling delay, returned unchanged by the getters.
 */
package fr.m2m.hal.settings.data.implementations.partial;

import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsSampling;

/**
 * New sampling delay of a salvo, in µs.
 */
public class PartialSettingsSampling implements IPartialSettingsSampling {
	public final int salvoIdx;
	public final double samplingDelay;

	public PartialSettingsSampling(final int salvoIdx, final double samplingDelay) {
		this.salvoIdx = salvoIdx;
		// Kept exactly as given: no offset is added at this stage.
		this.samplingDelay = samplingDelay;
	}

	@Override public int getSalvoIdx() { return salvoIdx; }
	@Override public double getSamplingDelay() { return samplingDelay; }
}
