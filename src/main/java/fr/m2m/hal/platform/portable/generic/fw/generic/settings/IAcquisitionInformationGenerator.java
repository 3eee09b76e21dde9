package fr.m2m.hal.platform.portable.generic.fw.generic.settings;

import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.settings.data.interfaces.base.EStream;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;

/**
 * Supplies the per-stream byte sizes used to place the shot and max blocks after the frame header
 * in the settings buffer. A block size of 0 leaves that block unselected.
 */
public interface IAcquisitionInformationGenerator {

	/**
	 * @return the information of the current requested acquisition
	 */
	IAcquisitionInformation getAcquisitionInformation(final IFullSettingsData data);

	
	/**
	 * @param eStream the kind of stream
	 * @return the frame size (in bytes) of the given stream
	 */
	int getFrameSize(final EStream eStream, final IFullSettingsData data);

	/**
	 * @return the size of the frame header
	 */
	int getFrameHeaderSize();

	/**
	 * @return the shot block size (in bytes) of the given stream
	 */
	int getShotBlockSizeForStream(final EStream eStream, final IFullSettingsData data);
	
	/**
	 * @return the max block size (in bytes) of the given stream
	 */
	int getMaxBlockSizeForStream(final EStream eStream, final IFullSettingsData data);
	
}
