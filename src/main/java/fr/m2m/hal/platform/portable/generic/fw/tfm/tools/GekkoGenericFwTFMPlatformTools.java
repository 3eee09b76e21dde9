/*
 * Platform tools for the TFM firmwares, which reuse the standard tools unchanged. The constructor
 * only forwards its arguments, and the parent does not use them either.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.tools;

import fr.m2m.hal.platform.portable.generic.fw.standard.tools.GekkoGenericFwStandardPlatformTools;

/**
 * Platform tools of the TFM firmwares: those of the standard firmware.
 */
public class GekkoGenericFwTFMPlatformTools extends GekkoGenericFwStandardPlatformTools
{
    public GekkoGenericFwTFMPlatformTools(final boolean useEmulation, final int countOfPAChannelMax,
            final int countOfChannelReception, final int countOfChannelTransmission)
    {
        super(useEmulation, countOfPAChannelMax, countOfChannelReception, countOfChannelTransmission);
    }
}
