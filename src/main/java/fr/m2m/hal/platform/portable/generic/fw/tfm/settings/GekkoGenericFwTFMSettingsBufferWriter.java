/*
 * Collects the TFM-specific writes of a settings buffer writer in one class, on top of the generic
 * writer it extends. The constructor builds four chunk setters, each given the same mapper support
 * object that it also hands to the base class. Almost every public method passes its arguments
 * unchanged to one of these setters: TFM and DAC values go to the TFM setter, gate counts and
 * selections to the general gate setter, per-gate window values to the signal setter, and gains to
 * the gain setter. Three static values and the per-timeslot vm_aperture skip the setters and go
 * straight to the mapper support by field name. No method here checks or converts its arguments.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.settings;

import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.GekkoGenericFwGenericSettingsBufferWriter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkGateGeneralSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkGateSignalSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGainTFMSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGateGeneralSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGateSignalSetter;
import fr.m2m.hal.settings.data.interfaces.base.ETfmEnvelopeMode;

/**
 * Holds no state of its own beyond the four final setter references, which are fixed in the
 * constructor and never replaced, so an instance routes to the same setters for its whole life.
 */
public class GekkoGenericFwTFMSettingsBufferWriter extends GekkoGenericFwGenericSettingsBufferWriter implements IGenericFwTFMSettingsBufferWriter{

	/**
	 * Receives most calls: every TFM dynamicParam value, from channel activation, digitizing delay
	 * and frame-buffer selections through envelope mode, coefficients, pixel quantities, offsets,
	 * options and the dacd values, plus set_dac_curve and set_staticParam_tfm_img_qty.
	 */
	private final IChunkTFMSetter chunkTFMSetter;
	/**
	 * Handles the per-timeslot gate counts and the storage, display and lossless gate selections,
	 * each a single int per timeslot.
	 */
	private final IChunkGateGeneralSetter chunkGateGeneralSetter;
	/**
	 * Handles values keyed by both a timeslot and a gate index: gate id, mode flags, decimation
	 * factor, start depth, width and result width.
	 */
	private final IChunkGateSignalSetter chunkGateSignalSetter;
	/**
	 * Handles the three dB gain values and the boost flag; its constructor is the only one here
	 * that receives the firmware properties.
	 */
	private final IChunkGainTFMSetter chunkGainTFMSetter;
	
	/**
	 * The same support object goes to the base class and to all four setters. paType reaches the
	 * base class and the TFM setter, while platformProperties reaches only the TFM setter.
	 */
	public GekkoGenericFwTFMSettingsBufferWriter(IBufferMapperSupport support, IGekkoFwTFMProperties fwProperties, Tools.EPAType paType, IPlatformProperties platformProperties)
	{
		super(support, paType);
		this.chunkTFMSetter = new ChunkTFMSetter(support, paType, platformProperties);
		this.chunkGateGeneralSetter = new ChunkGateGeneralSetter(support);
		this.chunkGateSignalSetter = new ChunkGateSignalSetter(support);	
		this.chunkGainTFMSetter = new ChunkGainTFMSetter(support, fwProperties);
	}

	/**
	 * Activation is one boolean per (timeslot, channel) pair, and the channel index is passed on
	 * as given. The MUX generator calls the rx variant with a firmware channel taken from the
	 * transducer mapping, not with a transducer element index.
	 */
	@Override
	public void set_dynamicParam_ftp_rx_activ_ch(int numtimeslot, int channelIdx, boolean data)
	{
		this.chunkTFMSetter.set_dynamicParam_ftp_rx_activ_ch(numtimeslot, channelIdx, data);
	}

	@Override
	public void set_dynamicParam_ftp_tx_activ_ch(int numtimeslot, int channelIdx, boolean data)
	{
		this.chunkTFMSetter.set_dynamicParam_ftp_tx_activ_ch(numtimeslot, channelIdx, data);
	}

	/**
	 * No conversion happens here: the delay and the sampling frequency both reach the TFM setter
	 * as the doubles the caller gave.
	 */
	@Override
	public void set_dynamicParam_FTP_Digit_delay(int numtimeslot, double delay, double freq_ech)
	{
		this.chunkTFMSetter.set_dynamicParam_FTP_Digit_delay(numtimeslot, delay, freq_ech);

	}

	/**
	 * The display, lossless and storage TFM selections are three separate per-timeslot ints, and
	 * none of them is derived from the others in this class.
	 */
	@Override
	public void set_dynamicParam_fb_display_tfm_select(int numtimeslot, int fb_display_tfm_select)
	{
		this.chunkTFMSetter.set_dynamicParam_fb_display_tfm_select(numtimeslot, fb_display_tfm_select);
	}

	@Override
	public void set_dynamicParam_fb_lossless_tfm_select(int numtimeslot, int fb_lossless_tfm_select)
	{
		this.chunkTFMSetter.set_dynamicParam_fb_lossless_tfm_select(numtimeslot, fb_lossless_tfm_select);
	}

	@Override
	public void set_dynamicParam_fb_storage_tfm_select(int numtimeslot, int fb_storage_tfm_select)
	{
		this.chunkTFMSetter.set_dynamicParam_fb_storage_tfm_select(numtimeslot, fb_storage_tfm_select);
	}

	@Override
	public void set_dynamicParam_TFM_em(int numtimeslot, ETfmEnvelopeMode data)
	{
		this.chunkTFMSetter.set_dynamicParam_TFM_em(numtimeslot, data);
	}

	@Override
	public void set_dynamicParam_TFM_em_coef_qty(int numtimeslot, int data)
	{
		this.chunkTFMSetter.set_dynamicParam_TFM_em_coef_qty(numtimeslot, data);
	}

	/**
	 * The coefficient array is forwarded as given, and its length is not checked here.
	 */
	@Override
	public void set_dynamicParam_TFM_FIR_hilbert_coeff(int numtimeslot, int[] data)
	{
		this.chunkTFMSetter.set_dynamicParam_TFM_FIR_hilbert_coeff(numtimeslot, data);
	}

	/**
	 * Indexed by curve block rather than by timeslot. The tof and slope arrays are passed as given,
	 * with no length check here.
	 */
	@Override
	public void set_dac_curve(int numcurvesblock, double[] tof, double[] slope)
	{
		this.chunkTFMSetter.set_dac_curve(numcurvesblock, tof, slope);
	}

	@Override
	public void set_dynamicParam_ftp_nbr_seq(int numtimeslot, int data)
	{
		this.chunkTFMSetter.set_dynamicParam_ftp_nbr_seq(numtimeslot, data);
	}

	/**
	 * The pixel quantities come as separate x/z and combined fields for the a1, a2, b1, b2 and ab
	 * variants. This class derives none from another, so a caller must set each field it needs.
	 */
	@Override
	public void set_dynamicParam_ftp_pixel_qty_x_a1(int numtimeslot, int data)
	{
		this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_x_a1(numtimeslot, data);
	}

	@Override
	public void set_dynamicParam_ftp_pixel_qty_z_a1(int numtimeslot, int data)
	{
		this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_z_a1(numtimeslot, data);
	}

	@Override
	public void set_dynamicParam_ftp_pixel_qty_x_a2(int numtimeslot, int data)
	{
		this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_x_a2(numtimeslot, data);
	}

	@Override
	public void set_dynamicParam_ftp_pixel_qty_z_a2(int numtimeslot, int data)
	{
		this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_z_a2(numtimeslot, data);
	}

	@Override
	public void set_dynamicParam_ftp_pixel_qty_x_b1(int numtimeslot, int data)
	{
		this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_x_b1(numtimeslot, data);
	}

	@Override
	public void set_dynamicParam_ftp_pixel_qty_z_b1(int numtimeslot, int data)
	{
		this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_z_b1(numtimeslot, data);
	}

	@Override
	public void set_dynamicParam_ftp_pixel_qty_x_b2(int numtimeslot, int data)
	{
		this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_x_b2(numtimeslot, data);
	}

	@Override
	public void set_dynamicParam_ftp_pixel_qty_z_b2(int numtimeslot, int data)
	{
		this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_z_b2(numtimeslot, data);
	}

	@Override
	public void set_dynamicParam_ftp_pixel_qty_a1(int numtimeslot, int data)
	{
		this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_a1(numtimeslot, data);
	}

	@Override
	public void set_dynamicParam_ftp_pixel_qty_b1(int numtimeslot, int data)
	{
		this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_b1(numtimeslot, data);
	}

	@Override
	public void set_dynamicParam_ftp_pixel_qty_a2(int numtimeslot, int data)
	{
		this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_a2(numtimeslot, data);
	}

	@Override
	public void set_dynamicParam_ftp_pixel_qty_b2(int numtimeslot, int data)
	{
		this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_b2(numtimeslot, data);
	}

	@Override
	public void set_dynamicParam_ftp_pixel_qty_x_ab2(int numtimeslot, int data)
	{
		this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_x_ab2(numtimeslot, data);
	}

	@Override
	public void set_dynamicParam_ftp_pixel_qty_z_ab2(int numtimeslot, int data)
	{
		this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_z_ab2(numtimeslot, data);
	}

	@Override
	public void set_dynamicParam_ftp_pixel_qty_ab1(int numtimeslot, int data)
	{
		this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_ab1(numtimeslot, data);
	}

	@Override
	public void set_dynamicParam_ftp_pixel_qty_ab2(int numtimeslot, int data)
	{
		this.chunkTFMSetter.set_dynamicParam_ftp_pixel_qty_ab2(numtimeslot, data);
	}

	/**
	 * The tofe and tofr offsets are independent per-timeslot ints, forwarded unchanged.
	 */
	@Override
	public void set_dynamicParam_ftp_offset_tofe_tab(int numtimeslot, int data)
	{
		this.chunkTFMSetter.set_dynamicParam_ftp_offset_tofe_tab(numtimeslot, data);
	}

	@Override
	public void set_dynamicParam_ftp_offset_tofr_tab(int numtimeslot, int data)
	{
		this.chunkTFMSetter.set_dynamicParam_ftp_offset_tofr_tab(numtimeslot, data);
	}

	/**
	 * Options are booleans per timeslot; the multi-salvo and echo options are separate calls with
	 * no link between them here.
	 */
	@Override
	public void set_dynamicParam_ftp_opt_multiSalvoes(int numtimeslot, boolean ftp_opt_multiSalvoes)
	{
		this.chunkTFMSetter.set_dynamicParam_ftp_opt_multiSalvoes(numtimeslot, ftp_opt_multiSalvoes);
	}

	@Override
	public void set_dynamicParam_ft_opt_echoDyn(int numtimeslot, boolean ft_opt_echoDyn)
	{
		this.chunkTFMSetter.set_dynamicParam_ft_opt_echoDyn(numtimeslot, ft_opt_echoDyn);
	}

	@Override
	public void set_dynamicParam_sq_tfm_seq_tsn(int numtimeslot, int sq_tfm_seq_tsn)
	{
		this.chunkTFMSetter.set_dynamicParam_sq_tfm_seq_tsn(numtimeslot, sq_tfm_seq_tsn);
	}

	/**
	 * dacd_e, dacd_offset and dacd_curvesblock_id are set per timeslot, while the curve data
	 * itself is set per block through set_dac_curve.
	 */
	@Override
	public void set_dynamicParam_dacd_e(int numtimeslot, boolean dacd_e)
	{
		this.chunkTFMSetter.set_dynamicParam_dacd_e(numtimeslot, dacd_e);
	}

	@Override
	public void set_dynamicParam_dacd_offset(int numtimeslot, double dacd_offset)
	{
		this.chunkTFMSetter.set_dynamicParam_dacd_offset(numtimeslot, dacd_offset);
	}

	@Override
	public void set_dynamicParam_dacd_curvesblock_id(int numtimeslot, int dacd_curvesblock_id)
	{
		this.chunkTFMSetter.set_dynamicParam_dacd_curvesblock_id(numtimeslot, dacd_curvesblock_id);
	}

	
	/**
	 * This is the only static parameter routed through the TFM setter; the three static values
	 * below are written directly to the mapper support.
	 */
	@Override
	public void set_staticParam_tfm_img_qty(int tfm_img_qty)
	{
		this.chunkTFMSetter.set_staticParam_tfm_img_qty(tfm_img_qty);
	}
	
	@Override
	public void set_staticParam_addr_fmc_storage(int addr_fmc_storage)
	{
		// A static value has a single slot, so index 0 is used; the string key selects the mapper
		// field.
		this.getBufferMapperSupport().setUnsignedValue("addr_fmc_storage", 0, addr_fmc_storage);
	}

	@Override
	public void set_staticParam_size_fmc_storage(int size_fmc_storage)
	{
		// Written the same way as the storage address, as an unsigned value at index 0.
		this.getBufferMapperSupport().setUnsignedValue("size_fmc_storage", 0, size_fmc_storage);		
	}

	@Override
	public void set_staticParam_sum_vm(boolean sum_vm)
	{
		// Written as a boolean field rather than an unsigned value, still at index 0.
		this.getBufferMapperSupport().setBoolean("sum_vm", 0, sum_vm);		
	}
	
	/**
	 * Unlike the other direct writes, this is a dynamic value: one is kept per timeslot.
	 */
	@Override
	public void set_dynamicParam_vm_aperture(int timeslotIdx, int vm_aperture)
	{
		// The timeslot index serves directly as the mapper index.
		this.getBufferMapperSupport().setUnsignedValue("vm_aperture", timeslotIdx, vm_aperture);		
	}
	

	/**
	 * The display, storage and stream gate counts are separate per-timeslot values; setting one
	 * does not touch the others here.
	 */
	@Override
	public void set_dynamicParam_gate_number_display(int timeslotIdx, int nbGates)	{
		this.chunkGateGeneralSetter.set_dynamicParam_gate_number_display(timeslotIdx, nbGates);
	}

	@Override
	public void set_dynamicParam_gate_number_storage(int timeslotIdx, int nbGates)	{
		this.chunkGateGeneralSetter.set_dynamicParam_gate_number_storage(timeslotIdx, nbGates);
	}

	@Override
	public void set_dynamicParam_gate_number_stream(int timeslotIdx, int nbGates) {
		this.chunkGateGeneralSetter.set_dynamicParam_gate_number_stream(timeslotIdx, nbGates);
	}

	@Override
	public void set_dynamicParam_fb_storage_gate_select(int timeslotIdx, int gates) {
		this.chunkGateGeneralSetter.set_dynamicParam_fb_storage_gate_select(timeslotIdx, gates);
	}

	@Override
	public void set_dynamicParam_fb_display_gate_select(int timeslotIdx, int gates) {
		this.chunkGateGeneralSetter.set_dynamicParam_fb_display_gate_select(timeslotIdx, gates);
	}

	@Override
	public void set_dynamicParam_fb_lossless_gate_select(int timeslotIdx, int gates) {
		this.chunkGateGeneralSetter.set_dynamicParam_fb_lossless_gate_select(timeslotIdx, gates);
	}

	/**
	 * Each of these takes both indices, so a gate's values are addressed within one timeslot.
	 */
	@Override
	public void set_dynamicParam_w_id(int timeslotIdx, int gateIdx, int gateId) {
		this.chunkGateSignalSetter.set_dynamicParam_w_id(timeslotIdx, gateIdx, gateId);
	}

	@Override
	public void set_dynamicParam_w_mode(int timeslotIdx, int gateIdx, boolean active, boolean synchro) {
		// The active and synchro flags are passed as two booleans; how they are combined into the
		// stored mode is left to the signal setter.
		this.chunkGateSignalSetter.set_dynamicParam_w_mode(timeslotIdx, gateIdx, active, synchro);
	}

	@Override
	public void set_dynamicParam_w_dec_factor(int timeslotIdx, int gateIdx, int w_dec_factor) {
		this.chunkGateSignalSetter.set_dynamicParam_w_dec_factor(timeslotIdx, gateIdx, w_dec_factor);
	}

	@Override
	public void set_dynamicParam_w_start_depth(int timeslotIdx, int gateIdx, int w_start_depth) {
		this.chunkGateSignalSetter.set_dynamicParam_w_start_depth(timeslotIdx, gateIdx, w_start_depth);
	}

	@Override
	public void set_dynamicParam_w_width(int timeslotIdx, int gateIdx, int width) {
		this.chunkGateSignalSetter.set_dynamicParam_w_width(timeslotIdx, gateIdx, width);
	}

	@Override
	public void set_dynamicParam_w_result_width(int timeslotIdx, int gateIdx, int width) {
		this.chunkGateSignalSetter.set_dynamicParam_w_result_width(timeslotIdx, gateIdx, width);
	}
	
	/**
	 * These gain setters are final, so subclasses cannot override them; setBoostEnabled below is
	 * not final.
	 */
	@Override
	public final void set_dynamicParam_daca_offset(int timeslotIdx, double db){
		this.chunkGainTFMSetter.set_dynamicParam_daca_offset(timeslotIdx, db);
	}
	
	@Override
	public final void set_dynamicParam_dg_gain_value(int timeslotIdx, double db){
		this.chunkGainTFMSetter.set_dynamicParam_dg_gain_value(timeslotIdx, db);
	}
	
	@Override
	public final void set_dynamicParam_dg_gain_ajust_value(int timeslotIdx, double db){
		this.chunkGainTFMSetter.set_dynamicParam_dg_gain_ajust_value(timeslotIdx, db);
	}
	
	@Override
	public void setBoostEnabled(boolean boostEnabled){
		// Unlike the gain values, the boost flag takes no timeslot index.
		this.chunkGainTFMSetter.setBoostEnabled(boostEnabled);
	}

	


}
