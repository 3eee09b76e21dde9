/*
 * Getter-only view of the TFM firmware's constants: emission offsets for A and B, two gain
 * offsets, the allowed resolution factors and a cap on TOFs per grid.
 */
package fr.m2m.hal.fw.properties;

import java.util.List;

/**
 * Properties of the TFM firmware.
 */
public interface IGekkoFwTFMProperties extends IHALFirmwareProperties {
	double getPAOffsetEmission_A();
	double getPAOffsetEmission_B();
	/** Analog gain offset of the TFM path (dB). */
	double getTFMGainAnaOffset();
	/** First numeric gain offset of the TFM path (dB). */
	double getTFMGainNum1Offset();
	List<Double> getTFMResolutionFactorList();
	/** Largest count of TOFs per grid. */
	int getTFMTofCountMax();
}
