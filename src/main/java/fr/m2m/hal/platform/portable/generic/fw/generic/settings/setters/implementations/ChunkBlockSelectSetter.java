/*
 * Packs two flags into a small bit mask and writes it at index 0 to the storage, display or
 * lossless block-select field of the shared buffer mapper; all three setters use the same
 * encoding.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkBlockSelectSetter;

/**
 * Class ChunkBlockSelectSetter.
 */
public class ChunkBlockSelectSetter implements IChunkBlockSelectSetter {

  private final IBufferMapper bufferMapper;

  public ChunkBlockSelectSetter(IBufferMapper bufferMapper) {
    this.bufferMapper = bufferMapper;
  }

  /**
   * Bit 0 carries tirs and bit 1 carries max, so max true with tirs false gives 2, and both true
   * give 3.
   */
  private int getBlockSelectMask(boolean max, boolean tirs) {
    int result = 0;
    result += tirs ? 1 : 0; // bit0 : tir
    result += max ? 2 : 0; // bit1 : max
    return result;
  }

  @Override
  public void set_staticParam_fb_storage_block_select(boolean max, boolean tirs) {
    bufferMapper.setUnsignedValue("fb_storage_block_select", 0, getBlockSelectMask(max, tirs));
  }
  @Override
  public void set_staticParam_fb_display_block_select(boolean max, boolean tirs) {
    bufferMapper.setUnsignedValue("fb_display_block_select", 0, getBlockSelectMask(max, tirs));
  }
  @Override
  public void set_staticParam_fb_lossless_block_select(boolean max, boolean tirs) {
    bufferMapper.setUnsignedValue("fb_lossless_block_select", 0, getBlockSelectMask(max, tirs));
  }
}
