/*
 * Reads and writes ints, floats and bit fields at absolute byte offsets of a settings ByteBuffer.
 * The bit-field puts check the value's range first, then rewrite only their bits of the enclosing
 * 32-bit word through a shared mask helper; the getters shift or mask that same word. The static
 * put serves default iteration buffers that are not wrapped in an instance.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

import fr.m2m.hal.exceptions.HALInvalidValueException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Absolute access to the fields of a settings buffer, in the native byte order. A custom field is
 * nbBits bits of the 32-bit word that starts at byteOffset, from bit bitOffset (bit 0 is the least
 * significant bit of the word). Several fields share one word, so the custom puts read the word,
 * replace only their bits and write it back.
 */
public class BufferIO {

    /**
     * Only absolute gets and puts are used, so the buffer's position and limit are never moved
     * here.
     */
    private final ByteBuffer buffer;

    /**
     * The buffer is switched to the native order: the default iteration values and the ATFM profile
     * block are written in that order too.
     */
    public BufferIO(ByteBuffer buffer) {
        // order() switches the caller's buffer itself and returns it, so the caller sees the
        // native order too.
        this.buffer = buffer.order(ByteOrder.nativeOrder());
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }

    public void putInt(int byteOffset, int value) {
        buffer.putInt(byteOffset, value);
    }

    public int getInt(int byteOffset) {
        return buffer.getInt(byteOffset);
    }

    public void putFloat(int byteOffset, float value) {
        buffer.putFloat(byteOffset, value);
    }

    public float getFloat(int byteOffset) {
        return buffer.getFloat(byteOffset);
    }

    /**
     * Writes a signed value: it must lie in -2^(nbBits-1) .. 2^(nbBits-1)-1.
     *
     * @throws HALInvalidValueException if the value does not fit
     */
    public void putSignedCustom(int byteOffset, int bitOffset, int nbBits, int value) {
        // Bounds are computed in long, so 32 bits gives -2^31 .. 2^31-1 without overflow; 4 bits
        // allows -8 .. 7.
        checkRange(value, -(1L << (nbBits - 1)), (1L << (nbBits - 1)) - 1, nbBits);
        putBits(buffer, byteOffset, bitOffset, nbBits, value);
    }

    /**
     * Writes an unsigned value: it must lie in 0 .. 2^nbBits-1.
     *
     * @throws HALInvalidValueException if the value does not fit
     */
    public void putUnsignedCustom(int byteOffset, int bitOffset, int nbBits, int value) {
        // For 4 bits this allows 0 .. 15; a negative value is always rejected.
        checkRange(value, 0, (1L << nbBits) - 1, nbBits);
        putBits(buffer, byteOffset, bitOffset, nbBits, value);
    }

    /**
     * Reads a field and extends its sign bit.
     */
    public int getSignedCustom(int byteOffset, int bitOffset, int nbBits) {
        // The left shift puts the field's top bit at bit 31 and the arithmetic right shift brings
        // it down with the sign copied: word 0xF0, bitOffset 4 and nbBits 4 give 0xF0000000 >> 28
        // = -1.
        return buffer.getInt(byteOffset) << (32 - bitOffset - nbBits) >> (32 - nbBits);
    }

    public int getUnsignedCustom(int byteOffset, int bitOffset, int nbBits) {
        // The cast keeps the low 32 bits, so a 32-bit field at or above 2^31 comes back negative.
        return (int) getUnsignedCustom63(byteOffset, bitOffset, nbBits);
    }

    /**
     * Reads a field as an unsigned long, so a 32-bit field stays positive.
     */
    public long getUnsignedCustom63(int byteOffset, int bitOffset, int nbBits) {
        // Widening to an unsigned long first lets a 32-bit field use the mask (1L << 32) - 1; with
        // int arithmetic 1 << 32 wraps to 1 and the mask would be 0.
        return (Integer.toUnsignedLong(buffer.getInt(byteOffset)) >>> bitOffset) & ((1L << nbBits) - 1);
    }

    /**
     * Writes a default value into an iteration buffer. A default is a bit pattern, so it may be
     * given signed or unsigned: it must lie in -2^(nbBits-1) .. 2^nbBits-1 (any int for 32 bits).
     * The buffer is switched to the native order.
     *
     * @throws HALInvalidValueException if the value does not fit
     */
    public static void putSignedCustom(ByteBuffer bb, int byteOffset, int bitOffset, int nbBits, int value) {
        // The lower bound is signed and the upper one unsigned, so for 8 bits both -1 and 255 pass
        // and both store 0xFF.
        checkRange(value, -(1L << (nbBits - 1)), (1L << nbBits) - 1, nbBits);
        // The caller's buffer is switched to the native order, not a copy.
        putBits(bb.order(ByteOrder.nativeOrder()), byteOffset, bitOffset, nbBits, value);
    }

    private static void checkRange(int value, long min, long max, int nbBits) {
        if (value < min || value > max) {
            throw new HALInvalidValueException("Field of " + nbBits + " bits", value);
        }
    }

    private static void putBits(ByteBuffer bb, int byteOffset, int bitOffset, int nbBits, int value) {
        // Built in long so that 32 bits gives an all-ones mask; nbBits 3 at bitOffset 5 gives
        // 0xE0.
        int mask = (int) (((1L << nbBits) - 1) << bitOffset);
        // Bits outside the mask keep their value, and the value is masked too, so -1 in a 3-bit
        // field stores only 0b111.
        bb.putInt(byteOffset, (bb.getInt(byteOffset) & ~mask) | ((value << bitOffset) & mask));
    }
}
