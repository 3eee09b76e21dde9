/*
 * Declares the write side of the ATFM static settings: one void setter per named parameter. They
 * take an int, a boolean, a double, an int or double array, or an int[][] table. The interface has
 * no public modifier, so only types in this package can implement or use it;
 * ChunkStaticSettingsATFMSetter implements it on top of a buffer mapper.
 */
package fr.m2m.hal.platform.portable.generic.fw.atfm.settings;

/**
 * Has setters only and no getters, so values cannot be read back through this type.
 */
interface IStaticSettingsWritter
{

    void set_staticParam_atfm_size_fmc(int value);

    void set_staticParam_atfm_tfm_w_size(int value);

    void set_staticParam_atfm_tfm_m_size(int value);

    void set_staticParam_atfm_digit_depth_raw(int value);

    void set_staticParam_atfm_digit_depth_int(int value);

    void set_staticParam_int_factor_w_x(int value);

    void set_staticParam_int_factor_w_z(int value);

    void set_staticParam_int_factor_m_x(int value);

    void set_staticParam_int_factor_m_z(int value);

    void set_staticParam_atfm_env(boolean enabled);

    void set_staticParam_ne(int value);

    void set_staticParam_ncrc(int value);

    void set_staticParam_nrrc(int value);

    void set_staticParam_nprc(int value);

    void set_staticParam_ncrm(int value);

    void set_staticParam_nrrm(int value);

    void set_staticParam_nprm(int value);

    void set_staticParam_ncic(int value);

    void set_staticParam_nric(int value);

    void set_staticParam_npic(int value);

    void set_staticParam_ncim(int value);

    void set_staticParam_nrim(int value);

    void set_staticParam_npim(int value);

    void set_staticParam_liabi(int value);

    void set_staticParam_xio(double value);

    void set_staticParam_idxi(double value);

    void set_staticParam_ttt(double value);

    void set_staticParam_ivc(double value);

    void set_staticParam_ivm(double value);

    void set_staticParam_dd(double value);

    /**
     * Array parameters are handed over whole in one call rather than element by element.
     */
    void set_staticParam_vde(int[] values);

    void set_staticParam_vxe(double[] values);

    void set_staticParam_vze(double[] values);

    void set_staticParam_vxprc(double[] values);

    void set_staticParam_vzprc(double[] values);

    void set_staticParam_vixzi(int[] values);

    void set_staticParam_vp0(double[] values);

    void set_staticParam_vp1(double[] values);

    void set_staticParam_vp2(double[] values);

    void set_staticParam_vp3(double[] values);

    void set_staticParam_vp4(double[] values);

    void set_staticParam_vp5(double[] values);

    void set_staticParam_vp6a(double[] values);

    void set_staticParam_vp6b(double[] values);

    /**
     * Two-dimensional coefficient tables; the shown implementation flattens each one row by row
     * into numbered keys.
     */
    void set_int_coeff_w(int[][] value);

    void set_int_coeff_m(int[][] value);

    /**
     * The frame and shot size setters take plain ints, like the other int settings.
     */
    void set_size_frame_storage(int sz_frm);

    void set_size_frame_display(int sz_frm);

    void set_size_shot_storage(int sz_pck);

    void set_size_shot_display(int sz_pck);

}
