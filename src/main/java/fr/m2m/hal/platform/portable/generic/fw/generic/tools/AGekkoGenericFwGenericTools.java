/*
 * Abstract base implementing IHALFirmwareTools that declares no members of its own.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.tools;

import fr.m2m.hal.fw.tools.IHALFirmwareTools;

public abstract class AGekkoGenericFwGenericTools implements IHALFirmwareTools {
	
}
