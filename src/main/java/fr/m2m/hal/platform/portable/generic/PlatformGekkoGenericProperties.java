/*
 * Holds the limits of a platform for the settings generators. The constructor fixes the platform
 * identity and the channel counts from the mux type; load() then fills every other value from the
 * properties file and builds the flash slot descriptor, so only the platform and channel counts
 * are meaningful before load(). Subclasses choose the platform and pass the mux.
 */
package fr.m2m.hal.platform.portable.generic;

import fr.m2m.capture.properties.PropertiesHelper;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.portable.generic.controller.FlashDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Properties of a platform. The channel counts come from its ultrasound mux: the mux channels
 * (reception channels folded by the mux) and the elements, which bound the PA channel indices of
 * emission and reception. The other values are read by load() from platform.properties
 * (StorageSpeedMax in MB/s, PrfMin in Hz, FIR frequencies in MHz); its FlashSlotList gives the
 * flash slot of each firmware category, in category index order. Before load() they read as 0.
 */
public abstract class PlatformGekkoGenericProperties implements IPlatformProperties {

	/**
	 * The keys of platform.properties.
	 */
	public enum PropertyNames {
		/**
		 * Each constant's name must match its key in platform.properties; load() also builds the
		 * coefficient keys by name, FIRApodizationCoefA0 to FIRApodizationCoefA4.
		 */
		CountOfCoderMax,
		StorageSpeedMax,
		PrfMin,
		FIRApodizationEnabled,
		FIRApodizationCoefA0,
		FIRApodizationCoefA1,
		FIRApodizationCoefA2,
		FIRApodizationCoefA3,
		FIRApodizationCoefA4,
		PaFIRFreqMin,
		PaFIRFreqMax,
		MonoERSeparatedFIRFreqMin,
		MonoERSeparatedFIRFreqMax,
		FlashSlotList,
	}

	private final EnumPlatform platform;
	/**
	 * The first number of the mux name.
	 */
	private final int countOfMUXPAChannelReceptionMax;
	/**
	 * The second number of the mux name; it bounds both the emission and the reception PA
	 * channels.
	 */
	private final int countOfPAChannelMax;

	private int countOfCoderMax;
	private double storageSpeedMax;
	private double prfMin;
	private boolean firApodizationEnabled;
	/**
	 * One value per FIRApodizationCoefA key; the array length sets the loop bound in load().
	 */
	private final double[] firApodizationCoefs = new double[5];
	private double paFIRFreqMin;
	private double paFIRFreqMax;
	private double monoERSeparatedFIRFreqMin;
	private double monoERSeparatedFIRFreqMax;
	/**
	 * Null until load() runs.
	 */
	private FlashDescriptor flashDescriptor;

	protected PlatformGekkoGenericProperties(EnumPlatform platform, EnumMuxUS enumMuxUS) {
		this.platform = platform;
		// A mux name reads mux channels by elements: MUX_32x128 gives 32 mux reception channels
		// and 128 PA channels.
		switch(enumMuxUS) {
			case MUX_16x64	: countOfMUXPAChannelReceptionMax = 16; countOfPAChannelMax =  64; break;
			case MUX_32x128	: countOfMUXPAChannelReceptionMax = 32; countOfPAChannelMax = 128; break;
			case MUX_64x64	: countOfMUXPAChannelReceptionMax = 64; countOfPAChannelMax =  64; break;
			case MUX_64x128	: countOfMUXPAChannelReceptionMax = 64; countOfPAChannelMax = 128; break;
			// A null enumMuxUS throws NullPointerException at the switch and never reaches this
			// default.
			default			: throw new HALInternalException("Invalid MUX US type !");
		}
	}

	/**
	 * Reads platform.properties and the flash slots. In emulation no session is open, so no slot is
	 * read from the device and getSlot gives the slot of the category without checking the firmware
	 * version and timestamp.
	 */
	public void load(File platformPropertiesFile, FlashDescriptor.IFlashDescriptorService flashDescriptorService, boolean useEmulation) {
		PropertiesHelper props = new PropertiesHelper();
		// try-with-resources closes the stream even when reading fails.
		try(InputStream in = new FileInputStream(platformPropertiesFile)) {
			props.load(in);
		}
		catch (IOException e) {
			throw new HALInternalException("Fail to load platform properties file \"" + platformPropertiesFile.getAbsolutePath() + "\" !", e);
		}
		countOfCoderMax = props.getInt(PropertyNames.CountOfCoderMax);
		storageSpeedMax = props.getDouble(PropertyNames.StorageSpeedMax);
		prfMin = props.getDouble(PropertyNames.PrfMin);
		firApodizationEnabled = props.getBoolean(PropertyNames.FIRApodizationEnabled);
		for(int i = 0; i < firApodizationCoefs.length; i++) {
			// valueOf builds the key from i, so a sixth coefficient needs both a longer array and
			// a new enum constant, or valueOf throws IllegalArgumentException.
			firApodizationCoefs[i] = props.getDouble(PropertyNames.valueOf("FIRApodizationCoefA" + i));
		}
		paFIRFreqMin = props.getDouble(PropertyNames.PaFIRFreqMin);
		paFIRFreqMax = props.getDouble(PropertyNames.PaFIRFreqMax);
		monoERSeparatedFIRFreqMin = props.getDouble(PropertyNames.MonoERSeparatedFIRFreqMin);
		monoERSeparatedFIRFreqMax = props.getDouble(PropertyNames.MonoERSeparatedFIRFreqMax);
		// In emulation the service is swapped for null, so FlashDescriptor queries no slot and
		// getSlot skips the version and timestamp check.
		flashDescriptor = new FlashDescriptor(props.getIntList(PropertyNames.FlashSlotList), useEmulation ? null : flashDescriptorService);
	}

	public FlashDescriptor getFirmwareAvailableInfo() { return flashDescriptor; }

	@Override public EnumPlatform getPlatform() { return platform; }
	@Override public int getCountOfCoderMax() { return countOfCoderMax; }
	@Override public int getCountOfPAChannelMax() { return countOfPAChannelMax; }
	/**
	 * Reception and emission both report the element count; the mux's own count is only in
	 * getCountOfMUXPAChannelReceptionMax.
	 */
	@Override public int getCountOfPAChannelReceptionMax() { return countOfPAChannelMax; }
	@Override public int getCountOfPAChannelEmissionMax() { return countOfPAChannelMax; }
	@Override public int getCountOfMUXPAChannelReceptionMax() { return countOfMUXPAChannelReceptionMax; }
	@Override public boolean getFIRApodizationEnabled() { return firApodizationEnabled; }
	@Override public double getFIRApodizationCoefA0() { return firApodizationCoefs[0]; }
	@Override public double getFIRApodizationCoefA1() { return firApodizationCoefs[1]; }
	@Override public double getFIRApodizationCoefA2() { return firApodizationCoefs[2]; }
	@Override public double getFIRApodizationCoefA3() { return firApodizationCoefs[3]; }
	@Override public double getFIRApodizationCoefA4() { return firApodizationCoefs[4]; }
	@Override public double getPaFIRFreqMin() { return paFIRFreqMin; }
	@Override public double getPaFIRFreqMax() { return paFIRFreqMax; }
	@Override public double getMonoERSeparatedFIRFreqMin() { return monoERSeparatedFIRFreqMin; }
	@Override public double getMonoERSeparatedFIRFreqMax() { return monoERSeparatedFIRFreqMax; }
	@Override public double getStorageSpeedMax() { return storageSpeedMax; }
	@Override public double getPrfMin() { return prfMin; }
}
