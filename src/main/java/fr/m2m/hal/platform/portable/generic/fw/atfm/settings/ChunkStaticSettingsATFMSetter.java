/*
 * Writes ATFM static settings into a buffer through an IBufferMapper, naming each field by a fixed
 * string key. Each setter forwards its argument under its own key. Int scalars go to
 * setUnsignedValue, the boolean to setBoolean, and double scalars are cast to float and sent to
 * setFloatValue. One-dimensional arrays go to setUnsignedArray or setFloatArray, and the two
 * coefficient tables are flattened into numbered keys for setSignedValue. The mapper is the only
 * state, so setters may be called in any order, and what a repeated call does to an already
 * written key is up to the mapper.
 */
package fr.m2m.hal.platform.portable.generic.fw.atfm.settings;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;

/**
 * Each setter addresses its field only by the key string it passes, so editing a key here changes
 * which name the mapper receives.
 */
public class ChunkStaticSettingsATFMSetter implements IStaticSettingsWritter
{
    /**
     * Set once in the constructor and used by every setter; this class keeps no other state.
     */
    private final IBufferMapper bufferMapper;

    /**
     * The mapper is stored without a null check, so a null mapper fails with NullPointerException
     * only at the first setter call.
     */
    public ChunkStaticSettingsATFMSetter(IBufferMapper bufferMapper)
    {
        this.bufferMapper = bufferMapper;
    }

    @Override
    public void set_staticParam_atfm_size_fmc(int value)
    {
        // Scalar int settings pass the caller's int unchanged, with 0 as the second argument; this
        // class checks no unsigned range.
        bufferMapper.setUnsignedValue("atfm_size_fmc", 0, value);
    }

    @Override
    public void set_staticParam_atfm_tfm_w_size(int value)
    {
        bufferMapper.setUnsignedValue("atfm_tfm_w_size", 0, value);
    }

    @Override
    public void set_staticParam_atfm_tfm_m_size(int value)
    {
        bufferMapper.setUnsignedValue("atfm_tfm_m_size", 0, value);
    }

    @Override
    public void set_staticParam_atfm_digit_depth_raw(int value)
    {
        bufferMapper.setUnsignedValue("atfm_digit_depth_raw", 0, value);
    }

    @Override
    public void set_staticParam_atfm_digit_depth_int(int value)
    {
        bufferMapper.setUnsignedValue("atfm_digit_depth_int", 0, value);
    }

    @Override
    public void set_staticParam_int_factor_w_x(int value)
    {
        bufferMapper.setUnsignedValue("int_factor_w_x", 0, value);
    }

    @Override
    public void set_staticParam_int_factor_w_z(int value)
    {
        bufferMapper.setUnsignedValue("int_factor_w_z", 0, value);
    }

    @Override
    public void set_staticParam_int_factor_m_x(int value)
    {
        bufferMapper.setUnsignedValue("int_factor_m_x", 0, value);
    }

    @Override
    public void set_staticParam_int_factor_m_z(int value)
    {
        bufferMapper.setUnsignedValue("int_factor_m_z", 0, value);
    }

    @Override
    public void set_staticParam_atfm_env(boolean enabled)
    {
        // The flag goes through setBoolean rather than being converted to an int here.
        bufferMapper.setBoolean("atfm_env", 0, enabled);
    }

    @Override
    public void set_staticParam_ne(int value)
    {
        bufferMapper.setUnsignedValue("ne", 0, value);
    }

    @Override
    public void set_staticParam_ncrc(int value)
    {
        bufferMapper.setUnsignedValue("ncrc", 0, value);
    }

    @Override
    public void set_staticParam_nrrc(int value)
    {
        bufferMapper.setUnsignedValue("nrrc", 0, value);
    }

    @Override
    public void set_staticParam_nprc(int value)
    {
        bufferMapper.setUnsignedValue("nprc", 0, value);
    }

    @Override
    public void set_staticParam_ncrm(int value)
    {
        bufferMapper.setUnsignedValue("ncrm", 0, value);
    }

    @Override
    public void set_staticParam_nrrm(int value)
    {
        bufferMapper.setUnsignedValue("nrrm", 0, value);
    }

    @Override
    public void set_staticParam_nprm(int value)
    {
        bufferMapper.setUnsignedValue("nprm", 0, value);
    }

    @Override
    public void set_staticParam_ncic(int value)
    {
        bufferMapper.setUnsignedValue("ncic", 0, value);
    }

    @Override
    public void set_staticParam_nric(int value)
    {
        bufferMapper.setUnsignedValue("nric", 0, value);
    }

    @Override
    public void set_staticParam_npic(int value)
    {
        bufferMapper.setUnsignedValue("npic", 0, value);
    }

    @Override
    public void set_staticParam_ncim(int value)
    {
        bufferMapper.setUnsignedValue("ncim", 0, value);
    }

    @Override
    public void set_staticParam_nrim(int value)
    {
        bufferMapper.setUnsignedValue("nrim", 0, value);
    }

    @Override
    public void set_staticParam_npim(int value)
    {
        bufferMapper.setUnsignedValue("npim", 0, value);
    }

    @Override
    public void set_staticParam_liabi(int value)
    {
        bufferMapper.setUnsignedValue("liabi", 0, value);
    }

    @Override
    public void set_staticParam_xio(double value)
    {
        // The cast narrows double to float before the mapper sees it, so digits beyond float
        // precision are lost; 0.1 becomes 0.100000001490116.
        bufferMapper.setFloatValue("xio", 0, (float) value);
    }

    @Override
    public void set_staticParam_idxi(double value)
    {
        bufferMapper.setFloatValue("idxi", 0, (float) value);
    }

    @Override
    public void set_staticParam_ttt(double value)
    {
        bufferMapper.setFloatValue("ttt", 0, (float) value);
    }

    @Override
    public void set_staticParam_ivc(double value)
    {
        bufferMapper.setFloatValue("ivc", 0, (float) value);
    }

    @Override
    public void set_staticParam_ivm(double value)
    {
        bufferMapper.setFloatValue("ivm", 0, (float) value);
    }

    @Override
    public void set_staticParam_dd(double value)
    {
        bufferMapper.setFloatValue("dd", 0, (float) value);
    }

    @Override
    public void set_staticParam_vde(int[] values)
    {
        // Int arrays go whole to setUnsignedArray with no second argument, unlike the scalar
        // setters.
        bufferMapper.setUnsignedArray("vde", values);
    }

    @Override
    public void set_staticParam_vxe(double[] values)
    {
        // Double arrays are passed without any cast, so any narrowing happens inside
        // setFloatArray, unlike scalar doubles, which are cast here.
        bufferMapper.setFloatArray("vxe", values);
    }

    @Override
    public void set_staticParam_vze(double[] values)
    {
        bufferMapper.setFloatArray("vze", values);
    }

    @Override
    public void set_staticParam_vxprc(double[] values)
    {
        bufferMapper.setFloatArray("vxprc", values);
    }

    @Override
    public void set_staticParam_vzprc(double[] values)
    {
        bufferMapper.setFloatArray("vzprc", values);
    }

    @Override
    public void set_staticParam_vixzi(int[] values)
    {
        bufferMapper.setUnsignedArray("vixzi", values);
    }

    @Override
    public void set_staticParam_vp0(double[] values)
    {
        bufferMapper.setFloatArray("vp0", values);
    }

    @Override
    public void set_staticParam_vp1(double[] values)
    {
        bufferMapper.setFloatArray("vp1", values);
    }

    @Override
    public void set_staticParam_vp2(double[] values)
    {
        bufferMapper.setFloatArray("vp2", values);
    }

    @Override
    public void set_staticParam_vp3(double[] values)
    {
        bufferMapper.setFloatArray("vp3", values);
    }

    @Override
    public void set_staticParam_vp4(double[] values)
    {
        bufferMapper.setFloatArray("vp4", values);
    }

    @Override
    public void set_staticParam_vp5(double[] values)
    {
        bufferMapper.setFloatArray("vp5", values);
    }

    @Override
    public void set_staticParam_vp6a(double[] values)
    {
        bufferMapper.setFloatArray("vp6a", values);
    }

    @Override
    public void set_staticParam_vp6b(double[] values)
    {
        bufferMapper.setFloatArray("vp6b", values);
    }

    @Override
    public void set_int_coeff_w(int[][] value)
    {
        // id runs on across rows, so keys follow row-major order; {{5, -2}, {7}} writes
        // int_coeff_w0=5, int_coeff_w1=-2 and int_coeff_w2=7.
        int id = 0;
        for (int i = 0; i < value.length; i++)
        {
            // Each row uses its own length, so ragged rows work and an empty table writes nothing;
            // a null table or row throws NullPointerException, and entries written before it stay
            // written.
            for (int j = 0; j < value[i].length; j++)
            {
                // Coefficients use setSignedValue, while every other int setting in this class
                // goes through an unsigned setter.
                bufferMapper.setSignedValue("int_coeff_w" + id, 0, value[i][j]);
                id++;
            }
        }
    }

    @Override
    public void set_int_coeff_m(int[][] value)
    {
        // This table has its own counter, so its keys also start at int_coeff_m0, whatever the w
        // table held.
        int id = 0;
        for (int i = 0; i < value.length; i++)
        {
            for (int j = 0; j < value[i].length; j++)
            {
                bufferMapper.setSignedValue("int_coeff_m" + id, 0, value[i][j]);
                id++;
            }
        }
    }

    @Override
    public void set_size_frame_storage(int sz_frm)
    {
        // The size settings use the same scalar pattern: an unsigned value at second argument 0
        // under their own key.
        bufferMapper.setUnsignedValue("size_frame_storage", 0, sz_frm);
    }

    @Override
    public void set_size_frame_display(int sz_frm)
    {
        bufferMapper.setUnsignedValue("size_frame_display", 0, sz_frm);
    }

    @Override
    public void set_size_shot_storage(int sz_pck)
    {
        bufferMapper.setUnsignedValue("size_shot_storage", 0, sz_pck);
    }

    @Override
    public void set_size_shot_display(int sz_pck)
    {
        bufferMapper.setUnsignedValue("size_shot_display", 0, sz_pck);
    }
}
