/*
 * Turns one frame into address-and-size descriptions that frames of the same settings can reuse.
 * characterizeFrame reads the header, then walks the data slot and the FMC slot shot by shot. It
 * advances by each shot's own computed size and files each shot under the salvo index in its first
 * byte, then parses the max slot. Both shot lists are padded to a list for every salvo seen in any
 * slot before they go into FrameCharacteristics. The little-endian readers at the end are shared
 * by the shot and gate classes and never move a buffer's position.
 */
package fr.m2m.hal.access.frame.standard;

import fr.m2m.hal.access.frame.ACharacterizer;
import fr.m2m.hal.access.frame.IFrameCharacteristics;
import fr.m2m.hal.access.frame.IHeaderCharacteristics;
import fr.m2m.hal.access.frame.IShotCharacteristics.EnumShotType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the layout of the frames that the device sends on the display, lossless and storage
 * streams. A frame starts at the buffer's current position (lossless frames sit at a ring offset)
 * and neither method moves that position. Every address below counts from the frame start.
 * <p>
 * Frame layout, little-endian, with 1-, 2- and 4-byte integers (u8, u16, i16, i32) and 4-byte
 * floats (f32):
 * <pre>
 * frame   = header (70) [FMC slot] [data slot] [max slot] FPGA counters (4) FW counters (2) padding
 *           The padding brings the frame size to a multiple of 8. The blocks follow each other in
 *           that order (the FMC slot only in storage frames of the TFM firmware); a block of size 0
 *           is absent. The header gives every address and size.
 *
 * header  = 0  u16 frame version (getFrameVersion(), 11)   2  u16 header size (70)
 *           4  i32 frame id                                  8  u16 settings id
 *           10 u16 flags                                     12 i32 frame size
 *           16 i32 data slot address   20 i32 data slot size
 *           24 i32 max slot address    28 i32 max slot size
 *           32 i32 FMC slot address    36 i32 FMC slot size
 *           40 u16 coder count n (5)   42 u16 coder block address (46)
 *           44 u16 coder block size (4n + 4)
 *           46 coder block: n x i32 coder value, then f32 timer
 *
 * data slot, FMC slot
 *         = 0  u16 kind (EnumShotType ordinal: 0 GATE, 1 TFM, 2 ATFM, 3 FMC)   2..22 reserved
 *           22 the shots in salvo order. A shot starts with the u8 index of its salvo in the
 *              settings; the shots of one salvo are numbered in frame order.
 *
 * GATE shot (one per timeslot of a standard salvo)
 *         = 0  u8 salvo   1 u8 gate block count   2 u16 timeslot   4 u16 saturation sample count
 *           6  u8 flags (bit 0: saturation block present)
 *           7  statistics: u8 HV status, f32 shot duration
 *           12 gains: f32 analog, f32 numeric 1, f32 numeric 2
 *           24 gate blocks: for each gate in settings order, one A-scan block per decimation factor
 *              enabled on the stream (factor order), then its peak block if the peak is enabled
 *           saturation block if present: 8 bytes of channel bits (channel c is bit c%8 of byte c/8),
 *              then one bit per sample in the same order, ceil(samples/8) rounded up to even bytes
 *           2 bytes FREE
 * gate block = 0 u8 gate id   1 u8 compression (decimation) factor, 1 for a peak
 *           2  u16 sample count (compressed gate length; 1 for a peak)
 *           4  data part, the view that extraction reads:
 *              4  u16 flags (bit 0 peak gate, bit 1 synchronized, bit 2 peak valid,
 *                 bit 3 peak synchro loss)
 *              6  i32 gate start (sample index from the signal start)
 *              10 i32 A-scan: gate length in raw samples;
 *                     peak: peak sample index from the signal start
 *              14 A-scan: sample count x i16 samples; peak: one i16 peak value
 *
 * TFM shot (one per salvo enabled on the stream)
 *         = 0  u8 salvo   1 u8 block select (0x01 pixels, 0x02 HEcho, 0x04 VEcho)
 *           2  u16 columns (pixels X)   4 u16 rows (pixels Y)   6 u8 reserved
 *           7  statistics and 12 gains as in a GATE shot   24 u16 reserved
 *           26 pixels: columns x rows f32, row after row (pixel (c, r) at 4 (r columns + c))
 *              HEcho: one entry per column, VEcho: one entry per row; an entry is f32 value and
 *              i32 row (HEcho) or column (VEcho) index
 *           2 bytes FREE
 * ATFM shot (the single salvo)
 *         = 0  u8 salvo   1 u8 block select (0x01 profile pixels, 0x02 profile curve,
 *              0x04 specimen pixels, 0x08 specimen HEcho, 0x10 specimen VEcho; 31 = all)
 *           2  u16 profile columns   4 u16 profile rows   6 u8 reserved
 *           7  statistics and 12 gains as in a GATE shot
 *           24 u16 specimen columns   26 u16 specimen rows
 *           28 profile pixels, profile curve (one f32 depth per profile column), specimen pixels,
 *              specimen HEcho, specimen VEcho, each as in a TFM shot, in this order
 *           2 bytes FREE
 *           With all five blocks, the data slot size is
 *           22 + 28 + 4 pc pr + 4 pc + 4 sc sr + 8 sc + 8 sr + 2 (p profile, s specimen).
 * FMC shot (one per timeslot of an FMC-enabled TFM salvo)
 *         = 0  u8 salvo   2 u16 timeslot   4 u16 channel count   6 u16 sample count
 *           8..20 reserved
 *           20 per active channel: u16 channel number, 16 bytes reserved, sample count x i16
 *              samples, 2 bytes FREE
 *
 * max slot = 4 bytes reserved, then for each salvo and C-scan gate:
 *           0 u8 salvo   1 u8 gate id   2 u16 entry count (timeslots)   4 u16 reserved
 *           6 entries: i16 value, u16 (bits 0-13 sample index from the gate start, bit 14 synchro
 *             loss, bit 15 valid)
 * </pre>
 * Block sizes agree with the acquisition information generators: standard 22 + per timeslot
 * 24 + (14 + 2n) per A-scan + 16 per peak + saturation + 2, max 4 + (6 + 4 timeslots) per C-scan
 * gate, TFM 22 + per salvo 26 + pixels + echoes + 2, FMC 22 + per timeslot 20 + (20 + 2n) per
 * channel.
 * <p>
 * The characteristics read from one frame stay valid for every frame of the same settings id: they
 * keep addresses and sizes only, and each value is extracted from the block view handed in.
 */
public class FrameCharacterizer extends ACharacterizer {

	/**
	 * Fixed header size; FrameCharacteristics also uses it as the lowest possible end of the
	 * frame's blocks.
	 */
	public static final int HEADER_SIZE = 70;

	/**
	 * The 22-byte slot header is skipped before the first shot of a slot. The 2 free bytes close
	 * each shot or FMC channel, and the 6 counter bytes sit just before the padding.
	 */
	static final int SLOT_HEADER_SIZE = 22, FREE_SIZE = 2, COUNTERS_SIZE = 6;

	/**
	 * In the max slot, a gate with 10 timeslots takes 6 + 10 x 4 = 46 bytes after the 4-byte
	 * leading block.
	 */
	static final int MAX_SLOT_HEADER_SIZE = 4, MAX_HEADER_SIZE = 6, MAX_ENTRY_SIZE = 4;

	/**
	 * Offsets of the statistics and gain blocks, shared by GATE, TFM and ATFM shots.
	 */
	static final int STATISTICS_OFFSET = 7, STATISTICS_SIZE = 5, GAIN_OFFSET = 12, GAIN_SIZE = 12;

	private FrameCharacterizer() {
	}

	/**
	 * Reads only the header, for callers that need addresses and sizes without walking the slots;
	 * the version check still applies.
	 */
	public static IHeaderCharacteristics characterizeHeader(ByteBuffer frame, int frameVersion) {
		return new HeaderCharacteristics(frameView(frame, frameVersion));
	}

	public static IFrameCharacteristics characterizeFrame(ByteBuffer frame, int frameVersion) {
		ByteBuffer view = frameView(frame, frameVersion);
		HeaderCharacteristics header = new HeaderCharacteristics(view);
		List<List<ShotCharacteristics>> shots = new ArrayList<>();
		List<List<FmcShotCharacteristics>> fmcShots = new ArrayList<>();
		// Kind used when no data slot is present: TFM when an FMC slot exists, GATE otherwise. The
		// data slot's own kind word replaces it below.
		EnumShotType type = header.getFmcDataSlotSize() > 0 ? EnumShotType.TFM : EnumShotType.GATE;

		if (header.getDataSlotSize() > 0) {
			int address = header.getDataSlotAddress(), end = address + header.getDataSlotSize();
			// The kind word is an EnumShotType ordinal. A value past the last constant throws
			// ArrayIndexOutOfBoundsException, and FMC falls to the default branch below.
			type = EnumShotType.values()[u16(view, address)];
			// Shots are laid end to end, so each address is the previous one plus that shot's
			// size, which its constructor works out from the shot's own header fields.
			for (address += SLOT_HEADER_SIZE; address < end; ) {
				// The salvo list is fetched before the shot is built because a GATE shot's index
				// is the number of shots already filed for its salvo: shots of salvos 2, 0, 2 get
				// indexes 0, 0, 1.
				List<ShotCharacteristics> salvo = salvo(shots, u8(view, address));
				ShotCharacteristics shot;
				switch (type) {
				case GATE : shot = new GateShotCharacteristics(view, address, salvo.size()); break;
				case TFM : shot = new TfmShotCharacteristics(view, address); break;
				case ATFM : shot = new AtfmShotCharacteristics(view, address); break;
				default : throw new IllegalArgumentException("Data slot of kind " + type);
				}
				salvo.add(shot);
				address += shot.getShotSize();
			}
		}
		if (header.getFmcDataSlotSize() > 0) {
			int address = header.getFmcDataSlotAddress(), end = address + header.getFmcDataSlotSize();
			for (address += SLOT_HEADER_SIZE; address < end; ) {
				List<FmcShotCharacteristics> salvo = salvo(fmcShots, u8(view, address));
				// FMC shots are numbered per salvo in frame order, the same way GATE shots are.
				FmcShotCharacteristics shot = new FmcShotCharacteristics(view, address, salvo.size());
				salvo.add(shot);
				address += shot.getShotSize();
			}
		}
		// Parsed from the header's address and size whether or not the max slot is present; its
		// salvo count takes part in the padding below.
		MaxSlotCharacteristics max = new MaxSlotCharacteristics(view, header.getMaxSlotAddress(), header.getMaxSlotSize());

		// Pads both lists to the largest salvo count of the three sources, so a salvo present only
		// in the max slot still has empty shot lists. With shots for salvos 0 and 1 and max
		// entries for salvo 2, both lists end with three entries. With no shots and no max
		// entries, salvoCount is 0 and salvo(-1) adds nothing.
		int salvoCount = Math.max(Math.max(shots.size(), fmcShots.size()), max.getSalvoCount());
		salvo(shots, salvoCount - 1);
		salvo(fmcShots, salvoCount - 1);
		return new FrameCharacteristics(header, shots, fmcShots, type, max);
	}

	/**
	 * The frame from the buffer's position on, with its version checked.
	 */
	private static ByteBuffer frameView(ByteBuffer frame, int frameVersion) {
		// The readers below add the view's position to each offset, so every address counts from
		// the frame start.
		ByteBuffer view = subBufferView(frame, frame.position());
		// The version is the header's first u16, and a mismatch throws before any other field is
		// read.
		if (u16(view, 0) != frameVersion) {
			throw new IllegalArgumentException("Frame version " + u16(view, 0) + " instead of " + frameVersion);
		}
		return view;
	}

	/**
	 * The list of the given salvo, adding empty lists up to it.
	 */
	private static <T> List<T> salvo(List<List<T>> salvos, int salvoIndex) {
		// Fills the gaps, so a first shot of salvo 3 creates empty lists for salvos 0 to 2. A
		// negative index pads nothing and returns null, which characterizeFrame relies on when it
		// only pads.
		while (salvos.size() <= salvoIndex) {
			salvos.add(new ArrayList<T>());
		}
		return salvoIndex < 0 ? null : salvos.get(salvoIndex);
	}

	//==============================================================================================
	// Little-endian reads at an offset from the view's position, whatever the view's byte order
	//==============================================================================================

	static int u8(ByteBuffer buffer, int offset) {
		// An absolute get, so the buffer's position never moves; the mask turns byte 0xFF into 255
		// rather than -1.
		return buffer.get(buffer.position() + offset) & 0xFF;
	}

	static short i16(ByteBuffer buffer, int offset) {
		short value = buffer.getShort(buffer.position() + offset);
		// getShort follows the buffer's byte order, so a big-endian buffer reads the two bytes
		// swapped and they are swapped back: bytes 0x34 0x12 give 0x1234 in either order.
		return buffer.order() == ByteOrder.LITTLE_ENDIAN ? value : Short.reverseBytes(value);
	}

	static int u16(ByteBuffer buffer, int offset) {
		// Drops the sign, so the bytes 0xFF 0xFF give 65535, not -1.
		return Short.toUnsignedInt(i16(buffer, offset));
	}

	static int i32(ByteBuffer buffer, int offset) {
		int value = buffer.getInt(buffer.position() + offset);
		// The same byte-order correction as i16, applied to four bytes.
		return buffer.order() == ByteOrder.LITTLE_ENDIAN ? value : Integer.reverseBytes(value);
	}

	static float f32(ByteBuffer buffer, int offset) {
		// Reinterprets the corrected 32 bits as an IEEE 754 float, with no numeric conversion.
		return Float.intBitsToFloat(i32(buffer, offset));
	}

	/**
	 * Bit index%8 of byte index/8.
	 */
	static boolean bit(ByteBuffer buffer, int index) {
		// index >> 3 picks the byte and index & 7 the bit, least significant first: index 11 reads
		// bit 3 of byte 1.
		return (u8(buffer, index >> 3) >> (index & 7) & 1) != 0;
	}
}
