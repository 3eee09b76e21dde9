/*
 * Every block kind has a has method and an address and size pair. Callers test the has method,
 * pass the address and size to IFrame.getBufferView, and then pass that view, with the same salvo,
 * data id and shot, to the matching IFrameExtractor method.
 */
package fr.m2m.hal.access;

import java.util.Set;
import java.util.SortedSet;

/**
 * Tells where each block of a frame is: availability, address and size for each salvo, data id
 * and shot. Addresses count from the frame start and are handed to IFrame.getBufferView, whose
 * view IFrameExtractor then decodes. Data ids are the gate ids of a GATE salvo, 0 for a TFM salvo,
 * and 30 (profile) and 29 (specimen) for an ATFM salvo.
 */
public interface IFrameInfo {

	public long getFrameSize(int frameIndex);

	public long getTriggerAddress(int frameIndex);

	public int getTriggerSize(int frameIndex);

	public Set<Integer> getSalvoIds();

	/**
	 * Shot indexes of this salvo run from 0 to this count minus one.
	 */
	public int getShotCount(int salvoIndex);

	public boolean hasGain(int salvoIndex);

	public long getGainAddress(int frameIndex, int salvoIndex);

	public int getGainSize(int frameIndex, int salvoIndex);

	public Set<Integer> getDataIds(int salvoId);

	public boolean hasSignalData(int salvoIndex, int dataIndex);

	/**
	 * The factors come sorted, and each is a valid compressionFactor for the signal address, size
	 * and extraction of this salvo and data id.
	 */
	public SortedSet<Integer> getSignalCompressionFactors(int salvoIndex, int dataIndex);

	/**
	 * Each factor of each shot has its own address and size pair.
	 */
	public long getSignalDataAddress(int frameIndex, int salvoIndex, int dataIndex, int compressionFactor, int shotIndex);

	public int getSignalDataSize(int frameIndex, int salvoIndex, int dataIndex, int compressionFactor, int shotIndex);

	/**
	 * Peak blocks hold one peak per gate and shot, as IFrameExtractor.IPeakData reads them.
	 */
	public boolean hasPeakData(int salvoIndex, int dataIndex);

	public long getPeakDataAddress(int frameIndex, int salvoIndex, int dataIndex, int shotIndex);

	public int getPeakDataSize(int frameIndex, int salvoIndex, int dataIndex, int shotIndex);

	/**
	 * Peak echo data takes no shot index, so a frame has one block per salvo and data id.
	 */
	public boolean hasPeakEchoData(int salvoIndex, int dataIndex);

	public long getPeakEchoDataAddress(int frameIndex, int salvoIndex, int dataIndex);

	public int getPeakEchoDataSize(int frameIndex, int salvoIndex, int dataIndex);

	/**
	 * Image, echo and profile blocks take no shot index, so a frame has one of each per salvo and
	 * index.
	 */
	public boolean hasImageData(int salvoIndex, int imageIndex);

	public long getImageDataAddress(int frameIndex, int salvoIndex, int imageIndex);

	public int getImageDataSize(int frameIndex, int salvoIndex, int imageIndex);

	public boolean hasHEchoData(int salvoIndex, int scanIndex);

	public long getHEchoDataAddress(int frameIndex, int salvoIndex, int scanIndex);

	public int getHEchoDataSize(int frameIndex, int salvoIndex, int scanIndex);

	public boolean hasVEchoData(int salvoIndex, int scanIndex);

	public long getVEchoDataAddress(int frameIndex, int salvoIndex, int scanIndex);

	public int getVEchoDataSize(int frameIndex, int salvoIndex, int scanIndex);

	public boolean hasProfileData(int salvoIndex, int profileIndex);

	public long getProfileDataAddress(int frameIndex, int salvoIndex, int profileIndex);

	public int getProfileDataSize(int frameIndex, int salvoIndex, int profileIndex);

	public boolean hasChannelData(int salvoIndex, int dataId);

	/**
	 * This takes a shot index, so the channel count can differ from shot to shot; channelIndex
	 * below runs from 0 to this count minus one.
	 */
	public int getChannelCount(int salvoIndex, int dataId, int shotIndex);

	public long getChannelDataAddress(int frameIndex, int salvoIndex, int dataId, int shotIndex, int channelIndex);

	public int getChannelDataSize(int frameIndex, int salvoIndex, int dataId, int shotIndex, int channelIndex);

	public boolean hasChannelSaturationData(int salvoId, int dataId);

	public long getChannelSaturationDataAddress(int frameId, int salvoId, int dataId, int shotId);

	public int getChannelSaturationDataSize(int frameId, int salvoId, int dataId, int shotId);

	public boolean hasSampleSaturationData(int salvoId, int dataId);

	public long getSampleSaturationDataAddress(int frameId, int salvoId, int dataId, int shotId);

	public int getSampleSaturationDataSize(int frameId, int salvoId, int dataId, int shotId);

	/**
	 * For a given salvo at most one of hasDataStatistics and hasShotStatistics is true.
	 */
	public boolean hasDataStatistics(int salvoId, int dataId);

	public long getDataStatisticsDataAddress(int frameId, int salvoId, int dataId);

	public int getDataStatisticsDataSize(int frameId, int salvoId, int dataId);

	/**
	 * Shot statistics have one block per shot, while data statistics above have one per salvo and
	 * data id.
	 */
	public boolean hasShotStatistics(int salvoId, int dataId);

	public long getShotStatisticsDataAddress(int frameId, int salvoId, int dataId, int shotId);

	public int getShotStatisticsDataSize(int frameId, int salvoId, int dataId, int shotId);

	/**
	 * Frame statistics are a single block per frame and do not depend on salvos.
	 */
	public boolean hasFrameStatistics();

	public long getFrameStatisticsDataAddress(int frameId);

	public int getFrameStatisticsDataSize(int frameId);
}
