/*
 * Checks the TFM firmware properties loader on two files written into a JUnit temporary folder:
 * the main key list and a second file with VERSION and TIMESTAMP. One test reads back limits,
 * lists and the hexadecimal identity, and the other checks failure on a missing key or missing
 * files.
 */
package fr.m2m.hal.platform.portable.gekko.fw.tfm.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.settings.data.interfaces.base.EStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GekkoFwTFMPropertiesTest
{
	/**
	 * These are all the keys the loader requires, one per line, with lists separated by a comma
	 * and a space. The failure test deletes one line from this text.
	 */
	private static final String FW_PROPERTIES = "CountOfSalvoMax=1\nFrameSizeMaxDisplay=4096\nFrameSizeMaxLossless=8192\n"
			+ "FrameSizeMaxStorage=65536\nDigitWindowMinCapacity=16\nDigitWindowMaxCapacity=8192\nPAPipeDelay=1.5\n"
			+ "PAOffsetEmission_A=0.25\nPAOffsetEmission_B=0.125\nSamplingPeriodList=1, 2, 4\nPAGainAnaOffset=0\n"
			+ "PAGainNum1Offset=0\nTFMGainAnaOffset=2\nTFMGainNum1Offset=3\nTFMAmplitudeMinValue=0\n"
			+ "TFMAmplitudeMaxValue=32767\nTFMAmplitudeRefValue=16384\nTFMTofCountRef=1024\nTFMTofCountMax=2048\n"
			+ "TFMSampleCountMax=4096\nPAElemAmplitudeMinValue=-512\nPAElemAmplitudeMaxValue=511\n"
			+ "PAElemAmplitudeRefValue=256\nTFMResolutionFactorList=0.5, 1, 2\n";

	@TempDir
	File dir;

	/**
	 * Both files are rewritten on every call, so one folder can serve several variants.
	 */
	private GekkoFwTFMProperties load(final String fw, final String auto) throws Exception
	{
		final File fwFile = new File(dir, "fw.properties");
		final File autoFile = new File(dir, "fw_auto_generated.properties");
		Files.writeString(fwFile.toPath(), fw);
		Files.writeString(autoFile.toPath(), auto);
		final GekkoFwTFMProperties properties = new GekkoFwTFMProperties();
		properties.load(fwFile, autoFile);
		return properties;
	}

	@Test
	void loadsLimitsListsAndHexadecimalIdentity() throws Exception
	{
		// VERSION and TIMESTAMP are read as hexadecimal: 1A gives 0x1A, that is 26.
		final GekkoFwTFMProperties properties = load(FW_PROPERTIES, "VERSION=1A\nTIMESTAMP=5F3E2A10\n");
		assertEquals(0x1A, properties.getFwVersion());
		assertEquals(0x5F3E2A10, properties.getFwTimestamp());
		// The DISPLAY_LOSSLESS stream takes FrameSizeMaxLossless, 8192.
		assertEquals(8192, properties.getFrameSizeMax(EStream.DISPLAY_LOSSLESS));
		assertEquals(2048, properties.getTFMTofCountMax());
		assertEquals(1.5, properties.getPAPipeDelay());
		assertEquals(List.of(1, 2, 4), properties.getSamplingPeriodList());
		assertEquals(List.of(0.5, 1.0, 2.0), properties.getTFMResolutionFactorList());
		// The list returned cannot be changed.
		assertThrows(UnsupportedOperationException.class, () -> properties.getTFMResolutionFactorList().add(3.0));
	}

	@Test
	void missingKeyOrFileFails() throws Exception
	{
		// The name of the missing key must appear in the message.
		final IllegalArgumentException missing = assertThrows(IllegalArgumentException.class,
				() -> load(FW_PROPERTIES.replace("TFMTofCountMax=2048\n", ""), "VERSION=1\nTIMESTAMP=2\n"));
		assertTrue(missing.getMessage().contains("TFMTofCountMax"));
		// Neither file exists; the message names the first one passed.
		final HALInternalException noFile = assertThrows(HALInternalException.class,
				() -> new GekkoFwTFMProperties().load(new File(dir, "none.properties"), new File(dir, "none")));
		assertTrue(noFile.getMessage().contains("none.properties"));
	}
}
