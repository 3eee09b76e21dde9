/*
 * Binds the Gekko standard-firmware tools to the given firmware properties, adding no behaviour
 * beyond the generic standard tools.
 */
package fr.m2m.hal.platform.portable.gekko.fw.standard.tools;

import fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties;
import fr.m2m.hal.platform.portable.generic.fw.standard.tools.AGekkoGenericFwStandardTools;

public class GekkoFwStandardTools extends AGekkoGenericFwStandardTools {

	public GekkoFwStandardTools(IGekkoGenericFwStandardProperties fwProperties) {
		super(fwProperties);
	}

}
