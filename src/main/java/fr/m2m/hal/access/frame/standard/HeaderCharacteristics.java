/*
 * Decodes a frame's fixed header once, at construction, into final int fields that the getters
 * return unchanged. Every field comes from a fixed offset between 0 and 45 of the frame buffer.
 * The two extract methods read a separate coder block buffer, and the timer's position in that
 * buffer depends on the coder count taken from the header.
 */
package fr.m2m.hal.access.frame.standard;

import static fr.m2m.hal.access.frame.standard.FrameCharacterizer.f32;
import static fr.m2m.hal.access.frame.standard.FrameCharacterizer.i32;
import static fr.m2m.hal.access.frame.standard.FrameCharacterizer.u16;

import fr.m2m.hal.access.frame.IHeaderCharacteristics;

import java.nio.ByteBuffer;

/**
 * The 70-byte frame header, read as FrameCharacterizer lays it out.
 */
class HeaderCharacteristics implements IHeaderCharacteristics {

	private final int frameVersion, hearderSize, frameId, settingId, flags, frameSize;

	private final int dataSlotAddress, dataSlotSize, maxSlotAddress, maxSlotSize, fmcDataSlotAddress, fmcDataSlotSize;

	private final int coderCount, coderDataAddress, coderDataSize;

	/**
	 * Fields lie back to back: each 16-bit read advances the offset by 2 and each 32-bit read by
	 * 4. For example, settingId at 8 and flags at 10 sit between frameId (bytes 4 to 7) and
	 * frameSize (bytes 12 to 15).
	 */
	HeaderCharacteristics(ByteBuffer frame) {
		frameVersion = u16(frame, 0);
		hearderSize = u16(frame, 2);
		frameId = i32(frame, 4);
		settingId = u16(frame, 8);
		flags = u16(frame, 10);
		frameSize = i32(frame, 12);
		dataSlotAddress = i32(frame, 16);
		dataSlotSize = i32(frame, 20);
		maxSlotAddress = i32(frame, 24);
		maxSlotSize = i32(frame, 28);
		fmcDataSlotAddress = i32(frame, 32);
		fmcDataSlotSize = i32(frame, 36);
		coderCount = u16(frame, 40);
		coderDataAddress = u16(frame, 42);
		coderDataSize = u16(frame, 44);
	}

	public int getFrameVersion() { return frameVersion; }
	public int getFrameId() { return frameId; }
	public int getSettingId() { return settingId; }
	public int getFrameSize() { return frameSize; }
	public int getCoderCount() { return coderCount; }
	public int getCoderDataAddress() { return coderDataAddress; }
	public int getCoderDataSize() { return coderDataSize; }
	public int getDataSlotAddress() { return dataSlotAddress; }
	public int getDataSlotSize() { return dataSlotSize; }
	public int getMaxSlotAddress() { return maxSlotAddress; }
	public int getMaxSlotSize() { return maxSlotSize; }
	public int getFmcDataSlotAddress() { return fmcDataSlotAddress; }
	public int getFmcDataSlotSize() { return fmcDataSlotSize; }
	public int getFlags() { return flags; }
	public int getHearderSize() { return hearderSize; }

	/**
	 * The buffer is the coder block: the coder values, then the timer.
	 */
	public int extractCoderValue(ByteBuffer buffer, int index) {
		// Coder values are 4 bytes each, so index 2 reads bytes 8 to 11; index is not checked
		// against coderCount.
		return i32(buffer, 4 * index);
	}

	public float extractTimerValue(ByteBuffer buffer) {
		// The timer starts right after the last coder value: with 3 coders it is at byte 12.
		return f32(buffer, 4 * coderCount);
	}
}
