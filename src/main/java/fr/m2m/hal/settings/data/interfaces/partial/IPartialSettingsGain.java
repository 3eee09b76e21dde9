/*
 * Mirrors the gain getters of ISalvoBase for the one salvo at getSalvoIdx(), so only the gains
 * change.
 */
package fr.m2m.hal.settings.data.interfaces.partial;

/**
 * New gains of a salvo, in dB.
 */
public interface IPartialSettingsGain extends IPartialSettingsGeneratorData {
	int getSalvoIdx();

	double getAnalogicGainOnElementaryChannel();

	double getFirstNumericGainOnSum();

	double getSecondNumericGainOnSum();

	/** One gain per timeslot, or null for none. */
	double[] getBeamBalancingGain();
}
