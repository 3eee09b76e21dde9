/*
 * Parses the header of an ATFM shot inside a frame buffer and locates its five optional blocks.
 * The constructor reads a select byte and the profile and specimen dimensions, and derives each
 * block's byte size from them. It then lets layBlocks turn the select bits and sizes into frame
 * offsets after the header. The extract methods read from a view of a single block, so their
 * offsets start at 0 within that block.
 */
package fr.m2m.hal.access.frame.standard;

import static fr.m2m.hal.access.frame.standard.FrameCharacterizer.f32;
import static fr.m2m.hal.access.frame.standard.FrameCharacterizer.i32;
import static fr.m2m.hal.access.frame.standard.FrameCharacterizer.u16;
import static fr.m2m.hal.access.frame.standard.FrameCharacterizer.u8;

import fr.m2m.hal.access.frame.IAtfmShotCharacteristics;

import java.nio.ByteBuffer;

/**
 * The ATFM profile (image and curve) and specimen (image and echoes) of the single salvo.
 */
class AtfmShotCharacteristics extends ShotCharacteristics implements IAtfmShotCharacteristics {

	/**
	 * The header ends after the specimen row count, a 16-bit field at offset 26, so the blocks
	 * start 28 bytes past the shot address.
	 */
	static final int HEADER_SIZE = 28;

	private final int profileColumnCount, profileRowCount, specimenColumnCount, specimenRowCount;

	/**
	 * Data addresses of the five blocks in select-bit order, -1 for an absent block.
	 */
	private final int[] blockAddresses;

	AtfmShotCharacteristics(ByteBuffer frame, int address) {
		super(EnumShotType.ATFM, 0, address);
		int select = u8(frame, address + 1);
		profileColumnCount = u16(frame, address + 2);
		profileRowCount = u16(frame, address + 4);
		specimenColumnCount = u16(frame, address + 24);
		specimenRowCount = u16(frame, address + 26);
		// Image pixels and curve points are 4-byte floats, and echo entries are 8 bytes: a float
		// value followed by a 32-bit index. A 64 by 128 profile gives 32768 bytes of pixels and a
		// 256-byte curve; a 100 by 50 specimen gives 20000 bytes of pixels, 800 bytes of H echoes
		// and 400 bytes of V echoes.
		int[] sizes = {4 * profileColumnCount * profileRowCount, 4 * profileColumnCount,
				4 * specimenColumnCount * specimenRowCount, 8 * specimenColumnCount, 8 * specimenRowCount};
		blockAddresses = layBlocks(select, address + HEADER_SIZE, sizes);
	}

	public boolean hasProfilePixelData() { return blockAddresses[0] >= 0; }
	public int getProfileColumnCount() { return profileColumnCount; }
	public int getProfileRowCount() { return profileRowCount; }
	public int getProfilePixelDataAddress() { return blockAddresses[0]; }
	/**
	 * The size getters compute from the header even for an absent block, so test the has method
	 * first.
	 */
	public int getProfilePixelDataSize() { return 4 * profileColumnCount * profileRowCount; }

	public boolean hasProfileCurve() { return blockAddresses[1] >= 0; }
	public int getProfileCurveDataAddress() { return blockAddresses[1]; }
	public int getProfileCurveDataSize() { return 4 * profileColumnCount; }

	public boolean hasSpecimenPixelData() { return blockAddresses[2] >= 0; }
	public int getSpecimenColumnCount() { return specimenColumnCount; }
	public int getSpecimenRowCount() { return specimenRowCount; }
	public int getSpecimenPixelDataAddress() { return blockAddresses[2]; }
	public int getSpecimenPixelDataSize() { return 4 * specimenColumnCount * specimenRowCount; }

	public boolean hasSpecimenHEcho() { return blockAddresses[3] >= 0; }
	public int getHEchoDataAddress() { return blockAddresses[3]; }
	public int getHEchoDataSize() { return 8 * specimenColumnCount; }

	public boolean hasSpecimenVEcho() { return blockAddresses[4] >= 0; }
	public int getVEchoDataAddress() { return blockAddresses[4]; }
	public int getVEchoDataSize() { return 8 * specimenRowCount; }

	/**
	 * Pixels are stored row by row: with 64 columns, column 3 of row 2 is at 4 * (2 * 64 + 3) =
	 * 524 bytes into the block.
	 */
	public float extractProfilePixelValue(ByteBuffer buffer, int columnIndex, int rowIndex) { return f32(buffer, 4 * (rowIndex * profileColumnCount + columnIndex)); }
	public float extractProfileCurveDepth(ByteBuffer buffer, int depth) { return f32(buffer, 4 * depth); }
	public float extractSpecimenPixelValue(ByteBuffer buffer, int column, int row) { return f32(buffer, 4 * (row * specimenColumnCount + column)); }
	/**
	 * There is one H echo per specimen column: column 5 has its value at byte 40 and its row index
	 * at byte 44.
	 */
	public float extractSpecimenHEchoValue(ByteBuffer buffer, int column) { return f32(buffer, 8 * column); }
	public int extractSpecimenHEchoRowIndex(ByteBuffer buffer, int column) { return i32(buffer, 8 * column + 4); }
	public float extractSpecimenVEchoValue(ByteBuffer buffer, int row) { return f32(buffer, 8 * row); }
	public int extractSpecimenVEchoColumnIndex(ByteBuffer buffer, int row) { return i32(buffer, 8 * row + 4); }
}
