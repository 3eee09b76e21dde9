/*
 * Writes the gains of one timeslot, each one twice: once as its hardware code and once as a "_db"
 * copy in hundredths. The analog offset uses tenths of a dB, and setNumericGain does the linear
 * conversion shared by both numeric gain fields.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGainSetter;

/**
 * Class ChunkGainSetter. Same fields as the TFM gain setter, with no platform offsets: the analog
 * gain in 0.1 dB steps, the numeric gains as linear coefficients where 1024 is unity, and each
 * "_db" field in 0.01 dB steps.
 */
public class ChunkGainSetter implements IChunkGainSetter {

    private final IBufferMapper bufferMapper;

    public ChunkGainSetter(IBufferMapper bufferMapper) {
        this.bufferMapper = bufferMapper;
    }

    @Override
    public void set_dynamicParam_daca_offset(int timeslotIdx, double db) {
        // The analog code and its "_db" copy differ only in step: 12.3 dB is 123 tenths and 1230
        // hundredths.
        bufferMapper.setUnsignedValue("daca_offset", timeslotIdx, bufferMapper.round(db, 0.1));
        bufferMapper.setUnsignedValue("daca_offset_db", timeslotIdx, bufferMapper.round(db, 0.01));
    }

    @Override
    public void set_dynamicParam_dg_gain_value(int timeslotIdx, double db) {
        setNumericGain("dg_gain_value", timeslotIdx, db);
    }

    @Override
    public void set_dynamicParam_dg_gain_ajust_value(int timeslotIdx, double db) {
        setNumericGain("dg_gain_ajust_value", timeslotIdx, db);
    }

    /**
     * 0 dB gives 1024, 6 dB gives 2043, -20 dB gives 102.
     */
    private void setNumericGain(String name, int timeslotIdx, double db) {
        // Rounds 1024 · 10^(db/20) half up: 6 dB gives 2043.15, written as 2043, and -20 dB gives
        // 102.4, written as 102.
        bufferMapper.setUnsignedValue(name, timeslotIdx, (int) (1024 * Math.pow(10.0, db / 20.0) + 0.5));
        bufferMapper.setUnsignedValue(name + "_db", timeslotIdx, bufferMapper.round(db, 0.01));
    }
}
