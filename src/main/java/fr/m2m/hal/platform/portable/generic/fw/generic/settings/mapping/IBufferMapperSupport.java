/*
 * Settings mapper whose reset to defaults takes an explicit timeslot count.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

public interface IBufferMapperSupport extends IBufferMapper {

  void initializeWithDefaultValues(int timeslotCount);
}
