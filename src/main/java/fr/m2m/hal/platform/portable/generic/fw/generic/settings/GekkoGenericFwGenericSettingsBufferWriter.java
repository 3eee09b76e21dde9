/*
 * An abstract facade that forwards each settings value to one of ten chunk setters. The
 * constructor builds every setter around the same IBufferMapperSupport instance. Only the
 * digitization setter also receives the PA type. Each public set method forwards its arguments
 * unchanged to exactly one setter. Default initialization, the text and binary exports and getBuff
 * go straight to that mapper instead of through a setter. Members marked final keep this routing
 * fixed for subclasses; the rest, including initializeWithDefaultValues and getBuff, can be
 * overridden.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkAcquisitionTriggerSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkBlockSelectSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkCalibrationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkCoderSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkDACSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkFrameIdSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkFrameSizeSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkSalvoInfoSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkTransducerCalibrationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkBlockSelectSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCoderSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDACSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkFrameIdSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkFrameSizeSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkSalvoInfoSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTransducerCalibrationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTriggerSetter;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public abstract class GekkoGenericFwGenericSettingsBufferWriter implements IGekkoGenericFwGenericSettingsBufferWriter
{
    /**
     * This is the same reference every setter below is constructed with, so subclasses using this
     * field or getBufferMapperSupport work on the mapper the setters were given.
     */
    protected final IBufferMapperSupport bufferMapperSupport;

    /**
     * The ten setter fields are assigned once in the constructor and, being final, never replaced;
     * each group of set methods below delegates to exactly one of them.
     */
    private final IChunkFrameIdSetter chunkFrameIdSetter;
    private final IChunkFrameSizeSetter chunkFrameSizeSetter;
    /**
     * Declared by the IChunkTriggerSetter interface but built as a ChunkAcquisitionTriggerSetter;
     * the field name follows the implementation class.
     */
    private final IChunkTriggerSetter chunkAcquisitionTriggerSetter;
    /**
     * Declared as IChunkDigitizationPASetter although named chunkDigitizationSetter; it is the
     * only setter that also receives the PA type.
     */
    private final IChunkDigitizationPASetter chunkDigitizationSetter;
    private final IChunkSalvoInfoSetter chunkSalvoInfoSetter;
    private final IChunkDACSetter chunkDACSetter;
    private final IChunkBlockSelectSetter chunkBlockSelectSetter;
    private final IChunkCoderSetter chunkCoderSetter;
    private final IChunkTransducerCalibrationPASetter chunkTransducerCalibrationPASetter;
    private final IChunkCalibrationPASetter chunkCalibrationPASetter;

    /**
     * paType reaches only ChunkDigitizationPASetter, so it can affect only the calls routed
     * through chunkDigitizationSetter. Every other setter is built from bufferMapperSupport alone.
     */
    public GekkoGenericFwGenericSettingsBufferWriter(IBufferMapperSupport bufferMapperSupport, Tools.EPAType paType)
    {
        this.bufferMapperSupport = bufferMapperSupport;

        // Each setter receives the constructor parameter itself, so the order of these ten
        // constructions does not change which mapper any of them holds.
        chunkFrameIdSetter = new ChunkFrameIdSetter(bufferMapperSupport);
        chunkFrameSizeSetter = new ChunkFrameSizeSetter(bufferMapperSupport);
        chunkAcquisitionTriggerSetter = new ChunkAcquisitionTriggerSetter(bufferMapperSupport);
        chunkDigitizationSetter = new ChunkDigitizationPASetter(bufferMapperSupport, paType);
        chunkSalvoInfoSetter = new ChunkSalvoInfoSetter(bufferMapperSupport);
        chunkDACSetter = new ChunkDACSetter(bufferMapperSupport);
        chunkBlockSelectSetter = new ChunkBlockSelectSetter(bufferMapperSupport);
        chunkCoderSetter = new ChunkCoderSetter(bufferMapperSupport);
        chunkTransducerCalibrationPASetter = new ChunkTransducerCalibrationPASetter(bufferMapperSupport);
        chunkCalibrationPASetter = new ChunkCalibrationPASetter(bufferMapperSupport);
    }

    /**
     * Not final, so a subclass may replace or extend default initialization; as shown it passes
     * timeslotCount to the mapper unchanged.
     */
    @Override
    public void initializeWithDefaultValues(int timeslotCount)
    {
        bufferMapperSupport.initializeWithDefaultValues(timeslotCount);
    }

    /**
     * When lite is true, the "DAC_CURVE" and "FIR_SET" groups are left out of the text export.
     * When it is false, no group is removed.
     */
    @Override
    public final void exportSettings(File fileToSave, boolean lite) throws IOException {
        // The group names are matched by the mapper, so they must be written exactly as the mapper
        // spells its groups.
        String[] groupToRemove;
        if(lite)
        {
            groupToRemove = new String[]{
                    "DAC_CURVE",
                    "FIR_SET"
            };
        }
        else {
            // An empty array is passed instead of null, so the mapper always receives an array,
            // and in this case one with no entries.
            groupToRemove = new String[] {};
        }
        bufferMapperSupport.exportSettingsInTxtFormat(fileToSave, groupToRemove);
    }

    /**
     * Chooses the removed groups the same way as exportSettings but calls the mapper's Old text
     * exporter. The group list is written separately here, so changing the lite groups in one
     * method leaves the other unchanged.
     */
    @Override
    public final void exportSettingsOld(File fileToSave, boolean lite) throws IOException {
        String[] groupToRemove;
        if(lite)
        {
            groupToRemove = new String[]{
                    "DAC_CURVE",
                    "FIR_SET"
            };
        }
        else {
            groupToRemove = new String[] {};
        }
        bufferMapperSupport.exportSettingsInTxtFormatOld(fileToSave, groupToRemove);
    }

    /**
     * Binary export of the settings through the mapper. No group list is passed here, so lite
     * has no effect on this output.
     */
    @Override
    public final void writeBuffer(File fileToSave) throws IOException
    {
        bufferMapperSupport.exportSettingsInBinaryFile(fileToSave);
    }

    /**
     * Returns the same object as the protected field; being final, subclasses cannot substitute a
     * different mapper through this accessor.
     */
    protected final IBufferMapperSupport getBufferMapperSupport() {
        return bufferMapperSupport;
    }

    /**
     * Not final, so a subclass may return another buffer; here it hands back whatever the mapper's
     * getBuffer returns, with no copy made in this method.
     */
    @Override
    public ByteBuffer getBuff()
    {
        return bufferMapperSupport.getBuffer();
    }

    /**
     * The fifteen frame size methods come in three blocks of five, for display, lossless and
     * storage. Each block has size_frame, addr_shot, size_shot, addr_max and size_max. All of them
     * pass their int to chunkFrameSizeSetter unchanged.
     */
    @Override
    public final void set_staticParam_size_frame_display(int size_frame_display) {
       chunkFrameSizeSetter.set_staticParam_size_frame_display(size_frame_display);
    }

    @Override
    public final void set_staticParam_addr_shot_display(int addr_shot) {
        chunkFrameSizeSetter.set_staticParam_addr_shot_display(addr_shot);
    }

    @Override
    public final void set_staticParam_size_shot_display(int size_shot) {
        chunkFrameSizeSetter.set_staticParam_size_shot_display(size_shot);
    }

    @Override
    public final void set_staticParam_addr_max_display(int addr_max) {
        chunkFrameSizeSetter.set_staticParam_addr_max_display(addr_max);
    }

    @Override
    public final void set_staticParam_size_max_display(int size_max) {
        chunkFrameSizeSetter.set_staticParam_size_max_display(size_max);
    }

    /**
     * Lossless block: same five settings and delegation pattern as the display block above.
     */
    @Override
    public final void set_staticParam_size_frame_lossless(int size_frame_lossless) {
        chunkFrameSizeSetter.set_staticParam_size_frame_lossless(size_frame_lossless);
    }

    @Override
    public final void set_staticParam_addr_shot_lossless(int addr_shot) {
        chunkFrameSizeSetter.set_staticParam_addr_shot_lossless(addr_shot);
    }

    @Override
    public final void set_staticParam_size_shot_lossless(int size_shot) {
        chunkFrameSizeSetter.set_staticParam_size_shot_lossless(size_shot);
    }

    @Override
    public final void set_staticParam_addr_max_lossless(int addr_max) {
        chunkFrameSizeSetter.set_staticParam_addr_max_lossless(addr_max);
    }

    @Override
    public final void set_staticParam_size_max_lossless(int size_max) {
        chunkFrameSizeSetter.set_staticParam_size_max_lossless(size_max);
    }

    /**
     * Storage block: same five settings as the display and lossless blocks, also handled by
     * chunkFrameSizeSetter.
     */
    @Override
    public final void set_staticParam_size_frame_storage(int size_frame_storage)
    {
        chunkFrameSizeSetter.set_staticParam_size_frame_storage(size_frame_storage);
    }

    @Override
    public final void set_staticParam_addr_shot_storage(int addr_shot)
    {
        chunkFrameSizeSetter.set_staticParam_addr_shot_storage(addr_shot);
    }

    @Override
    public final void set_staticParam_size_shot_storage(int size_shot)
    {
        chunkFrameSizeSetter.set_staticParam_size_shot_storage(size_shot);
    }

    @Override
    public final void set_staticParam_addr_max_storage(int addr_max)
    {
        chunkFrameSizeSetter.set_staticParam_addr_max_storage(addr_max);
    }

    @Override
    public final void set_staticParam_size_max_storage(int size_max)
    {
        chunkFrameSizeSetter.set_staticParam_size_max_storage(size_max);
    }

    /**
     * Six trigger related methods, down to set_staticParam_codeur_inhib_actif, go to
     * chunkAcquisitionTriggerSetter. Two of them, c_timer_soft_visualization and
     * codeur_inhib_actif, are not final and can be overridden.
     */
    @Override
    public final void set_auto_stop_recording(boolean auto_stop_recording) {
        chunkAcquisitionTriggerSetter.set_auto_stop_recording(auto_stop_recording);
    }

    /**
     * The mode type is the nested Sq_acq_mode of IChunkTriggerSetter, so callers depend on that
     * interface for this parameter.
     */
    @Override
    public final void set_staticParam_sq_acq_mode(IChunkTriggerSetter.Sq_acq_mode sq_acq_mode) {
        chunkAcquisitionTriggerSetter.set_staticParam_sq_acq_mode(sq_acq_mode);
    }

    @Override
    public final void set_staticParam_c_timer_soft(int nbTimers) {
        chunkAcquisitionTriggerSetter.set_staticParam_c_timer_soft(nbTimers);
    }

    @Override
    public void set_staticParam_c_timer_soft_visualization(int nbTimers) {
        chunkAcquisitionTriggerSetter.set_staticParam_c_timer_soft_visualization(nbTimers);
    }

    @Override
    public final void set_staticParam_c_cnt_top_coder(int nbPas) {
        chunkAcquisitionTriggerSetter.set_staticParam_c_cnt_top_coder(nbPas);
    }

    @Override
    public void set_staticParam_codeur_inhib_actif(boolean enable) {
        chunkAcquisitionTriggerSetter.set_staticParam_codeur_inhib_actif(enable);
    }

    /**
     * This per channel gain goes to the transducer calibration setter, not to the digitization
     * setter that holds the other per channel values.
     */
    @Override
    public final void set_staticParam_cg_gain_channel_ch(int channel, double value) {
        chunkTransducerCalibrationPASetter.set_staticParam_cg_gain_channel_ch(channel, value);
    }

    /**
     * The digitization group runs down to set_staticParam_iir_e. Dynamic parameters take the
     * timeslot index first and, where present, a channel index second. Static parameters near the
     * end apply without a timeslot.
     */
    @Override
    public final void set_dynamicParam_pg_activ_ch(int timeslot, int channel, boolean value) {
        chunkDigitizationSetter.set_dynamicParam_pg_activ_ch(timeslot, channel, value);
    }

    @Override
    public final void set_dynamicParam_loisRetardEmission_pa(int timeslot, int channel, double value) {
        chunkDigitizationSetter.set_dynamicParam_loisRetardEmission_pa(timeslot, channel, value);
    }

    @Override
    public final void set_dynamicParam_pg_pulse_width_pa(int timeslot, double pulseWidth_ns) {
        chunkDigitizationSetter.set_dynamicParam_pg_pulse_width_pa(timeslot, pulseWidth_ns);
    }

    /**
     * The time and samplingfreq are both forwarded unchanged, so any conversion between them
     * happens inside the digitization setter.
     */
    @Override
    public final void set_dynamicParam_st_reception_start_focus(int timeslot, double time, double samplingfreq) {
        chunkDigitizationSetter.set_dynamicParam_st_reception_start_focus(timeslot, time, samplingfreq);
    }

    /**
     * Not final, like set_dynamicParam_sum_active_ch and set_staticParam_iir_e; the other
     * digitization methods are final.
     */
    @Override
    public void set_dynamicParam_st_reception_delay_ch(int timeslot, int nchannel, double value, double samplingfreq) {
        chunkDigitizationSetter.set_dynamicParam_st_reception_delay_ch(timeslot, nchannel, value, samplingfreq);
    }

    @Override
    public void set_dynamicParam_sum_active_ch(int timeslot, int channel, boolean active) {
        chunkDigitizationSetter.set_dynamicParam_sum_active_ch(timeslot, channel, active);
    }

    /**
     * Here the timeslot parameter is named num_ts, as in set_dynamicParam_pa_pipe_delay; it is
     * still the first, timeslot, argument.
     */
    @Override
    public final void set_dynamicParam_sq_digit_delay(int num_ts, double delay, double samplingfreq) {
        chunkDigitizationSetter.set_dynamicParam_sq_digit_delay(num_ts, delay, samplingfreq);
    }

    /**
     * The time is named time_us and is forwarded as given, together with the sampling frequency.
     */
    @Override
    public final void set_dynamicParam_pa_pipe_delay(int num_ts, double time_us, double samplingfreq) {
        chunkDigitizationSetter.set_dynamicParam_pa_pipe_delay(num_ts, time_us, samplingfreq);
    }

    @Override
    public final void set_dynamicParam_sq_digit_depth(int timeslot, int nbOctets) {
        chunkDigitizationSetter.set_dynamicParam_sq_digit_depth(timeslot, nbOctets);
    }

    @Override
    public final void set_dynamicParam_sq_prf_value(int timeslot, double prf) {
        chunkDigitizationSetter.set_dynamicParam_sq_prf_value(timeslot, prf);
    }

    @Override
    public final void set_dynamicParam_sum_aperture(int timeslot, int aperture) {
        chunkDigitizationSetter.set_dynamicParam_sum_aperture(timeslot, aperture);
    }

    /**
     * The timeslot count is set through the digitization setter, while initializeWithDefaultValues
     * passes its own timeslotCount straight to the mapper.
     */
    @Override
    public final void set_staticParam_sq_time_slot_number(int tsnumber) {
        chunkDigitizationSetter.set_staticParam_sq_time_slot_number(tsnumber);
    }

    /**
     * Keyed by submodule id rather than by timeslot or channel; voltage is an int.
     */
    @Override
    public final void set_staticParam_hv_pulse_voltage_pa(int submoduleid, int voltage) {
        chunkDigitizationSetter.set_staticParam_hv_pulse_voltage_pa(submoduleid, voltage);
    }

    @Override
    public final void set_staticParam_gl_sampling_pa(double freq) {
        chunkDigitizationSetter.set_staticParam_gl_sampling_pa(freq);
    }

    @Override
    public void set_staticParam_iir_e(boolean b) {
        chunkDigitizationSetter.set_staticParam_iir_e(b);
    }

    /**
     * The tof and slope arrays are handed over as the same objects, without being copied or
     * checked in this method.
     */
    @Override
    public void set_dac_curve(int num_curve, double[] tof, double[] slope) {
        chunkDACSetter.set_dac_curve(num_curve, tof, slope);
    }

    /**
     * Four per timeslot DAC methods follow; only set_dynamicParam_dacd_curve_id is final.
     */
    @Override
    public final void set_dynamicParam_dacd_curve_id(int timeslot, int curve_id) {
        chunkDACSetter.set_dynamicParam_dacd_curve_id(timeslot, curve_id);
    }

    @Override
    public void set_dynamicParam_dacd_e(int timeslot, boolean enabled) {
        chunkDACSetter.set_dynamicParam_dacd_e(timeslot, enabled);
    }

    @Override
    public void set_dynamicParam_dacd_offset(int timeslot, double offset) {
        chunkDACSetter.set_dynamicParam_dacd_offset(timeslot, offset);
    }

    @Override
    public void set_dynamicParam_dacd_mode(int timeslot, boolean isSynchronized) {
        chunkDACSetter.set_dynamicParam_dacd_mode(timeslot, isSynchronized);
    }

    /**
     * The settings id is a short while the version is an int; both go to chunkFrameIdSetter.
     */
    @Override
    public final void set_staticParam_settings_id(short id) {
        chunkFrameIdSetter.set_staticParam_settings_id(id);
    }

    @Override
    public final void set_staticParam_settings_version(int version) {
        chunkFrameIdSetter.set_staticParam_settings_version(version);
    }

    /**
     * Salvo information: a per salvo timeslot index and the number of active salvos, both
     * forwarded to chunkSalvoInfoSetter.
     */
    @Override
    public final void set_staticParam_indice_time_slot_max_rafale(int num_rafale, int indice_ts) {
        chunkSalvoInfoSetter.set_staticParam_indice_time_slot_max_rafale(num_rafale, indice_ts);
    }

    @Override
    public final void set_staticParam_rafales_actives_qty(int nbRafales) {
        chunkSalvoInfoSetter.set_staticParam_rafales_actives_qty(nbRafales);
    }

    /**
     * Each of the three outputs, storage, display and lossless, gets the same pair of booleans,
     * max and tirs, through chunkBlockSelectSetter.
     */
    @Override
    public final void set_staticParam_fb_storage_block_select(boolean max, boolean tirs) {
        chunkBlockSelectSetter.set_staticParam_fb_storage_block_select(max, tirs);
    }

    @Override
    public final void set_staticParam_fb_display_block_select(boolean max, boolean tirs) {
        chunkBlockSelectSetter.set_staticParam_fb_display_block_select(max, tirs);
    }

    @Override
    public final void set_staticParam_fb_lossless_block_select(boolean max, boolean tirs) {
        chunkBlockSelectSetter.set_staticParam_fb_lossless_block_select(max, tirs);
    }

    /**
     * The coder group, down to set_staticParam_c_simu_v, delegates to chunkCoderSetter.
     * setCoderConfiguration is the only final member of that group.
     */
    @Override
    public void set_staticParam_c_state_coder_quadratureMode(int numChannel, boolean bQuadrature) {
        chunkCoderSetter.set_staticParam_c_state_coder_quadratureMode(numChannel, bQuadrature);
    }

    @Override
    public void set_staticParam_c_state_coder_inputAB_inversion(int numChannel, boolean bInvert) {
        chunkCoderSetter.set_staticParam_c_state_coder_inputAB_inversion(numChannel, bInvert);
    }

    @Override
    public void set_staticParam_c_state_coder_invert(int numChannel, boolean bInvert) {
        chunkCoderSetter.set_staticParam_c_state_coder_invert(numChannel, bInvert);
    }

    @Override
    public void set_staticParam_inout_mux(boolean io1InputMode, boolean io2InputMode) {
        chunkCoderSetter.set_staticParam_inout_mux(io1InputMode, io2InputMode);
    }

    @Override
    public void set_staticParam_rollscan_enable(boolean bEnable) {
        chunkCoderSetter.set_staticParam_rollscan_enable(bEnable);
    }

    @Override
    public void set_staticParam_rollscan_press_duration(int duration) {
        chunkCoderSetter.set_staticParam_rollscan_press_duration(duration);
    }

    @Override
    public void set_staticParam_rollscan_en_raz(int idCoder) {
        chunkCoderSetter.set_staticParam_rollscan_en_raz(idCoder);
    }

    /**
     * Takes the input index, an enabled flag and a min and max bound together. They are forwarded
     * as one call, so no bound ordering is checked here.
     */
    @Override
    public final void setCoderConfiguration(int input, boolean enabled, int min, int max) {
        chunkCoderSetter.setCoderConfiguration(input, enabled, min, max);
    }

    @Override
    public void set_staticParam_c_invert_coder(int num_coder, boolean invert) {
        chunkCoderSetter.set_staticParam_c_invert_coder(num_coder, invert);
    }

    /**
     * Parameter simulation is a boolean per coder index, passed unchanged to the coder setter.
     */
    @Override
    public void set_staticParm_c_mux_coder(int num_coder, boolean simulation) {
        chunkCoderSetter.set_staticParm_c_mux_coder(num_coder, simulation);
    }

    @Override
    public void set_staticParam_c_simu_d(int num_coder, boolean invert)
    {
        chunkCoderSetter.set_staticParam_c_simu_d(num_coder, invert);
    }

    @Override
    public void set_staticParam_c_simu_v(int num_coder, double freq)
    {
        chunkCoderSetter.set_staticParam_c_simu_v(num_coder, freq);
    }

    /**
     * Values are written by index through chunkCalibrationPASetter; no range check on index is
     * made in this method.
     */
    @Override
    public void set_staticParam_pa_gain_value(int index, int value)
    {
        chunkCalibrationPASetter.set_staticParam_pa_gain_value(index, value);
    }

    /**
     * Returns the count reported by chunkCalibrationPASetter, which callers can use to bound the
     * index given to set_staticParam_pa_gain_value.
     */
    @Override
    public int count_staticParam_pa_gain_values() {
        return chunkCalibrationPASetter.count_staticParam_pa_gain_values();
    }
}
