/*
 * Chosen through IFIR.getFIRMode, which pairs the mode with the frequency bounds.
 */
package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Reception FIR filter. AUTO derives the band from the emission pulse width.
 */
public enum EFIRMode {
	FIR_HIGHPASS,
	FIR_LOWPASS,
	FIR_BANDPASS,
	FIR_AUTO,
	FIR_OFF,
}
