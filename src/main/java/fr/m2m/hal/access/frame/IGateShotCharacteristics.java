package fr.m2m.hal.access.frame;

import java.nio.ByteBuffer;
import java.util.Set;
import java.util.SortedSet;

/**
 * <code>IGateShotCharacteristics</code> describes the characteristics of the
 * underlying shot. The possible data are a gate, that may be a peak gate or a
 * signal gate.
 */
public interface IGateShotCharacteristics extends IShotCharacteristics {

	/**
	 * Gives the set of gate numbers available in the gate information.
	 * @return the set of gate numbers available in the gate information.
	 */
	public Set<Integer> getGateIds();
	
	/**
	 * Gives the set of peak gate numbers available in the gate information.
	 * @return the set of peak gate numbers available in the gate information.
	 */
	public Set<Integer> getPeakGateIds();
	
	/**
	 * Gives the set of signal gate numbers available in the gate information.
	 * @return the set of signal gate numbers available in the gate information.
	 */
	public Set<Integer> getSignalGateIds();
	
	/**
	 * Gives the set of available compression factors for a given gate.
	 * @param gateIndex the requested gate index.
	 * @return the set of available compression factors for a given gate.
	 */
	public SortedSet<Integer> getGateCompressionFactors(int gateIndex);
	
	/**
	 * Checks whether a given gate is synchronized.
	 * @param gateIndex the requested gate index.
	 * @return whether a given gate is synchronized or not.
	 */
	public boolean isGateSynchronized(int gateIndex);

	/**
	 * Returns the value of the gate signal length.
	 * @param gateIndex the requested gate index whose length is requested.
	 * @return the value of the gate signal length.
	 */
	public int getGateLength(int gateIndex);
	
	/**
	 * Returns the value of the gate signal length after applied the requested compression factor.
	 * @param gateIndex the requested gate index whose length is requested.
	 * @param compressionFactor the compression factor that must be applied to the length.
	 * @return the value of the gate signal length after applied the requested compression
	 * factor.
	 */
	public int getCompressedGateLength(int gateIndex, int compressionFactor);
	
	/**
	 * Returns the address of the peak gate attached to the requested gate.
	 * @param gateIndex the requested gate whose peak gate is required.
	 * @return the address of the peak gate attached to the requested gate.
	 */
	public int getPeakGateAddress(int gateIndex);
	
	/**
	 * Returns the size of the peak gate attached to the requested gate.
	 * @param gateIndex the requested gate whose peak gate size is required.
	 * @return the size of the peak gate attached to the requested gate.
	 */
	public int getPeakGateSize(int gateIndex);
	
	/**
	 * Returns the address of the peak gate data after the file header.
	 * @param gateIndex the requested gate whose peak gate data is required.
	 * @return the address of the peak gate data after the file header.
	 */
	public int getPeakGateDataAddress(int gateIndex);

	/**
	 * Returns the size of the peak gate data in bytes.
	 * @param gateIndex the requested gate whose peak gate data is required.
	 * @return the size of the peak gate data in bytes.
	 */
	public int getPeakGateDataSize(int gateIndex);

	/**
	 * Returns the address of the signal gate attached to the requested gate.
	 * @param gateIndex the requested gate whose signal gate is required.
	 * @param compressionFactor the compression factor of the request.
	 * @return the address of the signal gate attached to the requested gate.
	 */
	public int getSignalGateAddress(int gateIndex, int compressionFactor);
	
	/**
	 * Returns the size of the signal gate attached to the requested gate.
	 * @param gateIndex the requested gate whose signal gate is required.
	 * @param compressionFactor the compression factor of the request.
	 * @return the size of the signal gate attached to the requested gate.
	 */
	public int getSignalGateSize(int gateIndex, int compressionFactor);
	
	/**
	 * Returns the address of the signal gate data after the file header.
	 * @param gateIndex the requested gate whose signal gate data is required.
	 * @param compressionFactor the compression factor to be used to extract the samples.
	 * @return the address of the signal gate data after the file header.
	 */
	public int getSignalGateDataAddress(int gateIndex, int compressionFactor);
	
	/**
	 * Returns the size of the signal gate data in bytes.
	 * @param gateIndex the requested gate whose signal gate data is required.
	 * @param compressionFactor the compression factor to be used to extract the samples.
	 * @return the size of the signal gate data in bytes.
	 */
	public int getSignalGateDataSize(int gateIndex, int compressionFactor);
	
	/**
	 * Returns the number of channels of the shot.
	 * @param gateIndex the requested gate whose channel count is required.
	 * @return the number of channels of the shot.
	 */
	public int getChannelCount(int gateIndex);
	
	//
	// DATA EXTRACTION
	//
	
	/**
	 * Extracts the value of the signal sample start, i.e. the first sample offset in absolute
	 * value, for a given gate at given compression factor.
	 * @param gateIndex index of the gate.
	 * @param compressionFactor compression factor.
	 * @param buffer buffer containing the data of all gates.
	 * @return start sample value of the given gate at given compression factor.
	 */
	public int extractSignalGateStart(int gateIndex, int compressionFactor, ByteBuffer buffer);
	/**
	 * Extracts the value of a sample at given compression factor based on a given buffer index.
	 * @param gateIndex index of the gate.
	 * @param compressionFactor compression factor.
	 * @param buffer buffer containing the data of all gates.
	 * @param index sample index.
	 * @return sample value of the given gate signal at given compression factor.
	 */
	public float extractSignalValue(int gateIndex, int compressionFactor, ByteBuffer buffer, int index);

	/**
	 * Extracts the value of the peak gate start, i.e. the distance between the first sample in
	 * the peak gate and the first sample in the signal.
	 * @param gateIndex index of the gate.
	 * @param buffer buffer containing the data of all gates.
	 * @return start sample value of the given peak gate.
	 */
	public int extractPeakGateStart(int gateIndex, ByteBuffer buffer);
	/**
	 * Extracts the value of the peak gate peak index, i.e. the distance between the first sample
	 * in the peak gate and the first peak sample.
	 * @param gateIndex index of the gate.
	 * @param buffer buffer containing the data of all gates.
	 * @return peak sample index value of the given peak gate.
	 */
	public int extractPeakSampleIndex(int gateIndex, ByteBuffer buffer);

	/**
	 * Extracts the value of a sample of the given peak gate based on a given buffer index.
	 * @param gateIndex index of the gate.
	 * @param buffer buffer containing the data of all gates.
	 * @return sample value of the given peak gate at first peak sample index.
	 */
	public float extractPeakValue(int gateIndex, ByteBuffer buffer);

	/**
	 * Extracts the value of the peak gate validity, i.e. true if peak validity was fulfilled while
	 * recording, or false if peak was invalid in all samples.
	 * @param gateIndex index of the gate.
	 * @param buffer buffer containing the data of all gates.
	 * @return peak gate validity of the given peak gate.
	 */
	public boolean extractPeakValidity(int gateIndex, ByteBuffer buffer);

	/**
	 * Extracts the value of the peak gate synchronization loss, i.e. true if peak synchronization
	 * was lost while recording, or false if peak was synchronized in all samples.
	 * @param gateIndex index of the gate.
	 * @param buffer buffer containing the data of all gates.
	 * @return peak gate synchronization of the given peak gate.
	 */
	public boolean extractPeakSynchroLoss(int gateIndex, ByteBuffer buffer);
	
	/**
	 * The gate and one index select the flag.
	 * hasChannelSaturationData, inherited from IShotCharacteristics, tells whether the shot
	 * carries this block at all.
	 */
	public boolean extractChannelSaturation(int gateIndex, ByteBuffer buffer, int index);
	
	/**
	 * Same pattern for sample saturation. hasSampleSaturationData tells whether the shot carries
	 * the block.
	 */
	public boolean extractSampleSaturation(int gateIndex, ByteBuffer buffer, int index);
}
