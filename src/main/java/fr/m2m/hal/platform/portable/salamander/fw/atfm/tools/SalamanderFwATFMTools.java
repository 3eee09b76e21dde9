/*
 * Binds the generic ATFM firmware tools to the given ATFM firmware properties and adds no
 * behaviour of its own.
 */
package fr.m2m.hal.platform.portable.salamander.fw.atfm.tools;

import fr.m2m.hal.fw.properties.IGenericFwATFMProperties;
import fr.m2m.hal.platform.portable.generic.fw.atfm.tools.AGekkoGenericFwATFMTools;

public class SalamanderFwATFMTools extends AGekkoGenericFwATFMTools {

	public SalamanderFwATFMTools(IGenericFwATFMProperties fwProperties) {
		super(fwProperties);
	}

}
