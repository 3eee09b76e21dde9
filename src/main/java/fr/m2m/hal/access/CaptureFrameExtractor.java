/*
 * Gives typed, read-on-demand views over raw capture buffers. Each extract method stores the given
 * ByteBuffer and indices in one preallocated inner view and returns that view. Each getter on the
 * view then calls the shared IFrameCharacteristics to decode its value from the stored buffer, so
 * nothing is decoded or copied at extract time. There is only one instance per view type, so a
 * second call to the same extract method rebinds the object returned by the first call. The image
 * and echo views choose a decoding by dataId: 0 selects TFM, 29 the ATFM specimen layout and 30
 * the ATFM profile layout, and any other value throws UnsupportedOperationException.
 */
package fr.m2m.hal.access;

import fr.m2m.hal.access.frame.IFrameCharacteristics;

import java.nio.ByteBuffer;

public class CaptureFrameExtractor implements IFrameExtractor {

	/**
	 * ImageData, HEchoData and VEchoData compare dataId against these values, with 0 taken as the
	 * TFM case. The echo views accept only 0 and the specimen id.
	 */
	public final static int ATFM_SPECIMEN_DATA_ID = 29;

	public final static int ATFM_PROFIL_DATA_ID = 30;

	public final static int SYNCHRO_GATE_DATA_ID = 31;

	/**
	 * Decoder shared by every inner view. All offsets, counts and value conversions come from it,
	 * so the same ByteBuffer reads differently with different characteristics.
	 */
	private final IFrameCharacteristics frameCharacteristics;

	/**
	 * Each view is created once with the extractor and reused by every matching extract call.
	 * reinit overwrites its fields, so extraction allocates nothing. A caller that keeps a
	 * returned view sees it change when the next extract of that kind runs.
	 */
	private final Trigger trigger = new Trigger();

	private final Gain gain = new Gain();

	private final SignalData signalData = new SignalData();

	private final PeakData peakData = new PeakData();

	private final PeakEchoData peakEchoData = new PeakEchoData();

	private final ImageData imageData = new ImageData();

	private final HEchoData hEchoData = new HEchoData();

	private final VEchoData vEchoData = new VEchoData();

	private final ProfileData profileData = new ProfileData();

	private final ChannelData channelData = new ChannelData();

	private final ChannelSaturationData channelSaturationData = new ChannelSaturationData();

	private final SampleSaturationData sampleSaturationData = new SampleSaturationData();

	private final FrameStatistics frameStatistics = new FrameStatistics();

	private final DataStatistics dataStatistics = new DataStatistics();

	private final ShotStatistics shotStatistics = new ShotStatistics();

	/**
	 * The reference is stored without a check. A null value only surfaces as a
	 * NullPointerException on the first getter call of any view, not here.
	 */
	public CaptureFrameExtractor(final IFrameCharacteristics frameCharacteristics) {
		this.frameCharacteristics = frameCharacteristics;
	}

	/**
	 * Returns the same Trigger object on every call. A previously returned trigger now reads from
	 * triggerBuffer.
	 */
	public ITrigger extractTrigger(final ByteBuffer triggerBuffer) {
		return trigger.reinit(triggerBuffer);
	}

	public IGain extractGain(final ByteBuffer gainBuffer, final int salvoId) {
		return gain.reinit(gainBuffer, salvoId);
	}

	/**
	 * compressionFactor and shotIndex are stored with the other arguments because both the sample
	 * count and each sample value depend on them.
	 */
	public ICurveData extractSignalData(final ByteBuffer dataBuffer, final int salvoId, final int dataId,
			final int compressionFactor, final int shotIndex) {
		return signalData.reinit(dataBuffer, salvoId, dataId, compressionFactor, shotIndex);
	}

	@Override
	public IPeakData extractPeakData(final ByteBuffer dataBuffer, final int salvoId, final int dataId,
			final int shotIndex) {
		return peakData.reinit(dataBuffer, salvoId, dataId, shotIndex);
	}

	@Override
	public IEchoData extractPeakEchoData(final ByteBuffer dataBuffer, final int salvoId, final int dataId) {
		return peakEchoData.reinit(dataBuffer, salvoId, dataId);
	}

	public IImageData extractImageData(final ByteBuffer dataBuffer, final int salvoId, final int dataId) {
		return imageData.reinit(dataBuffer, salvoId, dataId);
	}

	public IEchoData extractHEchoData(final ByteBuffer dataBuffer, final int salvoId, final int dataId) {
		return hEchoData.reinit(dataBuffer, salvoId, dataId);
	}

	public IEchoData extractVEchoData(final ByteBuffer dataBuffer, final int salvoId, final int dataId) {
		return vEchoData.reinit(dataBuffer, salvoId, dataId);
	}

	/**
	 * dataId is not forwarded. ProfileData always decodes the ATFM profile curve for the salvo,
	 * whatever id is passed.
	 */
	public ICurveData extractProfileData(final ByteBuffer dataBuffer, final int salvoId, final int dataId) {
		return profileData.reinit(dataBuffer, salvoId);
	}

	public ICurveData extractChannelData(final ByteBuffer dataBuffer, final int salvoId, final int dataId,
			final int shotIndex, final int channelIndex) {
		// dataId is not forwarded. Channel samples are located only by salvo, shot and channel
		// index.
		return channelData.reinit(dataBuffer, salvoId, shotIndex, channelIndex);
	}

	public IChannelSaturationData extractChannelSaturationData(final ByteBuffer dataBuffer, final int salvoId,
			final int dataId, final int shotIndex) {
		return channelSaturationData.reinit(dataBuffer, salvoId, dataId, shotIndex);
	}

	public ISampleSaturationData extractSampleSaturationData(final ByteBuffer dataBuffer, final int salvoId,
			final int dataId, final int shotIndex) {
		return sampleSaturationData.reinit(dataBuffer, salvoId, dataId, shotIndex);
	}

	/**
	 * Frame statistics take no salvo or data indices. The duration is decoded from the buffer
	 * alone.
	 */
	public IFrameStatistics extractFrameStatisticsData(final ByteBuffer dataBuffer) {
		return frameStatistics.reinit(dataBuffer);
	}

	public IDataStatistics extractDataStatisticsData(final ByteBuffer dataBuffer, final int salvoId, final int dataId) {
		return dataStatistics.reinit(dataBuffer, salvoId, dataId);
	}

	public IShotStatistics extractShotStatisticsData(final ByteBuffer dataBuffer, final int salvoId, final int dataId,
			final int shotIndex) {
		return shotStatistics.reinit(dataBuffer, salvoId, dataId, shotIndex);
	}

	private class Trigger implements IFrameExtractor.ITrigger {

		private ByteBuffer triggerBuffer;

		/**
		 * Only the reference is kept. The buffer contents are read later, when a getter runs, so
		 * the buffer must still hold this frame's bytes until reading is finished.
		 */
		public ITrigger reinit(final ByteBuffer triggerBuffer) {
			this.triggerBuffer = triggerBuffer;
			return this;
		}

		public float getTime() {
			return frameCharacteristics.extractTimerValue(triggerBuffer);
		}

		/**
		 * The coder count comes from the characteristics, not from the buffer, so it is the same
		 * for every trigger read through this extractor.
		 */
		public int getCoderCount() {
			return frameCharacteristics.getCodeurCount();
		}

		public int getCoderValue(final int coderIndex) {
			return frameCharacteristics.extractCoderValue(triggerBuffer, coderIndex);
		}
	}

	private class Gain implements IFrameExtractor.IGain {

		private ByteBuffer gainBuffer;

		private int salvoId;

		public IGain reinit(final ByteBuffer gainBuffer, final int salvoId) {
			this.gainBuffer = gainBuffer;
			this.salvoId = salvoId;
			return this;
		}

		/**
		 * All three gain getters pass the fixed value 0 as the second argument alongside the
		 * stored salvo. They read a single fixed slot of the gain buffer for that salvo.
		 */
		public float getGainAna() {
			return frameCharacteristics.extractGainAna(salvoId, 0, gainBuffer);
		}

		public float getGainNum1() {
			return frameCharacteristics.extractGainNum1(salvoId, 0, gainBuffer);
		}

		public float getGainNum2() {
			return frameCharacteristics.extractGainNum2(salvoId, 0, gainBuffer);
		}
	}

	private class SignalData implements IFrameExtractor.ICurveData {

		private ByteBuffer signalDataBuffer;

		private int salvoId;

		private int dataId;

		private int compressionFactor;

		private int shotIndex;

		public ICurveData reinit(final ByteBuffer signalDataBuffer, final int salvoId, final int dataId,
				final int compressionFactor, final int shotIndex) {
			this.signalDataBuffer = signalDataBuffer;
			this.salvoId = salvoId;
			this.dataId = dataId;
			this.compressionFactor = compressionFactor;
			this.shotIndex = shotIndex;
			return this;
		}

		/**
		 * The count is the compressed gate length for the stored salvo, shot, dataId and
		 * compression factor. getValue passes the same four values, so the count and the samples
		 * describe the same compressed gate.
		 */
		public int getSampleCount() {
			return frameCharacteristics.getCompressedGateLength(salvoId, shotIndex, dataId, compressionFactor);
		}

		public float getValue(final int sampleIndex) {
			return frameCharacteristics.extractGateSignalValue(salvoId, shotIndex, dataId, compressionFactor,
					signalDataBuffer, sampleIndex);
		}
	}

	private class PeakData implements IPeakData {

		private ByteBuffer peakDataBuffer;

		private int salvoId;

		private int dataId;

		private int shotIndex;

		public PeakData reinit(final ByteBuffer peakDataBuffer, final int salvoId, final int dataId,
				final int shotIndex) {
			this.peakDataBuffer = peakDataBuffer;
			this.salvoId = salvoId;
			this.dataId = dataId;
			this.shotIndex = shotIndex;
			return this;
		}

		@Override
		public boolean isValid() {
			// A peak is valid only if the decoded validity flag is set and its gate-relative index
			// is not negative. Because of the short-circuit, getSampleIndex is decoded only when
			// the flag is true. For example, peak index 90 with gate start 100 gives -10, which is
			// invalid even with the flag set.
			return frameCharacteristics.extractGatePeakValidity(salvoId, shotIndex, dataId, peakDataBuffer)
					&& getSampleIndex() >= 0;
		}

		public boolean isSynchroLoss() {
			return frameCharacteristics.extractGatePeakSynchroLoss(salvoId, shotIndex, dataId, peakDataBuffer);
		}

		@Override
		public int getSampleIndex() {
			// Converts the absolute peak sample index into an index relative to the gate start.
			// For example, peak at 120 and gate start at 100 gives 20.
			return frameCharacteristics.extractGatePeakSampleIndex(salvoId, shotIndex, dataId, peakDataBuffer)
					- frameCharacteristics.extractGatePeakGateStart(salvoId, shotIndex, dataId, peakDataBuffer);
		}

		@Override
		public float getValue() {
			return frameCharacteristics.extractGatePeakValue(salvoId, shotIndex, dataId, peakDataBuffer);
		}
	}

	private class PeakEchoData implements IEchoData {

		private ByteBuffer peakEchoDataBuffer;

		private int salvoId;

		private int dataId;

		public IEchoData reinit(final ByteBuffer peakEchoDataBuffer, final int salvoId, final int dataId) {
			this.peakEchoDataBuffer = peakEchoDataBuffer;
			this.salvoId = salvoId;
			this.dataId = dataId;
			return this;
		}

		/**
		 * The number of peaks comes from the characteristics for the salvo and dataId, not from
		 * the buffer. The same count applies to every buffer of that salvo and data.
		 */
		public int getPeakCount() {
			return frameCharacteristics.getMaxCount(salvoId, dataId);
		}

		@Override
		public boolean isValid(final int peakIndex) {
			return frameCharacteristics.extractMaxValidity(salvoId, dataId, peakEchoDataBuffer, peakIndex);
		}

		public boolean isSynchroLoss(final int peakIndex) {
			return frameCharacteristics.extractMaxSynchroLoss(salvoId, dataId, peakEchoDataBuffer, peakIndex);
		}

		@Override
		public int getSampleIndex(final int peakIndex) {
			return frameCharacteristics.extractMaxSampleIndex(salvoId, dataId, peakEchoDataBuffer, peakIndex);
		}

		@Override
		public float getValue(final int peakIndex) {
			return frameCharacteristics.extractMaxValue(salvoId, dataId, peakEchoDataBuffer, peakIndex);
		}
	}

	private class ImageData implements IImageData {

		private ByteBuffer imageDataBuffer;

		private int salvoId;

		private int dataId;

		public IImageData reinit(final ByteBuffer imageDataBuffer, final int salvoId, final int dataId) {
			this.imageDataBuffer = imageDataBuffer;
			this.salvoId = salvoId;
			this.dataId = dataId;
			return this;
		}

		/**
		 * Dispatches on dataId. 0 returns the TFM column count, 30 the ATFM profile count and 29
		 * the ATFM specimen count, and 31 or any other id throws UnsupportedOperationException.
		 */
		public int getColumnCount() {
			if (dataId == 0) {
				return frameCharacteristics.getTfmColumnCount(salvoId);
			} else if (dataId == ATFM_PROFIL_DATA_ID) {
				return frameCharacteristics.getAtfmProfileColumnCount(salvoId);
			} else if (dataId == ATFM_SPECIMEN_DATA_ID) {
				return frameCharacteristics.getAtfmSpecimenColumnCount(salvoId);
			} else {
				throw new UnsupportedOperationException();
			}
		}

		/**
		 * Uses the same dispatch as getColumnCount, so the row and column counts always come from
		 * the same layout.
		 */
		public int getRowCount() {
			if (dataId == 0) {
				return frameCharacteristics.getTfmRowCount(salvoId);
			} else if (dataId == ATFM_PROFIL_DATA_ID) {
				return frameCharacteristics.getAtfmProfileRowCount(salvoId);
			} else if (dataId == ATFM_SPECIMEN_DATA_ID) {
				return frameCharacteristics.getAtfmSpecimenRowCount(salvoId);
			} else {
				throw new UnsupportedOperationException();
			}
		}

		/**
		 * Follows the same branch order as the two counts, so the columnIndex and rowIndex ranges
		 * for a given dataId are those returned by the matching count methods.
		 */
		public float getValue(final int columnIndex, final int rowIndex) {
			if (dataId == 0) {
				return frameCharacteristics.extractTfmPixelValue(salvoId, imageDataBuffer, columnIndex, rowIndex);
			} else if (dataId == ATFM_PROFIL_DATA_ID) {
				return frameCharacteristics.extractAtfmProfilePixelValue(salvoId, imageDataBuffer, columnIndex,
						rowIndex);
			} else if (dataId == ATFM_SPECIMEN_DATA_ID) {
				return frameCharacteristics.extractAtfmSpecimenPixelValue(salvoId, imageDataBuffer, columnIndex,
						rowIndex);
			} else {
				throw new UnsupportedOperationException();
			}
		}
	}

	private class HEchoData implements IEchoData {

		private ByteBuffer hEchoDataBuffer;

		private int salvoId;

		private int dataId;

		public IEchoData reinit(final ByteBuffer hEchoDataBuffer, final int salvoId, final int dataId) {
			this.hEchoDataBuffer = hEchoDataBuffer;
			this.salvoId = salvoId;
			this.dataId = dataId;
			return this;
		}

		/**
		 * One horizontal echo per image column. Unlike ImageData, the profile id 30 is not
		 * accepted here and throws UnsupportedOperationException.
		 */
		public int getPeakCount() {
			if (dataId == 0) {
				return frameCharacteristics.getTfmColumnCount(salvoId);
			} else if (dataId == ATFM_SPECIMEN_DATA_ID) {
				return frameCharacteristics.getAtfmSpecimenColumnCount(salvoId);
			} else {
				throw new UnsupportedOperationException();
			}
		}

		/**
		 * No per-peak flags are decoded for horizontal echoes. isValid always answers true and
		 * isSynchroLoss always answers false.
		 */
		@Override
		public boolean isValid(final int peakIndex) {
			return true;
		}

		public boolean isSynchroLoss(final int peakIndex) {
			return false;
		}

		@Override
		public int getSampleIndex(final int peakIndex) {
			// For a horizontal echo, the "sample index" is the row index of the echo within the
			// column given by peakIndex.
			if (dataId == 0) {
				return frameCharacteristics.extractTfmHEchoRowIndex(salvoId, hEchoDataBuffer, peakIndex);
			} else if (dataId == ATFM_SPECIMEN_DATA_ID) {
				return frameCharacteristics.extractAtfmSpecimenHEchoRowIndex(salvoId, hEchoDataBuffer, peakIndex);
			} else {
				throw new UnsupportedOperationException();
			}
		}

		@Override
		public float getValue(final int peakIndex) {
			if (dataId == 0) {
				return frameCharacteristics.extractTfmHEchoValue(salvoId, hEchoDataBuffer, peakIndex);
			} else if (dataId == ATFM_SPECIMEN_DATA_ID) {
				return frameCharacteristics.extractAtfmSpecimenHEchoValue(salvoId, hEchoDataBuffer, peakIndex);
			} else {
				throw new UnsupportedOperationException();
			}
		}
	}

	private class VEchoData implements IEchoData {

		private ByteBuffer vEchoDataBuffer;

		private int salvoId;

		private int dataId;

		public IEchoData reinit(final ByteBuffer vEchoDataBuffer, final int salvoId, final int dataId) {
			this.vEchoDataBuffer = vEchoDataBuffer;
			this.salvoId = salvoId;
			this.dataId = dataId;
			return this;
		}

		/**
		 * One vertical echo per image row. For example, dataId 0 gives the TFM row count, 29 the
		 * specimen row count, and 30 throws.
		 */
		public int getPeakCount() {
			if (dataId == 0) {
				return frameCharacteristics.getTfmRowCount(salvoId);
			} else if (dataId == ATFM_SPECIMEN_DATA_ID) {
				return frameCharacteristics.getAtfmSpecimenRowCount(salvoId);
			} else {
				throw new UnsupportedOperationException();
			}
		}

		/**
		 * As for horizontal echoes, no per-peak flags are decoded. Every vertical echo reports
		 * valid and never reports synchro loss.
		 */
		@Override
		public boolean isValid(final int peakIndex) {
			return true;
		}

		public boolean isSynchroLoss(final int peakIndex) {
			return false;
		}

		@Override
		public int getSampleIndex(final int peakIndex) {
			// For a vertical echo, the "sample index" is the column index of the echo within the
			// row given by peakIndex.
			if (dataId == 0) {
				return frameCharacteristics.extractTfmVEchoColumnIndex(salvoId, vEchoDataBuffer, peakIndex);
			} else if (dataId == ATFM_SPECIMEN_DATA_ID) {
				return frameCharacteristics.extractAtfmSpecimenVEchoColumnIndex(salvoId, vEchoDataBuffer, peakIndex);
			} else {
				throw new UnsupportedOperationException();
			}
		}

		@Override
		public float getValue(final int peakIndex) {
			if (dataId == 0) {
				return frameCharacteristics.extractTfmVEchoValue(salvoId, vEchoDataBuffer, peakIndex);
			} else if (dataId == ATFM_SPECIMEN_DATA_ID) {
				return frameCharacteristics.extractAtfmSpecimenVEchoValue(salvoId, vEchoDataBuffer, peakIndex);
			} else {
				throw new UnsupportedOperationException();
			}
		}
	}

	private class ProfileData implements ICurveData {

		private ByteBuffer profileDataBuffer;

		private int salvoId;

		public ICurveData reinit(final ByteBuffer profileDataBuffer, final int salvoId) {
			this.profileDataBuffer = profileDataBuffer;
			this.salvoId = salvoId;
			return this;
		}

		/**
		 * The profile curve has one depth value per ATFM profile column of the salvo.
		 */
		public int getSampleCount() {
			return frameCharacteristics.getAtfmProfileColumnCount(salvoId);
		}

		public float getValue(final int sampleIndex) {
			return frameCharacteristics.extractAtfmProfileCurveDepth(salvoId, profileDataBuffer, sampleIndex);
		}
	}

	private class ChannelData implements ICurveData {

		private ByteBuffer channelDataBuffer;

		private int salvoId;

		private int shotIndex;

		private int channelIndex;

		public ICurveData reinit(final ByteBuffer channelDataBuffer, final int salvoId, final int shotIndex,
				final int channelIndex) {
			this.channelDataBuffer = channelDataBuffer;
			this.salvoId = salvoId;
			this.shotIndex = shotIndex;
			this.channelIndex = channelIndex;
			return this;
		}

		/**
		 * The length depends only on salvo and shot, so every channel of a shot reports the same
		 * sample count.
		 */
		public int getSampleCount() {
			return frameCharacteristics.getFmcLength(salvoId, shotIndex);
		}

		public float getValue(final int sampleIndex) {
			return frameCharacteristics.extractFmcSignalValue(salvoId, shotIndex, channelIndex, channelDataBuffer,
					sampleIndex);
		}
	}

	private class ChannelSaturationData implements IChannelSaturationData {

		private ByteBuffer channelSaturationDataBuffer;

		private int salvoId;

		private int dataId;

		private int shotIndex;

		public IChannelSaturationData reinit(final ByteBuffer channelSaturationDataBuffer, final int salvoId,
				final int dataId, final int shotIndex) {
			this.channelSaturationDataBuffer = channelSaturationDataBuffer;
			this.salvoId = salvoId;
			this.dataId = dataId;
			this.shotIndex = shotIndex;
			return this;
		}

		/**
		 * The channel count depends on salvo and dataId but not on the stored shot. The saturation
		 * lookup also passes the shot index.
		 */
		public int getChannelCount() {
			return frameCharacteristics.getChannelCount(salvoId, dataId);
		}

		public boolean getSaturation(final int channelIndex) {
			return frameCharacteristics.extractChannelSaturation(salvoId, dataId, shotIndex, channelSaturationDataBuffer, channelIndex);
		}

	}

	private class SampleSaturationData implements ISampleSaturationData {

		private ByteBuffer sampleSaturationDataBuffer;

		private int salvoId;

		private int dataId;

		private int shotIndex;

		public ISampleSaturationData reinit(final ByteBuffer sampleSaturationDataBuffer, final int salvoId,
				final int dataId, final int shotIndex) {
			this.sampleSaturationDataBuffer = sampleSaturationDataBuffer;
			this.salvoId = salvoId;
			this.dataId = dataId;
			this.shotIndex = shotIndex;
			return this;
		}

		/**
		 * The count uses only salvo and shot. getSaturation additionally passes dataId to locate
		 * the saturation bits in the buffer.
		 */
		public int getSampleCount() {
			return frameCharacteristics.getSampleCount(salvoId, shotIndex);
		}

		public boolean getSaturation(final int sampleIndex) {
			return frameCharacteristics.extractSampleSaturation(salvoId, dataId, shotIndex, sampleSaturationDataBuffer, sampleIndex);
		}

	}

	private class FrameStatistics implements IFrameStatistics {

		private ByteBuffer frameStatisticsBuffer;

		public IFrameStatistics reinit(final ByteBuffer frameStatisticsBuffer) {
			this.frameStatisticsBuffer = frameStatisticsBuffer;
			return this;
		}

		/**
		 * Duration is decoded from the stored frame buffer through the characteristics.
		 */
		public float getDuration() {
			return frameCharacteristics.extractFrameDuration(frameStatisticsBuffer);
		}

	}

	private class DataStatistics implements IDataStatistics {

		private ByteBuffer dataStatisticsBuffer;

		private int salvoId;

		private int dataId;

		public IDataStatistics reinit(final ByteBuffer dataStatisticsBuffer, final int salvoId, final int dataId) {
			this.dataStatisticsBuffer = dataStatisticsBuffer;
			this.salvoId = salvoId;
			this.dataId = dataId;
			return this;
		}

		/**
		 * Passes 0 in the shot position that ShotStatistics fills with its stored shotIndex. Data
		 * statistics therefore always read the entry of shot 0 for the salvo and dataId.
		 */
		public float getDuration() {
			return frameCharacteristics.extractShotDuration(salvoId, dataId, 0, dataStatisticsBuffer);
		}

		public boolean getHVStatus() {
			return frameCharacteristics.extractShotHVStatus(salvoId, dataId, 0, dataStatisticsBuffer);
		}

	}

	/**
	 * Implements both statistics interfaces, but reinit returns it typed as IShotStatistics. Its
	 * getters match DataStatistics except that the stored shotIndex replaces the fixed 0.
	 */
	private class ShotStatistics implements IShotStatistics, IDataStatistics {

		private ByteBuffer shotStatisticsBuffer;

		private int salvoId;

		private int dataId;

		private int shotIndex;

		public IShotStatistics reinit(final ByteBuffer shotStatisticsBuffer, final int salvoId, final int dataId,
				final int shotIndex) {
			this.shotStatisticsBuffer = shotStatisticsBuffer;
			this.salvoId = salvoId;
			this.dataId = dataId;
			this.shotIndex = shotIndex;
			return this;
		}

		/**
		 * For example, shotIndex 3 reads the fourth shot's duration, whereas DataStatistics with
		 * the same salvo and dataId reads shot 0.
		 */
		public float getDuration() {
			return frameCharacteristics.extractShotDuration(salvoId, dataId, shotIndex, shotStatisticsBuffer);
		}

		public boolean getHVStatus() {
			return frameCharacteristics.extractShotHVStatus(salvoId, dataId, shotIndex, shotStatisticsBuffer);
		}

	}
}
