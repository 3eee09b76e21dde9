/*
 * Gives Gekko TFM firmware a tools class with no logic of its own, passing its TFM properties
 * straight to AGekkoGenericFwTFMTools.
 */
package fr.m2m.hal.platform.portable.gekko.fw.tfm.tools;

import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.platform.portable.generic.fw.tfm.tools.AGekkoGenericFwTFMTools;

public class GekkoFwTFMTools extends AGekkoGenericFwTFMTools
{

	////////////////////////////////////////////////////

	public GekkoFwTFMTools(IGekkoFwTFMProperties fwProperties)
	{
		super(fwProperties);
	}

}
