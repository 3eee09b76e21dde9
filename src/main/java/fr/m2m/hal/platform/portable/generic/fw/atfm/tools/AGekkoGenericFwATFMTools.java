/*
 * Abstract base for the firmware ATFM tools: it keeps the firmware ATFM properties passed at
 * construction and hands them to subclasses through a protected getter, on top of the generic
 * tools base.
 */
package fr.m2m.hal.platform.portable.generic.fw.atfm.tools;

import fr.m2m.hal.fw.properties.IGenericFwATFMProperties;
import fr.m2m.hal.fw.tools.atfm.IFwATFMTools;
import fr.m2m.hal.platform.portable.generic.fw.generic.tools.AGekkoGenericFwGenericTools;

public abstract class AGekkoGenericFwATFMTools extends AGekkoGenericFwGenericTools implements IFwATFMTools {
	/** FW properties */
	private final IGenericFwATFMProperties fwProperties;
	protected AGekkoGenericFwATFMTools(final IGenericFwATFMProperties fwProperties) {
		this.fwProperties = fwProperties;
	}
	protected IGenericFwATFMProperties getFwProperties() {
		return this.fwProperties;
	}
}
