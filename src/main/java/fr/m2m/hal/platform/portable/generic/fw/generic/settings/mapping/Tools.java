/*
 * Static helpers for the chunk setters. EPAType gives the layout of one word per 32 channels, and
 * set_dynamicParam_bitField uses it to change one channel's bit by reading the word from the
 * mapper and writing it back.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

import fr.m2m.hal.exceptions.HALInvalidValueException;

/**
 * Helpers shared by the chunk setters.
 */
public final class Tools {

    /**
     * Channel layout of a per-channel bit field: one 32-bit word per 32 channels, each word a
     * parameter named after the field with a suffix. PA_64: {@code <field>_lsb} for channels 0-31,
     * {@code <field>_msb} for 32-63. PA_128: {@code <field>_0} .. {@code <field>_3}.
     */
    public enum EPAType {
        PA_64("_lsb", "_msb"),
        PA_128("_0", "_1", "_2", "_3");

        private final String[] wordSuffixes;

        EPAType(String... wordSuffixes) {
            this.wordSuffixes = wordSuffixes;
        }
    }

    /**
     * Not instantiable: only the static members are used.
     */
    private Tools() {
    }

    /**
     * Sets or clears the bit of one channel in a per-channel bit field of the given iteration. The
     * word is read and written back signed, so that bit 31 survives as a negative int; the bits of
     * the other channels are kept.
     *
     * @throws HALInvalidValueException if the channel lies outside the layout
     */
    public static void set_dynamicParam_bitField(IBufferMapper mapper, EPAType paType, String baseName,
            int numIteration, int bitIndex, boolean value) {
        // The valid range is 32 times the word count: 0 to 63 for PA_64 and 0 to 127 for PA_128.
        if (bitIndex < 0 || bitIndex >= 32 * paType.wordSuffixes.length) {
            throw new HALInvalidValueException(baseName + " channel", bitIndex);
        }
        // Channel 37 with PA_64: word 37 / 32 = 1 selects "<field>_msb", and bit 37 % 32 = 5 gives
        // mask 0x20.
        String param = baseName + paType.wordSuffixes[bitIndex / 32];
        int word = mapper.getSignedParam(param, numIteration);
        int bit = 1 << (bitIndex % 32);
        mapper.setSignedValue(param, numIteration, value ? word | bit : word & ~bit);
    }
}
