/*
 * Sets the frame version handed to the generic standard properties to 0b1011, decimal 11, and
 * inherits everything else.
 */
package fr.m2m.hal.platform.portable.gekko.fw.standard.properties;

import fr.m2m.hal.platform.portable.generic.fw.standard.properties.GekkoGenericFwStandardProperties;

public class GekkoFwStandardProperties extends GekkoGenericFwStandardProperties {

	private static final int FRAME_VERSION = 0b1011;
	
	public GekkoFwStandardProperties() {
		super(FRAME_VERSION);
	}

}
