/*
 * Declares the calibration contract of a platform: read() loads the calibration once the session
 * is open, hasBeenRead() tells whether that has happened, and the two linearize methods (one
 * inherited from ISettingsAjuster) turn asked gains into gains to set.
 */
package fr.m2m.hal.platform.portable.generic.controller;

import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationPASetter;

/**
 * Calibration of the analog gains of a platform, read once from the device EEPROM, with the
 * session open.
 * <p>
 * EEPROM content, in the EEPROM EPROM_OTHER of DataProviderC, little-endian from offset 0:
 * <pre>
 * int32    n                   count of calibration points; 0 or less (an erased EEPROM reads
 *                              0xFFFFFFFF) when the EEPROM holds no calibration
 * float32  nominal[n]          analog gains set (dB), increasing
 * float32  measured[5][n]      gains measured (dB) at each nominal gain, increasing: the PA
 *                              chain, then the conventional reception channels 0 to 3
 * </pre>
 * The probe and channel EEPROMs hold nothing that the HAL reads. An EEPROM without calibration
 * gives the PA curve of the platform's default calibration file (Calibration/gainPA.csv: a header
 * line, then one line "nominal;measured" per point, in dB) and no correction of the conventional
 * channels. Gains between two points are interpolated linearly; gains out of the measured range
 * stay at its bounds.
 */
public interface IHardwareEpromManager extends ISettingsAjuster {
	/**
	 * True only once read() has succeeded; the linearize methods use the calibration that read()
	 * loads.
	 */
	boolean hasBeenRead();

	/**
	 * @return false when the EEPROM could not be read
	 */
	boolean read();

	/**
	 * Fills the PA gain table of the settings: with N entries, entry i is the analog gain to set,
	 * in 0.1 dB, for a measured gain of i * 40 / (N - 1) dB.
	 */
	void linearizePaAnalogicGain(IChunkCalibrationPASetter setter);
}
