package fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.implementations;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapper;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkFrameIdSetter;

/**
 * Class ChunkFrameIdSetter.
 */
public class ChunkFrameIdSetter implements IChunkFrameIdSetter {

  /**
   * Both static parameters are written at index 0 as given.
   */
  private final IBufferMapper bufferMapper;

  public ChunkFrameIdSetter(IBufferMapper bufferMapper){
    this.bufferMapper = bufferMapper;
  }

  /**
   * defines the identifier of settings applied to the acquisition
   *
   * @param settingsId the settings identifier
   */
  @Override
  public void set_staticParam_settings_id(short settingsId) {
    // A negative short widens to a negative int and is not zero-extended before the call.
    bufferMapper.setUnsignedValue("settings_id", 0, settingsId);
  }

  /**
   * defines the version of settings applied to the acquisition
   *
   * @param settingsVersion the settings version
   */
  @Override
  public void set_staticParam_settings_version(int settingsVersion) {
    bufferMapper.setUnsignedValue("settings_version", 0, settingsVersion);
  }
}
