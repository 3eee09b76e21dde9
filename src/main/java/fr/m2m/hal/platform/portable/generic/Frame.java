/*
 * Wraps a byte buffer as a frame whose addresses count from the buffer's position when it was set.
 * setBuffer must be called before getBufferView, and every later setBuffer moves both the buffer
 * and the start.
 */
package fr.m2m.hal.platform.portable.generic;

import fr.m2m.hal.IFrame;
import fr.m2m.hal.access.frame.ACharacterizer;

import java.nio.ByteBuffer;

/**
 * A frame held in a buffer: a display buffer, the lossless ring at its read offset or a frame read
 * from a data file. The platform re-points the same object at each locked buffer.
 */
public class Frame implements IFrame {

	private ByteBuffer buffer;

	/**
	 * The buffer position at setBuffer time: the frame start, from which addresses count.
	 */
	private int frameStart;

	public Frame() {
	}

	public void setBuffer(ByteBuffer buffer) {
		this.buffer = buffer;
		frameStart = buffer.position();
	}

	/**
	 * A read-only view in the buffer's byte order, which leaves the buffer's position and limit
	 * unchanged.
	 */
	@Override
	public ByteBuffer getBufferView(long address, int size) {
		// With frameStart 100, an address of 10 reads from buffer index 110; the long address is
		// cast to int before the addition.
		return ACharacterizer.subBufferView(buffer, frameStart + (int) address, size);
	}
}
