/*
 * Fills the pulse voltage and pulse width fields of a digitization settings chunk from the
 * emissions of a generic or ATFM settings data set. The public entry points only pick the emission
 * list and decide whether a conventional setter takes part, then hand off to two private workers
 * that read the emissions and call the setters. The voltage pass keeps the maximum per group in a
 * map and writes it once all emissions are seen. The width pass walks the salvoes in order with a
 * running timeslot offset, so the setters receive buffer-wide timeslot indices.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationConvSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkDigitizationPASetter;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ITransducerEmission;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * Pulse voltage and width of the emissions, shared by the settings generators of the Gekko, Mantis
 * and Salamander platforms (each platform's *FwGenericSettingsGeneratorTools is this class).
 * <p>
 * Voltage: the PA pulsers are supplied in groups of 32 physical channels (group g drives channels
 * 32g to 32g + 31); a group gets the highest pulse voltage (V, rounded) of the PA emissions with an
 * active channel in it, the groups without one keep their value. The conventional pulser gets the
 * highest voltage of the conventional emissions. Width: per timeslot, in ns, as configure writes
 * it: every timeslot of a PA salvo, and the timeslots of a conventional salvo that emit on its
 * channel 0. The PAOnly variants leave the conventional fields alone.
 */
public class GekkoGenericFwGenericSettingsGeneratorTools {

	/**
	 * Changing this moves channels into other voltage groups: physical channel 70 falls in group
	 * 70 / 32 = 2.
	 */
	private static final int PA_CHANNELS_PER_VOLTAGE_GROUP = 32;

	protected GekkoGenericFwGenericSettingsGeneratorTools() {
	}

	/**
	 * The same object serves as PA and conventional setter, so the conventional voltage is written
	 * as well.
	 */
	public static <T extends IChunkDigitizationPASetter & IChunkDigitizationConvSetter> void initializePulseVoltage(T setter, IFullSettingsDataGeneric data) {
		initializePulseVoltage(setter, setter, emissions(data));
	}

	public static <T extends IChunkDigitizationPASetter> void initializePulseVoltagePAOnly(T setter, IFullSettingsDataGeneric data) {
		initializePulseVoltage(setter, null, emissions(data));
	}

	/**
	 * ATFM data holds a single emission and is always written PA only, so a conventional emission
	 * there sets nothing.
	 */
	public static <T extends IChunkDigitizationPASetter> void initializePulseVoltage(T setter, IFullSettingsDataATFM data) {
		initializePulseVoltage(setter, null, List.of(data.getTransducerEmission()));
	}

	/**
	 * Delegates to the ATFM overload, which already leaves the conventional fields alone.
	 */
	public static <T extends IChunkDigitizationPASetter> void initializePulseVoltagePAOnly(T setter, IFullSettingsDataATFM data) {
		initializePulseVoltage(setter, data);
	}

	public static <T extends IChunkDigitizationPASetter & IChunkDigitizationConvSetter> void initializePulseWidth(T setter, IFullSettingsDataGeneric data) {
		initializePulseWidth(setter, setter, data);
	}

	public static <T extends IChunkDigitizationPASetter> void initializePulseWidthPAOnly(T setter, IFullSettingsDataGeneric data) {
		initializePulseWidth(setter, null, data);
	}

	/**
	 * One entry per salvo, in salvo order.
	 */
	private static List<ITransducerEmission> emissions(IFullSettingsDataGeneric data) {
		return data.getSalvoes().stream().map(ISalvoBase::getTransducerEmission).collect(Collectors.toList());
	}

	/**
	 * convSetter null: PA only.
	 */
	private static void initializePulseVoltage(IChunkDigitizationPASetter paSetter, IChunkDigitizationConvSetter convSetter, List<ITransducerEmission> emissions) {
		// The TreeMap keeps groups in ascending order, so the PA setter is called from the lowest
		// group upward.
		Map<Integer, Integer> groupVoltages = new TreeMap<>();
		// -1 means no conventional emission was seen, and then nothing is written.
		int convVoltage = -1;
		for (ITransducerEmission emission : emissions) {
			// Rounded to the nearest volt before comparing, e.g. 99.5 gives 100 and 99.4 gives 99.
			int voltage = (int) Math.round(emission.getPulseTension());
			if (emission.isPhasedArray()) {
				for (int channel : emission.getActiveChannels()) {
					// The active channel is first mapped to its physical channel, and merge keeps
					// the higher voltage: emissions of 80 V and 120 V both reaching channel 40
					// leave group 1 at 120.
					groupVoltages.merge(emission.getChannelMapping(channel) / PA_CHANNELS_PER_VOLTAGE_GROUP, voltage, Math::max);
				}
			} else {
				convVoltage = Math.max(convVoltage, voltage);
			}
		}
		// Only groups present in the map are written, and the chunk's other groups keep their
		// current value.
		groupVoltages.forEach(paSetter::set_staticParam_hv_pulse_voltage_pa);
		// Skipped with no conventional setter or no conventional emission; a rounded voltage of 0
		// is still written.
		if (convSetter != null && convVoltage >= 0) {
			convSetter.set_staticParam_hv_pulse_voltage_conv(convVoltage);
		}
	}

	/**
	 * Timeslots are numbered across the salvoes, as in the settings buffer. convSetter null: PA
	 * only.
	 */
	private static void initializePulseWidth(IChunkDigitizationPASetter paSetter, IChunkDigitizationConvSetter convSetter, IFullSettingsDataGeneric data) {
		// Index of the salvo's first timeslot: with salvoes of 3 and 2 timeslots, the second salvo
		// writes timeslots 3 and 4.
		int offsetTimeslot = 0;
		for (ISalvoBase salvo : data.getSalvoes()) {
			ITransducerEmission emission = salvo.getTransducerEmission();
			for (int timeslotIdx = 0; timeslotIdx < salvo.getTimeslotCount(); ++timeslotIdx) {
				if (emission.isPhasedArray()) {
					paSetter.set_dynamicParam_pg_pulse_width_pa(offsetTimeslot + timeslotIdx, emission.getPulseWidth());
				} else if (convSetter != null && salvo.getTimeslot(timeslotIdx).getEmissionActiveChannels().contains(0)) {
					// Reached only for timeslots that emit on element 0; the setter also receives
					// the physical channel of element 0.
					convSetter.set_dynamicParam_pg_pulse_width_conv(offsetTimeslot + timeslotIdx, emission.getChannelMapping(0), emission.getPulseWidth());
				}
			}
			// Added even when nothing was written, so later salvoes stay aligned with the buffer's
			// timeslot numbering.
			offsetTimeslot += salvo.getTimeslotCount();
		}
	}
}
