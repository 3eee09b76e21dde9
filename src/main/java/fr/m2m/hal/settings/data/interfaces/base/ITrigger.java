/*
 * One object carries the fields of every trigger type, and getType() tells which of them apply;
 * for example, a TIMER trigger goes with getTimerFrequency().
 */
package fr.m2m.hal.settings.data.interfaces.base;

/**
 * What starts the acquisitions.
 */
public interface ITrigger {
	ETriggerType getType();

	/** Coder inhibition, used by the CONTINUE type only. */
	boolean isInhibActive();

	/** Soft timer frequency of the TIMER type, in Hz. */
	double getTimerFrequency();

	/** Coder steps between two acquisitions of the CODER_INPUT_n types. */
	int getCoderStep();

	/** Refresh frequency of the visualization, in Hz. */
	double getVisualizationTimerFrequency();
}
