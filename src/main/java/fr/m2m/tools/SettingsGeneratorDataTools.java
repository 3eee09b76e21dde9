/*
 * Small static helpers over settings data: a timeslot count across salvoes, maximum emission and
 * reception delays, and a reciprocal conversion between pulse width and central frequency.
 */
package fr.m2m.tools;

import fr.cea.impact.core.utils.maths.MathUtil;
import fr.m2m.hal.settings.data.interfaces.base.ISalvo;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslot;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

public class SettingsGeneratorDataTools {
	public static int totalTimeslotCount(final IFullSettingsDataGeneric settingsGeneratorData) {
		int totalTimeslotCount = 0;
		// A null salvo list yields 0; salvoes that are neither ISalvo nor ISalvoTFM add nothing.
		if(settingsGeneratorData.getSalvoes() != null) {
			for (final ISalvoBase aSalvo : settingsGeneratorData.getSalvoes()) {
				if (aSalvo instanceof ISalvo) {
					totalTimeslotCount += aSalvo.getTimeslotCount();
				} else if (aSalvo instanceof ISalvoTFM) {
					totalTimeslotCount += aSalvo.getTimeslotCount();
				}
			}
		}
		return totalTimeslotCount;
	}
	public static double getDelayEmissionMax(final ITimeslot timeslot) {
		// Double.MIN_VALUE is the smallest positive double, so with no active emission channels
		// that tiny positive value is returned, and delays of zero or below never replace it.
		double max = Double.MIN_VALUE;
		for(final int idx : timeslot.getEmissionActiveChannels()) {
			final double emissionDelay = timeslot.getEmissionDelay(idx);
			if(max < emissionDelay){
				max = emissionDelay;
			}
		}
		return max;
	}
	/**
	 * Computes 1000 / (2 * pulseWidth); example: 100 gives 5, and computePulseWidth(5) gives back
	 * 100.
	 */
	public static double computeCentralFrequency(final double pulseWidth) {
		return 1000 / pulseWidth / 2;
	}
	public static double computePulseWidth(final double centralFrequency) {
		return 1000 / centralFrequency / 2;
	}
	public static double getDelayReceptionMax(final ISalvo salvo) {
		// Starting at 0 means an empty salvo, or all-negative delays, yield 0.
		double max = 0;
		for(final int timeslotIndex : MathUtil.count(salvo.getTimeslotCount())) {
			final ITimeslot timeslot = salvo.getTimeslot(timeslotIndex);
			for(final int channelIdx : timeslot.getReceptionActiveChannels()) {
				final double delay = timeslot.getReceptionDelay(channelIdx);
				max = Math.max(delay, max);
			}
		}
		return max;
	}
}
