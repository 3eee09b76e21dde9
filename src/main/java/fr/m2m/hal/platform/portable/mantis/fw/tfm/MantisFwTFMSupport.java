/*
 * Assembles the Gekko TFM firmware support for the Mantis platform. The public constructor creates
 * a TFM properties object and platform tools sized from the platform's PA channel limits, then
 * hands them to the private constructor. That constructor passes the same properties and tools
 * instances to the generic base, to the TFM tools and to a TFM settings generator. The generator
 * reads groups.csv and settings.csv from the firmware root.
 */
package fr.m2m.hal.platform.portable.mantis.fw.tfm;

import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.gekko.fw.tfm.properties.GekkoFwTFMProperties;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.generic.FirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.tfm.tools.GekkoGenericFwTFMPlatformTools;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.mantis.fw.tfm.settings.MantisFwTFMSettingsGenerator;
import fr.m2m.hal.platform.portable.mantis.fw.tfm.tools.MantisFwTFMTools;

import java.io.File;

/**
 * Gekko-TFM firmware support for Platform Mantis.
 * 
 * 
 */
public class MantisFwTFMSupport extends FirmwareGenericSupport {
   /**
    * The total, reception and emission PA channel maxima come from the platform properties, and
    * useEmulation turns the simulated Tx on or off.
    */
   private static IPlatformTools createPlatformTools(boolean useEmulation, IPlatformProperties platformProperties) {
      return new GekkoGenericFwTFMPlatformTools(useEmulation, 
            platformProperties.getCountOfPAChannelMax(), 
            platformProperties.getCountOfPAChannelReceptionMax(), 
            platformProperties.getCountOfPAChannelEmissionMax());
   }

   /**
    * Instantiate firmware operation tools for Mantis.
    * 
    * @param fwRoot Firmware root directory.
    * @param settingsAjuster Setting ajuster to allow to change settings.
    * @param dataProvider Data provider.
    * @param platformProperties Platform properties.
    * @param useEmulation true is the simulated Tx (mock) shall be active.
    * @param hardwareEpromManager Hardware eprom manager.
    */
   public MantisFwTFMSupport(
         final File fwRoot,
         final ISettingsAjuster settingsAjuster,
         final IDataProvider dataProvider, 
         final IPlatformProperties platformProperties, 
         final boolean useEmulation,
         final IHardwareEpromManager hardwareEpromManager) {
      // The properties are created with no arguments, and nothing is loaded from fwRoot here.
      this(fwRoot, settingsAjuster, dataProvider, platformProperties,
            new GekkoFwTFMProperties(),
            createPlatformTools(useEmulation, platformProperties),
            hardwareEpromManager);
   }
   
   /**
    * A constructor chain is used because locals cannot be created before super(), and this lets
    * each created object be shared.
    */
   private MantisFwTFMSupport(
         final File fwRoot,
         final ISettingsAjuster settingsAjuster,
         final IDataProvider dataProvider, 
         final IPlatformProperties platformProperties, 
         final IGekkoFwTFMProperties fwProperties, 
         final IPlatformTools tools,
         final IHardwareEpromManager hardwareEpromManager) {
      // The CSV file names are fixed and resolved against fwRoot, so both files must sit directly
      // in the firmware root directory.
      super(
            fwRoot,
            fwProperties, 
            tools, 
            new MantisFwTFMTools(fwProperties),
            new MantisFwTFMSettingsGenerator(
                  fwProperties,
                  new File(fwRoot, "groups.csv"), 
                  new File(fwRoot, "settings.csv"), 
                  settingsAjuster, 
                  tools,
                  dataProvider,
                  platformProperties,
                  hardwareEpromManager));
   }
}
