/*
 * Loads the shipped platform.properties of Salamander and Mantis from hal/ with a stub flash
 * service, once on hardware and once in emulation. It checks the limits read and how firmware
 * slots are found. The stub logs each slot whose version is asked, so the tests can see that
 * emulation reads none.
 */
package fr.m2m.hal.platform.portable.generic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.portable.generic.controller.FlashDescriptor;
import fr.m2m.hal.platform.portable.mantis.PlatformMantisProperties;
import fr.m2m.hal.platform.portable.salamander.PlatformSalamanderProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The shipped platform.properties loaded as the platform loads them, with the slots of a device.
 */
class PlatformGekkoGenericPropertiesTest {
	private static final int TIMESTAMP = 0x65A0C000;

	/** A device whose flash slots 6 to 9 hold the Salamander firmwares; it records the slots read. */
	private final List<Integer> slotsRead = new ArrayList<>();
	private final FlashDescriptor.IFlashDescriptorService device = new FlashDescriptor.IFlashDescriptorService() {
		// The version grows with the slot (slot 6 gives 0x0301, slot 8 gives 0x0303), and every
		// slot has the same timestamp.
		@Override public int getFlashVersion(int slot) { slotsRead.add(slot); return 0x0301 + slot - 6; }
		@Override public int getFlashTimestamp(int slot) { return TIMESTAMP; }
	};

	/**
	 * The path is relative to the working directory.
	 */
	private static File platformFile(String platform) { return new File("hal/" + platform + "/platform.properties"); }

	@Test
	void hardwareReadsTheSlotOfEachCategoryAndFindsItsFirmware() {
		PlatformGekkoGenericProperties properties = new PlatformSalamanderProperties(EnumMuxUS.MUX_32x128, false);
		properties.load(platformFile("PlatformSalamander"), device, false);

		// Exactly one read per category, slots 6 to 9 in order.
		assertEquals(List.of(6, 7, 8, 9), slotsRead);
		assertEquals(EnumPlatform.SALAMANDER, properties.getPlatform());
		assertEquals(5, properties.getCountOfCoderMax());
		assertEquals(32, properties.getCountOfMUXPAChannelReceptionMax());
		assertEquals(128, properties.getCountOfPAChannelReceptionMax());
		// Slot 8 answered 0x0303 with TIMESTAMP, so only that exact pair finds it.
		assertEquals(8, properties.getFirmwareAvailableInfo().getSlot(EnumFirmwareCategory.TFM_HR.getCategoryIndex(), 0x0303, TIMESTAMP));
		// Another version or timestamp than the slot's, or a category without slot, is not in flash.
		FlashDescriptor flash = properties.getFirmwareAvailableInfo();
		assertThrows(HALInternalException.class, () -> flash.getSlot(EnumFirmwareCategory.TFM_HR.getCategoryIndex(), 0x0302, TIMESTAMP));
		assertThrows(HALInternalException.class, () -> flash.getSlot(EnumFirmwareCategory.TFM_HR.getCategoryIndex(), 0x0303, TIMESTAMP + 1));
		assertThrows(HALInternalException.class, () -> flash.getSlot(4, 0x0303, TIMESTAMP));
	}

	@Test
	void emulationReadsNoSlotAndGivesTheSlotOfTheCategory() {
		PlatformGekkoGenericProperties properties = new PlatformMantisProperties(true, EnumMuxUS.MUX_16x64);
		properties.load(platformFile("PlatformMantis"), device, true);

		// Emulation asks the device nothing.
		assertEquals(List.of(), slotsRead);
		assertEquals(EnumPlatform.MANTIS_EMU, properties.getPlatform());
		assertEquals(16, properties.getCountOfMUXPAChannelReceptionMax());
		assertEquals(64, properties.getCountOfPAChannelEmissionMax());
		// In emulation the slot comes from the category alone, here with version and timestamp 0,
		// and a category without a slot is still refused.
		assertEquals(5, properties.getFirmwareAvailableInfo().getSlot(EnumFirmwareCategory.TFM.getCategoryIndex(), 0, 0));
		assertThrows(HALInternalException.class, () -> properties.getFirmwareAvailableInfo().getSlot(EnumFirmwareCategory.ATFM.getCategoryIndex(), 0, 0));
	}
}
