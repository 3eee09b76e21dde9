/*
 * Checks that the data provider, reached through DataProviderLogWrapper, accepts only direct byte
 * buffers in updateSettings. The session is opened first, because the update is made inside it,
 * and it is closed at the end.
 */
package fr.m2m.hal.platform.portable.generic.controller;

import static fr.m2m.hal.platform.portable.lowlevel.IDataProvider.EDPCSessionError.DPC_Session_NoError;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;

import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

/**
 * The data provider as the platform joins it, on the device stand-in library.
 */
class DataProviderTest {
	/**
	 * JUnit makes a new instance for each test method, so each test gets its own wrapper and
	 * DataProvider.
	 */
	private final IDataProvider dp = new DataProviderLogWrapper(new DataProvider());

	@Test
	void updateSettingsTakesDirectBuffersOnly() {
		assertEquals(DPC_Session_NoError, dp.openSession(-1, -1, false));
		final ByteBuffer direct = ByteBuffer.allocateDirect(16);
		// A heap settings buffer is refused with HALInternalException even when there is no TOF
		// buffer. The next line shows that a heap TOF buffer is refused even beside a direct
		// settings buffer.
		assertThrows(HALInternalException.class, () -> dp.updateSettings(ByteBuffer.allocate(16), 0, 16, null, 0, 0));
		assertThrows(HALInternalException.class, () -> dp.updateSettings(direct, 0, 16, ByteBuffer.allocate(16), 0, 16));
		// A direct 16-byte settings buffer is accepted when the TOF buffer is null, with offset
		// and length 0.
		assertTrue(dp.updateSettings(direct, 0, 16, null, 0, 0));
		assertTrue(dp.closeSession());
	}
}
