/*
 * A test bench that is itself the data provider handed to the platform code. It extends the
 * logging wrapper, so supports and EEPROM managers call the device through it, and its
 * updateSettings override keeps a copy of what was sent. A test builds properties and a read
 * EEPROM manager with properties(...) and eprom(...), drives a settings generator, then decodes
 * the copy with mapped(...) and picks fields with values(...). The constructor opens the session,
 * so the test must close it.
 */
package fr.m2m.hal.platform.portable.generic.fw;

import static fr.m2m.hal.platform.portable.lowlevel.IDataProvider.EDPCSessionError.DPC_Session_NoError;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.portable.gekko.PlatformGekkoNormalProperties;
import fr.m2m.hal.platform.portable.gekko.controller.GekkoHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.PlatformGekkoGenericProperties;
import fr.m2m.hal.platform.portable.generic.controller.DataProvider;
import fr.m2m.hal.platform.portable.generic.controller.DataProviderLogWrapper;
import fr.m2m.hal.platform.portable.generic.controller.FlashDescriptor;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping.*;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardSettingsGenerator;
import fr.m2m.hal.platform.portable.mantis.PlatformMantisProperties;
import fr.m2m.hal.platform.portable.mantis.controller.MantisHardwareEpromManager;
import fr.m2m.hal.platform.portable.salamander.PlatformSalamanderProperties;
import fr.m2m.hal.platform.portable.salamander.controller.SalamanderHardwareEpromManager;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.*;

/**
 * What a platform gives its firmware supports, on hal/Platform&lt;name&gt; and the device stand-in:
 * the data provider, the platform's properties and its EEPROM manager (read, as on the first
 * open). The settings buffer and the TOF table that the stand-in accepts are kept; the settings are
 * read back through a buffer mapper of the firmware's settings.csv / groups.csv ("name@iteration"
 * gives a field).
 */
public class FirmwareTestBench extends DataProviderLogWrapper implements FlashDescriptor.IFlashDescriptorService {
	/**
	 * The acquisition settings bytes of the latest accepted update, lengthACQ bytes taken from
	 * offsetACQ; null before any update.
	 */
	public byte[] received;
	/**
	 * The TOF bytes of the latest update, readable from position 0 to lengthFTP, or null when no
	 * TOF buffer was given.
	 */
	public ByteBuffer receivedTof;

	/**
	 * Opens the session of the device.
	 */
	public FirmwareTestBench() {
		super(new DataProvider());
		// The session is opened here so that properties(), eprom() and the supports can use the
		// provider at once; a failed open fails the test.
		assertEquals(DPC_Session_NoError, openSession(-1, -1, false));
	}

	@Override
	public boolean updateSettings(ByteBuffer bufferACQ, int offsetACQ, int lengthACQ, ByteBuffer bufferFTP, int offsetFTP, int lengthFTP) {
		// The wrapped provider checks the buffers first (direct only); a refusal fails the test
		// instead of returning false to the generator.
		assertTrue(super.updateSettings(bufferACQ, offsetACQ, lengthACQ, bufferFTP, offsetFTP, lengthFTP));
		received = new byte[lengthACQ];
		// duplicate() lets the copy start at offsetACQ without moving the position or limit of the
		// generator's buffer.
		bufferACQ.duplicate().position(offsetACQ).get(received);
		// The TOF slice is copied into a heap buffer and flipped. For example, offsetFTP 8 with
		// lengthFTP 16 copies bytes 8 to 23 into positions 0 to 15.
		receivedTof = bufferFTP == null ? null : ByteBuffer.allocate(lengthFTP).put(bufferFTP.duplicate().position(offsetFTP).limit(offsetFTP + lengthFTP)).flip();
		return true;
	}

	/**
	 * Gekko on its 64 x 64 mux, Mantis on 16 x 64, Salamander on 64 x 128.
	 */
	public PlatformGekkoGenericProperties properties(String platform) {
		// Any name other than Gekko or Mantis gets the Salamander properties; the Salamander
		// constructor takes its arguments in the other order.
		PlatformGekkoGenericProperties properties = switch (platform) {
			case "Gekko" -> new PlatformGekkoNormalProperties(false, EnumMuxUS.MUX_64x64);
			case "Mantis" -> new PlatformMantisProperties(false, EnumMuxUS.MUX_16x64);
			default -> new PlatformSalamanderProperties(EnumMuxUS.MUX_64x128, false);
		};
		// The properties are loaded from hal/Platform<name>/platform.properties with this bench as
		// their provider.
		properties.load(new File("hal/Platform" + platform, "platform.properties"), this, false);
		return properties;
	}

	public IHardwareEpromManager eprom(String platform) {
		// Each manager uses the gainPA.csv in the same platform folder as the properties.
		File calibration = new File("hal/Platform" + platform, "Calibration/gainPA.csv");
		IHardwareEpromManager eprom = switch (platform) {
			case "Gekko" -> new GekkoHardwareEpromManager(this, calibration);
			case "Mantis" -> new MantisHardwareEpromManager(this, calibration);
			default -> new SalamanderHardwareEpromManager(this, calibration);
		};
		// read() is done here, as on the first open, so the manager already holds its calibration;
		// it needs the session opened by the constructor.
		assertTrue(eprom.read());
		return eprom;
	}

	/**
	 * Every field of the settings buffer received, for the firmware of fwRoot.
	 */
	public Map<String, Integer> mapped(File fwRoot, int timeslotCount) {
		// settings.csv gives the field layout of each group, and groups.csv gives how often each
		// group repeats.
		List<MappingGroup> mappingGroups = GekkoGenericFwStandardSettingsGenerator.createMappingGroupList(new File(fwRoot, "settings.csv").getPath());
		SettingsGroup[] groups = new GroupFileReader(new File(fwRoot, "groups.csv").getPath()).getGroups();
		BufferMapper mapper = new BufferMapper(mappingGroups, groups, timeslotCount, 8);
		mapper.getBuffer().clear();
		// Only the mapper's capacity is copied, so bytes past the mapped fields, such as the ATFM
		// profile block, are ignored. A shorter received array makes put throw
		// IndexOutOfBoundsException.
		mapper.getBuffer().put(received, 0, mapper.getBuffer().capacity()); // without an ATFM profile block
		Map<String, Integer> values = new HashMap<>();
		for (SettingsGroup group : groups) {
			// get() throws if settings.csv has no mapping group with the name of a group in
			// groups.csv.
			MappingGroup mappingGroup = mappingGroups.stream().filter(g -> g.getName().equals(group.getName())).findFirst().get();
			// A repetition of -1 means one iteration per timeslot, so 4 timeslots give keys @0 to
			// @3; other groups use their fixed count.
			int iterations = group.getRepeatition() == -1 ? timeslotCount : group.getRepeatition();
			for (Mapping mapping : mappingGroup.getValues()) {
				for (int i = 0; i < iterations; i++) {
					// Each field is read signed. A parameter name that appears in two groups keeps
					// the value put last.
					values.put(mapping.getParamName() + "@" + i, mapper.getSignedParam(mapping.getParamName(), i));
				}
			}
		}
		return values;
	}

	/**
	 * The fields named by keys ("name@iteration", space separated).
	 */
	public static List<Integer> values(Map<String, Integer> values, String keys) {
		// A key missing from the map gives a null entry in the list, which then fails the equality
		// check.
		return Arrays.stream(keys.split(" ")).map(values::get).toList();
	}
}
