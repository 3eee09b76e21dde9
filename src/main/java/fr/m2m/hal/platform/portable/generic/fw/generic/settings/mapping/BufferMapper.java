package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALInvalidValueException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The BufferMapper is an object capable of mapping a binary buffer to theses parameters. Instance
 * of this object is both a buffer and a mapper allowing to get values with their names. This object
 * have only the responsibility to deal a buffer and internalValue map.
 */
public class BufferMapper implements IBufferMapper {

    private final BufferIO buffer;
    private final Group[] groups;
    private final int settingsSize;
    private final int extraSettingsOffset;
    private final int extraSettingsSize;
    private final int nbTimeslot;

    /**
     * Constructor of the mapper creating the Buffer to be filled and storing each mapping connected
     * to a Group. Note: this constructor set the extra settings area size to zero.
     *
     * @param mappingGroups   The list containing the mapping sorted by groups.
     * @param settingsGroups  The list of settings groups to be mapped.
     * @param nbTimeslot      The number of timeslot to be mapped.
     * @param buffPadBytesMod The padding of the buffer in term to bytes.
     */
    public BufferMapper(List<MappingGroup> mappingGroups, SettingsGroup[] settingsGroups,
                        int nbTimeslot, int buffPadBytesMod) {
        // Extra settings area is set to offset 0 and size 0, so the buffer holds only the padded
        // settings area.
        this(mappingGroups, settingsGroups, nbTimeslot, buffPadBytesMod, 0, 0);
    }

    /**
     * Constructor of the mapper creating the Buffer to be filled and storing each mapping connected
     * to a Group.
     *
     * @param mappingGroups   The list containing the mapping sorted by groups.
     * @param settingsGroups  The list of settings groups to be mapped.
     * @param nbTimeslot      The number of timeslot to be mapped.
     * @param buffPadBytesMod The padding of the buffer in term to bytes.
     * @param extraSettingsOffsetInBytes The offset in bytes of the extra settings area.
     * @param extraSettingsSizeInBytes The size in bytes of the extra settings area.
     */
    public BufferMapper(List<MappingGroup> mappingGroups, SettingsGroup[] settingsGroups,
                        int nbTimeslot, int buffPadBytesMod, int extraSettingsOffsetInBytes,
                        int extraSettingsSizeInBytes) {
        // Layout follows the order of settingsGroups, not mappingGroups. Each group starts where
        // the previous one ends. For example, iterations of 12 bytes repeated 3 times from 0 put
        // the next group at byte 36.
        this.nbTimeslot = nbTimeslot;
        Group[] mappedGroups = new Group[settingsGroups.length];
        int idx = 0;
        // Loop on all groups of settings to map them to memory
        int positionOfFirstIteration = 0;
        // A settings group with no mapping of the same name takes no space and gets no Group
        // entry.
        for (SettingsGroup settingsGroup : settingsGroups) {
            // Need to retrieve the mapping corresponding to the group to map it.
            for (MappingGroup mappingGroup : mappingGroups) {
                if (settingsGroup.getName().equals(mappingGroup.name)) {
                    int repeatition = settingsGroup.getRepeatition();
                    // Dynamic settings is a special group which can be mapped to multiple iterations
                    // depending on the nb of timeslots instead of a predetermined value
                    if (repeatition == -1) {
                        if (!settingsGroup.getName().equals("setting_dynamic")) {
                            throw new HALInternalException(
                                    "Only SETTING_DYNAMIC group can use -1 as repeatition value");
                        }
                        repeatition = nbTimeslot;
                    }
                    Group group =
                            new Group(mappingGroup, positionOfFirstIteration, repeatition);
                    positionOfFirstIteration +=
                            mappingGroup.getIterationSizeInBytes() * repeatition;
                    mappedGroups[idx++] = group;
                    // Only the first mapping group with a matching name is used.
                    break;
                }
            }
        }
        groups = Arrays.copyOf(mappedGroups, idx);
        settingsSize = positionOfFirstIteration;
        extraSettingsOffset = extraSettingsOffsetInBytes;
        extraSettingsSize = extraSettingsSizeInBytes;

        // The gap between the settings and the extra area is counted only when the extra offset
        // lies beyond the settings. Otherwise the extra size is simply added after them. For
        // example, settings 36, offset 40 and extra size 8 give padding 4 and 48 bytes in total.
        final int paddingAreaSize =
                extraSettingsOffsetInBytes > settingsSize ? extraSettingsOffsetInBytes - settingsSize
                        : 0;
        int sizeBuffer =
                settingsSize + paddingAreaSize + extraSettingsSize;
        // Rounds the total up to a multiple of buffPadBytesMod, so 48 with a modulus of 32 becomes
        // 64. A modulus of zero throws ArithmeticException here.
        if (sizeBuffer % buffPadBytesMod != 0) {
            sizeBuffer += buffPadBytesMod - (sizeBuffer % buffPadBytesMod);
        }
        // Defaults are written at once, so a new mapper never exposes a zeroed buffer.
        buffer = new BufferIO(ByteBuffer.allocateDirect(sizeBuffer));
        initializeWithDefaultValues();
    }

    /**
     * Reset all parameters to it's default value
     */
    @Override
    public void initializeWithDefaultValues() {
        // Positions are set per group from the computed layout, not from where the previous group
        // ended.
        for (Group group : groups) {
            buffer.getBuffer().position(group.getPositionOfFirstIteration());
            ByteBuffer[] defaultValues = group.getMappingGroup().getDefaultIterationValues();
            int maxIt = group.getNbIteration();
            for (int i = 0; i < maxIt; i++) {
                // Iterations beyond the supplied defaults reuse the first default. An empty
                // defaults array throws here.
                ByteBuffer bb = i < defaultValues.length ? defaultValues[i] : defaultValues[0];
                // put() consumes the source buffer. Without the rewind, a reused default would
                // write nothing and every later iteration would be shifted.
                bb.rewind();
                buffer.getBuffer().put(bb);
            }
        }
    }

    /**
     * Return the number of bits used by a parameter
     *
     * @param paramName name of the parameter
     * @return number of bits used by the parameter
     */
    @Override
    public int getParamSizeInBit(String paramName) {
        // If several groups define the same name, the first group in layout order wins.
        Group group = getGroupFromParamName(paramName);
        Mapping mapping = getMapping(group, paramName);
        return mapping.getNbBits();
    }

    /**
     * Count the number of parameter who contain the pattern in parameter.
     *
     * @param pattern String use as pattern
     * @return Int, the number of parameter return
     */
    @Override
    public int countParam(String pattern) {
        int cpt = 0;
        for (Group group : groups) {
            cpt += group.countParam(pattern);
        }
        return cpt;
    }

    /**
     * Get the Group which contain the parameter specify in parameter.
     *
     * @param paramName String name of the parameter
     * @return Group which contain this parameter
     */
    private Group getGroupFromParamName(String paramName) {
        // Search follows layout order, so the first matching group is returned. An unknown name
        // throws HALInternalException rather than returning null.
        for (Group group : groups) {
            Mapping mapping = group.getMappingGroup().get(paramName);
            if (mapping != null) {
                return group;
            }
        }
        throw new HALInternalException("Parameter \"" + paramName + "\" not found !");
    }

    /**
     * Get the Mapping of a parameter.
     *
     * @param group     The Group containing the parameter
     * @param paramName The parameter name to be used for the search.
     * @return Return the Mapping of a parameter
     */
    private Mapping getMapping(Group group, String paramName) {
        Mapping mapping = group.getMappingGroup().get(paramName);
        if (mapping != null) {
            return mapping;
        }
        throw new HALInternalException("Parameter \"" + paramName + "\" not found !");
    }

    /**
     * Set a signed int value for a parameter
     *
     * @param paramName String name of the parameter
     * @param numIteration Int, number of iteration of the param
     * @param value Int, the new value of the parameter
     */
    @Override
    public void setSignedValue(String paramName, int numIteration, int value) {
        try {
            Group group = getGroupFromParamName(paramName);
            Mapping mapping = getMapping(group, paramName);
            // Byte position is group start plus iteration size times numIteration plus field
            // offset. For example, 36 + 12*2 + 4 = 64.
            int positionInBytes = group.getPositionOfFirstIteration()
                    + (group.getMappingGroup().getIterationSizeInBytes() * numIteration) + mapping
                    .getOffsetInBytes();
            // Perform two different actions Wheter if using exactly 32bits
            if (mapping.nbBits == 32) {
                buffer.putInt(positionInBytes, value);
            } else { // Or using intermediate number of bits
                buffer.putSignedCustom(positionInBytes, mapping.offsetInBits, mapping.nbBits, value);
            }
        } catch (HALInvalidValueException exception) {
            throw new HALInvalidValueException(paramName + " Iteration=" + numIteration, value,
                    exception);
        }
    }

    /**
     * Get the signed int value of a parameter
     *
     * @param paramName String name of the parameter
     * @param numIteration Int, number of iteration of the param
     * @return Int, the value of the parameter
     */
    @Override
    public int getSignedParam(String paramName, int numIteration) {
        Group group = getGroupFromParamName(paramName);
        Mapping mapping = getMapping(group, paramName);

        int positionInBytes = group.getPositionOfFirstIteration()
                + group.getMappingGroup().getIterationSizeInBytes() * numIteration + mapping
                .getOffsetInBytes();

        // Fields wider than 32 bits cannot be returned as an int and are rejected.
        if (mapping.nbBits > 32) {
            throw new HALInternalException("Bad mapping for \"" + paramName + "\"");
        }
        // Perform two different actions Wheter if using exactly 32bits
        if (mapping.nbBits == 32) {
            return buffer.getInt(positionInBytes);
        } else { // Or using intermediate number of bits
            return buffer.getSignedCustom(positionInBytes, mapping.offsetInBits, mapping.nbBits);
        }
    }

    /**
     * Set an unsigned value for a parameter
     *
     * @param paramName String name of the parameter
     * @param numIteration Int, number of iteration of the param
     * @param value Int, the new value of the parameter
     */
    @Override
    public void setUnsignedValue(String paramName, int numIteration, int value) {
        try {
            Group group = getGroupFromParamName(paramName);
            Mapping mapping = getMapping(group, paramName);

            // Same position formula as setSignedValue.
            int positionInBytes = group.getPositionOfFirstIteration()
                    + group.getMappingGroup().getIterationSizeInBytes() * numIteration + mapping
                    .getOffsetInBytes();

            // Perform two different actions Wheter if using exactly 32bits
            if (mapping.nbBits == 32) {
                buffer.putInt(positionInBytes, value);
            } else { // Or using intermediate number of bits
                buffer.putUnsignedCustom(positionInBytes, mapping.offsetInBits, mapping.nbBits,
                        value);
            }
        } catch (HALInvalidValueException exception) {
            throw new HALInvalidValueException(paramName + " Iteration=" + numIteration, value,
                    exception);
        }
    }

    /**
     * Get the unsigned int value of a parameter
     *
     * @param paramName String name of the parameter
     * @param numIteration Int, number of iteration of the param
     * @return Int, the value of the parameter
     */
    @Override
    public int getUnsignedParam(String paramName, int numIteration) {
        Group group = getGroupFromParamName(paramName);
        Mapping mapping = getMapping(group, paramName);

        int positionInBytes = group.getPositionOfFirstIteration()
                + group.getMappingGroup().getIterationSizeInBytes() * numIteration + mapping
                .getOffsetInBytes();

        // An unsigned int can hold fewer than 32 bits here. A 32-bit field is rejected and must be
        // read with getSignedParam.
        if (mapping.nbBits >= 32) {
            throw new HALInternalException("Bad mapping for \"" + paramName + "\"");
        } else { // Or using intermediate number of bits
            return buffer.getUnsignedCustom(positionInBytes, mapping.offsetInBits, mapping.nbBits);
        }
    }

    /**
     * Get the unsigned (63 bits largest) long value of a parameter
     *
     * @param paramName String name of the parameter
     * @param numIteration Int, number of iteration of the param
     * @return Long, the value of the parameter
     */
    private long getUnsignedParam63(String paramName, int numIteration) {
        Group group = getGroupFromParamName(paramName);
        Mapping mapping = getMapping(group, paramName);

        int positionInBytes = group.getPositionOfFirstIteration()
                + group.getMappingGroup().getIterationSizeInBytes() * numIteration + mapping
                .getOffsetInBytes();

        // Used by the CSV export so fields of up to 63 bits can be printed. A 64-bit field throws
        // and stops the export.
        if (mapping.nbBits >= 64) {
            throw new HALInternalException("Bad mapping for \"" + paramName + "\"");
        } else { // Or using intermediate number of bits
            return buffer.getUnsignedCustom63(positionInBytes, mapping.offsetInBits, mapping.nbBits);
        }
    }

    /**
     * Set a float value for a parameter
     *
     * @param paramName String name of the parameter
     * @param numIteration Int, number of iteration of the param
     * @param value Float, the new value of the parameter
     */
    @Override
    public void setFloatValue(String paramName, int numIteration, float value) {
        Group group = getGroupFromParamName(paramName);
        Mapping mapping = getMapping(group, paramName);

        int positionInBytes = group.getPositionOfFirstIteration()
                + group.getMappingGroup().getIterationSizeInBytes() * numIteration + mapping
                .getOffsetInBytes();

        // Perform two different actions Wheter if using exactly 32bits
        if (mapping.nbBits == 32) {
            buffer.putFloat(positionInBytes, value);
        } else { // Or using intermediate number of bits
            throw new HALInvalidValueException(
                    "Invalid parameter: " + paramName + " numIt=" + numIteration + " value=" + value
                            + "  sizeParam=" + mapping.nbBits);
        }
    }

    /**
     * Get the float value of in parameter
     *
     * @param paramName String of the parameter.
     * @param numIteration Int, number of iteration of the param
     * @return float, the parameter value
     */
    private float getFloatValue(String paramName, int numIteration) {
        Group group = getGroupFromParamName(paramName);
        Mapping mapping = getMapping(group, paramName);

        int positionInBytes = group.getPositionOfFirstIteration()
                + group.getMappingGroup().getIterationSizeInBytes() * numIteration + mapping
                .getOffsetInBytes();

        // Perform two different actions whether if using exactly 32bits
        if (mapping.nbBits == 32) {
            return buffer.getFloat(positionInBytes);
        } else { // Or using intermediate number of bits
            return Float.NaN;
        }
    }

    /**
     * Set the value of a boolean parameter
     *
     * @param key Name of the parameter.
     * @param numIteration Iteration number
     * @param value Boolean value to set
     */
    @Override
    public void setBoolean(String key, int numIteration, boolean value) {
        // Goes through the unsigned path, so true is stored as 1 and false as 0 in a field of any
        // width.
        setUnsignedValue(key, numIteration, value ? 1 : 0);
    }

    /**
     * Set the value of a float array
     *
     * @param key Name of the parameter.
     * @param values Value of the array.
     */
    @Override
    public void setFloatArray(final String key, final double[] values) {
        // Element i goes to parameter key_i, iteration 0. For example, "gain" with 3 values fills
        // gain_0, gain_1 and gain_2. Values are narrowed from double to float. A missing key_i
        // throws after the earlier elements have been written.
        for (int i = 0; i < values.length; i++) {
            setFloatValue(key + "_" + i, 0, (float) values[i]);
        }
    }

    /**
     * Set the value of a unsigned int array
     *
     * @param key Name of the parameter.
     * @param values Value of the array.
     */
    @Override
    public void setUnsignedArray(final String key, final int[] values) {
        // Element i goes to key_i, iteration 0. An empty array writes nothing.
        for (int i = 0; i < values.length; i++) {
            setUnsignedValue(key + "_" + i, 0, values[i]);
        }
    }

    /**
     * Set the value of a signed custom int array
     *
     * @param key Name of the parameter.
     * @param values Value of the array.
     */
    @Override
    public void setSignedArray(String key, int[] values) {
        // Element i goes to key_i, iteration 0. A failing element throws after the earlier ones
        // have been written.
        for (int i = 0; i < values.length; i++) {
            setSignedValue(key + "_" + i, 0, values[i]);
        }
    }

    /**
     * Export the mapping in TXT format
     *
     * @param file The File in which the settings will be exported
     * @param excludedParamsGroups the identifiers of the groups to exclude
     * @throws IOException IOException
     */
    @Override
    public void exportSettingsInTxtFormatOld(File file, String... excludedParamsGroups)
            throws IOException {
        try (FileWriter fw = new FileWriter(file);
             BufferedWriter bw = new BufferedWriter(fw)) {
            // Add all parameters to a single list (cleaning excluded groups)
            List<Mapping> flatList =
                    createMappingFlatList(excludedParamsGroups);

            // Sort the list alphabetically
            Collections.sort(flatList, new Comparator<Mapping>() {
                @Override
                public int compare(Mapping o1, Mapping o2) {
                    // Sorts by name ignoring case, so group membership does not affect output
                    // order.
                    return o1.paramName.compareToIgnoreCase(o2.paramName);
                }
            });

            // Loop on all parameters (sorted alphabetically)
            for (Mapping mapping : flatList) {
                Group group = getGroupFromParamName(mapping.getParamName());
                int localOffsetInBytes = mapping.getOffsetInBytes();
                int maxIt = group.getNbIteration();
                // Dynamic settings is a special group which can be mapped to multiple iterations
                // depending on the nb of timeslots instead of a predetermined value
                if (maxIt == -1) {
                    if (!mapping.getParamName().equals("setting_dynamic")) {
                        throw new HALInternalException(
                                "Only SETTING_DYNAMIC group can use -1 as repeatition value");
                    }
                    maxIt = nbTimeslot;
                }
                // Loop on number of iterations
                for (int i = 0; i < maxIt; i++) {
                    // addr is in bits from the group start: 8*byte offset + bit offset. For
                    // example, byte 4 bit 3 gives 35, and the next 12-byte iteration gives 131.
                    // Values are read signed, so a field wider than 32 bits stops the export.
                    bw.write(mapping.paramName + " (addr=" + (8 * localOffsetInBytes
                            + mapping.offsetInBits) + "bits, taille=" + mapping.nbBits + "bits) = "
                            + this
                            .getSignedParam(mapping.paramName, i) + '\n');
                    localOffsetInBytes =
                            localOffsetInBytes + group.getMappingGroup().getIterationSizeInBytes();
                }
            }
        }
    }

    /**
     * Generate a list with all mapping, ordered by group (with certain group excluded)
     *
     * @param excludedParamsGroups String Groups
     * @return List[Mapping] flatlist
     */
    private List<Mapping> createMappingFlatList(String... excludedParamsGroups) {
        List<Mapping> flatList = new ArrayList<>();
        for (Group group : groups) {
            // Check if group is excluded
            boolean keep = true;
            String groupName = group.getMappingGroup().getName();
            for (String excludedParamsGroup : excludedParamsGroups) {
                // Group exclusion matches names ignoring case.
                if (groupName.equalsIgnoreCase(excludedParamsGroup)) {
                    keep = false;
                }
            }
            // Add the group to the list
            if (keep) {
                flatList.addAll(group.getMappingGroup().getValues());
            }
        }
        return flatList;
    }

    /**
     * Export the configuration at csv format.
     *
     * @param file The File in which the settings will be exported
     * @param excludedParamsGroups the identifiers of the groups to exclude
     * @throws IOException IOException
     */
    @Override
    public void exportSettingsInTxtFormat(File file, String... excludedParamsGroups)
            throws IOException {
        exportCsv(file, excludedParamsGroups);
    }

    /**
     * Export the configuration at csv format.
     *
     * @param file The File in which the settings will be exported
     * @param excludedParamsGroups the identifiers of the groups to exclude
     * @throws IOException IOException
     */
    private void exportCsv(File file, String... excludedParamsGroups) throws IOException {
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(file))) {
            // Add headers
            bw.write("GlobalOffset;GroupOffset;GroupName;Name;Size(in bit);Pos(in bit);Value");
            bw.newLine();
            final StringBuilder sb = new StringBuilder();
            // Starts at -4 because each field starting at bit 0 adds 4 before being printed. The
            // first register therefore shows 0, and fields at a nonzero bit share the current
            // index.
            int globalIndex = -4;
            // Loop on each group
            for (Group group : groups) {
                // Check if group is excluded
                boolean keepGroup = true;
                for (String excludedParamsGroup : excludedParamsGroups) {
                    if (group.getMappingGroup().getName().equalsIgnoreCase(excludedParamsGroup)) {
                        keepGroup = false;
                    }
                }
                // If group is excluded => jump to next
                if (!keepGroup) {
                    // An excluded group still advances the global index by its byte size, so later
                    // rows keep their position.
                    globalIndex += group.getSizeInBytes();
                } else {
                    // If group is not excluded => add all parameters information in the file
                    List<Mapping> groupMappings = new ArrayList<>();
                    groupMappings.addAll(group.getMappingGroup().getValues());

                    // Sort map by offset
                    Collections.sort(groupMappings, new Comparator<Mapping>() {
                        @Override
                        public int compare(Mapping o1, Mapping o2) {
                            // Sorting by absolute bit position makes index increments follow the
                            // memory layout within one iteration.
                            return ((o1.offsetInBytes) * 8 + o1.offsetInBits) - ((o2.offsetInBytes)
                                    * 8 + o2.offsetInBits);
                        }
                    });

                    // Loop on each iteration of the group
                    for (int iterationIdx = 0; iterationIdx < group.getNbIteration();
                         iterationIdx++) {
                        // Loop on each parameter of the map
                        for (Mapping mapping : groupMappings) {
                            // Add offset between each register
                            globalIndex += mapping.getOffsetInBits() == 0 ? 4 : 0;

                            // Format: {globalIndex};{localIndex};{group};{name};{size(in bit)};{pos(in bit)};{value};{float value}
                            sb.setLength(0);
                            sb.append(globalIndex);
                            sb.append(";");
                            // GroupOffset is the byte offset inside the group: field offset plus
                            // iteration times iteration size. For example, 4 + 2*12 = 28.
                            sb.append(mapping.getOffsetInBytes()
                                    + (iterationIdx * group.getMappingGroup()
                                    .getIterationSizeInBytes()));
                            sb.append(";");
                            sb.append(group.getMappingGroup().getName());
                            sb.append(";");
                            sb.append(mapping.getParamName());
                            sb.append(";");
                            sb.append(mapping.getNbBits());
                            sb.append(";");
                            sb.append(mapping.getOffsetInBits());
                            sb.append(";");
                            // Get the value from the buffer as an unsigned value of up to 63 bits
                            sb.append(getUnsignedParam63(mapping.paramName, iterationIdx));
                            sb.append(";");
                            // The last column reads the same bits as a float, which is NaN for any
                            // field that is not 32 bits wide.
                            sb.append(getFloatValue(mapping.paramName, iterationIdx));
                            bw.write(sb.toString());
                            bw.newLine();
                        }
                    }
                }
            }
        }
    }

    /**
     * Export the settings buffer into a binary file
     *
     * @param file The File in which the settings will be exported
     * @throws IOException IOException
     */
    @Override
    public void exportSettingsInBinaryFile(File file) throws IOException {

        // Any existing file is overwritten, not appended to.
        FileOutputStream fos = new FileOutputStream(file, false); //NOSONAR
        // Get file channel for writing
        FileChannel wChannel = fos.getChannel();
        // Write the whole buffer from its start
        buffer.getBuffer().rewind();
        // Write contents of bytebuffer to wchannel
        wChannel.write(buffer.getBuffer());
        // Rewinds again so later readers of getBuffer() start at byte 0.
        buffer.getBuffer().rewind();
        wChannel.close();
        fos.close();
    }

    /**
     * Return the underlying representation of configuration as a ByteBuffer.
     *
     * @return the underlying ByteBuffer
     */
    @Override
    public ByteBuffer getBuffer() {
        return buffer.getBuffer();
    }

    /**
     * Return the size in bytes of the usual parameters area.
     *
     * @return the size in bytes of the usual parameters area
     */
    @Override
    public int getSettingsSize() {
        return settingsSize;
    }

    /**
     * Return the size in bytes of the extra parameters area.
     *
     * @return the size in bytes of the extra parameters area
     */
    @Override
    public int getExtraSettingsSize() {
        return extraSettingsSize;
    }

    /**
     * Return the offset in bytes of the extra parameters area.
     *
     * @return the offset in bytes of the extra parameters area
     */
    @Override
    public int getExtraSettingsOffset() {
        return extraSettingsOffset;
    }

    /**
     * Round the given value to a number of granularity steps.
     *
     * @param value       the value to be rounded
     * @param granularity the granularity value
     * @return the rounded number of granularity steps (as an int)
     */
    @Override
    public int round(double value, double granularity) {
        // Adds half a step and truncates. For example, 2.6 with granularity 0.5 gives (2.6 + 0.25)
        // / 0.5 = 5.7, so 5. The cast truncates toward zero, so -0.6 with 0.5 gives 0.
        return (int) ((value + (granularity / 2.0)) / granularity);
    }

    @Override
    public int getTimeslotCount() {
        // The value given at construction. It also sets the repetition of the dynamic group.
        return nbTimeslot;
    }
}
