/*
 * Plain constants that carry no field or firmware code of their own.
 */
package fr.m2m.hal.settings.data.interfaces.base;

/**
 * How a coder input counts its steps: two signals in quadrature, or a clock and a direction.
 */
public enum ECoderTopDetectionMode {
	QUADRATURE,
	CLOCK_AND_DIRECTION,
}
