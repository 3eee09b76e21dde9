/*
 * Holds the fixed location of a parameter within one iteration; the fields are package-visible so
 * MappingGroup and Group read them directly.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

/**
 * Position of one parameter inside one iteration of its group: the byte offset of its 32-bit word,
 * the bit offset in that word and the width in bits.
 */
public class Mapping {

    final String paramName;
    /**
     * Relative to the start of an iteration, not to the start of the buffer.
     */
    final int offsetInBytes;
    final int offsetInBits;
    final int nbBits;

    public Mapping(String paramName, int offsetInBytes, int offsetInBits, int nbBits) {
        this.paramName = paramName;
        this.offsetInBytes = offsetInBytes;
        this.offsetInBits = offsetInBits;
        this.nbBits = nbBits;
    }

    public String getParamName() {
        return paramName;
    }

    public int getOffsetInBytes() {
        return offsetInBytes;
    }

    public int getOffsetInBits() {
        return offsetInBits;
    }

    public int getNbBits() {
        return nbBits;
    }
}
