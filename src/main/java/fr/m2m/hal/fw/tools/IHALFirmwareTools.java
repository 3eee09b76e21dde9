package fr.m2m.hal.fw.tools;

/**
 * Tools of a firmware, offered to the caller through the platform.
 */
public interface IHALFirmwareTools {
}
