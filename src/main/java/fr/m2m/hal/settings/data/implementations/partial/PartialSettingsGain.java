/*
 * Immutable carrier of one salvo's gain change: three scalar gains and an optional beam balancing
 * array with one gain per timeslot. All of them are stored as given and returned by plain getters.
 */
package fr.m2m.hal.settings.data.implementations.partial;

import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGain;

/**
 * New gains of a salvo, in dB.
 */
public class PartialSettingsGain implements IPartialSettingsGain {
	public final int salvoIdx;
	public final double analogicGainOnElementaryChannel;
	public final double firstNumericGainOnSum;
	public final double secondNumericGainOnSum;
	/** One gain per timeslot, or null for none. */
	public final double[] beamBalancingGain;

	public PartialSettingsGain(final int salvoIdx, final double analogicGainOnElementaryChannel,
			final double firstNumericGainOnSum, final double secondNumericGainOnSum, final double[] beamBalancingGain) {
		this.salvoIdx = salvoIdx;
		this.analogicGainOnElementaryChannel = analogicGainOnElementaryChannel;
		this.firstNumericGainOnSum = firstNumericGainOnSum;
		this.secondNumericGainOnSum = secondNumericGainOnSum;
		// The array is kept by reference, so writes to it after construction reach
		// getBeamBalancingGain.
		this.beamBalancingGain = beamBalancingGain;
	}

	@Override public int getSalvoIdx() { return salvoIdx; }
	@Override public double getAnalogicGainOnElementaryChannel() { return analogicGainOnElementaryChannel; }
	@Override public double getFirstNumericGainOnSum() { return firstNumericGainOnSum; }
	@Override public double getSecondNumericGainOnSum() { return secondNumericGainOnSum; }
	/**
	 * Returns the same array, not a copy, so a receiver that edits it also edits this object.
	 */
	@Override public double[] getBeamBalancingGain() { return beamBalancingGain; }
}
