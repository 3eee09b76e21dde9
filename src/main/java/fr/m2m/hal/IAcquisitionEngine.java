/*
 * Controls the acquisition and its record file: triggering, the started and recording state, and
 * keeping or deleting the recorded file.
 */
package fr.m2m.hal;

import java.io.File;

/**
 * Runs the acquisition of the opened firmware.
 */
public interface IAcquisitionEngine {
	/**
	 * External acquisition event: PauseEvent when the hardware is paused, ResumeEvent when it runs.
	 */
	enum EAcquisitionEvent {
		NoEvent,
		PauseEvent,
		ResumeEvent,
	}

	/**
	 * Fires one acquisition trigger.
	 */
	boolean doOneTrigger();

	boolean isStarted();

	boolean isRecording();

	/**
	 * Tells whether a recorded file is there to be saved or deleted.
	 */
	boolean acquisitionFileExists();

	/**
	 * Moves the recorded file to the given file, which must not exist.
	 */
	void saveAcquisitionFile(File acquisitionFile);

	void deleteAcquisitionFile();
}
