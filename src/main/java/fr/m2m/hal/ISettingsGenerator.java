package fr.m2m.hal;

import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;

import java.io.File;
import java.util.List;

/**
 * Turns the caller's acquisition settings into the firmware's settings.
 */
public interface ISettingsGenerator {
	/**
	 * Computes the settings from a full description of the acquisition.
	 */
	void configure(IFullSettingsData data);

	/**
	 * Changes a part of the settings of the last configure.
	 */
	void configurePartial(IPartialSettingsGeneratorData data);

	/**
	 * Applies the items in order.
	 */
	void configurePartial(List<IPartialSettingsGeneratorData> list);

	/**
	 * Writes the HAL_settings files of the last configure into the folder.
	 */
	void exportSettings(File dstRootFolder);

	/**
	 * Describes the data of the last configure.
	 */
	IAcquisitionInformation getAcquisitionInformation();

	/**
	 * Describes the data that the given settings would produce, without configuring them.
	 */
	IAcquisitionInformation getAcquisitionInformation(IFullSettingsData data);
}
