/*
 * Declares the TFM firmware helpers. Two methods size a TFM area, one from a resolution factor and
 * one from a pixel step. Another turns a salvo's source TOF table into the firmware's layout. The
 * two CSV exports write either table to a file; the firmware one takes the grid counts that define
 * its layout, the same two counts that conversion takes.
 */
package fr.m2m.hal.fw.tools.tfm;

import fr.m2m.hal.fw.tools.IHALFirmwareTools;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Tools of the TFM firmware: TFM areas and times of flight (TOF).
 */
public interface IFwTFMTools extends IHALFirmwareTools {
	/**
	 * The TFM area of the given size (height and width of the zone) for a resolution factor that
	 * scales 1024 TOFs.
	 */
	ITFMAreaProperties computeTFMAreaProperties(double height, double width, double resolutionFactor);

	/**
	 * The TFM area of the given size for a pixel step.
	 */
	ITFMAreaProperties computeTFMAreaOptimizedProperties(double height, double width, double step);

	/**
	 * Converts the salvo's source TOF table into the firmware's: emission then reception half, each
	 * tofGridCountMax grids of tofPerGridCountMax 16-bit TOFs.
	 */
	ByteBuffer convertCivaTofToFWTof(ByteBuffer civaTof, int tofGridCountMax, int tofPerGridCountMax, ISalvoTFM salvo);

	void exportCivaTofToCSV(File csvFile, ByteBuffer civaTof, ISalvoTFM salvo);

	void exportFwTofToCSV(File csvFile, ByteBuffer fwTof, int tofGridCountMax, int tofPerGridCountMax, ISalvoTFM salvo);
}
