/*
 * Places one mapping group in the settings buffer by pairing its parameter layout with the offset
 * of its first iteration and an iteration count, from which the group's total size and its
 * parameter counts follow.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

/**
 * A mapping group laid out in the settings buffer: where its first iteration starts and how many
 * iterations follow.
 */
public class Group {

    private final MappingGroup mappingGroup;
    private final int positionOfFirstIteration;
    private final int nbIteration;

    public Group(MappingGroup mappingGroup, int positionOfFirstIteration, int nbIteration) {
        this.mappingGroup = mappingGroup;
        this.positionOfFirstIteration = positionOfFirstIteration;
        this.nbIteration = nbIteration;
    }

    public MappingGroup getMappingGroup() {
        return mappingGroup;
    }

    public int getPositionOfFirstIteration() {
        return positionOfFirstIteration;
    }

    public int getNbIteration() {
        return nbIteration;
    }

    public int getSizeInBytes() {
        // Iterations are packed back to back: a 12-byte iteration repeated 4 times takes 48 bytes.
        return mappingGroup.getIterationSizeInBytes() * nbIteration;
    }

    /**
     * @return the number of parameters of this group whose name contains the pattern
     */
    public int countParam(String pattern) {
        int count = 0;
        for (Mapping mapping : mappingGroup.getValues()) {
            // A case-sensitive substring test, so an empty pattern counts every parameter.
            if (mapping.paramName.contains(pattern)) {
                count++;
            }
        }
        return count;
    }
}
