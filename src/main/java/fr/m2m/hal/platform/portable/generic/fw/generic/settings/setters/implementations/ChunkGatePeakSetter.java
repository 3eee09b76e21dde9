/*
 * Encodes the peak gates of each timeslot into per-slot fields whose names end in slot + 1. Most
 * setters pass sample counts and ids through unchanged. set_dynamicParam_hg_gate_mode packs three
 * flags and two enum codes into one word. The thresholds and the sync source are written signed,
 * so negative values such as -1 keep their sign.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGatePeakSetter;

/**
 * Class ChunkGatePeakSetter. The fields are per timeslot, one set per peak slot, numbered from 1 in
 * the name: slot 0 writes "hg_gate_id1"... Thresholds and the sync source are signed.
 */
public class ChunkGatePeakSetter implements IChunkGatePeakSetter {

    private final IBufferMapper bufferMapper;

    public ChunkGatePeakSetter(IBufferMapper bufferMapper) {
        this.bufferMapper = bufferMapper;
    }

    @Override
    public void set_dynamicParam_hg_gate_id(int timeslotIdx, int peakSlot, int gateId) {
        bufferMapper.setUnsignedValue("hg_gate_id" + (peakSlot + 1), timeslotIdx, gateId);
    }

    /**
     * Bit 0 gate active, bit 1 synchro active, bit 2 filter active, bits 3-4 threshold type
     * (ABSOLUE 0, NEGATIF 1, POSITIF 2), bits 5-7 detection type (FIRSTECHO 0, LASTECHO 1, ECHOMAX 2,
     * FIRSTECHOTHRESHOLDCROSSING 3, ECHOMAXTHRESHOLDCROSSING 4). The codes are explicit, so
     * reordering the enums does not change them.
     */
    @Override
    public void set_dynamicParam_hg_gate_mode(int timeslotIdx, int peakSlot, boolean synchroActive,
            boolean filterActive, TypeSeuil thresholdType, TypeDetection detectionType, boolean gateActive) {
        // A switch expression over every constant, so adding a constant to TypeSeuil fails
        // compilation here until it gets a code.
        int seuil = switch (thresholdType) {
            case ABSOLUE -> 0;
            case NEGATIF -> 1;
            case POSITIF -> 2;
        };
        // Same exhaustive mapping for TypeDetection. Codes 0 to 4 fit in the three bits 5 to 7.
        int detection = switch (detectionType) {
            case FIRSTECHO -> 0;
            case LASTECHO -> 1;
            case ECHOMAX -> 2;
            case FIRSTECHOTHRESHOLDCROSSING -> 3;
            case ECHOMAXTHRESHOLDCROSSING -> 4;
        };
        // Shifts bind tighter than |. Active, synchro, no filter, POSITIF and ECHOMAX give 1 + 2 +
        // (2 << 3) + (2 << 5) = 1 + 2 + 16 + 64 = 83.
        int mode = (gateActive ? 1 : 0) | (synchroActive ? 2 : 0) | (filterActive ? 4 : 0) | seuil << 3 | detection << 5;
        bufferMapper.setUnsignedValue("hg_gate_mode" + (peakSlot + 1), timeslotIdx, mode);
    }

    @Override
    public void set_dynamicParam_hg_gate_start_depth(int timeslotIdx, int peakSlot, int firstSample) {
        bufferMapper.setUnsignedValue("hg_gate_start_depth" + (peakSlot + 1), timeslotIdx, firstSample);
    }

    @Override
    public void set_dynamicParam_hg_gate_width(int timeslotIdx, int peakSlot, int sampleCount) {
        bufferMapper.setUnsignedValue("hg_gate_width" + (peakSlot + 1), timeslotIdx, sampleCount);
    }

    @Override
    public void set_dynamicParam_hg_gate_threshold_low(int timeslotIdx, int peakSlot, int threshold) {
        // Signed write, so a negative threshold keeps its sign.
        bufferMapper.setSignedValue("hg_gate_threshold_low" + (peakSlot + 1), timeslotIdx, threshold);
    }

    @Override
    public void set_dynamicParam_hg_gate_threshold_high(int timeslotIdx, int peakSlot, int threshold) {
        bufferMapper.setSignedValue("hg_gate_threshold_high" + (peakSlot + 1), timeslotIdx, threshold);
    }

    @Override
    public void set_dynamicParam_hg_gate_dt_filtrage(int timeslotIdx, int peakSlot, int sampleCount) {
        bufferMapper.setUnsignedValue("hg_gate_dt_filtrage" + (peakSlot + 1), timeslotIdx, sampleCount);
    }

    @Override
    public void set_dynamicParam_hg_gate_sync_src(int timeslotIdx, int peakSlot, int sourceSlot) {
        // Signed so that a source of -1 is written with its sign.
        bufferMapper.setSignedValue("hg_gate_sync_src" + (peakSlot + 1), timeslotIdx, sourceSlot);
    }
}
