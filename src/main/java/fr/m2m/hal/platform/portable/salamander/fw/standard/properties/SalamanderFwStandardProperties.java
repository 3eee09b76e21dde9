/*
 * Standard firmware properties that hand the generic base the fixed frame version 11 on every
 * construction.
 */
package fr.m2m.hal.platform.portable.salamander.fw.standard.properties;

import fr.m2m.hal.platform.portable.generic.fw.standard.properties.GekkoGenericFwStandardProperties;

public class SalamanderFwStandardProperties extends GekkoGenericFwStandardProperties {

	private static final int FRAME_VERSION = 11;

	public SalamanderFwStandardProperties() {
		super(FRAME_VERSION);
	}

}
