/*
 * Writes coder, input/output multiplexing and rollscan settings into a shared IBufferMapper.
 * Several setters read-modify-write a packed field: they read the current unsigned value, then set
 * or clear one bit, so other bits survive only if nothing else writes the field between the read
 * and the write. Coder numbers passed in are zero-based and turned into one-based field names.
 * setCoderConfiguration dispatches inputs 0 to 4 onto five groups of enable, min and max fields.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCoderSetter;

/**
 * Class ChunkCoderSetter.
 */
public class ChunkCoderSetter implements IChunkCoderSetter {

    private final IBufferMapper bufferMapper;

    public ChunkCoderSetter(IBufferMapper bufferMapper) {
        this.bufferMapper = bufferMapper;
    }

    @Override
    public void set_staticParam_c_state_coder_quadratureMode(int numcodeur, boolean enable) {
        // Shifts the zero-based coder number to the one-based field name, so numcodeur 0 addresses
        // c_state_coder1.
        numcodeur += 1;
        int oldvalue = bufferMapper.getUnsignedParam("c_state_coder" + numcodeur, 0);
        // Enabling clears bit 0 and disabling sets it; the 0b110 mask keeps only bits 1 and 2 of
        // the old value.
        if (enable) {
            bufferMapper.setUnsignedValue("c_state_coder" + numcodeur, 0, oldvalue & 0b110);
        } else {
            bufferMapper.setUnsignedValue("c_state_coder" + numcodeur, 0, oldvalue | 0b01);
        }
    }

    @Override
    public void set_staticParam_c_state_coder_inputAB_inversion(int numcodeur, boolean enable) {
        numcodeur += 1;
        int oldvalue = bufferMapper.getUnsignedParam("c_state_coder" + numcodeur, 0);
        // Bit 2 is the one changed here; clearing uses a three-bit mask, so only bits 0 to 2 of
        // the old value are kept.
        if (enable) {
            bufferMapper.setUnsignedValue("c_state_coder" + numcodeur, 0, oldvalue | 0b100);
        } else {
            bufferMapper.setUnsignedValue("c_state_coder" + numcodeur, 0, oldvalue & 0b011);
        }
    }

    @Override
    public void set_staticParam_c_state_coder_invert(int numcodeur, boolean enable) {
        numcodeur += 1;
        int oldvalue = bufferMapper.getUnsignedParam("c_state_coder" + numcodeur, 0);
        // Bit 1 is changed here: an old value of 0b001 with enable becomes 0b011, and disabling
        // keeps bits 0 and 2.
        if (enable) {
            bufferMapper.setUnsignedValue("c_state_coder" + numcodeur, 0, oldvalue | 0b10);
        } else {
            bufferMapper.setUnsignedValue("c_state_coder" + numcodeur, 0, oldvalue & 0b101);
        }
    }

    @Override
    public void set_staticParam_inout_mux(boolean io1InputMode, boolean io2InputMode) {
        // Bit 0 marks io1 as input and bit 1 marks io2, so both true writes 3 and both false
        // writes 0.
        int ioFlag = 0;
        if (io1InputMode) {
            ioFlag |= 1;
        }
        if (io2InputMode) {
            ioFlag |= 2;
        }
        bufferMapper.setUnsignedValue("inout_mux", 0, ioFlag);
    }

    @Override
    public void set_staticParam_rollscan_enable(boolean enable) {
        bufferMapper.setUnsignedValue("rollscan_enable", 0, enable ? 1 : 0);
    }

    @Override
    public void set_staticParam_rollscan_press_duration(int duration) {
        bufferMapper.setUnsignedValue("rollscan_press_duration", 0, duration);
    }

    @Override
    public void set_staticParam_rollscan_en_raz(int inputCoderUsedForReset) {
        bufferMapper.setUnsignedValue("rollscan_en_raz", 0, inputCoderUsedForReset);
    }

    @Override
    public void setCoderConfiguration(int input, boolean enabled, int min, int max) {
        // Inputs 0 to 2 select coders c1 to c3, 3 the timer group and 4 the trigger group; any
        // other value throws before anything is written.
        switch (input) {
            case 0:
                set_c1_configuration(enabled, min, max);
                break;
            case 1:
                set_c2_configuration(enabled, min, max);
                break;
            case 2:
                set_c3_configuration(enabled, min, max);
                break;
            case 3:
                set_c_timer_configuration(enabled, min, max);
                break;
            case 4:
                set_c_trigger_configuration(enabled, min, max);
                break;
            default:
                throw new HALInvalidValueException("Input coder", input);
        }
    }

    private void set_c1_configuration(boolean enabled, int min, int max) {
        set_coder_configuration("c1_en", enabled, "c1_min", min, "c1_max", max);
    }

    private void set_c2_configuration(boolean enabled, int min, int max) {
        set_coder_configuration("c2_en", enabled, "c2_min", min, "c2_max", max);
    }

    private void set_c3_configuration(boolean enabled, int min, int max) {
        set_coder_configuration("c3_en", enabled, "c3_min", min, "c3_max", max);
    }

    private void set_c_timer_configuration(boolean enabled, int min, int max) {
        set_coder_configuration("c_timer_en", enabled, "c_timer_min", min, "c_timer_max", max);
    }

    private void set_c_trigger_configuration(boolean enabled, int min, int max) {
        set_coder_configuration("c_trigger_en", enabled, "c_trigger_min", min, "c_trigger_max", max);
    }

    @Override
    public void set_staticParam_c_invert_coder(int input, boolean invert) {
        // Only inputs 0 to 2 are accepted, since each selects one bit of c_invert_coder.
        if ((input < 0) || (input > 2)) {
            throw new HALInvalidValueException("Invalid coder input", input);
        }

        int oldvalue = bufferMapper.getUnsignedParam("c_invert_coder", 0);
        if (invert) {
            // Input 2 with invert sets bit 2, turning an old value of 1 into 5; clearing uses the
            // complemented bit, so all other bits stay.
            bufferMapper.setUnsignedValue("c_invert_coder", 0, oldvalue | (1 << input));
        } else {
            bufferMapper.setUnsignedValue("c_invert_coder", 0, oldvalue & (~(1 << input)));
        }
    }

    /**
     * The enable flag is written first, then both bounds as signed values, so negative limits can
     * be stored.
     */
    private void set_coder_configuration(String keyEnabled, boolean enabled, String keyMin, int min, String keyMax, int max) {
        bufferMapper.setBoolean(keyEnabled, 0, enabled);

        // Sets bounds to 0 if coder is inactive
        if (!enabled) {
            min = 0;
            max = 0;
        }

        bufferMapper.setSignedValue(keyMin, 0, min);
        bufferMapper.setSignedValue(keyMax, 0, max);
    }

    @Override
    public void set_staticParm_c_mux_coder(int numcoder, boolean simulation) {
        // Each coder 0 to 2 owns one bit of c_mux_coder; simulation sets it, otherwise it is
        // cleared while only the other two of bits 0 to 2 are kept. Any other numcoder leaves the
        // field unchanged.
        int oldvalue = bufferMapper.getUnsignedParam("c_mux_coder", 0);
        if (numcoder == 0) {
            if (simulation) {
                bufferMapper.setUnsignedValue("c_mux_coder", 0, oldvalue | 0b001);
            } else {
                bufferMapper.setUnsignedValue("c_mux_coder", 0, oldvalue & 0b110);
            }
        } else if (numcoder == 1) {
            if (simulation) {
                bufferMapper.setUnsignedValue("c_mux_coder", 0, oldvalue | 0b010);
            } else {
                bufferMapper.setUnsignedValue("c_mux_coder", 0, oldvalue & 0b101);
            }
        } else if (numcoder == 2) {
            if (simulation) {
                bufferMapper.setUnsignedValue("c_mux_coder", 0, oldvalue | 0b100);
            } else {
                bufferMapper.setUnsignedValue("c_mux_coder", 0, oldvalue & 0b011);
            }
        }
    }

    @Override
    public void set_staticParam_c_simu_d(int numcodeur, boolean invert) {
        numcodeur += 1;
        // Writes 1 or 0 to the per-coder field; numcodeur 1, for example, targets c2_simu_d.
        bufferMapper.setUnsignedValue("c" + numcodeur + "_simu_d", 0, invert ? 1 : 0);
    }

    @Override
    public void set_staticParam_c_simu_v(int numcodeur, double freq) {
        numcodeur += 1;
        // Stores 1e6/(2*freq) minus one, truncated and capped at 65535: freq 1000 gives 499, and
        // freq 5 gives 99999, which is capped. Freq 0 yields infinity, which casts to
        // Integer.MAX_VALUE and is capped too. Frequencies above 500000 give results between -1
        // and 0 that truncate to 0.
        bufferMapper.setUnsignedValue("c" + numcodeur + "_simu_v", 0, Math.min((int) (1.0 / freq * 1.0e6 / 2.0 - 1.0), 65535));
    }
}
