/*
 * Setters for the acquisition gates of one timeslot. Each call addresses one gate by timeslot
 * index and acquisition slot and sets one of its values, so a gate is built up over several calls.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

/**
 * Signal (acquisition) gates of one timeslot, by acquisition slot from 0. Depths and widths in
 * samples.
 */
public interface IChunkGateSignalSetter {
	void set_dynamicParam_w_id(int timeslotIdx, int gateSlot, int gateId);
	void set_dynamicParam_w_mode(int timeslotIdx, int gateSlot, boolean active, boolean synchro);
	void set_dynamicParam_w_dec_factor(int timeslotIdx, int gateSlot, int decimationFactor);
	void set_dynamicParam_w_start_depth(int timeslotIdx, int gateSlot, int firstSample);
	void set_dynamicParam_w_width(int timeslotIdx, int gateSlot, int sampleCount);
	void set_dynamicParam_w_result_width(int timeslotIdx, int gateSlot, int resultCount);
}
