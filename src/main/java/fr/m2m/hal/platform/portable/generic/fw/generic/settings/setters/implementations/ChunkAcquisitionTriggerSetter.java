/*
 * Translates acquisition-trigger settings into named fields of a shared IBufferMapper, each
 * written at index 0. Booleans go through setBoolean, while the acquisition mode, timer and
 * coder-step values go through setUnsignedValue. The class keeps no state of its own, so calls can
 * come in any order and the last write to a field wins.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTriggerSetter;

/**
 * Class ChunkAcquisitionTriggerSetter.
 */
public class ChunkAcquisitionTriggerSetter implements IChunkTriggerSetter {

    private final IBufferMapper bufferMapper;

    public ChunkAcquisitionTriggerSetter(IBufferMapper bufferMapper) {
        this.bufferMapper = bufferMapper;
    }

    @Override
    public void set_auto_stop_recording(boolean enabled) {
        bufferMapper.setBoolean("auto_stop_recording", 0, enabled);
    }

    @Override
    public void set_staticParam_sq_acq_mode(Sq_acq_mode mode) {
        // Maps each Sq_acq_mode constant to its field code, from AUCUN as 0 up to RS232 as 7; a
        // null mode makes the switch throw NullPointerException before any write.
        int value = 0;
        switch (mode) {
            case AUCUN:
                value = 0;
                break;
            case CODEUR1:
                value = 1;
                break;
            case CODEUR2:
                value = 2;
                break;
            case CODEUR3:
                value = 3;
                break;
            case TIMER_SOFT:
                value = 4;
                break;
            case TRIGGER_IN:
                value = 5;
                break;
            case SYNCHRO_IN:
                value = 6;
                break;
            case RS232:
                value = 7;
                break;
            default:
                // Any constant not listed above raises this exception and leaves the field
                // unchanged.
                throw new HALUnsupportedOperationException();
        }
        bufferMapper.setUnsignedValue("sq_acq_mode", 0, value);
    }

    @Override
    public void set_staticParam_c_timer_soft(int freqtimer) {
        // The field holds the given value minus one, so freqtimer 10 is written as 9; the display
        // variant below applies the same offset.
        bufferMapper.setUnsignedValue("c_timer_soft", 0, freqtimer - 1);
    }

    @Override
    public void set_staticParam_c_timer_soft_visualization(int freqtimer) {
        bufferMapper.setUnsignedValue("c_timer_soft_display", 0, freqtimer - 1);
    }

    @Override
    public void set_staticParam_c_cnt_top_coder(int nbpascodeur) {
        bufferMapper.setUnsignedValue("c_cnt_top_coder", 0, nbpascodeur);
    }

    @Override
    public void set_staticParam_codeur_inhib_actif(boolean enabled) {
        bufferMapper.setBoolean("codeur_inhib_actif", 0, enabled);
    }
}
