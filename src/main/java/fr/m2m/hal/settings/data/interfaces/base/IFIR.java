/*
 * Getters only: a filter mode and two frequency bounds, whose use depends on that mode.
 */
package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Reception FIR filter of a salvo; frequencies in MHz.
 */
public interface IFIR {
	EFIRMode getFIRMode();

	/** Lower bound, used by the high-pass and band-pass modes. */
	double getMinFrequency();

	/** Upper bound, used by the low-pass and band-pass modes. */
	double getMaxFrequency();
}
