/*
 * Pairs a salvo index with a pulse shaped like that of ITransducerEmission, so only the voltage
 * and width change.
 */
package fr.m2m.hal.settings.data.interfaces.partial;

/**
 * New pulse of a salvo's emission.
 */
public interface IPartialSettingsTransducerEmission extends IPartialSettingsGeneratorData {
	int getSalvoIdx();

	/** Pulse voltage, in V. */
	double getPulseTension();

	/** Pulse width, in ns. */
	double getPulseWidth();
}
