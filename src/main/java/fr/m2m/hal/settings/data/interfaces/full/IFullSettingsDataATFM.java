/*
 * Puts the single ATFM salvo's settings directly on the settings object: the transducer sides, one
 * calibration, the gains and the sampling window sit here rather than in a salvo list. Element
 * positions per logical channel and the two velocities describe the geometry. The couplant zone
 * bounds the surface search and the material zone bounds the image.
 */
package fr.m2m.hal.settings.data.interfaces.full;

import fr.m2m.hal.settings.data.interfaces.base.EStream;
import fr.m2m.hal.settings.data.interfaces.base.IATFMZone;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerCalibration;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerReception;

/**
 * Settings of the ATFM (adaptive TFM) firmware: a single salvo, one timeslot per active emission
 * channel, imaging through a couplant (water) the surface of the material and then the material.
 * Times in µs, gains in dB, lengths in mm, velocities in m/s.
 */
public interface IFullSettingsDataATFM extends IFullSettingsData {
	/**
	 * Asked per stream only, since the single salvo needs no salvo index.
	 */
	boolean isStreamEnabled(EStream stream);

	/**
	 * The sampling delay and depth belong to the one salvo.
	 */
	double getSamplingDelay();

	double getSamplingDepth();

	/** Pulse repetition frequency. */
	double getPRF();

	ITransducerEmission getTransducerEmission();

	ITransducerReception getTransducerReception();

	/**
	 * A single calibration, where the generic settings take a list.
	 */
	ITransducerCalibration getTransducerCalibration();

	double getAnalogicGainOnElementaryChannel();

	double getFirstNumericGainOnSum();

	double getSecondNumericGainOnSum();

	/** Numeric gain of the surface profile image. */
	double getNumericGainOnSumOfProfil();

	/** Position of the element of a logical channel along the array. */
	double getElementX(int channel);

	/** Position of the element of a logical channel away from the probe face. */
	double getElementZ(int channel);

	double getCouplantVelocity();

	double getMaterialVelocity();

	/** Zone where the surface is searched. */
	IATFMZone getCouplantZone();

	/** Zone imaged in the material, its depth counted from the surface. */
	IATFMZone getMaterialZone();

	/** True to image the envelope rather than the signal. */
	boolean isEnvelopeEnabled();
}
