/*
 * Specializes the generic Gekko platform for the Mantis board, which offers the STANDARD and TFM
 * firmware categories and accepts only the MUX_16x64 mux type. Opening the native session goes
 * through the data provider and retries on FPGA, DDR or generic errors, forcing a reset on every
 * retry. Firmware support objects are created per category and share the base class's hardware
 * EPROM manager. Acquisition information comes from a generator cached for one firmware category
 * at a time and rebuilt when the requested category changes. TFM settings pass through the
 * emission-decimator and mux-overwriting wrappers before reaching that generator.
 */
package fr.m2m.hal.platform.portable.mantis;

import fr.cea.impact.core.LogSettings;
import fr.hcm.client.IHCMSystem;
import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.portable.gekko.fw.tfm.GekkoNormalFwTFMSupport;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.PlatformGekkoGeneric;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.IFirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.IAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GekkoGenericFwTFMAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GekkoGenericFwTFMSettingsGenerator;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.overwritter.FullSettingsDataTFMMuxOverwritter;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.mantis.controller.MantisHardwareEpromManager;
import fr.m2m.hal.platform.portable.mantis.fw.standard.MantisFwStandardSupport;
import fr.m2m.hal.platform.portable.mantis.fw.tfm.MantisFwTFMSupport;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class PlatformMantis extends PlatformGekkoGeneric {
	/**
	 * Records which category the cached generator below was built for. It starts null, so the
	 * first request with a non-null category clears the generator and rebuilds it.
	 */
	private EnumFirmwareCategory firmwareCategoryForAcquisitionInfo;
	/**
	 * Cached generator for firmwareCategoryForAcquisitionInfo; null means it is built on the next
	 * request for that category.
	 */
	private IAcquisitionInformationGenerator acquisitionInformationGenerator;

	public PlatformMantis(File halRoot, File tmpRoot, EnumMuxUS muxUs, boolean emulation,
			IHCMSystem hcmSystem) {
		super(halRoot, tmpRoot, PlatformMantis.class.getSimpleName(), muxUs, emulation,
				new PlatformMantisProperties(emulation, muxUs), hcmSystem, getFwCategoriesAvailable());
		// Java requires the superclass constructor to run first, so this mux check happens only
		// after it has finished; any value other than MUX_16x64 then throws and the object is
		// never returned.
		if (muxUs != EnumMuxUS.MUX_16x64) {
			throw new HALInternalException("Invalid MUX US type !");
		}
	}
	
	/**
	 * Static because it is evaluated as an argument of the super call, before any instance method
	 * can be used. The list names exactly two categories, so ATFM is not offered by this platform.
	 */
	private static List<EnumFirmwareCategory> getFwCategoriesAvailable(){
		return Arrays.asList(EnumFirmwareCategory.STANDARD,EnumFirmwareCategory.TFM);
	}

	@Override
	public EnumPlatform getPlatform() {
		// The emulation flag given to the constructor selects the emulated or the real platform
		// identifier.
		return isEmulationMode() ? EnumPlatform.MANTIS_EMU : EnumPlatform.MANTIS;
	}

	@Override
	protected boolean openSession(int jvmPid, int slot, boolean force) {
		// Starts the retry counter at zero, so the caller's force value applies only to the first
		// attempt.
		return openSession(jvmPid, slot, force, 0);
	}

	private void dispatchSessionErrorCode(String message) {

	}

	/**
	 * Calls itself recursively. With the limit of 20, a board that keeps failing is asked up to 21
	 * times, the first attempt plus retries 1 to 20, before false is returned.
	 */
	private boolean openSession(int jvmPid, int slot, boolean force, int retries) {
		IDataProvider.EDPCSessionError errorCode = getDataProvider().openSession(jvmPid, slot, force);
		dispatchSessionErrorCode(errorCode.name());
		// Gestion des erreurs lors de l'initialisation de la FPGA.
		switch (errorCode) {
		// The three error kinds share one retry path; only the log message below tells the DDR
		// case apart.
		case DPC_Session_FPGAError:
		case DPC_Session_FPGA_DDRError:
		case DPC_Session_GenericError:
			// Retry à l'initialisation (cf IMPACT-8546)
			if (retries < 20) {
				if (errorCode == IDataProvider.EDPCSessionError.DPC_Session_FPGA_DDRError) {
					LogSettings.printLn("FPGA-DDR initialization failed (see IMPACT-8546). Try again...");
				} else {
					LogSettings.printLn("FPGA initialization failed (see IMPACT-8546). Try again...");
				}
				// Every retry passes force as true, whatever the caller passed, so each later
				// attempt asks for a reset. The recursion depth is bounded by the retry limit of
				// 20.
				return openSession(jvmPid, slot, true, retries + 1);
			}
			else
			{
				return false;
			}
		case DPC_Session_NoError:
			// For example, failures at retries 0 and 1 followed by success at 2 log "after 2
			// additional try(ies)"; a success on the first attempt logs nothing.
			if (retries > 0) {
				LogSettings.printLn("[FPGA Reinit] FPGA initialization success after " + (retries) + " additional try(ies)");
			}
			
			return true;
		// Reached only by an EDPCSessionError constant not listed above; all four current
		// constants are handled.
		default:
			throw new HALInternalException("Unsupported DPC Session Error Code !");
		}
	}

	@Override
	protected IHardwareEpromManager createHardwareEpromManager(IDataProvider dataProvider) {
		// The EPROM manager shares the data provider passed in here and receives the default
		// calibration gain file from the base class.
		return new MantisHardwareEpromManager(dataProvider, getDefaultCalibrationGainPACsvFile());
	}

	@Override
	protected IFirmwareGenericSupport createGekkoFWSupport(
	EnumFirmwareCategory category, boolean fwEmulation, File fwDirectory, ISettingsAjuster settingsAjuster,
			IDataProvider dataProvider) {
		// Both supported categories get the same constructor arguments, including the base class's
		// EPROM manager; any other category, such as ATFM, throws HALInvalidValueException.
		switch (category) {
		case STANDARD:
			return new MantisFwStandardSupport(fwDirectory, this, dataProvider, getProperties(), fwEmulation,getHardwareEpromManager());
		case TFM:
			return new MantisFwTFMSupport(fwDirectory, this, dataProvider, getProperties(), fwEmulation,getHardwareEpromManager());
		default:
			throw new HALInvalidValueException("Firmware category",category.toString());
		}
	}
	
	@Override
	public IAcquisitionInformation getAcquisitionInformation(EnumFirmwareCategory targetFirmwareCategory,IFullSettingsData fullSettingsGeneratorData) {
		// Checks the one-entry cache. For example, requests for STANDARD, STANDARD, then TFM build
		// a standard generator, reuse it, then drop it and build a TFM generator; a later STANDARD
		// request rebuilds again.
		if (targetFirmwareCategory != firmwareCategoryForAcquisitionInfo) {
			firmwareCategoryForAcquisitionInfo = targetFirmwareCategory;
			acquisitionInformationGenerator = null;
		}
		switch (firmwareCategoryForAcquisitionInfo) {
		
		case STANDARD:
			if(acquisitionInformationGenerator == null){
				// The firmware root is the directory named by createFWDirName under platformRoot;
				// it is used here only to build the firmware properties.
				File fwRoot = new File(platformRoot, createFWDirName(targetFirmwareCategory));
				acquisitionInformationGenerator =
						new GekkoGenericFwStandardAcquisitionInformationGenerator(
								getProperties(), 
								MantisFwStandardSupport.createFwProperties(fwRoot), 
								MantisFwStandardSupport.createPlatformTools(false, getProperties())
								);
			}
			return acquisitionInformationGenerator.getAcquisitionInformation(fullSettingsGeneratorData);
		case TFM:
			if(acquisitionInformationGenerator == null){
				File fwRoot = new File(platformRoot, createFWDirName(targetFirmwareCategory));
				// Unlike the STANDARD case, the properties and tools here come from
				// GekkoNormalFwTFMSupport rather than from a Mantis-specific class.
				acquisitionInformationGenerator =
						new GekkoGenericFwTFMAcquisitionInformationGenerator(
								getProperties(), 
								GekkoNormalFwTFMSupport.createFwProperties(fwRoot), 
								GekkoNormalFwTFMSupport.createPlatformTools(false, getProperties())
								, false);
			}
			// TFM settings are first rebuilt with an emission decimator and then cast to
			// IFullSettingsDataGeneric, which throws ClassCastException if the result is of
			// another type. They are then wrapped with the platform's maximum MUX PA and PA
			// reception channel counts, whereas the STANDARD case passes the settings on
			// unchanged.
			IFullSettingsDataGeneric data = new FullSettingsDataTFMMuxOverwritter(
					(IFullSettingsDataGeneric) GekkoGenericFwTFMSettingsGenerator.createSettingsWithEmissionDecimator(fullSettingsGeneratorData), 
					getProperties().getCountOfMUXPAChannelReceptionMax(),
					getProperties().getCountOfPAChannelReceptionMax());
			return acquisitionInformationGenerator.getAcquisitionInformation(data);
		
		// ATFM is a known category that this platform does not support, so it gets
		// HALUnsupportedOperationException instead of the internal error below.
		case ATFM:
			throw new HALUnsupportedOperationException();
		default:
			throw new HALInternalException("Unknown firmware category");
		}
	}

}
