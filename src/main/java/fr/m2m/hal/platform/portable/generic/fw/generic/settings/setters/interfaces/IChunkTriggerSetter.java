/*
 * Declares acquisition trigger setters: the mode from Sq_acq_mode, soft timer values for
 * acquisition and visualization, a coder trigger shot count, coder inhibit and auto stop
 * recording.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

public interface IChunkTriggerSetter {
	public enum Sq_acq_mode{AUCUN,CODEUR1,CODEUR2,CODEUR3,TIMER_SOFT,TRIGGER_IN,SYNCHRO_IN,RS232};
	
	void set_auto_stop_recording(boolean enable);
	void set_staticParam_sq_acq_mode(Sq_acq_mode mode);
	void set_staticParam_c_timer_soft(int timerSoft);
	void set_staticParam_c_timer_soft_visualization(int timerSoftVisualization);
	void set_staticParam_c_cnt_top_coder(int triggerShotNumber);
	void set_staticParam_codeur_inhib_actif(boolean typeInhibActif);
}
