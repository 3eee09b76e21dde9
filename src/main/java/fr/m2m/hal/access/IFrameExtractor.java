/*
 * Turns raw block views into typed readers for the trigger, gains, signal curves, gate peaks, echo
 * lists, images, saturation flags and statistics of a frame. Callers locate a block through
 * IFrameInfo and take its view from IFrame.getBufferView. They then pass the view here with the
 * same salvo id, data id and shot index, and the returned reader decodes values only when its
 * getters run. An extractor reuses its view objects between calls, so read a result before
 * extracting again.
 */
package fr.m2m.hal.access;

import java.nio.ByteBuffer;

/**
 * Decodes one block of a frame. Each ByteBuffer argument is the view of the block that IFrameInfo
 * locates, and the returned views read it lazily.
 */
public interface IFrameExtractor {

	/**
	 * Coder values and timer of the frame's trigger block.
	 */
	public interface ITrigger {
		public float getTime();
		public int getCoderCount();
		/**
		 * coderIndex runs from 0 to getCoderCount() minus one.
		 */
		public int getCoderValue(int coderIndex);
	}

	public interface IGain {
		public float getGainAna();
		public float getGainNum1();
		public float getGainNum2();
	}

	/**
	 * An A-scan, an ATFM profile curve or an FMC signal.
	 */
	public interface ICurveData {
		public int getSampleCount();
		public float getValue(int sampleIndex);
	}

	/**
	 * The single peak of one gate for one shot; the sample index counts from the gate start.
	 */
	public interface IPeakData {
		public boolean isValid();
		public boolean isSynchroLoss();
		public int getSampleIndex();
		public float getValue();
	}

	/**
	 * Max entries, or the horizontal or vertical echoes of an image.
	 */
	public interface IEchoData {
		public int getPeakCount();
		public boolean isValid(int peakIndex);
		public boolean isSynchroLoss(int peakIndex);
		public int getSampleIndex(int peakIndex);
		public float getValue(int peakIndex);
	}

	public interface IImageData {
		public int getColumnCount();
		public int getRowCount();
		public float getValue(int columnIndex, int rowIndex);
	}

	public interface IChannelSaturationData {
		public int getChannelCount();
		public boolean getSaturation(int channelIndex);
	}

	public interface ISampleSaturationData {
		public int getSampleCount();
		public boolean getSaturation(int sampleIndex);
	}

	public interface IFrameStatistics {
		public float getDuration();
	}

	public interface IDataStatistics {
		public float getDuration();
		public boolean getHVStatus();
	}

	public interface IShotStatistics {
		public float getDuration();
		public boolean getHVStatus();
	}

	public ITrigger extractTrigger(ByteBuffer triggerBuffer);

	public IGain extractGain(ByteBuffer gainBuffer, int salvoId);

	/**
	 * compressionFactor is one of IFrameInfo.getSignalCompressionFactors for the same salvo and
	 * data id, and shotIndex selects the shot whose signal block the view holds.
	 */
	public ICurveData extractSignalData(ByteBuffer dataBuffer, int salvoId, int dataId, int compressionFactor, int shotIndex);

	public IPeakData extractPeakData(ByteBuffer dataBuffer, int salvoId, int dataId, int shotIndex);

	public IEchoData extractPeakEchoData(ByteBuffer dataBuffer, int salvoId, int dataId);

	public IImageData extractImageData(ByteBuffer dataBuffer, int salvoId, int dataId);

	public IEchoData extractHEchoData(ByteBuffer dataBuffer, int salvoId, int dataId);

	public IEchoData extractVEchoData(ByteBuffer dataBuffer, int salvoId, int dataId);

	/**
	 * The ATFM profile curve, which is data id 30 in IFrameInfo's numbering.
	 */
	public ICurveData extractProfileData(ByteBuffer dataBuffer, int salvoId, int dataId);

	/**
	 * channelIndex runs from 0 to IFrameInfo.getChannelCount minus one, for the same salvo, data
	 * id and shot.
	 */
	public ICurveData extractChannelData(ByteBuffer dataBuffer, int salvoId, int dataId, int shotIndex, int channelIndex);

	public IChannelSaturationData extractChannelSaturationData(ByteBuffer dataBuffer, int salvoId, int dataId, int shotIndex);

	public ISampleSaturationData extractSampleSaturationData(ByteBuffer dataBuffer, int salvoId, int dataId, int shotIndex);

	/**
	 * Frame statistics cover the whole frame, so no salvo or data id is taken.
	 */
	public IFrameStatistics extractFrameStatisticsData(ByteBuffer dataBuffer);

	/**
	 * Per IFrameInfo, a salvo has data statistics or shot statistics but never both, so
	 * hasDataStatistics and hasShotStatistics decide between this method and
	 * extractShotStatisticsData.
	 */
	public IDataStatistics extractDataStatisticsData(ByteBuffer dataBuffer, int salvoId, int dataId);

	public IShotStatistics extractShotStatisticsData(ByteBuffer dataBuffer, int salvoId, int dataId, int shotIndex);
}
