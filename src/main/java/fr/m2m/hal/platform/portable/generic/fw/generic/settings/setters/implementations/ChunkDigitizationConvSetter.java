/*
 * Writes the pulser and digitizer settings of the conventional channels. Static fields go to
 * iteration 0, timeslot fields to the timeslot's iteration, and per-channel field names end in
 * channel + 1. Sample counts and drop-sample codes come from the helpers of
 * ChunkDigitizationPASetter, so both channel kinds encode time the same way.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationConvSetter;

/**
 * Class ChunkDigitizationConvSetter. Same units as {@link ChunkDigitizationPASetter}; per-channel
 * fields are numbered from 1 and the active channels are the bits of "pg_conv_activ_ch".
 */
public class ChunkDigitizationConvSetter implements IChunkDigitizationConvSetter {

    private final IBufferMapper bufferMapper;

    public ChunkDigitizationConvSetter(IBufferMapper bufferMapper) {
        this.bufferMapper = bufferMapper;
    }

    @Override
    public void set_staticParam_hv_pulse_voltage_conv(int voltage) {
        bufferMapper.setUnsignedValue("hv_pulse_factor_conv", 0, voltage);
    }

    /**
     * Written as a drop-sample count, as for "gl_sampling_pa".
     */
    @Override
    public void set_staticParam_gl_sampling_cv(int channelIdx, double samplingFrequency) {
        // Each conventional channel has its own sampling: 25 MHz on channel 2 writes 3 into
        // "gl_drop_samples_cv3".
        bufferMapper.setUnsignedValue("gl_drop_samples_cv" + (channelIdx + 1), 0,
                ChunkDigitizationPASetter.toDropSamples(samplingFrequency));
    }

    /**
     * Bit n is channel n; the other bits are kept.
     */
    @Override
    public void set_dynamicParam_pg_conv_activ_ch(int timeslotIdx, int channelIdx, boolean isActive) {
        // The word is read and written back, so bits set earlier for other channels of the same
        // timeslot are kept and channels can be set in any order.
        int oldvalue = bufferMapper.getUnsignedParam("pg_conv_activ_ch", timeslotIdx);
        // Channel 2 gives mask 0b100. No range check is made here, unlike the PA bit fields, which
        // go through Tools.
        int bit = 1 << channelIdx;
        bufferMapper.setUnsignedValue("pg_conv_activ_ch", timeslotIdx, isActive ? oldvalue | bit : oldvalue & ~bit);
    }

    @Override
    public void set_dynamicParam_pg_pulse_width_conv(int timeslotIdx, int channelIdx, double pulseWidth) {
        bufferMapper.setUnsignedValue("pg_pulse_width_conv" + (channelIdx + 1), timeslotIdx,
                bufferMapper.round(pulseWidth, 1.0));
    }

    /**
     * The emission delay (µs) is written in ns.
     */
    @Override
    public void set_dynamicParam_loisRetardEmission_cv(int timeslotIdx, int channelIdx, double delay) {
        bufferMapper.setUnsignedValue("pg_conv_emission_delay_ch" + (channelIdx + 1), timeslotIdx,
                bufferMapper.round(delay, 0.001));
    }

    @Override
    public void set_dynamicParam_conv_pipe_delay(int timeslotIdx, double time_us, double samplingFrequency) {
        // 2 µs at 50 MHz gives 100 samples.
        bufferMapper.setUnsignedValue("conv_pipe_delay", timeslotIdx,
                ChunkDigitizationPASetter.toSamples(time_us, samplingFrequency));
    }

    /**
     * Bit 0: the gain stays active during the emission kill (high sensibility).
     */
    @Override
    public void set_dynamicParam_conv_control_bits(int timeslotIdx, boolean highSensibility) {
        bufferMapper.setUnsignedValue("conv_control_bits", timeslotIdx, highSensibility ? 1 : 0);
    }
}
