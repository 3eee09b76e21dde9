/*
 * Binds the Gekko ATFM tools to the given firmware properties, adding no behaviour beyond the
 * generic ATFM tools.
 */
package fr.m2m.hal.platform.portable.gekko.fw.atfm.tools;

import fr.m2m.hal.fw.properties.IGenericFwATFMProperties;
import fr.m2m.hal.platform.portable.generic.fw.atfm.tools.AGekkoGenericFwATFMTools;

public class GekkoFwATFMTools extends AGekkoGenericFwATFMTools {

	public GekkoFwATFMTools(IGenericFwATFMProperties fwProperties) {
		super(fwProperties);
	}

}
