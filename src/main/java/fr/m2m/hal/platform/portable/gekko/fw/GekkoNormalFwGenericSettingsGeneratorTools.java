/*
 * Gekko holder of the shared pulse voltage and width rules; it declares nothing of its own, and
 * its private constructor means no instance of it can be created.
 */
package fr.m2m.hal.platform.portable.gekko.fw;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.GekkoGenericFwGenericSettingsGeneratorTools;

/**
 * Pulse voltage and width of the Gekko settings generators: the rules shared by the platforms,
 * inherited from {@link GekkoGenericFwGenericSettingsGeneratorTools}.
 */
public class GekkoNormalFwGenericSettingsGeneratorTools extends GekkoGenericFwGenericSettingsGeneratorTools {

	private GekkoNormalFwGenericSettingsGeneratorTools() {
	}
}
