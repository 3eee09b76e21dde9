/*
 * Picks the Salamander platform identifier, or its emulation one, and passes it with the
 * ultrasound mux to the shared Gekko properties.
 */
package fr.m2m.hal.platform.portable.salamander;

import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.portable.generic.PlatformGekkoGenericProperties;

/**
 * Properties of the Salamander platform. Unlike its siblings, it takes the mux first.
 */
public class PlatformSalamanderProperties extends PlatformGekkoGenericProperties {
	public PlatformSalamanderProperties(EnumMuxUS enumMuxUS, boolean useEmulation) {
		// The arguments go to the parent in its own order, platform first.
		super(useEmulation ? EnumPlatform.SALAMANDER_EMU : EnumPlatform.SALAMANDER, enumMuxUS);
	}
}
