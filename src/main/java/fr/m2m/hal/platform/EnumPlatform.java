/*
 * Each of the three platforms appears twice: as hardware and as emulation.
 */
package fr.m2m.hal.platform;

/**
 * The platforms, with a distinct value when running in emulation.
 */
public enum EnumPlatform {
	GEKKO,
	GEKKO_EMU,
	MANTIS,
	MANTIS_EMU,
	SALAMANDER,
	SALAMANDER_EMU,
}
