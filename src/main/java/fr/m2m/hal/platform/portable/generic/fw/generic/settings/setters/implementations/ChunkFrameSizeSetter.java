/*
 * Writes frame and shot layout values for three data paths, storage, display and lossless, into
 * the shared buffer mapper. Each path has the same five fields: frame size, shot address, shot
 * size, max address and max size. Every setter copies its argument unchanged to index 0 of the
 * field whose name ends with the path suffix.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkFrameSizeSetter;

/**
 * Class ChunkFrameSizeSetter.
 */
public class ChunkFrameSizeSetter implements IChunkFrameSizeSetter {

  private final IBufferMapper bufferMapper;
  public ChunkFrameSizeSetter(IBufferMapper bufferMapper) {
    this.bufferMapper = bufferMapper;
  }

  /* storage */

  @Override
  public void set_staticParam_size_frame_storage(int size_frame_storage) {
    // Storage group: values are passed through as given with no range check in this class, so any
    // handling of negative or oversized ints is left to the mapper's setUnsignedValue.
    bufferMapper.setUnsignedValue("size_frame_storage", 0, size_frame_storage);
  }

  @Override
  public void set_staticParam_addr_shot_storage(int addr_shot) {
    bufferMapper.setUnsignedValue("addr_shot_storage", 0, addr_shot);
  }

  @Override
  public void set_staticParam_size_shot_storage(int size_shot) {
    bufferMapper.setUnsignedValue("size_shot_storage", 0, size_shot);
  }

  @Override
  public void set_staticParam_addr_max_storage(int addr_max) {
    bufferMapper.setUnsignedValue("addr_max_storage", 0, addr_max);
  }

  @Override
  public void set_staticParam_size_max_storage(int size_max) {
    bufferMapper.setUnsignedValue("size_max_storage", 0, size_max);
  }


  /* display */

  @Override
  public void set_staticParam_size_frame_display(int size_frame_display) {
    // Display group, with the same five fields under the _display suffix.
    bufferMapper.setUnsignedValue("size_frame_display", 0, size_frame_display);
  }

  @Override
  public void set_staticParam_addr_shot_display(int addr_shot) {
    bufferMapper.setUnsignedValue("addr_shot_display", 0, addr_shot);
  }

  @Override
  public void set_staticParam_size_shot_display(int size_shot) {
    bufferMapper.setUnsignedValue("size_shot_display", 0, size_shot);
  }

  @Override
  public void set_staticParam_addr_max_display(int addr_max) {
    bufferMapper.setUnsignedValue("addr_max_display", 0, addr_max);
  }

  @Override
  public void set_staticParam_size_max_display(int size_max) {
    bufferMapper.setUnsignedValue("size_max_display", 0, size_max);
  }

  /* lossless */

  @Override
  public void set_staticParam_size_frame_lossless(int size_frame_lossless) {
    // Lossless group, with the same layout under the _lossless suffix; keeping the three groups
    // parallel lets callers configure each path the same way.
    bufferMapper.setUnsignedValue("size_frame_lossless", 0, size_frame_lossless);
  }

  @Override
  public void set_staticParam_addr_shot_lossless(int addr_shot) {
    bufferMapper.setUnsignedValue("addr_shot_lossless", 0, addr_shot);
  }

  @Override
  public void set_staticParam_size_shot_lossless(int size_shot) {
    bufferMapper.setUnsignedValue("size_shot_lossless", 0, size_shot);
  }

  @Override
  public void set_staticParam_addr_max_lossless(int addr_max) {
    bufferMapper.setUnsignedValue("addr_max_lossless", 0, addr_max);
  }

  @Override
  public void set_staticParam_size_max_lossless(int size_max) {
    bufferMapper.setUnsignedValue("size_max_lossless", 0, size_max);
  }
}
