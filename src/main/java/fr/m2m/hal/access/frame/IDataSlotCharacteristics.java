/*
 * Describes where each kind of recorded data sits in the data slot and how single values are read
 * from it. Lookups return counts, byte addresses and sizes, indexed by salvo, shot, gate, channel
 * or dataId as each method requires. Extract methods decode one value from a caller-supplied
 * ByteBuffer. Gate, FMC, saturation and statistics queries take a salvo and usually a shot index,
 * while TFM and ATFM queries take the salvo only. Each has method reports one block's presence and
 * is paired with that block's address, size and extract calls.
 */
package fr.m2m.hal.access.frame;

import java.nio.ByteBuffer;
import java.util.Set;
import java.util.SortedSet;

/**
 * Salvo indices are counted by getSalvoCount, and shot indices by getShotCount of the given salvo.
 */
public interface IDataSlotCharacteristics {
	
	public int getSalvoCount();
	
	/**
	 * The count is asked per salvo, so salvos may hold different numbers of shots.
	 */
	public int getShotCount(int salvoIndex);
	
	/**
	 * Locates one whole shot by its salvo and its position within that salvo; getShotSize gives
	 * its byte size.
	 */
	public int getShotAddress(int salvoIndex,int shotIndex);
	
	public int getShotSize(int salvoIndex,int shotIndex);
	
	/**
	 * The type is looked up per salvo, so all shots of a salvo share one type. That type tells
	 * which of the gate, TFM, ATFM or FMC lookups apply.
	 */
	public IShotCharacteristics.EnumShotType getShotType(int salvoIndex);
	
	/**
	 * Gain presence is one flag for the whole slot, while the gain block address and size below
	 * still vary per salvo and shot.
	 */
	public boolean hasGainInfo();

	public int getGainDataAddress(int salvoIndex, int shotIndex);

	public int getGainDataSize(int salvoIndex, int shotIndex);

	/**
	 * The next two methods give the ids used as peak gates and as signal gates in the same salvo.
	 */
	public abstract Set<Integer> getGateIds(int salvoIndex);

	public Set<Integer> getPeakGateIds(int salvoIndex);

	public Set<Integer> getSignalGateIds(int salvoIndex);

	/**
	 * Lists, in ascending order, the compression factors available for a gate; each
	 * compressionFactor argument in the signal gate methods below picks one of them.
	 */
	public abstract SortedSet<Integer> getGateCompressionFactors(int salvoIndex, int gateIndex);

	public abstract boolean isGateSynchronized(int salvoIndex, int gateIndex);

	public abstract int getGateLength(int salvoIndex, int shotIndex, int gateIndex);

	public abstract int getCompressedGateLength(int salvoIndex, int shotIndex, int gateIndex,
			int compressionFactor);

	/**
	 * Peak gate lookups take no compression factor, unlike the signal gate lookups; Address and
	 * Size locate the block, DataAddress and DataSize its data.
	 */
	public abstract int getPeakGateAddress(int salvoIndex, int shotIndex, int gateIndex);

	public abstract int getPeakGateSize(int salvoIndex, int shotIndex, int gateIndex);

	public abstract int getPeakGateDataAddress(int salvoIndex, int shotIndex, int gateIndex);

	public abstract int getPeakGateDataSize(int salvoIndex, int shotIndex, int gateIndex);

	/**
	 * Each signal gate block is selected by salvo, shot, gate and compression factor together.
	 */
	public abstract int getSignalGateAddress(int salvoIndex, int shotIndex, int gateIndex,
			int compressionFactor);

	public abstract int getSignalGateSize(int salvoIndex, int shotIndex, int gateIndex,
			int compressionFactor);

	public abstract int getSignalGateDataAddress(int salvoIndex, int shotIndex, int gateIndex,
			int compressionFactor);

	public abstract int getSignalGateDataSize(int salvoIndex, int shotIndex, int gateIndex,
			int compressionFactor);

	/**
	 * TFM and ATFM lookups take the salvo index only (one image per salvo).
	 */
	public abstract int getTfmColumnCount(int salvoIndex);

	public abstract int getTfmRowCount(int salvoIndex);
	
	public abstract int getTfmPixelDataAddress(int salvoIndex);

	public abstract int getTfmPixelDataSize(int salvoIndex);

	/**
	 * TFM pixel, HECHO and VECHO blocks each have their own presence flag, so a salvo may carry
	 * any subset of the three.
	 */
	public abstract boolean hasTfmPixelData(int salvoIndex);

	public abstract boolean hasTfmHEcho(int salvoIndex);

	public abstract boolean hasTfmVEcho(int salvoIndex);

	public abstract int getTfmVEchoDataAddress(int salvoIndex);

	public abstract int getTfmVEchoDataSize(int salvoIndex);

	public abstract int getTfmHEchoDataAddress(int salvoIndex);

	public abstract int getTfmHEchoDataSize(int salvoIndex);

	/**
	 * Each ATFM block (profile pixels, profile curve, specimen pixels, specimen HECHO and specimen
	 * VECHO) has its own presence flag, address and size per salvo. The profile and specimen
	 * images also have separate column and row counts.
	 */
	public abstract boolean hasAtfmProfilePixelData(int salvoIndex);

	public abstract int getAtfmProfileColumnCount(int salvoIndex);

	public abstract int getAtfmProfileRowCount(int salvoIndex);

	public abstract int getAtfmProfilePixelDataAddress(int salvoIndex);

	public abstract int getAtfmProfilePixelDataSize(int salvoIndex);

	public abstract boolean hasAtfmProfileCurve(int salvoIndex);

	public abstract int getAtfmProfileCurveDataAddress(int salvoIndex);

	public abstract int getAtfmProfileCurveDataSize(int salvoIndex);

	public abstract boolean hasAtfmSpecimenPixelData(int salvoIndex);

	public abstract int getAtfmSpecimenColumnCount(int salvoIndex);

	public abstract int getAtfmSpecimenRowCount(int salvoIndex);

	public abstract int getAtfmSpecimenPixelDataAddress(int salvoIndex);

	public abstract int getAtfmSpecimenPixelDataSize(int salvoIndex);

	public abstract boolean hasAtfmSpecimenHEcho(int salvoIndex);

	public abstract int getAtfmHEchoDataAddress(int salvoIndex);

	public abstract int getAtfmHEchoDataSize(int salvoIndex);

	public abstract boolean hasAtfmSpecimenVEcho(int salvoIndex);

	public abstract int getAtfmVEchoDataAddress(int salvoIndex);

	public abstract int getAtfmVEchoDataSize(int salvoIndex);

	/**
	 * FMC presence is per salvo, while signal length and channel count are per shot. Each
	 * channel's signal then has its own block and data address.
	 */
	public abstract boolean hasFmcData(int salvoIndex);

	public abstract int getFmcLength(int salvoIndex, int shotIndex);

	public abstract int getFmcChannelCount(int salvoIndex, int shotIndex);
	
	public abstract int getFmcSignalAddress(int salvoIndex, int shotIndex, int channel);

	public abstract int getFmcSignalSize(int salvoIndex, int shotIndex, int channel);

	public abstract int getFmcSignalDataAddress(int salvoIndex, int shotIndex, int channel);

	public abstract int getFmcSignalDataSize(int salvoIndex, int shotIndex, int channel);

	public abstract int getSampleCount(int salvoIndex, int shotIndex);

	public abstract boolean isSaturationEnabled(int salvoIndex, int shotIndex);
	
	/**
	 * Saturation and statistics blocks are chosen by salvo and dataId; their presence and the
	 * channel count do not depend on the shot, but their addresses and sizes do.
	 */
	public abstract boolean hasChannelSaturationData(int salvoIndex, int dataId);
	
	public abstract int getChannelCount(int salvoIndex, int dataId);
	
	public abstract int getChannelSaturationDataAddress(int salvoIndex, int dataId, int shotIndex);
	
	public abstract int getChannelSaturationDataSize(int salvoIndex, int dataId, int shotIndex);
	
	public abstract boolean hasSampleSaturationData(int salvoIndex, int dataId);

	public abstract int getSampleSaturationDataAddress(int salvoIndex, int dataId, int shotIndex);

	public abstract int getSampleSaturationDataSize(int salvoIndex, int dataId, int shotIndex);

	public abstract boolean hasShotStatistics(int salvoIndex, int dataId);

	public abstract int getShotStatisticsDataAddress(int salvoIndex, int dataId, int shotIndex);

	public abstract int getShotStatisticsDataSize(int salvoIndex, int dataId, int shotIndex);
	
	/**
	 * Gain extractors take the same salvo and shot indices as getGainDataAddress, with the buffer
	 * last.
	 */
	public float extractGainAna(int salvoIndex, int shotIndex, ByteBuffer buffer);

	public float extractGainNum1(int salvoIndex, int shotIndex, ByteBuffer buffer);

	public float extractGainNum2(int salvoIndex, int shotIndex, ByteBuffer buffer);

	public int extractGateSignalGateStart(int salvoIndex, int shotIndex, int gateIndex,
			int compressionFactor, ByteBuffer buffer);

	/**
	 * sample picks one value within the gate signal stored at the given compression factor.
	 */
	public float extractGateSignalValue(int salvoIndex, int shotIndex, int gateIndex,
			int compressionFactor, ByteBuffer buffer, int sample);

	public int extractGatePeakGateStart(int salvoIndex, int shotIndex, int gateIndex, 
			ByteBuffer buffer);

	public float extractGatePeakValue(int salvoIndex, int shotIndex, int gateIndex, 
			ByteBuffer buffer);

	public int extractGatePeakSampleIndex(int salvoIndex, int shotIndex, int gateIndex, 
			ByteBuffer buffer);

	public boolean extractGatePeakValidity(int salvoIndex, int shotIndex, int gateIndex, 
			ByteBuffer buffer);

	public boolean extractGatePeakSynchroLoss(int salvoIndex, int shotIndex, int gateIndex, 
			ByteBuffer buffer);

	/**
	 * TFM and ATFM extractors take the buffer before the image coordinates, while gate extractors
	 * take it after the indices.
	 */
	public float extractTfmPixelValue(int salvoIndex, ByteBuffer buffer, int c, int r);

	public float extractTfmHEchoValue(int salvoIndex, ByteBuffer buffer, int r);

	public int extractTfmHEchoRowIndex(int salvoIndex, ByteBuffer buffer, int r);

	public float extractTfmVEchoValue(int salvoIndex, ByteBuffer buffer, int c);

	public int extractTfmVEchoColumnIndex(int salvoIndex, ByteBuffer buffer, int c);

	public abstract float extractAtfmProfilePixelValue(int salvoIndex, ByteBuffer buffer, int c, int r);

	public abstract float extractAtfmProfileCurveDepth(int salvoIndex, ByteBuffer buffer, 
			int depthIndex);

	public abstract float extractAtfmSpecimenPixelValue(int salvoIndex, ByteBuffer buffer, 
			int c, int r);

	/**
	 * HECHO reads take a column and return a value plus its row index; VECHO reads take a row and
	 * return a value plus its column index.
	 */
	public abstract float extractAtfmSpecimenHEchoValue(int salvoIndex, ByteBuffer buffer, int c);
	public abstract int extractAtfmSpecimenHEchoRowIndex(int salvoIndex, ByteBuffer buffer, int c);

	public abstract float extractAtfmSpecimenVEchoValue(int salvoIndex, ByteBuffer buffer, int r);
	public abstract int extractAtfmSpecimenVEchoColumnIndex(int salvoIndex, ByteBuffer buffer, 
			int r);
	
	public abstract float extractFmcSignalValue(int salvoIndex, int shotIndex, int channel,
			ByteBuffer buffer, int sample);
	
	/**
	 * channel or sample picks one flag in the saturation block of the shot chosen by salvo, dataId
	 * and shotIndex.
	 */
	public abstract boolean extractChannelSaturation(int salvoIndex, int dataId, int shotIndex,
			ByteBuffer buffer, int channel);
	
	public abstract boolean extractSampleSaturation(int salvoIndex, int dataId, int shotIndex,
			ByteBuffer buffer, int sample);
	
	/**
	 * Takes the same salvo, dataId and shot indices as the shot statistics lookups.
	 */
	public abstract boolean extractShotHVStatus(int salvoIndex, int dataId, int shotIndex, ByteBuffer buffer);

	public abstract float extractShotDuration(int salvoIndex, int dataId, int shotIndex,
			ByteBuffer buffer);
}
