package fr.m2m.hal.access.frame;

import java.nio.ByteBuffer;

/**
 * <code>IAtfmShotCharacteristics</code> describes the characteristics of the
 * underlying shot. The possible data are an ATFM profile pixel block, an ATFM
 * profile curve block, an ATFM specimen pixel block, an ATFM specimen horizontal
 * echo block and an ATFM specimen vertical echo block.
 */
public interface IAtfmShotCharacteristics extends IShotCharacteristics {

	//
	// PROFILE PIXEL
	//

	/**
	 * Tells whether the shot has profile pixel data or not.
	 * @return whether the shot has profile pixel data or not.
	 */
	public boolean hasProfilePixelData();

	/**
	 * Returns the number of columns of the underlying shot profile image.
	 * @return the number of columns of the underlying shot profile image.
	 */
	public int getProfileColumnCount();

	/**
	 * Returns the number of rows of the underlying shot profile image.
	 * @return the number of rows of the underlying shot profile image.
	 */
	public int getProfileRowCount();

	/**
	 * Returns the address of the profile pixel data after the file header.
	 * @return the address of the profile pixel data after the file header.
	 */
	public int getProfilePixelDataAddress();

	/**
	 * Returns the size of the profile pixel data set.
	 * @return the size of the profile pixel data set. 
	 */
	public int getProfilePixelDataSize();
	
	//
	// PROFILE CURVE
	//

	/**
	 * Tells whether the shot has profile curve data or not.
	 * @return whether the shot has profile curve data or not.
	 */
	public boolean hasProfileCurve();

	/**
	 * Returns the address of the profile curve data after the file header.
	 * @return the address of the profile curve data after the file header.
	 */
	public int getProfileCurveDataAddress();

	/**
	 * Return the size of the profile curve data in bytes.
	 * @return the size of the profile curve data in bytes. 
	 */
	public int getProfileCurveDataSize();
	
	//
	// SPECIMEN PIXEL
	//

	/**
	 * Tells whether the shot has specimen pixel data or not.
	 * @return whether the shot has specimen pixel data or not.
	 */
	public boolean hasSpecimenPixelData();

	/**
	 * Returns the number of columns of the underlying shot specimen image.
	 * @return the number of columns of the underlying shot specimen image.
	 */
	public int getSpecimenColumnCount();

	/**
	 * Returns the number of rows of the underlying shot specimen image.
	 * @return the number of rows of the underlying shot specimen image.
	 */
	public int getSpecimenRowCount();

	/**
	 * Returns the address of the specimen pixel data after the file header.
	 * @return the address of the specimen pixel data after the file header.
	 */
	public int getSpecimenPixelDataAddress();

	/**
	 * Returns the size in bytes of the specimen pixel data.
	 * @return the size in bytes of the specimen pixel data.
	 */
	public int getSpecimenPixelDataSize();
	
	//
	// SPECIMEN HECHO
	//

	/**
	 * Tells whether the shot has a specimen HECHO block or not.
	 * @return whether the shot has a specimen HECHO block or not.
	 */
	public boolean hasSpecimenHEcho();

	/**
	 * Returns the address in bytes of the specimen HECHO data.
	 * @return the address in bytes of the specimen HECHO data.
	 */
	public int getHEchoDataAddress();

	/**
	 * Returns the size in bytes of the specimen HECHO data.
	 * @return the size in bytes of the specimen HECHO data.
	 */
	public int getHEchoDataSize();
	
	//
	// SPECIMEN VECHO
	//

	/**
	 * Tells whether the shot has a specimen VECHO block or not.
	 * @return whether the shot has a specimen VECHO block or not.
	 */
	public boolean hasSpecimenVEcho();

	/**
	 * Returns the address in bytes of the specimen VECHO data.
	 * @return the address in bytes of the specimen VECHO data.
	 */
	public int getVEchoDataAddress();

	/**
	 * Returns the size in bytes of the specimen VECHO data.
	 * @return the size in bytes of the specimen VECHO data.
	 */
	public int getVEchoDataSize();

	//
	// DATA EXTRACTION
	//

	/**
	 * Extracts a profile pixel value.
	 * @param buffer Buffer containing the data.
	 * @param columnIndex Column index of the pixel.
	 * @param rowIndex Row index of the pixel.
	 * @return The pixel value.
	 */
	public float extractProfilePixelValue(ByteBuffer buffer,
			int columnIndex, int rowIndex);
	
	/**
	 * Extract the curve value at given depth index.
	 * @param buffer Buffer containing the data.
	 * @param depth Depth index of the curve value.
	 * @return The value of the curve at the given depth.
	 */
	public float extractProfileCurveDepth(ByteBuffer buffer, int depth);
	
	/**
	 * Extracts a pixel value.
	 * @param buffer Buffer containing the data.
	 * @param column The value of the column of the pixel.
	 * @param row The value of the row of the pixel.
	 * @return The pixel value.
	 */
	public float extractSpecimenPixelValue(ByteBuffer buffer,
			int column, int row);

	/**
	 * Extract the HECHO value at given column index.
	 * @param buffer Buffer containing the data.
	 * @param column Column index of the HECHO value.
	 * @return The HECHO value at given column index.
	 */
	public float extractSpecimenHEchoValue(ByteBuffer buffer, int column);
	/**
	 * Extract the row index of the HECHO value at a given column index.
	 * @param buffer Buffer containing the data.
	 * @param column Column index of the HECHO value.
	 * @return The row index of the HECHO value at a given column index.
	 */
	public int extractSpecimenHEchoRowIndex(ByteBuffer buffer, int column);

	/**
	 * Extract the VECHO value at given row index.
	 * @param buffer Buffer containing the data.
	 * @param row Row index of the VECHO value.
	 * @return The VECHO value at given row index.
	 */
	public float extractSpecimenVEchoValue(ByteBuffer buffer, int row);
	/**
	 * Extract the column index of the VECHO value at a given row index.
	 * @param buffer Buffer containing the data.
	 * @param row Row index of the VECHO value.
	 * @return The column index of the VECHO value at a given row index.
	 */
	public int extractSpecimenVEchoColumnIndex(ByteBuffer buffer, int row);
}
