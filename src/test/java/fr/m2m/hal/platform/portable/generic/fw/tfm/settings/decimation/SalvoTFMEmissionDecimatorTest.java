/*
 * Checks that the emission decimator exposes a subset of a TFM salvo's own timeslot objects. Also
 * checks that the salvo aggregator view reads its salvoes from a list the caller owns, while it
 * delegates trigger and saturation settings to the wrapped data.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.settings.decimation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.m2m.hal.settings.data.implementations.base.SalvoTFM;
import fr.m2m.hal.settings.data.implementations.base.TimeslotTFM;
import fr.m2m.hal.settings.data.implementations.base.Trigger;
import fr.m2m.hal.settings.data.implementations.full.FullSettingsDataGeneric;
import fr.m2m.hal.settings.data.interfaces.base.EStream;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.tools.SettingsGeneratorDataTools;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class SalvoTFMEmissionDecimatorTest
{
	/**
	 * Each slot gets its own TimeslotTFM, so assertSame can tell which source slot the decimator
	 * returns.
	 */
	private static SalvoTFM salvo(final int timeslotCount)
	{
		final SalvoTFM salvo = new SalvoTFM(timeslotCount);
		for (int i = 0; i < timeslotCount; i++)
			salvo.timeslots[i] = new TimeslotTFM();
		return salvo;
	}

	/**
	 * kept lists the expected source indices in order, and the decimator must return those same
	 * objects, not copies.
	 */
	private static void assertKept(final int timeslotCount, final int factor, final int... kept)
	{
		final SalvoTFM salvo = salvo(timeslotCount);
		final SalvoTFMEmissionDecimator decimator = new SalvoTFMEmissionDecimator(salvo, factor);
		assertEquals(kept.length, decimator.getTimeslotCount());
		for (int i = 0; i < kept.length; i++)
			assertSame(salvo.timeslots[kept[i]], decimator.getTimeslot(i));
	}

	@Test
	void keepsEveryNthTimeslotAndAtLeastTwo()
	{
		// The count is timeslotCount / factor, floored: 10 / 3 gives 3 slots and 8 / 4 gives 2.
		assertKept(10, 3, 0, 3, 6);
		assertKept(8, 4, 0, 4);
		// 5 / 3 floors to 1 and is raised to two, still on stride 3; 3 / 4 floors to 0, and the
		// two slots kept are then 0 and 1.
		assertKept(5, 3, 0, 3);
		assertKept(3, 4, 0, 1);
	}

	@Test
	void salvoAgregatorSubstitutesTheDecimatedSalvoesAndKeepsTheRest()
	{
		final SalvoTFM full = salvo(8);
		final FullSettingsDataGeneric data = new FullSettingsDataGeneric();
		data.salvoes.add(full);
		data.trigger = new Trigger();
		data.isSaturationDetectionEnabled[EStream.STORAGE.ordinal()] = true;
		final List<ISalvoBase> salvoes = new ArrayList<>();
		// The view is built while the list is still empty and the decimator is added after, so the
		// view must read the list on each call rather than copy it.
		final FullSettingsDataGenericSalvoAgregator view = new FullSettingsDataGenericSalvoAgregator(data, salvoes);
		salvoes.add(new SalvoTFMEmissionDecimator(full, 4));

		// 8 timeslots decimated by 4 leave 2.
		assertEquals(2, SettingsGeneratorDataTools.totalTimeslotCount(view));
		assertSame(data.trigger, view.getTrigger());
		assertTrue(view.isSaturationDetectionEnabled(EStream.STORAGE));
		// The clone is the wrapped settings', with every timeslot.
		assertEquals(8, SettingsGeneratorDataTools.totalTimeslotCount(view.cloneSettings()));
	}
}
