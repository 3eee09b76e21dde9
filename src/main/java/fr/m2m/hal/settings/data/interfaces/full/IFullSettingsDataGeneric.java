/*
 * Adds the salvo list and the settings that span all salvoes: calibrations, per-stream saturation
 * detection and the receive mode. For example, salvoes of 2 and 3 timeslots, laid out back to
 * back, take timeslots 0 to 1 and 2 to 4.
 */
package fr.m2m.hal.settings.data.interfaces.full;

import fr.m2m.hal.settings.data.interfaces.base.EStream;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerCalibration;

import java.util.List;

/**
 * Settings made of salvoes (standard and TFM firmwares). The salvoes' timeslots are laid out back
 * to back.
 */
public interface IFullSettingsDataGeneric extends IFullSettingsData {
	/** The salvoes; null counts as none. */
	List<ISalvoBase> getSalvoes();

	/** Calibrations, or null to leave the calibration gains untouched. */
	List<ITransducerCalibration> getTransducerCalibrations();

	boolean isSaturationDetectionEnabled(EStream stream);

	/** True to keep the receivers on during emission. */
	boolean isAlwaysRxModeEnabled();

	/**
	 * Returns the narrower type, so a copy stays salvo-based.
	 */
	IFullSettingsDataGeneric cloneSettings();
}
