/*
 * The message is the name of the file being exported, and the failure is kept as the cause.
 */
package fr.m2m.hal.exceptions;

/**
 * A settings export that failed, with the file in progress.
 */
public class HALExportSettingsException extends HALException {
	private static final long serialVersionUID = 1L;

	public HALExportSettingsException(String file, Throwable cause) { super(file, cause); }
}
