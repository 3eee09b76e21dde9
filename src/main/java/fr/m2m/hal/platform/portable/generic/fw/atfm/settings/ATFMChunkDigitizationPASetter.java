package fr.m2m.hal.platform.portable.generic.fw.atfm.settings;

import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkDigitizationPASetter;

/**
 * Digitization of the ATFM firmware. It acquires the full matrix, one emission channel per
 * timeslot and no focusing, so it has no emission delay law and no reception delays: those setters
 * throw. The others write as in the generic firmware.
 */
public class ATFMChunkDigitizationPASetter extends ChunkDigitizationPASetter
{
    public ATFMChunkDigitizationPASetter(IBufferMapper bufferMapper, Tools.EPAType paType)
    {
        super(bufferMapper, paType);
    }

    @Override
    public void set_dynamicParam_loisRetardEmission_pa(int timeslotIdx, int channelIdx, double delay)
    {
        throw new HALUnsupportedOperationException("No emission delay law in the ATFM firmware");
    }

    @Override
    public void set_dynamicParam_st_reception_start_focus(int timeslotIdx, double time, double samplingFrequency)
    {
        throw new HALUnsupportedOperationException("No reception focusing in the ATFM firmware");
    }

    @Override
    public void set_dynamicParam_st_reception_delay_ch(int timeslotIdx, int channelIdx, double delay,
            double samplingFrequency)
    {
        throw new HALUnsupportedOperationException("No reception focusing in the ATFM firmware");
    }
}
