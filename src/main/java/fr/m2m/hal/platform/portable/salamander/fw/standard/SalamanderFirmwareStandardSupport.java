/*
 * Assembles the standard firmware support for this platform from a firmware root directory. The
 * public constructor loads the firmware properties, creates the platform tools and delegates to
 * the private constructor. The private constructor hands that one properties object and that one
 * tools object to the base support, the firmware tools and the settings generator. The generator
 * also receives the groups and settings CSV files found under the same root.
 */
package fr.m2m.hal.platform.portable.salamander.fw.standard;

import fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.generic.FirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.standard.tools.GekkoGenericFwStandardPlatformTools;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.salamander.fw.standard.properties.SalamanderFwStandardProperties;
import fr.m2m.hal.platform.portable.salamander.fw.standard.settings.SalamanderFwStandardSettingsGenerator;
import fr.m2m.hal.platform.portable.salamander.fw.standard.tools.SalamanderFwStandardTools;

import java.io.File;

public class SalamanderFirmwareStandardSupport extends FirmwareGenericSupport {

	/**
	 * Public and static, so it can be called without a support instance. The total, reception and
	 * emission PA channel maxima are passed through unchanged from the platform properties.
	 */
	public static IPlatformTools createPlatformTools(boolean useEmulation, IPlatformProperties platformProperties) {
		return new GekkoGenericFwStandardPlatformTools(
				useEmulation,
				platformProperties.getCountOfPAChannelMax(),
				platformProperties.getCountOfPAChannelReceptionMax(),
				platformProperties.getCountOfPAChannelEmissionMax());
	}

	public static IGekkoGenericFwStandardProperties createFwProperties(File fwRoot) {
		SalamanderFwStandardProperties fwProperties = new SalamanderFwStandardProperties();
		// Both files are resolved against fwRoot and given to a single load call, with
		// fw.properties first.
		fwProperties.load(new File(fwRoot, "fw.properties"), new File(fwRoot, "fw_auto_generated.properties"));
		return fwProperties;
	}

	public SalamanderFirmwareStandardSupport(
			File fwRoot, ISettingsAjuster settingsAjuster,
			IDataProvider dataProvider,
			IPlatformProperties platformProperties, boolean useEmulation,
			IHardwareEpromManager hardwareEpromManager) {
		// No statement may come before a constructor call, so the factories are called inside the
		// this(...) arguments. This creates the shared properties and tools objects before the
		// base constructor runs.
		this(
				fwRoot,
				settingsAjuster,
				dataProvider,
				platformProperties,
				createFwProperties(fwRoot),
				createPlatformTools(useEmulation, platformProperties),
				hardwareEpromManager
				);
	}

	private SalamanderFirmwareStandardSupport(
			File fwRoot, ISettingsAjuster settingsAjuster,
			IDataProvider dataProvider,
			IPlatformProperties platformProperties,
			IGekkoGenericFwStandardProperties fwProperties,
			IPlatformTools tools,
			IHardwareEpromManager hardwareEpromManager) {
		super(
				fwRoot,
				fwProperties,
				tools,
				new SalamanderFwStandardTools(fwProperties),
				new SalamanderFwStandardSettingsGenerator(
						platformProperties,
						fwProperties,
						new File(fwRoot, "groups.csv"),
						new File(fwRoot, "settings.csv"),
						settingsAjuster,
						tools, dataProvider, hardwareEpromManager));
	}

}
