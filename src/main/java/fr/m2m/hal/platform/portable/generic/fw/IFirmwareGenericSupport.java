package fr.m2m.hal.platform.portable.generic.fw;

import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.fw.tools.IHALFirmwareTools;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.ISettingsGeneratorPortable;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Per-firmware access point for generic portable code. It exposes the firmware's root definition
 * file, settings generator, properties, platform and firmware tools, and a createFrame/deleteFrame
 * pair for frame buffers.
 */
public interface IFirmwareGenericSupport
{

    /**
     * Returns the root definition file of the firmware
     */
    File getFwRootFile();

    /**
     * Returns the settings generator for this firmware
     */
    ISettingsGeneratorPortable getSettingsGenerator();

    /**
     * Creates a frame.
     */
    ByteBuffer createFrame();

    /**
     * Deletes a frame.
     */
    void deleteFrame(ByteBuffer frame);

    /**
     * Returns the portable properties for this firmware
     */
    IHALFirmwareProperties getProperties();

    /**
     * Returns the tools associated with this Platform
     */
    IPlatformTools getTools();

    /**
     * Returns the tools associated with this firmware
     */
    IHALFirmwareTools getFwTools();

}
