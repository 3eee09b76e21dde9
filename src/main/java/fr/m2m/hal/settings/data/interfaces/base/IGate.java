/*
 * Read-only gate description. Enabling is asked per stream and, for the signal, also per
 * decimation factor; the overloads without a stream answer for any stream. Start and length are
 * given per timeslot, so one gate can sit at a different place in each shot of the salvo.
 */
package fr.m2m.hal.settings.data.interfaces.base;

import java.util.Set;

/**
 * Acquisition gate of a standard salvo: signal (A-scan) output per decimation factor and peak
 * output. Times in µs; a synchronized gate's start counts from its synchro gate, otherwise from
 * the same origin as the salvo's sampling delay.
 */
public interface IGate {
	/**
	 * The id that other gates name through getSynchroId.
	 */
	int getId();

	/** Id of the gate that this gate is synchronized on. */
	int getSynchroId();

	boolean isReferentGateForSynchro();

	boolean isSynchronized();

	/** True if the peak is output on any stream. */
	boolean isPeakEnabled();

	boolean isPeakEnabled(EStream stream);

	/** True if the signal at this decimation factor is output on any stream. */
	boolean isSignalEnabled(int decimationFactor);

	boolean isSignalEnabled(int decimationFactor, EStream stream);

	Set<Integer> getDecimationFactors();

	double getStart(int timeslotIdx);

	double getLength(int timeslotIdx);

	/** Longest length over all timeslots. */
	double getMaxLength();

	/** Peak threshold, in percent of the reference amplitude. */
	double getThreshold();

	EThresholdType getThresholdType();

	EPeakDetectionMode getPeakDetectionMode();
}
