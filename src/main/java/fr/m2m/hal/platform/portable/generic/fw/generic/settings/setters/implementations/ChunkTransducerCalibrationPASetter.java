/*
 * Writes each PA channel's calibration gain into static iteration 0 as a linear coefficient.
 * getGainCoeff is package-visible so that the conventional-channel setter shares it.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTransducerCalibrationPASetter;

/**
 * Class ChunkTransducerCalibrationPASetter.
 */
public class ChunkTransducerCalibrationPASetter implements IChunkTransducerCalibrationPASetter {

    private final IBufferMapper bufferMapper;

    public ChunkTransducerCalibrationPASetter(IBufferMapper bufferMapper) {
        this.bufferMapper = bufferMapper;
    }

    /**
     * Linear gain where 1024 is unity, floored: 0 dB gives 1024, 6 dB gives 2043.
     */
    static int getGainCoeff(double gain) {
        // Floors where the gain setter's numeric gains round half up, so 1 dB gives floor(1148.95)
        // = 1148 here but 1149 there.
        return (int) Math.floor(1024 * Math.pow(10, gain / 20));
    }

    /**
     * Channel 0 writes "cg_gain_channel_ch1".
     */
    @Override
    public void set_staticParam_cg_gain_channel_ch(int channelIdx, double gain) {
        bufferMapper.setUnsignedValue("cg_gain_channel_ch" + (channelIdx + 1), 0, getGainCoeff(gain));
    }
}
