/*
 * Contract for the conventional-channel settings: static setters apply to the whole configuration,
 * dynamic ones to one timeslot, and channel-indexed ones to one conventional channel.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

/**
 * Digitization of the conventional channels (0 to 3). Times in µs, sampling frequencies in MHz.
 */
public interface IChunkDigitizationConvSetter {
	void set_staticParam_hv_pulse_voltage_conv(int voltage);
	void set_staticParam_gl_sampling_cv(int channelIdx, double samplingFrequency);
	void set_dynamicParam_pg_conv_activ_ch(int timeslotIdx, int channelIdx, boolean isActive);
	/**
	 * The pulse width is given in ns.
	 */
	void set_dynamicParam_pg_pulse_width_conv(int timeslotIdx, int channelIdx, double pulseWidth);
	/**
	 * The delay is in µs, like the other times of this interface.
	 */
	void set_dynamicParam_loisRetardEmission_cv(int timeslotIdx, int channelIdx, double delay);
	void set_dynamicParam_conv_pipe_delay(int timeslotIdx, double time_us, double samplingFrequency);
	void set_dynamicParam_conv_control_bits(int timeslotIdx, boolean highSensibility);
}
