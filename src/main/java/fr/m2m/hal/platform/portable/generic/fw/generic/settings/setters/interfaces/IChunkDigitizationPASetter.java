/*
 * Contract for the phased-array settings. Static setters hold for the whole configuration and
 * dynamic ones for one timeslot. The active-channel setters change one channel at a time, so a
 * timeslot's channel set is built by repeated calls.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

/**
 * Digitization of the phased-array channels. Times in µs, sampling frequencies in MHz, channels are
 * the mapped (hardware) channels from 0.
 */
public interface IChunkDigitizationPASetter {
	/**
	 * The channel must fit the PA layout the implementation was built with.
	 */
	void set_dynamicParam_pg_activ_ch(int timeslotIdx, int channelIdx, boolean isActive);
	void set_dynamicParam_loisRetardEmission_pa(int timeslotIdx, int channelIdx, double delay);
	/**
	 * The pulse width is given in ns.
	 */
	void set_dynamicParam_pg_pulse_width_pa(int timeslotIdx, double pulseWidth);
	void set_dynamicParam_st_reception_start_focus(int timeslotIdx, double time, double samplingFrequency);
	void set_dynamicParam_st_reception_delay_ch(int timeslotIdx, int channelIdx, double delay, double samplingFrequency);
	void set_dynamicParam_sum_active_ch(int timeslotIdx, int channelIdx, boolean isActive);
	void set_dynamicParam_sq_digit_delay(int timeslotIdx, double delay, double samplingFrequency);
	void set_dynamicParam_pa_pipe_delay(int timeslotIdx, double time_us, double samplingFrequency);
	void set_dynamicParam_sq_digit_depth(int timeslotIdx, int sampleCount);
	/**
	 * The PRF is given per µs, not in Hz.
	 */
	void set_dynamicParam_sq_prf_value(int timeslotIdx, double prf);
	void set_dynamicParam_sum_aperture(int timeslotIdx, int activeChannelCount);
	void set_staticParam_sq_time_slot_number(int timeslotCount);
	void set_staticParam_hv_pulse_voltage_pa(int groupIdx, int voltage);
	void set_staticParam_gl_sampling_pa(double samplingFrequency);
	void set_staticParam_iir_e(boolean enabled);
}
