/*
 * Declares what a settings buffer mapper offers: initialization with default values, typed reads
 * and writes of named parameters for one iteration, array writes under a key, text and binary
 * export, and queries on the settings size, the extra settings area, the timeslot count and
 * rounding to a granularity.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A settings buffer whose parameters are read and written by name. numIteration is the iteration
 * of the parameter's group: 0 for a static parameter, the timeslot for "setting_dynamic".
 */
public interface IBufferMapper {

    void initializeWithDefaultValues();

    int getParamSizeInBit(String paramName);

    int countParam(String pattern);

    void setSignedValue(String paramName, int numIteration, int value);

    int getSignedParam(String paramName, int numIteration);

    void setUnsignedValue(String paramName, int numIteration, int value);

    int getUnsignedParam(String paramName, int numIteration);

    void setFloatValue(String paramName, int numIteration, float value);

    void setBoolean(String key, int numIteration, boolean value);

    void setFloatArray(String key, double[] values);

    void setUnsignedArray(String key, int[] values);

    void setSignedArray(String key, int[] values);

    void exportSettingsInTxtFormat(File file, String... excludedParamsGroups) throws IOException;

    void exportSettingsInTxtFormatOld(File file, String... excludedParamsGroups) throws IOException;

    void exportSettingsInBinaryFile(File file) throws IOException;

    ByteBuffer getBuffer();

    int getSettingsSize();

    int getExtraSettingsSize();

    int getExtraSettingsOffset();

    int round(double value, double granularity);

    int getTimeslotCount();
}
