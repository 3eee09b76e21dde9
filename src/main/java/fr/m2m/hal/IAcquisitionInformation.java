/*
 * Describes what an acquisition produces: frame sizes for display, lossless streaming and storage,
 * and per-salvo shot counts, timings, digitization frequency and gates, reached by salvo position
 * through getSalvoAcquisitonInformation.
 */
package fr.m2m.hal;

import fr.m2m.hal.settings.data.interfaces.base.IGate;
import fr.m2m.hal.settings.data.interfaces.base.ITrigger;

/**
 * What an acquisition with given settings produces. Frame sizes are in bytes, padded to 8; a
 * disabled stream has a header-only frame of 80 bytes (0 in ATFM).
 */
public interface IAcquisitionInformation {
	/**
	 * Acquisition information of one salvo, by its position in the settings' salvo list.
	 */
	interface ISalvoAcquisitionInformation {
		int getShotCount();
		double getPrfShotUTMax();
		/** Trigger duration of the salvo, 2 % margin included. */
		double getProcessTriggerDuration();
		double getProcessTriggerDurationFromPRF();
		/** Digitization frequency (MHz); 0 for a salvo without gates. */
		double getDigitFrequency();
		/**
		 * Gate indexes passed to getGate run from 0 to this count minus one.
		 */
		int getGateCount();
		/** The salvo's gate whose index is the frame's data id. */
		IGate getGate(int dataId);
	}

	int getFrameDisplaySize();
	/** Frame size of the lossless stream. */
	int getFrameStreamingSize();
	int getFrameStorageSize();
	int getSalvoCount();
	/**
	 * salvoId runs from 0 to getSalvoCount() minus one.
	 */
	ISalvoAcquisitionInformation getSalvoAcquisitonInformation(int salvoId);
	double getStorageSpeedMax();
	ITrigger getTrigger();
	double getPlatformPrfMin();
}
