/*
 * Contract for the peak gates of a timeslot. The two enums choose the threshold rule and which
 * echo is detected. The implementation maps each constant to an explicit code, so the order of the
 * constants here carries no meaning.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

/**
 * Peak (measure) gates of one timeslot, by peak slot from 0. Depths and widths in samples,
 * thresholds in amplitude units.
 */
public interface IChunkGatePeakSetter {
	public enum TypeSeuil { ABSOLUE, NEGATIF, POSITIF }

	public enum TypeDetection { FIRSTECHO, LASTECHO, ECHOMAX, FIRSTECHOTHRESHOLDCROSSING, ECHOMAXTHRESHOLDCROSSING }

	void set_dynamicParam_hg_gate_id(int timeslotIdx, int peakSlot, int gateId);
	/**
	 * All five mode parts are passed together because the implementation packs them into a single
	 * word.
	 */
	void set_dynamicParam_hg_gate_mode(int timeslotIdx, int peakSlot, boolean synchroActive, boolean filterActive,
			TypeSeuil thresholdType, TypeDetection detectionType, boolean gateActive);
	void set_dynamicParam_hg_gate_start_depth(int timeslotIdx, int peakSlot, int firstSample);
	void set_dynamicParam_hg_gate_width(int timeslotIdx, int peakSlot, int sampleCount);
	void set_dynamicParam_hg_gate_threshold_low(int timeslotIdx, int peakSlot, int threshold);
	void set_dynamicParam_hg_gate_threshold_high(int timeslotIdx, int peakSlot, int threshold);
	void set_dynamicParam_hg_gate_dt_filtrage(int timeslotIdx, int peakSlot, int sampleCount);
	/**
	 * The source is the peak slot of the synchro gate, or -1.
	 */
	void set_dynamicParam_hg_gate_sync_src(int timeslotIdx, int peakSlot, int sourceSlot);
}
