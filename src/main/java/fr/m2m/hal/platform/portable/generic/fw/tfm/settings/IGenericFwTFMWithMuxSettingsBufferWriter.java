package fr.m2m.hal.platform.portable.generic.fw.tfm.settings;

/**
 * TFM settings writer of a platform whose reception goes through a mux.
 */
public interface IGenericFwTFMWithMuxSettingsBufferWriter extends IGenericFwTFMSettingsBufferWriter
{
    /**
     * Frees the mux entries of every timeslot; called before each configuration with its total
     * timeslot count.
     */
    void resetMuxConstraint(int timeslotCount);
}
