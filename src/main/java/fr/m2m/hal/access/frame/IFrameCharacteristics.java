package fr.m2m.hal.access.frame;

import java.nio.ByteBuffer;
import java.util.Set;
import java.util.SortedSet;

/**
 * <code>IFrameCharacteristics</code> describes the characteristics of the
 * underlying frame. Get characteristics, extract data and forget the object.
 */
public interface IFrameCharacteristics {

	//
	// HEADER BLOCK
	//
	
	/**
	 * Returns the version of the frame.
	 * @return the version number.
	 */
	public int getFrameVersion();

	/**
	 * Returns the identifier of the frame.
	 * @return the identifier of the frame.
	 */
	public int getFrameId();
	
	/**
	 * Returns the identifier of the settings which determined the structure of this frame.
	 * @return the identifier of the settings which determined the structure of this frame.
	 */
	public int getSettingsId();

	/**
	 * Returns the size in bytes of the frame.
	 * @return the size in bytes of the frame.
	 */
	public int getFrameSize();
	
	//
	// CODER BLOCK
	//

	/**
	 * Returns the number of coder data.
	 * @return the number of coder data.
	 */
	public int getCodeurCount();

	/**
	 * Returns the address in bytes of the 1st coder data after the file header.
	 * @return the address in bytes of the 1st coder data after the file header.
	 */
	public int getCoderDataAddress();

	/**
	 * Returns the size in bytes of the coder data block.
	 * @return the size in bytes of the coder data block.
	 */
	public int getCoderDataSize();
	
	//
	// DATA SLOT BLOCK
	//

	/**
	 * Returns the address in bytes of the data slot.
	 * @return the address in bytes of the data slot.
	 */
	public int getDataSlotAddress();

	/**
	 * Returns the size in bytes of the data slot.
	 * @return the size in bytes of the data slot.
	 */
	public int getDataSlotSize();
	
	//
	// MAX SLOT BLOCK
	//

	/**
	 * Returns the address in bytes of the max slot.
	 * @return the address in bytes of the max slot.
	 */
	public int getMaxSlotAddress();

	/**
	 * Returns the size in bytes of the max slot.
	 * @return the size in bytes of the max slot.
	 */
	public int getMaxSlotSize();
	
	//
	// FMC DATA SLOT BLOCK
	//

	/**
	 * Returns the address in bytes of the fmc data slot.
	 * @return the address in bytes of the fmc data slot.
	 */
	public int getFmcDataSlotAddress();

	/**
	 * Returns the size in bytes of the fmc data slot.
	 * @return the size in bytes of the fmc data slot.
	 */
	public int getFmcDataSlotSize();

	//
	// TIRS
	//

	/**
	 * Returns the number of salvos in the frame.
	 * @return the number of salvos in the frame.
	 */
	public int getSalvoCount();

	/**
	 * Tells whether the frame has a footer padding or not.
	 * @return whether the frame has a footer padding or not.
	 */
	public boolean hasFooterPadding();

	/**
	 * Returns the size of the footer padding.
	 * @return the size of the footer padding.
	 */
	public int getFooterPaddingSize();
	
	//
	// SHOTS
	//

	/**
	 * Returns the number of shots in the given salvo.
	 * @param salvoIndex the index of the salvo whose shots count must be returned.
	 * @return the number of shots in the given salvo.
	 */
	public int getShotCount(int salvoIndex);
	
	/**
	 * Returns the address of the requested shot within its salvo.
	 * @param salvoIndex the index of the salvo the shot belongs to.
	 * @param shotIndex the index within its salvo of the requested shot.
	 * @return the address of the requested shot within its salvo.
	 */
	public int getShotAddress(int salvoIndex, int shotIndex);
	
	/**
	 * Returns the size of the requested shot within its salvo.
	 * @param salvoIndex the index of the salvo the shot belongs to.
	 * @param shotIndex the index within its salvo of the requested shot.
	 * @return the size of the requested shot within its salvo.
	 */
	public int getShotSize(int salvoIndex, int shotIndex);

	/**
	 * Returns the number of samples in the given shot.
	 * @param salvoIndex the index of the salvo the shot belongs to.
	 * @param shotIndex the index within its salvo of the requested shot.
	 * @return the number of samples in the given shot.
	 */
	public int getSampleCount(int salvoIndex, int shotIndex);
	
	/**
	 * Tells whether the saturation is enabled for a given shot.
	 * @param salvoIndex the index of the salvo the shot belongs to.
	 * @param shotIndex the index within its salvo of the requested shot.
	 * @return whether the saturation is enabled for a given shot.
	 */
	public boolean isSaturationEnabled(int salvoIndex, int shotIndex);
	
	//
	// GAIN
	//

	/**
	 * Tells whether all shots of the frame have gain information or not.
	 * @return whether all shots of the frame have gain information or not.
	 */
	public boolean hasGainInfo();

	/**
	 * Returns the address in bytes of the gain block for the given shot within its salvo.
	 * @param salvoIndex the index of the salvo the shot belongs to.
	 * @param shotIndex the index within its salvo of the requested shot.
	 * @return the address in bytes of the gain block for the given shot within its salvo.
	 */
	public int getGainDataAddress(int salvoIndex, int shotIndex);

	/**
	 * Returns the size in bytes of the gain block for the given shot within its salvo.
	 * @param salvoIndex the index of the salvo the shot belongs to.
	 * @param shotIndex the index within its salvo of the requested shot.
	 * @return the size in bytes of the gain block for the given shot within its salvo.
	 */
	public int getGainDataSize(int salvoIndex, int shotIndex);

	//
	// SHOT INFORMATION
	//

	/**
	 * Returns the type of the shots of the given salvo.
	 * @param salvoIndex the index of the salvo.
	 * @return the type of the shots of the given salvo.
	 */
	public IShotCharacteristics.EnumShotType getShotType(int salvoIndex);

	/**
	 * Returns the set of gate identifiers used in the given salvo. 
	 * @param salvoIndex the index of the salvo.
	 * @return the set of gate identifiers used in the given salvo.
	 */
	public Set<Integer> getGateIds(int salvoIndex);

	/**
	 * Returns the set of peak gate identifiers used in the given salvo. 
	 * @param salvoIndex the index of the salvo.
	 * @return the set of peak gate identifiers used in the given salvo.
	 */
	public Set<Integer> getPeakGateIds(int salvoIndex);

	/**
	 * Returns the set of signal gate identifiers used in the given salvo. 
	 * @param salvoIndex the index of the salvo.
	 * @return the set of signal gate identifiers used in the given salvo.
	 */
	public Set<Integer> getSignalGateIds(int salvoIndex);

	/**
	 * Returns the sorted set of compression factor values available for the given gate. 
	 * @param salvoIndex the index of the salvo the shot belongs to.
	 * @param gateIndex the index of the requested gate.
	 * @return the sorted set of compression factor values available for the given gate.
	 */
	public SortedSet<Integer> getGateCompressionFactors(int salvoIndex, int gateIndex);

	/**
	 * Tells whether the given gate is synchronized or not.
	 * @param salvoIndex the index of the salvo the shot belongs to.
	 * @param gateIndex the index of the requested gate.
	 * @return whether the given gate is synchronized or not.
	 */
	public boolean isGateSynchronized(int salvoIndex, int gateIndex);
	
	/**
	 * Returns the length of the given gate in the default unit.
	 * @param salvoIndex the index of the salvo the shot belongs to.
	 * @param shotIndex the index within its salvo of the requested shot.
	 * @param gateIndex the index of the requested gate.
	 * @return the length of the given gate in the default unit.
	 */
	public int getGateLength(int salvoIndex, int shotIndex, int gateIndex);

	/**
	 * Returns the length of the given compressed gate.
	 * @param salvoIndex the index of the salvo the shot belongs to.
	 * @param shotIndex the index within its salvo of the requested shot.
	 * @param gateIndex the index of the requested gate.
	 * @param compressionFactor the compression factor to use to compute the gate length.
	 * @return the length of the given compressed gate.
	 */
	public int getCompressedGateLength(int salvoIndex, int shotIndex, int gateIndex, int compressionFactor);
	
	//
	// SHOT INFORMATION / PEAK GATE
	//

	/**
	 * Returns the address of the peak gate attached to the given gate.
	 * @param salvoIndex the index of the salvo the shot belongs to.
	 * @param shotIndex the index within its salvo of the requested shot.
	 * @param gateIndex the index of the gate to which the peak is attached.
	 * @return the address of the peak gate attached to the given gate.
	 */
	public int getPeakGateAddress(int salvoIndex, int shotIndex, int gateIndex);

	/**
	 * Returns the size of the peak gate attached to the given gate.
	 * @param salvoIndex the index of the salvo the shot belongs to.
	 * @param shotIndex the index within its salvo of the requested shot.
	 * @param gateIndex the index of the gate to which the peak is attached.
	 * @return the size of the peak gate attached to the given gate.
	 */
	public int getPeakGateSize(int salvoIndex, int shotIndex, int gateIndex);

	/**
	 * Returns the address in bytes of the peak gate data for the given shot within its salvo.
	 * @param salvoIndex the index of the salvo the shot belongs to.
	 * @param shotIndex the index within its salvo of the requested shot.
	 * @param gateIndex the index of the gate to which the peak is attached.
	 * @return the address in bytes of the peak gate data for the given shot within its salvo.
	 */
	public int getPeakGateDataAddress(int salvoIndex, int shotIndex, int gateIndex);
	
	/**
	 * Returns the size in bytes of the peak gate data for the given shot within its salvo.
	 * @param salvoIndex the index of the salvo the shot belongs to.
	 * @param shotIndex the index within its salvo of the requested shot.
	 * @param gateIndex the index of the gate to which the peak is attached.
	 * @return the size in bytes of the peak gate data for the given shot within its salvo.
	 */
	public int getPeakGateDataSize(int salvoIndex, int shotIndex, int gateIndex);

	//
	// SHOT INFORMATION / SIGNAL GATE
	//

	/**
	 * Returns the address in bytes of the data block associated to the given gate and compression.
	 * @param salvoIndex the index of the salvo the shot belongs to.
	 * @param shotIndex the index within its salvo of the requested shot.
	 * @param gateIndex the index of the requested gate.
	 * @param compressionFactor the compression of the gate
	 * @return the address in bytes of the data block associated to the given gate and compression.
	 */
	public int getSignalGateAddress(int salvoIndex, int shotIndex, int gateIndex, int compressionFactor);
	
	/**
	 * Returns the size in bytes of the data block associated to the given gate and compression.
	 * @param salvoIndex the index of the salvo the shot belongs to.
	 * @param shotIndex the index within its salvo of the requested shot.
	 * @param gateIndex the index of the requested gate.
	 * @param compressionFactor the compression of the gate
	 * @return the size in bytes of the data block associated to the given gate and compression.
	 */
	public int getSignalGateSize(int salvoIndex, int shotIndex, int gateIndex, int compressionFactor);
	
	/**
	 * Returns the address of the data after the file header.
	 * @param salvoIndex the index of the salvo the shot belongs to.
	 * @param shotIndex the index within its salvo of the requested shot.
	 * @param gateIndex the index of the requested gate.
	 * @param compressionFactor the compression of the gate
	 * @return the address of the data after the file header.
	 */
	public int getSignalGateDataAddress(int salvoIndex, int shotIndex, int gateIndex, int compressionFactor);
	
	/**
	 * Returns the size in bytes of the data.
	 * @param salvoIndex the index of the salvo the shot belongs to.
	 * @param shotIndex the index within its salvo of the requested shot.
	 * @param gateIndex the index of the requested gate.
	 * @param compressionFactor the compression of the gate
	 * @return the size in bytes of the data.
	 */
	public int getSignalGateDataSize(int salvoIndex, int shotIndex, int gateIndex, int compressionFactor);
	
	//
	// TFM INFORMATION
	//

	/**
	 * Returns the number of columns of the underlying shot TFM image.
	 * @param salvoIndex the index of the salvo.
	 * @return the number of columns of the underlying shot TFM image.
	 */
	public int getTfmColumnCount(int salvoIndex);

	/**
	 * Returns the number of rows of the underlying shot TFM image.
	 * @param salvoIndex the index of the salvo.
	 * @return the number of rows of the underlying shot TFM image.
	 */
	public int getTfmRowCount(int salvoIndex);

	/**
	 * Returns the address of the TFM pixel data after the file header.
	 * @param salvoIndex the index of the salvo.
	 * @return the address of the TFM pixel data after the file header.
	 */
	public int getTfmPixelDataAddress(int salvoIndex);

	/**
	 * Returns the size in bytes of the TFM pixel data.
	 * @param salvoIndex the index of the salvo.
	 * @return the size in bytes of the TFM pixel data.
	 */
	public int getTfmPixelDataSize(int salvoIndex);

	/**
	 * Tells whether the shot has TFM pixel data or not.
	 * @param salvoIndex the index of the salvo.
	 * @return whether the shot has TFM pixel data or not.
	 */
	public boolean hasTfmPixelData(int salvoIndex);
	
	//
	// TFM / VECHO BLOCK
	//

	/**
	 * Tells whether the shot has a TFM HECHO block or not.
	 * @param salvoIndex the index of the salvo.
	 * @return whether the shot has a TFM HECHO block or not.
	 */
	public boolean hasTfmHEcho(int salvoIndex);

	/**
	 * Tells whether the shot has a TFM VECHO block or not.
	 * @param salvoIndex the index of the salvo.
	 * @return whether the shot has a TFM VECHO block or not.
	 */
	public boolean hasTfmVEcho(int salvoIndex);
	
	/**
	 * Returns the address in bytes of the vecho data after the file header.
	 * @param salvoIndex the index of the salvo.
	 * @return the address in bytes of the vecho data after the file header.
	 */
	public int getTfmVEchoDataAddress(int salvoIndex);

	/**
	 * Returns the size in bytes of the vecho data.
	 * @param salvoIndex the index of the salvo.
	 * @return the size in bytes of the vecho data.
	 */
	public int getTfmVEchoDataSize(int salvoIndex);
	
	//
	// TFM / HECHO BLOCK
	//
	
	/**
	 * Returns the address in bytes of the hecho data after the file header.
	 * @param salvoIndex the index of the salvo.
	 * @return the address in bytes of the hecho data after the file header.
	 */
	public int getTfmHEchoDataAddress(int salvoIndex);
	
	/**
	 * Returns the size in bytes of the hecho data.
	 * @param salvoIndex the index of the salvo.
	 * @return the size in bytes of the hecho data.
	 */
	public int getTfmHEchoDataSize(int salvoIndex);

	//
	// ATFM / PROFILE PIXEL
	//

	/**
	 * Tells whether the shot has profile pixel data or not.
	 * @param salvoIndex the index of the salvo.
	 * @return whether the shot has profile pixel data or not.
	 */
	public boolean hasAtfmProfilePixel(int salvoIndex);

	/**
	 * Returns the number of columns of the underlying shot profile image.
	 * @param salvoIndex the index of the salvo.
	 * @return the number of columns of the underlying shot profile image.
	 */
	public int getAtfmProfileColumnCount(int salvoIndex);

	/**
	 * Returns the number of rows of the underlying shot profile image.
	 * @param salvoIndex the index of the salvo.
	 * @return the number of rows of the underlying shot profile image.
	 */
	public int getAtfmProfileRowCount(int salvoIndex);

	/**
	 * Returns the address of the profile pixel data after the file header.
	 * @param salvoIndex the index of the salvo.
	 * @return the address of the profile pixel data after the file header.
	 */
	public int getAtfmProfilePixelDataAddress(int salvoIndex);

	/**
	 * Returns the size of the profile pixel data set.
	 * @param salvoIndex the index of the salvo.
	 * @return the size of the profile pixel data set. 
	 */
	public int getAtfmProfilePixelDataSize(int salvoIndex);

	//
	// ATFM / PROFILE CURVE
	//

	/**
	 * Tells whether the shot has profile curve data or not.
	 * @param salvoIndex the index of the salvo.
	 * @return whether the shot has profile curve data or not.
	 */
	public boolean hasAtfmProfileCurve(int salvoIndex);

	/**
	 * Returns the address of the profile curve data after the file header.
	 * @param salvoIndex the index of the salvo.
	 * @return the address of the profile curve data after the file header.
	 */
	public int getAtfmProfileCurveDataAddress(int salvoIndex);

	/**
	 * Return the size of the profile curve data in bytes.
	 * @param salvoIndex the index of the salvo.
	 * @return the size of the profile curve data in bytes. 
	 */
	public int getAtfmProfileCurveDataSize(int salvoIndex);
	
	//
	// ATFM / PROFILE SPECIMEN PIXEL
	//

	/**
	 * Tells whether the shot has specimen pixel data or not.
	 * @param salvoIndex the index of the salvo.
	 * @return whether the shot has specimen pixel data or not.
	 */
	public boolean hasAtfmSpecimenPixel(int salvoIndex);

	/**
	 * Returns the number of columns of the underlying shot specimen image.
	 * @param salvoIndex the index of the salvo.
	 * @return the number of columns of the underlying shot specimen image.
	 */
	public int getAtfmSpecimenColumnCount(int salvoIndex);

	/**
	 * Returns the number of rows of the underlying shot specimen image.
	 * @param salvoIndex the index of the salvo.
	 * @return the number of rows of the underlying shot specimen image.
	 */
	public int getAtfmSpecimenRowCount(int salvoIndex);

	/**
	 * Returns the address of the specimen pixel data after the file header.
	 * @param salvoIndex the index of the salvo.
	 * @return the address of the specimen pixel data after the file header.
	 */
	public int getAtfmSpecimenPixelDataAddress(int salvoIndex);

	/**
	 * Returns the size in bytes of the specimen pixel data.
	 * @param salvoIndex the index of the salvo.
	 * @return the size in bytes of the specimen pixel data.
	 */
	public int getAtfmSpecimenPixelDataSize(int salvoIndex);
	
	//
	// SPECIMEN HECHO
	//

	/**
	 * Tells whether the shot has a specimen HECHO block or not.
	 * @param salvoIndex the index of the salvo.
	 * @return whether the shot has a specimen HECHO block or not.
	 */
	public boolean hasAtfmSpecimenHEcho(int salvoIndex);

	/**
	 * Returns the address in bytes of the specimen HECHO data.
	 * @param salvoIndex the index of the salvo.
	 * @return the address in bytes of the specimen HECHO data.
	 */
	public int getAtfmHEchoDataAddress(int salvoIndex);

	/**
	 * Returns the size in bytes of the specimen HECHO data.
	 * @param salvoIndex the index of the salvo.
	 * @return the size in bytes of the specimen HECHO data.
	 */
	public int getAtfmHEchoDataSize(int salvoIndex);
	
	//
	// ATFM / SPECIMEN VECHO
	//

	/**
	 * Tells whether the shot has a specimen VECHO block or not.
	 * @param salvoIndex the index of the salvo.
	 * @return whether the shot has a specimen VECHO block or not.
	 */
	public boolean hasAtfmSpecimenVEcho(int salvoIndex);

	/**
	 * Returns the address in bytes of the specimen VECHO data.
	 * @param salvoIndex the index of the salvo.
	 * @return the address in bytes of the specimen VECHO data.
	 */
	public int getAtfmVEchoDataAddress(int salvoIndex);

	/**
	 * Returns the size in bytes of the specimen VECHO data.
	 * @param salvoIndex the index of the salvo.
	 * @return the size in bytes of the specimen VECHO data.
	 */
	public int getAtfmVEchoDataSize(int salvoIndex);

	//
	// MAX SLOT
	//

	/**
	 * Returns the set of identifiers of gates associated to maximum entries for the given salvo.
	 * @param salvoIndex The index of the salvo.
	 * @return The set of identifiers of gates associated to maximum entries for the given salvo.
	 */
	public Set<Integer> getMaxGateIds(int salvoIndex);

	/**
	 * Number of max entries stored for one gate of one salvo; gateIndex is one of
	 * getMaxGateIds(salvoIndex). The index argument of the extractMax methods selects one of these
	 * entries.
	 */
	public int getMaxCount(int salvoIndex, int gateIndex);

	/**
	 * Address and size of the whole max block for the gate, as opposed to the data inside it given
	 * by getMaxDataAddress and getMaxDataSize.
	 */
	public int getMaxAddress(int salvoIndex, int gateIndex);
	
	public int getMaxSize(int salvoIndex, int gateIndex);

	/**
	 * Data part of the max block only. Keep it apart from getMaxAddress and getMaxSize.
	 */
	public int getMaxDataAddress(int salvoIndex, int gateIndex);

	public int getMaxDataSize(int salvoIndex, int gateIndex);
	
	//
	// FMC SIGNALS
	//
	
	public boolean hasFmcSignals(int salvoIndex);
	
	/**
	 * FMC shots are counted separately from getShotCount.
	 */
	public int getFmcShotCount(int salvoIndex);
	
	/**
	 * Channel count of the FMC signals, kept apart from getChannelCount, which serves the
	 * saturation data.
	 */
	public int getFmcChannelCount(int salvoIndex, int shotIndex);
	
	/**
	 * Length of one FMC signal in the default unit. No channel is passed, so all channels of the
	 * shot share it.
	 */
	public int getFmcLength(int salvoIndex, int shotIndex);
	
	/**
	 * Address and size of one channel's signal block. The Data pair below covers only the data
	 * inside it.
	 */
	public int getFmcSignalAddress(int salvoIndex, int shotIndex, int channel);
	
	public int getFmcSignalSize(int salvoIndex, int shotIndex, int channel);
	
	public int getFmcSignalDataAddress(int salvoIndex, int shotIndex, int channel);
	
	public int getFmcSignalDataSize(int salvoIndex, int shotIndex, int channel);
	
	//
	// SATURATIONS
	//
	
	public boolean hasChannelSaturationData(int salvoIndex, int dataId);
	
	/**
	 * Channel count for the saturation blocks, kept apart from getFmcChannelCount.
	 */
	public int getChannelCount(int salvoIndex, int dataId);
	
	public int getChannelSaturationDataAddress(int salvoIndex, int dataId, int shotIndex);
	
	public int getChannelSaturationDataSize(int salvoIndex, int dataId, int shotIndex);
	
	public boolean hasSampleSaturationData(int salvoIndex, int dataId);

	/**
	 * Sample saturation block of one shot. Check hasSampleSaturationData first.
	 */
	public int getSampleSaturationDataAddress(int salvoIndex, int dataId, int shotIndex);

	public int getSampleSaturationDataSize(int salvoIndex, int dataId, int shotIndex);

	//
	// STATISTICS
	//
	
	public boolean hasShotStatistics(int salvoIndex, int dataId);
	
	public int getShotStatisticsDataAddress(int salvoIndex, int dataId, int shotIndex);
	
	public int getShotStatisticsDataSize(int salvoIndex, int dataId, int shotIndex);
	
	//
	// FRAME STATISTICS
	//

	public boolean hasFrameStatistics();
	
	/**
	 * Frame statistics belong to the whole frame, so no salvo or shot is passed. Check
	 * hasFrameStatistics first.
	 */
	public int getFrameStatisticsDataAddress();
	
	public int getFrameStatisticsDataSize();

	//
	// EXTRACTION
	//

	public int extractCoderValue(ByteBuffer buffer, int codeur);
	
	/**
	 * Reads the timer of the frame; no salvo or shot is involved.
	 */
	public float extractTimerValue(ByteBuffer buffer);
	
	/**
	 * Gain values of one shot. hasGainInfo tells whether all shots of the frame carry a gain
	 * block.
	 */
	public float extractGainAna(int salvoIndex, int shotIndex, ByteBuffer buffer);

	public float extractGainNum1(int salvoIndex, int shotIndex, ByteBuffer buffer);

	public float extractGainNum2(int salvoIndex, int shotIndex, ByteBuffer buffer);

	/**
	 * First sample offset of the signal gate, in absolute value, at this compression factor.
	 */
	public int extractGateSignalGateStart(int salvoIndex, int shotIndex, int gateIndex,
			int compressionFactor, ByteBuffer buffer);

	/**
	 * sample is the buffer index of one sample of the gate at the given compression factor.
	 */
	public float extractGateSignalValue(int salvoIndex, int shotIndex, int gateIndex,
			int compressionFactor, ByteBuffer buffer, int sample);

	/**
	 * Distance between the first sample in the peak gate and the first sample in the signal.
	 */
	public int extractGatePeakGateStart(int salvoIndex, int shotIndex, int gateIndex, 
			ByteBuffer buffer);

	/**
	 * Value at the first peak sample.
	 */
	public float extractGatePeakValue(int salvoIndex, int shotIndex, int gateIndex, 
			ByteBuffer buffer);

	/**
	 * Distance from the first sample in the peak gate to the first peak sample. Adding
	 * extractGatePeakGateStart gives a position from the signal start: a gate start of 100 and a
	 * peak index of 7 put the peak at sample 107.
	 */
	public int extractGatePeakSampleIndex(int salvoIndex, int shotIndex, int gateIndex, 
			ByteBuffer buffer);

	/**
	 * True if peak validity was fulfilled while recording, false if the peak was invalid in all
	 * samples.
	 */
	public boolean extractGatePeakValidity(int salvoIndex, int shotIndex, int gateIndex, 
			ByteBuffer buffer);

	/**
	 * True if peak synchronization was lost while recording, false if it held in all samples.
	 */
	public boolean extractGatePeakSynchroLoss(int salvoIndex, int shotIndex, int gateIndex, 
			ByteBuffer buffer);

	/**
	 * c is the column and r the row. TFM methods take the salvo index only.
	 */
	public float extractTfmPixelValue(int salvoIndex, ByteBuffer buffer, int c, int r);

	/**
	 * HECHO and VECHO each return a value and the matching pixel index for one line of the image.
	 */
	public float extractTfmHEchoValue(int salvoIndex, ByteBuffer buffer, int r);

	public int extractTfmHEchoRowIndex(int salvoIndex, ByteBuffer buffer, int r);

	public float extractTfmVEchoValue(int salvoIndex, ByteBuffer buffer, int c);

	public int extractTfmVEchoColumnIndex(int salvoIndex, ByteBuffer buffer, int c);

	/**
	 * Pixel of the ATFM profile image, which is sized by getAtfmProfileColumnCount and
	 * getAtfmProfileRowCount.
	 */
	public abstract float extractAtfmProfilePixelValue(int salvoIndex, ByteBuffer buffer, int c, int r);

	/**
	 * depthIndex selects one point of the profile curve.
	 */
	public abstract float extractAtfmProfileCurveDepth(int salvoIndex, ByteBuffer buffer, 
			int depthIndex);

	/**
	 * Pixel of the specimen image, which is sized by getAtfmSpecimenColumnCount and
	 * getAtfmSpecimenRowCount.
	 */
	public abstract float extractAtfmSpecimenPixelValue(int salvoIndex, ByteBuffer buffer, 
			int c, int r);

	/**
	 * Specimen HECHO is indexed by column and returns a value and its row index.
	 */
	public abstract float extractAtfmSpecimenHEchoValue(int salvoIndex, ByteBuffer buffer, int c);
	public abstract int extractAtfmSpecimenHEchoRowIndex(int salvoIndex, ByteBuffer buffer, int c);

	/**
	 * Specimen VECHO is indexed by row and returns a value and its column index.
	 */
	public abstract float extractAtfmSpecimenVEchoValue(int salvoIndex, ByteBuffer buffer, int r);
	public abstract int extractAtfmSpecimenVEchoColumnIndex(int salvoIndex, ByteBuffer buffer, 
			int r);
	
	/**
	 * index selects one of the getMaxCount(salvoIndex, gateIndex) entries.
	 */
	public abstract float extractMaxValue(int salvoIndex, int gateIndex, ByteBuffer buffer,
		int index);
	
	public abstract int extractMaxSampleIndex(int salvoIndex, int gateIndex, ByteBuffer buffer,
        int index);
	
	/**
	 * Validity and synchro loss of one max entry.
	 */
	public abstract boolean extractMaxValidity(int salvoIndex, int gateIndex, ByteBuffer buffer,
        int index);
	
	public abstract boolean extractMaxSynchroLoss(int salvoIndex, int gateIndex, ByteBuffer buffer,
        int index);
	
	/**
	 * One sample of one channel's FMC signal.
	 */
	public abstract float extractFmcSignalValue(int salvoIndex, int shotIndex, int channel,
			ByteBuffer buffer, int sample);
	
	/**
	 * Saturation flags are read per channel and per sample.
	 */
	public abstract boolean extractChannelSaturation(int salvoIndex, int dataId, int shotIndex,
			ByteBuffer buffer, int channel);
	
	public abstract boolean extractSampleSaturation(int salvoIndex, int dataId, int shotIndex,
			ByteBuffer buffer, int sample);
	
	public abstract boolean extractShotHVStatus(int salvoIndex, int dataId, int shotIndex, ByteBuffer buffer);

	public abstract float extractShotDuration(int salvoIndex, int dataId, int shotIndex,
			ByteBuffer buffer);

	/**
	 * Duration of the whole frame, with no salvo or shot argument.
	 */
	public abstract float extractFrameDuration(ByteBuffer buffer);
}
