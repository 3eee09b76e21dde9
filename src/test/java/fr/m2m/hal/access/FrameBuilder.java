/*
 * Builds little-endian frame bytes for tests. The 70-byte header is filled by the constructor and
 * trigger, and three growing buffers hold the FMC, data and max slots. Each call appends at its
 * buffer's position and patches counts or bits back at the start of the open shot, FMC shot or max
 * block, whose offsets the fields keep. build() ends the last data shot and lays the slots after
 * the header one by one, then writes each slot's address and size and the padded frame size into
 * the header.
 */
package fr.m2m.hal.access;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Writes frames byte by byte in the layout of FrameCharacterizer: a header with five coders, then
 * the shots of one data slot (GATE, TFM or ATFM), the FMC shots of a storage frame and the C-scan
 * max blocks. Shots, gates and channels are added in frame order; build() closes the frame.
 */
public class FrameBuilder {

	public static final int VERSION = 11;

	/**
	 * Block select bits of TFM and ATFM shots, for floats() and echoes().
	 */
	public static final int TFM_PIXELS = 0x01, TFM_HECHO = 0x02, TFM_VECHO = 0x04;
	public static final int ATFM_PROFILE_PIXELS = 0x01, ATFM_PROFILE_CURVE = 0x02, ATFM_SPECIMEN_PIXELS = 0x04,
			ATFM_SPECIMEN_HECHO = 0x08, ATFM_SPECIMEN_VECHO = 0x10;

	/**
	 * The header is exactly 70 bytes. The slot buffers are fixed upper bounds, and each one's
	 * position is the content length that build copies, so writing past a bound throws
	 * BufferOverflowException.
	 */
	private final ByteBuffer header = buffer(70), data = buffer(1 << 20), fmc = buffer(1 << 20), max = buffer(1 << 16);

	/**
	 * Data slot kind (0 GATE, 1 TFM, 2 ATFM) and the start of the open shot and blocks.
	 */
	private int kind, shot = -1, fmcShot, maxBlock;

	public FrameBuilder(int frameId, int settingsId) {
		// Version sits at 0, header size at 2, frame id at 4 and settings id at 8; trigger fills
		// the flags at 10 and build fills the size at 12 and the slot fields from 16 to 39. The
		// first coder sits at 46, the offset written at 42, and 46 + 24 = 70 reaches the header's
		// end.
		header.putShort(0, (short) VERSION).putShort(2, (short) 70).putInt(4, frameId).putShort(8, (short) settingsId)
				.putShort(40, (short) 5).putShort(42, (short) 46).putShort(44, (short) 24);
	}

	private static ByteBuffer buffer(int size) {
		// Buffers start zeroed, so any byte skipped by position() reads as 0 in the frame.
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	/**
	 * Coder i goes to 46 + 4 i, so five coders fill 46 to 65, just below the timer float at 66;
	 * coders not passed keep 0.
	 */
	public FrameBuilder trigger(int flags, float timer, int... coders) {
		header.putShort(10, (short) flags).putFloat(66, timer);
		for (int i = 0; i < coders.length; i++) {
			header.putInt(46 + 4 * i, coders[i]);
		}
		return this;
	}

	/**
	 * Salvo goes to +0 and the gains to +12 as floats, then the position jumps to +headerSize.
	 * Byte +1 stays 0 here and later holds the gate count (GATE) or the select bits (TFM, ATFM).
	 * Three gains fill +12 to +23, which is exactly the 24-byte GATE header; TFM and ATFM leave
	 * room for dimension shorts.
	 */
	private void open(int kind, int salvo, int headerSize, float... gains) {
		// The previous shot must get its trailing zero short before this one starts at the current
		// position.
		closeShot();
		this.kind = kind;
		shot = data.position();
		data.put((byte) salvo).position(shot + 12);
		for (float gain : gains) {
			data.putFloat(gain);
		}
		data.position(shot + headerSize);
	}

	/**
	 * Appends a zero short after the open shot's blocks; shot = -1 then makes a second call add
	 * nothing.
	 */
	private void closeShot() {
		if (shot >= 0) {
			data.putShort((short) 0);
		}
		shot = -1;
	}

	/**
	 * Opens the GATE shot of one timeslot.
	 */
	public FrameBuilder shot(int salvo, int timeslot, float gainAna, float gainNum1, float gainNum2) {
		open(0, salvo, 24, gainAna, gainNum1, gainNum2);
		data.putShort(shot + 2, (short) timeslot);
		return this;
	}

	/**
	 * Appends a 14-byte gate header (id, factor, sample count, flags, start, length or peak index)
	 * plus 2 bytes per sample, and bumps the count byte at shot + 1, which wraps to 0 after 255. A
	 * peak takes 14 + 2 = 16 bytes, an ascan of 500 samples 14 + 1000 = 1014.
	 */
	private FrameBuilder gate(int gateId, int factor, int flags, int start, int lengthOrIndex, int... samples) {
		data.put(shot + 1, (byte) (data.get(shot + 1) + 1));
		data.put((byte) gateId).put((byte) factor).putShort((short) samples.length).putShort((short) flags)
				.putInt(start).putInt(lengthOrIndex);
		for (int sample : samples) {
			data.putShort((short) sample);
		}
		return this;
	}

	public FrameBuilder ascan(int gateId, int factor, boolean synchronised, int start, int length, int... samples) {
		return gate(gateId, factor, synchronised ? 0x2 : 0, start, length, samples);
	}

	/**
	 * start and sampleIndex count from the signal start.
	 */
	public FrameBuilder peak(int gateId, int start, int sampleIndex, boolean valid, boolean synchroLoss, int value) {
		// A valid peak without synchro loss carries 0x1 | 0x4 = 0x5; its value is the single
		// sample.
		return gate(gateId, 1, 0x1 | (valid ? 0x4 : 0) | (synchroLoss ? 0x8 : 0), start, sampleIndex, value);
	}

	/**
	 * Channel c saturated when bit c of channels is set.
	 */
	public FrameBuilder saturation(long channels, boolean... samples) {
		// The count and flag are patched into the shot header, but the mask and bits are appended
		// at the current position, so they fall among the gate blocks in call order.
		data.putShort(shot + 4, (short) samples.length).put(shot + 6, (byte) 1).putLong(channels);
		// Bits go least significant first, rounded up to whole 16-bit words: 20 samples give (20 +
		// 15) / 16 * 2 = 4 bytes, the last 12 bits zero.
		byte[] bits = new byte[(samples.length + 15) / 16 * 2];
		for (int i = 0; i < samples.length; i++) {
			bits[i >> 3] |= samples[i] ? 1 << (i & 7) : 0;
		}
		data.put(bits);
		return this;
	}

	public FrameBuilder tfm(int salvo, int columns, int rows) {
		open(1, salvo, 26, 0, 0, 0);
		data.putShort(shot + 2, (short) columns).putShort(shot + 4, (short) rows);
		return this;
	}

	public FrameBuilder atfm(int salvo, int profileColumns, int profileRows, int specimenColumns, int specimenRows) {
		open(2, salvo, 28, 0, 0, 0);
		// The specimen dimensions at +24 and +26 come after the three zero gains, hence the
		// 28-byte ATFM header.
		data.putShort(shot + 2, (short) profileColumns).putShort(shot + 4, (short) profileRows)
				.putShort(shot + 24, (short) specimenColumns).putShort(shot + 26, (short) specimenRows);
		return this;
	}

	/**
	 * A pixel block (row after row) or the ATFM profile curve of the open TFM or ATFM shot.
	 */
	public FrameBuilder floats(int selectBit, float... values) {
		// Bits are ORed, so a repeated select bit is set once while its floats are appended twice.
		data.put(shot + 1, (byte) (data.get(shot + 1) | selectBit));
		for (float value : values) {
			data.putFloat(value);
		}
		return this;
	}

	/**
	 * Each echo is 8 bytes, float then index; indices shorter than values throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public FrameBuilder echoes(int selectBit, float[] values, int[] indices) {
		data.put(shot + 1, (byte) (data.get(shot + 1) | selectBit));
		for (int i = 0; i < values.length; i++) {
			data.putFloat(values[i]).putInt(indices[i]);
		}
		return this;
	}

	/**
	 * The 20-byte header holds salvo at +0, timeslot at +2, the channel count at +4 that channel()
	 * raises, and the sample count at +6.
	 */
	public FrameBuilder fmcShot(int salvo, int timeslot, int sampleCount) {
		fmcShot = fmc.position();
		fmc.put((byte) salvo).put((byte) 0).putShort((short) timeslot).putShort((short) 0).putShort((short) sampleCount)
				.position(fmcShot + 20);
		return this;
	}

	/**
	 * Each channel takes 2 + 16 + 2n + 2 bytes, and it must follow fmcShot, whose offset it uses
	 * for the count.
	 */
	public FrameBuilder channel(int channelNumber, int... samples) {
		fmc.putShort(fmcShot + 4, (short) (fmc.getShort(fmcShot + 4) + 1));
		fmc.putShort((short) channelNumber).position(fmc.position() + 16);
		for (int sample : samples) {
			fmc.putShort((short) sample);
		}
		fmc.putShort((short) 0);
		return this;
	}

	/**
	 * Six bytes: salvo, gate id and a zero int whose low short at +2 is the entry count maxEntry
	 * raises.
	 */
	public FrameBuilder max(int salvo, int gateId) {
		maxBlock = max.position();
		max.put((byte) salvo).put((byte) gateId).putInt(0);
		return this;
	}

	/**
	 * sampleIndex counts from the gate start.
	 */
	public FrameBuilder maxEntry(int value, int sampleIndex, boolean valid, boolean synchroLoss) {
		max.putShort(maxBlock + 2, (short) (max.getShort(maxBlock + 2) + 1));
		// sampleIndex must stay below 0x4000 to keep the flag bits apart: index 100, valid, gives
		// 0x8064. Each entry is 4 bytes.
		max.putShort((short) value).putShort((short) (sampleIndex | (synchroLoss ? 0x4000 : 0) | (valid ? 0x8000 : 0)));
		return this;
	}

	/**
	 * The frame: header, FMC slot, data slot, max slot, counters and padding to 8.
	 */
	public byte[] build() {
		closeShot();
		// An upper bound: at most 22 header bytes per slot, and 16 for the 6 trailing bytes plus
		// at most 7 of padding.
		ByteBuffer frame = buffer(70 + 3 * 22 + fmc.position() + data.position() + max.position() + 16);
		// The header was only written with absolute puts, so all 70 bytes are copied; its size
		// field is set in frame below.
		frame.put(header.array());
		slot(frame, 32, 3, fmc, 22);
		slot(frame, 16, kind, data, 22);
		slot(frame, 24, 0, max, 4);
		// For the one-timeslot frame of the platform tests: data slot 22 + 1286 = 1308, max slot 4
		// + 6 + 4 = 14, so 70 + 1308 + 14 + 6 = 1398, padded to 1400.
		int size = frame.position() + 6;
		size += (8 - size % 8) % 8;
		frame.putInt(12, size);
		return Arrays.copyOf(frame.array(), size);
	}

	/**
	 * Writes the slot at the end of the frame, with its address and size in the header field. An
	 * empty slot gets size 0.
	 */
	private static void slot(ByteBuffer frame, int field, int kind, ByteBuffer content, int headerSize) {
		int address = frame.position();
		if (content.position() > 0) {
			// Only the kind short goes into the slot header; its other bytes stay zero.
			frame.putShort((short) kind).position(address + headerSize).put(content.array(), 0, content.position());
		}
		frame.putInt(field, address).putInt(field + 4, frame.position() - address);
	}
}
