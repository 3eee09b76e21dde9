package fr.m2m.hal.access;

/**
 * Read access to the frames of a data file.
 */
public interface IFrameAccess {
}
