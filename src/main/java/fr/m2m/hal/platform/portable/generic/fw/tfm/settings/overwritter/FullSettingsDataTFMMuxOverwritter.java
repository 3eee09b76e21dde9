/*
 * Builds a settings view for a TFM firmware behind a reception mux. The constructor rewrites the
 * salvo list once and gives it, with the original data, to the salvo aggregator, which serves
 * every other value. Each TFM salvo is rebuilt as a new SalvoTFM whose reception is a
 * MuxReception. MuxReception delegates everything to the salvo's reception except the channel
 * mapping. Salvoes of other kinds are passed on as the same objects.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.settings.overwritter;

import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.decimation.FullSettingsDataGenericSalvoAgregator;
import fr.m2m.hal.settings.data.implementations.base.SalvoTFM;
import fr.m2m.hal.settings.data.interfaces.base.EAverageMode;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerReception;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * TFM settings as a reception MUX receives them: a channel whose physical channel lies beyond the
 * receptionChannelCount channels received directly is received on its MUX entry, its physical
 * channel modulo muxReceptionChannelCount (with 16 entries, channel 37 on entry 5). Each TFM salvo
 * is a copy with that reception; its timeslots and TOF tables are the salvo's own, and the other
 * salvoes are kept as they are.
 */
public class FullSettingsDataTFMMuxOverwritter extends FullSettingsDataGenericSalvoAgregator
{
	public FullSettingsDataTFMMuxOverwritter(final IFullSettingsDataGeneric data, final int muxReceptionChannelCount, final int receptionChannelCount)
	{
		super(data, overwriteSalvoes(data.getSalvoes(), muxReceptionChannelCount, receptionChannelCount));
	}

	private static List<ISalvoBase> overwriteSalvoes(final List<ISalvoBase> salvoes, final int muxReceptionChannelCount, final int receptionChannelCount)
	{
		if(salvoes == null)
		{
			// A null list stays null rather than becoming an empty list.
			return null;
		}
		final List<ISalvoBase> overwritten = new ArrayList<>();
		for(final ISalvoBase salvo : salvoes)
		{
			if(salvo instanceof ISalvoTFM)
			{
				// A new SalvoTFM is built from the salvo, so its reception can be replaced without
				// assigning to the source object.
				final SalvoTFM salvoTFM = new SalvoTFM((ISalvoTFM) salvo);
				// The wrapper takes the salvo's own reception, so the mapping starts from the
				// unmapped physical channel.
				salvoTFM.transducerReception = new MuxReception(salvo.getTransducerReception(), muxReceptionChannelCount, receptionChannelCount);
				overwritten.add(salvoTFM);
			}
			else
			{
				overwritten.add(salvo);
			}
		}
		return overwritten;
	}

	/**
	 * The reception of a salvo, with the channel mapping through the MUX.
	 */
	private static final class MuxReception implements ITransducerReception
	{
		private final ITransducerReception reception;
		private final int muxReceptionChannelCount;
		private final int receptionChannelCount;

		private MuxReception(final ITransducerReception reception, final int muxReceptionChannelCount, final int receptionChannelCount)
		{
			this.reception = reception;
			this.muxReceptionChannelCount = muxReceptionChannelCount;
			this.receptionChannelCount = receptionChannelCount;
		}

		@Override
		public int getChannelMapping(final int channel)
		{
			final int physicalChannel = this.reception.getChannelMapping(channel);
			// Channels below receptionChannelCount pass through, and the others go to their
			// remainder: with both counts at 16, channel 15 stays 15 and channel 37 becomes 5. For
			// channels past the direct range, a muxReceptionChannelCount of 0 throws
			// ArithmeticException.
			return physicalChannel < this.receptionChannelCount ? physicalChannel : physicalChannel % this.muxReceptionChannelCount;
		}

		/**
		 * Every other property is delegated unchanged, so only getChannelMapping differs from the
		 * wrapped reception.
		 */
		@Override public boolean isPhasedArray() { return this.reception.isPhasedArray(); }
		@Override public Set<Integer> getActiveChannels() { return this.reception.getActiveChannels(); }
		@Override public double getSamplingFrequency() { return this.reception.getSamplingFrequency(); }
		@Override public EAverageMode getAverageMode() { return this.reception.getAverageMode(); }
		@Override public boolean isTofd() { return this.reception.isTofd(); }
	}
}
