/*
 * Turns a full acquisition description (salvoes, timeslots, gains, filters, gates, trigger and
 * coder) into the firmware settings buffer held by the inherited setter, and sends that buffer to
 * the device through the data provider. configure rebuilds the whole buffer. It resets every
 * timeslot to its defaults, writes the static parameters, then walks the salvoes in order and
 * writes the per-timeslot parameters. The timeslots of all salvoes sit end to end, so a salvo's
 * slot in the buffer is the sum of the earlier salvoes' timeslot counts plus its local index. The
 * configurePartial overloads first merge changes into the aggregator that configure created, then
 * rewrite only the affected timeslots, so configure has to run before any of them. updateSettings
 * stamps an id into the buffer and pushes all of it.
 */
package fr.m2m.hal.platform.portable.generic.fw.standard.settings;

import fr.cea.impact.core.LogSettings;
import fr.cea.impact.core.MapKey2;
import fr.cea.impact.core.utils.maths.MathUtil;
import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.GekkoGenericFwGenericSettingsGenerator;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.IAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.BufferIO;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Mapping;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.MappingFileReader;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.MappingGroup;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCoderSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGatePeakSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTransducerCalibrationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTransducerCalibrationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTriggerSetter;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.settings.data.implementations.agregator.FullSettingsDataGenericAgregator;
import fr.m2m.hal.settings.data.implementations.base.FIROff;
import fr.m2m.hal.settings.data.implementations.base.Gate;
import fr.m2m.hal.settings.data.implementations.base.Salvo;
import fr.m2m.hal.settings.data.implementations.base.Timeslot;
import fr.m2m.hal.settings.data.implementations.base.TransducerEmission;
import fr.m2m.hal.settings.data.implementations.base.TransducerReception;
import fr.m2m.hal.settings.data.implementations.full.FullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.base.EAverageMode;
import fr.m2m.hal.settings.data.interfaces.base.ECoderInput;
import fr.m2m.hal.settings.data.interfaces.base.ECoderTopDetectionMode;
import fr.m2m.hal.settings.data.interfaces.base.ESignalType;
import fr.m2m.hal.settings.data.interfaces.base.EStream;
import fr.m2m.hal.settings.data.interfaces.base.ETriggerType;
import fr.m2m.hal.settings.data.interfaces.base.ICoder;
import fr.m2m.hal.settings.data.interfaces.base.ICoderButton;
import fr.m2m.hal.settings.data.interfaces.base.ICoderInput;
import fr.m2m.hal.settings.data.interfaces.base.ICoderSimu;
import fr.m2m.hal.settings.data.interfaces.base.IGate;
import fr.m2m.hal.settings.data.interfaces.base.ISalvo;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.base.ITCGCurve;
import fr.m2m.hal.settings.data.interfaces.base.ITCGPoint;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslot;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslotBase;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerCalibration;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerReception;
import fr.m2m.hal.settings.data.interfaces.base.ITrigger;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsAcquisitionTrigger;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsDataStreamEnabled;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGain;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGates;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsPRF;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsSampling;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsTransducerEmission;
import fr.m2m.tools.FiltreFIRUtil;
import fr.m2m.tools.SettingsGeneratorDataTools;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract settings generator for the standard firmware: the subclass supplies the pulse voltage
 * and pulse width encoding, and the type parameter is the buffer writer returned by getSetter().
 */
public abstract class GekkoGenericFwStandardSettingsGenerator<SettingsBufferWriter extends GekkoGenericFwStandardSettingsBufferWriter>
        extends GekkoGenericFwGenericSettingsGenerator<SettingsBufferWriter, IGekkoGenericFwStandardProperties> {

    /**
     * One timeslot's gain, split into the analog part and the two digital gains on the sum; built
     * by splitAnaFirst or splitDigitFirst and copied into the buffer by initializeGain.
     */
    private static class SettingsGain {
        private double ana = 0.0;
        private double numSum1 = 0.0;
        private double numSum2 = 0.0;
    }

    /**
     * Ceiling on the analog part when a salvo puts analog gain first; any gain above it is moved
     * into the second digital gain instead of being lost.
     */
    private static final double MAX_GAIN_ANA = 40.0;

    /**
     * Used only in initializeGain, to linearize the analog gain of conventional (non phased-array)
     * salvoes.
     */
    private final ISettingsAjuster settingsAjuster;
    private final IPlatformTools tools;
    /**
     * Receives the finished buffer in updateSettings.
     */
    private final IDataProvider dataProvider;
    /**
     * Applies its PA analog gain linearization to the setter once per full configure.
     */
    private final IHardwareEpromManager hardwareEpromManager;
    /**
     * Null until configure runs; afterwards it holds the full settings plus every partial change
     * merged since, and it is the source the partial updates read salvo and timeslot layout from.
     */
    private FullSettingsDataGenericAgregator agregator;
    /**
     * Array returned by linearizeConvAnalogicGain and handed back to it on the next call; index 0
     * replaces the analog gain and index 1 is added to the first digital gain.
     */
    private double[] linearizationGainCache;

    /**
     * Only stores the collaborators; nothing is written to the settings buffer until configure is
     * called.
     */
    public GekkoGenericFwStandardSettingsGenerator(IPlatformProperties platformProperties,
            IGekkoGenericFwStandardProperties fwProperties, ISettingsAjuster settingsAjuster,
            IPlatformTools tools, IDataProvider dataProvider,
            IAcquisitionInformationGenerator acquisitionInformationGenerator,
            SettingsBufferWriter settingsBufferWriter, IHardwareEpromManager hardwareEpromManager) {
        super(acquisitionInformationGenerator, settingsBufferWriter, fwProperties, platformProperties);
        this.settingsAjuster = settingsAjuster;
        this.tools = tools;
        this.dataProvider = dataProvider;
        this.hardwareEpromManager = hardwareEpromManager;
    }

    /**
     * Reads the CSV mapping once and builds one MappingGroup per group name. Each parameter gets a
     * byte offset, a bit offset and a bit width, and each group gets its default values, one
     * buffer per iteration. The number of iterations is the longest value list among the group's
     * parameters. A read failure is rethrown as HALInternalException.
     */
    public static List<MappingGroup> createMappingGroupList(String settingsCsvFullFilename) {
        List<MappingGroup> mappingGroups = new ArrayList<>();

        MappingFileReader mappingFileReader = new MappingFileReader(settingsCsvFullFilename);
        try {
            mappingFileReader.initialize();
        } catch (IOException e) {
            throw new HALInternalException("Fail to initialize mapping configuration", e);
        }

        for (String groupName : mappingFileReader.getGroupName()) {
            List<MappingFileReader.SettingEntry> params = mappingFileReader.getEntries().get(groupName);

            MappingGroup mappingGroup = new MappingGroup(groupName);

            // Start of the 32-bit word that the current parameter belongs to; it grows by 4 each
            // time a new word opens.
            int offsetInBytes = 0;
            // Keeps the group's first parameter at byte 0 even though its bit offset is 0.
            // Example: bit offsets 0, 16, 0 put the first two parameters at byte 0 and the third
            // at byte 4.
            boolean firstParam = true;
            int defaultValuesCountMax = 0;

            for (MappingFileReader.SettingEntry param : params) {
                // a parameter starting at bit 0 opens a new 32-bit word
                if (!firstParam && param.getOffsetBits() == 0) {
                    offsetInBytes += 4;
                }

                Mapping mapping = new Mapping(param.getParamName(), offsetInBytes, param.getOffsetBits(),
                        param.getNbBits());

                firstParam = false;

                // Tracks the longest list of default values; it sets how many default iteration
                // buffers the group gets.
                if (param.getValues().length > defaultValuesCountMax) {
                    defaultValuesCountMax = param.getValues().length;
                }

                mappingGroup.add(mapping);
            }

            // Buffers can only be allocated after every mapping is added, because
            // getIterationSizeInBytes depends on all of the group's mappings.
            ByteBuffer[] defaultBB = new ByteBuffer[defaultValuesCountMax];
            for (int timeslotIdx = 0; timeslotIdx < defaultValuesCountMax; ++timeslotIdx) {
                defaultBB[timeslotIdx] = ByteBuffer.allocate(mappingGroup.getIterationSizeInBytes());
                // Default values are laid out in the host's byte order.
                defaultBB[timeslotIdx].order(ByteOrder.nativeOrder());
            }

            // Second pass over the same entries: the mappings exist now, so each value can be
            // written at its field position.
            for (MappingFileReader.SettingEntry param : params) {
                Mapping mapping = mappingGroup.get(param.getParamName());
                int max = param.getValues().length;

                for (int i = 0; i < defaultValuesCountMax; ++i) {
                    // A parameter with fewer values than the group maximum repeats its first
                    // value. Example: A has values {1,2,3} and B has {7}; the three buffers get
                    // A=1,2,3 and B=7,7,7.
                    int defaultValue = i < max ? param.getValues()[i] : param.getValues()[0];

                    // Writes the value as a signed field of nbBits bits, starting at the given bit
                    // of the given byte.
                    BufferIO.putSignedCustom(defaultBB[i], mapping.getOffsetInBytes(), mapping.getOffsetInBits(),
                            mapping.getNbBits(), defaultValue);
                }
            }

            // These buffers become the per-iteration defaults that initializeWithDefaultValues can
            // later copy per timeslot.
            mappingGroup.setDefaultIterationValues(defaultBB);

            mappingGroups.add(mappingGroup);
        }

        return mappingGroups;
    }

    /**
     * Stamps the caller's settings id and sends the current buffer to the device. The id is
     * narrowed to short, so ids outside the short range wrap around; for example 40000 becomes
     * -25536.
     */
    @Override
    public void updateSettings(int currentSettingsId) {
        getSetter().set_staticParam_settings_id((short) currentSettingsId);
        // Sends the whole buffer, from byte 0 to its capacity, not only the parts changed since
        // the last send; the trailing null and zeros add no extra data.
        dataProvider.updateSettings(getSetter().getBuff(), 0, getSetter().getBuff().capacity(), null, 0, 0);
    }

    @Override
    public IAcquisitionInformation getAcquisitionInformation(
            IFullSettingsData fullSettingsGeneratorData) {
        return getAcquisitionInformationGenerator().getAcquisitionInformation(fullSettingsGeneratorData);
    }

    /**
     * Uses the settings last built by configure plus any merged partial changes; before the first
     * configure the aggregator is still null.
     */
    @Override
    public IAcquisitionInformation getAcquisitionInformation() {
        return getAcquisitionInformation(agregator);
    }

    /**
     * Writes the pulse voltage into both the PA and the conventional digitization chunks. Called
     * from configure and again when transducer emission changes.
     */
    protected abstract <T extends IChunkDigitizationPASetter & IChunkDigitizationConvSetter> void initializePulseVoltage(
            T setter,
            IFullSettingsDataGeneric data);

    /**
     * Writes the pulse width chunks. configure does not call this; it writes pulse widths per
     * timeslot. Only the transducer emission partial update calls it.
     */
    protected abstract <T extends IChunkDigitizationPASetter & IChunkDigitizationConvSetter> void initializePulseWidth(
            T setter,
            IFullSettingsDataGeneric data);

    /**
     * Builds settings with one minimal salvo so that configure can still produce a complete frame
     * when the caller gives no salvoes. The salvo has one timeslot, channel 0 in emission and
     * reception with zero delays, FIR off, and one gate that covers the sampling window with its
     * signal and peak outputs off.
     */
    private FullSettingsDataGeneric createSettingsHeaderOnly(IFullSettingsDataGeneric data) {
        FullSettingsDataGeneric fakeData = new FullSettingsDataGeneric(data);
        Salvo fakeSalvo = new Salvo(1);
        fakeSalvo.fir = new FIROff();
        fakeSalvo.prf = 2e-3;
        fakeSalvo.samplingDelay = 0.0;
        fakeSalvo.samplingDepth = 5.0;
        // One beam balancing gain for the single timeslot; initializeGain indexes this array per
        // timeslot.
        fakeSalvo.beamBalancingGains = new double[1];

        fakeData.salvoes.add(fakeSalvo);

        TransducerEmission fakeTransducerEmission = new TransducerEmission();
        fakeTransducerEmission.activeChannels.add(0);
        fakeTransducerEmission.channelsMapping.put(0, 0);
        // PA reception at 100.0 with FIR_OFF makes getFirCoeffs return null, because its fixed
        // 100.0 filter is only for conventional non-TOFD salvoes. No FIR is written.
        fakeTransducerEmission.isPhasedArray = true;
        fakeTransducerEmission.pulseTension = 0.0;
        fakeTransducerEmission.pulseWidth = 0.0;

        fakeSalvo.transducerEmission = fakeTransducerEmission;

        TransducerReception fakeTransducerReception = new TransducerReception();
        fakeTransducerReception.averageMode = EAverageMode.DISABLED;
        fakeTransducerReception.activeChannels.add(0);
        fakeTransducerReception.channelsMapping.put(0, 0);
        fakeTransducerReception.isPhasedArray = true;
        fakeTransducerReception.samplingFrequency = 100.0;
        fakeTransducerReception.tofd = false;

        fakeSalvo.transducerReception = fakeTransducerReception;

        Timeslot fakeTimeslot = new Timeslot();
        fakeTimeslot.emissionActiveChannels.add(0);
        fakeTimeslot.emissionDelays.put(0, 0.0);
        fakeTimeslot.receptionActiveChannels.add(0);
        fakeTimeslot.receptionDelays.put(0, 0.0);
        fakeSalvo.timeslots[0] = fakeTimeslot;

        Gate fakeGate = new Gate(1);
        fakeGate.id = 0;
        fakeGate.synchroId = 0;
        fakeGate.isReferentGateForSynchro = false;
        fakeGate.isSynchronized = false;
        // Null threshold type and detection mode are never read, because initializeGates only
        // reads them for peak-enabled gates.
        fakeGate.thresholdType = null;
        fakeGate.peakDetectionMode = null;
        fakeGate.threshold = Double.NaN;

        // The gate starts at the sampling delay and spans the sampling depth, so it covers exactly
        // the digitized window.
        fakeGate.delayTable[0] = fakeSalvo.samplingDelay;
        fakeGate.depthTable[0] = fakeSalvo.samplingDepth;

        // Decimation factor 1 is declared with its signal off, so computeAcqGateIdMapping reserves
        // no acquisition slot for it.
        fakeGate.decimationFactors.add(1);
        fakeGate.setSignalEnabled(1, false);

        fakeGate.setPeakEnabled(false);

        fakeSalvo.gates.add(fakeGate);

        return fakeData;
    }

    /**
     * Full rebuild of the buffer. The order matters: defaults are laid down first, then hardware
     * gain linearization, then header, trigger, coder, pulse voltage and calibration, then the
     * salvo loop. Each salvo is written twice over its timeslots: first the fields shared by every
     * salvo type, then those needing ISalvo data. An ISalvoTFM or an unknown salvo type aborts
     * with an exception.
     */
    @Override
    public void configure(IFullSettingsData fullData) {
        IFullSettingsDataGeneric data = (IFullSettingsDataGeneric) fullData;
        // Set before the empty-salvo check; the recursive call overwrites it, so with no salvoes
        // the aggregator ends up holding the minimal salvo.
        this.agregator = new FullSettingsDataGenericAgregator(data);
        // With no salvoes, configure reruns on the minimal one-salvo settings and returns.
        if (data.getSalvoes().isEmpty()) {
            configure(createSettingsHeaderOnly(data));
            return;
        }

        // Timeslots of all salvoes summed; this sizes the dynamic area of the buffer.
        int totalTimeslotCount = SettingsGeneratorDataTools.totalTimeslotCount(data);

        int cscanCount = 0;

        // Must come before every other write, because it resets each of the totalTimeslotCount
        // timeslots to defaults and would overwrite values written earlier.
        getSetter().initializeWithDefaultValues(totalTimeslotCount);

        // Runs after the defaults and before any gain is written by initializeGain.
        hardwareEpromManager.linearizePaAnalogicGain(getSetter());

        // Frame version written into the static header.
        getSetter().set_staticParam_settings_version(getProperties().getFrameVersion());

        initializeBlockInfo(data);

        initializeSaturation(data);

        // Same total as used for the defaults, written as the sequencer's timeslot count.
        getSetter().set_staticParam_sq_time_slot_number(totalTimeslotCount);

        // Trigger mode and timers are static parameters, written once per configure.
        initializeTrigger(getSetter(), data.getTrigger(), data.isAcquisitionAutoStopped());

        // A null coder or coder simulation leaves those fields at the defaults from
        // initializeWithDefaultValues.
        if (data.getCoder() != null) {
            initializeCoder(getSetter(), data.getCoder());
        }

        if (data.getCoderSimu() != null) {
            initializeCoderSimu(getSetter(), data.getCoderSimu());
        }

        initializePulseVoltage(getSetter(), data);

        // The writer implements both calibration setter interfaces, so the same object is passed
        // for PA and conventional.
        initializeTransducerCalibration(getSetter(), getSetter(), data.getTransducerCalibrations());

        // Buffer index of the current salvo's first timeslot. Example: salvoes of 4 and 3
        // timeslots use indices 0..3 and 4..6.
        int offsetTimeslot = 0;
        // Number of salvoes written to the buffer.
        getSetter().set_staticParam_rafales_actives_qty(data.getSalvoes().size());

        // 0.0 means no PA salvo has been seen yet; the first PA salvo fixes the value and every
        // later PA salvo must match it exactly. Example: 50.0 then 100.0 throws.
        double samplingFrequencyPA = 0.0;
        for (int salvoIdx = 0; salvoIdx < data.getSalvoes().size(); ++salvoIdx) {
            ISalvoBase salvoBase = data.getSalvoes().get(salvoIdx);

            double pulseWidth = salvoBase.getTransducerEmission().getPulseWidth();
            double samplingFrequency = salvoBase.getTransducerReception().getSamplingFrequency();

            // One coefficient set per salvo, identified by the salvo index; each of the salvo's
            // timeslots points at it through fir_coeff_set_id.
            int firId = salvoIdx;
            // Null means no FIR for this salvo; then neither coefficients nor per-timeslot FIR
            // fields are written.
            FiltreFIRUtil.FIRCoeff fir = getFirCoeffs(salvoBase);
            if (fir == null) {
                // FIR is off
            } else {
                // Coefficients are rounded to the nearest integer before they go into the buffer.
                int[] firCoeff = new int[fir.coeff.length];
                for (int i = 0; i < firCoeff.length; ++i) {
                    firCoeff[i] = (int) Math.round(fir.coeff[i]);
                }

                getSetter().set_fir_coeffs(firCoeff, firId);
            }

            getSetter().set_staticParam_iir_e(salvoBase.isIirFilterEnabled());

            // PA salvoes share a single PA sampling rate. Conventional salvoes store theirs on the
            // physical channel of the first active reception channel.
            if (salvoBase.getTransducerReception().isPhasedArray()) {
                if ((samplingFrequencyPA > 0.0)
                        && (Double.compare(samplingFrequencyPA, samplingFrequency) != 0)) {
                    throw new HALInvalidValueException("gl_sampling_pa",
                            "All PA salvoes must have the same sampling frequency");
                }
                samplingFrequencyPA = samplingFrequency;
                getSetter().set_staticParam_gl_sampling_pa(samplingFrequency);
            } else {
                // Needs at least one active reception channel; iterator().next() on an empty set
                // throws NoSuchElementException.
                int firstChannel = salvoBase.getTransducerReception().getActiveChannels().iterator().next();
                int channelMapping = salvoBase.getTransducerReception().getChannelMapping(firstChannel);
                getSetter().set_staticParam_gl_sampling_cv(channelMapping, samplingFrequency);
            }

            int salvoTimeslotCount = salvoBase.getTimeslotCount();

            // Writes gains for the inclusive range offset..offset+count-1, for example 4..6 for
            // the second salvo above.
            initializeGain(salvoBase, offsetTimeslot, offsetTimeslot + salvoTimeslotCount - 1);

            for (int timeslotIdx : MathUtil.count(salvoTimeslotCount)) {
                ITimeslotBase timeslot = salvoBase.getTimeslot(timeslotIdx);
                // Position of this timeslot in the buffer, counting all earlier salvoes.
                int timeslotSettingsIdx = offsetTimeslot + timeslotIdx;

                // The FIR is enabled per timeslot, pointing at this salvo's coefficient set and
                // multiplier.
                if (fir != null) {
                    getSetter().set_dynamicParam_fir_e(timeslotSettingsIdx, true);
                    getSetter().set_dynamicParam_fir_coeff_set_id(timeslotSettingsIdx, firId);
                    getSetter().set_dynamicParam_fir_mult_coeff(timeslotSettingsIdx, fir.firMultCoeff);
                }

                // The sampling depth is turned into a sample count at the salvo's sampling rate;
                // every timeslot of the salvo gets the same value.
                int samplingDepth = tools.computeDigitSampleCount(samplingFrequency,
                        salvoBase.getSamplingDepth());
                getSetter().set_dynamicParam_sq_digit_depth(timeslotSettingsIdx, samplingDepth);

                getSetter().set_dynamicParam_sq_prf_value(timeslotSettingsIdx, salvoBase.getPRF());

                // Sum output set to PA; the pipe delay depends on the pulse width and on this
                // timeslot's largest emission delay.
                if (salvoBase.getTransducerEmission().isPhasedArray()) {
                    getSetter().set_dynamicParam_sum_mux_pc(timeslotSettingsIdx,
                            GekkoGenericFwStandardSettingsBufferWriter.Voie_remontee.PA);

                    getSetter().set_dynamicParam_pa_pipe_delay(timeslotSettingsIdx,
                            getPAPipeDelay(pulseWidth, getProperties(), timeslot), samplingFrequency);

                    getSetter().set_dynamicParam_pg_pulse_width_pa(timeslotSettingsIdx, pulseWidth);

                    // Emission and reception channels are logical indices and are turned into
                    // physical channels through the transducer's channel mapping before they are
                    // enabled.
                    for (int channelIdx : timeslot.getEmissionActiveChannels()) {
                        int realChannelIdx = salvoBase.getTransducerEmission().getChannelMapping(channelIdx);
                        getSetter().set_dynamicParam_pg_activ_ch(timeslotSettingsIdx, realChannelIdx, true);
                    }

                    for (int channelIdx : timeslot.getReceptionActiveChannels()) {
                        int realChannelIdx = salvoBase.getTransducerReception().getChannelMapping(channelIdx);
                        getSetter().set_dynamicParam_sum_active_ch(timeslotSettingsIdx, realChannelIdx, true);
                    }
                }

                // Aperture equals the number of active reception channels; it is written for PA
                // and conventional timeslots alike.
                getSetter().set_dynamicParam_sum_aperture(timeslotSettingsIdx,
                        timeslot.getReceptionActiveChannels().size());
            }

            // Only ISalvo carries delays, TCG curves, gates and C-scan settings, so this second
            // pass runs only for it. offsetTimeslot is advanced only on this branch.
            if (salvoBase instanceof ISalvo) {
                ISalvo salvo = (ISalvo) salvoBase;
                // The largest reception delay of the whole salvo, used as the reception start
                // focus in every PA timeslot.
                double startFocusDelay = SettingsGeneratorDataTools.getDelayReceptionMax(salvo);
                EAverageMode averageMode = salvo.getTransducerReception().getAverageMode();
                ESignalType signalType = salvo.getSignalType();

                // Salvo number is 1-based while the timeslot index is the last buffer index of the
                // salvo. Example: salvo 1 at offset 4 with 3 timeslots writes (2, 6).
                getSetter().set_staticParam_indice_time_slot_max_rafale(salvoIdx + 1,
                        offsetTimeslot + salvo.getTimeslotCount() - 1);

                // Slot assignments are computed once per salvo and shared by all its timeslots, so
                // a gate keeps the same peak and acquisition slot in each timeslot.
                Map<Integer, Integer> peakGateIdMap = computePeakGateIdMapping(salvo.getGates());
                Map<MapKey2<Integer, Integer>, Integer> acqGateIdMap = computeAcqGateIdMapping(
                        salvo.getTransducerReception(),
                        salvo.getGates());

                for (int timeslotIdx = 0; timeslotIdx < salvo.getTimeslotCount(); ++timeslotIdx) {
                    ITimeslot timeslot = salvo.getTimeslot(timeslotIdx);
                    int timeslotSettingsIdx = offsetTimeslot + timeslotIdx;

                    // Digitization delay includes the salvo's delay offset, the same sum that the
                    // sampling partial update writes.
                    getSetter().set_dynamicParam_sq_digit_delay(timeslotSettingsIdx,
                            salvo.getSamplingDelay() + salvo.getSamplingDelayOffset(), samplingFrequency);

                    // Writes a TCG curve only when the timeslot has one; otherwise the default
                    // remains.
                    initializeTCG(salvo, timeslot, timeslotSettingsIdx);

                    // Averaging is on for any mode other than DISABLED, and the mode's step gives
                    // the iteration count.
                    getSetter().set_dynamicParam_avm(timeslotSettingsIdx,
                            averageMode != EAverageMode.DISABLED);
                    getSetter().set_dynamicParam_avm_iter_nbr(timeslotSettingsIdx, averageMode.getStep());

                    // Envelope mode on the sum only for ESignalType.ENVELOPE.
                    getSetter().set_sum_em(timeslotSettingsIdx, signalType == ESignalType.ENVELOPE);

                    // PA emission: focal law delays per physical emission channel, reception
                    // delays per physical reception channel, and the shared start focus.
                    if (salvo.getTransducerEmission().isPhasedArray()) {
                        for (int channelIdx : timeslot.getEmissionActiveChannels()) {
                            int realChannelIdx = salvo.getTransducerEmission().getChannelMapping(channelIdx);
                            getSetter().set_dynamicParam_loisRetardEmission_pa(timeslotSettingsIdx, realChannelIdx,
                                    timeslot.getEmissionDelay(channelIdx));
                        }

                        for (int channelIdx : timeslot.getReceptionActiveChannels()) {
                            int realChannelIdx = salvo.getTransducerReception().getChannelMapping(channelIdx);
                            getSetter().set_dynamicParam_st_reception_delay_ch(timeslotSettingsIdx, realChannelIdx,
                                    timeslot.getReceptionDelay(channelIdx), samplingFrequency);
                        }

                        getSetter().set_dynamicParam_st_reception_start_focus(timeslotSettingsIdx, startFocusDelay,
                                samplingFrequency);
                    } else {
                        // Conventional emission uses the physical channel of logical channel 0.
                        int realChannelIdx = salvo.getTransducerEmission().getChannelMapping(0);
                        // getConvChannel throws unless exactly one reception channel is active and
                        // it maps to physical channel 0..3.
                        getSetter().set_dynamicParam_sum_mux_pc(timeslotSettingsIdx,
                                getConvChannel(salvo.getTransducerReception()));

                        // Conventional pipe delay depends only on the pulse width and the firmware
                        // constants, not on the timeslot.
                        getSetter().set_dynamicParam_conv_pipe_delay(timeslotSettingsIdx,
                                getConvPipeDelay(pulseWidth, getProperties()), samplingFrequency);
                        getSetter().set_dynamicParam_conv_control_bits(timeslotSettingsIdx,
                                salvo.getTransducerReception().isTofd());

                        // Pulse width, activation and emission delay are written only when logical
                        // channel 0 emits in this timeslot.
                        if (timeslot.getEmissionActiveChannels().contains(0)) {
                            getSetter().set_dynamicParam_pg_pulse_width_conv(timeslotSettingsIdx, realChannelIdx,
                                    pulseWidth);

                            getSetter().set_dynamicParam_pg_conv_activ_ch(timeslotSettingsIdx, realChannelIdx,
                                    true);

                            getSetter().set_dynamicParam_loisRetardEmission_cv(timeslotSettingsIdx, realChannelIdx,
                                    timeslot.getEmissionDelay(0));
                        }
                    }

                    // Gates are placed relative to the salvo's sampling delay without its offset.
                    initializeGates(salvo.getTransducerReception(), timeslotSettingsIdx, timeslotIdx,
                            salvo.getGates(), salvo.getSamplingDelay(), peakGateIdMap, acqGateIdMap);
                }

                // Each C-scan gate id gets the next slot number; numbering starts at 1 and
                // continues across salvoes.
                if (salvo.getGateIdUsedForCScan() != null) {
                    for (int gateId : salvo.getGateIdUsedForCScan()) {
                        ++cscanCount;
                        int cscanIdx = cscanCount;

                        getSetter().set_staticParam_cs_mode(cscanIdx, true);
                        // A gate without a peak slot maps to -1 because of the default in
                        // computePeakGateIdMapping.
                        getSetter().set_staticParam_cs_hwg_num(cscanIdx, peakGateIdMap.get(gateId));
                        // The start is 1-based (offset+1) while the max is the salvo's timeslot
                        // count. Example: offset 4 with 3 timeslots writes start 5 and max 3.
                        getSetter().set_staticParam_cs_time_slot_start(cscanIdx, offsetTimeslot + 1);
                        getSetter().set_staticParam_cs_time_slot_max(cscanIdx, salvo.getTimeslotCount());
                        getSetter().set_staticParam_cs_id_rafale(cscanIdx, salvoIdx);
                        getSetter().set_staticParam_cs_id(cscanIdx, gateId);
                    }
                }

                // Moves the buffer offset past this salvo's timeslots for the next salvo.
                offsetTimeslot += salvo.getTimeslotCount();
            } else if (salvoBase instanceof ISalvoTFM) {
                throw new HALSettingsGeneratorDataInvalidException(
                        "Unsupported type of salvo \"" + salvoBase.getClass() + "\"");
            } else {
                throw new HALSettingsGeneratorDataInvalidException(
                        "Unknown type of salvo \"" + salvoBase.getClass() + "\"");
            }
        }

        // Total C-scan slots used across all salvoes.
        getSetter().set_staticParam_cscan_nbr(cscanCount);
    }

    /**
     * Writes the per-channel balancing gains from the calibration list; a null list writes
     * nothing.
     */
    public static void initializeTransducerCalibration(IChunkTransducerCalibrationPASetter setterPA,
            IChunkTransducerCalibrationConvSetter setterConv,
            List<ITransducerCalibration> data) {
        if (data == null) {
            return;
        }

        // PA calibrations set one gain per active channel at its physical index.
        for (ITransducerCalibration tc : data) {
            if (tc.isPhasedArray()) {
                for (int channel : tc.getActiveChannels()) {
                    setterPA.set_staticParam_cg_gain_channel_ch(tc.getChannelMapping(channel),
                            tc.getBalancingGain(channel));
                }
            } else {
                // A conventional calibration sets a single gain, on the physical channel of its
                // first active channel, with the gain read for logical channel 0.
                int firstChannel = tc.getChannelMapping(tc.getActiveChannels().iterator().next());
                setterConv.set_staticParam_cg_gain_channel_conv(firstChannel, tc.getBalancingGain(0));
            }
        }
    }

    /**
     * Rewrites the gains of one salvo using the values carried by the partial change. The timeslot
     * range is found by summing the timeslot counts of the earlier salvoes held in the aggregator.
     */
    private void configurePartial(IPartialSettingsGain data) {
        // The aggregator already holds this change, because both public configurePartial methods
        // merge before they apply.
        ISalvoBase aSalvo = agregator.getSalvoes().get(data.getSalvoIdx());

        // Example: salvoes of 4 and 3 timeslots give salvo 1 the range 4..6.
        int timeslotSettingsIdxMin = 0;
        for (int salvoIdx = 0; salvoIdx < data.getSalvoIdx(); ++salvoIdx) {
            timeslotSettingsIdxMin += agregator.getSalvoes().get(salvoIdx).getTimeslotCount();
        }
        int timeslotSettingsIdxMax = timeslotSettingsIdxMin + aSalvo.getTimeslotCount() - 1;

        // Uses the values from the partial data rather than re-reading them from the salvo.
        initializeGain(aSalvo,
                data.getAnalogicGainOnElementaryChannel(),
                data.getFirstNumericGainOnSum(),
                data.getSecondNumericGainOnSum(),
                data.getBeamBalancingGain(),
                timeslotSettingsIdxMin,
                timeslotSettingsIdxMax);
    }

    /**
     * Writes analog, first digital and second digital gain for each buffer timeslot in the
     * inclusive range. For conventional reception the analog gain is first linearized for the
     * physical channel. The salvo's anaFirst flag picks how each timeslot's beam balancing gain is
     * shared between analog and digital gain.
     */
    private void initializeGain(ISalvoBase salvoBase, double anaGain, double digit1Gain, double numSum2,
            double[] beamBalancingGain, int timeslotSettingIdxMin, int timeslotSettingIdxMax) {
        double ana = anaGain;
        double numSum1 = digit1Gain;

        // PA salvoes skip this step; their analog linearization is done once in configure through
        // the hardware EPROM manager.
        if (!salvoBase.getTransducerReception().isPhasedArray()) {
            int chIdx = salvoBase.getTransducerReception()
                    .getChannelMapping(
                            salvoBase.getTransducerReception().getActiveChannels().iterator()
                                    .next());

            // The previous result array is passed back in and the returned array is kept for the
            // next call.
            linearizationGainCache = settingsAjuster.linearizeConvAnalogicGain(chIdx, ana,
                    linearizationGainCache);

            // Example: a result of {18.0, 2.0} with numSum1 6.0 gives analog 18.0 and numSum1 8.0.
            ana = linearizationGainCache[0];
            numSum1 += linearizationGainCache[1];
        }

        // The same split rule applies to every timeslot of the salvo.
        final boolean anaFirst = salvoBase.isAnaFirst();

        for (int timeslotSettingsIdx = timeslotSettingIdxMin; timeslotSettingsIdx <= timeslotSettingIdxMax; ++timeslotSettingsIdx) {
            // The beam balancing array is indexed from the start of the range, so it needs at
            // least one entry per timeslot of the salvo; null means 0 for all.
            double bbGain = beamBalancingGain == null ? 0.0
                    : beamBalancingGain[timeslotSettingsIdx - timeslotSettingIdxMin];

            SettingsGain settingsGain;
            if (anaFirst) {
                settingsGain = splitAnaFirst(ana, numSum1, numSum2, bbGain);
            } else {
                settingsGain = splitDigitFirst(ana, numSum1, numSum2, bbGain);
            }

            // Analog gain goes to daca_offset, and the two digital gains go to dg_gain_value and
            // dg_gain_ajust_value.
            getSetter().set_dynamicParam_daca_offset(timeslotSettingsIdx, settingsGain.ana);
            getSetter().set_dynamicParam_dg_gain_value(timeslotSettingsIdx, settingsGain.numSum1);
            getSetter().set_dynamicParam_dg_gain_ajust_value(timeslotSettingsIdx, settingsGain.numSum2);
        }
    }

    /**
     * Full-configure variant that reads all gains and the beam balancing array from the salvo
     * itself.
     */
    private void initializeGain(ISalvoBase salvoBase, int timeslotSettingIdxMin, int timeslotSettingIdxMax) {
        double ana = salvoBase.getAnalogicGainOnElementaryChannel();
        double numSum1 = salvoBase.getFirstNumericGainOnSum();
        double numSum2 = salvoBase.getSecondNumericGainOnSum();
        double[] beamBalancingGains = salvoBase.getBeamBalancingGains();

        initializeGain(salvoBase, ana, numSum1, numSum2, beamBalancingGains, timeslotSettingIdxMin,
                timeslotSettingIdxMax);
    }

    /**
     * Puts the beam balancing gain on the analog side, up to MAX_GAIN_ANA.
     */
    private SettingsGain splitAnaFirst(double anaGain, double digit1Gain, double digit2Gain,
            double beamBalancingGain) {
        SettingsGain settingsGain = new SettingsGain();

        // Example: analog 35 plus balancing 10 gives 45 > 40, so analog becomes 40 and 5 is added
        // to the second digital gain.
        if (anaGain + beamBalancingGain > MAX_GAIN_ANA) {
            settingsGain.ana = MAX_GAIN_ANA;
            settingsGain.numSum1 = digit1Gain;
            settingsGain.numSum2 = anaGain + beamBalancingGain - MAX_GAIN_ANA + digit2Gain;
        } else {
            double ana = anaGain + beamBalancingGain;
            // A negative sum is clamped to 0 and the negative part is not moved to the digital
            // gains. Example: 5 + (-8) gives analog 0.
            if (ana < 0.0) {
                ana = 0.0;
            }

            settingsGain.ana = ana;
            settingsGain.numSum1 = digit1Gain;
            settingsGain.numSum2 = digit2Gain;
        }

        return settingsGain;
    }

    /**
     * Puts the beam balancing gain into the first digital gain and leaves the analog gain
     * unchanged, with no ceiling.
     */
    private SettingsGain splitDigitFirst(double anaGain, double digit1Gain, double digit2Gain,
            double beamBalancingGain) {
        SettingsGain settingsGain = new SettingsGain();

        settingsGain.ana = anaGain;
        settingsGain.numSum1 = digit1Gain + beamBalancingGain;
        settingsGain.numSum2 = digit2Gain;

        return settingsGain;
    }

    /**
     * Writes one timeslot's TCG curve as segments: each segment length is given in samples, and
     * the slope is the gain change per sample.
     */
    private void initializeTCG(ISalvo salvo, ITimeslot timeslot, int timeslotSettingsIdx) {
        // Time between two samples; dividing a time span by it gives a sample count.
        double samplingStep = 1.0 / salvo.getTransducerReception().getSamplingFrequency();

        ITCGCurve curve = timeslot.getTCGCurve();
        // Without a curve nothing is written and the timeslot keeps its default TCG settings.
        if (curve != null) {
            int size = curve.getPoints().size();

            // N points give N-1 segments; a single point gives empty arrays.
            double[] tof = new double[size - 1];
            double[] slope = new double[size - 1];
            for (int i = 0; i < size - 1; ++i) {
                ITCGPoint currentPoint = curve.getPoints().get(i);
                ITCGPoint nextPoint = curve.getPoints().get(i + 1);
                // Example: at sampling frequency 100.0, points at time 0 and 1 are 100 samples
                // apart.
                tof[i] = (nextPoint.getTime() - currentPoint.getTime()) / samplingStep;
                // Example continued: a gain rise of 10 over 100 samples gives slope 0.1 per
                // sample.
                slope[i] = (nextPoint.getGain() - currentPoint.getGain()) / tof[i];
            }

            getSetter().set_dynamicParam_dacd_offset(timeslotSettingsIdx, curve.getGainOffset());
            getSetter().set_dac_curve(timeslotSettingsIdx, tof, slope);
            // The curve slot is the timeslot's buffer index, so each timeslot refers to its own
            // curve.
            getSetter().set_dynamicParam_dacd_curve_id(timeslotSettingsIdx, timeslotSettingsIdx);
            getSetter().set_dynamicParam_dacd_e(timeslotSettingsIdx, true);
            getSetter().set_dynamicParam_dacd_mode(timeslotSettingsIdx, curve.isSynchronized());
        }
    }

    /**
     * Merges every change into the aggregator before applying any of them, so each application
     * reads settings that already include the whole batch.
     */
    @Override
    public void configurePartial(List<IPartialSettingsGeneratorData> partialSettingsGeneratorDataList) {
        for (IPartialSettingsGeneratorData data : partialSettingsGeneratorDataList) {
            this.agregator.setPartialSettings(data);
        }

        // Changes are applied in list order; a later change to the same region overwrites an
        // earlier one.
        for (IPartialSettingsGeneratorData data : partialSettingsGeneratorDataList) {
            configurePartialInternal(data);
        }
    }

    /**
     * Same merge-then-apply order as the list variant, for a single change.
     */
    @Override
    public void configurePartial(IPartialSettingsGeneratorData partialData) {
        this.agregator.setPartialSettings(partialData);

        configurePartialInternal(partialData);
    }

    /**
     * Dispatches on the first matching interface in this fixed order; an object implementing
     * several of them is handled only by the first one.
     */
    private void configurePartialInternal(IPartialSettingsGeneratorData data) {
        if (data instanceof IPartialSettingsAcquisitionTrigger) {
            configurePartial((IPartialSettingsAcquisitionTrigger) data);
        } else if (data instanceof IPartialSettingsGain) {
            configurePartial((IPartialSettingsGain) data);
        } else if (data instanceof IPartialSettingsGates) {
            configurePartial((IPartialSettingsGates) data);
        } else if (data instanceof IPartialSettingsTransducerEmission) {
            configurePartial((IPartialSettingsTransducerEmission) data);
        } else if (data instanceof IPartialSettingsPRF) {
            configurePartial((IPartialSettingsPRF) data);
        } else if (data instanceof IPartialSettingsDataStreamEnabled) {
            configurePartial((IPartialSettingsDataStreamEnabled) data);
        } else if (data instanceof IPartialSettingsSampling) {
            configurePartial((IPartialSettingsSampling) data);
        } else {
            // Any other partial type aborts; the aggregator already holds the merged change at
            // this point.
            throw new HALSettingsGeneratorDataInvalidException("Unknown partial settings type");
        }
    }

    /**
     * Rewrites only the PRF of one salvo's timeslots, in the buffer range found from the timeslot
     * counts of the earlier salvoes.
     */
    private void configurePartial(IPartialSettingsPRF data) {
        ISalvoBase salvoBase = agregator.getSalvoes().get(data.getSalvoIdx());

        int timeslotSettingsIdxMin = 0;
        for (int salvoIdx = 0; salvoIdx < data.getSalvoIdx(); ++salvoIdx) {
            timeslotSettingsIdxMin += agregator.getSalvoes().get(salvoIdx).getTimeslotCount();
        }
        int timeslotSettingsIdxMax = timeslotSettingsIdxMin + salvoBase.getTimeslotCount() - 1;

        for (int timeslotSettingsIdx = timeslotSettingsIdxMin; timeslotSettingsIdx <= timeslotSettingsIdxMax; ++timeslotSettingsIdx) {
            getSetter().set_dynamicParam_sq_prf_value(timeslotSettingsIdx, data.getPRF());
        }
    }

    /**
     * The changed values reach these calls only through the aggregator, which was updated before
     * dispatch; the partial data itself is not read.
     */
    private void configurePartial(IPartialSettingsTransducerEmission data) {
        initializePulseVoltage(getSetter(), agregator);
        initializePulseWidth(getSetter(), agregator);
    }

    /**
     * Rewrites the trigger mode and the auto-stop flag from the partial data.
     */
    private void configurePartial(IPartialSettingsAcquisitionTrigger data) {
        initializeTrigger(getSetter(), data.getTrigger(), data.isAcquisitionAutoStopped());

        // As in configure, a null coder leaves the coder settings as they are.
        if (data.getCoder() != null) {
            initializeCoder(getSetter(), data.getCoder());
        }
    }

    /**
     * Rewrites the gates of one salvo from the partial gate list, then updates the block info from
     * the merged settings.
     */
    private void configurePartial(IPartialSettingsGates data) {
        ISalvoBase salvoBase = agregator.getSalvoes().get(data.getSalvoIdx());

        int timeslotSettingsIdxMin = 0;
        for (int salvoIdx = 0; salvoIdx < data.getSalvoIdx(); ++salvoIdx) {
            timeslotSettingsIdxMin += agregator.getSalvoes().get(salvoIdx).getTimeslotCount();
        }
        int timeslotSettingsIdxMax = timeslotSettingsIdxMin + salvoBase.getTimeslotCount() - 1;

        // Peak and acquisition slots are recomputed from the new gate list, so a gate's slots may
        // differ from those chosen by configure.
        Map<Integer, Integer> peakGateIdMap = computePeakGateIdMapping(data.getGates());
        Map<MapKey2<Integer, Integer>, Integer> acqGateIdMap = computeAcqGateIdMapping(
                salvoBase.getTransducerReception(),
                data.getGates());

        // timeslotIdx is the salvo-local index that the gate's start and length tables are read
        // with.
        for (int timeslotSettingsIdx = timeslotSettingsIdxMin; timeslotSettingsIdx <= timeslotSettingsIdxMax; ++timeslotSettingsIdx) {
            int timeslotIdx = timeslotSettingsIdx - timeslotSettingsIdxMin;
            initializeGates(salvoBase.getTransducerReception(), timeslotSettingsIdx, timeslotIdx,
                    data.getGates(),
                    salvoBase.getSamplingDelay(), peakGateIdMap, acqGateIdMap);
        }

        // Block info is derived from the whole merged settings, so it is rebuilt after the gate
        // change.
        initializeBlockInfo(agregator);
    }

    /**
     * Only rejects FMC; any other stream setting writes nothing to the buffer.
     */
    private void configurePartial(IPartialSettingsDataStreamEnabled data) {
        if (data.isFMCEnabled()) {
            throw new HALUnsupportedOperationException("Standard FW does not support FMC mode.");
        }
    }
    
    /**
     * Only the digitization delay is rewritten for the salvo's timeslots; the sampling depth and
     * gate positions stay as they were.
     */
    private void configurePartial(IPartialSettingsSampling data) {
        ISalvoBase aSalvo = agregator.getSalvoes().get(data.getSalvoIdx());

        int timeslotSettingsIdxMin = 0;
        for (int salvoIdx = 0; salvoIdx < data.getSalvoIdx(); ++salvoIdx) {
            timeslotSettingsIdxMin += agregator.getSalvoes().get(salvoIdx).getTimeslotCount();
        }
        int timeslotSettingsIdxMax = timeslotSettingsIdxMin + aSalvo.getTimeslotCount() - 1;
        
        // The salvo's own sampling frequency turns the delay into buffer units.
        double samplingFrequency = aSalvo.getTransducerReception().getSamplingFrequency();

        for (int timeslotSettingsIdx = timeslotSettingsIdxMin; timeslotSettingsIdx <= timeslotSettingsIdxMax; ++timeslotSettingsIdx) {
            // Same delay-plus-offset sum as in configure; it does not change inside the loop.
            double delay = aSalvo.getSamplingDelayOffset() + aSalvo.getSamplingDelay();
            getSetter().set_dynamicParam_sq_digit_delay(timeslotSettingsIdx,
                    delay, samplingFrequency);
        }
    }

    /**
     * Assigns peak detection slots for one gate list. The map returns -1 for gates without a slot
     * instead of null.
     */
    private Map<Integer, Integer> computePeakGateIdMapping(List<IGate> gates) {
        // Overriding get gives a -1 default, so callers can unbox the result without a null check.
        Map<Integer, Integer> peakGateIdMap = new HashMap<Integer, Integer>(gates.size()) {
            @Override
            public Integer get(Object key) {
                Integer value = super.get(key);
                return value != null ? value : -1;
            }
        };
        int peakIdx = 0;
        for (IGate gate : gates) {
            // Only the first referent gate takes slot 0, and it does so even when its own peak is
            // disabled.
            if (!gate.isReferentGateForSynchro()) {
                continue;
            }

            peakGateIdMap.put(gate.getId(), peakIdx++);
            break;
        }

        // Every other peak-enabled gate then takes the next slot in list order. Example: A
        // referent, B peak, C no peak, D peak gives A=0, B=1, D=2 and C=-1.
        for (IGate gate : gates) {
            if (!gate.isPeakEnabled() || gate.isReferentGateForSynchro()) {
                continue;
            }

            peakGateIdMap.put(gate.getId(), peakIdx++);
        }

        return peakGateIdMap;
    }

    /**
     * Sample capacity of each acquisition slot, in descending order; the array length is the
     * number of slots.
     */
    private static int[] maxGateResolutions = new int[] { 65536, 16384, 16384, 16384, 16384, 2048, 2048 };

    /**
     * Gives each enabled (gate id, decimation factor) pair its own acquisition slot, preferring
     * the smallest slot that still holds the gate's largest sample count. The map returns -1 for
     * pairs without a slot. Slots are taken greedily in gate order, so an earlier gate can take a
     * slot a later one needed.
     */
    private Map<MapKey2<Integer, Integer>, Integer> computeAcqGateIdMapping(
            ITransducerReception transducerReception, List<IGate> gates) {
        Map<MapKey2<Integer, Integer>, Integer> acqGateIdMap = new HashMap<MapKey2<Integer, Integer>, Integer>(
                gates.size()) {
            @Override
            public Integer get(Object key) {
                Integer value = super.get(key);
                return value != null ? value : -1;
            }
        };

        // Tracks taken slots across all gates of this list.
        boolean[] acqIdxUsed = new boolean[maxGateResolutions.length];

        for (IGate gate : gates) {
            for (int decimationFactor : gate.getDecimationFactors()) {
                if (!gate.isSignalEnabled(decimationFactor)) {
                    continue;
                }

                // Sized on the gate's maximum length, so one slot fits the gate in every timeslot.
                int gateResolution = tools.computeGateSampleCount(
                        transducerReception.getSamplingFrequency(), gate.getMaxLength(), decimationFactor);

                // Example: 3000 samples fits slots 0..4 and stops at 5 (capacity 2048), then steps
                // back to slot 4. A second such gate finds 4 taken and gets 3. 1000 samples fits
                // all seven slots and gets slot 6.
                int acqIdx = 0;

                // find the smallest acquisition slot still large enough, then the first free one below it
                while ((acqIdx < maxGateResolutions.length) && (gateResolution <= maxGateResolutions[acqIdx])) {
                    ++acqIdx;
                }
                // Steps down past taken slots; slot 0 is the last one tried.
                do {
                    --acqIdx;
                } while (acqIdxUsed[acqIdx] && acqIdx > 0);
                // Only reached on slot 0, which means that slot and every larger one down to it
                // are taken.
                if (acqIdxUsed[acqIdx]) {
                    throw new HALSettingsGeneratorDataInvalidException("Can not find available signal gate");
                }

                acqIdxUsed[acqIdx] = true;
                // The key is (gate id, decimation factor), so the same gate at two decimations
                // uses two slots.
                acqGateIdMap.put(new MapKey2<Integer, Integer>(gate.getId(), decimationFactor), acqIdx);
            }
        }

        return acqGateIdMap;
    }

    /**
     * Writes one timeslot's signal and peak gates. It also counts, for each output stream, how
     * many hardware gates feed it, and builds a bit mask of them. The start and width of each gate
     * are given in samples. Synchronized gates are placed relative to their sync event, others
     * relative to the sampling delay.
     */
    private void initializeGates(ITransducerReception transducerReception, int timeslotSettingsIdx,
            int timeslotIdx,
            List<IGate> gates, double samplingDelay,
            Map<Integer, Integer> peakGateIdxMap,
            Map<MapKey2<Integer, Integer>, Integer> acqGateIdxMap) {
        double samplingFrequency = transducerReception.getSamplingFrequency();

        // One counter and one mask per stream, indexed by ordinal; they cover every gate of the
        // timeslot.
        int[] hardGateCount = new int[EStream.values().length];
        Arrays.fill(hardGateCount, 0);

        int[] maskGateSelect = new int[EStream.values().length];
        Arrays.fill(maskGateSelect, 0);

        // Start and width are computed once per gate and shared by its signal slots and its peak
        // slot.
        for (IGate gate : gates) {
            int firstEch = 0;
            int nbEchs = 0;

            // Signal gate

            nbEchs = tools.computeGateSampleCount(samplingFrequency, gate.getLength(timeslotIdx), 1);
            // Example for a non-synchronized gate: start 12, delay 10 and frequency 100 give
            // (12-10)*100 = 200 samples; the cast truncates toward zero.
            if (gate.isSynchronized()) {
                firstEch = (int) (gate.getStart(timeslotIdx) * samplingFrequency);
            } else {
                firstEch = (int) ((gate.getStart(timeslotIdx) - samplingDelay) * samplingFrequency);
            }

            // A start before the digitized window is moved to 0 and the width is shortened by the
            // same amount, with a floor of 0. Example: -50 and 30 give start 0 and width 0.
            if (firstEch < 0) {
                LogSettings.printLn("HAL Warning: Gate delay can not be smaller than digit delay!");
                nbEchs += firstEch; // reduce signal gate length
                firstEch = 0;

                if (nbEchs < 0) {
                    nbEchs = 0;
                }
            }

            // Each enabled decimation of the gate gets its own acquisition slot.
            for (int decimationFactor : gate.getDecimationFactors()) {
                if (!gate.isSignalEnabled(decimationFactor)) {
                    continue;
                }

                // The slot comes from the map built from the same gate list, so every enabled pair
                // has an entry.
                int acqIdx = acqGateIdxMap.get(new MapKey2<Integer, Integer>(gate.getId(), decimationFactor));

                // Decimated sample count, written as the result width; the window itself keeps the
                // undecimated width.
                int nbEchWithDecimation = tools.computeGateSampleCount(samplingFrequency,
                        gate.getLength(timeslotIdx),
                        decimationFactor);

                // Window id, mode, decimation, start and width go into the acquisition slot, not
                // into a slot numbered by the gate id.
                getSetter().set_dynamicParam_w_id(timeslotSettingsIdx, acqIdx, gate.getId());
                getSetter().set_dynamicParam_w_mode(timeslotSettingsIdx, acqIdx, true, gate.isSynchronized());
                getSetter().set_dynamicParam_w_dec_factor(timeslotSettingsIdx, acqIdx, decimationFactor);
                getSetter().set_dynamicParam_w_start_depth(timeslotSettingsIdx, acqIdx,
                        firstEch);
                // The width is the one shortened by a negative start, not the gate's raw length.
                getSetter().set_dynamicParam_w_width(timeslotSettingsIdx, acqIdx,
                        nbEchs);
                getSetter().set_dynamicParam_w_result_width(timeslotSettingsIdx, acqIdx, nbEchWithDecimation);

                for (EStream stream : EStream.values()) {
                    if (gate.isSignalEnabled(decimationFactor, stream)) {
                        ++hardGateCount[stream.ordinal()];
                        // In the masks, bits 0 and up are acquisition slots; peak slots come after
                        // them.
                        maskGateSelect[stream.ordinal()] |= 1 << acqIdx;
                    }
                }
            }

            // The peak slot uses the same start and width as the signal window.
            if (gate.isPeakEnabled()) {
                int peakGateIdx = peakGateIdxMap.get(gate.getId());

                getSetter().set_dynamicParam_hg_gate_id(timeslotSettingsIdx, peakGateIdx, gate.getId());

                // The threshold percentage scales the PA sum reference or the conventional
                // reference, depending on the reception type.
                double ref = transducerReception.isPhasedArray()
                        ? getProperties().getPASumAmplitudeRefValue()
                        : getProperties().getConvAmplitudeRefValue();

                // Example: reference 2048 and threshold 50 give 1024; ABSOLUTE then sets the low
                // bound to -1024 and the high bound to 1024.
                int thresholdAbs = (int) Math.round(ref * gate.getThreshold() / 100.0);
                IChunkGatePeakSetter.TypeSeuil thresholdType;
                int thresholdMin, thresholdMax;
                switch (gate.getThresholdType()) {
                    case ABSOLUTE:
                        thresholdType = IChunkGatePeakSetter.TypeSeuil.ABSOLUE;
                        thresholdMin = -thresholdAbs;
                        thresholdMax = thresholdAbs;
                        break;
                    case NEGATIVE:
                        thresholdType = IChunkGatePeakSetter.TypeSeuil.NEGATIF;
                        thresholdMin = -thresholdAbs;
                        thresholdMax = 0;
                        break;
                    case POSITIVE:
                        thresholdType = IChunkGatePeakSetter.TypeSeuil.POSITIF;
                        thresholdMin = 0;
                        thresholdMax = thresholdAbs;
                        break;
                    default:
                        throw new HALSettingsGeneratorDataInvalidException(
                                "Invalid threshold type \"" + gate.getThresholdType() + "\"");
                }

                // Any detection mode not listed falls back to first echo.
                IChunkGatePeakSetter.TypeDetection detectionType = null;
                switch (gate.getPeakDetectionMode()) {
                    case FIRST_PEAK:
                        detectionType = IChunkGatePeakSetter.TypeDetection.FIRSTECHO;
                        break;
                    case LAST_PEAK:
                        detectionType = IChunkGatePeakSetter.TypeDetection.LASTECHO;
                        break;
                    case PEAK_MAX:
                        detectionType = IChunkGatePeakSetter.TypeDetection.ECHOMAX;
                        break;
                    case FIRST_PEAK_THRESHOLD_CROSSING:
                        detectionType = IChunkGatePeakSetter.TypeDetection.FIRSTECHOTHRESHOLDCROSSING;
                        break;
                    case PEAK_MAX_THRESHOLD_CROSSING:
                        detectionType = IChunkGatePeakSetter.TypeDetection.ECHOMAXTHRESHOLDCROSSING;
                        break;
                    default:
                        detectionType = IChunkGatePeakSetter.TypeDetection.FIRSTECHO;
                        break;
                }

                getSetter().set_dynamicParam_hg_gate_mode(timeslotSettingsIdx, peakGateIdx,
                        gate.isSynchronized(), false,
                        thresholdType, detectionType, true);

                // A synchronized gate that follows another gate points at that gate's peak slot; a
                // gate synchronized on itself writes no source.
                if (gate.isSynchronized() && (gate.getId() != gate.getSynchroId())) {
                    int peakSynchroGateIdx = peakGateIdxMap.get(gate.getSynchroId());
                    getSetter().set_dynamicParam_hg_gate_sync_src(timeslotSettingsIdx, peakGateIdx,
                            peakSynchroGateIdx);
                }

                // Start and width in samples, the same values as the signal window.
                getSetter().set_dynamicParam_hg_gate_start_depth(timeslotSettingsIdx, peakGateIdx,
                        firstEch);
                getSetter().set_dynamicParam_hg_gate_width(timeslotSettingsIdx, peakGateIdx,
                        nbEchs);

                getSetter().set_dynamicParam_hg_gate_threshold_low(timeslotSettingsIdx, peakGateIdx,
                        thresholdMin);
                getSetter().set_dynamicParam_hg_gate_threshold_high(timeslotSettingsIdx, peakGateIdx,
                        thresholdMax);

                for (EStream stream : EStream.values()) {
                    if (gate.isPeakEnabled(stream)) {
                        ++hardGateCount[stream.ordinal()];
                        // Peak bits sit after the largest possible number of signal slots.
                        // Example: with getSignalGateCountMax 7, peak slot 1 uses bit 8.
                        maskGateSelect[stream.ordinal()] |= 1
                                << (peakGateIdx + getProperties().getSignalGateCountMax());
                    }
                }
            }
        }

        // The counts cover both signal and peak slots, once for each stream they feed.
        getSetter().set_dynamicParam_gate_number_display(timeslotSettingsIdx,
                hardGateCount[EStream.DISPLAY_ON_REQUEST.ordinal()]);
        getSetter().set_dynamicParam_gate_number_stream(timeslotSettingsIdx,
                hardGateCount[EStream.DISPLAY_LOSSLESS.ordinal()]);
        getSetter().set_dynamicParam_gate_number_storage(timeslotSettingsIdx,
                hardGateCount[EStream.STORAGE.ordinal()]);

        getSetter().set_dynamicParam_fb_display_gate_select(timeslotSettingsIdx,
                maskGateSelect[EStream.DISPLAY_ON_REQUEST.ordinal()]); // gates visibles
        getSetter().set_dynamicParam_fb_lossless_gate_select(timeslotSettingsIdx,
                maskGateSelect[EStream.DISPLAY_LOSSLESS.ordinal()]); // gates sans perte
        getSetter().set_dynamicParam_fb_storage_gate_select(timeslotSettingsIdx,
                maskGateSelect[EStream.STORAGE.ordinal()]); // gates stockées
    }

    /**
     * Computes this salvo's FIR coefficients from its mode, the reception type and the platform's
     * apodization settings. Null means no filter.
     */
    private FiltreFIRUtil.FIRCoeff getFirCoeffs(ISalvoBase salvo) {
        // PA reception uses the PA frequency limits; conventional reception uses the mono limits.
        boolean multi = salvo.getTransducerReception().isPhasedArray();
        boolean apodization = getPlatormProperties().getFIRApodizationEnabled();
        double a0 = getPlatormProperties().getFIRApodizationCoefA0();
        double a1 = getPlatormProperties().getFIRApodizationCoefA1();
        double a2 = getPlatormProperties().getFIRApodizationCoefA2();
        double a3 = getPlatormProperties().getFIRApodizationCoefA3();
        double a4 = getPlatormProperties().getFIRApodizationCoefA4();
        // A mode not handled below throws HALUnsupportedOperationException.
        switch (salvo.getFIR().getFIRMode()) {
            // High-pass: the user's low cutoff with the platform's upper limit.
            case FIR_HIGHPASS: {
                double freqMax = multi ? getPlatormProperties().getPaFIRFreqMax()
                        : getPlatormProperties().getMonoERSeparatedFIRFreqMax();
                return FiltreFIRUtil
                        .computeCoeffsFir(salvo.getFIR().getMinFrequency(),
                                freqMax,
                                salvo.getTransducerReception().getSamplingFrequency(),
                                apodization,
                                a0,
                                a1,
                                a2,
                                a3,
                                a4);
            }

            // Low-pass: the platform's lower limit with the user's high cutoff.
            case FIR_LOWPASS: {
                double freqMin = multi ? getPlatormProperties().getPaFIRFreqMin()
                        : getPlatormProperties().getMonoERSeparatedFIRFreqMin();
                return FiltreFIRUtil
                        .computeCoeffsFir(freqMin,
                                salvo.getFIR().getMaxFrequency(),
                                salvo.getTransducerReception().getSamplingFrequency(),
                                apodization,
                                a0,
                                a1,
                                a2,
                                a3,
                                a4);
            }

            // Band-pass uses both of the user's cutoffs.
            case FIR_BANDPASS:
                return FiltreFIRUtil.computeCoeffsFir(salvo.getFIR().getMinFrequency(),
                        salvo.getFIR().getMaxFrequency(),
                        salvo.getTransducerReception().getSamplingFrequency(),
                        apodization,
                        a0,
                        a1,
                        a2,
                        a3,
                        a4);

            // Auto mode derives a centre frequency from the emission pulse width.
            case FIR_AUTO: {
                double centralFrequency = SettingsGeneratorDataTools
                        .computeCentralFrequency(salvo.getTransducerEmission().getPulseWidth());

                // TOFD pairs the mono lower limit with the upper default bound for the centre
                // frequency; otherwise the centre-frequency overload picks the band.
                return salvo.getTransducerReception().isTofd()
                        ? FiltreFIRUtil.computeCoeffsFir(getPlatormProperties().getMonoERSeparatedFIRFreqMin(),
                                FiltreFIRUtil.computeDefaultFIRFreqMinMax(centralFrequency)[1],
                                salvo.getTransducerReception().getSamplingFrequency(),
                                apodization,
                                a0,
                                a1,
                                a2,
                                a3,
                                a4)
                        : FiltreFIRUtil.computeCoeffsFir(centralFrequency,
                                salvo.getTransducerReception().getSamplingFrequency(),
                                apodization,
                                a0,
                                a1,
                                a2,
                                a3,
                                a4);
            }

            // Even with FIR off, conventional non-TOFD reception at exactly 100.0 gets the fixed
            // mono filter; every other case returns null.
            case FIR_OFF:
                if (!multi && !salvo.getTransducerReception().isTofd()
                        && Double.compare(salvo.getTransducerReception().getSamplingFrequency(),
                                100.0) == 0) {
                    return FiltreFIRUtil.computeCoeffsFir_Mono100Mhz();
                } else {
                    return null;
                }

            default:
                throw new HALUnsupportedOperationException();
        }
    }

    /**
     * Writes the trigger mode, the soft timers, encoder inhibition, the encoder step and auto-stop
     * from the trigger. It is static, so it needs only a trigger setter.
     */
    public static void initializeTrigger(IChunkTriggerSetter setter, ITrigger trigger, boolean autoStop) {

        IChunkTriggerSetter.Sq_acq_mode sq_acq_mode;
        int c_timer_soft;
        boolean codeur_inhib_actif;
        int c_cnt_top_coder;

        // Continuous mode uses the soft timer with the constant 2 and keeps the trigger's
        // inhibition flag.
        if (trigger.getType() == ETriggerType.CONTINUE) {
            sq_acq_mode = IChunkTriggerSetter.Sq_acq_mode.TIMER_SOFT;
            c_timer_soft = 2;
            codeur_inhib_actif = trigger.isInhibActive();
            c_cnt_top_coder = 0;
        } else if (trigger.getType() == ETriggerType.TIMER) {
            sq_acq_mode = IChunkTriggerSetter.Sq_acq_mode.TIMER_SOFT;
            // Example: frequency 30 gives 33.33 + 0.5, truncated to 33.
            c_timer_soft = (int) ((1000.0d / trigger.getTimerFrequency()) + 0.5d);
            codeur_inhib_actif = false;
            c_cnt_top_coder = 0;
        } else {
            // Any trigger type other than CONTINUE, TIMER or one of the three encoder inputs
            // aborts.
            switch (trigger.getType()) {
                case CODER_INPUT_1: {
                    sq_acq_mode = IChunkTriggerSetter.Sq_acq_mode.CODEUR1;
                    break;
                }
                case CODER_INPUT_2: {
                    sq_acq_mode = IChunkTriggerSetter.Sq_acq_mode.CODEUR2;
                    break;
                }
                case CODER_INPUT_3: {
                    sq_acq_mode = IChunkTriggerSetter.Sq_acq_mode.CODEUR3;
                    break;
                }

                default: {
                    throw new HALSettingsGeneratorDataInvalidException("Invalid trigger type");
                }
            }

            // Encoder modes take the step from the trigger, a soft timer of 1 and no inhibition.
            c_cnt_top_coder = trigger.getCoderStep();
            c_timer_soft = 1;
            codeur_inhib_actif = false;
        }

        // Same rounding as the timer mode; for example frequency 25 gives 40.
        setter.set_staticParam_c_timer_soft_visualization(
                (int) ((1000.0d / trigger.getVisualizationTimerFrequency()) + 0.5d));

        setter.set_staticParam_sq_acq_mode(sq_acq_mode);
        setter.set_staticParam_c_timer_soft(c_timer_soft);
        setter.set_staticParam_codeur_inhib_actif(codeur_inhib_actif);
        setter.set_staticParam_c_cnt_top_coder(c_cnt_top_coder);

        setter.set_auto_stop_recording(autoStop);
    }

    /**
     * Copies direction, frequency and enable flag of the simulated encoder for inputs 1 to 3 only;
     * the other inputs are skipped.
     */
    public static void initializeCoderSimu(IChunkCoderSetter setter, ICoderSimu coderSimu) {
        for (ECoderInput input : ECoderInput.values()) {
            // The input's index addresses the encoder fields in the buffer.
            switch (input) {
                case INPUT_1:
                case INPUT_2:
                case INPUT_3: {
                    setter.set_staticParam_c_simu_d(input.getIdx(), coderSimu.isDirectionInverted(input.getIdx()));
                    setter.set_staticParam_c_simu_v(input.getIdx(), coderSimu.getFrequence(input.getIdx()));
                    setter.set_staticParm_c_mux_coder(input.getIdx(), coderSimu.isSimuEnabled(input.getIdx()));
                    break;
                }

                default: {
                    break;
                }
            }
        }
    }

    /**
     * Writes each configured encoder input. A button input enables the long-press feature and its
     * reset mask. Plain inputs 1 to 3 get inversion and detection mode, and every present input
     * gets the filter settings. More than one button aborts.
     */
    public static void initializeCoder(IChunkCoderSetter setter,
            ICoder coder) {
        boolean coderButtonPresent = false;

        for (ECoderInput input : ECoderInput.values()) {
            // Inputs the encoder does not define are skipped and keep their defaults.
            ICoderInput coderInput = coder.getCoderInput(input);
            if (coderInput == null) {
                continue;
            }

            // The button branch does not check which input it is on.
            if (coderInput instanceof ICoderButton) {
                if (coderButtonPresent) {
                    throw new HALSettingsGeneratorDataInvalidException("Only one coder button allowed !");
                }
                coderButtonPresent = true;
                ICoderButton coderButton = (ICoderButton) coderInput;

                // The duration is written in the form given by getFwValue.
                setter.set_staticParam_rollscan_press_duration(coderButton.getLongPressDuration().getFwValue());
                setter.set_staticParam_rollscan_enable(true);
                setter.set_staticParam_inout_mux(true, true);

                // One bit per input reset by a long press. Example: inputs with indices 1 and 2
                // give 6.
                int coderInputFlag = 0;
                for (ECoderInput resetInput : coderButton.getCoderInputResetByLongPress()) {
                    coderInputFlag |= 1 << resetInput.getIdx();
                }
                setter.set_staticParam_rollscan_en_raz(coderInputFlag);
                setter.set_staticParam_c_state_coder_quadratureMode(input.getIdx(),
                        coderInput.getTopDetectionMode() == ECoderTopDetectionMode.QUADRATURE);
                setter.set_staticParam_c_state_coder_inputAB_inversion(input.getIdx(), false);
                setter.set_staticParam_c_invert_coder(input.getIdx(), false);
                setter.set_staticParam_c_state_coder_invert(input.getIdx(), false);
                // The button branch forces all inversion flags to false before writing the filter
                // settings.
                setter.setCoderConfiguration(input.getIdx(), coderInput.isFiltered(),
                        coderInput.getFilterMin(),
                        coderInput.getFilterMax());
            } else {
                // INPUT_TIME and INPUT_TRIGGER get only the filter settings; any other value not
                // listed throws UnsupportedOperationException.
                switch (input) {
                    case INPUT_1:
                    case INPUT_2:
                    case INPUT_3: {
                        setter.set_staticParam_c_invert_coder(input.getIdx(), false);
                        setter.set_staticParam_c_state_coder_invert(input.getIdx(), coderInput.isInverted());
                        setter.set_staticParam_c_state_coder_quadratureMode(input.getIdx(),
                                coderInput.getTopDetectionMode() == ECoderTopDetectionMode.QUADRATURE);
                        // This flag is set for CLOCK_AND_DIRECTION detection, and quadrature mode
                        // is set for QUADRATURE.
                        setter.set_staticParam_c_state_coder_inputAB_inversion(input.getIdx(),
                                coderInput.getTopDetectionMode() == ECoderTopDetectionMode.CLOCK_AND_DIRECTION);
                        break;
                    }

                    // No inversion or mode fields are written for these inputs.
                    case INPUT_TIME:
                    case INPUT_TRIGGER:
                        break;

                    default: {
                        throw new UnsupportedOperationException();
                    }
                }
                setter.setCoderConfiguration(input.getIdx(), coderInput.isFiltered(),
                        coderInput.getFilterMin(),
                        coderInput.getFilterMax());
            }
        }
    }

    /**
     * Maps the single active reception channel's physical index 0..3 to CV1..CV4. Any other index
     * throws HALInvalidValueException.
     */
    private static GekkoGenericFwStandardSettingsBufferWriter.Voie_remontee getConvChannel(
            ITransducerReception transducer) {
        // Zero or several active channels skip the switch and reach the final throw.
        if (transducer.getActiveChannels().size() == 1) {
            int element = transducer
                    .getChannelMapping(transducer.getActiveChannels().iterator().next());
            switch (element) {
                case 0:
                    return GekkoGenericFwStandardSettingsBufferWriter.Voie_remontee.CV1;
                case 1:
                    return GekkoGenericFwStandardSettingsBufferWriter.Voie_remontee.CV2;
                case 2:
                    return GekkoGenericFwStandardSettingsBufferWriter.Voie_remontee.CV3;
                case 3:
                    return GekkoGenericFwStandardSettingsBufferWriter.Voie_remontee.CV4;
                default:
                    throw new HALInvalidValueException("Conventional channel", element);
            }
        }
        // Thrown with null when the channel count is not exactly one.
        throw new HALInvalidValueException(null);
    }

    /**
     * PA pipe delay: the firmware base, plus A divided by the pulse's centre frequency, plus B
     * times the timeslot's largest emission delay.
     */
    private static double getPAPipeDelay(double pulseWidth, IGekkoGenericFwStandardProperties fwProperties,
            ITimeslotBase timeslot) {
        double result = fwProperties.getPAPipeDelay();
        double max = 0.0;

        // Only an ITimeslot carries emission delays; for other timeslots the delay term is 0.
        if (timeslot instanceof ITimeslot) {
            max = SettingsGeneratorDataTools.getDelayEmissionMax((ITimeslot) timeslot);
        }

        double centralFrequency = SettingsGeneratorDataTools.computeCentralFrequency(pulseWidth);

        // Example: base 1.0, A 0.5, centre frequency 5, B 1 and max delay 0.2 give 1.0 + 0.1 + 0.2
        // = 1.3.
        result += fwProperties.getPAOffsetEmission_A() / centralFrequency
                + fwProperties.getPAOffsetEmission_B() * max;

        return result;
    }

    /**
     * Conventional pipe delay: the firmware base, plus A divided by the pulse's centre frequency,
     * plus B as a constant term.
     */
    private static double getConvPipeDelay(double pulseWidth, IGekkoGenericFwStandardProperties fwProperties) {
        double result = fwProperties.getConvPipeDelay();

        double centralFrequency = SettingsGeneratorDataTools.computeCentralFrequency(pulseWidth);

        // Example: base 1.0, A 0.5, centre frequency 5 and B 0.3 give 1.0 + 0.1 + 0.3 = 1.4.
        result += fwProperties.getConvOffsetEmission_A() / centralFrequency
                + fwProperties.getConvOffsetEmission_B();

        return result;
    }

    /**
     * Turns on saturation detection for a stream only when that stream carries data (a nonzero
     * shot block size) and the settings ask for detection on it.
     */
    private void initializeSaturation(IFullSettingsDataGeneric data) {
        int shotSize = getAcquisitionInformationGenerator().getShotBlockSizeForStream(
                EStream.DISPLAY_ON_REQUEST,
                data);
        // An empty stream always gets false, whatever the settings request.
        getSetter().set_staticParam_bit_sat_en_display(
                shotSize != 0 ? data.isSaturationDetectionEnabled(EStream.DISPLAY_ON_REQUEST) : false);

        shotSize = getAcquisitionInformationGenerator().getShotBlockSizeForStream(
                EStream.DISPLAY_LOSSLESS,
                data);
        getSetter().set_staticParam_bit_sat_en_lossless(
                shotSize != 0 ? data.isSaturationDetectionEnabled(EStream.DISPLAY_LOSSLESS) : false);

        shotSize = getAcquisitionInformationGenerator().getShotBlockSizeForStream(
                EStream.STORAGE,
                data);
        getSetter().set_staticParam_bit_sat_en_storage(
                shotSize != 0 ? data.isSaturationDetectionEnabled(EStream.STORAGE) : false);
    }
}
