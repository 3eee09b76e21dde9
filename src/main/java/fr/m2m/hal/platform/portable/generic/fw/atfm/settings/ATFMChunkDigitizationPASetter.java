/*
 * Gives the ATFM firmware its digitization setter by passing the buffer mapper and PA type
 * unchanged to the shared ChunkDigitizationPASetter, where all mapping and writing happen.
 */
package fr.m2m.hal.platform.portable.generic.fw.atfm.settings;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkDigitizationPASetter;

/**
 * Digitization of the ATFM firmware: the generic digitization setter on the ATFM settings
 * buffer. It acquires the full matrix, one emission channel per timeslot and no focusing, so its
 * settings.csv holds no emission delay law and no reception delays.
 */
public class ATFMChunkDigitizationPASetter extends ChunkDigitizationPASetter
{
    public ATFMChunkDigitizationPASetter(IBufferMapper bufferMapper, Tools.EPAType paType)
    {
        // No state is added, so it behaves as its parent on whatever mapper it is given.
        super(bufferMapper, paType);
    }
}
