/*
 * Writes TFM acquisition settings for one timeslot into named fields of the buffer mapper, turning
 * physical values into raw integers on the way: a delay becomes a count of sampling periods, a dB
 * offset becomes 0.1 dB steps, and DAC slopes become clamped 16-bit fixed-point values. Channel
 * activation goes through the shared bit-field helper in Tools. The two ftp_opt setters share one
 * field: each reads its current value and changes only its own bit. Apart from these reads, calls
 * are independent, and the only state is the mapper, PA type and platform properties given to the
 * constructor.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.settings;

import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.settings.data.interfaces.base.ETfmEnvelopeMode;

public class ChunkTFMSetter implements IChunkTFMSetter
{
    private final IBufferMapper bufferMapper;
    private final Tools.EPAType paType;
    private final IPlatformProperties platformProperties;
    /**
     * Largest number of depth/slope pairs one DAC curve can hold, matching the fields
     * dac_curve_depth1..8 and dac_curve_slope1..8.
     */
    private static final int NB_COEFFS_DAC = 8;

    public ChunkTFMSetter(final IBufferMapper bufferMapper, final Tools.EPAType paType, final IPlatformProperties platformProperties)
    {
        super();

        this.bufferMapper = bufferMapper;
        this.paType = paType;
        this.platformProperties = platformProperties;
    }

    @Override
    public void set_dynamicParam_ftp_rx_activ_ch(final int timeslotIdx, final int channelIdx, final boolean isActive)
    {
        // Reception channels always use the 64-channel PA layout.

        Tools.set_dynamicParam_bitField(this.bufferMapper, Tools.EPAType.PA_64, "ftp_rx_activ_ch", timeslotIdx, channelIdx % this.platformProperties.getCountOfMUXPAChannelReceptionMax(), isActive);
    }

    @Override
    public void set_dynamicParam_ftp_tx_activ_ch(final int timeslotIdx, final int channelIdx, final boolean isActive)
    {
        // Transmission channels use the PA layout given to the constructor, and the index is
        // passed unchanged.
        Tools.set_dynamicParam_bitField(this.bufferMapper, this.paType, "ftp_tx_activ_ch", timeslotIdx, channelIdx, isActive);
    }

    @Override
    public void set_dynamicParam_FTP_Digit_delay(final int timeslotIdx, final double delay, final double samplingFrequency)
    {
        // Delay times frequency gives the delay in sampling periods, rounded half up: 2.5e-6 at
        // 50e6 gives 125.5, which truncates to 125.
        this.bufferMapper.setUnsignedValue("ftp_digit_delay", timeslotIdx, (int) (delay * samplingFrequency + 0.5));
    }

    @Override
    public void set_dynamicParam_TFM_em(final int timeslotIdx, final ETfmEnvelopeMode envelopeMode)
    {
        // A null mode throws NullPointerException here. A mode with no case leaves tfm_em
        // unchanged.
        switch (envelopeMode)
        {
        case COLUMN:
            this.bufferMapper.setUnsignedValue("tfm_em", timeslotIdx, 1);
            break;
        case ROW:
            this.bufferMapper.setUnsignedValue("tfm_em", timeslotIdx, 3);
            break;
        case OFF:
            this.bufferMapper.setUnsignedValue("tfm_em", timeslotIdx, 0);
            break;
        default:
            break;
        }
    }

    @Override
    public void set_dynamicParam_TFM_FIR_hilbert_coeff(final int timeslotIdx, final int[] coef)
    {
        // Field names are 1-based, so coef[0] goes to tfm_fir_hilbert_coeff1. The array length
        // alone sets how many fields are written, and no count field is updated.
        for (int i = 0; i < coef.length; i++)
        {
            this.bufferMapper.setSignedValue("tfm_fir_hilbert_coeff" + (i + 1), timeslotIdx, coef[i]);
        }
    }

    @Override
    public void set_dynamicParam_TFM_em_coef_qty(final int timeslotIdx, final int coefQty)
    {
        this.bufferMapper.setUnsignedValue("tfm_em_coef_qty", timeslotIdx, coefQty);
    }

    @Override
    public void set_dynamicParam_ftp_nbr_seq(final int timeslotIdx, final int nbseqftp)
    {
        this.bufferMapper.setUnsignedValue("nbr_seq_ftp", timeslotIdx, nbseqftp);
    }

    /**
     * Each pixel quantity setter from here through pixel_qty_ab2 copies its value unchanged into
     * the field of the same name for the timeslot.
     */
    @Override
    public void set_dynamicParam_ftp_pixel_qty_x_a1(final int timeslotIdx, final int pixel_qty_x_a1)
    {
        this.bufferMapper.setUnsignedValue("pixel_qty_x_a1", timeslotIdx, pixel_qty_x_a1);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_z_a1(final int timeslotIdx, final int pixel_qty_z_a1)
    {
        this.bufferMapper.setUnsignedValue("pixel_qty_z_a1", timeslotIdx, pixel_qty_z_a1);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_x_a2(final int timeslotIdx, final int pixel_qty_x_a2)
    {
        this.bufferMapper.setUnsignedValue("pixel_qty_x_a2", timeslotIdx, pixel_qty_x_a2);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_z_a2(final int timeslotIdx, final int pixel_qty_z_a2)
    {
        this.bufferMapper.setUnsignedValue("pixel_qty_z_a2", timeslotIdx, pixel_qty_z_a2);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_x_b1(final int timeslotIdx, final int pixel_qty_x_b1)
    {
        this.bufferMapper.setUnsignedValue("pixel_qty_x_b1", timeslotIdx, pixel_qty_x_b1);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_z_b1(final int timeslotIdx, final int pixel_qty_z_b1)
    {
        this.bufferMapper.setUnsignedValue("pixel_qty_z_b1", timeslotIdx, pixel_qty_z_b1);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_x_b2(final int timeslotIdx, final int pixel_qty_x_b2)
    {
        this.bufferMapper.setUnsignedValue("pixel_qty_x_b2", timeslotIdx, pixel_qty_x_b2);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_z_b2(final int timeslotIdx, final int pixel_qty_z_b2)
    {
        this.bufferMapper.setUnsignedValue("pixel_qty_z_b2", timeslotIdx, pixel_qty_z_b2);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_a1(final int timeslotIdx, final int pixel_qty_a1)
    {
        this.bufferMapper.setUnsignedValue("pixel_qty_a1", timeslotIdx, pixel_qty_a1);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_b1(final int timeslotIdx, final int pixel_qty_b1)
    {
        this.bufferMapper.setUnsignedValue("pixel_qty_b1", timeslotIdx, pixel_qty_b1);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_a2(final int timeslotIdx, final int pixel_qty_a2)
    {
        this.bufferMapper.setUnsignedValue("pixel_qty_a2", timeslotIdx, pixel_qty_a2);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_b2(final int timeslotIdx, final int pixel_qty_b2)
    {
        this.bufferMapper.setUnsignedValue("pixel_qty_b2", timeslotIdx, pixel_qty_b2);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_x_ab2(final int timeslotIdx, final int pixel_qty_x_ab2)
    {
        this.bufferMapper.setUnsignedValue("pixel_qty_x_ab2", timeslotIdx, pixel_qty_x_ab2);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_z_ab2(final int timeslotIdx, final int pixel_qty_z_ab2)
    {
        this.bufferMapper.setUnsignedValue("pixel_qty_z_ab2", timeslotIdx, pixel_qty_z_ab2);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_ab1(final int timeslotIdx, final int pixel_qty_ab1)
    {
        this.bufferMapper.setUnsignedValue("pixel_qty_ab1", timeslotIdx, pixel_qty_ab1);
    }

    @Override
    public void set_dynamicParam_ftp_pixel_qty_ab2(final int timeslotIdx, final int pixel_qty_ab2)
    {
        this.bufferMapper.setUnsignedValue("pixel_qty_ab2", timeslotIdx, pixel_qty_ab2);
    }

    @Override
    public void set_dynamicParam_ftp_offset_tofe_tab(final int timeslotIdx, final int offsetftptofetab)
    {
        // The method name and the buffer field name use different word orders; the field key is
        // offset_ftp_tofe_tab.
        this.bufferMapper.setUnsignedValue("offset_ftp_tofe_tab", timeslotIdx, offsetftptofetab);
    }

    @Override
    public void set_dynamicParam_ftp_offset_tofr_tab(final int timeslotIdx, final int offsetftptofrtab)
    {
        this.bufferMapper.setUnsignedValue("offset_ftp_tofr_tab", timeslotIdx, offsetftptofrtab);
    }

    @Override
    public void set_dynamicParam_fb_display_tfm_select(final int timeslotIdx, final int flags)
    {
        // Each of these three fb_*_select setters stores the flags word unchanged, so every bit is
        // chosen by the caller.
        this.bufferMapper.setUnsignedValue("fb_display_tfm_select", timeslotIdx, flags);
    }

    @Override
    public void set_dynamicParam_fb_lossless_tfm_select(final int timeslotIdx, final int flags)
    {
        this.bufferMapper.setUnsignedValue("fb_lossless_tfm_select", timeslotIdx, flags);
    }

    @Override
    public void set_dynamicParam_fb_storage_tfm_select(final int timeslotIdx, final int flags)
    {
        this.bufferMapper.setUnsignedValue("fb_storage_tfm_select", timeslotIdx, flags);
    }

    @Override
    public void set_dynamicParam_dacd_e(final int timeslotIdx, final boolean dacnumerique)
    {
        // Stored as 1 when true and 0 when false.
        this.bufferMapper.setUnsignedValue("dacd_e", timeslotIdx, dacnumerique ? 1 : 0);
    }

    @Override
    public void set_dynamicParam_dacd_offset(final int timeslotIdx, final double gainOffset)
    {
        // Allowed range is -25.6 to +25.5 dB, which fits the 512 steps of 0.1 dB that the field
        // holds.
        if ((gainOffset < -25.6) || (gainOffset > 25.5))
        {
            // Invalid gain offset to use !
            throw new HALInvalidValueException("dacd_offset", gainOffset);
        }

        // Shifts the range so that -25.6 maps to 0: 0 dB gives 256 and 25.5 dB gives 511. The
        // clamp below keeps floating-point rounding inside 0..511.
        int offset = (int) Math.round((gainOffset + 25.6) / 0.1);
        if (offset < 0)
        {
            offset = 0;
        }
        else if (offset > 511)
        {
            offset = 511;
        }
        this.bufferMapper.setUnsignedValue("dacd_offset", timeslotIdx, offset);
    }

    @Override
    public void set_dynamicParam_dacd_curvesblock_id(final int timeslotIdx, final int curvesBlockIdx)
    {
        this.bufferMapper.setUnsignedValue("dacd_curvesblock_id", timeslotIdx, curvesBlockIdx);
    }

    @Override
    public void set_dac_curve(final int idcurve, final double[] tof, final double[] slope)
    {
        // Mismatched arrays or more than 8 points are ignored without writing anything or raising
        // an error.
        if ((tof.length != slope.length) || (tof.length > NB_COEFFS_DAC))
        {
            // Invalid data to use !
            return;
        }

        for (int i = 0; i < tof.length; i++)
        {
            // Depth is rounded half up for non-negative values and stored at index idcurve, so
            // each curve has its own slot.
            this.bufferMapper.setUnsignedValue("dac_curve_depth" + (i + 1), idcurve, (int) (tof[i] + 0.5));

            // Slope scaled by 20480 and truncated toward zero: 1.0 gives 20480, and 2.0 gives
            // 40960, which is clamped to 32767 to fit a signed 16-bit field.
            int slopeRaw = (int) (slope[i] * 20480);
            if (slopeRaw < 0)
            {
                slopeRaw = Math.max(slopeRaw, -32768);
            }
            else
            {
                slopeRaw = Math.min(slopeRaw, 32767);
            }
            this.bufferMapper.setSignedValue("dac_curve_slope" + (i + 1), idcurve, slopeRaw);
        }
        // When the curve is shorter than 8 points, 0xffff goes in the first unused depth slot;
        // slots after it are not written.
        if (tof.length < NB_COEFFS_DAC)
        {
            this.bufferMapper.setUnsignedValue("dac_curve_depth" + (tof.length + 1), idcurve, 0xffff);
        }
    }

    @Override
    public void set_staticParam_tfm_img_qty(final int salvoesCount)
    {
        // A static parameter, so it is always written at index 0 rather than at a timeslot.
        this.bufferMapper.setUnsignedValue("tfm_img_qty", 0, salvoesCount);
    }

    @Override
    public void set_dynamicParam_ftp_opt_multiSalvoes(final int timeslotIdx, final boolean enable)
    {
        // Read-modify-write: bit value 2 is the multi-salvo option and bit value 1 is the echo
        // option.
        final int oldvalue = this.bufferMapper.getUnsignedParam("ftp_opt", timeslotIdx);

        if (enable)
        {
            this.bufferMapper.setUnsignedValue("ftp_opt", timeslotIdx, oldvalue | 2);
        }
        else
        {
            // Masking with 1 clears this bit while keeping the echo bit, so 3 becomes 1. It also
            // clears any bits above value 2.
            this.bufferMapper.setUnsignedValue("ftp_opt", timeslotIdx, oldvalue & 1);
        }
    }

    @Override
    public void set_dynamicParam_ft_opt_echoDyn(final int timeslotIdx, final boolean enable)
    {
        final int oldvalue = this.bufferMapper.getUnsignedParam("ftp_opt", timeslotIdx);

        if (enable)
        {
            this.bufferMapper.setUnsignedValue("ftp_opt", timeslotIdx, oldvalue | 1);
        }
        else
        {
            // Masking with 2 clears the echo bit while keeping the multi-salvo bit, so 3 becomes
            // 2.
            this.bufferMapper.setUnsignedValue("ftp_opt", timeslotIdx, oldvalue & 2);
        }
    }

    @Override
    public void set_dynamicParam_sq_tfm_seq_tsn(final int timeslotIdx, final int salvoLastTimeslot)
    {
        // Stores the given index of the salvo's last timeslot under the current timeslot.
        this.bufferMapper.setUnsignedValue("sq_tfm_seq_tsn", timeslotIdx, salvoLastTimeslot);
    }
}
