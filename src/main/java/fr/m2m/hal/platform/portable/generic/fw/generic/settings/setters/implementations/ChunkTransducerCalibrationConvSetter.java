/*
 * Writes each conventional channel's calibration gain into static iteration 0. It converts dB to a
 * linear coefficient with the PA setter's getGainCoeff, so both channel kinds floor the same way.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTransducerCalibrationConvSetter;

/**
 * Class ChunkTransducerCalibrationConvSetter. Same coefficient as the PA channel gains.
 */
public class ChunkTransducerCalibrationConvSetter implements IChunkTransducerCalibrationConvSetter {

    private final IBufferMapper bufferMapper;

    public ChunkTransducerCalibrationConvSetter(IBufferMapper bufferMapper) {
        this.bufferMapper = bufferMapper;
    }

    /**
     * Channel 0 writes "cg_gain_channel_conv1".
     */
    @Override
    public void set_staticParam_cg_gain_channel_conv(int channelIdx, double gain) {
        // -6 dB gives floor(513.2) = 513 in "cg_gain_channel_conv1" for channel 0.
        bufferMapper.setUnsignedValue("cg_gain_channel_conv" + (channelIdx + 1), 0,
                ChunkTransducerCalibrationPASetter.getGainCoeff(gain));
    }
}
