package fr.m2m.hal;

import java.nio.ByteBuffer;

/**
 * One frame sent by the device.
 */
public interface IFrame {
	/**
	 * A view of size bytes at the given address, relative to the start of the frame.
	 */
	ByteBuffer getBufferView(long address, int size);
}
