/*
 * Converts decibel gains for a timeslot into buffer fields: each setter writes a raw value and
 * also the dB value quantized by the mapper's round with a 0.01 step. The analog offset gets a
 * configured offset added before rounding with a 0.1 step. The two digital gains become 10-bit
 * fixed-point linear coefficients. The boost flag is state held between calls, so it must be set
 * before the adjust gain it should affect.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.settings;

import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGainTFMSetter;

public class ChunkGainTFMSetter implements IChunkGainTFMSetter
{
    private final IBufferMapper bufferMapper;
    /**
     * (int) of 2^32 saturates to Integer.MAX_VALUE, so the cap is 2147483647.
     */
    private final int COEFF_MAX = (int) Math.pow(2, 32);
    /**
     * 1024 represents a linear gain of 1.0, so the coefficient has 10 fractional bits.
     */
    private final int COEFF_GN = (int) Math.pow(2, 10);
    private final IGekkoFwTFMProperties properties;
    private boolean boostEnabled = false;

    public ChunkGainTFMSetter(final IBufferMapper bufferMapper, final IGekkoFwTFMProperties properties)
    {
        super();

        this.bufferMapper = bufferMapper;
        this.properties = properties;
    }

    @Override
    public void set_dynamicParam_daca_offset(final int numtimeslot, final double daca_offset)
    {
        final double ANA = daca_offset + this.properties.getTFMGainAnaOffset();

        this.bufferMapper.setUnsignedValue("daca_offset", numtimeslot, this.bufferMapper.round(ANA, 0.1));
        this.bufferMapper.setUnsignedValue("daca_offset_db", numtimeslot, this.bufferMapper.round(daca_offset, 0.01));
    }

    @Override
    public void set_dynamicParam_dg_gain_value(final int numtimeslot, final double db)
    {
        final double NUMSUM1 = db + this.properties.getTFMGainNum1Offset();

        this.bufferMapper.setUnsignedValue("dg_gain_value", numtimeslot, this.getGainNumCoeff(NUMSUM1));
        this.bufferMapper.setUnsignedValue("dg_gain_value_db", numtimeslot, this.bufferMapper.round(db, 0.01));
    }

    @Override
    public void setBoostEnabled(final boolean boostEnabled)
    {
        this.boostEnabled = boostEnabled;
    }

    @Override
    public void set_dynamicParam_dg_gain_ajust_value(final int numtimeslot, final double db)
    {
        // Boost adds 12 dB before conversion: 0 dB gives 4077 instead of 1024. The "_db" field
        // still receives the unboosted value.
        final double NUMSUM2 = db + (this.boostEnabled ? 12 : 0);

        this.bufferMapper.setUnsignedValue("dg_gain_ajust_value", numtimeslot, this.getGainNumCoeff(NUMSUM2));
        this.bufferMapper.setUnsignedValue("dg_gain_ajust_value_db", numtimeslot, this.bufferMapper.round(db, 0.01));
    }

    /**
     * Linear factor 10^(dB/20) scaled by 1024 and rounded half up; for example 6 dB gives 1024 ×
     * 1.9953 + 0.5, which truncates to 2043.
     */
    private int getGainNumCoeff(final double gainDecibel)
    {
        // Calcul du coeff en virgule fixe (10 bits fractionnaires), arrondi et borne a COEFF_MAX
        final int coeff = (int) (this.COEFF_GN * Math.pow(10.0d, (gainDecibel / 20.0d)) + 0.5d);
        return coeff > this.COEFF_MAX ? this.COEFF_MAX : coeff;
    }
}
