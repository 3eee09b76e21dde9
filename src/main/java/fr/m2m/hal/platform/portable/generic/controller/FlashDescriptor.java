/*
 * Maps firmware categories to flash slots and, on hardware, checks that a slot holds the expected
 * firmware. The constructor reads each slot's version and timestamp once through the service, and
 * getSlot compares against that snapshot; without a service it skips the check.
 */
package fr.m2m.hal.platform.portable.generic.controller;

import fr.m2m.hal.exceptions.HALInternalException;

import java.util.List;

/**
 * The flash slots of a platform, one per firmware category, numbered by the category index. On
 * hardware each slot also holds the version and timestamp that the device reports for it.
 */
public class FlashDescriptor {
	/**
	 * Reads the version and timestamp of the firmware stored in a flash slot of the device.
	 */
	public interface IFlashDescriptorService {
		int getFlashVersion(int slot);
		int getFlashTimestamp(int slot);
	}

	private final int[] slots;
	/** Null when the slots were not read (emulation). */
	private final int[] versions, timestamps;

	/**
	 * @param slotList the slot of each category, in category index order
	 * @param service reads each slot from the device; null leaves the slots unread
	 */
	public FlashDescriptor(List<Integer> slotList, IFlashDescriptorService service) {
		// A null entry in slotList throws NullPointerException while unboxing.
		slots = slotList.stream().mapToInt(Integer::intValue).toArray();
		versions = service == null ? null : new int[slots.length];
		timestamps = service == null ? null : new int[slots.length];
		// Two device reads per slot, done only here; getSlot never queries the device.
		for(int i = 0; service != null && i < slots.length; i++) {
			versions[i] = service.getFlashVersion(slots[i]);
			timestamps[i] = service.getFlashTimestamp(slots[i]);
		}
	}

	/**
	 * The slot of the category. When the slots were read, it must hold the firmware of that version
	 * and timestamp, else an HALInternalException is thrown.
	 */
	public int getSlot(int categoryIndex, int fwVersion, int fwTimestamp) {
		// A negative index or one past the list throws before the version arrays are touched.
		if(categoryIndex < 0 || categoryIndex >= slots.length) {
			throw new HALInternalException("No flash slot for firmware category " + categoryIndex + " !");
		}
		// With slots [3, 5], getSlot(1, v, t) returns 5 only if slot 5 reported version v and
		// timestamp t when this object was built.
		if(versions != null && (versions[categoryIndex] != fwVersion || timestamps[categoryIndex] != fwTimestamp)) {
			throw new HALInternalException(String.format("Firmware %X/%X of category %d not found in flash slot %d (holds %X/%X) !",
					fwVersion, fwTimestamp, categoryIndex, slots[categoryIndex], versions[categoryIndex], timestamps[categoryIndex]));
		}
		return slots[categoryIndex];
	}
}
