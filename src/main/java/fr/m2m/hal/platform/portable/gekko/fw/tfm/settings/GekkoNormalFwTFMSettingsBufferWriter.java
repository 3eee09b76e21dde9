/*
 * Binds the shared TFM settings writer to the normal Gekko firmware: the mapper support, firmware
 * properties and platform properties pass through unchanged and the PA type is fixed to PA_64.
 */
package fr.m2m.hal.platform.portable.gekko.fw.tfm.settings;

import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GekkoGenericFwTFMSettingsBufferWriter;

/**
 * TFM settings writer of the Gekko normal firmware: the generic TFM writer on 64 PA channels.
 */
public class GekkoNormalFwTFMSettingsBufferWriter extends GekkoGenericFwTFMSettingsBufferWriter
{
	public GekkoNormalFwTFMSettingsBufferWriter(IBufferMapperSupport support, IGekkoFwTFMProperties fwProperties, IPlatformProperties platformProperties)
	{
		// The parent takes the PA type between the firmware and the platform properties, so its
		// argument order differs from this constructor's.
		super(support, fwProperties, Tools.EPAType.PA_64, platformProperties);
	}
}
