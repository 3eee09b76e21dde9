/*
 * Picks the TFM salvo by getSalvoIdx(). The flags answer like ISalvoTFM.isEnabled and
 * isFMCEnabled, so only the outputs change.
 */
package fr.m2m.hal.settings.data.interfaces.partial;

import fr.m2m.hal.settings.data.interfaces.base.EStream;

/**
 * New output streams of a TFM salvo. Only the TFM firmware takes FMC.
 */
public interface IPartialSettingsDataStreamEnabled extends IPartialSettingsGeneratorData {
	int getSalvoIdx();

	/** True if the salvo's image is output on the stream. */
	boolean isEnabled(EStream stream);

	/** True to store the raw FMC signals. */
	boolean isFMCEnabled();
}
