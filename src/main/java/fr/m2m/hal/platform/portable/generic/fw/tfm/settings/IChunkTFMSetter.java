/*
 * Declares the per-chunk setters that write TFM firmware parameters into a settings buffer. Every
 * dynamic setter, and set_dac_curve, takes a chunk id first to pick which chunk receives the
 * value. The one static setter at the end has no chunk id.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.settings;

import fr.m2m.hal.settings.data.interfaces.base.ETfmEnvelopeMode;

public interface IChunkTFMSetter
{
    /**
     * The reception and transmission activation setters take a chunk id, then a channel index,
     * then a flag, so each call switches one channel of one chunk.
     */
    void set_dynamicParam_ftp_rx_activ_ch(int chunkId, int channelIdx, boolean active);


    void set_dynamicParam_ftp_tx_activ_ch(int chunkId, int channelIdx, boolean active);


    /**
     * The delay is passed together with a sampling frequency, so the implementation gets both
     * values for that chunk in one call.
     */
    void set_dynamicParam_FTP_Digit_delay(int chunkId, double delay, double samplingFrequency);


    void set_dynamicParam_fb_display_tfm_select(int chunkId, int flags);


    void set_dynamicParam_fb_lossless_tfm_select(int chunkId, int flags);


    void set_dynamicParam_fb_storage_tfm_select(int chunkId, int flags);


    void set_dynamicParam_TFM_em(int chunkId, ETfmEnvelopeMode envelopemode);


    void set_dynamicParam_TFM_em_coef_qty(int chunkId, int tfm_em_coef_qty);


    void set_dynamicParam_TFM_FIR_hilbert_coeff(int chunkId, int[] tfmFirHilbertCoeffs);


    /**
     * The DAC curve arrives as two separate arrays, times and values, for one chunk.
     */
    void set_dac_curve(int chunkId, double[] dacCurveTimes, double[] dacCurveValues);


    void set_dynamicParam_ftp_nbr_seq(int chunkId, int salvoCount);


    void set_dynamicParam_sq_tfm_seq_tsn(int chunkId, int timeslotCount);


    /**
     * Pixel counts come in x and z pairs for the a1, a2, b1, b2 and ab2 groups; the parameter
     * names call them spatial and depth counts.
     */
    void set_dynamicParam_ftp_pixel_qty_x_a1(int chunkId, int nbSpatialPixelsA1);


    void set_dynamicParam_ftp_pixel_qty_z_a1(int chunkId, int nbDepthPixelsA1);


    void set_dynamicParam_ftp_pixel_qty_x_a2(int chunkId, int nbSpatialPixelsA2);


    void set_dynamicParam_ftp_pixel_qty_z_a2(int chunkId, int nbDepthPixelsA2);


    void set_dynamicParam_ftp_pixel_qty_x_b1(int chunkId, int nbSpatialPixelsB1);


    void set_dynamicParam_ftp_pixel_qty_z_b1(int chunkId, int nbDepthPixelsB1);


    void set_dynamicParam_ftp_pixel_qty_x_b2(int chunkId, int nbSpatialPixelsB2);


    void set_dynamicParam_ftp_pixel_qty_z_b2(int chunkId, int nbDepthPixelsB2);


    void set_dynamicParam_ftp_pixel_qty_x_ab2(int chunkId, int nbSpatialPixelsAB2);


    void set_dynamicParam_ftp_pixel_qty_z_ab2(int chunkId, int nbDepthPixelsAB2);


    /**
     * These setters take one total per group, including ab1, which has no x and z pair above.
     */
    void set_dynamicParam_ftp_pixel_qty_a1(int chunkId, int nbPixelsA1);


    void set_dynamicParam_ftp_pixel_qty_b1(int chunkId, int nbPixelsB1);


    void set_dynamicParam_ftp_pixel_qty_a2(int chunkId, int nbPixelsA2);


    void set_dynamicParam_ftp_pixel_qty_b2(int chunkId, int nbPixelsB2);


    void set_dynamicParam_ftp_pixel_qty_ab1(int chunkId, int nbPixelsAB1);


    void set_dynamicParam_ftp_pixel_qty_ab2(int chunkId, int nbPixelsAB2);


    void set_dynamicParam_ftp_offset_tofe_tab(int chunkId, int tofeTabOffset);


    void set_dynamicParam_ftp_offset_tofr_tab(int chunkId, int tofrTabOffset);


    void set_dynamicParam_ftp_opt_multiSalvoes(int chunkId, boolean multiSalvoes);


    void set_dynamicParam_ft_opt_echoDyn(int chunkId, boolean ftOptEchoDyn);


    void set_dynamicParam_dacd_e(int chunkId, boolean enableDac);


    void set_dynamicParam_dacd_offset(int chunkId, double dacdOffset);


    void set_dynamicParam_dacd_curvesblock_id(int chunkId, int curvesBlockId);

    /**
     * A static parameter, so it is set without a chunk id.
     */
    void set_staticParam_tfm_img_qty(int imgQuantity);

}
