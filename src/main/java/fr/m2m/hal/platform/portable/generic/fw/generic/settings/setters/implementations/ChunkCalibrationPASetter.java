/*
 * Writes the PA gain calibration table into static iteration 0, one numbered field per entry. It
 * also reports how many such fields the mapping holds, so callers know how many indices to fill.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationPASetter;

/**
 * Class ChunkCalibrationPASetter. The table is the static fields "pa_gain_value1",
 * "pa_gain_value2"...; its size is the number of such fields in the mapping.
 */
public class ChunkCalibrationPASetter implements IChunkCalibrationPASetter {

    private final IBufferMapper bufferMapper;

    public ChunkCalibrationPASetter(IBufferMapper bufferMapper) {
        this.bufferMapper = bufferMapper;
    }

    /**
     * Index 0 writes "pa_gain_value1".
     */
    @Override
    public void set_staticParam_pa_gain_value(int index, int value) {
        bufferMapper.setUnsignedValue("pa_gain_value" + (index + 1), 0, value);
    }

    @Override
    public int count_staticParam_pa_gain_values() {
        // Bounds the index of the setter: index count - 1 writes "pa_gain_value<count>".
        return bufferMapper.countParam("pa_gain_value");
    }
}
