/*
 * Writes per-timeslot gate settings into the shared buffer mapper. Unlike the static setters, each
 * call uses numtimeslot as the field index, so one field holds one value per timeslot. Gate counts
 * and gate-select values exist for several data paths, and every value is passed on unchanged.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGateGeneralSetter;

/**
 * Class ChunkGateGeneralSetter.
 */
public class ChunkGateGeneralSetter implements IChunkGateGeneralSetter {
    private final IBufferMapper bufferMapper;
    public ChunkGateGeneralSetter(IBufferMapper bufferMapper) {
        this.bufferMapper = bufferMapper;
    }

    @Override
    public void set_dynamicParam_gate_number_display(int numtimeslot, int nbGates) {
        // numtimeslot picks the entry, so timeslot 2 with nbGates 4 stores 4 at index 2 of
        // gate_number_display.
        bufferMapper.setUnsignedValue("gate_number_display", numtimeslot, nbGates);
    }

    @Override
    public void set_dynamicParam_gate_number_storage(int numtimeslot, int nbGates) {
        bufferMapper.setUnsignedValue("gate_number_storage", numtimeslot, nbGates);
    }

    @Override
    public void set_dynamicParam_gate_number_stream(int numtimeslot, int nbGates) {
        bufferMapper.setUnsignedValue("gate_number_stream", numtimeslot, nbGates);
    }

    @Override
    public void set_dynamicParam_fb_storage_gate_select(int numtimeslot, int value) {
        bufferMapper.setUnsignedValue("fb_storage_gate_select", numtimeslot, value);
    }

    @Override
    public void set_dynamicParam_fb_display_gate_select(int numtimeslot, int value) {
        bufferMapper.setUnsignedValue("fb_display_gate_select", numtimeslot, value);
    }

    @Override
    public void set_dynamicParam_fb_lossless_gate_select(int numtimeslot, int value) {
        bufferMapper.setUnsignedValue("fb_lossless_gate_select", numtimeslot, value);
    }
}
