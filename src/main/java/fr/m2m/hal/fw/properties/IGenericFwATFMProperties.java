package fr.m2m.hal.fw.properties;

/**
 * Properties of the ATFM firmware.
 */
public interface IGenericFwATFMProperties extends IHALFirmwareProperties {
}
