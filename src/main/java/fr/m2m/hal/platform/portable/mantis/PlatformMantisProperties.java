/*
 * Picks the Mantis platform identifier, or its emulation one, and passes it with the ultrasound
 * mux to the shared Gekko properties.
 */
package fr.m2m.hal.platform.portable.mantis;

import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.portable.generic.PlatformGekkoGenericProperties;

/**
 * Properties of the Mantis platform.
 */
public class PlatformMantisProperties extends PlatformGekkoGenericProperties {
	public PlatformMantisProperties(boolean emulation, EnumMuxUS muxUs) {
		super(emulation ? EnumPlatform.MANTIS_EMU : EnumPlatform.MANTIS, muxUs);
	}
}
