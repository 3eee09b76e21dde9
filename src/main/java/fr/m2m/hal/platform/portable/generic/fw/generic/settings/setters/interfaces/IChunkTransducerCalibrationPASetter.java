/*
 * Setter of the balancing gain of each PA channel, addressed by channel index.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

public interface IChunkTransducerCalibrationPASetter {
	/**
	 * The balancing gain of a PA channel, in dB.
	 */
	void set_staticParam_cg_gain_channel_ch(int channelIdx, double gain);
}
