/*
 * Generates standard firmware settings for this platform. The constructor wires the generic
 * standard generator with an acquisition information generator and a buffer writer built from the
 * settings and groups CSV files. Pulse voltage and pulse width setup go to shared platform
 * helpers. configure wraps the generic configuration: it first resets the mux constraint for the
 * total timeslot count, then writes the receive override flag into each timeslot.
 */
package fr.m2m.hal.platform.portable.salamander.fw.standard.settings;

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
import fr.m2m.hal.platform.portable.salamander.fw.SalamanderFwGenericSettingsGeneratorTools;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;
import fr.m2m.tools.SettingsGeneratorDataTools;

import java.io.File;

public class SalamanderFwStandardSettingsGenerator extends
		GekkoGenericFwStandardSettingsGenerator<SalamanderFwStandardSettingsBufferWriter> {

	public SalamanderFwStandardSettingsGenerator(
			IPlatformProperties platformProperties,
			IGekkoGenericFwStandardProperties fwProperties, File settingsGroupCsv,
			File settingsCsv, ISettingsAjuster settingsAjuster, IPlatformTools tools,
			IDataProvider dataProvider, IHardwareEpromManager hardwareEpromManager) {
		// Unlike the ATFM generator, the buffer mapper here takes only the mapping list, the
		// groups and the padding block size, with no size arguments. Both CSV files are read during construction.
		super(
				platformProperties,
				fwProperties,
				settingsAjuster,
				tools,
				dataProvider,
				new GekkoGenericFwStandardAcquisitionInformationGenerator(platformProperties, fwProperties, tools),
				new SalamanderFwStandardSettingsBufferWriter(new BufferMapperSupport(
						GekkoGenericFwStandardSettingsGenerator
								.createMappingGroupList(settingsCsv.getAbsolutePath()),
						new GroupFileReader(settingsGroupCsv.getAbsolutePath()).getGroups(), SETTINGS_BUFFER_PADDING_BLOCK_SIZE)),
				hardwareEpromManager
				);
	}

	@Override
	protected <T extends IChunkDigitizationPASetter & IChunkDigitizationConvSetter> void initializePulseVoltage(
			T setter, IFullSettingsDataGeneric data) {
		// The setter must be both a PA setter and a conversion setter, so the full helper is used
		// here, not the PA-only one that the ATFM generator calls.
		SalamanderFwGenericSettingsGeneratorTools.initializePulseVoltage(setter, data);
	}

	@Override
	protected <T extends IChunkDigitizationPASetter & IChunkDigitizationConvSetter> void initializePulseWidth(T setter,
			IFullSettingsDataGeneric data) {
		// This has the same setter bound as the pulse voltage override and delegates to the shared
		// helper without any extra steps.
		SalamanderFwGenericSettingsGeneratorTools.initializePulseWidth(setter, data);
	}

	@Override
	public void configure(IFullSettingsData fullData) {
		// Settings data of any other type fails this cast with a ClassCastException.
		IFullSettingsDataGeneric data = (IFullSettingsDataGeneric) fullData;
		int tsCount = SettingsGeneratorDataTools.totalTimeslotCount(data);
		// The reset runs before super.configure, so the base configuration sets values against a
		// constraint sized for tsCount timeslots.
		getSetter().resetMuxConstraint(tsCount);
		super.configure(data);
		// This loop runs after super.configure, so within this method these are the last writes to
		// the override field. With tsCount 4, indices 0 to 3 all get the same always-RX flag; with
		// tsCount 0, nothing is written.
		for (int timeslotIdx = 0; timeslotIdx < tsCount; ++timeslotIdx) {
			getSetter().set_dynamicParam_pg_rx_override(timeslotIdx, data.isAlwaysRxModeEnabled());
		}
	}

}
