/*
 * Has no code of its own. The only constructor is private, so no other class can create an
 * instance of it or extend it.
 */
package fr.m2m.hal.platform.portable.mantis.fw;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.GekkoGenericFwGenericSettingsGeneratorTools;

/**
 * Pulse voltage and width of the Mantis settings generators: the rules shared by the platforms,
 * inherited from {@link GekkoGenericFwGenericSettingsGeneratorTools}.
 */
public class MantisFwGenericSettingsGeneratorTools extends GekkoGenericFwGenericSettingsGeneratorTools {

	private MantisFwGenericSettingsGeneratorTools() {
	}
}
