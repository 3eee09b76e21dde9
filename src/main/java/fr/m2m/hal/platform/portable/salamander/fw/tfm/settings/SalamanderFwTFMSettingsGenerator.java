/*
 * Builds the Salamander TFM settings generator by assembling the generic TFM-with-mux generator
 * from its collaborators. These are a TFM tools object made from the firmware properties, an
 * acquisition information generator that receives the hr flag, and a buffer writer. The buffer
 * writer's mapper is fed from the paths of the two CSV files and is sized by the platform's
 * maximum PA and MUX PA reception channel counts. Pulse voltage and pulse width setup are
 * redirected to PA-only helpers.
 */
package fr.m2m.hal.platform.portable.salamander.fw.tfm.settings;

import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.fw.tools.tfm.IFwTFMTools;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.BufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.GroupFileReader;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardSettingsGenerator;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GekkoGenericFwTFMAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GenericFwTFMWithMuxSettingsBufferWriter;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GenericFwTFMWithMuxSettingsGenerator;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.salamander.fw.SalamanderFwGenericSettingsGeneratorTools;
import fr.m2m.hal.platform.portable.salamander.fw.tfm.tools.SalamanderFwTFMTools;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.io.File;

public class SalamanderFwTFMSettingsGenerator extends GenericFwTFMWithMuxSettingsGenerator<GenericFwTFMWithMuxSettingsBufferWriter> {

	public SalamanderFwTFMSettingsGenerator(final IGekkoFwTFMProperties fwProperties, final File settingsGroupCsv,
			final File settingsCsv, final ISettingsAjuster settingsAjuster, final IPlatformTools tools, final IDataProvider dataProvider,
			final IPlatformProperties platformProperties, final IHardwareEpromManager hardwareEpromManager,
			final boolean hr) {
		// Chains to the private constructor so that the SalamanderFwTFMTools instance is created
		// once and passed to the superclass as its fwTools argument.
		this(fwProperties, settingsGroupCsv, settingsCsv, settingsAjuster, tools, new SalamanderFwTFMTools(fwProperties), dataProvider,
				platformProperties, hardwareEpromManager, hr);
	}

	private SalamanderFwTFMSettingsGenerator(final IGekkoFwTFMProperties fwProperties, final File settingsGroupCsv, final File settingsCsv,
			final ISettingsAjuster settingsAjuster, final IPlatformTools tools, final IFwTFMTools fwTools,
			final IDataProvider dataProvider, final IPlatformProperties platformProperties,
			final IHardwareEpromManager hardwareEpromManager,
			final boolean hr) {
		// The settings CSV path goes to createMappingGroupList and the group CSV path goes to
		// GroupFileReader, and both results feed one BufferMapperSupport padded by
		// SETTINGS_BUFFER_PADDING_BLOCK_SIZE. The files are therefore used during construction,
		// before any settings are generated. The same platformProperties object supplies both
		// channel maxima and is also handed to the writer itself.
		super(platformProperties, fwProperties, settingsAjuster, tools,
				fwTools, dataProvider,
				new GekkoGenericFwTFMAcquisitionInformationGenerator(platformProperties, fwProperties, tools, hr),
				new GenericFwTFMWithMuxSettingsBufferWriter(new BufferMapperSupport(
						GekkoGenericFwStandardSettingsGenerator.createMappingGroupList(settingsCsv.getAbsolutePath()), new GroupFileReader(settingsGroupCsv.getAbsolutePath()).getGroups(),
						SETTINGS_BUFFER_PADDING_BLOCK_SIZE), fwProperties,
						platformProperties.getCountOfMUXPAChannelReceptionMax(), platformProperties.getCountOfPAChannelMax(), platformProperties),
						hardwareEpromManager);
	}

	/**
	 * Replaces the superclass pulse voltage setup with the PA-only variant from
	 * SalamanderFwGenericSettingsGeneratorTools, applied to the given setter using data.
	 */
	@Override
	protected <T extends IChunkDigitizationPASetter> void initializePulseVoltage(T setter, IFullSettingsDataGeneric data) {
		SalamanderFwGenericSettingsGeneratorTools.initializePulseVoltagePAOnly(setter, data);
	}

	/**
	 * Replaces the superclass pulse width setup with the PA-only variant, in the same way as
	 * initializePulseVoltage.
	 */
	@Override
	protected <T extends IChunkDigitizationPASetter> void initializePulseWidth(T setter, IFullSettingsDataGeneric data) {
		SalamanderFwGenericSettingsGeneratorTools.initializePulseWidthPAOnly(setter, data);
	}

}
