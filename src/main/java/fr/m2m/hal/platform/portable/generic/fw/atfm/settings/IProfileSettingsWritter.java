/*
 * Contract for writing the ATFM profile block whose values SettingsComputerATFM computes and whose
 * size getProfilerBlockSize gives.
 */
package fr.m2m.hal.platform.portable.generic.fw.atfm.settings;

/**
 * Writes the ATFM profile block, outside the mapped parameters, at the extra settings offset.
 */
public interface IProfileSettingsWritter
{
    void set_profile(int p_nc, int p_pc, double p_is, double p_at, double p_bd, double p_cc[], double p_cr[],
            double p_cp[]);
}
