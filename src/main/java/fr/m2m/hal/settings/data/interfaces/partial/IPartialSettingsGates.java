/*
 * Carries a gate list shaped like ISalvo.getGates for the salvo at getSalvoIdx().
 */
package fr.m2m.hal.settings.data.interfaces.partial;

import fr.m2m.hal.settings.data.interfaces.base.IGate;

import java.util.List;

/**
 * New gate list of a standard salvo.
 */
public interface IPartialSettingsGates extends IPartialSettingsGeneratorData {
	int getSalvoIdx();

	List<IGate> getGates();
}
