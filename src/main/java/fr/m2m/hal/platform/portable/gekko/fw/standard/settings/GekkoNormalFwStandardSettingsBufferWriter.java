/*
 * Binds the shared standard settings writer to the normal Gekko firmware by fixing the PA type to
 * PA_64; the buffer mapper support passes through unchanged, and all mapping and writing happen in
 * the parent.
 */
package fr.m2m.hal.platform.portable.gekko.fw.standard.settings;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardSettingsBufferWriter;

/**
 * Standard settings writer of the normal Gekko firmware: 64 PA channels, received directly.
 */
public class GekkoNormalFwStandardSettingsBufferWriter extends GekkoGenericFwStandardSettingsBufferWriter {

	public GekkoNormalFwStandardSettingsBufferWriter(IBufferMapperSupport bufferMapperSupport) {
		super(bufferMapperSupport, Tools.EPAType.PA_64);
	}
}
