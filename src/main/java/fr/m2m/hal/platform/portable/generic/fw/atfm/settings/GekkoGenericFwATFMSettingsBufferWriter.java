/*
 * Fills a firmware settings buffer owned by an IBufferMapperSupport, addressing each value by
 * parameter name plus an iteration index, and saves that buffer as a binary file or a pseudo-C
 * text dump. Parameters written here with index 0 are static ones, and dynamic ones take a
 * timeslot index. Some setters turn physical values into integers locally: dB gains become
 * fixed-point coefficients, and offsets and delays become multiples of a granularity. Other groups
 * are passed unchanged to five chunk setters built in the constructor on the same mapper, so every
 * write ends up in one shared buffer. set_profile works differently and writes raw native-order
 * values starting at the mapper's extra-settings offset.
 */
package fr.m2m.hal.platform.portable.generic.fw.atfm.settings;

import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkCalibrationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkCoderSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations.ChunkSalvoInfoSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCoderSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkFrameSizeSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkSalvoInfoSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTransducerCalibrationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTransducerCalibrationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTriggerSetter;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Writes the ATFM firmware settings into the buffer of a buffer mapper, delegating
 * parts of the settings to dedicated chunk setters.
 */
public class GekkoGenericFwATFMSettingsBufferWriter implements IStaticSettingsWritter, IProfileSettingsWritter,
        IChunkTriggerSetter, IChunkCoderSetter, IChunkFrameSizeSetter, IChunkTransducerCalibrationPASetter, IChunkTransducerCalibrationConvSetter,
        IChunkSalvoInfoSetter, IChunkDigitizationPASetter, IChunkCalibrationPASetter {

    // TODO : verify the max number of values of each static parameter ????

    protected final IBufferMapperSupport bufferMapperSupport;
    /**
     * Delegates for groups of parameters. Each one is built on the same bufferMapperSupport
     * instance, so they and this class all edit one buffer and never copies of it.
     */
    private final IStaticSettingsWritter chunkSettingsWritter;
    private final IChunkCoderSetter chunkCoderSetter;
    private final IChunkSalvoInfoSetter chunkSalvoInfoSetter;
    /**
     * The only delegate that depends on paType, which is passed through from the constructor.
     */
    private final IChunkDigitizationPASetter chunkDigitizationPASetter;
    private final IChunkCalibrationPASetter chunkCalibrationPASetter;

    /**
     * Builds every delegate at construction time, so the mapper passed here is fixed for the life
     * of the writer. paType is used only by the digitization setter.
     */
    public GekkoGenericFwATFMSettingsBufferWriter(IBufferMapperSupport bufferMapperSupport, Tools.EPAType paType) {
        super();
        this.bufferMapperSupport = bufferMapperSupport;
        this.chunkSettingsWritter = new ChunkStaticSettingsATFMSetter(bufferMapperSupport);
        this.chunkCoderSetter = new ChunkCoderSetter(bufferMapperSupport);
        this.chunkSalvoInfoSetter = new ChunkSalvoInfoSetter(bufferMapperSupport);
        this.chunkDigitizationPASetter = new ATFMChunkDigitizationPASetter(bufferMapperSupport, paType);
        this.chunkCalibrationPASetter = new ChunkCalibrationPASetter(bufferMapperSupport);
    }

    /**
     * Passes the timeslot count to the mapper, which applies its defaults. The method is final, so
     * subclasses cannot change this step.
     */
    public final void initializeWithDefaultValues(int timeslotCount) {
        this.bufferMapperSupport.initializeWithDefaultValues(timeslotCount);
    }

    /**
     * The private helpers and the export methods reach the buffer through this method, but the
     * chunk setters were handed the field directly in the constructor. An override would therefore
     * redirect only the writes made in this class.
     */
    public IBufferMapper getBufferMapper() {
        return this.bufferMapperSupport;
    }

    /**
     * Returns this instance, because the class itself implements IProfileSettingsWritter through
     * set_profile.
     */
    public IProfileSettingsWritter getProfileParamsWriter() {
        return this;
    }

    /**
     * Returns the buffer that contains the generated parameters.
     */
    ByteBuffer getBuffer() {
        // This is the mapper's own buffer, so anything changed through it appears in later
        // exports.
        return getBufferMapper().getBuffer();
    }

    /**
     * Convert the settings into a binary file.
     */
    public void writeBuffer(File fileToSave) throws IOException {
        // The mapper does the conversion and the I/O, and any IOException it throws reaches the
        // caller unchanged.
        getBufferMapper().exportSettingsInBinaryFile(fileToSave);
    }

    /**
     * Export the content of the settings buffer in a pseudo-C file.
     * 
     * @param exportLite When set to true, removes some very large parameters that are not really
     * required for debugging.
     */
    public void exportSettings(File fileToSave, boolean exportLite) throws IOException {
        // In lite mode the groups "DAC_CURVE" and "FIR_SET" are skipped. Otherwise an empty array
        // is passed, so no group is filtered out.
        String[] ignoredGroups = exportLite ? new String[] { "DAC_CURVE", "FIR_SET" } : new String[0];
        getBufferMapper().exportSettingsInTxtFormat(fileToSave, ignoredGroups);
    }

    /**
     * Export the content of the settings buffer in a pseudo-C file, using the old export code.
     * 
     * @param exportLite When set to true, removes some very large parameters that are not really
     * required for debugging.
     */
    public void exportSettingsOld(File fileToSave, boolean exportLite) throws IOException {
        // Uses the same group filter as exportSettings and differs only in the mapper method it
        // calls.
        String[] ignoredGroups = exportLite ? new String[] { "DAC_CURVE", "FIR_SET" } : new String[0];
        getBufferMapper().exportSettingsInTxtFormatOld(fileToSave, ignoredGroups);
    }

    /**
     * Reads a value as signed, so a word with bit 31 set comes back as a negative int and not as a
     * large unsigned number.
     */
    private int getSignedValue(String paramname, int numiteration) {
        return getBufferMapper().getSignedParam(paramname, numiteration);
    }

    private void setSignedValue(String param, int it, int val) {
        getBufferMapper().setSignedValue(param, it, val);
    }

    /**
     * Most setters in this class go through this helper. Static parameters pass index 0, and
     * dynamic ones pass the timeslot index.
     */
    private void setUnsignedValue(String param, int it, int val) {
        getBufferMapper().setUnsignedValue(param, it, val);
    }

    /**
     * Stores true as 1 and false as 0 at index 0, so it only suits single-valued static flags.
     */
    private void set_boolean(String key, boolean value) {
        this.getBufferMapper().setUnsignedValue(key, 0, value ? 1 : 0);
    }

    /**
     * Writes the profile as one packed record: two ints (p_nc, p_pc), three floats (p_is, p_at,
     * p_bd), then every element of p_cc, p_cr and p_cp in that order. The arrays carry no length
     * prefix, so a reader must already know their sizes. For example, three arrays of 4 elements
     * each take 8 + 12 + 48 = 68 bytes. If the record runs past the buffer limit, ByteBuffer
     * throws BufferOverflowException.
     */
    @Override
    public void set_profile(int p_nc, int p_pc, double p_is, double p_at, double p_bd, double p_cc[], double p_cr[],
            double p_cp[]) {
        // duplicate() shares the content but keeps its own position and byte order, so moving the
        // cursor here leaves the mapper's buffer position and order as they were.
        ByteBuffer settings = getBufferMapper().getBuffer().duplicate();
        // Native order follows the host CPU, so the record's byte layout depends on the machine
        // that runs this code.
        settings.order(ByteOrder.nativeOrder());
        // The record always starts at the extra-settings offset, so each call overwrites the
        // previous profile.
        settings.position(getBufferMapper().getExtraSettingsOffset());
        settings.putInt(p_nc);
        settings.putInt(p_pc);
        // Doubles are narrowed to 4-byte floats, so precision beyond float is lost.
        settings.putFloat((float) p_is);
        settings.putFloat((float) p_at);
        settings.putFloat((float) p_bd);
        // A null array here throws NullPointerException after the earlier fields have already been
        // written.
        for (int i = 0; i < p_cc.length; i++) {
            settings.putFloat((float) p_cc[i]);
        }
        for (int i = 0; i < p_cr.length; i++) {
            settings.putFloat((float) p_cr[i]);
        }
        for (int i = 0; i < p_cp.length; i++) {
            settings.putFloat((float) p_cp[i]);
        }
    }

    // definition.json > modeDefinitions > * > staticSettings > settings_id
    public void set_staticParam_settings_id(short settingsId) {
        // The short is widened to int before it is stored, and a negative settingsId keeps its
        // sign when widened.
        setUnsignedValue("settings_id", 0, settingsId);
    }

    /**
     * Arrondi à l'entier le plus proche
     * 
     * @param granulo La granularité du paramètre, en unité physique
     */
    private static int round(double value, double granulo) {
        // Scales value to a count of granulo steps by adding half a step and truncating, which
        // rounds non-negative values to the nearest step. For example, round(2.468, 0.1) gives
        // (2.518 / 0.1) = 25.18, truncated to 25, and round(2.468, 0.01) gives 247.
        return (int) ((value + granulo / 2) / granulo);
    }

    // definition.json > modeDefinitions > * > dynamicSettings > daca_offset, daca_offset_db
    public void set_dynamicParam_daca_offset(int numtimeslot, double daca_offset) {
        // Stores the same offset twice at two resolutions. For example, 2.468 becomes 25 in tenths
        // for "daca_offset" and 247 in hundredths for "daca_offset_db".
        setUnsignedValue("daca_offset", numtimeslot, round(daca_offset, 0.1));
        setUnsignedValue("daca_offset_db", numtimeslot, round(daca_offset, 0.01));
    }

    // definition.json > modeDefinitions > * > dynamicSettings > dg_gain_value_m, dg_gain_value_db
    public void set_dynamicParam_dg_gain_m_value(int numtimeslot, double db) {
        // The "_m" slot gets the linear fixed-point coefficient, and the "_db" slot keeps the dB
        // value in hundredths. For example, 6 dB stores 32690 and 600.
        setUnsignedValue("dg_gain_value_m", numtimeslot, getGainNumCoeff(db));
        setUnsignedValue("dg_gain_value_db", numtimeslot, round(db, 0.01));
    }

    // definition.json > modeDefinitions > * > dynamicSettings > dg_gain_ajust_value_m, dg_gain_ajust_value_db
    public void set_dynamicParam_dg_gain_ajust_m_value(int numtimeslot, double db) {
        setUnsignedValue("dg_gain_ajust_value_m", numtimeslot, getGainNumCoeff(db));
        setUnsignedValue("dg_gain_ajust_value_db", numtimeslot, round(db, 0.01));
    }

    // definition.json > modeDefinitions > * > dynamicSettings > dg_gain_value_w
    public void set_dynamicParam_dg_gain_w_value(int numtimeslot, double db) {
        // Writes only the linear coefficient. Unlike the "_m" setters, there is no "_db"
        // companion.
        setUnsignedValue("dg_gain_value_w", numtimeslot, getGainNumCoeff(db));
    }

    // definition.json > modeDefinitions > * > dynamicSettings > dg_gain_ajust_value_w
    public void set_dynamicParam_dg_gain_ajust_w_value(int numtimeslot, double db) {
        setUnsignedValue("dg_gain_ajust_value_w", numtimeslot, getGainNumCoeff(db));
    }

    /**
     * Converts a dB gain to a linear gain in fixed point with 16384 (2^14) as unity, rounding half
     * up by adding 0.5 before the cast.
     */
    private static int getGainNumCoeff(double gainDecibel) {
        // Narrowing the double 2^32 to int saturates, so COEFF_MAX holds Integer.MAX_VALUE
        // (2147483647).
        final int COEFF_MAX = (int) Math.pow(2, 32);
        // Worked values: 0 dB gives 16384.5, cast to 16384. 6 dB gives 16384 × 1.99526 + 0.5 ≈
        // 32690.9, cast to 32690. -6 dB gives about 8211.9, cast to 8211.
        int coeff = (int) (16384.0 * Math.pow(10.0, (gainDecibel / 20.0)) + 0.5);
        return (coeff > COEFF_MAX ? COEFF_MAX : coeff);
    }

    // definition.json > modeDefinitions > * > staticSettings > sq_acq_mode
    @Override
    public void set_staticParam_sq_acq_mode(Sq_acq_mode mode) {
        // Maps each acquisition mode to its firmware code: AUCUN 0, CODEUR1 to CODEUR3 1 to 3,
        // TIMER_SOFT 4, TRIGGER_IN 5, SYNCHRO_IN 6, RS232 7. A null mode throws
        // NullPointerException at the switch.
        int value = 0;
        switch (mode) {
        case AUCUN:
            value = 0;
            break;
        case CODEUR1:
            value = 1;
            break;
        case CODEUR2:
            value = 2;
            break;
        case CODEUR3:
            value = 3;
            break;
        case TIMER_SOFT:
            value = 4;
            break;
        case TRIGGER_IN:
            value = 5;
            break;
        case SYNCHRO_IN:
            value = 6;
            break;
        case RS232:
            value = 7;
            break;
        default:
            // Any enum constant not listed above is rejected before anything is written, so the
            // buffer stays unchanged.
            throw new HALUnsupportedOperationException();
        }
        setUnsignedValue("sq_acq_mode", 0, value);
    }

    // definition.json > modeDefinitions > * > staticSettings > c_timer_soft
    @Override
    public void set_staticParam_c_timer_soft(int freqtimer) {
        // Stores freqtimer minus one, so a value of 100 is written as 99.
        setUnsignedValue("c_timer_soft", 0, freqtimer - 1);
    }

    // definition.json > modeDefinitions > * > staticSettings > c_timer_soft_display
    @Override
    public void set_staticParam_c_timer_soft_visualization(int freqtimer) {
        // Uses the same minus-one encoding as c_timer_soft, but in the display slot.
        setUnsignedValue("c_timer_soft_display", 0, freqtimer - 1);
    }

    // definition.json > modeDefinitions > * > staticSettings > c_cnt_top_coder
    @Override
    public void set_staticParam_c_cnt_top_coder(int nbpascodeur) {
        setUnsignedValue("c_cnt_top_coder", 0, nbpascodeur);
    }

    /**
     * Packs the flags into bits: tirs is bit 0, max is bit 1, tci is bit 2 and seg is bit 3. For
     * example, max and tirs with the others false give 0b0011 = 3.
     */
    private int getBlockSelectMask(boolean seg, boolean tci, boolean max, boolean tirs) {
        int result = 0;
        result += tirs ? (1 << 0) : 0;
        result += max ? (1 << 1) : 0;
        result += tci ? (1 << 2) : 0;
        result += seg ? (1 << 3) : 0;
        return result;
    }

    public void set_staticParam_settings_version(int settingsVersion) {
        setUnsignedValue("settings_version", 0, settingsVersion);
    }

    // definition.json > modeDefinitions > * > dynamicSettings > fb_storage_tfm_select
    public void set_dynamicParam_fb_storage_tfm_select(int timeslotIdx, int flags) {
        // The flags are stored exactly as given for the timeslot, and this class does no bit
        // packing for them.
        getBufferMapper().setUnsignedValue("fb_storage_tfm_select", timeslotIdx, flags);
    }

    // definition.json > globalDefinitions > staticSettings > auto_stop_recording
    @Override
    public void set_auto_stop_recording(boolean enabled) {
        this.set_boolean("auto_stop_recording", enabled);
    }

    // definition.json > modeDefinitions > * > dynamicSettings > pa_pipe_delay
    public void set_dynamicParam_pipe_delay(int numtimeslot, double time_us) {
        // Converts microseconds to hundredths of a microsecond. For example, 1.234 gives (1.239 /
        // 0.01) = 123.9, truncated to 123.
        setUnsignedValue("pa_pipe_delay", numtimeslot, round(time_us, 0.01));
    }

    // definition.json > modeDefinitions > * > staticSettings > fb_storage_block_select
    public void set_staticParam_fb_storage_block_select(boolean max, boolean tirs) {
        // seg and tci are passed as false, so only bits 0 and 1 can be set. The display and
        // lossless variants below build their masks the same way.
        setUnsignedValue("fb_storage_block_select", 0, getBlockSelectMask(false, false, max, tirs));
    }

    // definition.json > modeDefinitions > * > staticSettings > fb_display_block_select
    public void set_staticParam_fb_display_block_select(boolean max, boolean tirs) {
        setUnsignedValue("fb_display_block_select", 0, getBlockSelectMask(false, false, max, tirs));
    }

    // definition.json > modeDefinitions > * > staticSettings > fb_lossless_block_select
    public void set_staticParam_fb_lossless_block_select(boolean max, boolean tirs) {
        setUnsignedValue("fb_lossless_block_select", 0, getBlockSelectMask(false, false, max, tirs));
    }

    // definition.json > modeDefinitions > * > staticSettings > size_frame_storage
    @Override
    public void set_staticParam_size_frame_storage(int size_frame_storage) {
        // Prints the value to standard error before storing it unchanged. The display and lossless
        // variants below do the same.
        System.err.println("size_frame_storage=" + size_frame_storage);
        setUnsignedValue("size_frame_storage", 0, size_frame_storage);
    }

    // definition.json > modeDefinitions > * > staticSettings > size_frame_display
    @Override
    public void set_staticParam_size_frame_display(int size_frame_display) {
        System.err.println("size_frame_display=" + size_frame_display);
        setUnsignedValue("size_frame_display", 0, size_frame_display);
    }

    // definition.json > modeDefinitions > * > staticSettings > size_frame_lossless
    @Override
    public void set_staticParam_size_frame_lossless(int size_frame_lossless) {
        System.err.println("size_frame_lossless=" + size_frame_lossless);
        setUnsignedValue("size_frame_lossless", 0, size_frame_lossless);
    }

    // definition.json > modeDefinitions > * > staticSettings > addr_shot_storage
    @Override
    public void set_staticParam_addr_shot_storage(int addr_shot) {
        // The address and size setters from here to size_max_lossless store their argument
        // unchanged at index 0, with no scaling or range check in this class.
        setUnsignedValue("addr_shot_storage", 0, addr_shot);
    }

    // definition.json > modeDefinitions > * > staticSettings > addr_shot_display
    @Override
    public void set_staticParam_addr_shot_display(int addr_shot) {
        setUnsignedValue("addr_shot_display", 0, addr_shot);
    }

    // definition.json > modeDefinitions > * > staticSettings > addr_shot_lossless
    @Override
    public void set_staticParam_addr_shot_lossless(int addr_shot) {
        setUnsignedValue("addr_shot_lossless", 0, addr_shot);
    }

    // definition.json > modeDefinitions > * > staticSettings > size_shot_storage
    @Override
    public void set_staticParam_size_shot_storage(int size_shot) {
        setUnsignedValue("size_shot_storage", 0, size_shot);
    }

    // definition.json > modeDefinitions > * > staticSettings > size_shot_display
    @Override
    public void set_staticParam_size_shot_display(int size_shot) {
        setUnsignedValue("size_shot_display", 0, size_shot);
    }

    // definition.json > modeDefinitions > * > staticSettings > size_shot_lossless
    @Override
    public void set_staticParam_size_shot_lossless(int size_shot) {
        setUnsignedValue("size_shot_lossless", 0, size_shot);
    }

    // definition.json > modeDefinitions > * > staticSettings > addr_max_storage
    @Override
    public void set_staticParam_addr_max_storage(int addr_shot) {
        setUnsignedValue("addr_max_storage", 0, addr_shot);
    }

    // definition.json > modeDefinitions > * > staticSettings > addr_max_display
    @Override
    public void set_staticParam_addr_max_display(int addr_shot) {
        setUnsignedValue("addr_max_display", 0, addr_shot);
    }

    // definition.json > modeDefinitions > * > staticSettings > addr_max_lossless
    @Override
    public void set_staticParam_addr_max_lossless(int addr_shot) {
        setUnsignedValue("addr_max_lossless", 0, addr_shot);
    }

    // definition.json > modeDefinitions > * > staticSettings > size_max_storage
    @Override
    public void set_staticParam_size_max_storage(int size_shot) {
        setUnsignedValue("size_max_storage", 0, size_shot);
    }

    // definition.json > modeDefinitions > * > staticSettings > size_max_display
    @Override
    public void set_staticParam_size_max_display(int size_shot) {
        setUnsignedValue("size_max_display", 0, size_shot);
    }

    // definition.json > modeDefinitions > * > staticSettings > size_max_lossless
    @Override
    public void set_staticParam_size_max_lossless(int size_shot) {
        setUnsignedValue("size_max_lossless", 0, size_shot);
    }

    // definition.json > modeDefinitions > * > dynamicSettings > ftp_rx_activ_ch_lsb, ftp_rx_activ_ch_msb
    public void set_dynamicParam_ftp_rx_activ_ch(int timeslotIdx, int channelIdx, boolean isActive) {
        // Active receive channels are kept as a 64-bit mask split into two 32-bit words. Channels
        // 0 to 31 go to the "_lsb" word, and higher channels go to "_msb" after subtracting 32.
        String param;
        if (channelIdx < 32) {
            param = "ftp_rx_activ_ch_lsb";
        }
        else {
            param = "ftp_rx_activ_ch_msb";
            // For example, channel 40 becomes bit 8 of the "_msb" word.
            channelIdx -= 32;
        }
        // Reads the current word first, so the bits of other channels in the same timeslot are
        // kept.
        int currentVal = getSignedValue(param, timeslotIdx);
        if (isActive) {
            // Setting bit 31 (channel 31 or 63) makes the int negative, which is why the signed
            // read and write helpers are used.
            currentVal |= (1 << channelIdx);
        }
        else {
            // Clears only this channel's bit and leaves the others unchanged.
            currentVal &= ~(1 << channelIdx);
        }
        setSignedValue(param, timeslotIdx, currentVal);
    }

    // definition.json > modeDefinitions > * > staticSettings > cg_gain_channel_ch
    @Override
    public void set_staticParam_cg_gain_channel_ch(int numchannel, double gain) {
        // Converts dB to a linear coefficient with 1024 as unity, rounding down. 0 dB gives 1024,
        // and 6 dB gives floor(2043.15) = 2043.
        int coeff = (int) Math.floor(1024 * Math.pow(10, gain / 20));
        // Channel indexes are zero-based but the parameter names are one-based, so channel 0
        // writes "cg_gain_channel_ch1".
        setUnsignedValue("cg_gain_channel_ch" + (numchannel + 1), 0, coeff);
    }

    // definition.json > modeDefinitions > * > staticSettings > cg_gain_channel_conv
    @Override
    public void set_staticParam_cg_gain_channel_conv(int numchannel, double gain) {
        int coeff = (int) Math.floor(1024 * Math.pow(10, gain / 20));
        setUnsignedValue("cg_gain_channel_conv" + (numchannel + 1), 0, coeff);
    }

    // definition.json > modeDefinitions > * > staticSettings > codeur_inhib_actif
    @Override
    public void set_staticParam_codeur_inhib_actif(boolean enabled) {
        // Uses the mapper's own setBoolean and not the local set_boolean helper, which writes 1 or
        // 0 with setUnsignedValue.
        getBufferMapper().setBoolean("codeur_inhib_actif", 0, enabled);
    }

    // definition.json > modeDefinitions > * > dynamicSettings > fb_display_tfm_select
    public void set_dynamicParam_fb_display_tfm_select(int timeslotIdx, int flags) {
        // Like the storage variant, this writes the timeslot's flags unchanged through the mapper.
        getBufferMapper().setUnsignedValue("fb_display_tfm_select", timeslotIdx, flags);
    }

    // definition.json > modeDefinitions > * > dynamicSettings > fb_lossless_tfm_select
    public void set_dynamicParam_fb_lossless_tfm_select(int timeslotIdx, int flags) {
        getBufferMapper().setUnsignedValue("fb_lossless_tfm_select", timeslotIdx, flags);
    }

    /**
     * The coder methods from here to set_staticParam_c_simu_v only forward to chunkCoderSetter, so
     * their encoding is defined there.
     */
    @Override
    public void set_staticParam_c_state_coder_quadratureMode(int numcodeur, boolean enable) {
        this.chunkCoderSetter.set_staticParam_c_state_coder_quadratureMode(numcodeur, enable);
    }

    @Override
    public void set_staticParam_c_state_coder_inputAB_inversion(int numcodeur, boolean enable) {
        this.chunkCoderSetter.set_staticParam_c_state_coder_inputAB_inversion(numcodeur, enable);
    }

    @Override
    public void set_staticParam_c_state_coder_invert(int numcodeur, boolean enable) {
        this.chunkCoderSetter.set_staticParam_c_state_coder_invert(numcodeur, enable);
    }

    @Override
    public void set_staticParam_inout_mux(boolean io1InputMode, boolean io2InputMode) {
        this.chunkCoderSetter.set_staticParam_inout_mux(io1InputMode, io2InputMode);
    }

    @Override
    public void set_staticParam_rollscan_enable(boolean enable) {
        this.chunkCoderSetter.set_staticParam_rollscan_enable(enable);
    }

    @Override
    public void set_staticParam_rollscan_press_duration(int duration) {
        this.chunkCoderSetter.set_staticParam_rollscan_press_duration(duration);
    }

    @Override
    public void set_staticParam_rollscan_en_raz(int inputCoderUsedForReset) {
        this.chunkCoderSetter.set_staticParam_rollscan_en_raz(inputCoderUsedForReset);
    }

    /**
     * Declared final, so subclasses cannot change this coder configuration path.
     */
    @Override
    public final void setCoderConfiguration(int input, boolean enabled, int min, int max) {
        this.chunkCoderSetter.setCoderConfiguration(input, enabled, min, max);
    }

    @Override
    public void set_staticParam_c_invert_coder(int input, boolean invert) {
        this.chunkCoderSetter.set_staticParam_c_invert_coder(input, invert);
    }

    @Override
    public void set_staticParm_c_mux_coder(int numcodeur, boolean simulation) {
        this.chunkCoderSetter.set_staticParm_c_mux_coder(numcodeur, simulation);
    }

    @Override
    public void set_staticParam_c_simu_d(int numcodeur, boolean invert) {
        this.chunkCoderSetter.set_staticParam_c_simu_d(numcodeur, invert);
    }

    @Override
    public void set_staticParam_c_simu_v(int numcodeur, double freq) {
        this.chunkCoderSetter.set_staticParam_c_simu_v(numcodeur, freq);
    }

    /**
     * Salvo (rafale) settings are forwarded to chunkSalvoInfoSetter, and both of these methods are
     * final.
     */
    @Override
    public final void set_staticParam_indice_time_slot_max_rafale(int salvoNumber, int value) {
        this.chunkSalvoInfoSetter.set_staticParam_indice_time_slot_max_rafale(salvoNumber, value);
    }

    @Override
    public final void set_staticParam_rafales_actives_qty(int salvoCount) {
        this.chunkSalvoInfoSetter.set_staticParam_rafales_actives_qty(salvoCount);
    }

    /**
     * The ATFM static parameters, from here to set_size_shot_display, are forwarded to the ATFM
     * static settings chunk writer without any conversion in this class.
     */
    @Override
    public void set_staticParam_atfm_size_fmc(int value) {
        this.chunkSettingsWritter.set_staticParam_atfm_size_fmc(value);
    }

    @Override
    public void set_staticParam_atfm_tfm_w_size(int value) {
        this.chunkSettingsWritter.set_staticParam_atfm_tfm_w_size(value);
    }

    @Override
    public void set_staticParam_atfm_tfm_m_size(int value) {
        this.chunkSettingsWritter.set_staticParam_atfm_tfm_m_size(value);
    }

    @Override
    public void set_staticParam_atfm_digit_depth_raw(int value) {
        this.chunkSettingsWritter.set_staticParam_atfm_digit_depth_raw(value);
    }

    @Override
    public void set_staticParam_atfm_digit_depth_int(int value) {
        this.chunkSettingsWritter.set_staticParam_atfm_digit_depth_int(value);
    }

    @Override
    public void set_staticParam_int_factor_w_x(int value) {
        this.chunkSettingsWritter.set_staticParam_int_factor_w_x(value);
    }

    @Override
    public void set_staticParam_int_factor_w_z(int value) {
        this.chunkSettingsWritter.set_staticParam_int_factor_w_z(value);
    }

    @Override
    public void set_staticParam_int_factor_m_x(int value) {
        this.chunkSettingsWritter.set_staticParam_int_factor_m_x(value);
    }

    @Override
    public void set_staticParam_int_factor_m_z(int value) {
        this.chunkSettingsWritter.set_staticParam_int_factor_m_z(value);
    }

    @Override
    public void set_staticParam_atfm_env(boolean enabled) {
        this.chunkSettingsWritter.set_staticParam_atfm_env(enabled);
    }

    @Override
    public void set_staticParam_ne(int value) {
        this.chunkSettingsWritter.set_staticParam_ne(value);
    }

    @Override
    public void set_staticParam_ncrc(int value) {
        this.chunkSettingsWritter.set_staticParam_ncrc(value);
    }

    @Override
    public void set_staticParam_nrrc(int value) {
        this.chunkSettingsWritter.set_staticParam_nrrc(value);
    }

    @Override
    public void set_staticParam_nprc(int value) {
        this.chunkSettingsWritter.set_staticParam_nprc(value);
    }

    @Override
    public void set_staticParam_ncrm(int value) {
        this.chunkSettingsWritter.set_staticParam_ncrm(value);
    }

    @Override
    public void set_staticParam_nrrm(int value) {
        this.chunkSettingsWritter.set_staticParam_nrrm(value);
    }

    @Override
    public void set_staticParam_nprm(int value) {
        this.chunkSettingsWritter.set_staticParam_nprm(value);
    }

    @Override
    public void set_staticParam_ncic(int value) {
        this.chunkSettingsWritter.set_staticParam_ncic(value);
    }

    @Override
    public void set_staticParam_nric(int value) {
        this.chunkSettingsWritter.set_staticParam_nric(value);
    }

    @Override
    public void set_staticParam_npic(int value) {
        this.chunkSettingsWritter.set_staticParam_npic(value);
    }

    @Override
    public void set_staticParam_ncim(int value) {
        this.chunkSettingsWritter.set_staticParam_ncim(value);
    }

    @Override
    public void set_staticParam_nrim(int value) {
        this.chunkSettingsWritter.set_staticParam_nrim(value);
    }

    @Override
    public void set_staticParam_npim(int value) {
        this.chunkSettingsWritter.set_staticParam_npim(value);
    }

    @Override
    public void set_staticParam_liabi(int value) {
        this.chunkSettingsWritter.set_staticParam_liabi(value);
    }

    @Override
    public void set_staticParam_xio(double value) {
        this.chunkSettingsWritter.set_staticParam_xio(value);
    }

    @Override
    public void set_staticParam_idxi(double value) {
        this.chunkSettingsWritter.set_staticParam_idxi(value);
    }

    @Override
    public void set_staticParam_ttt(double value) {
        this.chunkSettingsWritter.set_staticParam_ttt(value);
    }

    @Override
    public void set_staticParam_ivc(double value) {
        this.chunkSettingsWritter.set_staticParam_ivc(value);
    }

    @Override
    public void set_staticParam_ivm(double value) {
        this.chunkSettingsWritter.set_staticParam_ivm(value);
    }

    @Override
    public void set_staticParam_dd(double value) {
        this.chunkSettingsWritter.set_staticParam_dd(value);
    }

    /**
     * Array parameters are passed by reference to the delegate, and this class neither checks nor
     * copies their length.
     */
    @Override
    public void set_staticParam_vde(int[] values) {
        this.chunkSettingsWritter.set_staticParam_vde(values);
    }

    @Override
    public void set_staticParam_vxe(double[] values) {
        this.chunkSettingsWritter.set_staticParam_vxe(values);
    }

    @Override
    public void set_staticParam_vze(double[] values) {
        this.chunkSettingsWritter.set_staticParam_vze(values);
    }

    @Override
    public void set_staticParam_vxprc(double[] values) {
        this.chunkSettingsWritter.set_staticParam_vxprc(values);
    }

    @Override
    public void set_staticParam_vzprc(double[] values) {
        this.chunkSettingsWritter.set_staticParam_vzprc(values);
    }

    @Override
    public void set_staticParam_vixzi(int[] values) {
        this.chunkSettingsWritter.set_staticParam_vixzi(values);
    }

    @Override
    public void set_staticParam_vp0(double[] values) {
        this.chunkSettingsWritter.set_staticParam_vp0(values);
    }

    @Override
    public void set_staticParam_vp1(double[] values) {
        this.chunkSettingsWritter.set_staticParam_vp1(values);
    }

    @Override
    public void set_staticParam_vp2(double[] values) {
        this.chunkSettingsWritter.set_staticParam_vp2(values);
    }

    @Override
    public void set_staticParam_vp3(double[] values) {
        this.chunkSettingsWritter.set_staticParam_vp3(values);
    }

    @Override
    public void set_staticParam_vp4(double[] values) {
        this.chunkSettingsWritter.set_staticParam_vp4(values);
    }

    @Override
    public void set_staticParam_vp5(double[] values) {
        this.chunkSettingsWritter.set_staticParam_vp5(values);
    }

    @Override
    public void set_staticParam_vp6a(double[] values) {
        this.chunkSettingsWritter.set_staticParam_vp6a(values);
    }

    @Override
    public void set_staticParam_vp6b(double[] values) {
        this.chunkSettingsWritter.set_staticParam_vp6b(values);
    }

    /**
     * The two-dimensional coefficient tables are passed through unchanged, in the same way as the
     * one-dimensional arrays.
     */
    @Override
    public void set_int_coeff_w(int[][] value) {
        this.chunkSettingsWritter.set_int_coeff_w(value);
    }

    @Override
    public void set_int_coeff_m(int[][] value) {
        this.chunkSettingsWritter.set_int_coeff_m(value);
    }

    /**
     * This is a different method from set_staticParam_size_frame_storage, which writes the
     * "size_frame_storage" key itself and logs to standard error. This one leaves the encoding to
     * the chunk writer.
     */
    @Override
    public void set_size_frame_storage(int sz_frm) {
        this.chunkSettingsWritter.set_size_frame_storage(sz_frm);
    }

    @Override
    public void set_size_frame_display(int sz_frm) {
        this.chunkSettingsWritter.set_size_frame_display(sz_frm);
    }

    @Override
    public void set_size_shot_storage(int sz_pck) {
        this.chunkSettingsWritter.set_size_shot_storage(sz_pck);
    }

    @Override
    public void set_size_shot_display(int sz_pck) {
        this.chunkSettingsWritter.set_size_shot_display(sz_pck);
    }

    /**
     * The phased-array digitization settings, from here to set_staticParam_iir_e, go to the
     * paType-specific setter created in the constructor.
     */
    @Override
    public void set_dynamicParam_pg_activ_ch(int timeslotIdx, int channelIdx, boolean isActive) {
        this.chunkDigitizationPASetter.set_dynamicParam_pg_activ_ch(timeslotIdx, channelIdx, isActive);
    }

    @Override
    public void set_dynamicParam_loisRetardEmission_pa(int timeslotIdx, int channelIdx, double delay) {
        this.chunkDigitizationPASetter.set_dynamicParam_loisRetardEmission_pa(timeslotIdx, channelIdx, delay);
    }

    @Override
    public void set_dynamicParam_pg_pulse_width_pa(int numtimeslot, double pulsewidth_ns) {
        this.chunkDigitizationPASetter.set_dynamicParam_pg_pulse_width_pa(numtimeslot, pulsewidth_ns);
    }

    @Override
    public void set_dynamicParam_st_reception_start_focus(int timeslotIdx, double maxLoisRetard, double samplingFrequency) {
        this.chunkDigitizationPASetter.set_dynamicParam_st_reception_start_focus(timeslotIdx, maxLoisRetard, samplingFrequency);
    }

    @Override
    public void set_dynamicParam_st_reception_delay_ch(int timeslotIdx, int channelIdx, double delay, double samplingFrequency) {
        this.chunkDigitizationPASetter.set_dynamicParam_st_reception_delay_ch(timeslotIdx, channelIdx, delay, samplingFrequency);
    }

    @Override
    public void set_dynamicParam_sum_active_ch(int timeslotIdx, int channelIdx, boolean isActive) {
        this.chunkDigitizationPASetter.set_dynamicParam_sum_active_ch(timeslotIdx, channelIdx, isActive);
    }

    @Override
    public void set_dynamicParam_sq_digit_delay(int timeslotIdx, double delay, double samplingFrequency) {
        this.chunkDigitizationPASetter.set_dynamicParam_sq_digit_delay(timeslotIdx, delay, samplingFrequency);
    }

    /**
     * This is separate from the local set_dynamicParam_pipe_delay, which writes "pa_pipe_delay" in
     * 0.01 µs steps. This overload also takes a sampling frequency and leaves the conversion to
     * the delegate.
     */
    @Override
    public void set_dynamicParam_pa_pipe_delay(int numtimeslot, double time_us, double samplingFrequency) {
        this.chunkDigitizationPASetter.set_dynamicParam_pa_pipe_delay(numtimeslot, time_us, samplingFrequency);
    }

    @Override
    public void set_dynamicParam_sq_digit_depth(int numtimeslot, int nbpoints) {
        this.chunkDigitizationPASetter.set_dynamicParam_sq_digit_depth(numtimeslot, nbpoints);
    }

    @Override
    public void set_dynamicParam_sq_prf_value(int timeslotIdx, double prf) {
        this.chunkDigitizationPASetter.set_dynamicParam_sq_prf_value(timeslotIdx, prf);
    }

    @Override
    public void set_dynamicParam_sum_aperture(int numtimeslot, int nbvoiesactives) {
        this.chunkDigitizationPASetter.set_dynamicParam_sum_aperture(numtimeslot, nbvoiesactives);
    }

    /**
     * The timeslot count is written by the digitization setter, while initializeWithDefaultValues
     * sends its count only to the mapper.
     */
    @Override
    public void set_staticParam_sq_time_slot_number(int nbtimeslots) {
        this.chunkDigitizationPASetter.set_staticParam_sq_time_slot_number(nbtimeslots);
    }

    @Override
    public void set_staticParam_hv_pulse_voltage_pa(int groupIdx, int voltage) {
        this.chunkDigitizationPASetter.set_staticParam_hv_pulse_voltage_pa(groupIdx, voltage);
    }

    @Override
    public void set_staticParam_gl_sampling_pa(double freq) {
        this.chunkDigitizationPASetter.set_staticParam_gl_sampling_pa(freq);
    }

    @Override
    public void set_staticParam_iir_e(boolean iirEnabled) {
        this.chunkDigitizationPASetter.set_staticParam_iir_e(iirEnabled);
    }

    /**
     * PA gain calibration entries are forwarded by index to chunkCalibrationPASetter.
     */
    @Override
    public void set_staticParam_pa_gain_value(int index, int value) {
        this.chunkCalibrationPASetter.set_staticParam_pa_gain_value(index, value);
    }

    /**
     * The count comes from the calibration delegate, so it matches whatever that setter holds for
     * the shared buffer.
     */
    @Override
    public int count_staticParam_pa_gain_values() {
        return this.chunkCalibrationPASetter.count_staticParam_pa_gain_values();
    }

}
