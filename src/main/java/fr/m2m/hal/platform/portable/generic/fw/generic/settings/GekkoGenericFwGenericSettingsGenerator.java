package fr.m2m.hal.platform.portable.generic.fw.generic.settings;

import fr.m2m.hal.exceptions.HALExportSettingsException;
import fr.m2m.hal.exceptions.HALTooManyData;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.settings.data.interfaces.base.EStream;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;

import java.io.File;

/**
 * This class provides the means to generate a Binary settings file for the Generic Firmware to be deployed on the Gekko. It also exports a
 * full description of the settings layout to text files for comprehension. 
 */
public abstract class GekkoGenericFwGenericSettingsGenerator<S extends IGekkoGenericFwGenericSettingsBufferWriter, P extends IHALFirmwareProperties>
        implements ISettingsGeneratorPortable {

	/**
	 * Padding block size of the HAL settings buffer
	 */
	protected static final int SETTINGS_BUFFER_PADDING_BLOCK_SIZE = 8;
	private final IAcquisitionInformationGenerator acquisitionInformationGenerator;

	protected IAcquisitionInformationGenerator getAcquisitionInformationGenerator() {
		return acquisitionInformationGenerator;
	}
	
	/** The object responsible for the layout of the Binary settings file */
	private final S setter;
	/** The properties of the Firmware */
	private final P properties;
	/** the properties of the plaform we are dealing with */
	private final IPlatformProperties platformProperties;
	
	

	/**
	 * The arguments are stored as given, without null checks.
	 */
	protected GekkoGenericFwGenericSettingsGenerator(final IAcquisitionInformationGenerator acquisitionInformationGenerator,
			   final S setter, final P properties, final IPlatformProperties platformProperties) {
		this.acquisitionInformationGenerator = acquisitionInformationGenerator;
		this.setter = setter;
		this.properties = properties;
		this.platformProperties = platformProperties;
	}

	protected final S getSetter() {
		return setter;
	}

	protected final P getProperties() {
		return properties;
	}
	
	protected final IPlatformProperties getPlatormProperties() {
		return platformProperties;
	}

	/**
	 * Fills display, then lossless, then storage. The first stream whose frame size is out of
	 * range throws, and the streams already filled stay written in the setter.
	 */
	protected final void initializeBlockInfo(final IFullSettingsData data) {
		setHeaderDisplay(data);
		setHeaderStreaming(data);
		setHeaderStorage(data);
	}

	/**
	 *  Fills the display stream block size information according to the current settings
	 *  @throws HALTooManyData if the frame size is not positive or exceeds the firmware maximum
	 */
	private void setHeaderDisplay(final IFullSettingsData data){
		final int shotSize = getAcquisitionInformationGenerator().getShotBlockSizeForStream(EStream.DISPLAY_ON_REQUEST, data);
		final int maxSize = getAcquisitionInformationGenerator().getMaxBlockSizeForStream(EStream.DISPLAY_ON_REQUEST, data);
		final int frameSize = getAcquisitionInformationGenerator().getFrameSize(EStream.DISPLAY_ON_REQUEST, data);

		// The frame size must be in 1..frame size max for the stream; with a maximum of 4096, both
		// 0 and 4097 throw.
		if (frameSize <= 0 || frameSize > getProperties().getFrameSizeMax(EStream.DISPLAY_ON_REQUEST)) {
			throw new HALTooManyData(frameSize, getProperties().getFrameSizeMax(EStream.DISPLAY_ON_REQUEST));
		}
		
		// A block is selected only when its size is non-zero. Its address and size are still
		// written when it is unselected.
		getSetter().set_staticParam_fb_display_block_select(maxSize != 0, shotSize != 0);
		getSetter().set_staticParam_size_frame_display(frameSize);
		
		// The shot block starts right after the frame header, the max block right after the shot block
		getSetter().set_staticParam_addr_shot_display(getAcquisitionInformationGenerator().getFrameHeaderSize());
		getSetter().set_staticParam_size_shot_display(shotSize);
		// The max block follows the shot block directly. With a frame header of 16 bytes and a
		// 256-byte shot block, the shot block sits at 16 and the max block at 272.
		getSetter().set_staticParam_addr_max_display(getAcquisitionInformationGenerator().getFrameHeaderSize() + shotSize);
		getSetter().set_staticParam_size_max_display(maxSize);
		
	}
	
	/**
	 *  Fills the storage stream block size information according to the current settings
	 *  @throws HALTooManyData if the frame size is not positive or exceeds the firmware maximum
	 */
	protected void setHeaderStorage(final IFullSettingsData data){
		final int shotSize = getAcquisitionInformationGenerator().getShotBlockSizeForStream(EStream.STORAGE, data);
		final int maxSize = getAcquisitionInformationGenerator().getMaxBlockSizeForStream(EStream.STORAGE, data);
		final int frameSize = getAcquisitionInformationGenerator().getFrameSize(EStream.STORAGE, data);

		if (frameSize <= 0 || frameSize > getProperties().getFrameSizeMax(EStream.STORAGE)) {
			throw new HALTooManyData(frameSize, getProperties().getFrameSizeMax(EStream.STORAGE));
		}

		getSetter().set_staticParam_fb_storage_block_select(maxSize != 0, shotSize != 0);
		getSetter().set_staticParam_size_frame_storage(frameSize);
		getSetter().set_staticParam_addr_shot_storage(getAcquisitionInformationGenerator().getFrameHeaderSize());
		getSetter().set_staticParam_size_shot_storage(shotSize);
		getSetter().set_staticParam_addr_max_storage(getAcquisitionInformationGenerator().getFrameHeaderSize() + shotSize);
		getSetter().set_staticParam_size_max_storage(maxSize);

	}
	
	/**
	 *  Fills the lossless stream block size information according to the current settings
	 *  @throws HALTooManyData if the frame size is not positive or exceeds the firmware maximum
	 */
	private void setHeaderStreaming(final IFullSettingsData data){
		final int shotSize = getAcquisitionInformationGenerator().getShotBlockSizeForStream(EStream.DISPLAY_LOSSLESS, data);
		final int maxSize = getAcquisitionInformationGenerator().getMaxBlockSizeForStream(EStream.DISPLAY_LOSSLESS, data);
		final int frameSize = getAcquisitionInformationGenerator().getFrameSize(EStream.DISPLAY_LOSSLESS, data);

		if (frameSize <= 0 || frameSize > getProperties().getFrameSizeMax(EStream.DISPLAY_LOSSLESS)) {
			throw new HALTooManyData(frameSize, getProperties().getFrameSizeMax(EStream.DISPLAY_LOSSLESS));
		}

		getSetter().set_staticParam_fb_lossless_block_select(maxSize != 0, shotSize != 0);
		getSetter().set_staticParam_size_frame_lossless(frameSize);
		getSetter().set_staticParam_addr_shot_lossless(getAcquisitionInformationGenerator().getFrameHeaderSize());
		getSetter().set_staticParam_size_shot_lossless(shotSize);
		getSetter().set_staticParam_addr_max_lossless(getAcquisitionInformationGenerator().getFrameHeaderSize() + shotSize);
		getSetter().set_staticParam_size_max_lossless(maxSize);
		
	}

	@Override
	public void exportSettings(final File dstRootFolder) {
		final File binFile = new File(dstRootFolder, "HAL_settings.bin");
		final File txtFile = new File(dstRootFolder, "HAL_settings.txt");
		final File txtFileLite = new File(dstRootFolder, "HAL_settings_lite.txt");
		final File txtFileOld = new File(dstRootFolder, "HAL_settings_old.txt");
		final File txtFileOldLite = new File(dstRootFolder, "HAL_settings_oldLite.txt");
		
		File currentExportFile = null;
		try {
			currentExportFile = binFile;
			// The file is deleted and recreated so each export starts from a new empty file;
			// createNewFile returns false rather than throwing if the file still exists. Neither
			// return value is checked.
			currentExportFile.delete();
			currentExportFile.createNewFile();
			getSetter().writeBuffer(currentExportFile);
			
			currentExportFile = txtFile;
			currentExportFile.delete();
			currentExportFile.createNewFile();
			getSetter().exportSettings(currentExportFile, false);
	
			currentExportFile = txtFileLite;
			currentExportFile.delete();
			currentExportFile.createNewFile();
			getSetter().exportSettings(currentExportFile, true);

			currentExportFile = txtFileOld;
			currentExportFile.delete();
			currentExportFile.createNewFile();
			getSetter().exportSettingsOld(currentExportFile, false);
	
			currentExportFile = txtFileOldLite;
			currentExportFile.delete();
			currentExportFile.createNewFile();
			getSetter().exportSettingsOld(currentExportFile, true);
		} catch (final Throwable t) {
			// Every step first points currentExportFile at the file it is about to write, so the
			// wrapped exception names the file that failed. Any Throwable, Error included, is
			// rethrown as HALExportSettingsException. Files written before the failure stay on
			// disk.
			throw new HALExportSettingsException(currentExportFile.getAbsolutePath(), t);
		}

	}
	
}
