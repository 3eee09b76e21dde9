/*
 * Extends the acquisition-information generator with a TFM query that returns an int FMC block
 * size for a given stream and full settings.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.settings;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.IAcquisitionInformationGenerator;
import fr.m2m.hal.settings.data.interfaces.base.EStream;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;

public interface IAcquisitionInformationGeneratorTFM extends IAcquisitionInformationGenerator {
	int getFMCBlockSizeForStream(EStream stream, IFullSettingsData settingsData);
	
}
