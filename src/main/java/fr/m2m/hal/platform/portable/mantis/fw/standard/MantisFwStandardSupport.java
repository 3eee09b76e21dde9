package fr.m2m.hal.platform.portable.mantis.fw.standard;

import fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.gekko.fw.standard.properties.GekkoFwStandardProperties;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.generic.FirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.standard.tools.GekkoGenericFwStandardPlatformTools;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.mantis.fw.standard.settings.MantisFwStandardSettingsGenerator;
import fr.m2m.hal.platform.portable.mantis.fw.standard.tools.MantisFwStandardTools;

import java.io.File;

/**
 * Mantis specific firmware STANDARD support implementation.
 * 
 */
public class MantisFwStandardSupport extends FirmwareGenericSupport {
   /**
    * Create Platform specific tools.
    * 
    * @param useEmulation Set if we use MockTx or not
    * @param platformProperties Platform properties
    * @return Platform tools for Gekko
    */
   static public IPlatformTools createPlatformTools(boolean useEmulation, IPlatformProperties platformProperties) {
      // The tools are sized from the platform's PA channel maxima: total, reception and emission.
      // useEmulation selects the simulated Tx.
      return new GekkoGenericFwStandardPlatformTools(useEmulation, 
            platformProperties.getCountOfPAChannelMax(), 
            platformProperties.getCountOfPAChannelReceptionMax(), 
            platformProperties.getCountOfPAChannelEmissionMax());
   }

   /**
    * Both files are resolved under fwRoot and passed to load in this order: fw.properties, then
    * fw_auto_generated.properties.
    */
   static public IGekkoGenericFwStandardProperties createFwProperties(File fwRoot) {
      GekkoFwStandardProperties fwProperties = new GekkoFwStandardProperties();
      fwProperties.load(
            new File(fwRoot, "fw.properties"), 
            new File(fwRoot, "fw_auto_generated.properties")
            );
      
      return fwProperties;
   }
   
   /**
    * Instantiate firmware operation tools.
    * 
    * @param fwRoot Firmware root directory.
    * @param settingsAjuster Setting ajuster to allow to change settings.
    * @param dataProvider Data provider.
    * @param platformProperties Platform properties.
    * @param useEmulation true is the simulated Tx (mock) shall be active.
    * @param hardwareEpromManager Hardware eprom manager.
    */
   public MantisFwStandardSupport(final File fwRoot,
         final ISettingsAjuster settingsAjuster,
         final IDataProvider dataProvider, 
         final IPlatformProperties platformProperties, final boolean useEmulation,
         final IHardwareEpromManager hardwareEpromManager) {
      // Java requires this(...) to be the first statement, so the properties and tools are built
      // by static factories here. Each is created once and handed to the private constructor, so
      // the base support, the tools and the settings generator all share the same instances.
      this(fwRoot, settingsAjuster, dataProvider, platformProperties,
            createFwProperties(fwRoot),
            createPlatformTools(useEmulation, platformProperties),
            hardwareEpromManager);
   }
   
   private MantisFwStandardSupport(final File fwRoot,
         final ISettingsAjuster settingsAjuster,
         final IDataProvider dataProvider, 
         final IPlatformProperties platformProperties, 
         final IGekkoGenericFwStandardProperties fwProperties, 
         final IPlatformTools tools,
         final IHardwareEpromManager hardwareEpromManager) {
      // The settings generator reads groups.csv and settings.csv from the same fwRoot used for the
      // properties. Its tools and properties are the same objects given to the base class.
      super(fwRoot, fwProperties, tools,
            new MantisFwStandardTools(fwProperties),
            new MantisFwStandardSettingsGenerator(
                  platformProperties,
                  fwProperties,
                  new File(fwRoot, "groups.csv"),
                  new File(fwRoot, "settings.csv"),
                  settingsAjuster,
                  tools,
                  dataProvider,
                  hardwareEpromManager
                  ));
   }
}
