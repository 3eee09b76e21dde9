/*
 * Checks that partial settings applied through the aggregator change only the salvo whose index
 * they carry. The salvoes returned must keep their kind and timeslots, and the caller's beans must
 * stay untouched. The fixture holds a standard salvo at index 0 and a boosted TFM salvo seen
 * through a decimator at index 1. Both share one emission transducer, so a change leaking through
 * shared beans would show in the other salvo.
 */
package fr.m2m.hal.settings.data.implementations.agregator;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.decimation.SalvoTFMEmissionDecimator;
import fr.m2m.hal.settings.data.implementations.base.Coder;
import fr.m2m.hal.settings.data.implementations.base.Gate;
import fr.m2m.hal.settings.data.implementations.base.Salvo;
import fr.m2m.hal.settings.data.implementations.base.SalvoTFM;
import fr.m2m.hal.settings.data.implementations.base.TimeslotTFM;
import fr.m2m.hal.settings.data.implementations.base.TransducerEmission;
import fr.m2m.hal.settings.data.implementations.base.Trigger;
import fr.m2m.hal.settings.data.implementations.full.FullSettingsDataGeneric;
import fr.m2m.hal.settings.data.implementations.partial.PartialSettingsAcquisitionTrigger;
import fr.m2m.hal.settings.data.implementations.partial.PartialSettingsDataStreamEnabled;
import fr.m2m.hal.settings.data.implementations.partial.PartialSettingsGain;
import fr.m2m.hal.settings.data.implementations.partial.PartialSettingsGates;
import fr.m2m.hal.settings.data.implementations.partial.PartialSettingsPRF;
import fr.m2m.hal.settings.data.implementations.partial.PartialSettingsSampling;
import fr.m2m.hal.settings.data.implementations.partial.PartialSettingsTransducerEmission;
import fr.m2m.hal.settings.data.interfaces.base.EStream;
import fr.m2m.hal.settings.data.interfaces.base.IGate;
import fr.m2m.hal.settings.data.interfaces.base.ISalvo;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;
import java.util.EnumSet;
import java.util.List;
import org.junit.jupiter.api.Test;

class FullSettingsDataGenericAgregatorTest
{
	/**
	 * JUnit 5 makes a new instance for each test method by default, so these beans and the
	 * aggregator start fresh in every test.
	 */
	private final Salvo standard = new Salvo(1);
	private final SalvoTFM tfm = new SalvoTFM(8);
	private final FullSettingsDataGeneric data = new FullSettingsDataGeneric();
	private final FullSettingsDataGenericAgregator agregator;

	FullSettingsDataGenericAgregatorTest()
	{
		// One emission object serves both salvoes: channel 0 mapped to physical 5 and pulse width
		// 100, both checked after the changes.
		final TransducerEmission emission = new TransducerEmission();
		emission.channelsMapping.put(0, 5);
		emission.pulseWidth = 100;
		standard.transducerEmission = emission;
		tfm.transducerEmission = emission;
		tfm.isBoostEnabled = true;
		// Eight timeslots decimated by 4 leave slots 0 and 4.
		for (int i = 0; i < 8; i++)
			tfm.timeslots[i] = new TimeslotTFM();
		data.salvoes.add(standard);
		// As the TFM generator configures it: the boosted salvo seen through the decimator.
		data.salvoes.add(new SalvoTFMEmissionDecimator(tfm, 4));
		data.trigger = new Trigger();
		agregator = new FullSettingsDataGenericAgregator(data);
	}

	@Test
	void eachPartialKindChangesOnlyTheSalvoItNamesKeepingItsKindAndTimeslots()
	{
		final List<IGate> gates = List.of(new Gate(1));
		agregator.setPartialSettings(new PartialSettingsPRF(0, 3e-3));
		agregator.setPartialSettings(new PartialSettingsGates(0, gates));
		// Going by the assertions below, this partial sets tension 50 and width 80; the gain
		// partial carries the analog, first and second numeric gains, then the beam balancing
		// gains.
		agregator.setPartialSettings(new PartialSettingsTransducerEmission(0, 50, 80));
		agregator.setPartialSettings(new PartialSettingsGain(1, 10, 20, 30, new double[] { 1, 2 }));
		agregator.setPartialSettings(new PartialSettingsSampling(1, 7));
		agregator.setPartialSettings(new PartialSettingsDataStreamEnabled(1, EnumSet.of(EStream.STORAGE), true));

		final ISalvo s0 = (ISalvo) agregator.getSalvoes().get(0);
		assertEquals(3e-3, s0.getPRF());
		assertEquals(gates, s0.getGates());
		assertEquals(50, s0.getTransducerEmission().getPulseTension());
		assertEquals(80, s0.getTransducerEmission().getPulseWidth());
		// The emission change keeps the rest of the transducer, here the channel mapping.
		assertEquals(5, s0.getTransducerEmission().getChannelMapping(0));
		// Settings that no partial names for salvo 0 stay at the bean default of 0.
		assertEquals(0, s0.getAnalogicGainOnElementaryChannel());
		assertEquals(0, s0.getSamplingDelay());

		final ISalvoTFM s1 = (ISalvoTFM) agregator.getSalvoes().get(1);
		// There are still two timeslots, the second being source slot 4, so the aggregated salvo
		// keeps the decimation.
		assertEquals(2, s1.getTimeslotCount());
		assertSame(tfm.timeslots[4], s1.getTimeslot(1));
		assertEquals(10, s1.getAnalogicGainOnElementaryChannel());
		assertEquals(20, s1.getFirstNumericGainOnSum());
		assertEquals(30, s1.getSecondNumericGainOnSum());
		assertArrayEquals(new double[] { 1, 2 }, s1.getBeamBalancingGains());
		assertEquals(7, s1.getSamplingDelay());
		// Enabling STORAGE also makes isFMCEnabled true, while other streams stay off.
		assertTrue(s1.isEnabled(EStream.STORAGE) && s1.isFMCEnabled());
		assertFalse(s1.isEnabled(EStream.DISPLAY_ON_REQUEST));
		// The PRF set for salvo 0 does not reach salvo 1, and neither does the width 80 written
		// through the shared transducer.
		assertEquals(0, s1.getPRF());
		assertEquals(100, s1.getTransducerEmission().getPulseWidth());

		// The caller's settings are left as they were.
		assertSame(standard, data.salvoes.get(0));
		assertEquals(0, standard.prf);
		assertEquals(0, standard.getTransducerEmission().getPulseTension());
		assertEquals(0, tfm.analogicGainOnElementaryChannel);
	}

	@Test
	void triggerChangesTheSettingsNotTheSalvoesAndABadSalvoIndexIsRejected()
	{
		final Trigger trigger = new Trigger();
		final Coder coder = new Coder();
		agregator.setPartialSettings(new PartialSettingsAcquisitionTrigger(trigger, true, coder));
		assertSame(trigger, agregator.getTrigger());
		assertSame(coder, agregator.getCoder());
		assertTrue(agregator.isAcquisitionAutoStopped());
		// The trigger partial replaces trigger, coder and auto-stop without touching the salvo
		// list.
		assertEquals(data.salvoes, agregator.getSalvoes());

		// Only indices 0 and 1 exist here, so index 2 is rejected.
		assertThrows(HALSettingsGeneratorDataInvalidException.class,
				() -> agregator.setPartialSettings(new PartialSettingsPRF(2, 1e-3)));
		// Gates do not apply to a TFM salvo: the TFM generator rejects them itself.
		agregator.setPartialSettings(new PartialSettingsGates(1, List.of()));
		assertTrue(agregator.getSalvoes().get(1) instanceof ISalvoTFM);
	}
}
