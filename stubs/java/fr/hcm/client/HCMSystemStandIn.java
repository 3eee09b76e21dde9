/*
 * Stand-in for the HCM service: it keeps the power-save mode that it is given and reports its
 * state, so that a platform can run without the real service.
 */
package fr.hcm.client;

import fr.hcm.client.services.powerManagement.EnumPowerSaveMode;

public class HCMSystemStandIn implements IHCMSystem
{
	private EnumPowerSaveMode powerSaveMode = EnumPowerSaveMode.PSM_None;
	private boolean initialized = true;

	@Override
	public synchronized boolean setPowerSaveMode(final EnumPowerSaveMode mode)
	{
		if (!initialized)
			return false;
		powerSaveMode = mode;
		return true;
	}

	public synchronized EnumPowerSaveMode getPowerSaveMode()
	{
		return powerSaveMode;
	}

	@Override
	public synchronized boolean isFullyInitialized()
	{
		return initialized;
	}

	@Override
	public void terminateToggleApp()
	{
	}

	@Override
	public synchronized void terminate()
	{
		initialized = false;
	}
}
