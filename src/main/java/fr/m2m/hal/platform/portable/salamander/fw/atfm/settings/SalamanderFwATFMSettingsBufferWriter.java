package fr.m2m.hal.platform.portable.salamander.fw.atfm.settings;

import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.platform.portable.generic.fw.atfm.settings.GekkoGenericFwATFMSettingsBufferWriter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;

/**
 * ATFM settings of the Salamander: 128 PA channels, received through a mux of 64 entries. The
 * reception word of a timeslot (ftp_rx_activ_ch, 64 bits) takes the mux entry of each real channel
 * (channel % 64); two real channels on the same entry cannot be received in one timeslot.
 */
public class SalamanderFwATFMSettingsBufferWriter extends GekkoGenericFwATFMSettingsBufferWriter {

	private static final int MUX_ENTRY_COUNT = 64;

	/**
	 * Mux entries used by each timeslot, one bit per entry.
	 */
	private long[] muxEntries = new long[0];

	public SalamanderFwATFMSettingsBufferWriter(IBufferMapperSupport bufferMapperSupport) {
		super(bufferMapperSupport, Tools.EPAType.PA_128);
	}

	/**
	 * Frees every mux entry of the given count of timeslots, before a configuration.
	 */
	public void resetMuxConstraint(int timeslotCount) {
		muxEntries = new long[timeslotCount];
	}

	@Override
	public void set_dynamicParam_ftp_rx_activ_ch(int timeslotIdx, int channelIdx, boolean isActive) {
		int muxEntry = channelIdx % MUX_ENTRY_COUNT;
		long flag = 1L << muxEntry;
		if (isActive && (muxEntries[timeslotIdx] & flag) != 0) {
			throw new HALSettingsGeneratorDataInvalidException("Bad MUX active channel configuration (Try to enable two real channels connected on the same mux entry) !");
		}
		muxEntries[timeslotIdx] = isActive ? muxEntries[timeslotIdx] | flag : muxEntries[timeslotIdx] & ~flag;
		super.set_dynamicParam_ftp_rx_activ_ch(timeslotIdx, muxEntry, isActive);
	}
}
