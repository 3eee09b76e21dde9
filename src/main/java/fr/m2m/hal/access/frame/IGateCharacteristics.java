package fr.m2m.hal.access.frame;

import java.nio.ByteBuffer;

/**
 * <code>IGateCharacteristics</code> describes the characteristics of the
 * underlying gate of a GATE shot.
 */
public interface IGateCharacteristics {

	/**
	 * Enumeration of types of gate.
	 */
	public enum EnumGateType {
		/**
		 * A gate is one or the other. getLength and getCompressionFactor are described only for
		 * SIGNAL gates.
		 */
		SIGNAL, PEAK
	}

	/**
	 * Return the identifier of the gate in the compression block's data.
	 * 
	 * @return the identifier of the gate in the compression block's data.
	 */
	public int getGateId();
	
	/**
	 * Returns the size of a gate.
	 * @return the size of a gate.
	 */
	public int getGateSize();

	/**
	 * Returns the type of the gate.
	 * 
	 * @return EnumGateType.PEAK if the gate is used as a peak gate;
	 *         EnumGateType.SIGNAL if the gate is used as a signal gate.
	 */
	public EnumGateType getGateType();

	/**
	 * Returns the length (if signal gate) of the gate in the
	 * default unit.
	 * 
	 * @return the length (if signal gate) of the gate in the default unit.
	 */
	public int getLength();

	/**
	 * Whether the gate is synchronized or not.
	 * 
	 * @return whether the gate is synchronized or not.
	 */
	public boolean isSynchronized();

	/**
	 * Returns the compression factor (if signal gate) of the gate.
	 * 
	 * @return the compression factor (if signal gate) of the gate.
	 */
	public int getCompressionFactor();

	/**
	 * Returns the address in bytes of the gate data block.
	 * 
	 * @return the address in bytes of the gate data block.
	 */
	public int getDataAddress();

	/**
	 * Returns the size in bytes of the gate data block.
	 * 
	 * @return the size in bytes of the gate data block.
	 */
	public int getDataSize();
	
	//
	// DATA EXTRACTION
	//

	public int extractSignalGateStart(ByteBuffer buffer);

	/**
	 * Signal gate extraction: sampleIndex selects one sample of the gate data.
	 */
	public float extractSignalValue(ByteBuffer buffer, int sampleIndex);

	/**
	 * The peak methods below read the data of a PEAK gate.
	 */
	public int extractPeakGateStart(ByteBuffer buffer);

	public float extractPeakValue(ByteBuffer buffer);

	public int extractPeakSampleIndex(ByteBuffer buffer);

	public boolean extractPeakValidity(ByteBuffer buffer);

	/**
	 * The name ends in Lost here but in Loss in IGateShotCharacteristics.
	 */
	public boolean extractPeakSynchroLost(ByteBuffer buffer);
}
