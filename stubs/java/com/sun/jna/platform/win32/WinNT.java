package com.sun.jna.platform.win32;

import java.io.File;

/**
 * Stand-in for jna-platform's WinNT: only the handle type of the Kernel32 stand-in.
 */
public interface WinNT {
	/**
	 * A named event: the file named after the event in the temp folder, present while signalled.
	 */
	class HANDLE {
		/**
		 * A file here, not JNA's native pointer.
		 */
		final File file;

		HANDLE(final File file) {
			this.file = file;
		}
	}
}
