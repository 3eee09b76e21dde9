/*
 * Setter for a static table whose length comes from the implementation, so callers fill indices 0
 * to that count minus one.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

/**
 * The PA gain calibration table, filled by index from 0.
 */
public interface IChunkCalibrationPASetter {
	void set_staticParam_pa_gain_value(int index, int value);
	int count_staticParam_pa_gain_values();
}
