/*
 * Each getter takes the input index, so one object describes all three simulated coders.
 */
package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Simulated coders, each addressed by its input index ECoderInput.getIdx() (0 to 2).
 */
public interface ICoderSimu {
	boolean isDirectionInverted(int inputIdx);

	/** Step frequency of the simulated coder, in Hz. */
	double getFrequence(int inputIdx);

	boolean isSimuEnabled(int inputIdx);
}
