/*
 * Pairs a salvo index with a new delay, read the same way as ISalvoBase.getSamplingDelay.
 */
package fr.m2m.hal.settings.data.interfaces.partial;

/**
 * New start of the digitization of a salvo.
 */
public interface IPartialSettingsSampling extends IPartialSettingsGeneratorData {
	int getSalvoIdx();

	/** Sampling delay, in µs (the salvo's offset is added to it). */
	double getSamplingDelay();
}
