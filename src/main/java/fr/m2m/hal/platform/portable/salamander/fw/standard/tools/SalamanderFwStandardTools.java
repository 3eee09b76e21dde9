/*
 * Binds the generic standard firmware tools to the given standard firmware properties and adds no
 * behaviour of its own.
 */
package fr.m2m.hal.platform.portable.salamander.fw.standard.tools;

import fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties;
import fr.m2m.hal.platform.portable.generic.fw.standard.tools.AGekkoGenericFwStandardTools;

public class SalamanderFwStandardTools extends AGekkoGenericFwStandardTools {

	public SalamanderFwStandardTools(IGekkoGenericFwStandardProperties fwProperties) {
		super(fwProperties);
	}

}
