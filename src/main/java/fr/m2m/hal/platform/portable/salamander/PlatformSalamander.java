/*
 * Sets up the Salamander portable platform on top of the generic Gekko platform: it checks the mux
 * type, brings the FPGA up when the object is built, and creates the firmware support object for
 * each of four firmware categories. On real hardware the constructor runs initialization. That
 * opens a data-provider session with up to twenty retries, resets and configures the K7, and polls
 * until the K7 reports ready. It then closes the session and sets the power save mode to PSM_NoUS.
 * Acquisition information is produced per category through generators, firmware properties and
 * platform tools cached in four fields, which are cleared whenever the requested category changes.
 */
package fr.m2m.hal.platform.portable.salamander;

import fr.cea.impact.core.LogSettings;
import fr.hcm.client.IHCMSystem;
import fr.hcm.client.services.powerManagement.EnumPowerSaveMode;
import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.EnumPlatform;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.gekko.fw.standard.GekkoFirmwareStandardSupport;
import fr.m2m.hal.platform.portable.gekko.fw.tfm.GekkoNormalFwTFMSupport;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.PlatformGekkoGeneric;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.IFirmwareGenericSupport;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.IAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.standard.settings.GekkoGenericFwStandardAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GekkoGenericFwTFMAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.GekkoGenericFwTFMSettingsGenerator;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.salamander.controller.SalamanderHardwareEpromManager;
import fr.m2m.hal.platform.portable.salamander.fw.atfm.SalamanderFwATFMSupport;
import fr.m2m.hal.platform.portable.salamander.fw.standard.SalamanderFirmwareStandardSupport;
import fr.m2m.hal.platform.portable.salamander.fw.tfm.SalamanderFwTFMSupport;
import fr.m2m.hal.platform.portable.salamander.fw.tfmhr.SalamanderFwTFMHRSupport;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class PlatformSalamander extends PlatformGekkoGeneric  {

    /**
     * Category that the three cached acquisition objects below belong to; it starts null, so the
     * first call with a non-null category clears the caches.
     */
    private EnumFirmwareCategory           firmwareCategoryForAcquisitionInfo;
    /**
     * Generator for STANDARD, TFM and TFM_HR, built on first use and reused until the category
     * changes.
     */
    private IAcquisitionInformationGenerator acquisitionInformationGenerator;
    /**
     * Used only for ATFM, where a static helper is called instead of a generator.
     */
    private IHALFirmwareProperties         fwPropertiesForAcquisitionInfo;
    private IPlatformTools                 toolsForAcquisitionInfo;

    public PlatformSalamander(final File HALRoot,
            final File tmpRoot,
            final EnumMuxUS  enumMuxUS,
            final boolean useEmulation,
            final IHCMSystem hcmSystem) {
        // The properties object is built from the mux type before the check below runs, so an
        // unsupported mux type still reaches the superclass constructor.
        super(HALRoot, tmpRoot, "PlatformSalamander",
                enumMuxUS, useEmulation,
                new PlatformSalamanderProperties(enumMuxUS, useEmulation), hcmSystem, getFwCategoriesAvailable());
        // Only these three mux layouts are accepted; any other value, null included, throws.
        if (!(
                enumMuxUS == EnumMuxUS.MUX_32x128
                        || enumMuxUS == EnumMuxUS.MUX_64x64
                        || enumMuxUS == EnumMuxUS.MUX_64x128)) {
            throw new HALInternalException("Invalid MUX US type !");
        }

        // Runs only after the mux check, so the hardware is touched only for supported layouts.
        initialization();
    }

    @Override
    public EnumPlatform getPlatform() {
        return isEmulationMode() ? EnumPlatform.SALAMANDER_EMU : EnumPlatform.SALAMANDER;
    }

    /**
     * Static because it is called inside the super(...) argument list, where instance methods
     * cannot be used yet.
     */
    private static List<EnumFirmwareCategory> getFwCategoriesAvailable() {
        return Arrays.asList(
                EnumFirmwareCategory.STANDARD,
                EnumFirmwareCategory.TFM,
                EnumFirmwareCategory.TFM_HR,
                EnumFirmwareCategory.ATFM
                );
    }

    @Override
    protected boolean openSession(final int jvmPid, final int slot, final boolean force) {
        // Starts the retry counter at zero; the private overload below does the retrying.
        return this.openSession(jvmPid, slot, force, 0);
    }

    private void dispatchSessionErrorCode(final String data) {

    }

    /**
     * Recurses on FPGA, FPGA-DDR or generic errors, raising tryNum each time. Starting from 0,
     * retries happen while tryNum is 0 to 19, so the call makes at most 21 attempts before
     * returning false. Any status not handled here throws.
     */
    private boolean openSession(final int jvmPid, final int slot, final boolean force, final int tryNum) {
        final IDataProvider.EDPCSessionError status = this.getDataProvider().openSession(jvmPid, slot, force);

        dispatchSessionErrorCode(status.name());

        switch (status) {
        case DPC_Session_NoError:
            // Logged only when at least one retry was needed, with the number of extra attempts.
            if (tryNum > 0) {
                LogSettings.printLn("[FPGA Reinit] FPGA initialization success after " + tryNum + " additional try(ies)");
            }
            return true;

        case DPC_Session_FPGA_DDRError:
        case DPC_Session_FPGAError:
        case DPC_Session_GenericError:

            if (tryNum < 20) {
                if (status == IDataProvider.EDPCSessionError.DPC_Session_FPGA_DDRError) {
                    LogSettings.printLn("FPGA-DDR initialization failed (see IMPACT-8546). Try again...");
                } else {
                    LogSettings.printLn("FPGA initialization failed (see IMPACT-8546). Try again...");
                }

                // Cycle the power save mode before retrying
                this.setPowerSaveMode(EnumPowerSaveMode.PSM_NoUS);
                // Ends in PSM_None, the same mode initialization sets before its first openSession
                // call, so each retry starts from the state the first attempt had.
                this.setPowerSaveMode(EnumPowerSaveMode.PSM_None);

                // Recursion depth is bounded by the limit of 20 on tryNum.
                return this.openSession(jvmPid, slot, force, tryNum + 1);
            } else {
                return false;
            }

        // A status outside the listed ones is treated as an internal error, not as a retry case.
        default:
            throw new HALInternalException("Unsupported DPC Session Error Code !");
        }
    }

    /**
     * Initialization of the FPGA
     */
    private void initialization() {
        // In emulation mode no hardware is touched and the power save mode is left unchanged.
        if (this.isEmulationMode()) {
            return;
        }

        // Leaves power saving before opening the session; the method ends by switching back to
        // PSM_NoUS.
        this.setPowerSaveMode(EnumPowerSaveMode.PSM_None);

        // The session is held only for the K7 reset, configure and ready steps below and is closed
        // at the end.
        if (!this.openSession(-1, -1, false)) {
            throw new HALInternalException("Fail to initialize K7 (openSession failed)!");
        }

        if (!this.getDataProvider().K7Reset()) {
            throw new HALInternalException("Fail to reset K7!");
        }

        // Waits one second after the reset before configuring; an interrupt here aborts
        // construction with a RuntimeException.
        try {
            Thread.sleep(1000);
        } catch (final InterruptedException e) {
            throw new RuntimeException(e);
        }

        if (!this.getDataProvider().K7Configure()) {
            throw new HALInternalException("Fail to configure K7!");
        }

        // Polls isK7Ready every 100 ms. The loop ends either when the K7 is ready or once more
        // than 5000 ms have passed.
        final long t0 = System.currentTimeMillis();
        while (!this.getDataProvider().isK7Ready() && ((System.currentTimeMillis() - t0) <= 5000)) {
            // wait until initialization finished or timeout.
            try {
                Thread.sleep(100);
            } catch (final InterruptedException e) {
                throw new RuntimeException(e);
            }
        }

        // Checked again because the loop also exits on timeout.
        if (!this.getDataProvider().isK7Ready()) {
            throw new HALInternalException("Fail to configure K7 (timeout) !");
        }

        // The session is closed and power saving restored only after the K7 reports ready.
        this.getDataProvider().closeSession();
        this.setPowerSaveMode(EnumPowerSaveMode.PSM_NoUS);
    }

    @Override
    protected IHardwareEpromManager createHardwareEpromManager(final IDataProvider dataProvider) {
        // Each instance gets a Salamander-specific EEPROM manager, given the default calibration
        // gain CSV file.
        return new SalamanderHardwareEpromManager(dataProvider, getDefaultCalibrationGainPACsvFile());
    }

    @Override
    protected IFirmwareGenericSupport
           createGekkoFWSupport(
                   final EnumFirmwareCategory category,
                   final boolean useEmulation,
                   final File fwRoot,
                   final ISettingsAjuster settingsAjuster,
                   final IDataProvider dataProvider) {
        // Maps each category from getFwCategoriesAvailable to its Salamander support class; unlike
        // the other three, the ATFM constructor takes no platform reference. Any other category
        // throws.
        switch (category) {
        case STANDARD:
            return new SalamanderFirmwareStandardSupport(fwRoot, this, dataProvider, getProperties(), useEmulation, getHardwareEpromManager());

        case TFM:
            return new SalamanderFwTFMSupport(fwRoot, this, dataProvider, getProperties(), useEmulation, getHardwareEpromManager());

        case TFM_HR:
            return new SalamanderFwTFMHRSupport(fwRoot, this, dataProvider, getProperties(), useEmulation, getHardwareEpromManager());

        case ATFM:
        	return new SalamanderFwATFMSupport(fwRoot, dataProvider, getProperties(), useEmulation, getHardwareEpromManager());
        default:
            throw new HALInvalidValueException("Firmware category", category.toString());
        }
    }

    @Override
    public IAcquisitionInformation getAcquisitionInformation(
            final EnumFirmwareCategory category,
            final IFullSettingsData fullSettingsGeneratorData) {
    	// Switching category discards all cached objects, so an object built for one firmware is
    	// never reused for another; repeated calls for the same category reuse them.
    	if (category != this.firmwareCategoryForAcquisitionInfo) {
    		this.firmwareCategoryForAcquisitionInfo = category;
    		this.acquisitionInformationGenerator = null;
    		this.fwPropertiesForAcquisitionInfo = null;
    		this.toolsForAcquisitionInfo = null;
    	}
        switch (this.firmwareCategoryForAcquisitionInfo) {
            case STANDARD:
            	if (this.acquisitionInformationGenerator == null) {
                    // Firmware directory under platformRoot, named after the category.
                    final File fwRoot = new File(platformRoot, createFWDirName(category));
                    // Properties come from the Salamander standard support, while platform tools
                    // come from the Gekko standard support.
                    this.acquisitionInformationGenerator = new GekkoGenericFwStandardAcquisitionInformationGenerator(
                    		getProperties(),
                            SalamanderFirmwareStandardSupport.createFwProperties(fwRoot),
                            GekkoFirmwareStandardSupport.createPlatformTools(false, getProperties()));
            	}
                return this.acquisitionInformationGenerator.getAcquisitionInformation(fullSettingsGeneratorData);

            case TFM:
            // TFM and TFM_HR share one generator type that differs only in the last flag, true for
            // TFM_HR. Switching between the two changes the category, so the cache is rebuilt with
            // the right flag.
            case TFM_HR:
            	if (this.acquisitionInformationGenerator == null) {
                    final File fwRoot = new File(platformRoot, createFWDirName(category));
                    this.acquisitionInformationGenerator = new GekkoGenericFwTFMAcquisitionInformationGenerator(
                    		getProperties(),
                            GekkoNormalFwTFMSupport.createFwProperties(fwRoot),
                            GekkoNormalFwTFMSupport.createPlatformTools(false, getProperties()),
                            (category == EnumFirmwareCategory.TFM_HR));
            	}
                // The TFM generator receives settings rewritten by
                // createSettingsWithEmissionDecimator instead of the raw data.
                return this.acquisitionInformationGenerator.getAcquisitionInformation(
                        GekkoGenericFwTFMSettingsGenerator.createSettingsWithEmissionDecimator(fullSettingsGeneratorData));

            // ATFM caches no generator: tools and properties are cached separately and passed to
            // the static helper on every call.
            case ATFM:
            	if (this.toolsForAcquisitionInfo == null) {
            		// false is the useEmulation argument, so the tools are built as for real
            		// hardware even in emulation mode.
            		this.toolsForAcquisitionInfo = SalamanderFwATFMSupport.createPlatformTools(false, getProperties());
            	}
            	if (this.fwPropertiesForAcquisitionInfo == null) {
                    final File fwRoot = new File(platformRoot, createFWDirName(category));
                    this.fwPropertiesForAcquisitionInfo = SalamanderFwATFMSupport.createFwProperties(fwRoot);

            	}
                return SalamanderFwATFMSupport.getAcquisitionInformation(
                		getProperties(),
                		this.fwPropertiesForAcquisitionInfo,
                		this.toolsForAcquisitionInfo, fullSettingsGeneratorData);

            default:
                throw new HALInternalException("Unknown firmware category");
        }
    }

	@Override
	protected FrameBuilderSignalType getFrameBuilderSignalType() {
		// ATFM firmware uses the Compatibility frame builder signal type; every other category
		// keeps the superclass choice.
		switch (this.getFirmwareCategory()) {
		case ATFM:
			return FrameBuilderSignalType.Compatibility;
			
		default:
			return super.getFrameBuilderSignalType();
		}
	}

}
