/*
 * Plain constants, returned by IGate.getPeakDetectionMode for each gate.
 */
package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Which echo a peak gate reports.
 */
public enum EPeakDetectionMode {
	FIRST_PEAK,
	LAST_PEAK,
	PEAK_MAX,
	FIRST_PEAK_THRESHOLD_CROSSING,
	PEAK_MAX_THRESHOLD_CROSSING,
}
