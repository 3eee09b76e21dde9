/*
 * Encodes time-corrected gain curves and their per-timeslot use into buffer fields. set_dac_curve
 * writes one curve per iteration index, with one depth field and one slope field per point,
 * numbered from 1. The timeslot setters then choose a curve by id, enable it, set its dB offset
 * and set when it starts.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDACSetter;

/**
 * Class ChunkDACSetter. Curves go to the "DAC_CURVE" group, one iteration per curve; the other
 * fields are per timeslot. Codes as in the TFM DAC setter: depth in whole samples, slope times
 * 20480 on 16 signed bits, depth 0xffff after the last point of a short curve.
 */
public class ChunkDACSetter implements IChunkDACSetter {

    private static final int NB_COEFFS_DAC = 32;

    private final IBufferMapper bufferMapper;

    public ChunkDACSetter(IBufferMapper bufferMapper) {
        this.bufferMapper = bufferMapper;
    }

    /**
     * @throws HALInvalidValueException if the arrays differ in length or hold more than 32 points
     */
    @Override
    public void set_dac_curve(int curveIdx, double[] tof, double[] slope) {
        // The two arrays must pair point for point. An empty pair passes and writes only the end
        // marker, into "dac_curve_depth1".
        if (tof.length != slope.length || tof.length > NB_COEFFS_DAC) {
            throw new HALInvalidValueException("dac_curve points", tof.length);
        }
        for (int i = 0; i < tof.length; i++) {
            // Rounded half up: a depth of 12.5 samples gives 13.
            bufferMapper.setUnsignedValue("dac_curve_depth" + (i + 1), curveIdx, (int) (tof[i] + 0.5));
            // A slope of 0.01 gives 204.8, which is truncated to 204. Slopes beyond about ±1.6 are
            // clamped to the 16-bit signed range.
            bufferMapper.setSignedValue("dac_curve_slope" + (i + 1), curveIdx,
                    Math.max(-32768, Math.min(32767, (int) (slope[i] * 20480))));
        }
        // A full 32-point curve has no field left for the 0xffff end marker, so none is written.
        if (tof.length < NB_COEFFS_DAC) {
            bufferMapper.setUnsignedValue("dac_curve_depth" + (tof.length + 1), curveIdx, 0xffff);
        }
    }

    @Override
    public void set_dynamicParam_dacd_curve_id(int timeslotIdx, int curveId) {
        bufferMapper.setUnsignedValue("dacd_curve_id", timeslotIdx, curveId);
    }

    @Override
    public void set_dynamicParam_dacd_e(int timeslotIdx, boolean enabled) {
        bufferMapper.setBoolean("dacd_e", timeslotIdx, enabled);
    }

    /**
     * -25.6 to 25.5 dB in 0.1 dB steps, written as 0 to 511 (0 dB gives 256).
     *
     * @throws HALInvalidValueException if the offset lies outside that range
     */
    @Override
    public void set_dynamicParam_dacd_offset(int timeslotIdx, double gainOffset) {
        // The range test is negated so that NaN also fails.
        if (!(gainOffset >= -25.6 && gainOffset <= 25.5)) {
            throw new HALInvalidValueException("dacd_offset", gainOffset);
        }
        // -25.6 gives 0 and 1.0 gives 266. The clamp keeps rounding at the ends inside 0 to 511.
        bufferMapper.setUnsignedValue("dacd_offset", timeslotIdx,
                Math.max(0, Math.min(511, (int) Math.round((gainOffset + 25.6) / 0.1))));
    }

    /**
     * 1 when the curve starts at the synchronisation.
     */
    @Override
    public void set_dynamicParam_dacd_mode(int timeslotIdx, boolean isSynchronized) {
        bufferMapper.setBoolean("dacd_mode", timeslotIdx, isSynchronized);
    }
}
