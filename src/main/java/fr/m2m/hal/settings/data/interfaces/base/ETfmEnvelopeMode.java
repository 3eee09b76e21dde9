/*
 * Plain constants, returned by ISalvoTFM.getEnvelopeMode for each TFM salvo.
 */
package fr.m2m.hal.settings.data.interfaces.base;

/**
 * Envelope detection of the TFM image: none, along the columns or along the rows.
 */
public enum ETfmEnvelopeMode {
	OFF,
	COLUMN,
	ROW,
}
