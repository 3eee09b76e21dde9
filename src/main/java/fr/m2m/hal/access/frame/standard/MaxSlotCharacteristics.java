/*
 * Indexes the max blocks of a frame's max slot, so callers can get each block's address and entry
 * count by salvo and gate, then decode single entries. The constructor walks the slot once and
 * records each block header. Every lookup afterwards scans that list in order. The extract methods
 * work on a buffer that already holds one block's entries, so their salvo and gate arguments
 * locate nothing.
 */
package fr.m2m.hal.access.frame.standard;

import static fr.m2m.hal.access.frame.standard.FrameCharacterizer.MAX_ENTRY_SIZE;
import static fr.m2m.hal.access.frame.standard.FrameCharacterizer.MAX_HEADER_SIZE;
import static fr.m2m.hal.access.frame.standard.FrameCharacterizer.MAX_SLOT_HEADER_SIZE;
import static fr.m2m.hal.access.frame.standard.FrameCharacterizer.i16;
import static fr.m2m.hal.access.frame.standard.FrameCharacterizer.u16;
import static fr.m2m.hal.access.frame.standard.FrameCharacterizer.u8;

import fr.m2m.hal.access.frame.IMaxSlotCharacteristics;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The C-scan max blocks, one per salvo and C-scan gate, each with one entry per timeslot.
 */
class MaxSlotCharacteristics implements IMaxSlotCharacteristics {

	/**
	 * Layout of the 16-bit status word that follows each entry's value: the low 14 bits are the
	 * sample index, bit 14 flags a synchro loss, and bit 15 flags validity.
	 */
	private static final int SAMPLE_INDEX_MASK = 0x3FFF, SYNCHRO_LOSS = 0x4000, VALID = 0x8000;

	/**
	 * Per max block: salvo, gate id, entry count, block address.
	 */
	private final List<int[]> blocks = new ArrayList<>();

	MaxSlotCharacteristics(ByteBuffer frame, int slotAddress, int slotSize) {
		int end = slotAddress + slotSize;
		// Blocks follow the slot header back to back. A slotSize of zero or less yields no blocks.
		// The loop stops once the next address reaches the slot end.
		for (int address = slotAddress + MAX_SLOT_HEADER_SIZE; slotSize > 0 && address < end; ) {
			int[] block = {u8(frame, address), u8(frame, address + 1), u16(frame, address + 2), address};
			blocks.add(block);
			// For example, a count of 3 moves address by MAX_HEADER_SIZE + 3 * MAX_ENTRY_SIZE.
			address += MAX_HEADER_SIZE + MAX_ENTRY_SIZE * block[2];
		}
	}

	/**
	 * One more than the highest salvo index of the slot.
	 */
	int getSalvoCount() {
		int count = 0;
		for (int[] block : blocks) {
			// An empty slot gives 0, and salvos 0 and 2 alone give 3, because the gap is counted.
			count = Math.max(count, block[0] + 1);
		}
		return count;
	}

	/**
	 * Returns the first block that matches both salvo and gate. A miss throws instead of returning
	 * null, so every per-block getter below fails the same way.
	 */
	private int[] block(int salvoIndex, int gate) {
		for (int[] block : blocks) {
			if (block[0] == salvoIndex && block[1] == gate) {
				return block;
			}
		}
		throw new IllegalArgumentException("No max block for salvo " + salvoIndex + " and gate " + gate);
	}

	public Set<Integer> getGateIds(int salvoIndex) {
		// The set keeps gates in the order they appear in the frame and drops repeats; an unknown
		// salvo gives an empty set.
		Set<Integer> gateIds = new LinkedHashSet<>();
		for (int[] block : blocks) {
			if (block[0] == salvoIndex) {
				gateIds.add(block[1]);
			}
		}
		return gateIds;
	}

	public int getMaxCount(int salvoIndex, int gate) { return block(salvoIndex, gate)[2]; }
	public int getMaxAddress(int salvoIndex, int gate) { return block(salvoIndex, gate)[3]; }
	public int getMaxSize(int salvoIndex, int gate) { return MAX_HEADER_SIZE + getMaxDataSize(salvoIndex, gate); }
	public int getMaxDataAddress(int salvoIndex, int gate) { return getMaxAddress(salvoIndex, gate) + MAX_HEADER_SIZE; }
	public int getMaxDataSize(int salvoIndex, int gate) { return MAX_ENTRY_SIZE * getMaxCount(salvoIndex, gate); }

	public float extractMaxValue(int salvoIndex, int gate, ByteBuffer buffer, int max) { return i16(buffer, MAX_ENTRY_SIZE * max); }

	/**
	 * From the gate start.
	 */
	public int extractMaxSampleIndex(int salvoIndex, int gate, ByteBuffer buffer, int max) { return u16(buffer, MAX_ENTRY_SIZE * max + 2) & SAMPLE_INDEX_MASK; }
	/**
	 * Example: status word 0x8005 reads as valid, sample index 5, no synchro loss.
	 */
	public boolean extractMaxValidity(int salvoIndex, int gate, ByteBuffer buffer, int max) { return (u16(buffer, MAX_ENTRY_SIZE * max + 2) & VALID) != 0; }
	public boolean extractMaxSynchroLoss(int salvoIndex, int gate, ByteBuffer buffer, int max) { return (u16(buffer, MAX_ENTRY_SIZE * max + 2) & SYNCHRO_LOSS) != 0; }
}
