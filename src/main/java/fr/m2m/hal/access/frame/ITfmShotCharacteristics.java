package fr.m2m.hal.access.frame;

import java.nio.ByteBuffer;

/**
 * <code>ITfmShotCharacteristics</code> describes the characteristics of the
 * underlying shot. The possible data are a TFM pixel block, a TFM horizontal
 * echo block and a TFM vertical echo block.
 */
public interface ITfmShotCharacteristics extends IShotCharacteristics {

	//
	// TFM INFORMATION
	//

	/**
	 * Returns the number of columns of the underlying shot TFM image.
	 * @return the number of columns of the underlying shot TFM image.
	 */
	public int getColumnCount();

	/**
	 * Returns the number of rows of the underlying shot TFM image.
	 * @return the number of rows of the underlying shot TFM image.
	 */
	public int getRowCount();

	/**
	 * Returns the address of the TFM pixel data after the file header.
	 * @return the address of the TFM pixel data after the file header.
	 */
	public int getPixelDataAddress();

	/**
	 * Returns the size in bytes of the TFM pixel data.
	 * @return the size in bytes of the TFM pixel data.
	 */
	public int getPixelDataSize();

	/**
	 * Tells whether the shot has TFM pixel data or not.
	 * @return whether the shot has TFM pixel data or not.
	 */
	public boolean hasPixelData();
	
	//
	// TFM / VECHO BLOCK
	//

	/**
	 * Tells whether the shot has a TFM HECHO block or not.
	 * @return whether the shot has a TFM HECHO block or not.
	 */
	public boolean hasHEcho();

	/**
	 * Tells whether the shot has a TFM VECHO block or not.
	 * @return whether the shot has a TFM VECHO block or not.
	 */
	public boolean hasVEcho();
	
	/**
	 * Returns the address in bytes of the vecho data after the file header.
	 * @return the address in bytes of the vecho data after the file header.
	 */
	public int getVEchoDataAddress();

	/**
	 * Returns the size in bytes of the vecho data.
	 * @return the size in bytes of the vecho data.
	 */
	public int getVEchoDataSize();
	
	//
	// TFM / HECHO BLOCK
	//
	
	/**
	 * Returns the address in bytes of the hecho data after the file header.
	 * @return the address in bytes of the hecho data after the file header.
	 */
	public int getHEchoDataAddress();
	
	/**
	 * Returns the size in bytes of the hecho data.
	 * @return the size in bytes of the hecho data.
	 */
	public int getHEchoDataSize();
	
	//
	// DATA EXTRACTION
	//

	/**
	 * Extract a pixel value.
	 * @param buffer Buffer containing the data.
	 * @param column Column index of the pixel.
	 * @param row Row index of the pixel.
	 * @return The pixel value.
	 */
	public float extractPixelValue(ByteBuffer buffer, int column, int row);

	/**
	 * Extract the HECHO value at given column index.
	 * @param buffer Buffer containing the data.
	 * @param column Column index of the HECHO value.
	 * @return The HECHO value at given column index.
	 */
	public float extractHEchoValue(ByteBuffer buffer, int column);
	/**
	 * Extract the row index of the HECHO value at a given column index.
	 * @param buffer Buffer containing the data.
	 * @param column Column index of the HECHO value.
	 * @return The row index of the HECHO value at a given column index.
	 */
	public int extractHEchoRowIndex(ByteBuffer buffer, int column);

	/**
	 * Extract the VECHO value at given row index.
	 * @param buffer Buffer containing the data.
	 * @param row Row index of the VECHO value.
	 * @return The VECHO value at given row index.
	 */
	public float extractVEchoValue(ByteBuffer buffer, int row);
	/**
	 * Extract the column index of the VECHO value at a given row index.
	 * @param buffer Buffer containing the data.
	 * @param row Row index of the VECHO value.
	 * @return The column index of the VECHO value at a given row index.
	 */
	public int extractVEchoColumnIndex(ByteBuffer buffer, int row);
}
