/*
 * Wraps the TFM writer so that each active reception bit lands on a mux entry. A MuxConstraint
 * keeps each timeslot's entry use across calls until resetMuxConstraint. Only the active-channel
 * write is remapped here. Other per-channel writes are not overridden and reach the parent with
 * the real channel.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.settings;

import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.IBufferMapperSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.MuxConstraint;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.Tools;

/**
 * TFM settings writer of a platform whose PA reception goes through a mux of receptionChannelCount
 * entries: the active reception channel bits are those of the mux entries, and two real channels
 * on one entry are refused in a timeslot (see {@link MuxConstraint}). The PA layout follows the PA
 * channel count (64 channels or 128).
 */
public class GenericFwTFMWithMuxSettingsBufferWriter extends GekkoGenericFwTFMSettingsBufferWriter implements IGenericFwTFMWithMuxSettingsBufferWriter
{
	private final MuxConstraint muxConstraint;

	public GenericFwTFMWithMuxSettingsBufferWriter(IBufferMapperSupport support, IGekkoFwTFMProperties fwProperties, int receptionChannelCount,
			int countOfPAChannelMax, IPlatformProperties platformProperties)
	{
		// Any PA channel count above 64 picks the 128-channel layout, and 64 or fewer picks the
		// 64-channel one (96 gives PA_128).
		super(support, fwProperties, countOfPAChannelMax > 64 ? Tools.EPAType.PA_128 : Tools.EPAType.PA_64, platformProperties);
		// The mux is sized by receptionChannelCount, independently of the PA layout chosen above.
		this.muxConstraint = new MuxConstraint(receptionChannelCount);
	}

	@Override
	public void resetMuxConstraint(int timeslotCount)
	{
		this.muxConstraint.reset(timeslotCount);
	}

	@Override
	public void set_dynamicParam_sum_active_ch(int timeslotIdx, int channel, boolean active)
	{
		// setActive records the channel for the timeslot before the parent writes the bit at the
		// entry it returns.
		super.set_dynamicParam_sum_active_ch(timeslotIdx, this.muxConstraint.setActive(timeslotIdx, channel, active), active);
	}
}
