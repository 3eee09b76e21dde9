/*
 * Gives the ATFM firmware the platform tools of the standard firmware unchanged: the constructor
 * passes the emulation flag and the PA, reception and transmission channel counts straight to the
 * parent.
 */
package fr.m2m.hal.platform.portable.generic.fw.atfm.tools;

import fr.m2m.hal.platform.portable.generic.fw.standard.tools.GekkoGenericFwStandardPlatformTools;

/**
 * Platform tools of the ATFM firmware: those of the standard firmware.
 */
public class GekkoGenericFwATFMPlatformTools extends GekkoGenericFwStandardPlatformTools
{
    public GekkoGenericFwATFMPlatformTools(final boolean useEmulation, final int countOfPAChannelMax,
            final int countOfChannelReception, final int countOfChannelTransmission)
    {
        super(useEmulation, countOfPAChannelMax, countOfChannelReception, countOfChannelTransmission);
    }
}
