/*
 * Declares per-timeslot gate setters. Every method takes a timeslot index, with either a gate
 * count for display, storage and stream, or a gate select value for storage, display and lossless.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

/**
 * <p><b>Title:</b> IChunkGateGeneralSetter
 *
 * <p><b>Description:</b> Set multiple data types for gates.<BR>
 *
 */

public interface IChunkGateGeneralSetter {
	void set_dynamicParam_gate_number_display(int timeslotIdx, int nbGates);
	void set_dynamicParam_gate_number_storage(int timeslotIdx, int nbGates);
	void set_dynamicParam_gate_number_stream(int timeslotIdx, int nbGates);
	void set_dynamicParam_fb_storage_gate_select(int timeslotIdx, int value);
	void set_dynamicParam_fb_display_gate_select(int timeslotIdx, int value);
	void set_dynamicParam_fb_lossless_gate_select(int timeslotIdx, int value);
}
