/*
 * Assembles the ATFM firmware support for the Salamander platform. The public constructor loads
 * the firmware properties and builds the platform tools. A private constructor then passes them to
 * the generic firmware support, together with an ATFM tools object and a settings generator that
 * reads two CSV files from the firmware root. The static helpers let the platform compute
 * acquisition information without building a support instance.
 */
package fr.m2m.hal.platform.portable.salamander.fw.atfm;

import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.fw.properties.IGenericFwATFMProperties;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.atfm.properties.GenericFwATFMProperties;
import fr.m2m.hal.platform.portable.generic.fw.atfm.settings.GekkoGenericFwATFMSettingsGenerator;
import fr.m2m.hal.platform.portable.generic.fw.atfm.tools.GekkoGenericFwATFMPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.generic.FirmwareGenericSupport;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.salamander.fw.atfm.settings.SalamanderSettingsGeneratorATFM;
import fr.m2m.hal.platform.portable.salamander.fw.atfm.tools.SalamanderFwATFMTools;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;

import java.io.File;

public class SalamanderFwATFMSupport extends FirmwareGenericSupport {

	/**
	 * All four file names are resolved relative to fwRoot.
	 */
	private static final String FW_PROPERTIES_FILENAME = "fw.properties";
	private static final String FW_AUTO_GENERATED_PROPERTIES_FILENAME = "fw_auto_generated.properties";
	private static final String FW_SETTINGS_CSV_FILENAME = "settings.csv";
	private static final String FW_SETTINGS_GROUP_CSV_FILENAME = "groups.csv";

	public SalamanderFwATFMSupport(
			final File fwRoot,
			final IDataProvider dataProvider,
			final IPlatformProperties platformProperties,
			final boolean useEmulation,
			final IHardwareEpromManager hardwareEpromManager) {
		// Chains to the private constructor so the properties and tools are created once, and the
		// same instances reach both the superclass and the settings generator.
		this(fwRoot,
				dataProvider,
				platformProperties,
				createFwProperties(fwRoot),
				createPlatformTools(useEmulation, platformProperties),
				hardwareEpromManager);
	}
	
	private SalamanderFwATFMSupport(
			final File fwRoot,
			final IDataProvider dataProvider,
			final IPlatformProperties platformProperties,
			final IGenericFwATFMProperties fwProperties,
			final IPlatformTools tools,
			final IHardwareEpromManager hardwareEpromManager) {
		// The settings generator receives the groups CSV before the settings CSV, in that argument
		// order.
		super(fwRoot, fwProperties, tools,
				new SalamanderFwATFMTools(fwProperties),
				new SalamanderSettingsGeneratorATFM(
						platformProperties, fwProperties,
						new File(fwRoot, FW_SETTINGS_GROUP_CSV_FILENAME),
						new File(fwRoot, FW_SETTINGS_CSV_FILENAME),
						tools, dataProvider,
						hardwareEpromManager));
	}

	public static IGenericFwATFMProperties createFwProperties(final File fwRoot) {
		final GenericFwATFMProperties fwProperties = new GenericFwATFMProperties();
		fwProperties.load(
				new File(fwRoot, FW_PROPERTIES_FILENAME),
				new File(fwRoot, FW_AUTO_GENERATED_PROPERTIES_FILENAME)
				);
		return fwProperties;
	}

	public static IPlatformTools createPlatformTools(
			final boolean useEmulation, final IPlatformProperties platformProperties) {
		// The overall PA channel maximum goes first, then the reception and emission maxima as the
		// reception and transmission channel counts.
		return new GekkoGenericFwATFMPlatformTools(
				useEmulation,
				platformProperties.getCountOfPAChannelMax(),
				/*countOfChannelReception=*/platformProperties.getCountOfPAChannelReceptionMax(),
				/*countOfChannelTransmission=*/platformProperties.getCountOfPAChannelEmissionMax());
	}

	public static IAcquisitionInformation getAcquisitionInformation(
			final IPlatformProperties platformProperties,
			final IHALFirmwareProperties fwProperties,
			final IPlatformTools tools,
			final IFullSettingsData fullSettingsGeneratorData) {
		// Delegates to the generic ATFM settings generator and uses no instance state, so callers
		// need no support object.
		return GekkoGenericFwATFMSettingsGenerator.getAcquisitionInformation(
				platformProperties, fwProperties, tools, fullSettingsGeneratorData);
	}
}
