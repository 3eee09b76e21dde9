package fr.m2m.hal.access.frame;

import java.nio.ByteBuffer;

/**
 * A characterizer allow to abstract bytes components as values or interpreted values.
 *
 */
public abstract class ACharacterizer {

	protected static final int BYTE_SIZE = 1, SHORT_SIZE = 2, INT_SIZE = 4, FLOAT_SIZE = 4;

	/**
	 * Get a sub-buffer view given by a position with the remainder size of the original data.
	 * @param buffer The byte buffer to create the sub buffer.
	 * @param position The position for the sub-buffer
	 * @return The sub-buffer view
	 */
	protected static ByteBuffer subBufferView(ByteBuffer buffer, int position) {
		ByteBuffer subBuffer = buffer.asReadOnlyBuffer();
		// Clearing the read-only copy makes the position count from the start of the buffer and
		// ignores the caller's position and limit, which are left unchanged.
		subBuffer.clear();
		subBuffer.position(position);
		subBuffer = subBuffer.slice();
		// A slice always starts big-endian, so the source byte order is copied back.
		subBuffer.order(buffer.order());
		return subBuffer;
	}

	/**
	 * Get a sub-buffer view given by a position with the specified size of the original data.
	 * @param buffer     The byte buffer to create the sub buffer.
	 * @param position The position for the sub-buffer
	 * @param size     The size of the sub buffer
	 * @return The sub-buffer view
	 */
	public static ByteBuffer subBufferView(ByteBuffer buffer, int position, int size) {
		ByteBuffer subBuffer = buffer.asReadOnlyBuffer();
		subBuffer.clear();
		subBuffer.position(position);
		// A position plus size beyond capacity throws IllegalArgumentException.
		subBuffer.limit(position + size);
		subBuffer = subBuffer.slice();
		subBuffer.order(buffer.order());
		return subBuffer;
	}

}
