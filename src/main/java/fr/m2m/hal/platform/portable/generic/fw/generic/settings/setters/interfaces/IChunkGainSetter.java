/*
 * Each setter takes a gain in dB for one timeslot and leaves the encoding to the implementation.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

/**
 * Gains of one timeslot, in dB.
 */
public interface IChunkGainSetter {
	void set_dynamicParam_daca_offset(int timeslotIdx, double db);
	void set_dynamicParam_dg_gain_value(int timeslotIdx, double db);
	void set_dynamicParam_dg_gain_ajust_value(int timeslotIdx, double db);
}
