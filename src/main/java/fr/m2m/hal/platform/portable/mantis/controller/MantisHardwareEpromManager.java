/*
 * Mantis EEPROM calibration manager that adds nothing to the shared one. It only forwards the data
 * provider and the default PA calibration gain CSV file.
 */
package fr.m2m.hal.platform.portable.mantis.controller;

import fr.m2m.hal.platform.portable.generic.controller.GekkoGenericHardwareEpromManager;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.File;

/**
 * EEPROM calibration of the Mantis platform, laid out as on the other platforms.
 */
public class MantisHardwareEpromManager extends GekkoGenericHardwareEpromManager {
	public MantisHardwareEpromManager(IDataProvider dataProvider, File defaultCalibrationGainPACsvFile) {
		super(dataProvider, defaultCalibrationGainPACsvFile);
	}
}
