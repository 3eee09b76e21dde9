/*
 * Gives the frame header's identifiers and flags, and the byte address and size of the coder
 * block, data slot, max slot and FMC data slot. It also reads coder and timer values from a
 * ByteBuffer.
 */
package fr.m2m.hal.access.frame;

import java.nio.ByteBuffer;

public interface IHeaderCharacteristics {

	public int getFrameVersion();
	public int getFrameId();
	public int getSettingId();
	public int getFrameSize();

	public int getCoderCount();
	public int getCoderDataAddress();
	public int getCoderDataSize();
	
	public int getDataSlotAddress();
	public int getDataSlotSize();
	
	public int getMaxSlotAddress();
	public int getMaxSlotSize();
	
	public int getFmcDataSlotAddress();
	public int getFmcDataSlotSize();
	
	public int getFlags();
	
	public int getHearderSize();
	
	//
	// EXTRACTION
	//
	
	public int extractCoderValue(ByteBuffer buffer, int index);
	
	public float extractTimerValue(ByteBuffer buffer);
}
