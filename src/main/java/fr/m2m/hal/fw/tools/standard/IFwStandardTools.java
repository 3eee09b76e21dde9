package fr.m2m.hal.fw.tools.standard;

import fr.m2m.hal.fw.tools.IHALFirmwareTools;

/**
 * Tools of the STANDARD firmware.
 */
public interface IFwStandardTools extends IHALFirmwareTools {
}
