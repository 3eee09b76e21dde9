/*
 * Builds the settings generator for the Gekko standard firmware by wiring an
 * acquisition-information generator and a buffer writer over a CSV-driven mapper into the generic
 * standard generator. It overrides two steps, pulse voltage and pulse width, and delegates each to
 * a shared helper. The ATFM generator uses the same helper for pulse voltage.
 */
package fr.m2m.hal.platform.portable.gekko.fw.standard.settings;

import fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.gekko.fw.GekkoNormalFwGenericSettingsGeneratorTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.BufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.GroupFileReader;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardSettingsGenerator;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.io.File;

public class GekkoNormalFwStandardSettingsGenerator extends GekkoGenericFwStandardSettingsGenerator<GekkoNormalFwStandardSettingsBufferWriter> {

	/**
	 * The settings CSV goes through the same static createMappingGroupList call that the ATFM
	 * generator uses, so both read the mapping file the same way. Both files are handed to their
	 * readers during construction.
	 */
	public GekkoNormalFwStandardSettingsGenerator(IPlatformProperties iPlatformProperties,
			IGekkoGenericFwStandardProperties iGekkoGenericFwStandardProperties, File groupsCsv, File settingsCsv,
			ISettingsAjuster settingsAjuster, IPlatformTools platformTools, IDataProvider dataProvider,
			IHardwareEpromManager hardwareEpromManager) {
		// The acquisition-information generator gets the same properties and platform tools as
		// this generator. Unlike the ATFM generator, the mapper gets only the mapping, the groups
		// and the padding block size, with no size values or PA type.
		super(iPlatformProperties, iGekkoGenericFwStandardProperties, settingsAjuster, platformTools, dataProvider,
				new GekkoGenericFwStandardAcquisitionInformationGenerator(iPlatformProperties,
						iGekkoGenericFwStandardProperties, platformTools),
				new GekkoNormalFwStandardSettingsBufferWriter(
						new BufferMapperSupport(
								GekkoGenericFwStandardSettingsGenerator.createMappingGroupList(settingsCsv.getAbsolutePath()),
								new GroupFileReader(groupsCsv.getAbsolutePath()).getGroups(), SETTINGS_BUFFER_PADDING_BLOCK_SIZE)),
				hardwareEpromManager);
	}

	/**
	 * The type bound asks for both the PA setter and the conversion setter, whereas the ATFM
	 * override needs only the PA setter. The work is done in the shared helper, so edits there
	 * also change ATFM pulse voltage.
	 */
	@Override
	protected <T extends IChunkDigitizationPASetter & IChunkDigitizationConvSetter> void initializePulseVoltage(T param, IFullSettingsDataGeneric data) {
		GekkoNormalFwGenericSettingsGeneratorTools.initializePulseVoltage(param, data);
	}

	/**
	 * Pulse width is left entirely to the shared helper, the same class that computes pulse
	 * voltage.
	 */
	@Override
	protected <T extends IChunkDigitizationPASetter & IChunkDigitizationConvSetter> void initializePulseWidth(T param, IFullSettingsDataGeneric data) {
		GekkoNormalFwGenericSettingsGeneratorTools.initializePulseWidth(param, data);
	}


}
