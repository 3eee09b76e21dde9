/*
 * Fixes the shared mux writer to the 128-channel PA layout with 64 mux entries. Adds the receiver
 * override as a field written per timeslot.
 */
package fr.m2m.hal.platform.portable.salamander.fw.standard.settings;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GenericFwStandardWithMuxSettingsBufferWriter;

/**
 * Standard settings writer of the Salamander: 128 PA channels, received through a mux of 64
 * entries.
 */
public class SalamanderFwStandardSettingsBufferWriter extends GenericFwStandardWithMuxSettingsBufferWriter {

	/**
	 * Passed to MuxConstraint as its entry count.
	 */
	private static final int MUX_ENTRY_COUNT = 64;

	public SalamanderFwStandardSettingsBufferWriter(IBufferMapperSupport bufferMapperSupport) {
		super(bufferMapperSupport, Tools.EPAType.PA_128, MUX_ENTRY_COUNT);
	}

	/**
	 * 1 keeps the receivers on during the emission of the timeslot.
	 */
	public void set_dynamicParam_pg_rx_override(int timeslotIdx, boolean alwaysRxModeEnabled) {
		// Indexed by timeslot, while the Mantis writer writes a field of the same name once at
		// index 0.
		bufferMapperSupport.setBoolean("pg_rx_override", timeslotIdx, alwaysRxModeEnabled);
	}
}
