/*
 * Curve contents are set by curve index. Each timeslot then refers to a curve by id, switches the
 * correction on, shifts it by a dB offset and chooses when it starts.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

/**
 * Time-corrected gain: curves of segments (length in samples, slope in dB per sample) and their use
 * per timeslot.
 */
public interface IChunkDACSetter {
	void set_dac_curve(int curveIdx, double[] tof, double[] slope);
	void set_dynamicParam_dacd_curve_id(int timeslotIdx, int curveId);
	void set_dynamicParam_dacd_e(int timeslotIdx, boolean enabled);
	void set_dynamicParam_dacd_offset(int timeslotIdx, double gainOffset);
	void set_dynamicParam_dacd_mode(int timeslotIdx, boolean isSynchronized);
}
