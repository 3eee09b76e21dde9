/*
 * Gekko's EEPROM calibration manager, which adds nothing to the shared manager: the data provider
 * and the default PA gain file go straight to the parent, which does all reading and linearizing.
 */
package fr.m2m.hal.platform.portable.gekko.controller;

import fr.m2m.hal.platform.portable.generic.controller.GekkoGenericHardwareEpromManager;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.File;

/**
 * EEPROM calibration of the Gekko platform, laid out as on the other platforms.
 */
public class GekkoHardwareEpromManager extends GekkoGenericHardwareEpromManager {
	public GekkoHardwareEpromManager(IDataProvider dataProvider, File defaultCalibrationGainPACsvFile) {
		super(dataProvider, defaultCalibrationGainPACsvFile);
	}
}
