/*
 * Getter-only view of the standard firmware's limits: the signal gate maximum, then Conv and PA
 * groups, each with emission offsets A and B and minimum, maximum and reference amplitudes; Conv
 * adds a pipe delay.
 */
package fr.m2m.hal.fw.properties;

/**
 * Properties of the STANDARD firmware. Delays in µs, amplitudes in digitizer units.
 */
public interface IGekkoGenericFwStandardProperties extends IHALFirmwareProperties {
	int getSignalGateCountMax();

	double getConvPipeDelay();
	double getConvOffsetEmission_A();
	double getConvOffsetEmission_B();
	double getConvAmplitudeMinValue();
	double getConvAmplitudeMaxValue();
	double getConvAmplitudeRefValue();

	double getPAOffsetEmission_A();
	double getPAOffsetEmission_B();
	double getPASumAmplitudeMinValue();
	double getPASumAmplitudeMaxValue();
	double getPASumAmplitudeRefValue();
}
