/*
 * Fixes the shared mux writer to the 64-channel PA layout with 16 mux entries. Adds two static
 * Mantis fields, each written through the buffer mapper at index 0.
 */
package fr.m2m.hal.platform.portable.mantis.fw.standard.settings;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GenericFwStandardWithMuxSettingsBufferWriter;

/**
 * Standard settings writer of the Mantis: 64 PA channels, received through a mux of 16 entries.
 */
public class MantisFwStandardSettingsBufferWriter extends GenericFwStandardWithMuxSettingsBufferWriter {

	/**
	 * Passed to MuxConstraint as its entry count.
	 */
	private static final int MUX_ENTRY_COUNT = 16;

	public MantisFwStandardSettingsBufferWriter(IBufferMapperSupport bufferMapperSupport) {
		super(bufferMapperSupport, Tools.EPAType.PA_64, MUX_ENTRY_COUNT);
	}

	/**
	 * 1 keeps the receivers on during the emission, for every timeslot.
	 */
	public void set_staticParam_pg_rx_override(boolean alwaysRxModeEnabled) {
		// Written once at index 0. The Salamander standard writer writes a field of the same name
		// once per timeslot.
		bufferMapperSupport.setBoolean("pg_rx_override", 0, alwaysRxModeEnabled);
	}

	/**
	 * 1 when the conventional salvo emits and receives on two different channels.
	 */
	public void set_staticParam_conv_er_switch(boolean convERSeparated) {
		// A single value at index 0, like the field above.
		bufferMapperSupport.setBoolean("conv_er_switch", 0, convERSeparated);
	}
}
