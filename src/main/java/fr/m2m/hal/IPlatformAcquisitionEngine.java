package fr.m2m.hal;

/**
 * The acquisition engine of a platform.
 */
public interface IPlatformAcquisitionEngine extends IAcquisitionEngine {
}
