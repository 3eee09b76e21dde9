/*
 * Plain constants, returned by IGate.getThresholdType alongside the gate threshold.
 */
package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Side of the peak gate threshold: both signs, negative values only or positive values only.
 */
public enum EThresholdType {
	ABSOLUTE,
	NEGATIVE,
	POSITIVE,
}
