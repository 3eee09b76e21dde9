/*
 * Collects the mappings of one settings group by parameter name and updates the iteration size as
 * each one is added; default iteration buffers are attached afterwards.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of one settings group, by name, with the default values of each iteration.
 */
public class MappingGroup {

    final String name;
    /**
     * Iteration follows insertion order, and adding a name again replaces its mapping in its first
     * place.
     */
    private final Map<String, Mapping> mappings = new LinkedHashMap<>();
    /**
     * Null until setDefaultIterationValues is called.
     */
    private ByteBuffer[] defaultIterationValues;
    private int iterationSizeInBytes;

    public MappingGroup(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void add(Mapping mapping) {
        mappings.put(mapping.paramName, mapping);
        // The size grows to cover the furthest word and never shrinks: mappings at bytes 0 and 8
        // give 12 even with nothing at 4, and a replaced mapping's old word still counts.
        iterationSizeInBytes = Math.max(iterationSizeInBytes, mapping.offsetInBytes + 4);
    }

    /**
     * @return the mapping of the parameter, or null if this group does not hold it
     */
    public Mapping get(String paramName) {
        return mappings.get(paramName);
    }

    public Collection<Mapping> getValues() {
        return mappings.values();
    }

    /**
     * One iteration ends with the last 32-bit word used by a parameter.
     */
    public int getIterationSizeInBytes() {
        return iterationSizeInBytes;
    }

    /**
     * One buffer per iteration; iterations beyond the array reuse the first one.
     */
    public void setDefaultIterationValues(ByteBuffer[] defaultIterationValues) {
        this.defaultIterationValues = defaultIterationValues;
    }

    public ByteBuffer[] getDefaultIterationValues() {
        return defaultIterationValues;
    }
}
