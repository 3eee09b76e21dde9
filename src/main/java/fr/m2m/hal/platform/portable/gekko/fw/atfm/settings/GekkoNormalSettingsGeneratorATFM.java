/*
 * Builds the settings generator for the Gekko ATFM firmware. The constructor hands the two CSV
 * files to a buffer mapper, wraps that mapper in the generic ATFM buffer writer and passes
 * everything to the generic ATFM generator. Pulse-voltage setup is delegated to the helper that
 * the standard generator also uses.
 */
package fr.m2m.hal.platform.portable.gekko.fw.atfm.settings;

import fr.m2m.hal.fw.properties.IGenericFwATFMProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.gekko.fw.GekkoNormalFwGenericSettingsGeneratorTools;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.atfm.settings.GekkoGenericFwATFMSettingsBufferWriter;
import fr.m2m.hal.platform.portable.generic.fw.atfm.settings.GekkoGenericFwATFMSettingsGenerator;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.BufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.GroupFileReader;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardSettingsGenerator;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;

import java.io.File;

public class GekkoNormalSettingsGeneratorATFM
		extends GekkoGenericFwATFMSettingsGenerator<GekkoGenericFwATFMSettingsBufferWriter> {

	public GekkoNormalSettingsGeneratorATFM(IPlatformProperties platformProperties,
			IGenericFwATFMProperties gekkoFWATFMProperties, File groupsCsv, File settingsCsv, IPlatformTools tools,
			IDataProvider dataProvider, IHardwareEpromManager hardwareEpromManager) {
		// Both CSV paths are given to their readers here, during construction, and the group list
		// is fetched at once. extraSettingsOffset and extraSettingsSize are read inside the super
		// call, where instance members are not allowed, so they must be static.
		super(platformProperties, gekkoFWATFMProperties, tools, dataProvider,
				new GekkoGenericFwATFMSettingsBufferWriter(
						new BufferMapperSupport(
								GekkoGenericFwStandardSettingsGenerator.createMappingGroupList(settingsCsv.getAbsolutePath()),
								new GroupFileReader(groupsCsv.getAbsolutePath()).getGroups(), 8,
								extraSettingsOffset, extraSettingsSize),
						Tools.EPAType.PA_64),
				hardwareEpromManager);
	}

	@Override
	protected <T extends IChunkDigitizationPASetter> void initializePulseVoltage(T param, IFullSettingsDataATFM data) {
		// This uses the same helper as the standard generator, so a change there alters pulse
		// voltage for both firmwares.
		GekkoNormalFwGenericSettingsGeneratorTools.initializePulseVoltage(param, data);
	}
	

}
