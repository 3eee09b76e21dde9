/*
 * Immutable carrier of one salvo's new emission pulse, addressed by salvoIdx. The constructor
 * stores the voltage and the width without checks, and the getters return them.
 */
package fr.m2m.hal.settings.data.implementations.partial;

import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsTransducerEmission;

/**
 * New pulse of a salvo's emission: voltage in V, width in ns.
 */
public class PartialSettingsTransducerEmission implements IPartialSettingsTransducerEmission {
	public final int salvoIdx;
	public final double pulseTension;
	public final double pulseWidth;

	/**
	 * Tension comes before width; both are doubles, so swapping the two arguments still compiles.
	 */
	public PartialSettingsTransducerEmission(final int salvoIdx, final double pulseTension, final double pulseWidth) {
		this.salvoIdx = salvoIdx;
		this.pulseTension = pulseTension;
		this.pulseWidth = pulseWidth;
	}

	@Override public int getSalvoIdx() { return salvoIdx; }
	@Override public double getPulseTension() { return pulseTension; }
	@Override public double getPulseWidth() { return pulseWidth; }
}
