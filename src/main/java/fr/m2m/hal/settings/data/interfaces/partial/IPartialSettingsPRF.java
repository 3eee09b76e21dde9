/*
 * Carries one salvo index and the PRF that ISalvoBase.getPRF would give.
 */
package fr.m2m.hal.settings.data.interfaces.partial;

/**
 * New pulse repetition frequency of a salvo.
 */
public interface IPartialSettingsPRF extends IPartialSettingsGeneratorData {
	int getSalvoIdx();

	double getPRF();
}
