/*
 * Configures the ATFM settings generator for this platform. The constructor builds the buffer
 * writer from the settings CSV and the groups CSV. Pulse voltage setup goes to the shared PA-only
 * helper. configure resets the setter's mux constraint from the number of active emission
 * channels, then hands over to the generic ATFM configuration.
 */
package fr.m2m.hal.platform.portable.salamander.fw.atfm.settings;

import fr.m2m.hal.fw.properties.IGenericFwATFMProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.atfm.settings.GekkoGenericFwATFMSettingsGenerator;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.BufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.GroupFileReader;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardSettingsGenerator;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.salamander.fw.SalamanderFwGenericSettingsGeneratorTools;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;

import java.io.File;

public class SalamanderSettingsGeneratorATFM extends
		GekkoGenericFwATFMSettingsGenerator<SalamanderFwATFMSettingsBufferWriter> {

	public SalamanderSettingsGeneratorATFM(IPlatformProperties platformProperties,
										   IGenericFwATFMProperties gekkoFWATFMProperties, File fwSettingsGroupsCsv,
										   File fwSettingsCsv, IPlatformTools tools, IDataProvider dataProvider,
										   IHardwareEpromManager hardwareEpromManager) {
		// The buffer mapper gets the mapping list read from the settings CSV, the groups read from
		// the groups CSV, and the extra settings offset and size. These two values appear in the
		// arguments of the super call, so the language requires them to be static members.
		super(platformProperties, gekkoFWATFMProperties, tools, dataProvider,
				new SalamanderFwATFMSettingsBufferWriter(new BufferMapperSupport(
						GekkoGenericFwStandardSettingsGenerator
								.createMappingGroupList(fwSettingsCsv.getAbsolutePath()),
						new GroupFileReader(fwSettingsGroupsCsv.getAbsolutePath()).getGroups(), 8, extraSettingsOffset, extraSettingsSize)),
				hardwareEpromManager);
	}

	@Override
	protected <T extends IChunkDigitizationPASetter> void initializePulseVoltage(T setter,
																				 IFullSettingsDataATFM data) {
		// The setter here is bound only to the PA setter interface, so the PA-only helper is used
		// instead of the variant that also needs a conversion setter.
		SalamanderFwGenericSettingsGeneratorTools.initializePulseVoltagePAOnly(setter, data);
	}

	@Override
	public void configure(IFullSettingsData fullData) {
		// Settings data of any other type fails this cast with a ClassCastException.
		IFullSettingsDataATFM data = (IFullSettingsDataATFM) fullData;
		int totalTimeslotCount = data.getTransducerEmission().getActiveChannels().size();
		// One timeslot is counted per active emission channel, so 3 active channels reset the
		// constraint for 3 timeslots. The reset runs before super.configure, so the base
		// configuration writes through a setter that has already been reset for this acquisition.
		getSetter().resetMuxConstraint(totalTimeslotCount);
		super.configure(data);
	}
}
