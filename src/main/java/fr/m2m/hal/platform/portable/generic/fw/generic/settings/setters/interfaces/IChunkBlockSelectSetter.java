package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

/**
 * Each setter takes one flag per block, max and shots (tirs), for a single stream.
 */
public interface IChunkBlockSelectSetter {
	void set_staticParam_fb_storage_block_select(boolean max, boolean tirs);
	void set_staticParam_fb_display_block_select(boolean max, boolean tirs);
	void set_staticParam_fb_lossless_block_select(boolean max, boolean tirs);
}
