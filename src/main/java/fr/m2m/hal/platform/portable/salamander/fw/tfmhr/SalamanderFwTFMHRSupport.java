/*
 * Builds the high-resolution TFM firmware support by passing every collaborator straight to the
 * TFM support constructor with its final flag set to true; it adds no state or behaviour of its
 * own.
 */
package fr.m2m.hal.platform.portable.salamander.fw.tfmhr;

import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.salamander.fw.tfm.SalamanderFwTFMSupport;

import java.io.File;

/**
 * The high-resolution TFM firmware of Salamander: the TFM support with the hr flag.
 */
public class SalamanderFwTFMHRSupport extends SalamanderFwTFMSupport {

	public SalamanderFwTFMHRSupport(File fwRoot,
			ISettingsAjuster settingsAjuster,
			IDataProvider dataProvider,
			IPlatformProperties platformProperties,
			boolean useEmulation,
			IHardwareEpromManager hardwareEpromManager) {
		// The trailing true is the only thing this class contributes; every other argument reaches
		// the parent unchanged.
		super(fwRoot, settingsAjuster, dataProvider, platformProperties, useEmulation, hardwareEpromManager, true);
	}
}
