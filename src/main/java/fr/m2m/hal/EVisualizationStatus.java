/*
 * Visualization state: no data yet, data ready, or an error.
 */
package fr.m2m.hal;

public enum EVisualizationStatus {
	NO_DATA,
	DATA_READY,
	ERROR,
}
