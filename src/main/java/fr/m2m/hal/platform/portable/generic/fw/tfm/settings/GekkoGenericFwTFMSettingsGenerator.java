/*
 * Builds the TFM firmware settings buffer and a packed time-of-flight (TOF) buffer from full
 * settings data, then hands both to the data provider. configure first wraps boost-enabled salvoes
 * in an emission decimator; configureInternal then fills the static parameters, the per-timeslot
 * parameters of each salvo in order, the TOF tables and the TCG curves, and keeps the data in an
 * agregator. Later partial updates go through that agregator and rewrite only the parameters they
 * touch, with global timeslot indices found by summing the timeslot counts of earlier salvoes.
 * updateSettings and exportSettings rely on the agregator and TOF buffer that configure leaves
 * behind. Subclasses supply the pulse voltage and pulse width encodings.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.settings;

import fr.cea.impact.core.utils.io.ByteBufferTools;
import fr.cea.impact.core.utils.maths.MathUtil;
import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.exceptions.HALExportSettingsException;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.fw.tools.tfm.IFwTFMTools;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.GekkoGenericFwGenericSettingsGenerator;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.IAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTransducerCalibrationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardSettingsGenerator;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.decimation.FullSettingsDataGenericSalvoAgregator;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.decimation.SalvoTFMEmissionDecimator;
import fr.m2m.hal.platform.portable.generic.fw.tfm.tools.AGekkoGenericFwTFMTools;
import fr.m2m.hal.platform.portable.generic.fw.tfm.tools.ITFMAreaPropertiesInternal;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.settings.data.implementations.agregator.FullSettingsDataGenericAgregator;
import fr.m2m.hal.settings.data.implementations.base.FIROff;
import fr.m2m.hal.settings.data.implementations.base.SalvoTFM;
import fr.m2m.hal.settings.data.implementations.base.TimeslotTFM;
import fr.m2m.hal.settings.data.implementations.base.TransducerEmission;
import fr.m2m.hal.settings.data.implementations.base.TransducerReception;
import fr.m2m.hal.settings.data.implementations.full.FullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.base.EAverageMode;
import fr.m2m.hal.settings.data.interfaces.base.EStream;
import fr.m2m.hal.settings.data.interfaces.base.ETfmEnvelopeMode;
import fr.m2m.hal.settings.data.interfaces.base.ISalvo;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.base.ITCGCurve;
import fr.m2m.hal.settings.data.interfaces.base.ITCGPoint;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslot;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslotBase;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslotTFM;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerCalibration;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsAcquisitionTrigger;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsDataStreamEnabled;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGain;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGates;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsPRF;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsTransducerEmission;
import fr.m2m.tools.SettingsGeneratorDataTools;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class GekkoGenericFwTFMSettingsGenerator<SettingsBufferWriter extends IGenericFwTFMSettingsBufferWriter>
		extends
			GekkoGenericFwGenericSettingsGenerator<SettingsBufferWriter, IGekkoFwTFMProperties> {
	private final ISettingsAjuster settingsAjuster;
	/**
	 * Receives the settings buffer and the TOF buffer in updateSettings.
	 */
	private final IDataProvider dataProvider;
	/**
	 * Used once per configureInternal call to linearize the PA analog gain in the settings buffer.
	 */
	private final IHardwareEpromManager hardwareEpromManager;
	protected final IPlatformTools tools;
	private final IFwTFMTools fwTools;

	/**
	 * Settings data from the last configureInternal call, later changed in place by partial
	 * settings; null until the first configure. Partial updates, acquisition information and
	 * export all read from it.
	 */
	private FullSettingsDataGenericAgregator agregator = null;
	/**
	 * Direct buffer holding each salvo's firmware TOF table back to back, fwTFMTofSizePerSalvo
	 * bytes per salvo; null until configure. Both put during configuration and the export methods
	 * move its position.
	 */
	private ByteBuffer tfmTOF = null;

	public GekkoGenericFwTFMSettingsGenerator(
			final IPlatformProperties platformProperties,
			final IGekkoFwTFMProperties fwProperties,
			final ISettingsAjuster settingsAjuster,
			final IPlatformTools tools, final IFwTFMTools fwTools,
			final IDataProvider dataProvider,
			final IAcquisitionInformationGenerator acquisitionInformationGenerator,
			final SettingsBufferWriter settingsBufferWriter,
			final IHardwareEpromManager hardwareEpromManager) {
		super(acquisitionInformationGenerator, settingsBufferWriter,
				fwProperties, platformProperties);
		this.settingsAjuster = settingsAjuster;
		this.dataProvider = dataProvider;
		this.tools = tools;
		this.fwTools = fwTools;
		this.hardwareEpromManager = hardwareEpromManager;
	}

	// ************
	// * Getter
	// ************
	protected final FullSettingsDataGenericAgregator getAgregator() {
		return agregator;
	}

	protected IFwTFMTools getFwTFMTools() {
		return fwTools;
	}

	@Override
	public void updateSettings(final int currentSettingsId) {
		// The id is narrowed to short, so values above 32767 wrap before they are written.
		this.getSetter().set_staticParam_settings_id((short) currentSettingsId);

		// Sends the whole settings buffer and the whole TOF buffer; before any configure the TOF
		// buffer is null and is passed with size 0.
		this.dataProvider.updateSettings(this.getSetter().getBuff(), 0,
				this.getSetter().getBuff().capacity(), this.tfmTOF, 0,
				this.tfmTOF != null ? this.tfmTOF.capacity() : 0);
	}

	@Override
	public IAcquisitionInformation getAcquisitionInformation(
			final IFullSettingsData fullSettingsGeneratorData) {
		// Applies the same decimation as configure, so the information describes what the firmware
		// would actually be given for this data.
		return this.getAcquisitionInformationGenerator().getAcquisitionInformation(
				createSettingsWithEmissionDecimator(fullSettingsGeneratorData));
	}

	@Override
	public IAcquisitionInformation getAcquisitionInformation() {
		// The agregator holds the salvoes as configured, already decimated.
		return this.getAcquisitionInformationGenerator().getAcquisitionInformation(getAgregator());
	}

	/**
	 * Static and stateless: returns a view of the data in which each boost-enabled salvo is
	 * wrapped with an emission decimator of factor 4 and every other salvo is kept as is. Each
	 * salvo is cast to ISalvoTFM, so a non-TFM salvo fails with ClassCastException. The salvo
	 * order is kept, which the index-based code below depends on.
	 */
	public static IFullSettingsData createSettingsWithEmissionDecimator(
			final IFullSettingsData fullSettingsGeneratorData) {

		final IFullSettingsDataGeneric fromData = (IFullSettingsDataGeneric) fullSettingsGeneratorData;
		final List<ISalvoBase> salvoes = new ArrayList<>();
		
		for (final ISalvoBase aSalvo : fromData.getSalvoes()) {
			ISalvoTFM salvoTFM = (ISalvoTFM) aSalvo;
			if (salvoTFM.isBoostEnabled()) {
				salvoes.add(new SalvoTFMEmissionDecimator(salvoTFM, 4));
			} else {
				salvoes.add(salvoTFM);
			}
		}
		return new FullSettingsDataGenericSalvoAgregator(fromData, salvoes);
	}

	/**
	 * Final, so every full configuration passes through the decimation step; configureInternal can
	 * be called directly to skip it.
	 */
	@Override
	public final void configure(final IFullSettingsData fullSettingsGeneratorData) {
		configureInternal(createSettingsWithEmissionDecimator(fullSettingsGeneratorData));
	}

	/**
	 * Order matters: the buffer is reset with defaults sized for the total timeslot count before
	 * any static or per-timeslot value is written.
	 */
	public void configureInternal(final IFullSettingsData fullSettingsGeneratorData) {
		final IFullSettingsDataGeneric data = (IFullSettingsDataGeneric) fullSettingsGeneratorData;

		// Set first, so a nested header-only configure replaces it with the placeholder data.
		this.agregator = new FullSettingsDataGenericAgregator(data);

		// No salvo: configure header-only settings with a placeholder salvo
		if(data.getSalvoes().isEmpty()) {
			// The nested call goes through configure again; the placeholder data now holds at
			// least one salvo, so this branch is not taken a second time.
			configure(createSettingsHeaderOnly(data));
			return;
		}

		// Summed over every salvo; global timeslot indices run from 0 to this count minus 1.
		final int totalTimeslotCount = SettingsGeneratorDataTools
				.totalTimeslotCount(data);
		
		this.getSetter().initializeWithDefaultValues(
				totalTimeslotCount);

		getSetter().set_staticParam_settings_version(
				getProperties().getFrameVersion());

		// Runs right after the defaults, before any gain or timeslot value is set.
		this.hardwareEpromManager.linearizePaAnalogicGain(this.getSetter());
		initializeBlockInfo(data);
		getSetter().set_staticParam_sq_time_slot_number(totalTimeslotCount);
		GekkoGenericFwStandardSettingsGenerator.initializeTrigger(this.getSetter(), data.getTrigger(), data.isAcquisitionAutoStopped());
		GekkoGenericFwStandardSettingsGenerator.initializeCoder(this.getSetter(), data.getCoder());
		// Coder simulation is optional; when it is null no value is written for it and the
		// defaults stay.
		if(data.getCoderSimu() != null)
			GekkoGenericFwStandardSettingsGenerator.initializeCoderSimu(this.getSetter(), data.getCoderSimu());
			
		
		initializePulseVoltage(getSetter(), data);
		initializeTransducerCalibration(this.getSetter(), data.getTransducerCalibrations());

		// Global index of this salvo's first timeslot; it grows by each salvo's timeslot count at
		// the end of the loop.
		int timeslotSettingsIdxOffset = 0;

		// Active salvo count and TFM image count are both the number of salvoes: one image per
		// salvo.
		getSetter()
				.set_staticParam_rafales_actives_qty(data.getSalvoes().size());
		getSetter().set_staticParam_tfm_img_qty(data.getSalvoes().size());

		// Byte offset of the current salvo's emission TOF table inside tfmTOF.
		int fwTOFESalvoOffset = 0;
		int fwTOFRSalvoOffset = 0;
		// Running count of timeslots up to and including the current salvo (an exclusive end
		// index, not a last index).
		int lastTimeSlotIndexOfCurrentRafale = 0;

		// Bytes reserved per salvo in the TOF buffer. Example: 100 TOF points max and 64 PA
		// channels give 100*2*64*2 = 25600 bytes, so three salvoes allocate 76800 bytes.
		final int fwTFMTofSizePerSalvo = getProperties().getTFMTofCountMax()
				* 2 * getPlatormProperties().getCountOfPAChannelMax() * 2;
		this.tfmTOF = ByteBuffer.allocateDirect(fwTFMTofSizePerSalvo
				* data.getSalvoes().size());

		for (int salvoIdx = 0; salvoIdx < data.getSalvoes().size(); salvoIdx++) {
			final ISalvoTFM aSalvo = (ISalvoTFM) data.getSalvoes().get(salvoIdx);

			final double pulseWidth = aSalvo.getTransducerEmission()
					.getPulseWidth();
			final double samplingFrequency = aSalvo.getTransducerReception()
					.getSamplingFrequency();
			// Reception must be phased array; this is checked before anything is written for the
			// salvo.
			if (!aSalvo.getTransducerReception().isPhasedArray()) {
				throw new HALSettingsGeneratorDataInvalidException(
						"Conventional transducer not supported !");
			}
			// These are static parameters written once per salvo, so with several salvoes each
			// later salvo overwrites the earlier value.
			this.getSetter().set_staticParam_gl_sampling_pa(samplingFrequency);
			this.getSetter().set_staticParam_iir_e(aSalvo.isIirFilterEnabled());

			// Gains of this salvo apply to its global index range, e.g. a salvo of 5 timeslots at
			// offset 3 covers 3 to 7 inclusive.
			initializeGain(
					aSalvo,
					timeslotSettingsIdxOffset + 0,
					timeslotSettingsIdxOffset + aSalvo.getTimeslotCount() - 1);

			for (int timeslotIdx = 0; timeslotIdx < aSalvo.getTimeslotCount(); timeslotIdx++) {
				final ITimeslotTFM timeslot = aSalvo
						.getTimeslot(timeslotIdx);
				final int timeslotSettingsIdx = timeslotSettingsIdxOffset
						+ timeslotIdx;

				// Depends only on the salvo, so every timeslot of the salvo gets the same
				// digitized depth.
				final int samplingDepth = this.tools.computeDigitSampleCount(
						samplingFrequency, aSalvo.getSamplingDepth());
				this.getSetter().set_dynamicParam_sq_digit_depth(
						timeslotSettingsIdx, samplingDepth);
				this.getSetter().set_dynamicParam_sq_prf_value(
						timeslotSettingsIdx, aSalvo.getPRF());

				// Emission must also be phased array; a conventional emitter throws at its first
				// timeslot.
				if (aSalvo.getTransducerEmission().isPhasedArray()) {
					this.getSetter().set_dynamicParam_pa_pipe_delay(
							timeslotSettingsIdx,
							getPAPipeDelay(pulseWidth, getProperties(),
									timeslot), samplingFrequency);
					this.getSetter().set_dynamicParam_pg_pulse_width_pa(
							timeslotSettingsIdx, pulseWidth);

					// Every emission channel of the platform is cleared first, so only the
					// channels this timeslot lists end up active.
					for (final int realChannel : MathUtil.count(getPlatormProperties()
							.getCountOfPAChannelEmissionMax())) {
						this.getSetter().set_dynamicParam_pg_activ_ch(
								timeslotSettingsIdx, realChannel, false);
					}
					// Active channels are logical indices; the emission channel mapping turns each
					// into the physical channel whose flag is set.
					for (final int channel : timeslot
							.getEmissionActiveChannels()) {
						final int channelMapping = aSalvo
								.getTransducerEmission().getChannelMapping(
										channel);
						this.getSetter().set_dynamicParam_pg_activ_ch(
								timeslotSettingsIdx, channelMapping, true);
					}

					// Same clear-then-set pattern for the reception summation channels, with the
					// reception mapping.
					for (final int realChannel : MathUtil.count(getPlatormProperties()
							.getCountOfPAChannelReceptionMax())) {
						this.getSetter().set_dynamicParam_sum_active_ch(
								timeslotSettingsIdx, realChannel, false);
					}
					for (final int channel : timeslot
							.getReceptionActiveChannels()) {
						final int channelMapping = aSalvo
								.getTransducerReception().getChannelMapping(
										channel);
						this.getSetter().set_dynamicParam_sum_active_ch(
								timeslotSettingsIdx, channelMapping, true);
					}

					// The delay is read at the logical channel and written at the mapped physical
					// channel.
					for (final int channelIdx : timeslot
							.getEmissionActiveChannels()) {
						final int realChannelIdx = aSalvo
								.getTransducerEmission().getChannelMapping(
										channelIdx);
						this.getSetter().set_dynamicParam_loisRetardEmission_pa(
								timeslotSettingsIdx, realChannelIdx,
								timeslot.getEmissionDelay(channelIdx));
					}
					// The sum aperture is the number of reception active channels of this
					// timeslot.
					final int aperture = timeslot.getReceptionActiveChannels()
							.size();
					this.getSetter().set_dynamicParam_sum_aperture(
							timeslotSettingsIdx, aperture);
				} else {
					throw new HALSettingsGeneratorDataInvalidException(
							"Conventional transducer not supported !");
				}
			}

			final ISalvoTFM salvo;
			// A salvo that also implements ISalvo is rejected even though it was already accepted
			// as an ISalvoTFM.
			if (aSalvo instanceof ISalvo) {
				throw new HALSettingsGeneratorDataInvalidException(
						"Unsupported type of salvo \"" + aSalvo.getClass()
								+ "\"");
			} else if (aSalvo instanceof ISalvoTFM) {
				salvo = aSalvo;
			} else {
				throw new HALSettingsGeneratorDataInvalidException(
						"Unknown type of salvo \"" + aSalvo.getClass() + "\"");
			}

			// FMC gating and TFM pixel dimensions cover the same inclusive global range as the
			// gains above.
			enableFMC(salvo, salvo.isFMCEnabled(), timeslotSettingsIdxOffset
					+ 0, timeslotSettingsIdxOffset + aSalvo.getTimeslotCount()
					- 1);
			setTFMDimensions(salvo, timeslotSettingsIdxOffset + 0,
					timeslotSettingsIdxOffset + aSalvo.getTimeslotCount() - 1);

			lastTimeSlotIndexOfCurrentRafale += salvo.getTimeslotCount();

			// Echo-dynamic processing is on for the salvo when any stream asks for X or Z
			// echo-dynamics.
			final boolean enableEchoDyn = mustEnableTFMEchoDyn(salvo);
			final boolean enableMultiSalvoes = data.getSalvoes().size() > 1;

			// With identical emission and reception TOF, both tables share one offset; otherwise
			// reception starts half a salvo block later. Example: 64 channels and 100 points give
			// emission offset 0 and reception offset 64*100*2 = 12800.
			fwTOFRSalvoOffset = salvo.isTofERIdentical() ? fwTOFESalvoOffset
					: fwTOFESalvoOffset
							+ getPlatormProperties().getCountOfPAChannelMax()
							* getProperties().getTFMTofCountMax() * 2;

			// put appends at the buffer's current position, so salvo tables are packed in loop
			// order; the offsets above advance by fwTFMTofSizePerSalvo, so they line up with the
			// data when each converted table fills that size.
			this.tfmTOF.put(getFwTFMTools().convertCivaTofToFWTof(salvo.getTof(),
					getPlatormProperties().getCountOfPAChannelMax(),
					getProperties().getTFMTofCountMax(), salvo));

			// Per-stream bit masks: bit 0 pixel data, bit 1 echo-dynamic X, bit 2 echo-dynamic Z.
			// Example: pixel data plus echo-dynamic Z gives 0x05.
			int displayOnRequestFlags = 0;
			int displayLosslessFlags = 0;
			int storageFlags = 0;
			for (EStream stream : EStream.values()) {
				int flags = 0;
				if (salvo.isPixelDataEnabled(stream)) {
					flags |= 0x01;
				}
				if (salvo.isEchoDynXEnabled(stream)) {
					flags |= 0x02;
				}
				if (salvo.isEchoDynZEnabled(stream)) {
					flags |= 0x04;
				}
				switch (stream) {
					case DISPLAY_ON_REQUEST :
						displayOnRequestFlags = flags;
						break;
					case DISPLAY_LOSSLESS :
						displayLosslessFlags = flags;
						break;
					case STORAGE :
						storageFlags = flags;
						break;
					// Reached only if EStream gains a value not handled here.
					default :
						throw new HALInternalException("Unknown stream <"
								+ stream.toString() + "> !");
				}
			}


			// The salvo number is 1-based and the value is the salvo's last global timeslot index.
			// Example: salvoes of 3 and 5 timeslots give (1, 2) then (2, 7).
			getSetter()
					.set_staticParam_indice_time_slot_max_rafale(salvoIdx + 1,
							lastTimeSlotIndexOfCurrentRafale - 1);

			// Second pass over the same timeslots, run after the salvo-wide values (TOF offsets,
			// stream flags, running count) are known.
			for (int timeslotIdx = 0; timeslotIdx < salvo.getTimeslotCount(); timeslotIdx++) {
				final ITimeslotTFM timeslot = salvo
						.getTimeslot(timeslotIdx);
				final int timeslotSettingsIdx = timeslotSettingsIdxOffset
						+ timeslotIdx;

				this.getSetter().set_dynamicParam_ft_opt_echoDyn(
						timeslotSettingsIdx, enableEchoDyn);
				this.getSetter().set_dynamicParam_ftp_opt_multiSalvoes(
						timeslotSettingsIdx, enableMultiSalvoes);

				// Timeslot count of the salvo minus one, the same for each of its timeslots.
				this.getSetter().set_dynamicParam_ftp_nbr_seq(
						timeslotSettingsIdx, salvo.getTimeslotCount() - 1);

				// Exclusive end count, unlike the max index above: 3 then 8 for salvoes of 3 and 5
				// timeslots.
				this.getSetter().set_dynamicParam_sq_tfm_seq_tsn(
						timeslotSettingsIdx, lastTimeSlotIndexOfCurrentRafale);

				this.getSetter().set_dynamicParam_ftp_offset_tofe_tab(
						timeslotSettingsIdx, fwTOFESalvoOffset);
				this.getSetter().set_dynamicParam_ftp_offset_tofr_tab(
						timeslotSettingsIdx, fwTOFRSalvoOffset);
				this.getSetter().set_dynamicParam_fb_display_tfm_select(
						timeslotSettingsIdx, displayOnRequestFlags);
				this.getSetter().set_dynamicParam_fb_lossless_tfm_select(
						timeslotSettingsIdx, displayLosslessFlags);
				this.getSetter().set_dynamicParam_fb_storage_tfm_select(
						timeslotSettingsIdx, storageFlags);
				
				// The digitization delay and the TFM digitization delay both get the salvo delay
				// plus its offset.
				this.getSetter().set_dynamicParam_sq_digit_delay(
						timeslotSettingsIdx,
						salvo.getSamplingDelay() + salvo.getSamplingDelayOffset(),
						samplingFrequency);
				
				this.getSetter().set_dynamicParam_FTP_Digit_delay(
						timeslotSettingsIdx,
						salvo.getSamplingDelay() + salvo.getSamplingDelayOffset(),
						samplingFrequency);

				this.getSetter().set_dynamicParam_TFM_em(timeslotSettingsIdx,
						salvo.getEnvelopeMode());
				// The Hilbert FIR coefficients are written only when an envelope mode is selected.
				if (salvo.getEnvelopeMode() != ETfmEnvelopeMode.OFF) {
					this.getSetter()
							.set_dynamicParam_TFM_FIR_hilbert_coeff(
									timeslotSettingsIdx,
									salvo.getEnvelopeFilterCoef());
				}

				// -
				// Beam
				// -
				if (salvo.isTofERIdentical()) {
					// With identical emission and reception TOF, each emission active channel
					// index (unmapped) is flagged; otherwise only the timeslot's emission TOF grid
					// index is flagged.
					for (final int channelIdx : timeslot
							.getEmissionActiveChannels()) {
						this.getSetter().set_dynamicParam_ftp_tx_activ_ch(
								timeslotSettingsIdx, channelIdx, true);
					}
				} else {
					this.getSetter().set_dynamicParam_ftp_tx_activ_ch(
							timeslotSettingsIdx,
							timeslot.getEmissionTofGridIndex(), true);
				}

				// Unlike the transmit flags, the receive flags use the reception channel mapping.
				for (final int channelIdx : timeslot
						.getReceptionActiveChannels()) {
					this.getSetter().set_dynamicParam_ftp_rx_activ_ch(
							timeslotSettingsIdx,
							salvo.getTransducerReception().getChannelMapping(
									channelIdx), true);
				}

				// With TCG curves, DAC is enabled with the smallest gain offset of the salvo's
				// curves, and the curve block id is the salvo index, matching the salvoIdx*1024
				// column offset in initializeTCG.
				if (!salvo.getTCGCurves().isEmpty()) {
					this.getSetter().set_dynamicParam_dacd_e(timeslotSettingsIdx,
							true);
					this.getSetter().set_dynamicParam_dacd_offset(
							timeslotSettingsIdx,
							this.findMinOffset(salvo.getTCGCurves()));
					this.getSetter().set_dynamicParam_dacd_curvesblock_id(
							timeslotSettingsIdx, salvoIdx);
				}
			}

			// Curves are written once per salvo, after its timeslots.
			initializeTCG(salvo, salvoIdx);

			timeslotSettingsIdxOffset += aSalvo.getTimeslotCount();
			// Advances by the full per-salvo block, whether or not emission and reception share a
			// table.
			fwTOFESalvoOffset += fwTFMTofSizePerSalvo;

		}
	}

	/**
	 * Derives the split of the TFM image into zones A and B from the TOF grid size and the
	 * firmware TOF limit, then writes the same counts to each global timeslot from min to max
	 * inclusive.
	 */
	protected void setTFMDimensions(final ISalvoTFM salvo,
			final int timeslotSettingIdxMin, final int timeslotSettingIdxMax) {
		final ITFMAreaPropertiesInternal tfmAreaPropertiesInternal = AGekkoGenericFwTFMTools
				.computeTFMAreaPropertiesInternal(salvo.getTofXCount(),
						salvo.getTofYCount(), getProperties()
								.getTFMTofCountMax());
		final int pixel_qty_x_1 = tfmAreaPropertiesInternal.getTofX();
		final int pixel_qty_x_2 = tfmAreaPropertiesInternal.getPixelX();
		final int pixel_qty_zA_1 = tfmAreaPropertiesInternal.getTofZa();
		final int pixel_qty_zA_2 = tfmAreaPropertiesInternal.getPixelZa();
		final int pixel_qty_zB_1 = tfmAreaPropertiesInternal.getTofZb();
		final int pixel_qty_zB_2 = tfmAreaPropertiesInternal.getPixelZb();
		final int pixel_qty_z_ab1 = tfmAreaPropertiesInternal.getTofZ();
		final int pixel_qty_z_ab2 = tfmAreaPropertiesInternal.getPixelZ();

		// The computed total pixel count along Z must equal the salvo's pixel Y count, or the
		// settings are rejected.
		if (pixel_qty_z_ab2 != salvo.getPixelYCount()) {
			throw new HALInternalException("Invalid TFM settings !");
		}

		for (int timeslotSettingsIdx = timeslotSettingIdxMin; timeslotSettingsIdx <= timeslotSettingIdxMax; timeslotSettingsIdx++) {

			this.getSetter().set_dynamicParam_ftp_pixel_qty_x_a1(
					timeslotSettingsIdx, pixel_qty_x_1);
			this.getSetter().set_dynamicParam_ftp_pixel_qty_z_a1(
					timeslotSettingsIdx, pixel_qty_zA_1);
			this.getSetter().set_dynamicParam_ftp_pixel_qty_x_a2(
					timeslotSettingsIdx, pixel_qty_x_2);
			this.getSetter().set_dynamicParam_ftp_pixel_qty_z_a2(
					timeslotSettingsIdx, pixel_qty_zA_2);

			// Zones A and B share the X counts; only their Z counts differ.
			this.getSetter().set_dynamicParam_ftp_pixel_qty_x_b1(
					timeslotSettingsIdx, pixel_qty_x_1);
			this.getSetter().set_dynamicParam_ftp_pixel_qty_z_b1(
					timeslotSettingsIdx, pixel_qty_zB_1);

			this.getSetter().set_dynamicParam_ftp_pixel_qty_x_b2(
					timeslotSettingsIdx, pixel_qty_x_2);
			this.getSetter().set_dynamicParam_ftp_pixel_qty_z_b2(
					timeslotSettingsIdx, pixel_qty_zB_2);

			this.getSetter().set_dynamicParam_ftp_pixel_qty_x_ab2(
					timeslotSettingsIdx, pixel_qty_x_2);
			this.getSetter().set_dynamicParam_ftp_pixel_qty_z_ab2(
					timeslotSettingsIdx, pixel_qty_z_ab2);

			// Each zone's pixel total is its X count times its Z count, e.g. 4 by 3 gives 12.
			this.getSetter().set_dynamicParam_ftp_pixel_qty_a1(
					timeslotSettingsIdx, pixel_qty_x_1 * pixel_qty_zA_1);
			this.getSetter().set_dynamicParam_ftp_pixel_qty_b1(
					timeslotSettingsIdx, pixel_qty_x_1 * pixel_qty_zB_1);
			this.getSetter().set_dynamicParam_ftp_pixel_qty_a2(
					timeslotSettingsIdx, pixel_qty_x_2 * pixel_qty_zA_2);
			this.getSetter().set_dynamicParam_ftp_pixel_qty_b2(
					timeslotSettingsIdx, pixel_qty_x_2 * pixel_qty_zB_2);
			this.getSetter().set_dynamicParam_ftp_pixel_qty_ab1(
					timeslotSettingsIdx, pixel_qty_x_1 * pixel_qty_z_ab1);
			this.getSetter().set_dynamicParam_ftp_pixel_qty_ab2(
					timeslotSettingsIdx, pixel_qty_x_2 * pixel_qty_z_ab2);

		}
	}

	/**
	 * Builds a copy of the data with one placeholder salvo of two timeslots so a configuration
	 * with no real salvo still yields a complete buffer. Emission and reception are phased array
	 * with channels 0 and 1 mapped to themselves, which passes the phased-array checks in
	 * configureInternal.
	 */
	private FullSettingsDataGeneric createSettingsHeaderOnly(IFullSettingsDataGeneric data) {
		FullSettingsDataGeneric fakeData = new FullSettingsDataGeneric(data);

		final SalvoTFM fakeSalvo = new SalvoTFM(2);
		fakeSalvo.fir = new FIROff();
		fakeSalvo.prf = 0.002;
		fakeSalvo.samplingDelay = 0.0d;
		fakeSalvo.samplingDepth = 5.0d;
		fakeSalvo.tofXCount = 2;
		fakeSalvo.tofYCount = 2;
		fakeSalvo.pixelXCount = 8;
		fakeSalvo.pixelYCount = 8;
		fakeSalvo.tof = ByteBuffer.allocate(8);
		fakeSalvo.isPixelDataEnabled[EStream.DISPLAY_ON_REQUEST.ordinal()] =true;
		// Identical emission and reception TOF make both TOF offsets equal for the placeholder.
		fakeSalvo.isTOFERIdentical = true;
		fakeData.salvoes.add(fakeSalvo);

		final TransducerEmission fakeTransducerEmission=new TransducerEmission();
		fakeTransducerEmission.activeChannels.add(0);
		fakeTransducerEmission.activeChannels.add(1);
		fakeTransducerEmission.channelsMapping.put(0, 0);
		fakeTransducerEmission.channelsMapping.put(1, 1);
		fakeTransducerEmission.isPhasedArray=true;
		fakeTransducerEmission.pulseTension=20d;
		fakeTransducerEmission.pulseWidth=0d;

		fakeSalvo.transducerEmission=fakeTransducerEmission;

		final TransducerReception fakeTransducerReception = new TransducerReception();
		fakeTransducerReception.averageMode=EAverageMode.DISABLED;
		fakeTransducerReception.activeChannels.add(0);
		fakeTransducerReception.activeChannels.add(1);
		fakeTransducerReception.channelsMapping.put(0, 0);
		fakeTransducerReception.channelsMapping.put(1, 1);
		fakeTransducerReception.isPhasedArray=true;
		fakeTransducerReception.samplingFrequency=100d;
		fakeTransducerReception.tofd = false;

		fakeSalvo.transducerReception=fakeTransducerReception;

		// Each placeholder timeslot emits on one channel and receives on both channels.
		final TimeslotTFM fakeTimeslot1 = new TimeslotTFM();
		fakeTimeslot1.emissionActiveChannels.add(0);
		fakeTimeslot1.receptionActiveChannels.add(0);
		fakeTimeslot1.receptionActiveChannels.add(1);
		fakeSalvo.timeslots[0]=fakeTimeslot1;

		final TimeslotTFM fakeTimeslot2 = new TimeslotTFM();
		fakeTimeslot2.emissionActiveChannels.add(1);
		fakeTimeslot2.receptionActiveChannels.add(0);
		fakeTimeslot2.receptionActiveChannels.add(1);
		fakeSalvo.timeslots[1]=fakeTimeslot2;

		return fakeData;
	}

	private boolean mustEnableTFMEchoDyn(final ISalvoTFM salvo) {
		for (final EStream stream : EStream.values()) {
			if (salvo.isEchoDynXEnabled(stream)
					|| salvo.isEchoDynZEnabled(stream)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Static. A null list writes nothing. For each phased-array calibration, the balancing gain of
	 * each active channel is written at that channel index, without any mapping. A conventional
	 * calibration throws, after the calibrations before it have already been written.
	 */
	public static void initializeTransducerCalibration(
			final IChunkTransducerCalibrationPASetter setterPA,
			List<ITransducerCalibration> data) {

		if (data == null) {
			return;
		}
		for (final ITransducerCalibration tc : data) {
			if (tc.isPhasedArray()) {
				for (final int channelIdx : tc.getActiveChannels()) {
					setterPA.set_staticParam_cg_gain_channel_ch(channelIdx,
							tc.getBalancingGain(channelIdx));
				}
			} else {
				throw new HALSettingsGeneratorDataInvalidException(
						"Conventional transducer not supported !");
			}
		}
	}

	/**
	 * Applies new gains to one salvo only. Its first global timeslot index is the sum of the
	 * timeslot counts of earlier salvoes; e.g. counts 3 and 5 with salvo index 1 give the range 3
	 * to 7. The gains come from the partial data, not from the salvo.
	 */
	private void configurePartial(final IPartialSettingsGain data) {
		final ISalvoBase aSalvo = getAgregator().getSalvoes().get(
				data.getSalvoIdx());

		int timeslotSettingsIdxMin = 0;
		for (int salvoIdx = 0; salvoIdx < data.getSalvoIdx(); salvoIdx++) {
			final ISalvoBase salvo = getAgregator().getSalvoes().get(salvoIdx);
			timeslotSettingsIdxMin += salvo.getTimeslotCount();
		}
		final int timeslotSettingsIdxMax = timeslotSettingsIdxMin
				+ aSalvo.getTimeslotCount() - 1;

		initializeGain(aSalvo, data.getAnalogicGainOnElementaryChannel(),
				data.getFirstNumericGainOnSum(),
				data.getSecondNumericGainOnSum(), timeslotSettingsIdxMin,
				timeslotSettingsIdxMax);
	}

	/**
	 * Requires phased-array reception. The boost flag is taken from the salvo, which must be an
	 * ISalvoTFM, and the analog offset and both numeric sum gains are written to each timeslot in
	 * the inclusive range.
	 */
	private void initializeGain(final ISalvoBase aSalvo, double ana,
			double numSum1, double numSum2, int timeslotSettingIdxMin,
			int timeslotSettingIdxMax) {
		if (aSalvo.getTransducerReception().isPhasedArray()) {
			this.getSetter().setBoostEnabled(((ISalvoTFM)aSalvo).isBoostEnabled());
			for (int timeslotSettingsIdx = timeslotSettingIdxMin; timeslotSettingsIdx <= timeslotSettingIdxMax; timeslotSettingsIdx++) {
				this.getSetter().set_dynamicParam_daca_offset(
						timeslotSettingsIdx, ana);
				this.getSetter().set_dynamicParam_dg_gain_value(
						timeslotSettingsIdx, numSum1);
				this.getSetter().set_dynamicParam_dg_gain_ajust_value(
						timeslotSettingsIdx, numSum2);
			}
		} else {
			throw new HALUnsupportedOperationException(
					"Conventional transducer not supported by TFM Fw");
		}
	}

	/**
	 * Reads the three gains from the salvo itself and delegates to the overload above.
	 */
	private void initializeGain(final ISalvoBase aSalvo,
			int timeslotSettingIdxMin, int timeslotSettingIdxMax) {
			double ana = aSalvo.getAnalogicGainOnElementaryChannel();
			double numSum1 = aSalvo.getFirstNumericGainOnSum();
			double numSum2 = aSalvo.getSecondNumericGainOnSum();
			this.initializeGain(aSalvo, ana, numSum1, numSum2,
					timeslotSettingIdxMin, timeslotSettingIdxMax);
	}

	@Override
	public void configurePartial(
			final List<IPartialSettingsGeneratorData> partialSettingsGeneratorDataList) {
		// Items are applied one by one in list order; an exception stops the remaining ones.
		for (final IPartialSettingsGeneratorData data : partialSettingsGeneratorDataList) {
			this.configurePartial(data);
		}
	}

	@Override
	public void configurePartial(
			final IPartialSettingsGeneratorData partialSettingsGeneratorData) {
		// Stored in the agregator before dispatch, so the handlers below read data that already
		// holds the new values.
		this.agregator.setPartialSettings(partialSettingsGeneratorData);

		// The first matching interface wins; an object implementing several partial interfaces is
		// handled only as the first one in this order.
		if (partialSettingsGeneratorData instanceof IPartialSettingsAcquisitionTrigger) {
			this.configurePartial((IPartialSettingsAcquisitionTrigger) partialSettingsGeneratorData);
		} else if (partialSettingsGeneratorData instanceof IPartialSettingsGain) {
			this.configurePartial((IPartialSettingsGain) partialSettingsGeneratorData);
		} else if (partialSettingsGeneratorData instanceof IPartialSettingsGates) {
			this.configurePartial((IPartialSettingsGates) partialSettingsGeneratorData);
		} else if (partialSettingsGeneratorData instanceof IPartialSettingsPRF) {
			this.configurePartial((IPartialSettingsPRF) partialSettingsGeneratorData);
		} else if (partialSettingsGeneratorData instanceof IPartialSettingsDataStreamEnabled) {
			this.configurePartial((IPartialSettingsDataStreamEnabled) partialSettingsGeneratorData);
			// Stream changes also change block sizes, so the block information is rebuilt from the
			// agregator.
			initializeBlockInfo(agregator);
		} else if (partialSettingsGeneratorData instanceof IPartialSettingsTransducerEmission) {
			this.configurePartial((IPartialSettingsTransducerEmission) partialSettingsGeneratorData);
		} else {
			throw new HALSettingsGeneratorDataInvalidException(
					"Unknown partial settings type");
		}
	}

	/**
	 * Writes the new PRF to each timeslot of the chosen salvo, over the same global range as the
	 * gain update.
	 */
	private void configurePartial(final IPartialSettingsPRF data) {
		final ISalvoBase aSalvo = this.agregator.getSalvoes().get(
				data.getSalvoIdx());

		int timeslotSettingsIdxMin = 0;
		for (int salvoIdx = 0; salvoIdx < data.getSalvoIdx(); salvoIdx++) {
			final ISalvoBase salvo = this.agregator.getSalvoes()
					.get(salvoIdx);
			timeslotSettingsIdxMin += salvo.getTimeslotCount();
		}
		final int timeslotSettingsIdxMax = timeslotSettingsIdxMin
				+ aSalvo.getTimeslotCount() - 1;

		for (int timeslotSettingsIdx = timeslotSettingsIdxMin; timeslotSettingsIdx <= timeslotSettingsIdxMax; timeslotSettingsIdx++) {
			this.getSetter().set_dynamicParam_sq_prf_value(
					timeslotSettingsIdx, data.getPRF());
		}
	}

	private void configurePartial(
			final IPartialSettingsDataStreamEnabled data) {
		// The agregator has already refused a bad salvo index (setPartialSettings), for every
		// partial kind.
		if (data.getSalvoIdx() < 0
				|| data.getSalvoIdx() >= this.getAgregator().getSalvoes()
						.size()) {
			throw new HALSettingsGeneratorDataInvalidException(
					"Invalid salvo index !");
		}
		// The FMC flag is read from the agregator's salvo, then the FMC gates are rewritten over
		// its range.
		final ISalvoTFM salvo = (ISalvoTFM) this.agregator.getSalvoes().get(
				data.getSalvoIdx());

		int timeslotSettingsIdxMin = 0;
		for (int salvoIdx = 0; salvoIdx < data.getSalvoIdx(); salvoIdx++) {
			final ISalvoBase aSalvo = this.agregator.getSalvoes().get(
					salvoIdx);
			timeslotSettingsIdxMin += aSalvo.getTimeslotCount();
		}
		final int timeslotSettingsIdxMax = timeslotSettingsIdxMin
				+ salvo.getTimeslotCount() - 1;

		enableFMC(salvo, salvo.isFMCEnabled(), timeslotSettingsIdxMin,
				timeslotSettingsIdxMax);
	}

	private void configurePartial(
			final IPartialSettingsAcquisitionTrigger data) {
		// Reapplies trigger and coder only; the coder simulation set in configureInternal is not
		// changed.
		GekkoGenericFwStandardSettingsGenerator.initializeTrigger(this.getSetter(), data.getTrigger(), data.isAcquisitionAutoStopped());
		GekkoGenericFwStandardSettingsGenerator.initializeCoder(this.getSetter(), data.getCoder());
	}

	/**
	 * Recomputed from the whole agregator, so the values of every salvo are rewritten, not only
	 * the changed one.
	 */
	private void configurePartial(final IPartialSettingsTransducerEmission data) {
		this.initializePulseVoltage(getSetter(), this.agregator);
		this.initializePulseWidth(getSetter(), this.agregator);
	}

	/**
	 * Called during full configuration and on transducer emission updates; the subclass writes the
	 * pulse voltage.
	 */
	protected abstract <T extends IChunkDigitizationPASetter> void initializePulseVoltage(
			T setter, IFullSettingsDataGeneric data);

	/**
	 * Called only on transducer emission updates; during full configuration the pulse width is
	 * written per timeslot instead.
	 */
	protected abstract <T extends IChunkDigitizationPASetter> void initializePulseWidth(
			T setter, IFullSettingsDataGeneric data);

	private void configurePartial(final IPartialSettingsGates data) {
		throw new HALSettingsGeneratorDataInvalidException(
				"IPartialSettingsGates not supported !");
	}

	/**
	 * Base firmware pipe delay plus A divided by the central frequency derived from the pulse
	 * width, plus B times the largest emission delay. For a timeslot that is not an ITimeslot the
	 * largest delay is 0, so only the first two terms remain.
	 */
	private static double getPAPipeDelay(final double pulseWidth,
			final IGekkoFwTFMProperties fwProperties, ITimeslotBase timeslot) {
		double result = fwProperties.getPAPipeDelay();
		double max = 0;
		if(timeslot instanceof ITimeslot) {
			max = SettingsGeneratorDataTools.getDelayEmissionMax((ITimeslot) timeslot);
		}
		final double centralFrequency = SettingsGeneratorDataTools
				.computeCentralFrequency(pulseWidth);
		result += fwProperties.getPAOffsetEmission_A() / centralFrequency
				+ fwProperties.getPAOffsetEmission_B() * max;
		return result;
	}

	@Override
	public void exportSettings(final File dstRootFolder) {
		// Each salvo i gets three files numbered i+1: the TOF as given, the firmware TOF as CSV,
		// and the firmware TOF as raw binary. Existing files are deleted and recreated first. Any
		// failure is wrapped in HALExportSettingsException.
		super.exportSettings(dstRootFolder);
		try {
			for (int i = 0; i < this.getAgregator().getSalvoes().size(); i++) {
				final File tofCivaCsvFile = new File(dstRootFolder,
						"HAL_TfmTofCiva_#" + (i + 1) + ".csv");
				final File tofFwCsvFile = new File(dstRootFolder,
						"HAL_TfmTofFw_#" + (i + 1) + ".csv");
				final File binTofFile = new File(dstRootFolder, "HAL_TfmTof_#"
						+ (i + 1) + ".bin");

				tofCivaCsvFile.delete();
				tofCivaCsvFile.createNewFile();

				tofFwCsvFile.delete();
				tofFwCsvFile.createNewFile();

				exportTFMTofToCSV(tofCivaCsvFile, tofFwCsvFile, i);

				binTofFile.delete();
				binTofFile.createNewFile();
				exportTFMTofToBin(binTofFile, i);
			}
		} catch (final Throwable t) {
			throw new HALExportSettingsException("Error during Tof export", t);
		}
	}

	private void exportTFMTofToCSV(final File csvTofCiva, final File csvTofFw,
			final int salvoIdx) {
		final ISalvoTFM salvo = (ISalvoTFM) this.getAgregator().getSalvoes().get(
				salvoIdx);
		this.getFwTFMTools().exportCivaTofToCSV(csvTofCiva, salvo.getTof(), salvo);

		final int fwTFMTofSizePerSalvo = getProperties().getTFMTofCountMax()
				* 2 * getPlatormProperties().getCountOfPAChannelMax() * 2;
		// Moves the shared buffer's position to the salvo's block; slice then starts there, and
		// the limit trims it to one salvo.
		this.tfmTOF.position(salvoIdx * fwTFMTofSizePerSalvo);

		ByteBuffer tfmTofSalvo = this.tfmTOF.slice();
		// Native byte order is set on the slice read for the CSV export only; the binary export
		// keeps the slice's default order.
		tfmTofSalvo.order(ByteOrder.nativeOrder());
		tfmTofSalvo.limit(fwTFMTofSizePerSalvo);
		this.getFwTFMTools().exportFwTofToCSV(csvTofFw, tfmTofSalvo,
				getPlatormProperties().getCountOfPAChannelMax(),
				getProperties().getTFMTofCountMax(), salvo);
	}

	/**
	 * Writes the raw bytes of one salvo's block, located the same way as in the CSV export.
	 */
	private void exportTFMTofToBin(final File binTofFw, final int salvoIdx) {
		final int fwTFMTofSizePerSalvo = getProperties().getTFMTofCountMax()
				* 2 * getPlatormProperties().getCountOfPAChannelMax() * 2;
		this.tfmTOF.position(salvoIdx * fwTFMTofSizePerSalvo);

		ByteBuffer tfmTofSalvo = this.tfmTOF.slice();
		tfmTofSalvo.limit(fwTFMTofSizePerSalvo);
		if (tfmTofSalvo != null) {
			ByteBufferTools.writeToFile(binTofFw.getAbsolutePath(), tfmTofSalvo,
					false);
		}
	}

	/**
	 * Each curve point pair becomes one segment: its length in samples is the time gap divided by
	 * the salvo's sample step, and its slope is the gain rise minus the minimum offset, per
	 * sample. Example: points at 0 and 2e-6 s with gains 0 and 6, dt 1e-8, offset 0 give 200
	 * samples and slope 0.03. A curve of n points yields n-1 segments.
	 */
	private void initializeTCG(final ISalvoTFM salvo, final int salvoIdx) {
		final double samplingStep = salvo.getDt();
		if (!salvo.getTCGCurves().isEmpty()) {
			final double minOffset = this.findMinOffset(salvo.getTCGCurves());
			// Each salvo owns a block of 1024 curve columns, which is why dacd_curvesblock_id uses
			// the salvo index.
			final int offset = salvoIdx * 1024;
			for (final int curveIdx : MathUtil
					.count(salvo.getTCGCurves().size())) {
				final ITCGCurve curve = salvo.getTCGCurves().get(curveIdx);
				final int size = curve.getPoints().size();
				double[] tof = new double[size - 1];
				double[] slope = new double[size - 1];
				for (int i = 0; i < size - 1; i++) {
					ITCGPoint currentPoint = curve.getPoints().get(i);
					ITCGPoint nextPoint = curve.getPoints().get(i + 1);
					tof[i] = (nextPoint.getTime() - currentPoint.getTime())
							/ samplingStep;
					slope[i] = (nextPoint.getGain() - currentPoint.getGain() - minOffset)
							/ tof[i];
				}

				this.getSetter()
						.set_dac_curve(salvo.getTCGFirstColumn() + curveIdx + offset,
								tof, slope);
			}
		}
	}

	/**
	 * Null curves are skipped. The start value is Short.MAX_VALUE, so an empty or all-null list
	 * returns 32767.
	 */
	private double findMinOffset(List<ITCGCurve> curves) {
		double min = Short.MAX_VALUE;
		for (final ITCGCurve curve : curves) {
			if(curve == null) {
				continue;
			}
			double val = curve.getGainOffset();
			if (val < min) {
				min = val;
			}
		}
		return min;
	}
	
	/**
	 * sum_vm is one static flag written on every call, so with several salvoes the last salvo
	 * configured decides it. Global indices are turned back into the salvo's own timeslot indices
	 * by subtracting the range start.
	 */
	private void enableFMC(final ISalvoTFM salvo, boolean isFMCEnabled,
			int timeslotSettingIdxMin, int timeslotSettingIdxMax) {
		getSetter().set_staticParam_sum_vm(isFMCEnabled);
		for (int timeslotSettingsIdx = timeslotSettingIdxMin; timeslotSettingsIdx <= timeslotSettingIdxMax; timeslotSettingsIdx++) {
			ITimeslotTFM timeslotTFM = salvo.getTimeslot(timeslotSettingsIdx - timeslotSettingIdxMin);
			// With FMC, gate 0 is set up for storage only: decimation 1, start depth 0, and a
			// width equal to the gate sample count for the salvo's sampling depth.
			if (isFMCEnabled) {
				getSetter().set_dynamicParam_vm_aperture(timeslotSettingsIdx,
						timeslotTFM.getReceptionActiveChannels().size() - 1);
				getSetter().set_dynamicParam_gate_number_display(
						timeslotSettingsIdx, 0);
				getSetter().set_dynamicParam_gate_number_stream(
						timeslotSettingsIdx, 0);
				getSetter().set_dynamicParam_gate_number_storage(
						timeslotSettingsIdx, 1);
				getSetter().set_dynamicParam_fb_display_gate_select(
						timeslotSettingsIdx, 0);
				getSetter().set_dynamicParam_fb_lossless_gate_select(
						timeslotSettingsIdx, 0);
				getSetter().set_dynamicParam_fb_storage_gate_select(
						timeslotSettingsIdx, 1);
	
				int gateHwId = 0;
				int gateSwId = 0;
	
				getSetter().set_dynamicParam_w_id(timeslotSettingsIdx, gateHwId,
						gateSwId);
				getSetter().set_dynamicParam_w_mode(timeslotSettingsIdx,
						gateHwId, true, false);
				getSetter().set_dynamicParam_w_dec_factor(timeslotSettingsIdx,
						gateHwId, 1);
				getSetter().set_dynamicParam_w_start_depth(timeslotSettingsIdx,
						gateHwId, 0);
				int sampleCount = this.tools.computeGateSampleCount(
						salvo.getTransducerReception().getSamplingFrequency(),
						salvo.getSamplingDepth(), 1);
				getSetter().set_dynamicParam_w_width(timeslotSettingsIdx,
						gateHwId, sampleCount);
				getSetter().set_dynamicParam_w_result_width(timeslotSettingsIdx,
						gateHwId, sampleCount);
			} else {
				getSetter().set_dynamicParam_vm_aperture(timeslotSettingsIdx,
						timeslotTFM.getReceptionActiveChannels().size() - 1);
				getSetter().set_dynamicParam_gate_number_display(
						timeslotSettingsIdx, 0);
				getSetter().set_dynamicParam_gate_number_stream(
						timeslotSettingsIdx, 0);
				getSetter().set_dynamicParam_gate_number_storage(
						timeslotSettingsIdx, 0);
				getSetter().set_dynamicParam_fb_display_gate_select(
						timeslotSettingsIdx, 0);
				getSetter().set_dynamicParam_fb_lossless_gate_select(
						timeslotSettingsIdx, 0);
				getSetter().set_dynamicParam_fb_storage_gate_select(
						timeslotSettingsIdx, 0);
	
				getSetter().set_dynamicParam_w_id(timeslotSettingsIdx, 0, 0);
				getSetter().set_dynamicParam_w_mode(timeslotSettingsIdx, 0,
						false, false);
				getSetter().set_dynamicParam_w_dec_factor(timeslotSettingsIdx,
						0, 0);
				getSetter().set_dynamicParam_w_start_depth(timeslotSettingsIdx,
						0, 0);
				getSetter().set_dynamicParam_w_width(timeslotSettingsIdx, 0, 0);
				getSetter().set_dynamicParam_w_result_width(timeslotSettingsIdx,
						0, 0);
			}
		}
	}
	
	
	@Override
	protected IAcquisitionInformationGeneratorTFM getAcquisitionInformationGenerator() {
		// The generator passed to the constructor must implement the TFM interface, or this cast
		// throws ClassCastException.
		return (IAcquisitionInformationGeneratorTFM) super.getAcquisitionInformationGenerator();
	}
	
	/**
	 * Lays out the storage frame as header, then FMC block, then shot block, then max block.
	 * Example: header 64, FMC 1000, shot 200 give FMC at 64, shot at 1064 and max at 1264.
	 */
	@Override
	protected void  setHeaderStorage(IFullSettingsData data) {
		int shotSize = getAcquisitionInformationGenerator().getShotBlockSizeForStream(EStream.STORAGE, data);
		int maxSize = getAcquisitionInformationGenerator().getMaxBlockSizeForStream(EStream.STORAGE, data);
		int fmcSize = getAcquisitionInformationGenerator().getFMCBlockSizeForStream(EStream.STORAGE, data);
		int frameSize = getAcquisitionInformationGenerator().getFrameSize(EStream.STORAGE, data);
		// Each of the max and shot blocks is selected only when its size is not zero.
		getSetter().set_staticParam_fb_storage_block_select(maxSize != 0, shotSize != 0);
		getSetter().set_staticParam_size_frame_storage(frameSize);
		getSetter().set_staticParam_size_fmc_storage(fmcSize);
		getSetter().set_staticParam_addr_fmc_storage(getAcquisitionInformationGenerator().getFrameHeaderSize());
		getSetter().set_staticParam_addr_shot_storage(getAcquisitionInformationGenerator().getFrameHeaderSize() +fmcSize);
		getSetter().set_staticParam_size_shot_storage(shotSize);
		getSetter().set_staticParam_addr_max_storage(getAcquisitionInformationGenerator().getFrameHeaderSize() +fmcSize + shotSize);
		getSetter().set_staticParam_size_max_storage(maxSize);
	}
}
