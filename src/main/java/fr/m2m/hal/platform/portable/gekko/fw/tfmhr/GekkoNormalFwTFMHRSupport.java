/*
 * Builds Gekko's high-resolution TFM support by calling the normal TFM support with every argument
 * unchanged plus a final true, the hr flag; all behaviour comes from that parent.
 */
package fr.m2m.hal.platform.portable.gekko.fw.tfmhr;

import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.gekko.fw.tfm.GekkoNormalFwTFMSupport;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.File;

/**
 * The high-resolution TFM firmware of Gekko: the TFM support with the hr flag.
 */
public class GekkoNormalFwTFMHRSupport extends GekkoNormalFwTFMSupport {

	public GekkoNormalFwTFMHRSupport(File fwFolder,
			ISettingsAjuster settingsAjuster,
			IDataProvider dataProvider,
			IPlatformProperties platformProperties,
			boolean usePlatformEmulation,
			IHardwareEpromManager hardwareEpromManager) {
		// The trailing true is the only difference from a plain GekkoNormalFwTFMSupport built with
		// the same arguments.
		super(fwFolder, settingsAjuster, dataProvider, platformProperties, usePlatformEmulation, hardwareEpromManager, true);
	}
}
