/*
 * Gives the Gekko platform its properties: the shared property set, tagged as the emulated or the
 * real Gekko by the emulation flag, with the channel counts of the given mux.
 */
package fr.m2m.hal.platform.portable.gekko;

import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.portable.generic.PlatformGekkoGenericProperties;

/**
 * Properties of the Gekko platform.
 */
public class PlatformGekkoNormalProperties extends PlatformGekkoGenericProperties {
	public PlatformGekkoNormalProperties(boolean useEmulation, EnumMuxUS enumMuxUS) {
		super(useEmulation ? EnumPlatform.GEKKO_EMU : EnumPlatform.GEKKO, enumMuxUS);
	}
}
