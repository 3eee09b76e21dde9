/*
 * Mutable holder of what starts acquisitions: the trigger type, an inhibit flag, timer frequencies
 * and a coder step, read through ITrigger.
 */
package fr.m2m.hal.settings.data.implementations.base;

import fr.m2m.hal.settings.data.interfaces.base.ETriggerType;
import fr.m2m.hal.settings.data.interfaces.base.ITrigger;

/**
 * What starts the acquisitions; frequencies in Hz.
 */
public class Trigger implements ITrigger {
	/**
	 * Defaults to the continuous type; the inhibit flag starts false and every frequency and the
	 * coder step start at 0.
	 */
	public ETriggerType type = ETriggerType.CONTINUE;
	public boolean isInhibActive;
	public double timerFrequency;
	public int coderStep;
	public double visualizationTimerFrequency;

	@Override public ETriggerType getType() { return type; }
	@Override public boolean isInhibActive() { return isInhibActive; }
	@Override public double getTimerFrequency() { return timerFrequency; }
	@Override public int getCoderStep() { return coderStep; }
	@Override public double getVisualizationTimerFrequency() { return visualizationTimerFrequency; }
}
