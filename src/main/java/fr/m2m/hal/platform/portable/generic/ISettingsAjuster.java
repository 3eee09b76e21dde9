package fr.m2m.hal.platform.portable.generic;

/**
 * Adjusts settings to the calibration of the platform that generates them.
 */
public interface ISettingsAjuster {
	/**
	 * Linearizes the analog gain (dB) asked on a conventional reception channel (0 to 3).
	 *
	 * @param cacheResult array returned by the previous call, reused when not null
	 * @return [analog gain to set (dB), numeric correction to add to the first numeric gain (dB)]
	 */
	double[] linearizeConvAnalogicGain(int convRChIdx, double analogicGain, double[] cacheResult);
}
