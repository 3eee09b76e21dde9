/*
 * Writes the acquisition gates of each timeslot, one set of fields per gate slot with slot + 1 in
 * the name, all as unsigned values. Only w_mode is encoded; the other setters pass ids, decimation
 * factors and sample counts through unchanged.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGateSignalSetter;

/**
 * Class ChunkGateSignalSetter. The fields are per timeslot, one set per acquisition slot, numbered
 * from 1 in the name: slot 0 writes "w_id1", "w_mode1"...
 */
public class ChunkGateSignalSetter implements IChunkGateSignalSetter {

    private final IBufferMapper bufferMapper;

    public ChunkGateSignalSetter(IBufferMapper bufferMapper) {
        this.bufferMapper = bufferMapper;
    }

    @Override
    public void set_dynamicParam_w_id(int timeslotIdx, int gateSlot, int gateId) {
        // Slot 2 of timeslot 5 writes "w_id3" at iteration 5.
        bufferMapper.setUnsignedValue("w_id" + (gateSlot + 1), timeslotIdx, gateId);
    }

    /**
     * Bit 0: the gate is active; bit 1: it starts at its synchronisation.
     */
    @Override
    public void set_dynamicParam_w_mode(int timeslotIdx, int gateSlot, boolean active, boolean synchro) {
        // Active and synchronised gives 3, and active alone gives 1; an inactive gate gives 0 or
        // 2.
        bufferMapper.setUnsignedValue("w_mode" + (gateSlot + 1), timeslotIdx, (active ? 1 : 0) | (synchro ? 2 : 0));
    }

    @Override
    public void set_dynamicParam_w_dec_factor(int timeslotIdx, int gateSlot, int decimationFactor) {
        bufferMapper.setUnsignedValue("w_dec_factor" + (gateSlot + 1), timeslotIdx, decimationFactor);
    }

    @Override
    public void set_dynamicParam_w_start_depth(int timeslotIdx, int gateSlot, int firstSample) {
        bufferMapper.setUnsignedValue("w_start_depth" + (gateSlot + 1), timeslotIdx, firstSample);
    }

    @Override
    public void set_dynamicParam_w_width(int timeslotIdx, int gateSlot, int sampleCount) {
        bufferMapper.setUnsignedValue("w_width" + (gateSlot + 1), timeslotIdx, sampleCount);
    }

    @Override
    public void set_dynamicParam_w_result_width(int timeslotIdx, int gateSlot, int resultCount) {
        bufferMapper.setUnsignedValue("w_result_width" + (gateSlot + 1), timeslotIdx, resultCount);
    }
}
