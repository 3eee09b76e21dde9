package fr.m2m.hal.platform.portable.mantis.fw.standard.tools;

import fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties;
import fr.m2m.hal.platform.portable.generic.fw.standard.tools.AGekkoGenericFwStandardTools;

/**
 * Specific firmware operation tools for firmware Gekko STANDARD variant for platform Mantis.
 * 
 */
public class MantisFwStandardTools extends AGekkoGenericFwStandardTools {
	/**
	 * Adds nothing to the base class; the firmware properties are passed through unchanged.
	 */
	public MantisFwStandardTools(IGekkoGenericFwStandardProperties fwProperties) {
		super(fwProperties);
	}
}
