/*
 * Builds an acquisition-information object from full settings data. It first computes aligned
 * frame sizes for the display-on-request, lossless display and storage streams. It then walks each
 * salvo to fill parallel per-salvo arrays with shot counts, PRF, padded process-trigger durations,
 * gates and sampling frequencies. Subclasses supply the per-salvo PRF and trigger-duration
 * calculations, and they reach the platform properties, firmware properties and tools given to the
 * constructor through protected getters.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings;

import fr.cea.impact.core.utils.maths.MathUtil;
import fr.m2m.hal.AcquisitionInformation;
import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.settings.data.interfaces.base.EStream;
import fr.m2m.hal.settings.data.interfaces.base.IGate;
import fr.m2m.hal.settings.data.interfaces.base.ISalvo;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ITrigger;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

/**
 * {@link IAcquisitionInformationGenerator} implementation.
 */
public abstract class GekkoGenericFwGenericAcquisitionInformationGenerator
		implements
		IAcquisitionInformationGenerator {

	/** Block size used for frame size padding alignment */
	private final static int FRAME_SIZE_PADDING_BLOCK_SIZE = 8;

	/** Platform properties */
	private final IPlatformProperties platformProperties;

	/** Firmware properties */
	private final IHALFirmwareProperties fwProperties;

	/** Platform tools */
	private final IPlatformTools tools;

	/**
	 * Default constructor.
	 *
	 * @param platformProperties
	 *            Platform properties
	 * @param fwProperties
	 *            Firmware properties
	 * @param tools
	 *            Platform tools
	 */
	public GekkoGenericFwGenericAcquisitionInformationGenerator(
			final IPlatformProperties platformProperties,
			final IHALFirmwareProperties fwProperties,
			final IPlatformTools tools) {
		this.platformProperties = platformProperties;
		this.fwProperties = fwProperties;
		this.tools = tools;
	}

	/**
	 * @see IAcquisitionInformationGenerator#getAcquisitionInformation(IFullSettingsData)
	 */
	@Override
	public IAcquisitionInformation getAcquisitionInformation(final IFullSettingsData fullSettingsGeneratorData) {

		// The settings must implement IFullSettingsDataGeneric; any other implementation makes
		// this cast throw ClassCastException.
		final IFullSettingsDataGeneric fullSettingsGeneratorDataGeneric = (IFullSettingsDataGeneric) fullSettingsGeneratorData;

		// Each stream gets its own frame size, while the storage speed ceiling and minimum PRF
		// come straight from the platform properties.
		return this.createAcquisitonInformation(
				fullSettingsGeneratorDataGeneric,
				this.getFrameSize(EStream.DISPLAY_ON_REQUEST,
						fullSettingsGeneratorDataGeneric),
				this.getFrameSize(EStream.DISPLAY_LOSSLESS,
						fullSettingsGeneratorDataGeneric),
				this.getFrameSize(EStream.STORAGE, fullSettingsGeneratorDataGeneric),
				this.platformProperties.getStorageSpeedMax(),
				this.platformProperties.getPrfMin());
	}

	private AcquisitionInformation createAcquisitonInformation(
			final IFullSettingsDataGeneric data,
			final int displayFramesize,
			final int losslessFramesize,
			final int storageFramesize,
			final double storageSpeedMax,
			final double platformPrfMin) {
		// Both trigger durations are padded by 2%, so a computed 100 becomes 102.
		final double safetyProcessTriggerFactor = 1.02;
		final int salvoCount = data.getSalvoes().size();

		// All of these arrays are indexed by salvo position and sized to the salvo count, so index
		// i always refers to the same salvo.
		final double[] prfShotUTMaxPerSalvo = new double[salvoCount];
		final int[] shotCountPerSalvo = new int[salvoCount];
		final double[] processTriggerDuration = new double[salvoCount];
		final double[] processTriggerDurationFromPRF = new double[salvoCount];

		final double[] digitFrequency = new double[salvoCount];
		final IGate[][] gates = new IGate[salvoCount][];

		for (final int i : MathUtil.count(salvoCount)) {

			prfShotUTMaxPerSalvo[i] = this.getPRFShotUT(data.getSalvoes().get(i));

			shotCountPerSalvo[i] = data.getSalvoes().get(i).getTimeslotCount();

			// The subclass hooks receive the salvo index rather than the salvo itself and read it
			// back out of data.
			processTriggerDuration[i] = this.computeProcessTriggerDuration(data, i) * safetyProcessTriggerFactor;
			processTriggerDurationFromPRF[i] = this.computeProcessTriggerDurationFromPRF(data, i)
					* safetyProcessTriggerFactor;

			// Only ISalvo instances provide gates and a reception sampling frequency. For other
			// salvo kinds, gates[i] stays null and digitFrequency[i] stays at its 0.0 default.
			if (data.getSalvoes().get(i) instanceof ISalvo) {
				final ISalvo salvo = (ISalvo) data.getSalvoes().get(i);
				gates[i] = salvo.getGates().stream().toArray(size -> new IGate[size]);
				digitFrequency[i] = salvo.getTransducerReception().getSamplingFrequency();
			}
		}

		// The arrays are passed on as they are, together with the trigger from the settings, to
		// the overload that builds the result.
		return this.createAcquisitonInformation(
				displayFramesize,
				losslessFramesize,
				storageFramesize,
				salvoCount,
				shotCountPerSalvo,
				prfShotUTMaxPerSalvo,
				processTriggerDuration,
				processTriggerDurationFromPRF,
				digitFrequency,
				gates,
				storageSpeedMax,
				data.getTrigger(), platformPrfMin);
	}

	/**
	 * Get platform properties
	 *
	 * @return IPlatformProperties
	 */
	protected IPlatformProperties getPlatformProperties() {
		return this.platformProperties;
	}

	/**
	 * Get firmware properties
	 *
	 * @return IHALFirmwareProperties
	 */
	protected IHALFirmwareProperties getFwProperties() {
		return this.fwProperties;
	}

	/**
	 * Get platform tools
	 *
	 * @return IPlatformTools
	 */
	protected IPlatformTools getTools() {
		return this.tools;
	}

	/**
	 * The raw size is the header size plus the shot block and max block sizes for the stream, plus
	 * the fixed 4 and 2. That total is then rounded up to the padding block.
	 */
	@Override
	public int getFrameSize(
			final EStream enumStream,
			final IFullSettingsData data) {

		int result = 0;

		result += this.getFrameHeaderSize();
		result += this.getShotBlockSizeForStream(enumStream, data);
		result += this.getMaxBlockSizeForStream(enumStream, data);
		result += 4;
		result += 2;

		return this.getFrameSizeWithAlignment(result);
	}

	/**
	 * Retrieve frame size with padding alignment. Useful for block size.
	 *
	 * @param frameSize
	 *            Raw frame size
	 * @return Frame size with padding alignment
	 */
	protected final int getFrameSizeWithAlignment(final int frameSize) {
		// Rounds up to the next multiple of 8. For example, 101 leaves remainder 5, so 3 is added
		// to give 104, while 104 is returned unchanged.
		int frameSizeAligned = frameSize;
		if (frameSizeAligned % FRAME_SIZE_PADDING_BLOCK_SIZE != 0) {
			frameSizeAligned += FRAME_SIZE_PADDING_BLOCK_SIZE
					- (frameSizeAligned % FRAME_SIZE_PADDING_BLOCK_SIZE);
		}
		return frameSizeAligned;
	}

	/**
	 * Passes each argument to the AcquisitionInformation constructor in the same order it is
	 * received.
	 */
	private AcquisitionInformation createAcquisitonInformation(
			final int displayFramesize,
			final int losslessFramesize,
			final int storageFramesize,
			final int salvoCount,
			final int[] shotCountPerSalvo,
			final double[] prfShotUTMaxPerSalvo,
			final double[] processTriggerDuration,
			final double[] processTriggerDurationFromPRF,
			final double[] digitFrequency,
			final IGate[][] gates,
			final double storageSpeedMax,
			final ITrigger trigger,
			final double platformPrfMin) {
		return new AcquisitionInformation(
				displayFramesize,
				losslessFramesize,
				storageFramesize,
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
	 * Returns the unpadded process-trigger duration for salvo index i. The caller multiplies the
	 * result by the 1.02 factor.
	 */
	protected abstract double computeProcessTriggerDuration(IFullSettingsDataGeneric fullSettingsGeneratorData, int i);

	/**
	 * Returns the PRF-based trigger duration for salvo index i, before the caller applies the 1.02
	 * padding.
	 */
	protected abstract double computeProcessTriggerDurationFromPRF(
			IFullSettingsDataGeneric fullSettingsGeneratorData,
			int i);

	/**
	 * Receives any salvo kind, including those that are not ISalvo. The returned PRF is stored as
	 * the salvo's maximum PRF.
	 */
	protected abstract double getPRFShotUT(ISalvoBase salvo);
}
