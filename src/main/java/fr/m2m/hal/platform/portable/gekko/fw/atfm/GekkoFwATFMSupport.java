/*
 * Wires ATFM firmware support for the Gekko platform. It loads firmware properties from files in
 * the firmware root and builds platform tools sized from the platform's channel limits. It hands
 * both, together with an ATFM settings generator that reads groups.csv and settings.csv, to the
 * generic support base class. The public constructor creates the properties and tools once and
 * delegates to the private one, so the same two instances reach the base class, the ATFM tools and
 * the settings generator. The static factories and getAcquisitionInformation also serve callers
 * that need acquisition data without building a support object or a data provider.
 */
package fr.m2m.hal.platform.portable.gekko.fw.atfm;

import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.fw.properties.IGenericFwATFMProperties;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.gekko.fw.atfm.settings.GekkoNormalSettingsGeneratorATFM;
import fr.m2m.hal.platform.portable.gekko.fw.atfm.tools.GekkoFwATFMTools;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.atfm.properties.GenericFwATFMProperties;
import fr.m2m.hal.platform.portable.generic.fw.atfm.settings.GekkoGenericFwATFMSettingsGenerator;
import fr.m2m.hal.platform.portable.generic.fw.atfm.tools.GekkoGenericFwATFMPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.generic.FirmwareGenericSupport;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;

import java.io.File;

public class GekkoFwATFMSupport extends FirmwareGenericSupport {

	// =================================================================================================================================================================================================
	// Files paths
	// =================================================================================================================================================================================================

	private static final String FW_PROPERTIES_FILENAME = "fw.properties"; //$NON-NLS-1$
	/**
	 * Loaded together with fw.properties by createFwProperties; both files are resolved relative
	 * to fwRoot.
	 */
	private static final String FW_AUTO_GENERATED_PROPERTIES_FILENAME = "fw_auto_generated.properties"; //$NON-NLS-1$
	/**
	 * Read by the settings generator, which receives the groups file before the settings file.
	 */
	private static final String FW_SETTINGS_CSV_FILENAME = "settings.csv"; //$NON-NLS-1$
	private static final String FW_SETTINGS_GROUP_CSV_FILENAME = "groups.csv"; //$NON-NLS-1$

	/**
	 * Public constructor
	 */
	public GekkoFwATFMSupport( //
		final File fwRoot, //
		final IDataProvider dataProvider, //
		final IPlatformProperties platformProperties, //
		final boolean useEmulation, //
		final IHardwareEpromManager hardwareEpromManager) {

		// Locals cannot be declared before this(), so the factories are called here, once each.
		// The private constructor can then reuse a single properties object and a single tools
		// object for every consumer.
		this( //
				fwRoot, //
				dataProvider, //
				platformProperties, //
				createFwProperties(fwRoot), //
				createPlatformTools(useEmulation, platformProperties), //
				hardwareEpromManager//
		);
	}

	/**
	 * Private constructor
	 */
	private GekkoFwATFMSupport( //
		final File fwRoot, //
		final IDataProvider dataProvider, //
		final IPlatformProperties platformProperties, //
		final IGenericFwATFMProperties fwProperties, //
		final IPlatformTools tools, //

		final IHardwareEpromManager hardwareEpromManager) {

		// fwProperties goes to the base class, to GekkoFwATFMTools and to the settings generator;
		// tools goes to both the base class and the generator.
		super( //
				fwRoot, //
				fwProperties, //
				tools, //
				new GekkoFwATFMTools(fwProperties), //
				new GekkoNormalSettingsGeneratorATFM( //
						platformProperties, //
						fwProperties, //
						new File(fwRoot, FW_SETTINGS_GROUP_CSV_FILENAME), //
						new File(fwRoot, FW_SETTINGS_CSV_FILENAME), //
						tools, //
						dataProvider, //
						hardwareEpromManager //
				) //
		);
	}

	// =================================================================================================================================================================================================
	// Tools initializations
	// =================================================================================================================================================================================================

	/**
	 * Loads the firmware properties from the given firmware root directory.
	 */
	public static IGenericFwATFMProperties createFwProperties(File fwRoot) {
		// Returns a new, freshly loaded instance on each call; PlatformGekko caches the result
		// itself.
		GenericFwATFMProperties fwProperties = new GenericFwATFMProperties();
		fwProperties.load( //
				new File(fwRoot, FW_PROPERTIES_FILENAME), //
				new File(fwRoot, FW_AUTO_GENERATED_PROPERTIES_FILENAME));
		return fwProperties;
	}

	/**
	 * Returns a new platform tools object
	 */
	public static IPlatformTools createPlatformTools(boolean useEmulation, IPlatformProperties platformProperties) {
		// Channel limits are read from the platform properties when the tools are created: the
		// total, reception and emission maximums, in that order.
		return new GekkoGenericFwATFMPlatformTools( //
				useEmulation, //
				platformProperties.getCountOfPAChannelMax(), //
				platformProperties.getCountOfPAChannelReceptionMax(), //
				platformProperties.getCountOfPAChannelEmissionMax());
	}

	/**
	 * Computes the acquisition information for the given settings.
	 */
	public static IAcquisitionInformation getAcquisitionInformation( //
		IPlatformProperties platformProperties, //
		IHALFirmwareProperties fwProperties, //
		IPlatformTools tools, //
		IFullSettingsData fullSettingsGeneratorData) {

		// Pure delegation to the generic ATFM generator's static method, with no instance state.
		// This is why the platform can call it with only its cached properties and tools.
		return GekkoGenericFwATFMSettingsGenerator.getAcquisitionInformation( //
				platformProperties, //
				fwProperties, //
				tools, //
				fullSettingsGeneratorData);
	}
}
