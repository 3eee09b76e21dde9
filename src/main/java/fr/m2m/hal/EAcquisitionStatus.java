/*
 * Acquisition outcome: no error, a full disk, or a failed record or lossless stream.
 */
package fr.m2m.hal;

public enum EAcquisitionStatus {
	NO_ERROR,
	DISK_FULL,
	RECORD_STREAM_ERROR,
	LOSSLESS_STREAM_ERROR,
}
