/*
 * Encodes the phased-array digitization settings into buffer fields: timeslot fields go to the
 * timeslot's iteration and static fields to iteration 0. Times given with a sampling frequency
 * pass through toSamples, and sampling frequencies pass through toDropSamples. The per-channel
 * active flags go through Tools.set_dynamicParam_bitField with the PA type given at construction,
 * which fixes how many channel words exist. Both conversions are package-visible, so the
 * conventional-channel setter encodes time the same way.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;

/**
 * Class ChunkDigitizationPASetter. A time given with a sampling frequency is written as a count of
 * samples, rounded half up (1 µs at 100 MHz gives 100); an emission delay, given alone, and a pulse
 * width are written in ns. Per-channel fields are numbered from 1 (channel 0 writes
 * "st_reception_delay_ch1"); the active channels are bit fields laid out by the PA type.
 */
public class ChunkDigitizationPASetter implements IChunkDigitizationPASetter {

    /**
     * The converters run at 100 MHz; a lower sampling frequency drops samples.
     */
    static final double CONVERTER_FREQUENCY = 100.0;

    private final IBufferMapper bufferMapper;
    /**
     * Chooses the word layout of "pg_activ_ch" and "sum_active_ch". A channel outside that layout
     * throws in the bit-field helper.
     */
    private final Tools.EPAType paType;

    public ChunkDigitizationPASetter(IBufferMapper bufferMapper, Tools.EPAType paType) {
        this.bufferMapper = bufferMapper;
        this.paType = paType;
    }

    /**
     * Time in µs times frequency in MHz gives samples, and adding 0.5 before the int cast rounds
     * non-negative values half up: 0.125 µs at 100 MHz gives 12.5, written as 13.
     */
    static int toSamples(double time, double samplingFrequency) {
        return (int) (time * samplingFrequency + 0.5);
    }

    /**
     * Count of converter samples dropped between two kept ones: 100 MHz gives 0, 25 MHz gives 3.
     */
    static int toDropSamples(double samplingFrequency) {
        // The ratio is rounded to the nearest integer before 1 is subtracted, so 33 MHz gives
        // round(3.03) - 1 = 2.
        return (int) Math.round(CONVERTER_FREQUENCY / samplingFrequency) - 1;
    }

    @Override
    public void set_dynamicParam_pg_activ_ch(int timeslotIdx, int channelIdx, boolean isActive) {
        // Each call changes only one channel's bit and keeps the others of the timeslot, so a
        // timeslot's channels can be set in any order.
        Tools.set_dynamicParam_bitField(bufferMapper, paType, "pg_activ_ch", timeslotIdx, channelIdx, isActive);
    }

    /**
     * The emission delay (µs) is written in ns.
     */
    @Override
    public void set_dynamicParam_loisRetardEmission_pa(int timeslotIdx, int channelIdx, double delay) {
        bufferMapper.setUnsignedValue("pg_emission_delay_ch" + (channelIdx + 1), timeslotIdx,
                bufferMapper.round(delay, 0.001));
    }

    @Override
    public void set_dynamicParam_pg_pulse_width_pa(int timeslotIdx, double pulseWidth) {
        bufferMapper.setUnsignedValue("pg_pulse_width_pa", timeslotIdx, bufferMapper.round(pulseWidth, 1.0));
    }

    @Override
    public void set_dynamicParam_st_reception_start_focus(int timeslotIdx, double time, double samplingFrequency) {
        // 1.5 µs at 100 MHz writes 150.
        bufferMapper.setUnsignedValue("st_reception_start_focus", timeslotIdx, toSamples(time, samplingFrequency));
    }

    @Override
    public void set_dynamicParam_st_reception_delay_ch(int timeslotIdx, int channelIdx, double delay,
            double samplingFrequency) {
        // Channel 4 with 0.32 µs at 50 MHz writes 16 into "st_reception_delay_ch5".
        bufferMapper.setUnsignedValue("st_reception_delay_ch" + (channelIdx + 1), timeslotIdx,
                toSamples(delay, samplingFrequency));
    }

    @Override
    public void set_dynamicParam_sum_active_ch(int timeslotIdx, int channelIdx, boolean isActive) {
        // Same layout and bit handling as pg_activ_ch, applied to a separate field.
        Tools.set_dynamicParam_bitField(bufferMapper, paType, "sum_active_ch", timeslotIdx, channelIdx, isActive);
    }

    @Override
    public void set_dynamicParam_sq_digit_delay(int timeslotIdx, double delay, double samplingFrequency) {
        bufferMapper.setUnsignedValue("sq_digit_delay", timeslotIdx, toSamples(delay, samplingFrequency));
    }

    @Override
    public void set_dynamicParam_pa_pipe_delay(int timeslotIdx, double time_us, double samplingFrequency) {
        bufferMapper.setUnsignedValue("pa_pipe_delay", timeslotIdx, toSamples(time_us, samplingFrequency));
    }

    @Override
    public void set_dynamicParam_sq_digit_depth(int timeslotIdx, int sampleCount) {
        bufferMapper.setUnsignedValue("sq_digit_depth", timeslotIdx, sampleCount);
    }

    /**
     * The PRF, given per µs, is written in Hz: 2e-3 gives 2000.
     */
    @Override
    public void set_dynamicParam_sq_prf_value(int timeslotIdx, double prf) {
        // Rounding to the nearest integer keeps a product that lands just below a whole number
        // from being truncated one lower.
        bufferMapper.setUnsignedValue("sq_prf_value", timeslotIdx, (int) Math.round(prf * 1e6));
    }

    @Override
    public void set_dynamicParam_sum_aperture(int timeslotIdx, int activeChannelCount) {
        bufferMapper.setUnsignedValue("sum_aperture", timeslotIdx, activeChannelCount);
    }

    @Override
    public void set_staticParam_sq_time_slot_number(int timeslotCount) {
        // Static: iteration 0 holds the count for the whole configuration.
        bufferMapper.setUnsignedValue("sq_time_slot_number", 0, timeslotCount);
    }

    /**
     * The voltage (V) of a PA group, numbered from 1 in the name.
     */
    @Override
    public void set_staticParam_hv_pulse_voltage_pa(int groupIdx, int voltage) {
        // Group 1 writes "hv_pulse_voltage_pa2".
        bufferMapper.setUnsignedValue("hv_pulse_voltage_pa" + (groupIdx + 1), 0, voltage);
    }

    /**
     * Written as a drop-sample count.
     */
    @Override
    public void set_staticParam_gl_sampling_pa(double samplingFrequency) {
        // 50 MHz writes 1.
        bufferMapper.setUnsignedValue("gl_sampling_pa", 0, toDropSamples(samplingFrequency));
    }

    @Override
    public void set_staticParam_iir_e(boolean enabled) {
        bufferMapper.setBoolean("iir_e", 0, enabled);
    }
}
