/*
 * Assembles Gekko TFM firmware support through a chain of constructors. The outer constructors
 * create the firmware properties and platform tools, the next one creates the TFM tools from those
 * properties, and the last passes the same properties, platform tools and TFM tools both to the
 * generic base and to the TFM settings generator it builds. An hr flag travels unchanged down the
 * chain to that generator.
 */
package fr.m2m.hal.platform.portable.gekko.fw.tfm;

import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.fw.tools.tfm.IFwTFMTools;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.gekko.fw.tfm.properties.GekkoFwTFMProperties;
import fr.m2m.hal.platform.portable.gekko.fw.tfm.settings.GekkoNormalFwTFMSettingsGenerator;
import fr.m2m.hal.platform.portable.gekko.fw.tfm.tools.GekkoFwTFMTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.generic.FirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.tfm.tools.GekkoGenericFwTFMPlatformTools;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.File;

public class GekkoNormalFwTFMSupport extends FirmwareGenericSupport {

	/**
	 * Mirrors the standard support's factory but returns TFM platform tools, fed with the same
	 * three maximum channel counts.
	 */
	public static IPlatformTools createPlatformTools(boolean usePlatformEmulation, IPlatformProperties platformProperties) {
		return new GekkoGenericFwTFMPlatformTools(usePlatformEmulation,
					platformProperties.getCountOfPAChannelMax(),
					platformProperties.getCountOfPAChannelReceptionMax(),
					platformProperties.getCountOfPAChannelEmissionMax());
		
	}
	
	/**
	 * Loads fw.properties and fw_auto_generated.properties from the firmware folder, in that
	 * order, into a new TFM properties object.
	 */
	public static IHALFirmwareProperties createFwProperties(File fwFolder){
		GekkoFwTFMProperties fwProperties = new GekkoFwTFMProperties();
		fwProperties.load(new File(fwFolder, "fw.properties"), new File(fwFolder, "fw_auto_generated.properties"));
		return fwProperties;
	}
	
	public GekkoNormalFwTFMSupport(File fwFolder,
			ISettingsAjuster settingsAjuster, 
			IDataProvider dataProvider,
			IPlatformProperties platformProperties,
			boolean usePlatformEmulation,
			IHardwareEpromManager hardwareEpromManager) {		
		// The public entry point sets the hr flag to false; subclasses that need it set go through
		// the protected constructor.
		this(fwFolder, settingsAjuster, dataProvider, platformProperties, new GekkoFwTFMProperties(), createPlatformTools(usePlatformEmulation, platformProperties), hardwareEpromManager, false);
	}
	
	protected GekkoNormalFwTFMSupport(File fwFolder,
			ISettingsAjuster settingsAjuster, 
			IDataProvider dataProvider,
			IPlatformProperties platformProperties,
			boolean usePlatformEmulation,
			IHardwareEpromManager hardwareEpromManager, boolean hr) {		
		this(fwFolder, settingsAjuster, dataProvider, platformProperties, new GekkoFwTFMProperties(), createPlatformTools(usePlatformEmulation, platformProperties), hardwareEpromManager, hr);
	}
	
	private GekkoNormalFwTFMSupport(File fwFolder,
			ISettingsAjuster settingsAjuster, 
			IDataProvider dataProvider,
			IPlatformProperties platformProperties,
			IGekkoFwTFMProperties fwProperties,
			IPlatformTools platformTools,
			IHardwareEpromManager hardwareEpromManager, boolean hr) {		
		// This extra step lets the TFM tools be created once so that the same instance can be
		// handed on twice below; Java allows no local variable before a this(...) call.
		this(fwFolder, settingsAjuster, dataProvider, platformProperties, fwProperties, platformTools, new GekkoFwTFMTools(fwProperties), hardwareEpromManager, hr);
	}

	private GekkoNormalFwTFMSupport(File fwFolder,
			ISettingsAjuster settingsAjuster, 
			IDataProvider dataProvider,
			IPlatformProperties platformProperties,
			IGekkoFwTFMProperties fwProperties,
			IPlatformTools platformTools,
			IFwTFMTools fwTFMTools,
			IHardwareEpromManager hardwareEpromManager, boolean hr) {		
		// fwTFMTools goes both to the base class and to the settings generator, so both work with
		// one instance. The CSV files come from the firmware folder.
		super(fwFolder, fwProperties, platformTools, fwTFMTools, new GekkoNormalFwTFMSettingsGenerator(platformProperties,
								fwProperties,
								new File(fwFolder, "groups.csv"),
								new File(fwFolder, "settings.csv"),
								settingsAjuster,
								platformTools,
								fwTFMTools,
								dataProvider,
								hardwareEpromManager, hr));
	}


}
