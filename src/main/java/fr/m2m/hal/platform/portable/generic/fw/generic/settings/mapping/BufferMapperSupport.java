/*
 * Wraps a settings mapper whose layout depends on the timeslot count, and rebuilds it when that
 * count changes. The constructor keeps every layout input and immediately builds a mapper for one
 * timeslot. All parameter access, exports and the raw buffer then delegate to the current mapper.
 * Callers reset settings through initializeWithDefaultValues(int), which either recreates the
 * mapper at a new size or refills the existing buffer with defaults; the no-argument reset is
 * refused, so the count is always explicit.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

import fr.m2m.hal.exceptions.HALInternalException;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

public class BufferMapperSupport implements IBufferMapperSupport {

  /**
   * Replaced rather than changed whenever the timeslot count changes, so buffers obtained earlier
   * through getBuffer stop reflecting the current settings.
   */
  private IBufferMapper bufferMapper;
  private final List<MappingGroup> mappingGroups;
  private final SettingsGroup[] settingsGroups;
  private final int settingsBuffPaddingInBytes;
  private final int extraSettingsOffsetInBytes;
  private final int extraSettingsSizeInBytes;

  public BufferMapperSupport(
      List<MappingGroup> mappingGroups,
      SettingsGroup[] settingsGroups,
      int settingsBuffPaddingInBytes) {
    this(mappingGroups, settingsGroups, settingsBuffPaddingInBytes, 0, 0);
  }

  public BufferMapperSupport(
      List<MappingGroup> mappingGroups,
      SettingsGroup[] settingsGroups,
      int settingsBuffPaddingInBytes,
      int extraSettingsOffsetInBytes, int extraSettingsSizeInBytes) {
    this.mappingGroups = mappingGroups;
    this.settingsGroups = settingsGroups;
    this.settingsBuffPaddingInBytes = settingsBuffPaddingInBytes;
    this.extraSettingsOffsetInBytes = extraSettingsOffsetInBytes;
    this.extraSettingsSizeInBytes = extraSettingsSizeInBytes;
    // Starts with one timeslot, so a group mapped with repetition -1 gets a single iteration until
    // a different count is requested.
    initializeWithDefaultValues(1);
  }

  @Override
  public final void initializeWithDefaultValues(int timeslotCount) {
    // The timeslot count sets how many iterations a group declared with repetition -1 spans, and
    // so sets the buffer size; going from 1 to 4 timeslots makes that group's area four times
    // larger and needs a new mapper and buffer. With an unchanged count, the existing buffer is
    // refilled with defaults in place.
    if (bufferMapper == null || bufferMapper.getTimeslotCount() != timeslotCount) {
      bufferMapper =
          new BufferMapper(mappingGroups, settingsGroups, timeslotCount, settingsBuffPaddingInBytes,
              extraSettingsOffsetInBytes, extraSettingsSizeInBytes);
    } else {
      bufferMapper.initializeWithDefaultValues();
    }
  }

  @Override
  public void initializeWithDefaultValues() {
    // Resets must name the timeslot count, since that count decides whether the buffer is rebuilt
    // or refilled.
    throw new HALInternalException(
        "Call of this method is forbidden; use initializeWithDefaultValues(int) instead.");
  }

  @Override
  public int getSettingsSize() {
    return bufferMapper.getSettingsSize();
  }

  @Override
  public int getExtraSettingsSize() {
    return bufferMapper.getExtraSettingsSize();
  }

  @Override
  public int getExtraSettingsOffset() {
    return bufferMapper.getExtraSettingsOffset();
  }

  @Override
  public int getTimeslotCount() {
    // Reflects the count last passed to initializeWithDefaultValues(int), which is 1 right after
    // construction.
    return bufferMapper.getTimeslotCount();
  }

  @Override
  public int countParam(String pattern) {
    return bufferMapper.countParam(pattern);
  }

  @Override
  public int getParamSizeInBit(String paramName) {
    return bufferMapper.getParamSizeInBit(paramName);
  }

  @Override
  public void setSignedValue(String paramName, int numIteration, int value) {
    bufferMapper.setSignedValue(paramName, numIteration, value);
  }

  @Override
  public int getSignedParam(String paramName, int numIteration) {
    return bufferMapper.getSignedParam(paramName, numIteration);
  }

  @Override
  public void setUnsignedValue(String paramName, int numIteration, int value) {
    bufferMapper.setUnsignedValue(paramName, numIteration, value);
  }

  @Override
  public int getUnsignedParam(String paramName, int numIteration) {
    return bufferMapper.getUnsignedParam(paramName, numIteration);
  }

  @Override
  public void setFloatValue(String paramName, int numIteration, float value) {
    bufferMapper.setFloatValue(paramName, numIteration, value);
  }

  @Override
  public void setBoolean(String key, int numIteration, boolean value) {
    bufferMapper.setBoolean(key, numIteration, value);
  }

  @Override
  public void setFloatArray(String key, double[] values) {
    bufferMapper.setFloatArray(key, values);
  }

  @Override
  public void setUnsignedArray(String key, int[] values) {
    bufferMapper.setUnsignedArray(key, values);
  }

  @Override
  public void setSignedArray(String key, int[] values) {
    bufferMapper.setSignedArray(key, values);
  }

  @Override
  public void exportSettingsInTxtFormat(File file, String... excludedParamsGroups)
      throws IOException {
    bufferMapper.exportSettingsInTxtFormat(file, excludedParamsGroups);
  }

  @Override
  public void exportSettingsInTxtFormatOld(File file, String... excludedParamsGroups)
      throws IOException {
    bufferMapper.exportSettingsInTxtFormatOld(file, excludedParamsGroups);
  }

  @Override
  public void exportSettingsInBinaryFile(File file) throws IOException {
    bufferMapper.exportSettingsInBinaryFile(file);
  }

  @Override
  public ByteBuffer getBuffer() {
    // Returns the current mapper's buffer; after a reset with a new timeslot count this is a
    // different object.
    return bufferMapper.getBuffer();
  }

  @Override
  public int round(double value, double granularity) {
    return bufferMapper.round(value, granularity);
  }
}
