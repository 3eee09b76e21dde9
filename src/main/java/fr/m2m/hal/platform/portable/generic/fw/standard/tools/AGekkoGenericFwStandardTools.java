/*
 * Abstract base for the standard firmware tools: it keeps the standard firmware properties passed
 * to its constructor and gives subclasses read access through a getter, adding nothing else to the
 * generic tools it extends.
 */
package fr.m2m.hal.platform.portable.generic.fw.standard.tools;

import fr.m2m.hal.fw.properties.IGekkoGenericFwStandardProperties;
import fr.m2m.hal.fw.tools.standard.IFwStandardTools;
import fr.m2m.hal.platform.portable.generic.fw.generic.tools.AGekkoGenericFwGenericTools;

public abstract class AGekkoGenericFwStandardTools extends AGekkoGenericFwGenericTools implements IFwStandardTools
{
    private final IGekkoGenericFwStandardProperties fwProperties;

    protected AGekkoGenericFwStandardTools(final IGekkoGenericFwStandardProperties fwProperties)
    {
        this.fwProperties = fwProperties;
    }

    protected IGekkoGenericFwStandardProperties getFwProperties()
    {
        return this.fwProperties;
    }
}
