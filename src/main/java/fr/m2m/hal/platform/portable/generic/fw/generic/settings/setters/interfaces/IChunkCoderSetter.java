/*
 * Declares setters for coder-related static parameters, most keyed by an int coder id, plus
 * settings for input/output mux and rollscan. An implementation receives each value through its
 * own call, and the interface declares no call order.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

public interface IChunkCoderSetter {
	void set_staticParam_c_state_coder_quadratureMode(int coderId, boolean quadratureMode);
	void set_staticParam_c_state_coder_inputAB_inversion(int coderId, boolean inversion);
	void set_staticParam_c_state_coder_invert(int coderId, boolean invert);
	void set_staticParam_inout_mux(boolean io1InputMode, boolean io2InputMode);
	void set_staticParam_rollscan_enable(boolean enable);
	void set_staticParam_rollscan_press_duration(int press_duration);
	void set_staticParam_rollscan_en_raz(int enRaz);
	/**
	 * Sets a coder input's enable flag and its min and max bounds in one call.
	 */
	void setCoderConfiguration(int input, boolean enabled, int min, int max);
	/**
	 * Marked deprecated; set_staticParam_c_state_coder_invert takes the same coderId and boolean
	 * invert arguments.
	 */
	@Deprecated
	void set_staticParam_c_invert_coder(int coderId, boolean invert);
	void set_staticParm_c_mux_coder(int coderId, boolean mux);
	void set_staticParam_c_simu_d(int coderId, boolean value);
	void set_staticParam_c_simu_v(int coderId, double value);
}
