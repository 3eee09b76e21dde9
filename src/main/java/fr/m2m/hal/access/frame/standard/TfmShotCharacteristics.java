/*
 * Describes one TFM shot. Its header gives the select byte and the image grid, from which the
 * sizes of the three blocks are derived and handed to layBlocks. The getters then report where
 * each optional block sits, and the extract methods decode entries from a buffer that holds one
 * block.
 */
package fr.m2m.hal.access.frame.standard;

import static fr.m2m.hal.access.frame.standard.FrameCharacterizer.f32;
import static fr.m2m.hal.access.frame.standard.FrameCharacterizer.i32;
import static fr.m2m.hal.access.frame.standard.FrameCharacterizer.u16;
import static fr.m2m.hal.access.frame.standard.FrameCharacterizer.u8;

import fr.m2m.hal.access.frame.ITfmShotCharacteristics;

import java.nio.ByteBuffer;

/**
 * The TFM image of one salvo with its horizontal and vertical echoes.
 */
class TfmShotCharacteristics extends ShotCharacteristics implements ITfmShotCharacteristics {

	static final int HEADER_SIZE = 26;

	private final int columnCount, rowCount;

	/**
	 * Data addresses of the pixel, HEcho and VEcho blocks in select-bit order, -1 for an absent
	 * block.
	 */
	private final int[] blockAddresses;

	TfmShotCharacteristics(ByteBuffer frame, int address) {
		// The shot index is always 0 for this type.
		super(EnumShotType.TFM, 0, address);
		int select = u8(frame, address + 1);
		columnCount = u16(frame, address + 2);
		rowCount = u16(frame, address + 4);
		// Pixels take 4 bytes each and echo entries take 8 (a float value then an int index). For
		// example, 10 columns by 5 rows give 200, 80 and 40 bytes.
		int[] sizes = {4 * columnCount * rowCount, 8 * columnCount, 8 * rowCount};
		blockAddresses = layBlocks(select, address + HEADER_SIZE, sizes);
	}

	public int getColumnCount() { return columnCount; }
	public int getRowCount() { return rowCount; }
	public boolean hasPixelData() { return blockAddresses[0] >= 0; }
	public int getPixelDataAddress() { return blockAddresses[0]; }
	/**
	 * Sizes are returned even when a block is absent, so check the matching has method first.
	 */
	public int getPixelDataSize() { return 4 * columnCount * rowCount; }
	public boolean hasHEcho() { return blockAddresses[1] >= 0; }
	public int getHEchoDataAddress() { return blockAddresses[1]; }
	public int getHEchoDataSize() { return 8 * columnCount; }
	public boolean hasVEcho() { return blockAddresses[2] >= 0; }
	public int getVEchoDataAddress() { return blockAddresses[2]; }
	public int getVEchoDataSize() { return 8 * rowCount; }

	/**
	 * Pixels are stored row by row: with 10 columns, column 3 of row 2 is pixel 23, at byte 92.
	 */
	public float extractPixelValue(ByteBuffer buffer, int column, int row) { return f32(buffer, 4 * (row * columnCount + column)); }
	public float extractHEchoValue(ByteBuffer buffer, int column) { return f32(buffer, 8 * column); }
	public int extractHEchoRowIndex(ByteBuffer buffer, int column) { return i32(buffer, 8 * column + 4); }
	public float extractVEchoValue(ByteBuffer buffer, int row) { return f32(buffer, 8 * row); }
	public int extractVEchoColumnIndex(ByteBuffer buffer, int row) { return i32(buffer, 8 * row + 4); }
}
