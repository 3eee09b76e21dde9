/*
 * Declares size and address setters for three streams: display, lossless and storage. Each stream
 * gets the same five setters: a frame size, then an address and a size for the shot chunk, then an
 * address and a size for the max chunk.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces;

public interface IChunkFrameSizeSetter {
	/**
	 * Addresses are passed as int chunk addresses and sizes as plain ints.
	 */
	void set_staticParam_size_frame_display(int size);
	void set_staticParam_addr_shot_display(int chunkAddress);
	void set_staticParam_size_shot_display(int size);
	void set_staticParam_addr_max_display(int chunkAddress);
	void set_staticParam_size_max_display(int size);
	void set_staticParam_size_frame_lossless(int size);
	void set_staticParam_addr_shot_lossless(int chunkAddress);
	void set_staticParam_size_shot_lossless(int size);
	void set_staticParam_addr_max_lossless(int chunkAddress);
	void set_staticParam_size_max_lossless(int size);
	void set_staticParam_size_frame_storage(int size);
	void set_staticParam_addr_shot_storage(int chunkAddress);
	void set_staticParam_size_shot_storage(int size);
	void set_staticParam_addr_max_storage(int chunkAddress);
	void set_staticParam_size_max_storage(int size);
}
