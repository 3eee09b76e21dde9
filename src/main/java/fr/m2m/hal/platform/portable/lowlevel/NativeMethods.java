/*
 * Declares native entry points of the Dispatcher library: paired timer period calls, and the
 * allocation and release of page-aligned direct buffers.
 */
package fr.m2m.hal.platform.portable.lowlevel;

import java.nio.ByteBuffer;

/**
 * Native helpers of the same library as DataProviderC: timer periods and the native buffers that
 * the platform tools hand to the device.
 */
public class NativeMethods
{
	static {
		// Runs once, when the class is first initialized. System.loadLibrary throws
		// UnsatisfiedLinkError if the library is not on java.library.path.
		System.loadLibrary("Dispatcher");
	}

	//------------------------------
	/**
	 * Begins a timer period. Each call is paired with a PeriodEnd of the same argument.
	 * @return STATUS_SUCCESS, or STATUS_FAILURE for an invalid period
	 */
	public static native int PeriodBegin(int period);

	//------------------------------
	/**
	 * @return STATUS_SUCCESS, or STATUS_FAILURE when no period of this argument has begun
	 */
	public static native int PeriodEnd(int period);

	//------------------------------
	/**
	 * Allocates page-aligned native memory as a direct buffer. The GC does not free it: release it
	 * with BufferRelease.
	 * @return the buffer, null if the memory can not be allocated
	 */
	public static native ByteBuffer BufferAllocate(int size);

	//------------------------------
	/**
	 * Frees a buffer returned by BufferAllocate.
	 * @return false if the buffer does not come from BufferAllocate
	 */
	public static native boolean BufferRelease(ByteBuffer buffer);
}
