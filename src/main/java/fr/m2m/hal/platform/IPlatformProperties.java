/*
 * Getter-only platform limits: identity, coder count, channel maxima, the FIR apodization window
 * and frequency ranges, the maximum storage speed and the minimum PRF.
 */
package fr.m2m.hal.platform;

/**
 * Properties of a platform, loaded from its platform.properties. Frequencies in MHz.
 */
public interface IPlatformProperties {
	EnumPlatform getPlatform();

	/** Count of coders; each one is read and written as four bytes. */
	int getCountOfCoderMax();

	/**
	 * Channel maxima: overall, for reception, for emission, and for reception through the
	 * multiplexer.
	 */
	int getCountOfPAChannelMax();
	int getCountOfPAChannelReceptionMax();
	int getCountOfPAChannelEmissionMax();
	int getCountOfMUXPAChannelReceptionMax();

	/** Apodization window of the FIR filters: enabled flag and coefficients a0..a4. */
	boolean getFIRApodizationEnabled();
	double getFIRApodizationCoefA0();
	double getFIRApodizationCoefA1();
	double getFIRApodizationCoefA2();
	double getFIRApodizationCoefA3();
	double getFIRApodizationCoefA4();

	double getPaFIRFreqMin();
	double getPaFIRFreqMax();
	double getMonoERSeparatedFIRFreqMin();
	double getMonoERSeparatedFIRFreqMax();

	double getStorageSpeedMax();
	double getPrfMin();
}
