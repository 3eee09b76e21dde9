/*
 * Presents the layout of one captured frame, taken from an IFrameCharacteristics object, through
 * the IFrameInfo interface, answering whether each kind of data is present and, if so, where it
 * starts and how large it is. Every answer comes from the wrapped characteristics object; frame
 * index arguments are never used, so one layout serves every frame. Salvo ids run from 0 to
 * salvoCount-1. The data ids of a salvo depend on its shot type, and the image, echo, profile and
 * saturation methods branch on those same ids. Callers should check the matching has... method
 * first, because several address and size methods throw for ids they do not handle.
 */
package fr.m2m.hal.access;

import fr.m2m.hal.access.frame.IFrameCharacteristics;
import fr.m2m.hal.access.frame.IShotCharacteristics;

import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class CaptureFrameInfo implements IFrameInfo {

	/**
	 * Saturation data can only be reported for this data id; the two saturation has... methods
	 * return false for every other id.
	 */
	public static final int NUMERIZATION_GATE_ID	= 32;
	/**
	 * Data id of the profile part of an ATFM salvo; it selects the profile image and the profile
	 * curve.
	 */
	public static final int ATFM_PROFIL_GATE_ID		= 30;
	/**
	 * Data id of the specimen part of an ATFM salvo; it selects the specimen image and the
	 * specimen H and V echoes.
	 */
	public static final int ATFM_SPECIMEN_GATE_ID	= 29;

	/**
	 * The only state of the class; each query reads it afresh, so answers follow whatever it
	 * reports at call time.
	 */
	private final IFrameCharacteristics frameCharacteristics ;

	public CaptureFrameInfo(IFrameCharacteristics frameCharacteristics)
	{
		this.frameCharacteristics = frameCharacteristics;
	}

	@Override
	public long getFrameSize(int frameIndex) 
	{
		// The frame index is not used, so every frame reports the same size.
		return this.frameCharacteristics.getFrameSize();
	}

	public long getTriggerAddress(int frameIndex) 
	{
		// The trigger block is the coder data block of the frame; the index is not used.
		return this.frameCharacteristics.getCoderDataAddress();
	}

	public int getTriggerSize(int frameIndex) 
	{
		return this.frameCharacteristics.getCoderDataSize();
	}

	@Override
	public Set<Integer> getSalvoIds() 
	{
		// The count is read once, so the returned set keeps that size even if the characteristics
		// later report another count.
		final int salvoCount = this.frameCharacteristics.getSalvoCount();

		// A live view rather than a stored collection: with a count of 3 it iterates 0, 1, 2 and
		// reports size 3; with 0 it is empty. AbstractSet answers contains by walking the
		// iterator, and the set cannot be modified.
		return new AbstractSet<Integer>()
		{
			@Override
			public Iterator<Integer> iterator() 
			{
				return new Iterator<Integer>()
				{
					private int salvoIndex = 0;
					@Override
					public boolean hasNext() 
					{
						return (this.salvoIndex < salvoCount);
					}

					@Override
					public Integer next() 
					{
						// Returns the current index, then advances it, which gives the sequence 0,
						// 1, 2 and so on.
						return this.salvoIndex++;
					}
				};
			}

			@Override
			public int size() 
			{
				return salvoCount;
			}
		};
	}

	@Override
	public int getShotCount(int salvoIndex) 
	{
		return this.frameCharacteristics.getShotCount(salvoIndex);
	}

	public boolean hasGain(int salvoIndex) 
	{
		// Gain presence is one flag for the whole frame; the salvo index is not used.
		return this.frameCharacteristics.hasGainInfo();
	}

	public long getGainAddress(int frameIndex, int salvoIndex) 
	{
		// The second argument is always 0, whatever the frame index.
		return this.frameCharacteristics.getGainDataAddress(salvoIndex, 0);
	}

	public int getGainSize(int frameIndex, int salvoIndex) 
	{
		return this.frameCharacteristics.getGainDataSize(salvoIndex, 0);
	}

	@Override
	public Set<Integer> getDataIds(int salvoId) {

		final Set<Integer> dataIds ;

		// GATE salvos use their own gate ids, TFM salvos the single id 0, and ATFM salvos the
		// profile and specimen ids; any other shot type throws.
		switch(this.frameCharacteristics.getShotType(salvoId))
		{
		case GATE :
			dataIds = this.frameCharacteristics.getGateIds(salvoId);
			break;
		case TFM :
			// Id 0 also selects the TFM image and the TFM H and V echoes in the methods below.
			dataIds = Collections.singleton(0);
			break;
		case ATFM :
			// A new set is built on each call, e.g. {29, 30} for any ATFM salvo.
			dataIds = new HashSet<Integer>(Arrays.asList(ATFM_PROFIL_GATE_ID, ATFM_SPECIMEN_GATE_ID)) ;
			break;
		default :
			throw new UnsupportedOperationException();
		}

		return dataIds ;
	}

	public boolean hasSignalData(int salvoIndex, int dataIndex) {

		// TFM and ATFM shots carry no gate signal data
		if (this.frameCharacteristics.getShotType(salvoIndex) != IShotCharacteristics.EnumShotType.ATFM
				&& this.frameCharacteristics.getShotType(salvoIndex) != IShotCharacteristics.EnumShotType.TFM)
		{
			// Membership is tested against the signal gate ids, which are only a subset of what
			// getGateIds may report, so a gate can be listed without carrying signal data.
			return (this.frameCharacteristics.getSignalGateIds(salvoIndex).contains(dataIndex)); 
		}
		else
		{
			return false;
		}
	}

	public SortedSet<Integer> getSignalCompressionFactors(int salvoIndex, int dataIndex) 
	{
		// No shot type check is made here; an id without signal data gets a set holding only
		// factor 1 rather than an empty set.
		if (this.frameCharacteristics.getSignalGateIds(salvoIndex).contains(dataIndex))
		{
			return this.frameCharacteristics.getGateCompressionFactors(salvoIndex, dataIndex);
		}
		else
		{
			return new TreeSet<Integer>(Collections.singleton(1)) ;
		}
	}

	public long getSignalDataAddress(int frameIndex, int salvoIndex, int dataIndex, int compressionFactor, int shotIndex) 
	{
		// The arguments are reordered, with the shot index placed before the data index, to match
		// the characteristics method.
		return this.frameCharacteristics.getSignalGateDataAddress(salvoIndex, shotIndex, dataIndex, compressionFactor);
	}

	public int getSignalDataSize(int frameIndex, int salvoIndex, int dataIndex, int compressionFactor, int shotIndex) 
	{
		return this.frameCharacteristics.getSignalGateDataSize(salvoIndex, shotIndex, dataIndex, compressionFactor);
	}

	@Override
	public boolean hasPeakData(int salvoIndex, int dataIndex) 
	{
		// TFM and ATFM shots carry no gate peak data
		if (this.frameCharacteristics.getShotType(salvoIndex) != IShotCharacteristics.EnumShotType.ATFM
				&& this.frameCharacteristics.getShotType(salvoIndex) != IShotCharacteristics.EnumShotType.TFM)
		{
			// As with signals, only gates listed among the peak gate ids have peak data.
			return (this.frameCharacteristics.getPeakGateIds(salvoIndex).contains(dataIndex)); 
		}
		else
		{
			return false;
		}
	}

	@Override
	public long getPeakDataAddress(int frameIndex, int salvoIndex, int dataIndex,
			int shotIndex) 
	{
		return this.frameCharacteristics.getPeakGateDataAddress(salvoIndex, shotIndex, dataIndex);
	}

	@Override
	public int getPeakDataSize(int frameIndex, int salvoIndex, int dataIndex,
			int shotIndex) 
	{
		return this.frameCharacteristics.getPeakGateDataSize(salvoIndex, shotIndex, dataIndex);
	}

	@Override
	public boolean hasPeakEchoData(int salvoIndex, int dataIndex) 
	{
		return false; //not supported
	}

	@Override
	public long getPeakEchoDataAddress(int frameIndex, int salvoIndex, int dataIndex) 
	{
		// The peak echo location is read from the max data of the salvo and data id.
		return this.frameCharacteristics.getMaxDataAddress(salvoIndex, dataIndex);
	}

	@Override
	public int getPeakEchoDataSize(int frameIndex, int salvoIndex, int dataIndex) 
	{
		return this.frameCharacteristics.getMaxDataSize(salvoIndex, dataIndex);
	}

	public boolean hasImageData(int salvoIndex, int imageIndex) 
	{
		// Id 0 maps to the TFM image, id 30 to the ATFM profile image and id 29 to the ATFM
		// specimen image; any other id returns false.
		if ( imageIndex == 0 )
		{
			return this.frameCharacteristics.hasTfmPixelData(salvoIndex);
		}
		else if (imageIndex == ATFM_PROFIL_GATE_ID)
		{
			return this.frameCharacteristics.hasAtfmProfilePixel(salvoIndex);
		}
		else if (imageIndex == ATFM_SPECIMEN_GATE_ID)
		{
			return this.frameCharacteristics.hasAtfmSpecimenPixel(salvoIndex);
		}
		else
		{
			return false;
		}
	}

	public long getImageDataAddress(int frameIndex, int salvoIndex,
			int imageIndex) 
	{
		if ( imageIndex == 0 )
		{
			return this.frameCharacteristics.getTfmPixelDataAddress(salvoIndex);
		}
		else if (imageIndex == ATFM_PROFIL_GATE_ID)
		{
			return this.frameCharacteristics.getAtfmProfilePixelDataAddress(salvoIndex);
		}
		else if (imageIndex == ATFM_SPECIMEN_GATE_ID)
		{
			return this.frameCharacteristics.getAtfmSpecimenPixelDataAddress(salvoIndex);
		}
		else
		{
			// Throws for exactly the ids for which hasImageData returns false without consulting
			// the characteristics.
			throw new UnsupportedOperationException();
		}
	}

	public int getImageDataSize(int frameIndex, int salvoIndex,
			int imageIndex) 
	{
		if ( imageIndex == 0 )
		{
			return this.frameCharacteristics.getTfmPixelDataSize(salvoIndex);
		}
		else if (imageIndex == ATFM_PROFIL_GATE_ID)
		{
			return this.frameCharacteristics.getAtfmProfilePixelDataSize(salvoIndex);
		}
		else if (imageIndex == ATFM_SPECIMEN_GATE_ID)
		{
			return this.frameCharacteristics.getAtfmSpecimenPixelDataSize(salvoIndex);
		}
		else
		{
			throw new UnsupportedOperationException();
		}
	}

	@Override
	public boolean hasHEchoData(int salvoIndex, int scanIndex) {
		// Only id 0 and the specimen id can have H echo data; the profile id 30 never does.
		if ( scanIndex == 0 )
		{
			return this.frameCharacteristics.hasTfmHEcho(salvoIndex);
		}
		else if( scanIndex == ATFM_SPECIMEN_GATE_ID)
		{
			return this.frameCharacteristics.hasAtfmSpecimenHEcho(salvoIndex);
		}
		else
		{
			return false;
		}
	}

	public long getHEchoDataAddress(int frameIndex, int salvoIndex,
			int scanIndex) {
		if ( scanIndex == 0 )
		{
			return this.frameCharacteristics.getTfmHEchoDataAddress(salvoIndex);
		}
		else if (scanIndex == ATFM_SPECIMEN_GATE_ID )
		{
			return this.frameCharacteristics.getAtfmHEchoDataAddress(salvoIndex);
		}
		else
		{
			// Throws for the ids that hasHEchoData rejects outright.
			throw new UnsupportedOperationException();
		}
	}

	public int getHEchoDataSize(int frameIndex, int salvoIndex,
			int scanIndex) {
		if ( scanIndex == 0 )
		{
			return this.frameCharacteristics.getTfmHEchoDataSize(salvoIndex);
		}
		else if (scanIndex == ATFM_SPECIMEN_GATE_ID )
		{
			return this.frameCharacteristics.getAtfmHEchoDataSize(salvoIndex);
		}
		else
		{
			throw new UnsupportedOperationException();
		}
	}

	public boolean hasVEchoData(int salvoIndex, int scanIndex) {
		// Follows the same id rules as the H echo: TFM id 0 and the ATFM specimen id only.
		if ( scanIndex == 0 )
		{
			return this.frameCharacteristics.hasTfmVEcho(salvoIndex);
		}
		else if( scanIndex == ATFM_SPECIMEN_GATE_ID)
		{
			return this.frameCharacteristics.hasAtfmSpecimenVEcho(salvoIndex);
		}
		else
		{
			return false;
		}
	}

	public long getVEchoDataAddress(int frameIndex, int salvoIndex,
			int scanIndex) {
		if ( scanIndex == 0 )
		{
			return this.frameCharacteristics.getTfmVEchoDataAddress(salvoIndex);
		}
		else if (scanIndex == ATFM_SPECIMEN_GATE_ID )
		{
			return this.frameCharacteristics.getAtfmVEchoDataAddress(salvoIndex);
		}
		else
		{
			throw new UnsupportedOperationException();
		}
	}

	public int getVEchoDataSize(int frameIndex, int salvoIndex,
			int scanIndex) {
		if ( scanIndex == 0 )
		{
			return this.frameCharacteristics.getTfmVEchoDataSize(salvoIndex);
		}
		else if (scanIndex == ATFM_SPECIMEN_GATE_ID )
		{
			return this.frameCharacteristics.getAtfmVEchoDataSize(salvoIndex);
		}
		else
		{
			throw new UnsupportedOperationException();
		}
	}

	public boolean hasProfileData(int salvoIndex,
			int profileIndex) {
		// Only the ATFM profile id can carry a curve; every other id, including 0, returns false.
		if ( profileIndex == ATFM_PROFIL_GATE_ID )
		{
			return this.frameCharacteristics.hasAtfmProfileCurve(salvoIndex);
		}
		else
		{
			return false;
		}
	}

	public long getProfileDataAddress(int frameIndex, int salvoIndex,
			int profileIndex) {
		if ( profileIndex == ATFM_PROFIL_GATE_ID )
		{
			return this.frameCharacteristics.getAtfmProfileCurveDataAddress(salvoIndex);
		}
		else
		{
			// Throws for any id other than the profile id.
			throw new UnsupportedOperationException();
		}
	}

	public int getProfileDataSize(int frameIndex, int salvoIndex,
			int profileIndex) {
		if ( profileIndex == ATFM_PROFIL_GATE_ID )
		{
			return this.frameCharacteristics.getAtfmProfileCurveDataSize(salvoIndex);
		}
		else
		{
			throw new UnsupportedOperationException();
		}
	}

	public boolean hasChannelData(int salvoIndex, int dataId) {
		// Channel data is present for the whole salvo or not at all; the data id is not used.
		return this.frameCharacteristics.hasFmcSignals(salvoIndex);
	}

	public int getChannelCount(int salvoIndex, int dataId,
			int shotIndex) {
		// The channel count can differ from shot to shot within a salvo.
		return this.frameCharacteristics.getFmcChannelCount(salvoIndex, shotIndex);
	}

	public long getChannelDataAddress(int frameIndex, int salvoIndex,
			int dataId, int shotIndex, int channelIndex) {
		// The data id is not used; channels are located by salvo, shot and channel only.
		return this.frameCharacteristics.getFmcSignalDataAddress(salvoIndex, shotIndex, channelIndex);
	}

	public int getChannelDataSize(int frameIndex, int salvoIndex, int dataId,
			int shotIndex, int channelIndex) {
		return this.frameCharacteristics.getFmcSignalDataSize(salvoIndex, shotIndex, channelIndex);
	}

	// Saturation
	public boolean hasChannelSaturationData(int salvoId, int dataId)
	{
		// Both conditions must hold: saturation has to be enabled, checked with 0 as the second
		// argument, and the channel saturation data has to be present.
		if ( dataId == NUMERIZATION_GATE_ID)
		{
			return this.frameCharacteristics.isSaturationEnabled(salvoId, 0) && this.frameCharacteristics.hasChannelSaturationData(salvoId, dataId);
		} 	
		else 
		{
			return false;
		}	
	}

	public long getChannelSaturationDataAddress(int frameId, int salvoId,
			int dataId, int shotId)
	{
		return this.frameCharacteristics.getChannelSaturationDataAddress(salvoId, dataId, shotId);
	}

	public int getChannelSaturationDataSize(int frameId, int salvoId,
			int dataId, int shotId)
	{
		return this.frameCharacteristics.getChannelSaturationDataSize(salvoId, dataId, shotId);
	}

	public boolean hasSampleSaturationData(int salvoId, int dataId)
	{
		if (dataId == NUMERIZATION_GATE_ID)
		{
			// Same rule as channel saturation: the numerization id, saturation enabled and the
			// sample data present.
			return this.frameCharacteristics.isSaturationEnabled(salvoId, 0) && this.frameCharacteristics.hasSampleSaturationData(salvoId, dataId);
		} 	
		else 
		{
			return false;
		}
	}

	public long getSampleSaturationDataAddress(int frameId, int salvoId,
			int dataId, int shotId) {
		return this.frameCharacteristics.getSampleSaturationDataAddress(salvoId, dataId, shotId);
	}

	public int getSampleSaturationDataSize(int frameId, int salvoId,
			int dataId, int shotId) {
		return this.frameCharacteristics.getSampleSaturationDataSize(salvoId, dataId, shotId);
	}

	public boolean hasDataStatistics(int salvoId, int dataId) {
		// Data statistics exist only for TFM and ATFM salvos; hasShotStatistics uses the opposite
		// shot type test, so at most one of the two can be true for a given salvo.
		if (frameCharacteristics.getShotType(salvoId) == IShotCharacteristics.EnumShotType.TFM || frameCharacteristics.getShotType(salvoId) == IShotCharacteristics.EnumShotType.ATFM )
		{
			return this.frameCharacteristics.hasShotStatistics(salvoId, dataId);
		}
		else
		{
			return false;
		}
	}

	public long getDataStatisticsDataAddress(int frameId, int salvoId, int dataId) {
		// Reads the shot statistics entry at shot 0, so the data statistics of a TFM or ATFM salvo
		// share the storage used for shot statistics.
		return this.frameCharacteristics.getShotStatisticsDataAddress(salvoId, dataId, 0);
	}

	public int getDataStatisticsDataSize(int frameId, int salvoId, int dataId) {
		return this.frameCharacteristics.getShotStatisticsDataSize(salvoId, dataId, 0);
	}

	public boolean hasShotStatistics(int salvoId, int dataId) {
		// GATE and other non-TFM salvos keep statistics per shot, which are then read by shot id.
		if (frameCharacteristics.getShotType(salvoId) == IShotCharacteristics.EnumShotType.TFM || frameCharacteristics.getShotType(salvoId) == IShotCharacteristics.EnumShotType.ATFM )
		{
			return false;
		}
		else
		{
			return this.frameCharacteristics.hasShotStatistics(salvoId, dataId);
		}
	}

	public long getShotStatisticsDataAddress(int frameId, int salvoId,
			int dataId, int shotId) {
		return this.frameCharacteristics.getShotStatisticsDataAddress(salvoId, dataId, shotId);
	}

	public int getShotStatisticsDataSize(int frameId, int salvoId, int dataId,
			int shotId) {
		return this.frameCharacteristics.getShotStatisticsDataSize(salvoId, dataId, shotId);
	}

	public boolean hasFrameStatistics()
	{
		// Frame statistics are one block for the whole frame; the frame id arguments below are not
		// used.
		return this.frameCharacteristics.hasFrameStatistics();
	}

	public long getFrameStatisticsDataAddress(int frameId)
	{
		return this.frameCharacteristics.getFrameStatisticsDataAddress();
	}

	public int getFrameStatisticsDataSize(int frameId)
	{
		return this.frameCharacteristics.getFrameStatisticsDataSize();
	}
}
