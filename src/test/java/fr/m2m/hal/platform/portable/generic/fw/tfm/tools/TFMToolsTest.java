package fr.m2m.hal.platform.portable.generic.fw.tfm.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.fw.tools.tfm.IFwTFMTools;
import fr.m2m.hal.fw.tools.tfm.ITFMAreaProperties;
import fr.m2m.hal.platform.portable.gekko.fw.tfm.properties.GekkoFwTFMProperties;
import fr.m2m.hal.platform.portable.gekko.fw.tfm.tools.GekkoFwTFMTools;

import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * The TFM tools' areas, with the properties of the Gekko TFM firmware (4096 TOFs at most).
 */
class TFMToolsTest {
	private static IFwTFMTools gekkoTools() {
		final GekkoFwTFMProperties properties = new GekkoFwTFMProperties();
		final File fwRoot = new File("hal/PlatformGekko/FWTFM");
		properties.load(new File(fwRoot, "fw.properties"), new File(fwRoot, "fw_auto_generated.properties"));
		return new GekkoFwTFMTools(properties);
	}

	private static void assertArea(final int tofX, final int tofZ, final int tofZa, final int tofZb, final ITFMAreaProperties area) {
		final ITFMAreaPropertiesInternal zones = (ITFMAreaPropertiesInternal) area;
		assertEquals(tofX + "x" + tofZ + " " + (tofX - 1) * 8 + "x" + (tofZ - 1) * 8 + " A" + tofZa + " " + (tofZa - 1) * 8 + " B" + tofZb + " "
				+ (tofZb - 1) * 8, zones.getTofX() + "x" + zones.getTofZ() + " " + zones.getPixelX() + "x" + zones.getPixelZ() + " A"
				+ zones.getTofZa() + " " + zones.getPixelZa() + " B" + zones.getTofZb() + " " + zones.getPixelZb());
	}

	@Test
	void areasOfAZone() {
		final IFwTFMTools tools = gekkoTools();
		// 1024 TOFs on a zone twice as wide as high: x·z ≤ 1024 with (x−1) = 2(z−1)
		assertArea(44, 23, 12, 12, tools.computeTFMAreaProperties(10, 20, 1.0));
		// 200 x 100 pixels at the step need 26 x 14 TOFs
		assertArea(26, 14, 8, 7, tools.computeTFMAreaOptimizedProperties(10, 20, 0.1));
		// Under the 120 x 120 pixels of the smallest resolution (0.25): the area of that resolution
		assertArea(22, 11, 6, 6, tools.computeTFMAreaOptimizedProperties(10, 20, 1.0));
	}

	@Test
	void zoneTooLargeForTheFirmwareIsRefused() {
		assertThrows(HALSettingsGeneratorDataInvalidException.class, () -> gekkoTools().computeTFMAreaOptimizedProperties(100, 100, 0.01));
		assertThrows(HALSettingsGeneratorDataInvalidException.class, () -> AGekkoGenericFwTFMTools.computeTFMAreaPropertiesInternal(65, 64, 4096));
	}
}
