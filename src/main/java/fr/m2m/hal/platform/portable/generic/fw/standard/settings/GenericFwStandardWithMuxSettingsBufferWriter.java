/*
 * Sends the standard writer's per-channel reception writes through one MuxConstraint that lives as
 * long as the writer. The active-channel write records the real channel through setActive and
 * writes at the entry it returns. The reception delay is written at the entry that getEntry gives.
 * Entry use carries over between calls until resetMuxConstraint, so a configuration's reset has to
 * come before its channel writes.
 */
package fr.m2m.hal.platform.portable.generic.fw.standard.settings;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.MuxConstraint;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;

/**
 * Standard settings writer of a platform whose PA reception goes through a mux: the per-channel
 * reception fields (active channel bit, reception delay) are those of the mux entry of each real
 * channel, and two real channels on one entry are refused in a timeslot (see {@link MuxConstraint}).
 */
public abstract class GenericFwStandardWithMuxSettingsBufferWriter extends GekkoGenericFwStandardSettingsBufferWriter {

	private final MuxConstraint muxConstraint;

	protected GenericFwStandardWithMuxSettingsBufferWriter(IBufferMapperSupport bufferMapperSupport, Tools.EPAType paType, int muxEntryCount) {
		super(bufferMapperSupport, paType);
		// The constraint is sized by the mux entry count, not by the PA channel count of the
		// layout.
		muxConstraint = new MuxConstraint(muxEntryCount);
	}

	/**
	 * Frees the mux entries of every timeslot; called before each configuration with its total
	 * timeslot count.
	 */
	public void resetMuxConstraint(int timeslotCount) {
		muxConstraint.reset(timeslotCount);
	}

	@Override
	public void set_dynamicParam_sum_active_ch(int timeslot, int channel, boolean active) {
		// Java evaluates arguments first, so setActive records the channel for this timeslot
		// before the parent writes the bit at the returned entry.
		super.set_dynamicParam_sum_active_ch(timeslot, muxConstraint.setActive(timeslot, channel, active), active);
	}

	@Override
	public void set_dynamicParam_st_reception_delay_ch(int timeslot, int nchannel, double value, double samplingfreq) {
		// The delay goes to the channel's mux entry from getEntry, which is given no timeslot.
		super.set_dynamicParam_st_reception_delay_ch(timeslot, muxConstraint.getEntry(nchannel), value, samplingfreq);
	}
}
