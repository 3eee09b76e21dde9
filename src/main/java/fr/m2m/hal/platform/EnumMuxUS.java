/*
 * Four multiplexer configurations, each named as channels driven by elements.
 */
package fr.m2m.hal.platform;

/**
 * Ultrasound multiplexers: count of channels driven x count of elements.
 */
public enum EnumMuxUS {
	MUX_16x64,
	MUX_32x128,
	MUX_64x64,
	MUX_64x128,
}
