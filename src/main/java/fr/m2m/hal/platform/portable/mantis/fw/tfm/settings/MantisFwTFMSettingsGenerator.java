/*
 * Builds the Mantis TFM settings generator on the generic TFM-with-mux generator. It wires in a
 * MantisFwTFMTools instance, an acquisition-information generator, and a buffer writer whose
 * layout comes from the two CSV files. It replaces three steps of the generic flow. Pulse voltage
 * and pulse width go through the PA-only helpers. TFM dimensions are written per timeslot setting
 * from the salvo's TOF and pixel counts.
 */
package fr.m2m.hal.platform.portable.mantis.fw.tfm.settings;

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
import fr.m2m.hal.platform.portable.mantis.fw.MantisFwGenericSettingsGeneratorTools;
import fr.m2m.hal.platform.portable.mantis.fw.tfm.tools.MantisFwTFMTools;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.io.File;

public class MantisFwTFMSettingsGenerator extends GenericFwTFMWithMuxSettingsGenerator<GenericFwTFMWithMuxSettingsBufferWriter> {

    /**
     * The public entry point creates the TFM tools from the same fwProperties and hands them to
     * the private constructor, so the tools and the generator read one properties object.
     */
    public MantisFwTFMSettingsGenerator(IGekkoFwTFMProperties fwProperties, File settingsGroupCsv, File settingsCsv, ISettingsAjuster settingsAjuster,
                                        IPlatformTools tools, IDataProvider dataProvider, IPlatformProperties platformProperties, IHardwareEpromManager hardwareEpromManager) {
        this(fwProperties, settingsGroupCsv, settingsCsv, settingsAjuster, tools, new MantisFwTFMTools(fwProperties), dataProvider, platformProperties, hardwareEpromManager);
    }

    private MantisFwTFMSettingsGenerator(IGekkoFwTFMProperties fwProperties, File settingsGroupCsv, File settingsCsv, ISettingsAjuster settingsAjuster,
                                         IPlatformTools tools, IFwTFMTools fwTools, IDataProvider dataProvider,
                                         IPlatformProperties platformProperties, IHardwareEpromManager hardwareEpromManager) {
        // Everything the superclass needs is built here, inside the super call. The settings CSV
        // supplies the mapping groups and the group CSV supplies the group list. Both are read by
        // absolute path, so either file must exist and parse when the generator is constructed.
        // The buffer is sized with the platform's maximum PA reception channel count and maximum
        // PA channel count.
        super(platformProperties, fwProperties, settingsAjuster, tools, fwTools, dataProvider,
                new GekkoGenericFwTFMAcquisitionInformationGenerator(platformProperties, fwProperties, tools, false),
                new GenericFwTFMWithMuxSettingsBufferWriter(new BufferMapperSupport(GekkoGenericFwStandardSettingsGenerator.createMappingGroupList(settingsCsv.getAbsolutePath()), new GroupFileReader(settingsGroupCsv.getAbsolutePath()).getGroups(), SETTINGS_BUFFER_PADDING_BLOCK_SIZE),
                        fwProperties, platformProperties.getCountOfPAChannelReceptionMax(), platformProperties.getCountOfPAChannelMax(), platformProperties),  hardwareEpromManager);
    }

    @Override
    protected <T extends IChunkDigitizationPASetter> void initializePulseVoltage(T setter, IFullSettingsDataGeneric data) {
        // Uses the PA-only variant of the shared Mantis helper instead of the generic
        // initialization.
        MantisFwGenericSettingsGeneratorTools.initializePulseVoltagePAOnly(setter, data);
    }

    @Override
    protected <T extends IChunkDigitizationPASetter> void initializePulseWidth(T setter, IFullSettingsDataGeneric data) {
        // Like pulse voltage, pulse width is initialized through the PA-only Mantis helper.
        MantisFwGenericSettingsGeneratorTools.initializePulseWidthPAOnly(setter, data);
    }

    @Override
    protected void setTFMDimensions(ISalvoTFM salvo, int timeslotSettingIdxMin, int timeslotSettingIdxMax) {
        int pixel_qty_x_1 = salvo.getTofXCount();
        int pixel_qty_x_2 = salvo.getPixelXCount();
        int pixel_qty_zA_1 = salvo.getTofYCount();
        int pixel_qty_zA_2 = salvo.getPixelYCount();
        for (int timeslotSettingsIdx = timeslotSettingIdxMin; timeslotSettingsIdx <= timeslotSettingIdxMax; timeslotSettingsIdx++) {
            getSetter().set_dynamicParam_ftp_pixel_qty_x_a1(timeslotSettingsIdx, pixel_qty_x_1);
            getSetter().set_dynamicParam_ftp_pixel_qty_z_a1(timeslotSettingsIdx, pixel_qty_zA_1);
            getSetter().set_dynamicParam_ftp_pixel_qty_x_a2(timeslotSettingsIdx, pixel_qty_x_2);
            getSetter().set_dynamicParam_ftp_pixel_qty_z_a2(timeslotSettingsIdx, pixel_qty_zA_2);
            // Each total is the product of the x and z counts. For example, a 16 by 8 TOF grid
            // gives an a1 total of 128. The int product is not checked for overflow.
            getSetter().set_dynamicParam_ftp_pixel_qty_a1(timeslotSettingsIdx, pixel_qty_x_1 * pixel_qty_zA_1);
            getSetter().set_dynamicParam_ftp_pixel_qty_a2(timeslotSettingsIdx, pixel_qty_x_2 * pixel_qty_zA_2);
        }
    }
}
