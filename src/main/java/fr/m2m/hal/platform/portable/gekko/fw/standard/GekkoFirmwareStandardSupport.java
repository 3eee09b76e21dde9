/*
 * Assembles Gekko standard-firmware support from a firmware folder. The public constructor derives
 * the firmware properties and platform tools through the static factories. The private constructor
 * then passes those single instances both to the generic base and to the standard tools and
 * settings generator it creates. The folder supplies the two properties files and the groups and
 * settings CSV files.
 */
package fr.m2m.hal.platform.portable.gekko.fw.standard;

import fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.gekko.fw.standard.properties.GekkoFwStandardProperties;
import fr.m2m.hal.platform.portable.gekko.fw.standard.settings.GekkoNormalFwStandardSettingsGenerator;
import fr.m2m.hal.platform.portable.gekko.fw.standard.tools.GekkoFwStandardTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.generic.FirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.standard.tools.GekkoGenericFwStandardPlatformTools;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.File;

public class GekkoFirmwareStandardSupport extends FirmwareGenericSupport {

	/**
	 * Only the maximum PA channel counts (total, reception, emission) and the emulation flag reach
	 * the platform tools.
	 */
	public static IPlatformTools createPlatformTools(boolean usePlatformEmulation, IPlatformProperties platformProperties) {
		return new GekkoGenericFwStandardPlatformTools(usePlatformEmulation,
					platformProperties.getCountOfPAChannelMax(),
					platformProperties.getCountOfPAChannelReceptionMax(),
					platformProperties.getCountOfPAChannelEmissionMax());
		
	}
	
	public static IGekkoGenericFwStandardProperties createFwProperties(File fwFolder){
		GekkoFwStandardProperties fwProperties = new GekkoFwStandardProperties();
		fwProperties.load(new File(fwFolder, "fw.properties"), new File(fwFolder, "fw_auto_generated.properties"));
		return fwProperties;
	}
	
	public GekkoFirmwareStandardSupport(File fwFolder, ISettingsAjuster settingsAjuster, IDataProvider dataProvider,
			IPlatformProperties platformProperties, boolean usePlatformEmulation, IHardwareEpromManager epromManager) {
		// Static factories are used because no statement can run before this(...). Computing the
		// values here lets the private constructor share them.
		this(fwFolder, settingsAjuster, dataProvider, platformProperties, createFwProperties(fwFolder), createPlatformTools(usePlatformEmulation, platformProperties), epromManager);
	}

	private GekkoFirmwareStandardSupport(File fwFolder,
			ISettingsAjuster settingsAjuster, 
			IDataProvider dataProvider,
			IPlatformProperties platformProperties,
			IGekkoGenericFwStandardProperties fwProperties,
			IPlatformTools platformTools,
			IHardwareEpromManager epromManager) {		
		// groups.csv and settings.csv are looked up in the same folder as the properties files.
		super(fwFolder, fwProperties, platformTools, new GekkoFwStandardTools(fwProperties), new GekkoNormalFwStandardSettingsGenerator(platformProperties,
								fwProperties,
								new File(fwFolder, "groups.csv"),
								new File(fwFolder, "settings.csv"),
								settingsAjuster,
								platformTools,
								dataProvider,
								epromManager));
	}

}
