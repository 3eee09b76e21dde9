/*
 * Builds the firmware settings for the Mantis board in STANDARD mode on top of the generic Gekko
 * standard generator. The constructor gives the base an acquisition-information generator and a
 * buffer writer whose mapper combines the mapping from the settings CSV with the groups from the
 * group CSV, padded to SETTINGS_BUFFER_PADDING_BLOCK_SIZE. Pulse voltage and width are delegated
 * to MantisFwGenericSettingsGeneratorTools. configure checks the transducers of each salvo and may
 * wrap the data before the base writes the buffer. It then sets the Mantis-only static parameters
 * and finally rejects phased-array timeslots that put two channels on the same mux entry.
 */
package fr.m2m.hal.platform.portable.mantis.fw.standard.settings;

import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.BufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.GroupFileReader;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardSettingsGenerator;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.mantis.fw.MantisFwGenericSettingsGeneratorTools;
import fr.m2m.hal.platform.portable.mantis.fw.standard.settings.overwritter.MantisFwStandardDataGenericOverwritter;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslotBase;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;
import fr.m2m.tools.SettingsGeneratorDataTools;

import java.io.File;

/**
 * Mantis specific settings generator for STANDARD mode.
 * 
 */
public class MantisFwStandardSettingsGenerator extends GekkoGenericFwStandardSettingsGenerator<MantisFwStandardSettingsBufferWriter> {
	
	/**
	 * Create a standard settings generator for Mantis.
	 * 
	 * @param platformProperties platform properties
	 * @param fwProperties firmware properties
	 * @param settingsGroupCsv settings group definition file.
	 * @param settingsCsv settings definition file.
	 * @param settingsAjuster settings ajuster
	 * @param tools platform tools
	 * @param dataProvider data provider
	 * @param hardwareEpromManager epromManager
	 */
	public MantisFwStandardSettingsGenerator(
			final IPlatformProperties platformProperties,
			final IGekkoGenericFwStandardProperties fwProperties,
			final File settingsGroupCsv,
			final File settingsCsv,
			final ISettingsAjuster settingsAjuster,
			final IPlatformTools tools, 
			final IDataProvider dataProvider,
			final IHardwareEpromManager hardwareEpromManager) {
		// The CSV files are passed as absolute paths, so they resolve the same way whatever the
		// working directory is.
		super(
		      platformProperties,
		      fwProperties, 
				settingsAjuster, 
				tools, 
				dataProvider,
				new GekkoGenericFwStandardAcquisitionInformationGenerator(
				      platformProperties,
						fwProperties,
						tools),
				new MantisFwStandardSettingsBufferWriter(
						new BufferMapperSupport(
								createMappingGroupList(settingsCsv.getAbsolutePath()),
								new GroupFileReader(settingsGroupCsv.getAbsolutePath()).getGroups(),
								SETTINGS_BUFFER_PADDING_BLOCK_SIZE)),
				hardwareEpromManager);
	}
	
	/**
	 * The setter must implement both the PA and the Conv digitization setter interfaces, so the
	 * shared Mantis helper can use either one.
	 */
	@Override
	protected <T extends IChunkDigitizationPASetter & IChunkDigitizationConvSetter> void initializePulseVoltage(
			T setter, IFullSettingsDataGeneric data) {
				MantisFwGenericSettingsGeneratorTools.initializePulseVoltage(setter, data);
	}
	@Override
	protected <T extends IChunkDigitizationPASetter & IChunkDigitizationConvSetter> void initializePulseWidth(
			T setter, IFullSettingsDataGeneric data) {
				MantisFwGenericSettingsGeneratorTools.initializePulseWidth(setter, data);
	}
	
	/**
	 * Write the setting information in the buffer
	 * @param fullData Data with all the information
	 */
   @Override
	public void configure(IFullSettingsData fullData) {
	   // The cast throws ClassCastException when the caller passes settings data that is not an
	   // IFullSettingsDataGeneric.
	   IFullSettingsDataGeneric data = (IFullSettingsDataGeneric) fullData; 
	   // limit the muxCounter to the active timeslot count
      getSetter().resetMuxConstraint(SettingsGeneratorDataTools.totalTimeslotCount(data));

      // Adjust data when the Conv salvo uses separate emission and reception channels
      boolean convERSeparated = false;
      // salvoConvPresent records whether a conventional salvo was already seen, and
      // convERSeparated holds the result for that single salvo.
      boolean salvoConvPresent = false;
      // When the salvo list is null, the checks and the wrapping are skipped and the conv switch
      // below is never written.
      if (data.getSalvoes() != null) {
	      for(ISalvoBase salvoBase : data.getSalvoes()) {
	      	// Emission and reception must be both phased array or both conventional.
	      	if (salvoBase.getTransducerEmission().isPhasedArray() != salvoBase.getTransducerReception().isPhasedArray()) {
	      		throw new HALSettingsGeneratorDataInvalidException("A salvo can not use one PA and one Conv transducer !");
	      	}
	      	if (salvoBase.getTransducerEmission().isPhasedArray() == false) {
	      		// A second conventional salvo is rejected, so convERSeparated never comes from
	      		// more than one salvo.
	      		if (salvoConvPresent) {
	      			throw new HALSettingsGeneratorDataInvalidException("Only one salvo with Conv transducer can be used !");
	      		}
	      		salvoConvPresent = true;
	      		// Only the first active channel of each transducer is compared, and an empty
	      		// active-channel set makes next() throw NoSuchElementException. For example,
	      		// emission channel 0 mapped to 2 and reception channel 0 mapped to 3 give
	      		// convERSeparated true.
	      		int activeChannelEmission = salvoBase.getTransducerEmission().getActiveChannels().iterator().next();
	      		int activeChannelReception = salvoBase.getTransducerReception().getActiveChannels().iterator().next();
	      		convERSeparated = salvoBase.getTransducerEmission().getChannelMapping(activeChannelEmission) != salvoBase.getTransducerReception().getChannelMapping(activeChannelReception);
	      	}
	      }

	      if (salvoConvPresent && convERSeparated) {
	      	// The wrapper is created before super.configure, so the base writes the overwritten
	      	// data, and the rx override and mux check below also read it.
	      	data = new MantisFwStandardDataGenericOverwritter(data);
	      }
      }
	
		super.configure(data);
      // The rx override is written after super.configure, after the base has written its own
      // settings.
      getSetter().set_staticParam_pg_rx_override(data.isAlwaysRxModeEnabled());

		if (salvoConvPresent) {
			// Written only when a conventional salvo exists; otherwise this parameter keeps
			// whatever value the setter already had.
			getSetter().set_staticParam_conv_er_switch(convERSeparated);
		}      

		// PA : check that we do not use an incorrect mux config.
		if (data.getSalvoes() != null) {
			// This check runs after the buffer has been configured, so a rejected layout throws
			// only once the setter has been filled.
			for (int salvoIdx = 0; salvoIdx < data.getSalvoes().size(); ++salvoIdx) {
				ISalvoBase aSalvo = data.getSalvoes().get(salvoIdx);
				
				for (int timeslotIdx = 0; timeslotIdx < aSalvo.getTimeslotCount(); ++timeslotIdx) {
					ITimeslotBase timeslot = aSalvo.getTimeslot(timeslotIdx);
					// Conventional salvoes are not checked here, since a salvo is either fully PA
					// or fully Conv by the check above.
					if (aSalvo.getTransducerEmission().isPhasedArray()) {
						// The mask is reset for each timeslot, so one mux entry may be reused in
						// different timeslots.
						int muxChannels = 0;
						for(int channelIdx : timeslot.getReceptionActiveChannels()) {
							// The check uses the mapped hardware channel, not the logical index
							// from the timeslot.
							int realChannelIdx = aSalvo.getTransducerReception().getChannelMapping(channelIdx);
							
							// Sixteen mux entries are shared, so real channels 3 and 19 both land
							// on entry 3 with flag 8, and enabling both in one timeslot throws
							// below.
							int muxChannelIdx = realChannelIdx % 16;
							int muxChannelFlag = 1 << muxChannelIdx;
							
							if ((muxChannels & muxChannelFlag) == 0) {
								muxChannels |= muxChannelFlag;
							}else {
								throw new HALSettingsGeneratorDataInvalidException("Bad MUX sum active channel configuration (Try to enable two real channels connected on the same mux entry) !");
							}
						}
					}
				}
			}
		}
		
	}
}
