/*
 * Salamander TFM firmware tools that only pass the firmware properties up to the inherited generic
 * implementation.
 */
package fr.m2m.hal.platform.portable.salamander.fw.tfm.tools;

import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.platform.portable.generic.fw.tfm.tools.AGekkoGenericFwTFMTools;

public class SalamanderFwTFMTools extends AGekkoGenericFwTFMTools {

	public SalamanderFwTFMTools(final IGekkoFwTFMProperties fwProperties) {
		super(fwProperties);
	}
}
