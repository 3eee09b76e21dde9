/*
 * Assembles the TFM firmware support for this platform from a firmware root directory. Both
 * shorter constructors create new TFM firmware properties and platform tools and pass them to the
 * full constructor. The full constructor gives the same properties object to the base support, the
 * firmware tools and the settings generator, and the same tools object to the base and the
 * generator. The public constructor fixes the hr flag to false, while subclasses can choose it
 * through the protected constructors.
 */
package fr.m2m.hal.platform.portable.salamander.fw.tfm;

import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.gekko.fw.tfm.properties.GekkoFwTFMProperties;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.generic.FirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.tfm.tools.GekkoGenericFwTFMPlatformTools;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.salamander.fw.tfm.settings.SalamanderFwTFMSettingsGenerator;
import fr.m2m.hal.platform.portable.salamander.fw.tfm.tools.SalamanderFwTFMTools;

import java.io.File;

public class SalamanderFwTFMSupport extends FirmwareGenericSupport {

	/**
	 * This factory is private, unlike the public one in the standard support. The total, reception
	 * and emission PA channel maxima come unchanged from the platform properties.
	 */
	private static IPlatformTools createPlatformTools(boolean useEmulation,
			IPlatformProperties platformProperties) {
		return new GekkoGenericFwTFMPlatformTools(
				useEmulation,
				platformProperties.getCountOfPAChannelMax(),
				platformProperties.getCountOfPAChannelReceptionMax(),
				platformProperties.getCountOfPAChannelEmissionMax());
	}

	public SalamanderFwTFMSupport(File fwRoot,
			ISettingsAjuster settingsAjuster,
			IDataProvider dataProvider,
			IPlatformProperties platformProperties,
			boolean useEmulation,
			IHardwareEpromManager hardwareEpromManager) {
		// The same defaults as the protected variant below are used, with hr passed as false.
		this(fwRoot, settingsAjuster, dataProvider, platformProperties, new GekkoFwTFMProperties(),
				createPlatformTools(useEmulation, platformProperties), hardwareEpromManager, false);
	}

	/**
	 * This constructor differs from the full one by taking useEmulation instead of ready-made
	 * properties and tools. Subclasses can use it to set hr while keeping the default properties
	 * and tools wiring.
	 */
	protected SalamanderFwTFMSupport(File fwRoot,
									 ISettingsAjuster settingsAjuster,
									 IDataProvider dataProvider,
									 IPlatformProperties platformProperties,
									 boolean useEmulation,
									 IHardwareEpromManager hardwareEpromManager,
									 boolean hr) {
		this(fwRoot, settingsAjuster, dataProvider, platformProperties, new GekkoFwTFMProperties(),
				createPlatformTools(useEmulation, platformProperties), hardwareEpromManager, hr);
	}

	protected SalamanderFwTFMSupport(File fwRoot,
			ISettingsAjuster settingsAjuster,
			IDataProvider dataProvider,
			IPlatformProperties platformProperties,
			IGekkoFwTFMProperties fwProperties,
			IPlatformTools tools,
			IHardwareEpromManager hardwareEpromManager,
			boolean hr) {
		// hr reaches only the settings generator, together with the groups and settings CSV files
		// resolved against fwRoot.
		super(
				fwRoot,
				fwProperties,
				tools,
				new SalamanderFwTFMTools(fwProperties),
				new SalamanderFwTFMSettingsGenerator(
						fwProperties,
						new File(fwRoot, "groups.csv"),
						new File(fwRoot, "settings.csv"),
						settingsAjuster,
						tools, dataProvider, platformProperties,
						hardwareEpromManager, hr)
				);
	}

}
