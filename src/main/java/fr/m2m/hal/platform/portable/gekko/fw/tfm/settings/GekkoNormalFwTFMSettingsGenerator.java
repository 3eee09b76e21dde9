/*
 * Builds the TFM settings generator for the Gekko normal firmware by handing a generic TFM
 * generator the pieces it needs: an acquisition information generator, a settings buffer writer
 * whose layout comes from two CSV files, and the EPROM manager. Everything else is inherited,
 * except that pulse voltage and pulse width setup go through the shared PA-only helpers.
 */
package fr.m2m.hal.platform.portable.gekko.fw.tfm.settings;

import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.fw.tools.tfm.IFwTFMTools;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.gekko.fw.GekkoNormalFwGenericSettingsGeneratorTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.BufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.GroupFileReader;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardSettingsGenerator;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GekkoGenericFwTFMAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GekkoGenericFwTFMSettingsGenerator;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.io.File;

/**
 * The type argument ties the inherited generator to GekkoNormalFwTFMSettingsBufferWriter, which
 * must match the writer built in the constructor.
 */
public class GekkoNormalFwTFMSettingsGenerator extends GekkoGenericFwTFMSettingsGenerator<GekkoNormalFwTFMSettingsBufferWriter>
{

	////////////////////////////////////////////////////

	@SuppressWarnings("resource")
	public GekkoNormalFwTFMSettingsGenerator(IPlatformProperties platformProperties, IGekkoFwTFMProperties fwProperties, File settingsGroupCsv, File settingsCsv,
			ISettingsAjuster settingsAjuster, IPlatformTools tools, IFwTFMTools fwTools, IDataProvider dataProvider, IHardwareEpromManager hardwareEpromManager, boolean hr)
	{
		// Both CSV paths are turned into absolute paths and read while the constructor runs. The
		// mapping groups come from settingsCsv, the group definitions from settingsGroupCsv, and
		// the buffer is padded in SETTINGS_BUFFER_PADDING_BLOCK_SIZE blocks. The hr flag reaches
		// only the acquisition information generator.
		super(platformProperties, fwProperties, settingsAjuster, tools, fwTools, dataProvider, new GekkoGenericFwTFMAcquisitionInformationGenerator(platformProperties, fwProperties, tools, hr),
				new GekkoNormalFwTFMSettingsBufferWriter(new BufferMapperSupport(
						GekkoGenericFwStandardSettingsGenerator.createMappingGroupList(settingsCsv.getAbsolutePath()), new GroupFileReader(settingsGroupCsv.getAbsolutePath()).getGroups(), SETTINGS_BUFFER_PADDING_BLOCK_SIZE),
						fwProperties, platformProperties),
				hardwareEpromManager);
	}

	////////////////////////////////////////////////////

	@Override
	protected <T extends IChunkDigitizationPASetter> void initializePulseVoltage(T setter, IFullSettingsDataGeneric data)
	{
		// Replaces the inherited pulse-voltage setup, passing setter and data unchanged to the
		// PA-only helper.
		GekkoNormalFwGenericSettingsGeneratorTools.initializePulseVoltagePAOnly(setter, data);
	}

	////////////////////////////////////////////////////

	@Override
	protected <T extends IChunkDigitizationPASetter> void initializePulseWidth(T setter, IFullSettingsDataGeneric data)
	{
		// Pulse width follows the same rule as voltage, using the matching PA-only helper.
		GekkoNormalFwGenericSettingsGeneratorTools.initializePulseWidthPAOnly(setter, data);
	}

}
