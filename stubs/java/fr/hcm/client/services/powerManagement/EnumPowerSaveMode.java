/*
 * Stand-in for the outside HCM system client: the power-save modes that the HAL asks for.
 */
package fr.hcm.client.services.powerManagement;

public enum EnumPowerSaveMode
{
	/** Power saving off. */
	PSM_None,
	/** Ultrasound part powered down. */
	PSM_NoUS,
}
