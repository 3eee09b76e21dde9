/*
 * Gekko platform binding: it declares the STANDARD, TFM, TFM_HR and ATFM firmware categories,
 * rejects any multiplexer other than MUX_64x64, and builds the per-category firmware support
 * objects that the generic superclass asks for. Opening a hardware session goes through a
 * recursive retry loop that forces the session after generic, FPGA or FPGA-DDR failures.
 * Acquisition information can be computed for a category without a live firmware support object.
 * The generators, firmware properties and platform tools it needs are built lazily from the
 * firmware directory under platformRoot and cached until a different category is requested.
 */
package fr.m2m.hal.platform.portable.gekko;

import fr.cea.impact.core.LogSettings;
import fr.hcm.client.IHCMSystem;
import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.gekko.controller.GekkoHardwareEpromManager;
import fr.m2m.hal.platform.portable.gekko.fw.atfm.GekkoFwATFMSupport;
import fr.m2m.hal.platform.portable.gekko.fw.standard.GekkoFirmwareStandardSupport;
import fr.m2m.hal.platform.portable.gekko.fw.tfm.GekkoNormalFwTFMSupport;
import fr.m2m.hal.platform.portable.gekko.fw.tfmhr.GekkoNormalFwTFMHRSupport;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.PlatformGekkoGeneric;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.IFirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.IAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GekkoGenericFwTFMAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GekkoGenericFwTFMSettingsGenerator;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class PlatformGekko extends PlatformGekkoGeneric {

	// For caching purpose
	private EnumFirmwareCategory				firmwareCategoryForAcquisitionInfo;
	/**
	 * Holds the generator built for firmwareCategoryForAcquisitionInfo, shared by the STANDARD,
	 * TFM and TFM_HR branches; it is set back to null whenever the requested category changes.
	 */
	private IAcquisitionInformationGenerator	acquisitionInformationGenerator;
	/**
	 * ATFM-only caches: ATFM computes its information through a static helper instead of a
	 * generator, so its firmware properties and tools are kept separately.
	 */
	private IHALFirmwareProperties				fwPropertiesForAcquisitionInfo;
	private IPlatformTools						toolsForAcquisitionInfo;
	// End for caching purpose

	public PlatformGekko(File HALRoot, File tmpRoot, EnumMuxUS enumMuxUS, boolean useEmulation, IHCMSystem hcmSystem) {
		// The properties object and the category list are built inline because nothing may run
		// before super(); getFwCategoriesAvailable is static for the same reason.
		super(HALRoot, tmpRoot, "PlatformGekko", enumMuxUS, useEmulation, new PlatformGekkoNormalProperties(useEmulation, enumMuxUS), hcmSystem, getFwCategoriesAvailable());

		// This runs only after the superclass constructor has completed, so the superclass is
		// built with whatever multiplexer was passed before any type other than MUX_64x64 is
		// rejected.
		if (enumMuxUS != EnumMuxUS.MUX_64x64) throw new HALInternalException("Invalid MUX US type !");
	}

	@Override
	public EnumPlatform getPlatform() {
		return isEmulationMode() ? EnumPlatform.GEKKO_EMU : EnumPlatform.GEKKO;
	}

	private static List<EnumFirmwareCategory> getFwCategoriesAvailable() {
		return Arrays.asList(EnumFirmwareCategory.STANDARD, EnumFirmwareCategory.TFM, EnumFirmwareCategory.TFM_HR, EnumFirmwareCategory.ATFM);
	}

	/**
	 * Try to open the FPGA.
	 */
	@Override
	protected boolean openSession(int jvmPid, int slot, boolean force) {
		// Starts the retry chain at attempt 0; only this first attempt uses the caller's force
		// flag.
		return openSession(jvmPid, slot, force, 0);
	}

	private void dispatchSessionErrorCode(String statusName) {
		// Nothing here for now.
	}

	/**
	 * Try to open session with FPGA, retrying on FPGA initialization errors.
	 *
	 * @return true on success, false otherwise.
	 */
	private boolean openSession(int jvmPid, int slot, boolean force, int tryNum) {

		IDataProvider.EDPCSessionError status = getDataProvider().openSession(jvmPid, slot, force);
		dispatchSessionErrorCode(status.name());

		switch (status) {
		case DPC_Session_NoError: {
			if (tryNum > 0) {
				LogSettings.printLn("[FPGA Reinit] FPGA initialization success after " + tryNum + " additional try(ies)"); //$NON-NLS-1$//$NON-NLS-2$
			}
			return true;
		}

		// These statuses are treated as recoverable, and each retry forces the session open. With
		// tryNum starting at 0, the test tryNum < 20 allows retries at tryNum 1 through 20, so
		// there are up to 21 attempts in all before false is returned.
		case DPC_Session_GenericError:
		case DPC_Session_FPGAError:
		case DPC_Session_FPGA_DDRError: {
			// TODO: 20 tries... a lot... Maybe reduce this count oO ?

			// Retry with a forced session, up to 20 additional tries
			if (tryNum < 20) {
				if (status == IDataProvider.EDPCSessionError.DPC_Session_FPGA_DDRError)
					LogSettings.printLn("FPGA-DDR initialization failed (see IMPACT-8546). Try again..."); //$NON-NLS-1$
				else
					LogSettings.printLn("FPGA initialization failed (see IMPACT-8546). Try again..."); //$NON-NLS-1$
				// The pre-increment matters: the recursive call receives the new count, which the
				// success message at the next level reports as the number of additional tries.
				return openSession(jvmPid, slot, true, ++tryNum);
			} else {
				return false;
			}
		}

		default:
			// Any status not listed above is an internal error rather than a failed open, so no
			// retry is made.
			throw new HALInternalException("Unsupported DPC Session Error Code !"); //$NON-NLS-1$
		}
	}

	@Override
	protected IHardwareEpromManager createHardwareEpromManager(IDataProvider dataProvider) {
		return new GekkoHardwareEpromManager(dataProvider, getDefaultCalibrationGainPACsvFile());
	}

	@Override
	protected IFirmwareGenericSupport createGekkoFWSupport(EnumFirmwareCategory category, boolean useEmulation, File fwRoot, ISettingsAjuster settingsAjuster, IDataProvider dataProvider) {
		// Each support object gets the same hardware EPROM manager; ATFM support is the only one
		// built without a reference to this platform.
		switch (category) {
			case STANDARD:
				return new GekkoFirmwareStandardSupport(fwRoot, this, dataProvider, getProperties(), useEmulation, getHardwareEpromManager());

			case TFM:
				return new GekkoNormalFwTFMSupport(fwRoot, this, dataProvider, getProperties(), useEmulation, getHardwareEpromManager());

			case TFM_HR:
				return new GekkoNormalFwTFMHRSupport(fwRoot, this, dataProvider, getProperties(), useEmulation, getHardwareEpromManager());

			case ATFM:
				return new GekkoFwATFMSupport(fwRoot, dataProvider, getProperties(), useEmulation, getHardwareEpromManager());

			default:
				throw new HALInvalidValueException("Firmware category", category.toString()); //$NON-NLS-1$
		}
	}

	// =================================================================================================================================================================================================
	// Acquisition Information
	// =================================================================================================================================================================================================

	@Override
	public IAcquisitionInformation getAcquisitionInformation(EnumFirmwareCategory category, IFullSettingsData fullSettingsGeneratorData) {

		// Switching category drops every cached object. For example, a generator built for TFM is
		// rebuilt with the high-resolution flag on a later TFM_HR request, even though both share
		// one case below. On the first call the field is null, so any non-null category triggers
		// the reset.
		if (category != firmwareCategoryForAcquisitionInfo) {
			firmwareCategoryForAcquisitionInfo = category;
			acquisitionInformationGenerator = null;
			fwPropertiesForAcquisitionInfo = null;
			toolsForAcquisitionInfo = null;
		}

		switch (firmwareCategoryForAcquisitionInfo) {
			case STANDARD:
				if (acquisitionInformationGenerator == null) {
					File fwRoot = new File(platformRoot, createFWDirName(category));
					// The platform tools are created with emulation set to false, whatever mode
					// this platform runs in.
					acquisitionInformationGenerator = new GekkoGenericFwStandardAcquisitionInformationGenerator( //
							getProperties(), //
							GekkoFirmwareStandardSupport.createFwProperties(fwRoot), //
							GekkoFirmwareStandardSupport.createPlatformTools(false, getProperties()));
				}
				return acquisitionInformationGenerator.getAcquisitionInformation(fullSettingsGeneratorData);

			case TFM:
			case TFM_HR:
				if (acquisitionInformationGenerator == null) {
					File fwRoot = new File(platformRoot, createFWDirName(category));
					acquisitionInformationGenerator = new GekkoGenericFwTFMAcquisitionInformationGenerator( //
							getProperties(), //
							GekkoNormalFwTFMSupport.createFwProperties(fwRoot), //
							GekkoNormalFwTFMSupport.createPlatformTools(false, getProperties()), //
							category == EnumFirmwareCategory.TFM_HR);
				}
				// TFM and TFM_HR settings are first rewritten by
				// createSettingsWithEmissionDecimator before the generator sees them; STANDARD
				// passes the data unchanged.
				return acquisitionInformationGenerator.getAcquisitionInformation(GekkoGenericFwTFMSettingsGenerator.createSettingsWithEmissionDecimator(fullSettingsGeneratorData));

			case ATFM:
				// The static helper is called on every request, so only its tools and properties
				// are cached, each filled on first need.
				if (toolsForAcquisitionInfo == null) {
					toolsForAcquisitionInfo = GekkoFwATFMSupport.createPlatformTools(false, getProperties());
				}
				if (fwPropertiesForAcquisitionInfo == null) {
					File fwRoot = new File(platformRoot, createFWDirName(category));
					fwPropertiesForAcquisitionInfo = GekkoFwATFMSupport.createFwProperties(fwRoot);
				}
				return GekkoFwATFMSupport.getAcquisitionInformation( //
						getProperties(), //
						fwPropertiesForAcquisitionInfo, //
						toolsForAcquisitionInfo, //
						fullSettingsGeneratorData);

			default:
				throw new HALInternalException("Unknown firmware category"); //$NON-NLS-1$
		}
	}

	@Override
	protected FrameBuilderSignalType getFrameBuilderSignalType() {

		// ATFM firmware uses the Compatibility signal type; every other category keeps the
		// superclass choice.
		switch (getFirmwareCategory()) {
			case ATFM:
				return FrameBuilderSignalType.Compatibility;
			default:
				return super.getFrameBuilderSignalType();
		}
	}

}
