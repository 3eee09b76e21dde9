package fr.m2m.hal.platform.portable.generic.fw.generic.settings;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkBlockSelectSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCalibrationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkCoderSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDACSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkFrameIdSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkFrameSizeSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGainSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkSalvoInfoSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTransducerCalibrationPASetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkTriggerSetter;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Aggregates all chunk setters, so one object fills the settings buffer and writes it out.
 */
public interface IGekkoGenericFwGenericSettingsBufferWriter extends IChunkFrameIdSetter, IChunkFrameSizeSetter, IChunkTriggerSetter,
	IChunkTransducerCalibrationPASetter, IChunkDigitizationPASetter, IChunkSalvoInfoSetter, IChunkDACSetter, IChunkGainSetter, IChunkBlockSelectSetter, IChunkCoderSetter, IChunkCalibrationPASetter {

	/**
	 * Resets the buffer to its default values for the given timeslot count, which sizes the
	 * dynamic group.
	 */
	void initializeWithDefaultValues(int timeslotCount);

	/**
	 * The generator calls this once with lite false and once with lite true, to write a full and a
	 * lite text description.
	 */
	void exportSettings(File exportFile, boolean lite) throws IOException;

	/**
	 * Called, like exportSettings, with lite false and then true, giving two more text files.
	 */
	void exportSettingsOld(File exportFile, boolean lite) throws IOException;

	/**
	 * Writes the settings buffer, as it is, in the HAL settings binary file
	 *
	 * @throws IOException if the binary settings file cannot be written
	 */
	void writeBuffer(File parent) throws IOException;

	/**
	 * Returns the settings buffer that writeBuffer writes out.
	 */
	ByteBuffer getBuff();

}
