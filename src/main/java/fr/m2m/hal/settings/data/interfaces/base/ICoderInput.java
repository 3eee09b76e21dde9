/*
 * Getters only: the detection mode, the polarity and an optional filter window with int bounds.
 */
package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Configuration of one coder input.
 */
public interface ICoderInput {
	ECoderTopDetectionMode getTopDetectionMode();

	boolean isInverted();

	/** True to filter the input between getFilterMin() and getFilterMax(). */
	boolean isFiltered();

	int getFilterMin();

	int getFilterMax();
}
