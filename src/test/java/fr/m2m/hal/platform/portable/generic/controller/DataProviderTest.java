package fr.m2m.hal.platform.portable.generic.controller;

import static fr.m2m.hal.platform.portable.lowlevel.IDataProvider.EDPCSessionError.DPC_Session_NoError;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.platform.portable.lowlevel.DataProviderC;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The data provider as the platform joins it, on the device stand-in library (frames named by
 * DISPATCHER_FRAMES in the Surefire configuration).
 */
class DataProviderTest {
	private final IDataProvider dp = new DataProviderLogWrapper(new DataProvider());

	@BeforeEach
	void open() {
		assertEquals(DPC_Session_NoError, dp.openSession(-1, -1, false));
		assertTrue(dp.isSessionOpened());
	}

	@AfterEach
	void close() {
		dp.stopAcquisition();
		dp.endDisplay();
		if(dp.isSessionOpened()) {
			assertTrue(dp.closeSession());
		}
	}

	@Test
	void sessionCloses() {
		assertTrue(dp.closeSession());
		assertFalse(dp.isSessionOpened());
		assertFalse(dp.closeSession());
		assertFalse(dp.startAcquisition());
	}

	@Test
	void codersFollowTheirFlags() {
		final ByteBuffer coders = ByteBuffer.allocateDirect(5 * 4).order(ByteOrder.nativeOrder());
		coders.asIntBuffer().put(new int[] { 1, 2, 3, 4, 5 });
		assertTrue(dp.setCoderValues(coders, DataProviderC.FLAG_CODER_ALL));
		assertTrue(dp.resetCoder(DataProviderC.FLAG_CODER_2 | DataProviderC.FLAG_CODER_EXT));
		assertTrue(dp.incrementCoder(DataProviderC.FLAG_CODER_1 | DataProviderC.FLAG_CODER_3, 10));
		assertTrue(dp.decrementCoder(DataProviderC.FLAG_CODER_TIME, 1));
		coders.asIntBuffer().put(new int[] { 9, 9, 9, 9, 9 });
		assertTrue(dp.setCoderValues(coders, DataProviderC.FLAG_CODER_3));

		final int[] values = new int[5];
		assertTrue(dp.getCoderValues(coders));
		coders.asIntBuffer().get(values);
		assertArrayEquals(new int[] { 11, 0, 9, 3, 0 }, values);
	}

	@Test
	void displayRequestIsServedWithAFrameFile() throws IOException {
		final List<byte[]> frames = new ArrayList<>();
		for(final String name : System.getenv("DISPATCHER_FRAMES").split(":")) {
			frames.add(Files.readAllBytes(Path.of(name)));
		}
		final ByteBuffer display = ByteBuffer.allocateDirect(frames.stream().mapToInt(f -> f.length).max().getAsInt());
		assertTrue(dp.beginDisplay());
		assertTrue(dp.startAcquisition());
		assertEquals(-2, dp.checkDisplay());

		assertEquals(0, dp.requestDisplay(display));
		final byte[] served = new byte[dp.checkDisplay()];
		display.get(served);
		assertTrue(frames.stream().anyMatch(f -> Arrays.equals(f, served)));
	}

	@Test
	void updateSettingsTakesDirectBuffersOnly() {
		final ByteBuffer direct = ByteBuffer.allocateDirect(16);
		assertThrows(HALInternalException.class, () -> dp.updateSettings(ByteBuffer.allocate(16), 0, 16, null, 0, 0));
		assertThrows(HALInternalException.class, () -> dp.updateSettings(direct, 0, 16, ByteBuffer.allocate(16), 0, 16));
		assertTrue(dp.updateSettings(direct, 0, 16, null, 0, 0));
	}
}
