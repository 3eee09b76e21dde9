/*
 * Setters of the salvo table: one value per salvo, with salvo numbers counted from 1, and the
 * count of active salvoes.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

public interface IChunkSalvoInfoSetter {
	/**
	 * The salvo number starts at 1.
	 */
	void set_staticParam_indice_time_slot_max_rafale(int salvoNumber, int value);
	void set_staticParam_rafales_actives_qty(int salvoCount);
}
