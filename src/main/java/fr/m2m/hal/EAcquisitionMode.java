/*
 * Acquisition modes, each fixed as recording or not; the paused and snapshot recording modes still
 * count as recording.
 */
package fr.m2m.hal;

public enum EAcquisitionMode {
	VISUALIZATION(false),
	VISUALIZATION_WITH_LOSSLESS(false),
	RECORDING(true),
	RECORDING_PAUSED(true),
	RECORDING_SNAPSHOT(true),
	;

	private final boolean recordingMode;

	private EAcquisitionMode(final boolean recordingMode) {
		this.recordingMode = recordingMode;
	}

	/**
	 * True for the modes that write a record file.
	 */
	public boolean isRecordingMode() {
		return recordingMode;
	}
}
