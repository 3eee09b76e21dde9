/*
 * Describes one gate block from its header and flags, which are read once at construction. Sizes
 * and addresses derive from the sample count. The extract methods read values from the data part
 * view, whose offset 0 is the block's offset 4, so every view offset is four less than the block
 * offset in the layout.
 */
package fr.m2m.hal.access.frame.standard;

import static fr.m2m.hal.access.frame.standard.FrameCharacterizer.i16;
import static fr.m2m.hal.access.frame.standard.FrameCharacterizer.i32;
import static fr.m2m.hal.access.frame.standard.FrameCharacterizer.u16;
import static fr.m2m.hal.access.frame.standard.FrameCharacterizer.u8;

import fr.m2m.hal.access.frame.IGateCharacteristics;

import java.nio.ByteBuffer;

/**
 * One gate block of a GATE shot: an A-scan at one compression factor, or a peak. The data part
 * starts with the flags, gate start and length or peak index, then the samples or the peak value.
 */
class GateCharacteristics implements IGateCharacteristics {

	/**
	 * HEADER_SIZE covers the 4-byte block header plus the 10 bytes of flags, gate start and length
	 * before the samples. SAMPLES_OFFSET is that same point counted from the data part.
	 */
	static final int HEADER_SIZE = 14, DATA_OFFSET = 4, SAMPLES_OFFSET = 10;

	private static final int PEAK = 0x1, SYNCHRONIZED = 0x2, PEAK_VALID = 0x4, PEAK_SYNCHRO_LOSS = 0x8;

	private final int gateId, compressionFactor, sampleCount, flags, length, address;

	GateCharacteristics(ByteBuffer frame, int address) {
		this.address = address;
		gateId = u8(frame, address);
		compressionFactor = u8(frame, address + 1);
		sampleCount = u16(frame, address + 2);
		flags = u16(frame, address + DATA_OFFSET);
		// A peak block stores the peak sample index where an A-scan stores its length, so the
		// length is 0 for a peak.
		length = (flags & PEAK) != 0 ? 0 : i32(frame, address + DATA_OFFSET + 6);
	}

	public int getGateId() { return gateId; }
	/**
	 * A peak counts one sample, so its block is 14 + 2 = 16 bytes; an A-scan of 100 compressed
	 * samples takes 214.
	 */
	public int getGateSize() { return HEADER_SIZE + 2 * sampleCount; }
	public EnumGateType getGateType() { return (flags & PEAK) != 0 ? EnumGateType.PEAK : EnumGateType.SIGNAL; }
	public int getLength() { return length; }
	public boolean isSynchronized() { return (flags & SYNCHRONIZED) != 0; }
	public int getCompressionFactor() { return compressionFactor; }
	public int getDataAddress() { return address + DATA_OFFSET; }
	public int getDataSize() { return getGateSize() - DATA_OFFSET; }

	/**
	 * Compressed sample count of an A-scan.
	 */
	int getSampleCount() { return sampleCount; }

	public int extractSignalGateStart(ByteBuffer buffer) { return i32(buffer, 2); }
	public float extractSignalValue(ByteBuffer buffer, int sampleIndex) { return i16(buffer, SAMPLES_OFFSET + 2 * sampleIndex); }
	public int extractPeakGateStart(ByteBuffer buffer) { return i32(buffer, 2); }
	public float extractPeakValue(ByteBuffer buffer) { return i16(buffer, SAMPLES_OFFSET); }

	/**
	 * From the signal start, like the gate start.
	 */
	public int extractPeakSampleIndex(ByteBuffer buffer) { return i32(buffer, 6); }
	public boolean extractPeakValidity(ByteBuffer buffer) { return (u16(buffer, 0) & PEAK_VALID) != 0; }
	public boolean extractPeakSynchroLost(ByteBuffer buffer) { return (u16(buffer, 0) & PEAK_SYNCHRO_LOSS) != 0; }
}
