/*
 * Wraps the ATFM writer of the 128-channel PA layout so that its two per-channel reception writes
 * go to mux entries of one MuxConstraint with 64 entries. The reception bit goes through getEntry.
 * The summed channel goes through setActive, which also records the channel for its timeslot.
 * Entry use is kept until resetMuxConstraint, so the reset has to come before a configuration's
 * writes.
 */
package fr.m2m.hal.platform.portable.salamander.fw.atfm.settings;

import fr.m2m.hal.platform.portable.generic.fw.atfm.settings.GekkoGenericFwATFMSettingsBufferWriter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.MuxConstraint;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;

/**
 * ATFM settings writer of the Salamander: 128 PA channels, received through a mux of 64 entries.
 * The reception fields of a timeslot (its 64 reception bits and its summed channels) are those of
 * the mux entry of each real channel, and two real channels on one entry are refused in a timeslot
 * (see {@link MuxConstraint}).
 */
public class SalamanderFwATFMSettingsBufferWriter extends GekkoGenericFwATFMSettingsBufferWriter {

	private static final int MUX_ENTRY_COUNT = 64;

	/**
	 * Created with each writer instance, so no two writers share entry bookkeeping.
	 */
	private final MuxConstraint muxConstraint = new MuxConstraint(MUX_ENTRY_COUNT);

	public SalamanderFwATFMSettingsBufferWriter(IBufferMapperSupport bufferMapperSupport) {
		super(bufferMapperSupport, Tools.EPAType.PA_128);
	}

	/**
	 * Frees the mux entries of every timeslot; called before each configuration with its timeslot
	 * count.
	 */
	public void resetMuxConstraint(int timeslotCount) {
		muxConstraint.reset(timeslotCount);
	}

	@Override
	public void set_dynamicParam_ftp_rx_activ_ch(int timeslotIdx, int channelIdx, boolean isActive) {
		// The entry comes from getEntry alone, without the timeslot, so this write records nothing
		// per timeslot.
		super.set_dynamicParam_ftp_rx_activ_ch(timeslotIdx, muxConstraint.getEntry(channelIdx), isActive);
	}

	@Override
	public void set_dynamicParam_sum_active_ch(int timeslotIdx, int channelIdx, boolean isActive) {
		// setActive takes the timeslot, so entry use is tracked per timeslot within the count
		// given to the reset.
		super.set_dynamicParam_sum_active_ch(timeslotIdx, muxConstraint.setActive(timeslotIdx, channelIdx, isActive), isActive);
	}
}
