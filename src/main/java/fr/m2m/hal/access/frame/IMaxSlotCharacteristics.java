/*
 * Locates the per-gate maximum entries of a salvo: getGateIds lists the gates, and getMaxCount
 * gives how many entries each holds. The extractors read one entry's value, sample index, validity
 * and synchro-loss flag from a buffer.
 */
package fr.m2m.hal.access.frame;

import java.nio.ByteBuffer;
import java.util.Set;

public interface IMaxSlotCharacteristics {
	
	public Set<Integer> getGateIds(int salvoIndex);
	
	public int getMaxCount(int salvoIndex, int gate);
	
	public int getMaxAddress(int salvoIndex, int gate);
	
	public int getMaxSize(int salvoIndex, int gate);
	
	public int getMaxDataAddress(int salvoIndex, int gate);
	
	public int getMaxDataSize(int salvoIndex, int gate);
	
	//
	// EXTRACTION
	//

	public abstract float extractMaxValue(int salvoIndex, int gate, ByteBuffer buffer,
		int max);
	
	/**
	 * The max argument picks one entry of the gate, counted by getMaxCount.
	 */
	public abstract int extractMaxSampleIndex(int salvoIndex, int gate, ByteBuffer buffer,
        int max);
	
	public abstract boolean extractMaxValidity(int salvoIndex, int gate, ByteBuffer buffer,
        int max);
	
	public abstract boolean extractMaxSynchroLoss(int salvoIndex, int gate, ByteBuffer buffer,
        int max);
}
