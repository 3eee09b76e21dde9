/*
 * Stateless IFIR that always reports the off mode with both frequency bounds at 0.0.
 */
package fr.m2m.hal.settings.data.implementations.base;

import fr.m2m.hal.settings.data.interfaces.base.EFIRMode;
import fr.m2m.hal.settings.data.interfaces.base.IFIR;

/**
 * No reception FIR filter.
 */
public class FIROff implements IFIR {
	@Override public EFIRMode getFIRMode() { return EFIRMode.FIR_OFF; }
	@Override public double getMinFrequency() { return 0.0; }
	@Override public double getMaxFrequency() { return 0.0; }
}
