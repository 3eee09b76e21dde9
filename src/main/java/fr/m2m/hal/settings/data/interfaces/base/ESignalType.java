/*
 * Plain constants, returned by ISalvo.getSignalType for each standard salvo.
 */
package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Kind of summed signal: the raw radio-frequency signal or its envelope.
 */
public enum ESignalType {
	RF,
	ENVELOPE,
}
