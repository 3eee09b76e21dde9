/*
 * Stand-in for the outside HCM system client (fr.hcm.client.IHCMSystem): the hardware control
 * service that a caller hands to a platform. Only the members that the HAL calls.
 */
package fr.hcm.client;

import fr.hcm.client.services.powerManagement.EnumPowerSaveMode;

public interface IHCMSystem
{
	boolean setPowerSaveMode(EnumPowerSaveMode mode);

	boolean isFullyInitialized();

	void terminateToggleApp();

	void terminate();
}
