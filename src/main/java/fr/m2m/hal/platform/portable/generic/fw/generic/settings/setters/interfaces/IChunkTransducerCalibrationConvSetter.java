/*
 * Setter of the balancing gain of each conventional channel, addressed by channel index.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

public interface IChunkTransducerCalibrationConvSetter {
	/**
	 * The balancing gain of a conventional channel, in dB.
	 */
	void set_staticParam_cg_gain_channel_conv(int channelIdx, double gain);
}
