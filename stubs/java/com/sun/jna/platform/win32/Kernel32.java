package com.sun.jna.platform.win32;

import java.io.File;

/**
 * Stand-in for jna-platform's Kernel32 (the Windows kernel calls that the platform makes). A named
 * event is a file named after the event in the temp folder ($TMPDIR, else java.io.tmpdir); the
 * child process signals it by creating that file.
 */
public class Kernel32 {
	public static final Kernel32 INSTANCE = new Kernel32();

	public int GetCurrentProcessId() {
		return (int) ProcessHandle.current().pid();
	}

	/**
	 * Ignores securityAttributes, manualReset and initialState: the event always starts
	 * unsignalled and a wait never resets it, unlike Windows auto-reset events.
	 */
	public WinNT.HANDLE CreateEvent(final Object securityAttributes, final boolean manualReset, final boolean initialState, final String name) {
		final String tmp = System.getenv("TMPDIR");
		final WinNT.HANDLE event = new WinNT.HANDLE(new File(tmp != null ? tmp : System.getProperty("java.io.tmpdir"), name));
		// The platform creates its events unsignalled.
		event.file.delete();
		return event;
	}

	/**
	 * Polls for the event file up to the timeout (ms).
	 * @return 0 (WAIT_OBJECT_0) once signalled, 258 (WAIT_TIMEOUT) past the timeout, -1
	 *         (WAIT_FAILED) if interrupted
	 */
	public int WaitForSingleObject(final WinNT.HANDLE handle, final int milliseconds) {
		final long end = System.currentTimeMillis() + milliseconds;
		while(!handle.file.exists()) {
			if(System.currentTimeMillis() >= end) {
				return 258;
			}
			try {
				Thread.sleep(10);
			}
			catch(final InterruptedException e) {
				Thread.currentThread().interrupt();
				return -1;
			}
		}
		return 0;
	}

	public boolean CloseHandle(final WinNT.HANDLE handle) {
		return !handle.file.exists() || handle.file.delete();
	}
}
