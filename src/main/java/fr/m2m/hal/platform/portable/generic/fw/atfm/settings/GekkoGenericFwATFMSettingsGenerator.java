/*
 * Builds the hardware settings buffer for an ATFM acquisition from a full settings object, and
 * estimates the acquisition information (frame sizes, processing durations, maximum shot rate) for
 * such an object. configure casts the input to IFullSettingsDataATFM and stores it as
 * currentFullData. It then resets the shared buffer writer for one timeslot per active emission
 * channel and runs SettingsComputerATFM. After that it writes stream headers, trigger, coder,
 * pulse voltage, calibration, gains and per-timeslot parameters. Partial configuration and gain
 * writing reuse currentFullData, so configure must come first. exportSettings dumps the buffer to
 * five files, and updateSettings stamps an id and pushes the whole buffer to the data provider.
 */
package fr.m2m.hal.platform.portable.generic.fw.atfm.settings;

import fr.cea.impact.core.LogSettings;
import fr.m2m.hal.AcquisitionInformation;
import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.exceptions.HALExportSettingsException;
import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.exceptions.HALTooManyData;
import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.fw.properties.IGenericFwATFMProperties;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.IAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.ISettingsGeneratorPortable;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardSettingsGenerator;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.settings.data.interfaces.base.EStream;
import fr.m2m.hal.settings.data.interfaces.base.IGate;
import fr.m2m.hal.settings.data.interfaces.base.ITrigger;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsAcquisitionTrigger;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsDataStreamEnabled;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGain;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * The goal of this class is to generate settings data from a FullSettingsData instance.<br/>
 * This generated data can be export to a file, or sent to hardware for settings the acquisition system.<br/>
 * It also computes the acquisition information matching the settings.
 * </p>
 * 
 * @param <SettingsBufferWriter> the hardware settings writer, where all settings are written
 */

public abstract class GekkoGenericFwATFMSettingsGenerator<SettingsBufferWriter extends GekkoGenericFwATFMSettingsBufferWriter> implements ISettingsGeneratorPortable {

	/**
	 * Frame sizes from the anonymous generator are rounded up to a multiple of this value.
	 */
	protected static final int FRAME_SIZE_PADDING_BLOCK_SIZE = 8;

	/**
	 * Returned by the generator's getFrameHeaderSize, so in every stream header the shot block
	 * starts at byte 70 and the max block at 70 plus the shot size.
	 */
	static final int FRAME_HEADER_SIZE = 70; // Taille de l'entête de la frame (nb octets jusqu'à l'adresse du premier SHOT/MAX)

	/**
	 * Evaluated once when the class is initialised, by calling into SettingsComputerATFM.
	 */
	protected static final int extraSettingsSize = SettingsComputerATFM.getProfilerBlockSize();
	protected static final int extraSettingsOffset = 1024 * 128; // 128ko

	// ===============================================================================================================

	private final IPlatformProperties platformProperties;
	private final IGenericFwATFMProperties fwProperties;
	/**
	 * Null until configure runs; the no-argument getAcquisitionInformation, every configurePartial
	 * call and both gain writers read it.
	 */
	private IFullSettingsDataATFM currentFullData = null;

	private final IPlatformTools tools;
	private final IDataProvider dataProvider;
	private final IHardwareEpromManager hardwareEpromManager;
	/**
	 * Not final because it is created lazily by getAcquisitionInformationGenerator.
	 */
	private IAcquisitionInformationGenerator acquisitionInformationGenerator;
	private final SettingsBufferWriter settingsBufferWriter;

	// ===============================================================================================================

	public GekkoGenericFwATFMSettingsGenerator(IPlatformProperties platformProperties, IGenericFwATFMProperties gekkoFWATFMProperties, IPlatformTools tools, IDataProvider dataProvider,
			SettingsBufferWriter settingsBufferWriter, IHardwareEpromManager hardwareEpromManager) {
		this.platformProperties = platformProperties;
		this.fwProperties = gekkoFWATFMProperties;
		this.tools = tools;
		this.dataProvider = dataProvider;
		this.hardwareEpromManager = hardwareEpromManager;
		this.settingsBufferWriter = settingsBufferWriter;
	}

	/**
	 * Every setter call in this class goes through this one writer, so all steps fill the same
	 * buffer.
	 */
	protected SettingsBufferWriter getSetter() {
		return settingsBufferWriter;
	}

	// ===============================================================================================================

	public static IAcquisitionInformation getAcquisitionInformation(IPlatformProperties platformProperties, IHALFirmwareProperties fwProperties, IPlatformTools tools, IFullSettingsData fullSettingsGeneratorData) {

		// Both estimated processing durations are scaled up by 2% before they are reported.
		final double tolerance = 1.02;

		IFullSettingsDataATFM data = (IFullSettingsDataATFM) fullSettingsGeneratorData;

		int frameSize = SettingsComputerATFM.getFrameSize(data);

		// All three streams share one frame size; a stream that is not enabled reports 0 instead.
		int displayFrameSize = data.isStreamEnabled(EStream.DISPLAY_ON_REQUEST) ? frameSize : 0;
		int losslessFrameSize = data.isStreamEnabled(EStream.DISPLAY_LOSSLESS) ? frameSize : 0;
		int storageFrameSize = data.isStreamEnabled(EStream.STORAGE) ? frameSize : 0;

		// Fixed layout: one salvo with a shot count of 64, so every per-salvo array below holds
		// exactly one entry.
		int salvoCount = 1;
		
		int[] shotCountPerSalvo = new int[] {64};
		
		// Maximum shot rate is 1,000,000 divided by delay plus depth, e.g. delay 20 and depth 80
		// give 1,000,000 / 100 = 10,000; the division is in double, so a zero sum gives Infinity
		// rather than an exception.
		double[] prfShotUTMaxPerSalvo =	new double[] {1000000d / (data.getSamplingDelay() + data.getSamplingDepth())};

		double[] processTriggerDuration = new double[] {computeProcessTriggerDuration(tools, data) * tolerance};
		double[] processTriggerDurationFromPRF = new double[] {computeProcessTriggerDurationPRF(tools, data) * tolerance};

		// The single salvo carries no gates.
		IGate[][] gates = new IGate[][] { {}};

		// Uses the raw sampling frequency, while both duration estimators work with half of it.
		double[] digitFrequency = new double[] {data.getTransducerReception().getSamplingFrequency()};

		return createAcquisitonInformation(
				displayFrameSize,
				losslessFrameSize,
				storageFrameSize,
				salvoCount,
				shotCountPerSalvo,
				prfShotUTMaxPerSalvo,
				processTriggerDuration,
				processTriggerDurationFromPRF,
				digitFrequency,
				gates,
				platformProperties.getStorageSpeedMax(),
				data.getTrigger(),
				platformProperties.getPrfMin()
				);
	}

	@Override
	public IAcquisitionInformation getAcquisitionInformation(IFullSettingsData fullSettingsGeneratorData) {
		// Delegates to the static version with this instance's platform properties, firmware
		// properties and tools.
		return getAcquisitionInformation(platformProperties, fwProperties, tools, fullSettingsGeneratorData);
	}

	@Override
	public IAcquisitionInformation getAcquisitionInformation() {
		// Reports on whatever was passed to the last configure call.
		return getAcquisitionInformation(currentFullData);
	}

	/**
	 * Only forwards its arguments, in the same order, to the AcquisitionInformation constructor.
	 */
	private static AcquisitionInformation createAcquisitonInformation(
			int displayFrameSize,
			int losslessFrameSize,
			int storageFrameSize,
			int salvoCount,
			int[] shotCountPerSalvo,
			double[] prfShotUTMaxPerSalvo,
			double[] processTriggerDuration,
			double[] processTriggerDurationFromPRF,
			double[] digitFrequency,
			IGate[][] gates,
			double storageSpeedMax, 
			ITrigger trigger,
			double platformPrfMin) {
		return new AcquisitionInformation(
				displayFrameSize,
				losslessFrameSize,
				storageFrameSize,
				salvoCount,
				shotCountPerSalvo,
				prfShotUTMaxPerSalvo,
				processTriggerDuration,
				processTriggerDurationFromPRF,
				digitFrequency,
				gates,
				storageSpeedMax, 
				trigger,
				platformPrfMin);
	}

	/**
	 * Estimates the processing time per trigger as the sum of five parts: FMC acquisition, a
	 * per-channel loop for the water surface, the same loop for the material surface, profile
	 * extraction and transfer. Delay and depth become per-channel sample counts using half the
	 * sampling frequency, truncated by the int casts; e.g. frequency 100 gives 50, delay 10 gives
	 * t0 = 500 and depth 20 gives deltaT = 1000.
	 */
	private static double computeProcessTriggerDuration(IPlatformTools tools, IFullSettingsDataATFM data) {
		// Estimation du temps de traitement (durées en us)

		double samplingFrequency = data.getTransducerReception().getSamplingFrequency() / 2.0; // MHz
		int channels = data.getTransducerReception().getActiveChannels().size(); // nombre de canaux du transducteur
		// 1600; it only appears in the first term of duration_acq_fmc.
		double freqDdr2 = 800.0 * 2;

		// Nombres d'échantillons par canal (valeurs temporelles * fréquence)
		int t0 = (int) (data.getSamplingDelay() * samplingFrequency);
		int deltaT = (int) (data.getSamplingDepth() * samplingFrequency);

		// Every processing step below divides an element count by this rate.
		double freqProcess = 100.;

		// Acquisition FMC + mise en forme + conversion
		double duration_acq_fmc = 1000000.0 * channels * channels * deltaT * 2.0 / (freqDdr2 * 1024 * 1024)
				+ channels * deltaT / samplingFrequency
				+ channels * t0;

		// Supplies the interval and raw extents of the water and material regions;
		// SettingsComputerATFM recomputes them on each call.
		SettingsComputerATFM.SettingsATFMInformation infos = SettingsComputerATFM.preComputeSettings(data);

		int length_int_water = infos.water_length_int_x * infos.water_length_int_z;
		int length_int_material = infos.material_length_int_x * infos.material_length_int_z;
		int linesBufferSizeRaw_water = infos.water_length_raw_x * infos.water_length_raw_z;
		int linesBufferSizeRaw_material = infos.material_length_raw_x * infos.material_length_raw_z;

		// Durée lecture des chaines FMC
		double duration_acq_rffmc = 8.0 * deltaT / samplingFrequency;

		// Durée ftp pour extraction surface eau
		double duration_int_water = length_int_water / freqProcess;
		double duration_ftp_loop_water = 0.0;
		// For each ech from 1 to channels, the step costs the larger of the chain read and the
		// row-to-lines time, plus the larger of the interval time and the tof-lines time left
		// over. With raw 10 x 100, interval 500 and duration_acq_rffmc 160, both steps of a
		// 2-channel run cost 160 + max(5, 10·ech − 160) = 165, so the loop totals 330.
		for (int ech = 1; ech <= channels; ech++) {
			double duration_tof_lines = linesBufferSizeRaw_water / freqProcess * ech;
			double duration_row2lines = 2.0 * infos.water_length_raw_x * ech / freqProcess;
			double duration = Math.max(duration_acq_rffmc, duration_row2lines);
			duration_ftp_loop_water += duration + Math.max(duration_int_water, duration_tof_lines - duration);
		}

		// Durée ftp pour extraction surface acier
		double duration_int_material = length_int_material / freqProcess;
		double duration_ftp_loop_material = 0.0;
		// Same per-channel formula as the water loop, fed with the material extents.
		for (int ech = 1; ech <= channels; ech++) {
			double duration_tof_lines = linesBufferSizeRaw_material / freqProcess * ech;
			double duration_row2lines = 2.0 * infos.material_length_raw_x * ech / freqProcess;
			double duration = Math.max(duration_acq_rffmc, duration_row2lines);
			duration_ftp_loop_material += duration + Math.max(duration_int_material, duration_tof_lines - duration);
		}

		// Extraction des profils
		double duration_proc_profil = length_int_water / freqProcess;
		// Transfert vers le MicroBlaze
		double duration_transfert = infos.water_length_raw_x * 2.0 / freqProcess;

		// Plain sum of the five parts; the caller multiplies it by the 2% tolerance.
		return duration_acq_fmc + duration_ftp_loop_water + duration_ftp_loop_material + duration_proc_profil + duration_transfert;
	}

	/**
	 * Same model as computeProcessTriggerDuration, but deltaT is the number of samples in one PRF
	 * period and t0 is zero, so the channels * t0 term drops out. A PRF of 0 makes the period
	 * Infinity, and the int cast then saturates deltaT to Integer.MAX_VALUE.
	 */
	private static double computeProcessTriggerDurationPRF(IPlatformTools tools, IFullSettingsDataATFM data) {
		// Estimation du temps de traitement sur la durée d'un tir (durées en us)

		double samplingFrequency = data.getTransducerReception().getSamplingFrequency() / 2.0; // MHz
		int channels = data.getTransducerReception().getActiveChannels().size(); // nombre de canaux du transducteur
		double freqDdr2 = 800.0 * 2;

		// Nombres d'échantillons par canal (valeurs temporelles * fréquence)
		double prfDuration = 1.0 / data.getPRF();
		int t0 = 0;
		int deltaT = (int) (prfDuration * samplingFrequency);

		double freqProcess = 100.;

		// Acquisition FMC + mise en forme + conversion
		double duration_acq_fmc = 1000000.0 * channels * channels * deltaT * 2.0 / (freqDdr2 * 1024 * 1024)
				+ channels * deltaT / samplingFrequency
				+ channels * t0;

		SettingsComputerATFM.SettingsATFMInformation infos = SettingsComputerATFM.preComputeSettings(data);

		int length_int_water = infos.water_length_int_x * infos.water_length_int_z;
		int length_int_material = infos.material_length_int_x * infos.material_length_int_z;
		int linesBufferSizeRaw_water = infos.water_length_raw_x * infos.water_length_raw_z;
		int linesBufferSizeRaw_material = infos.material_length_raw_x * infos.material_length_raw_z;

		// Durée lecture des chaines FMC
		double duration_acq_rffmc = 8.0 * deltaT / samplingFrequency;

		// Durée ftp pour extraction surface eau
		double duration_int_water = length_int_water / freqProcess;
		double duration_ftp_loop_water = 0.0;
		for (int ech = 1; ech <= channels; ech++) {
			double duration_tof_lines = linesBufferSizeRaw_water / freqProcess * ech;
			double duration_row2lines = 2.0 * infos.water_length_raw_x * ech / freqProcess;
			double duration = Math.max(duration_acq_rffmc, duration_row2lines);
			duration_ftp_loop_water += duration + Math.max(duration_int_water, duration_tof_lines - duration);
		}

		// Durée ftp pour extraction surface acier
		double duration_int_material = length_int_material / freqProcess;
		double duration_ftp_loop_material = 0.0;
		for (int ech = 1; ech <= channels; ech++) {
			double duration_tof_lines = linesBufferSizeRaw_material / freqProcess * ech;
			double duration_row2lines = 2.0 * infos.material_length_raw_x * ech / freqProcess;
			double duration = Math.max(duration_acq_rffmc, duration_row2lines);
			duration_ftp_loop_material += duration + Math.max(duration_int_material, duration_tof_lines - duration);
		}

		// Extraction des profils
		double duration_proc_profil = length_int_water / freqProcess;
		// Transfert vers le MicroBlaze
		double duration_transfert = infos.water_length_raw_x * 2.0 / freqProcess;

		return duration_acq_fmc + duration_ftp_loop_water + duration_ftp_loop_material + duration_proc_profil + duration_transfert;
	}

	private IGenericFwATFMProperties getProperties() {
		return fwProperties;
	}

	// ===============================================================================================================

	private void setHeaderDisplay(IFullSettingsData fullData) {
		int shotSize = getAcquisitionInformationGenerator().getShotBlockSizeForStream(EStream.DISPLAY_ON_REQUEST, fullData);
		int maxSize = getAcquisitionInformationGenerator().getMaxBlockSizeForStream(EStream.DISPLAY_ON_REQUEST, fullData);
		int frameSize = getAcquisitionInformationGenerator().getFrameSize(EStream.DISPLAY_ON_REQUEST, fullData);
		if (frameSize > 0 && frameSize <= getProperties().getFrameSizeMax(EStream.DISPLAY_ON_REQUEST)) {
			// The flags tell whether a max block and a shot block are present, in that order.
			getSetter().set_staticParam_fb_display_block_select(maxSize != 0, shotSize != 0);
			getSetter().set_staticParam_size_frame_display(frameSize);
			getSetter().set_staticParam_addr_shot_display(getAcquisitionInformationGenerator().getFrameHeaderSize());
			getSetter().set_staticParam_size_shot_display(shotSize);
			if (maxSize > 0) {
				getSetter().set_staticParam_addr_max_display(getAcquisitionInformationGenerator().getFrameHeaderSize() + shotSize);
				getSetter().set_staticParam_size_max_display(maxSize);
			} else {
				getSetter().set_staticParam_addr_max_display(0);
				getSetter().set_staticParam_size_max_display(0);
			}
		} else {
			throw new HALTooManyData(frameSize, getProperties().getFrameSizeMax(EStream.DISPLAY_ON_REQUEST));
		}
	}

	/**
	 * Unlike the display header, the max address and size are written without a check, so with a
	 * max block of 0 the max address is still 70 plus the shot size.
	 */
	private void setHeaderStorage(IFullSettingsData fullData) {
		int shotSize = getAcquisitionInformationGenerator().getShotBlockSizeForStream(EStream.STORAGE, fullData);
		int maxSize = getAcquisitionInformationGenerator().getMaxBlockSizeForStream(EStream.STORAGE, fullData);
		int frameSize = getAcquisitionInformationGenerator().getFrameSize(EStream.STORAGE, fullData);
		if (frameSize > 0 && frameSize <= getProperties().getFrameSizeMax(EStream.STORAGE)) {
			getSetter().set_staticParam_fb_storage_block_select(maxSize != 0, shotSize != 0);
			getSetter().set_staticParam_size_frame_storage(frameSize);
			getSetter().set_staticParam_addr_shot_storage(getAcquisitionInformationGenerator().getFrameHeaderSize());
			getSetter().set_staticParam_size_shot_storage(shotSize);
			getSetter().set_staticParam_addr_max_storage(getAcquisitionInformationGenerator().getFrameHeaderSize() + shotSize);
			getSetter().set_staticParam_size_max_storage(maxSize);
		} else {
			throw new HALTooManyData(frameSize, getProperties().getFrameSizeMax(EStream.STORAGE));
		}
	}

	/**
	 * Lossless stream header, laid out the same way as the storage header.
	 */
	private void setHeaderStreaming(IFullSettingsData fullData) {
		int shotSize = getAcquisitionInformationGenerator().getShotBlockSizeForStream(EStream.DISPLAY_LOSSLESS, fullData);
		int maxSize = getAcquisitionInformationGenerator().getMaxBlockSizeForStream(EStream.DISPLAY_LOSSLESS, fullData);
		int frameSize = getAcquisitionInformationGenerator().getFrameSize(EStream.DISPLAY_LOSSLESS, fullData);
		if (frameSize > 0 && frameSize <= getProperties().getFrameSizeMax(EStream.DISPLAY_LOSSLESS)) {
			getSetter().set_staticParam_fb_lossless_block_select(maxSize != 0, shotSize != 0);
			getSetter().set_staticParam_size_frame_lossless(frameSize);
			getSetter().set_staticParam_addr_shot_lossless(getAcquisitionInformationGenerator().getFrameHeaderSize());
			getSetter().set_staticParam_size_shot_lossless(shotSize);
			getSetter().set_staticParam_addr_max_lossless(getAcquisitionInformationGenerator().getFrameHeaderSize() + shotSize);
			getSetter().set_staticParam_size_max_lossless(maxSize);
		} else {
			throw new HALTooManyData(frameSize, getProperties().getFrameSizeMax(EStream.DISPLAY_LOSSLESS));
		}
	}

	// ===============================================================================================================

	private IAcquisitionInformationGenerator getAcquisitionInformationGenerator() {
		// Created once on first use and then reused for every later header computation.
		if (acquisitionInformationGenerator == null) {
			acquisitionInformationGenerator = new IAcquisitionInformationGenerator() {

				@Override
				public int getShotBlockSizeForStream(EStream enumStream, IFullSettingsData data) {
					// The stream argument is ignored, so every stream gets the same shot block
					// size.
					return SettingsComputerATFM.preComputeSettings((IFullSettingsDataATFM) data).shotBlockSize;
				}

				@Override
				public int getMaxBlockSizeForStream(EStream enumStream, IFullSettingsData data) {
					// No max block for ATFM, so the max size is always 0.
					return 0;
				}

				@Override
				public int getFrameSize(EStream enumStream, IFullSettingsData fullSettingsGeneratorData) {
					// Frame size is header plus shot block plus max block, then 4 and 2 more
					// bytes, then padding.
					int result = getFrameHeaderSize() + getShotBlockSizeForStream(enumStream, fullSettingsGeneratorData) + getMaxBlockSizeForStream(enumStream, fullSettingsGeneratorData);

					result += 4;
					result += 2;

					// align on 8 bytes
					if (result % FRAME_SIZE_PADDING_BLOCK_SIZE != 0) {
						result += FRAME_SIZE_PADDING_BLOCK_SIZE - (result % FRAME_SIZE_PADDING_BLOCK_SIZE);
					}
					return result;
				}

				@Override
				public int getFrameHeaderSize() {
					return FRAME_HEADER_SIZE;
				}

				@Override
				public IAcquisitionInformation getAcquisitionInformation(IFullSettingsData fullSettingsGeneratorData) {
					// Only the block-size methods of this generator are meant to be used;
					// acquisition information comes from the outer class.
					throw new UnsupportedOperationException();
				}
			};
		}
		return acquisitionInformationGenerator;
	}

	// ===============================================================================================================

	@Override
	public void configure(IFullSettingsData fullData) {

		// Any other settings type fails here with ClassCastException. The data is stored before
		// any writing, so it stays stored even if a later step throws.
		IFullSettingsDataATFM data = (IFullSettingsDataATFM) fullData;
		currentFullData = data;
		// Chaque voie est activée par timeslot
		int totalTimeslotCount = data.getTransducerEmission().getActiveChannels().size();

		// Resets the buffer first so every later setter overrides a known default; sized by the
		// emission channel count.
		getSetter().initializeWithDefaultValues(totalTimeslotCount);

		// Linéarisation du gain analogique PA
		hardwareEpromManager.linearizePaAnalogicGain(getSetter());

		SettingsComputerATFM atfmSettingsComputer = new SettingsComputerATFM(getSetter());
		// Writes the derived ATFM values into the same setter; its signal sample count is read
		// back later for the digitisation depth.
		atfmSettingsComputer.computeSettings(data);

		getSetter().set_staticParam_settings_version(fwProperties.getFrameVersion());

		// Headers are written only for enabled streams; any of them can throw HALTooManyData and
		// leave the buffer partly written.
		if (data.isStreamEnabled(EStream.DISPLAY_ON_REQUEST)) {
			setHeaderDisplay(data);
		}
		if (data.isStreamEnabled(EStream.DISPLAY_LOSSLESS)) {
			setHeaderStreaming(data);
		}
		if (data.isStreamEnabled(EStream.STORAGE)) {
			setHeaderStorage(data);
		}

		// Trigger and coder use the same helpers as the trigger partial configuration.
		GekkoGenericFwStandardSettingsGenerator.initializeTrigger(getSetter(), data.getTrigger(), data.isAcquisitionAutoStopped());

		GekkoGenericFwStandardSettingsGenerator.initializeCoder(getSetter(), data.getCoder());

		// The simulated coder is written only when one is set.
		if (data.getCoderSimu() != null) { // TODO : c'est sale, pas de non nul TODO : mettre l'initialisation dans le initializeWithDefaultValues ?
			GekkoGenericFwStandardSettingsGenerator.initializeCoderSimu(getSetter(), data.getCoderSimu());
		}

		// Subclass hook for pulse voltage, called on the same writer.
		initializePulseVoltage(getSetter(), data);

		// The single calibration is wrapped in a one-element list, and the writer is passed for
		// both setter parameters.
		GekkoGenericFwStandardSettingsGenerator.initializeTransducerCalibration(
				getSetter(), getSetter(),
				Collections.singletonList(data.getTransducerCalibration()));

		// Nombre de canaux dynamiques
		getSetter().set_staticParam_sq_time_slot_number(totalTimeslotCount);

		// Relies on currentFullData being stored above, because initializeGain loops over its
		// emission channels.
		initializeGain(data.getAnalogicGainOnElementaryChannel(), data.getFirstNumericGainOnSum(), data.getSecondNumericGainOnSum());

		// Each timeslot gets the profile gain, with 0 as its second value.
		initializeGainProfil(data.getNumericGainOnSumOfProfil(), 0); //TODO pourquoi 0 ???

		getSetter().set_staticParam_gl_sampling_pa(data.getTransducerReception().getSamplingFrequency());

		// Together with the next call, the count is set to 1, matching the single salvo reported
		// by getAcquisitionInformation.
		getSetter().set_staticParam_indice_time_slot_max_rafale(1, 0);

		getSetter().set_staticParam_rafales_actives_qty(1);

		// The loop runs as many times as this collection has elements, so timeslot i takes the
		// i-th emission channel in iteration order.
		Iterator<Integer> activeChEIterator = data.getTransducerEmission().getActiveChannels().iterator();

		for (int timeslotIdx = 0; timeslotIdx < totalTimeslotCount; ++timeslotIdx) {

			// The same select value of 31 is written for the storage, lossless and display
			// streams.
			getSetter().set_dynamicParam_fb_storage_tfm_select(timeslotIdx, 31);

			getSetter().set_dynamicParam_fb_lossless_tfm_select(timeslotIdx, 31);
			getSetter().set_dynamicParam_fb_display_tfm_select(timeslotIdx, 31);

			// TODO : Utilité d'activer plusieurs PGs ?
			// TODO : si la remarque ci-dessus ne sert à rien : pourquoi ne pas limiter à 8?
			
			getSetter().set_dynamicParam_pg_pulse_width_pa(timeslotIdx, data.getTransducerEmission().getPulseWidth());
			// The second value, 100.0, is passed the same way as for the sampling delay below.
			getSetter().set_dynamicParam_pa_pipe_delay(timeslotIdx, fwProperties.getPAPipeDelay(), 100.0);

			// Voies Actives
			// Sur une RAFALE

			for (int iCh : data.getTransducerReception().getActiveChannels()) {
				// pg_paIndexTx réel
				getSetter().set_dynamicParam_ftp_rx_activ_ch(timeslotIdx, data.getTransducerReception().getChannelMapping(iCh), true);
				// sum_paIndexTx réel
				getSetter().set_dynamicParam_sum_active_ch(timeslotIdx, data.getTransducerReception().getChannelMapping(iCh), true);

			}
			// Each timeslot fires exactly one emission channel, mapped to its physical index.
			int realEmissionChannelIdx = data.getTransducerEmission().getChannelMapping(activeChEIterator.next());
			getSetter().set_dynamicParam_pg_activ_ch(timeslotIdx, realEmissionChannelIdx, true);

			// Aperture equals the number of active reception channels.
			getSetter().set_dynamicParam_sum_aperture(timeslotIdx, data.getTransducerReception().getActiveChannels().size());

			// A voir doc Sqr
			getSetter().set_dynamicParam_sq_digit_delay(timeslotIdx, data.getSamplingDelay(), 100.0);
			// Depth comes from the sample count computed by SettingsComputerATFM, not from the raw
			// sampling depth.
			getSetter().set_dynamicParam_sq_digit_depth(timeslotIdx, atfmSettingsComputer.getSignal_samples());
			getSetter().set_dynamicParam_sq_prf_value(timeslotIdx, data.getPRF());
		} // END for(int timeslotIdx = 0; timeslotIdx < totalTimeslotCount;
			// ++timeslotIdx)

	}

	// ===================================================================================================================================================

	@Override
	public void configurePartial(List<IPartialSettingsGeneratorData> partialSettingsGeneratorDataList) {
		// Applied in list order; an exception stops the loop with earlier entries already written.
		for (IPartialSettingsGeneratorData data : partialSettingsGeneratorDataList) {
			configurePartial(data);
		}
	}

	@Override
	public void configurePartial(IPartialSettingsGeneratorData partialData) {

		// Partial settings only patch a buffer that a full configure has already built.
		if (currentFullData == null) // TODO : Ce n'est pas une bonne solution, il faut controler depuis IHardwareController, si on a déjà appelé une configuration complête avant les configuration partielles
			throw new HALSettingsGeneratorDataInvalidException("Configure with an IFullSettingsGeneratorData instance before use partial configuration.");

		// Dispatch follows this order, so an object implementing several partial interfaces goes
		// to the first match.
		if (partialData instanceof IPartialSettingsAcquisitionTrigger) {
			configurePartial((IPartialSettingsAcquisitionTrigger) partialData);
		} else if (partialData instanceof IPartialSettingsGain) {
			configurePartial((IPartialSettingsGain) partialData);
		} else if (partialData instanceof IPartialSettingsDataStreamEnabled) {
			// The stream-enabled partial is accepted only to reject FMC; with FMC off it writes
			// nothing.
			IPartialSettingsDataStreamEnabled p = (IPartialSettingsDataStreamEnabled) partialData;
			if (p.isFMCEnabled()) {
				throw new HALUnsupportedOperationException("FMC mode is not supported with ATFM");
			}
		} else {
			throw new HALSettingsGeneratorDataInvalidException("Unknown partial settings type");
		}

	}

	/**
	 * Rewrites the three gains for every timeslot of the last full configuration.
	 */
	private void configurePartial(IPartialSettingsGain data) {
		initializeGain(data.getAnalogicGainOnElementaryChannel(), data.getFirstNumericGainOnSum(), data.getSecondNumericGainOnSum());
	}

	/**
	 * Rewrites trigger and coder only; the simulated coder keeps its values from configure.
	 */
	private void configurePartial(IPartialSettingsAcquisitionTrigger data) {
		GekkoGenericFwStandardSettingsGenerator.initializeTrigger(getSetter(), data.getTrigger(), data.isAcquisitionAutoStopped());
		GekkoGenericFwStandardSettingsGenerator.initializeCoder(getSetter(), data.getCoder());
	}

	// ===================================================================================================================================================

	// Abstract 

	protected abstract <T extends IChunkDigitizationPASetter> void initializePulseVoltage(T chunkSetter, IFullSettingsDataATFM data);

	// ===================================================================================================================================================

	private void initializeGain(double ana, double numSum1, double numSum2) {
		// Logs the three gain values before they are written.
		LogSettings.printLn("ana=" + ana + " numSum1=" + numSum1 + " numSum2=" + numSum2);

		// Writes one entry per timeslot of the last full configuration, one timeslot per active
		// emission channel.
		for (int timeslotSettingsIdx = 0; timeslotSettingsIdx < currentFullData.getTransducerEmission().getActiveChannels().size(); timeslotSettingsIdx++) {
			getSetter().set_dynamicParam_daca_offset(timeslotSettingsIdx, ana);
			getSetter().set_dynamicParam_dg_gain_m_value(timeslotSettingsIdx, numSum1);
			getSetter().set_dynamicParam_dg_gain_ajust_m_value(timeslotSettingsIdx, numSum2);
		}
	}

	/**
	 * Same per-timeslot loop as initializeGain, for the two profile gain fields.
	 */
	private void initializeGainProfil(double numSum1, double numSum2) {
		LogSettings.printLn(" numSum1=" + numSum1 + " numSum2=" + numSum2);

		for (int timeslotSettingsIdx = 0; timeslotSettingsIdx < currentFullData.getTransducerEmission().getActiveChannels().size(); timeslotSettingsIdx++) {
			getSetter().set_dynamicParam_dg_gain_w_value(timeslotSettingsIdx, numSum1);
			getSetter().set_dynamicParam_dg_gain_ajust_w_value(timeslotSettingsIdx, numSum2);
		}
	}

	// ===============================================================================================================

	@Override
	public void exportSettings(final File dstRootFolder) {

		// Five files with fixed names are written directly inside the destination folder.
		final File binFile = new File(dstRootFolder, "HAL_settings.bin");
		final File txtFile = new File(dstRootFolder, "HAL_settings.txt");
		final File txtFileLite = new File(dstRootFolder, "HAL_settings_lite.txt");
		final File txtFileOld = new File(dstRootFolder, "HAL_settings_old.txt");
		final File txtFileOldLite = new File(dstRootFolder, "HAL_settings_oldLite.txt");

		// Tracks the file in progress so the exception can report which file failed.
		File currentExportFile = null;

		try {
			currentExportFile = binFile;
			// Each file is deleted and recreated, so it always starts empty; the boolean results
			// are not checked.
			currentExportFile.delete();
			currentExportFile.createNewFile(); // TODO : Pourquoi on recrée les fichiers au lieu de les completer
			getSetter().writeBuffer(currentExportFile);

			currentExportFile = txtFile;
			currentExportFile.delete();
			currentExportFile.createNewFile();
			getSetter().exportSettings(currentExportFile, false);

			currentExportFile = txtFileLite;
			currentExportFile.delete();
			currentExportFile.createNewFile();
			getSetter().exportSettings(currentExportFile, true);

			currentExportFile = txtFileOld;
			currentExportFile.delete();
			currentExportFile.createNewFile();
			getSetter().exportSettingsOld(currentExportFile, false);

			currentExportFile = txtFileOldLite;
			currentExportFile.delete();
			currentExportFile.createNewFile();
			getSetter().exportSettingsOld(currentExportFile, true);

		} catch (Throwable t) {
			// Any Throwable, Errors included, is wrapped with the failing path; files already
			// written stay on disk.
			throw new HALExportSettingsException(currentExportFile.getAbsolutePath(), t);
		}
	}

	@Override
	public void updateSettings(int currentSettingsId) {
		// The cast keeps only the low 16 bits, e.g. id 70000 is stored as 4464.
		getSetter().set_staticParam_settings_id((short) currentSettingsId);
		// Sends the whole buffer, from offset 0 up to its capacity, to the data provider.
		dataProvider.updateSettings(getSetter().getBuffer(), 0, getSetter().getBuffer().capacity(), null, 0, 0);//Ecriture réelle
	}
}
