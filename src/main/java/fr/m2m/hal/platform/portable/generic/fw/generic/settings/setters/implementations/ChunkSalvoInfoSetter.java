/*
 * Writes the salvo settings into static iteration 0: one numbered field per salvo holding the
 * given value, plus the count of active salvos.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkSalvoInfoSetter;

/**
 * Class ChunkSalvoInfoSetter.
 */
public class ChunkSalvoInfoSetter implements IChunkSalvoInfoSetter {

    private final IBufferMapper bufferMapper;

    public ChunkSalvoInfoSetter(IBufferMapper bufferMapper) {
        this.bufferMapper = bufferMapper;
    }

    /**
     * The salvo number, from 1, is part of the name: salvo 1 writes "indice_time_slot_max_rafale1".
     */
    @Override
    public void set_staticParam_indice_time_slot_max_rafale(int salvoNumber, int value) {
        // Unlike the other setters, the number is appended as given, without + 1, so salvo 0 would
        // write "indice_time_slot_max_rafale0".
        bufferMapper.setUnsignedValue("indice_time_slot_max_rafale" + salvoNumber, 0, value);
    }

    @Override
    public void set_staticParam_rafales_actives_qty(int salvoCount) {
        bufferMapper.setUnsignedValue("rafales_actives_qty", 0, salvoCount);
    }
}
