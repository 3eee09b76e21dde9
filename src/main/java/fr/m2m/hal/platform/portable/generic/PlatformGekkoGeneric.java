/*
 * Drives an acquisition platform through a logging-wrapped data provider. The constructor opens a
 * short session to load the platform properties, closes it, builds the EEPROM manager and one
 * firmware support per category, and in emulation launches an emulator process. Callers then
 * select a firmware, open it (session plus one EEPROM read) and configure settings; each configure
 * raises a settings id that frames must carry to be accepted. After that they start, pause, resume
 * and stop acquisition. Visualization frames alternate between two buffers, and lossless frames
 * are read in place from a ring buffer. In recording modes each locked lossless frame also appends
 * peak records to temporary per salvo/data files, which are copied with a header next to the saved
 * acquisition file.
 */
package fr.m2m.hal.platform.portable.generic;

import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.WinNT;

import fr.cea.impact.core.LogSettings;
import fr.cea.impact.core.MapKey2;
import fr.cea.impact.core.utils.io.ByteBufferTools;
import fr.cea.impact.core.utils.maths.MathUtil;
import fr.hcm.client.IHCMSystem;
import fr.hcm.client.services.powerManagement.EnumPowerSaveMode;
import fr.m2m.hal.EAcquisitionMode;
import fr.m2m.hal.EAcquisitionStatus;
import fr.m2m.hal.EVisualizationStatus;
import fr.m2m.hal.IAcquisitionEngine;
import fr.m2m.hal.IAcquisitionInformation;
import fr.m2m.hal.IFrame;
import fr.m2m.hal.IHAL;
import fr.m2m.hal.IPlatformAcquisitionEngine;
import fr.m2m.hal.ISettingsGenerator;
import fr.m2m.hal.access.CaptureFrameExtractorFactory;
import fr.m2m.hal.access.CaptureFrameInfo;
import fr.m2m.hal.access.IFrameAccess;
import fr.m2m.hal.access.IFrameExtractor;
import fr.m2m.hal.access.IFrameInfo;
import fr.m2m.hal.access.frame.IFrameCharacteristics;
import fr.m2m.hal.access.frame.IHeaderCharacteristics;
import fr.m2m.hal.access.frame.standard.FrameCharacterizer;
import fr.m2m.hal.exceptions.HALException;
import fr.m2m.hal.exceptions.HALFlashAccessException;
import fr.m2m.hal.exceptions.HALInternalException;
import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.exceptions.HALOpenSessionException;
import fr.m2m.hal.exceptions.HALUnsupportedOperationException;
import fr.m2m.hal.fw.EnumFirmwareCategory;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.fw.tools.IHALFirmwareTools;
import fr.m2m.hal.platform.APlatformGeneric;
import fr.m2m.hal.platform.EnumMuxUS;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.controller.DataProvider;
import fr.m2m.hal.platform.portable.generic.controller.DataProviderLogWrapper;
import fr.m2m.hal.platform.portable.generic.controller.FlashDescriptor;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.IFirmwareGenericSupport;
import fr.m2m.hal.platform.portable.lowlevel.DataProviderC;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.platform.portable.lowlevel.NativeMethods;
import fr.m2m.hal.settings.data.interfaces.base.IGate;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.partial.IPartialSettingsGeneratorData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Subclasses supply createHardwareEpromManager and createGekkoFWSupport. Both are called from this
 * constructor, so they run before any subclass field initializer and must not rely on subclass
 * fields.
 */
public abstract class PlatformGekkoGeneric extends APlatformGeneric implements ISettingsAjuster , IPlatformAcquisitionEngine , ISettingsGenerator {
	/**
	 * Not final because dispose sets it to null after terminating it, so a second dispose skips
	 * the termination.
	 */
	private IHCMSystem hcmSystem		;
	/**
	 * The same provider instance is handed to the EEPROM manager and to every firmware support, so
	 * all of them share one session.
	 */
	private final IDataProvider dataProvider	;
	private final IHardwareEpromManager hardwareEpromManager;

	/**
	 * The order matters here. hcmSystem must be set before setPowerSaveMode, and the session must
	 * be open before properties.load reads flash data through the provider. The properties must be
	 * loaded before coderValueBB is sized from them. The firmware supports are built last,
	 * receiving this instance as their ISettingsAjuster.
	 */
	protected PlatformGekkoGeneric(
			File halRoot,
			File tmpRoot,
			String platformDirName,
			EnumMuxUS enumMuxUS,
			boolean useEmulation,
			PlatformGekkoGenericProperties properties,
			IHCMSystem hcmSystem,
			List<EnumFirmwareCategory> categoryAvailable)
	{
		super(halRoot,tmpRoot);
		this.hcmSystem = hcmSystem;
		this.useEmulation = useEmulation;
		this.enumMuxUS = enumMuxUS;
		frameServices = new PlatformGekkoGenericFrameServices();
		dataProvider = new DataProviderLogWrapper(new DataProvider());
		platformRoot = new File(halRoot, platformDirName);
		defaultCalibrationGainPACsvFile = new File(platformRoot, PLATFORM_CALIBRATION_PA_FILENAME);
		this.properties = properties;

		// Goes through getHCMSystem, so it relies on hcmSystem having been assigned a few lines
		// above.
		setPowerSaveMode(EnumPowerSaveMode.PSM_None);

		// Open session
		if(!useEmulation) {
			// Open session
			if(!openSession(-1, -1, false)) {
				// Nothing else has been created at this point, so a failed open leaves no process
				// or session to clean up.
				throw new HALOpenSessionException();
			}
		}

		// Initialize properties
		FlashDescriptor.IFlashDescriptorService flashDescriptorService = new FlashDescriptor.IFlashDescriptorService() {
			@Override
			public int getFlashVersion(int slot) {
				return PlatformGekkoGeneric.this.getDataProvider().getFlashVersion(slot);
			}
			@Override
			public int getFlashTimestamp(int slot) {
				return PlatformGekkoGeneric.this.getDataProvider().getFlashTimestamp(slot);
			}
		};
		try {
			// properties.load queries the flash version and timestamp per slot through the service
			// above. On hardware this uses the session opened just before, which is closed again
			// right after, even when the load fails; in emulation no session is opened.
			this.properties.load(new File(platformRoot,PLATFORM_PROPERTIES_FILENAME),flashDescriptorService,useEmulation);
		}
		finally {
			// Close session
			if(!useEmulation) {
				closeSession();
			}
		}

		// Create others objects
		hardwareEpromManager = createHardwareEpromManager(dataProvider);

		// Four bytes per coder, one int each; for example, a coder count of 5 gives a 20-byte
		// direct buffer, reused by every coder get and set.
		coderValueBB = ByteBuffer.allocateDirect(4*getProperties().getCountOfCoderMax());
		// Int views made later with asIntBuffer take this native order, so Java ints map directly
		// onto the buffer bytes.
		coderValueBB.order(ByteOrder.nativeOrder());

		// Returns at once on hardware; in emulation it blocks for up to 3000 ms until the emulator
		// signals that it is ready.
		startEmulator();

		// Each category gets its own support rooted at platformRoot/FW<name>; the supports are
		// created eagerly, whether or not they are ever selected.
		for(EnumFirmwareCategory category : categoryAvailable) {
			File fwRoot = new File(platformRoot,createFWDirName(category));
			IFirmwareGenericSupport fwSupport =createGekkoFWSupport(category, useEmulation, fwRoot, this, dataProvider);
			// A category listed twice is rejected; the check runs after the second support has
			// already been created.
			if(fwSupportMap.containsKey(category)) {
				throw new HALInternalException("FW Category duplicated !");
			}
			fwSupportMap.put(category,fwSupport);
		}
	}

	//==============================================================================================
	// < Features >
	//==============================================================================================
	public		int							getHardwareTimestamp			(														) { return dataProvider.timerAcquisition()								; }
	public		boolean						isFirmwareAvailable				(EnumFirmwareCategory category							) { return fwSupportMap.containsKey(category)							; }
	/**
	 * fwSupportMap.get returns null for a category not given to the constructor;
	 * isFirmwareAvailable tells which categories are present.
	 */
	public		IHALFirmwareProperties		getFirmwareProperties			(EnumFirmwareCategory category							) { return fwSupportMap.get(category).getProperties()					; }
	public		IHALFirmwareTools			getFirmwareTools				(EnumFirmwareCategory category							) { return fwSupportMap.get(category).getFwTools()						; }

	/**
	 * Times the HCM call with the shared LogSettings chrono and logs the elapsed milliseconds
	 * tagged with the mode name; the HCM result is returned unchanged.
	 */
	protected	boolean						setPowerSaveMode(EnumPowerSaveMode enumPowerSaveMode) {
		LogSettings.chrono.start();
		boolean res = getHCMSystem().setPowerSaveMode(enumPowerSaveMode);
		LogSettings.chrono.stop();
		LogSettings.printLn(LogSettings.chrono.getDeltaMsStr("[POWER SAVE MODE]["+enumPowerSaveMode.name()+"]"));
		return res;
	}
	//==============================================================================================
	// </ Features>
	//==============================================================================================

	protected	abstract	IHardwareEpromManager	createHardwareEpromManager		(IDataProvider dataProvider);
	protected				File					getDefaultCalibrationGainPACsvFile(																	) { return defaultCalibrationGainPACsvFile															; }
	public					IHCMSystem				getHCMSystem					(																	) { return hcmSystem																				; }
	protected				IHardwareEpromManager	getHardwareEpromManager			(																	) { return hardwareEpromManager																		; }
	protected				IDataProvider			getDataProvider					(																	) { return dataProvider																				; }
	protected final			boolean					isEmulationMode					(																	) { return useEmulation																				; }
	public final			EnumMuxUS				getMuxUS						(																	) { return enumMuxUS																				; }

	//==============================================================================================
	// < Abstract >
	//==============================================================================================
	protected 	abstract	IFirmwareGenericSupport	createGekkoFWSupport			(EnumFirmwareCategory category, boolean emulation, File fwRoot, ISettingsAjuster settingsAjuster, IDataProvider dataProvider);
	//==============================================================================================
	// </ Abstract >
	//==============================================================================================

	protected boolean openSession(int jvmPid, int slot, boolean force) { return getDataProvider().openSession(jvmPid, slot, force) == IDataProvider.EDPCSessionError.DPC_Session_NoError;	}
	protected boolean closeSession()																{ return getDataProvider().closeSession()															; }
	
	/**
	 * Must be called with no firmware currently selected. It resolves the flash slot from the
	 * category index and the support's firmware version and timestamp, and then reallocates the
	 * visualization frames through the newly selected support.
	 */
	public  void	selectFirmware(EnumFirmwareCategory category) {
		if(currentFirwmareSupport!=null) { throw new HALException("Close previous firwmare before !"); }
		currentFirwmareSupport = fwSupportMap.get(category);
		if(currentFirwmareSupport==null) { throw new HALException("Firwmare category <"+category+"> not supported !"); }
		firmwareCategory = category;
		slotIdx = properties.getFirmwareAvailableInfo().getSlot(category.getCategoryIndex(),currentFirwmareSupport.getProperties().getFwVersion(),currentFirwmareSupport.getProperties().getFwTimestamp());

		// Has to follow the assignment of currentFirwmareSupport, because the frame buffers are
		// created and deleted through it.
		initializeVisualizationFrames();
	}


	/**
	 * Steps in order: begin the native period, launch the frame builder (emulation only), pause,
	 * open the session on the selected slot, then read the EEPROM if it has not been read yet.
	 * selectFirmware must come first, because slotIdx and the frame builder path depend on it.
	 */
	public void openFirmware()
	{
		if(firmwareOpened) { throw new HALException("Firmware already opened !"); }

		// Begin period
		NativeMethods.PeriodBegin(2);

		// In emulation, launch frame builder; then wait some time
		startFrameBuilder();
		try {
			// A fixed 100 ms pause between launching the frame builder and opening the session; it
			// is also taken on hardware, where no process is launched.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}

		//-----------------------------------------
		// Open session
		//-----------------------------------------
		int pid = Kernel32.INSTANCE.GetCurrentProcessId();
		// forceReprogrammation is static and starts true, so only the first successful open in the
		// JVM, across all instances, passes force=true.
		if(!openSession(useEmulation ? pid : -1, slotIdx, forceReprogrammation)) {
			// Undoes the two earlier steps in reverse order before reporting the failure.
			stopFrameBuilder();
			NativeMethods.PeriodEnd(2);
			throw new HALOpenSessionException();
		}
		forceReprogrammation = false;
		//-----------------------------------------
		// Read EEPROM
		//-----------------------------------------
		if(!getHardwareEpromManager().hasBeenRead()) {
			// The manager remembers a successful read, so later opens skip it. A failed read
			// throws before firmwareOpened is set.
			if(!getHardwareEpromManager().read()) {
				throw new HALFlashAccessException();
			}
		}

		firmwareOpened = true;
	}

	/**
	 * Starts a child process and waits for it to report readiness through a named Win32 event:
	 * manual-reset, initially not signaled. The event name combines nameId and this process's pid,
	 * for example CaptureProcessSynchro_EMULATOR_ParentPID_1234 for pid 1234. The timeout is in
	 * milliseconds.
	 */
	private Process launchProcessWithSynchro(String command,String[] args,String nameId,int timeout) {
		int pid = Kernel32.INSTANCE.GetCurrentProcessId();
		String eventName = "CaptureProcessSynchro_"+nameId+"_ParentPID_"+pid;
		WinNT.HANDLE hEvent = Kernel32.INSTANCE.CreateEvent(null,true,false,eventName);

		// The child receives the parent pid and the event name as its first two arguments; any
		// extra args follow them.
		ProcessBuilder pb = new ProcessBuilder(command,""+pid,eventName);
		if(args!=null) {
			for(String arg : args) {
				pb.command().add(arg);
			}
		}
		// The child's standard streams are tied to this process's console.
		pb.inheritIO();
		Process proc = null;
		try {
			proc = pb.start();
		}
		catch (IOException e) {
			throw new HALInternalException("Fail to launch <"+command+">",e);
		}

		// 0: event signaled, 258: wait timeout
		int result = Kernel32.INSTANCE.WaitForSingleObject(hEvent, timeout);
		// The handle is closed before the result is examined, on every path.
		Kernel32.INSTANCE.CloseHandle(hEvent);
		// The values follow WaitForSingleObject: WAIT_OBJECT_0 is 0 and WAIT_TIMEOUT is 258. The
		// timeout is in milliseconds. A process that is not ready is stopped.
		if(result!=0) { proc.destroy(); }
		// Any other wait result, such as WAIT_FAILED, falls into default; only a signaled event
		// returns the process.
		switch(result) {
			default		: throw new HALInternalException("Fail to launch <"+command+">; Synchro error !");
			case 258	: throw new HALInternalException("Fail to launch <"+command+">; Ready timeout reached !");
			case 0		: break;
		}
		return proc;
	}


	/**
	 * Lives from construction until dispose; it is null on hardware.
	 */
	private Process procEmulator = null;
	private void startEmulator() {
		if(!useEmulation) { return; }
		procEmulator = launchProcessWithSynchro("Emulator.exe", null, "EMULATOR", 3000);
	}
	private void stopEmulator() {
		if(procEmulator!=null) {
			procEmulator.destroy();
		}
		procEmulator=null;
	}

	/**
	 * Set by openFirmware in emulation and cleared by closeFirmware, or by a failed session open.
	 */
	private Process procFrameBuilder = null;
	private void stopFrameBuilder(){
		if(procFrameBuilder!=null) {
			procFrameBuilder.destroy();
		}
		procFrameBuilder=null;
	}
	/**
	 * Selects the signal argument passed to the emulated frame builder. The base
	 * getFrameBuilderSignalType returns only Normal or Frozen; Compatibility can come only from a
	 * subclass override.
	 */
	protected enum FrameBuilderSignalType {
		Normal,
		Frozen,
		Compatibility
	}
	protected FrameBuilderSignalType getFrameBuilderSignalType() {
		// Only the exact value "1" selects Frozen; an unset variable or any other value gives
		// Normal.
		if(System.getenv("TMPVAR_HAL_EMU_SIGNAL_FROZEN")!=null) {
			if(System.getenv("TMPVAR_HAL_EMU_SIGNAL_FROZEN").equals("1")) {
				return FrameBuilderSignalType.Frozen;
			}
		}
		return FrameBuilderSignalType.Normal;
	}
	
	/**
	 * Runs only in emulation. It launches FrameBuilder.exe from the GEK_ARCH subfolder of the
	 * selected firmware root, logging errors only, plus the signal flag, and waits up to 3000 ms
	 * for its ready event.
	 */
	private void startFrameBuilder()
	{
		if(!useEmulation) { return; }
		
		// Needs a selected firmware; openFirmware is reached after selectFirmware, so
		// currentFirwmareSupport is set.
		File frameBuilderFile = new File(currentFirwmareSupport.getFwRootFile(),System.getenv("GEK_ARCH")+"/FrameBuilder.exe");
		
		String[] args;
		switch(getFrameBuilderSignalType()) {
			case Normal			: args = new String[]{"-log=error"			}; break;
			case Frozen			: args = new String[]{"-log=error","-signal=frozen"			}; break;
			case Compatibility	: args = new String[]{"-log=error","-signal=compatibility"	}; break;
			default				: throw new HALInternalException("Invalid frame builder signal type !");
		}
		procFrameBuilder = launchProcessWithSynchro(frameBuilderFile.getAbsolutePath(), args, "FRAMEBUILDER", 3000);
	}
	public boolean isFirmwareSelected() { return currentFirwmareSupport!=null; }
	/**
	 * Reports the provider's session state rather than the firmwareOpened flag used by
	 * openFirmware and closeFirmware.
	 */
	public boolean isFirmwareOpened() { return (dataProvider != null && dataProvider.isSessionOpened()); }
	public EnumFirmwareCategory getFirmwareCategory() { return firmwareCategory; }
	/**
	 * Reverses openFirmware: it closes the session, stops the frame builder, clears the flag and
	 * ends the native period.
	 */
	public void closeFirmware() {
		if(!firmwareOpened) { throw new HALException("Firmware not opened !"); }

		dataProvider.closeSession();

		stopFrameBuilder();

		firmwareOpened = false;

		// Mark current period as ended
		NativeMethods.PeriodEnd(2);
	}
	/**
	 * Only clears the selection state; it neither closes the session nor checks firmwareOpened.
	 * The visualization buffers stay allocated until the next selectFirmware replaces them.
	 */
	public void unselectFirmware() {
		currentFirwmareSupport = null;
		slotIdx = -1;
		firmwareCategory = null;
	}
	/**
	 * Stops the emulator process, if one was started. HCM is terminated only when it reports full
	 * initialization; the reference is then cleared so repeated calls do nothing more.
	 */
	public	void	dispose		() {
		stopEmulator();
		if(hcmSystem!=null && hcmSystem.isFullyInitialized()) {
			hcmSystem.terminateToggleApp();
			hcmSystem.terminate();
			hcmSystem=null;
		}
	}

	/**
	 * The category's enum name with an FW prefix; for example, a category named ABC maps to FWABC
	 * under platformRoot.
	 */
	protected String createFWDirName(EnumFirmwareCategory category) { return "FW"+category.name(); }

	//==============================================================================================
	// < ISettingsGenerator >
	//==============================================================================================
	public ISettingsGenerator getSettingsGenerator() { return this; }
	/**
	 * The id is raised before delegating, and updateSettings then pushes it to the firmware.
	 * Frames whose header carries another id are dropped by both lock methods. For example, the
	 * first configure moves the id from -1 to 0.
	 */
	@Override
	public void configure(IFullSettingsData data) {
		if(currentFirwmareSupport==null) { throw new HALException("Open firwmare before !"); }
		currentSettingsId++;	// Expected change of settings
		currentFirwmareSupport.getSettingsGenerator().configure(data);
		updateSettings();
	}
	/**
	 * Same id handling as configure: a partial update also invalidates frames produced under the
	 * previous settings.
	 */
	@Override
	public void configurePartial(IPartialSettingsGeneratorData data) {
		if(currentFirwmareSupport==null) { throw new HALException("Open firwmare before !"); }
		currentSettingsId++;	// Expected change of settings
		currentFirwmareSupport.getSettingsGenerator().configurePartial(data);
		updateSettings();
	}
	/**
	 * One id increment covers the whole list, so the batch counts as a single settings change.
	 */
	@Override
	public void configurePartial(List<IPartialSettingsGeneratorData> partialSettingsGeneratorDataList) {
		if(currentFirwmareSupport==null) { throw new HALException("Open firwmare before !"); }
		currentSettingsId++;
		currentFirwmareSupport.getSettingsGenerator().configurePartial(partialSettingsGeneratorDataList);
		updateSettings();
	}
	/**
	 * Leaves the settings id alone, since nothing sent to the firmware changes.
	 */
	@Override
	public void exportSettings(File dstRootFolder) {
		if(currentFirwmareSupport==null) { throw new HALException("Open firwmare before !"); }
		currentFirwmareSupport.getSettingsGenerator().exportSettings(dstRootFolder);
	}
	@Override
	public IAcquisitionInformation getAcquisitionInformation() {
		if(currentFirwmareSupport==null) { throw new HALException("Open firwmare before !"); }
		return currentFirwmareSupport.getSettingsGenerator().getAcquisitionInformation();
	}
	/**
	 * Throws java.lang.UnsupportedOperationException, not a HAL exception, whatever the arguments.
	 */
	public IAcquisitionInformation getAcquisitionInformation(EnumFirmwareCategory category, IFullSettingsData fullSettingsGeneratorData) {
		throw new UnsupportedOperationException();
	}
	@Override
	public IAcquisitionInformation getAcquisitionInformation(IFullSettingsData fullSettingsGeneratorData) {
		if(currentFirwmareSupport==null) { throw new HALException("Open firwmare before !"); }
		return currentFirwmareSupport.getSettingsGenerator().getAcquisitionInformation(fullSettingsGeneratorData);
	}
	
	/**
	 * Frame buffers come from, and go back to, the selected firmware support, so their size and
	 * allocation follow that firmware.
	 */
	private ByteBuffer createFrame() {
		if(currentFirwmareSupport==null) { throw new HALException("Open firwmare before !"); }
		return currentFirwmareSupport.createFrame();
	}
	private void deleteFrame(ByteBuffer byteBuffer) {
		if(currentFirwmareSupport==null) { throw new HALException("Open firwmare before !"); }
		currentFirwmareSupport.deleteFrame(byteBuffer);
	}

	/**
	 * Delegates to the EEPROM manager and does not need a selected firmware.
	 */
	@Override public double[] linearizeConvAnalogicGain(int convRChIdx, double analogicGain,double[] cacheResult) { return getHardwareEpromManager().linearizeConvAnalogicGain(convRChIdx, analogicGain, cacheResult); }
	//==============================================================================================
	// </ ISettingsGenerator>
	//==============================================================================================

	//==============================================================================================
	// < IPlatform >
	//==============================================================================================
	public			IPlatformProperties		getProperties			()  { return properties			; }

	/**
	 * These three getters need selectFirmware first; getTools is also used by start() to allocate
	 * the lossless ring buffer.
	 */
	public			IHALFirmwareTools		getFirmwareTools		()  {	if(currentFirwmareSupport==null) { throw new HALException("Select firwmare before !"); } return currentFirwmareSupport.getFwTools()	; }
	public			IPlatformTools			getTools				() 	{	if(currentFirwmareSupport==null) { throw new HALException("Select firwmare before !"); } return currentFirwmareSupport.getTools()	; }
	public			IHALFirmwareProperties	getFirmwareProperties	()	{	if(currentFirwmareSupport==null) { throw new HALException("Select firwmare before !"); } return currentFirwmareSupport.getProperties()	; }
	public			IPlatformAcquisitionEngine getAcquisitionEngine()  { return this; }
	//==============================================================================================
	// </ IPlatform>
	//==============================================================================================

	private HALException wrapException(Throwable e) {
		// HAL exceptions pass through unchanged, and anything else, errors included, is wrapped
		// once.
		if(e instanceof HALException) { return (HALException)e; }
		return new HALException(e);
	}
	
	//==============================================================================================
	// < IAcquisitionEngine >
	//==============================================================================================
	@Override public boolean						doOneTrigger()		{ try { return getDataProvider().triggerAcquisition(); } catch(Throwable e) { throw wrapException(e); } }

	/**
	 * The record stream is checked only when isRecording holds, which means RECORDING and not
	 * paused, and a full disk or a record failure takes priority. On a lossless stream failure the
	 * stream is restarted once on the same ring buffer with the read offset back at 0, then
	 * checked again.
	 */
	public EAcquisitionStatus checkAcquisitionStatus() {

		if(isRecording()) {
			// Check storage stream ?
			int statusRecord = getDataProvider().checkRecord();
			if(statusRecord==DataProviderC.STATUS_FULL) { return EAcquisitionStatus.DISK_FULL; }
			if(statusRecord==DataProviderC.STATUS_FAILURE) { return EAcquisitionStatus.RECORD_STREAM_ERROR; }
		}
		int statusStream = getDataProvider().checkStream();
		if(statusStream==DataProviderC.STATUS_FAILURE) {
			// In visualization-only modes there is no ring buffer, so a stream failure is reported
			// without a restart attempt.
			if(losslessStreamBuffer!=null) {
				getDataProvider().endStream();
				getDataProvider().beginStream(losslessStreamBuffer);
				losslessStreamBufferReadOffset=0;
				statusStream = getDataProvider().checkStream();
			}
			if(statusStream==DataProviderC.STATUS_FAILURE) {
				return EAcquisitionStatus.LOSSLESS_STREAM_ERROR;
			}
		}
		return EAcquisitionStatus.NO_ERROR;
	}

	/**
	 * DATA_READY is latched in visualizationFrameStatus and returned without asking the provider
	 * again until lockVisualizationData consumes it. A failed display check restarts the display
	 * stream once. A count of 0 means no data; any other count not matching a status constant
	 * latches DATA_READY.
	 */
	public EVisualizationStatus checkVisualizationStatus() {
		if(visualizationFrameStatus!=null) { return visualizationFrameStatus; }
		
		int bytes = getDataProvider().checkDisplay();

		if(bytes==DataProviderC.STATUS_FAILURE) {
			LogSettings.printLn("[HALPP] Visualization stream error); try to recover...");
			getDataProvider().endDisplay();
			getDataProvider().beginDisplay();
			// Try to relauch
			bytes = getDataProvider().checkDisplay();
		}

		switch (bytes) {
			case DataProviderC.STATUS_FULL:
				throw new RuntimeException();
			case DataProviderC.STATUS_RETRY:
				return EVisualizationStatus.NO_DATA;
			case DataProviderC.STATUS_FAILURE:
				return EVisualizationStatus.ERROR;
			default:
				{
					if(bytes==0) {
						return EVisualizationStatus.NO_DATA;
					}
					visualizationFrameStatus = EVisualizationStatus.DATA_READY;
					return visualizationFrameStatus;
				}
		}
	}

	private EAcquisitionMode	acquisitionMode = null;
	private	boolean				acquisitionPaused = false;
	/**
	 * Two frames used in turn: the provider fills the write slot while the caller reads the read
	 * slot.
	 */
	private	final ByteBuffer[]	visualizationFrames = new ByteBuffer[VISUALIZATION_FRAMES_COUNT];
	private	int 				visualizationFrameReadIdx;
	private int					visualizationFrameWriteIdx;
	private	boolean				visualizationFrameReadLocked;
	/**
	 * Either null or DATA_READY; it is set by checkVisualizationStatus and cleared by start and by
	 * a successful lock.
	 */
	private	EVisualizationStatus visualizationFrameStatus;
	private	int					visualizationFrameId;
	private	int					visualizationFrameSettingsId;
	private int					visualizationFrameFlags;
	private	IFrameInfo			visualizationFrameInfo;
	private	IFrameExtractor		visualizationFrameExtractor;
	private int					losslessFrameSize;
	/**
	 * 16 MiB, the upper bound for the ring buffer; the buffer actually used is rounded down to a
	 * whole number of frames.
	 */
	private static final int	LOSSLESS_STREAM_BUFFER_SIZE_MAX = 16777216;
	private	ByteBuffer			losslessStreamBuffer;
	/**
	 * Byte offset of the next unread frame in the ring. It is always a multiple of
	 * losslessFrameSize because the capacity is one too.
	 */
	private	int					losslessStreamBufferReadOffset;
	/**
	 * Bytes the provider last reported as produced and not yet consumed; lockLosslessFrame needs
	 * at least one frame's worth.
	 */
	private int					losslessDataAvailable;
	private	boolean				losslessFrameReadLocked;
	private	int					losslessFrameId;
	private	IFrameInfo			losslessFrameInfo;
	private	IFrameExtractor		losslessFrameExtractor;
	private boolean				externalAcquisitionEventEnabled=false;
	private File recordingFile;
	/**
	 * Set when a new recording starts; the first lossless lock afterwards creates the peak files
	 * and clears it.
	 */
	private boolean buildPeakRecordingFiles;
	/** The frame info that the peak files of the recording were built from, null until then. */
	private IFrameInfo peakRecordingFrameInfo;
	/**
	 * Temporary peak file for each salvo id and data id pair, filled by buildPeakRecordingFiles.
	 */
	private final Map<MapKey2<Integer,Integer>,File> peakRecordingFileMap = new HashMap<>();
	/**
	 * Reusable record buffers, one per pair, each sized 8 bytes per shot.
	 */
	private final Map<MapKey2<Integer,Integer>,ByteBuffer> peakRecordingBufferMap = new HashMap<>();

	/**
	 * Refused while a frame is read-locked, since the locked buffer would be replaced under the
	 * reader. Each slot is freed, if set, and recreated through the current support.
	 */
	private void initializeVisualizationFrames() {
		if(visualizationFrameReadLocked) { throw new HALException("Visualization frame read lock already active !"); }
		for (int i = 0; i < visualizationFrames.length; i += 1) {
			if(visualizationFrames[i]!=null) {
				deleteFrame(visualizationFrames[i]);
			}
			visualizationFrames[i] = createFrame();
		}
	}

	/**
	 * With two slots the read slot takes the last write slot and the write slot moves to the other
	 * one; for example, write 1 and read 0 become read 1 and write 0.
	 */
	private void switchVisualizationFrameBuffers() {
		visualizationFrameReadIdx = visualizationFrameWriteIdx;
		visualizationFrameWriteIdx = (visualizationFrameWriteIdx + 1) % visualizationFrames.length;
	}

	/**
	 * Asks the provider to fill the current write slot; any result other than STATUS_SUCCESS
	 * counts as failure.
	 */
	private boolean requestVisualizationFrame() {
		int result = getDataProvider().requestDisplay(visualizationFrames[visualizationFrameWriteIdx]);
		return result == DataProviderC.STATUS_SUCCESS;
	}

	/**
	 * Has no effect in emulation. Otherwise it lets the hardware pause and resume acquisition from
	 * the coder, and getExternalAcquisitionEvent reports those changes.
	 */
	public void enableExternalAcquisitionEvents(boolean enable) {
		if(isEmulationMode()) { return; }
		externalAcquisitionEventEnabled = enable;
		getDataProvider().setAcquisitionPauseResumeFromCoderEnable(enable);
	}
	/**
	 * Compares the hardware pause state with the local flag and reports the difference without
	 * changing state. For example, hardware paused while the local flag is false gives PauseEvent;
	 * the caller is expected to apply it by calling pause or resume.
	 */
	public IAcquisitionEngine.EAcquisitionEvent getExternalAcquisitionEvent() {
		if(!externalAcquisitionEventEnabled) { return IAcquisitionEngine.EAcquisitionEvent.NoEvent; }
		boolean isAcquisitionPaused = getDataProvider().isAcquisitionPaused();
		boolean isPaused = isPaused();
		if(isAcquisitionPaused==isPaused) { return IAcquisitionEngine.EAcquisitionEvent.NoEvent; }
		return isAcquisitionPaused ? IAcquisitionEngine.EAcquisitionEvent.PauseEvent : IAcquisitionEngine.EAcquisitionEvent.ResumeEvent;
	}

	/**
	 * Pushes currentSettingsId to the firmware and drops the cached frame infos and extractors, so
	 * both lock paths rebuild them from the next frame with the matching id.
	 */
	public void updateSettings() {
		if(currentFirwmareSupport==null) { throw new HALException("Open firwmare before !"); }

		currentFirwmareSupport.getSettingsGenerator().updateSettings(currentSettingsId);

		visualizationFrameExtractor=null;
		visualizationFrameInfo=null;
		losslessFrameInfo=null;
		losslessFrameExtractor=null;
	}

	/**
	 * A first start records the mode. A later start is accepted only while acquisitionMode is a
	 * recording mode, which it stays after stop() until the file is saved or deleted. That call
	 * resumes the same recording file, and its mode argument only decides whether to begin paused.
	 */
	public void start(EAcquisitionMode mode) {
		visualizationFrameExtractor=null;
		visualizationFrameInfo=null;

		//-----------------------------------------
		// Select acquisition mode
		//-----------------------------------------
		boolean resumeRecording;
		if(acquisitionMode==null) {
			acquisitionMode = mode;
			resumeRecording = false;
		}
		else {
			if(!acquisitionMode.isRecordingMode()) { throw new HALException("Acquisition already active !"); }
			resumeRecording = true;
		}

		// Rewind frame buffers
		visualizationFrameWriteIdx = 0;
		// Both indices go to 0 and the switch then sets write to 1, so the first display request
		// fills slot 1.
		visualizationFrameReadIdx = 0;
		switchVisualizationFrameBuffers();
		visualizationFrameStatus=null;
		// The display stream is started in every mode; stop() ends it in every mode.
		if(!getDataProvider().beginDisplay()) { throw new HALException("Fail to start visualization stream !"); }
		switch(acquisitionMode) {
			case VISUALIZATION : break;
			case VISUALIZATION_WITH_LOSSLESS :
			{
				// The ring holds a whole number of frames: 16777216 divided by the frame size,
				// rounded down, times the frame size. For example, 100000-byte frames give 167
				// frames, or 16700000 bytes. A frame larger than 16 MiB gives 0, which is rejected
				// below.
				losslessFrameSize						= getSettingsGenerator().getAcquisitionInformation().getFrameStreamingSize();
				int bufferSize								= LOSSLESS_STREAM_BUFFER_SIZE_MAX/losslessFrameSize*losslessFrameSize;
				if(bufferSize==0) { throw new HALException("Frame size too big. Can not allocate lossless stream buffer !"); }

				// Allocated through the firmware tools and released with
				// NativeMethods.BufferRelease in stop() or closeAcquisitionStream.
				losslessStreamBuffer 							= getTools().allocateBuffer(bufferSize);
				losslessStreamBuffer.order(ByteOrder.LITTLE_ENDIAN);
				losslessStreamBufferReadOffset 						= 0;

				// Reset frame info & frame extractor
				losslessFrameInfo = null;
				losslessFrameExtractor = null;

				if(!getDataProvider().beginStream(losslessStreamBuffer)) { throw new HALException("Fail to start lossless stream !"); }
			}
			break;
			case RECORDING_PAUSED   :
			case RECORDING          :
			case RECORDING_SNAPSHOT :
			{
				// Only a new recording creates the ring buffer, the peak file state and
				// recording.bin; a resumed recording keeps all three and appends to them.
				if(!resumeRecording) {
					// Snapshot recordings have no lossless stream, so no ring buffer is allocated
					// for them.
					if(acquisitionMode!=EAcquisitionMode.RECORDING_SNAPSHOT){
						losslessFrameSize 					= getSettingsGenerator().getAcquisitionInformation().getFrameStreamingSize();
						int bufferSize						= LOSSLESS_STREAM_BUFFER_SIZE_MAX/losslessFrameSize*losslessFrameSize;
						if(bufferSize==0) { throw new HALException("Frame size too big. Can not allocate lossless stream buffer !"); }
						losslessStreamBuffer 				= getTools().allocateBuffer(bufferSize);
						losslessStreamBuffer.order(ByteOrder.LITTLE_ENDIAN);
					}
					// The peak files depend on the salvo and data layout, which is known only from
					// frame info, so creating them waits for the first lossless frame to be
					// locked.
					buildPeakRecordingFiles = true;
					peakRecordingFrameInfo = null;
					// The peak buffers are sized from this recording's own shot counts.
					peakRecordingBufferMap.clear();
					// Create temporary file
					recordingFile = new File(getTmpRootFile(),"recording.bin");
					// Any recording.bin left in the temporary root is removed before the provider
					// opens a new one with the current free space as its limit.
					if(recordingFile.exists()) { recordingFile.delete(); }
					if(!getDataProvider().openRecord(recordingFile.getAbsolutePath(),getStorageFreeSpace())) { throw new HALException("Fail to open recording file !"); }
				}
				// The record stream is restarted on every start, whether new or resumed.
				if(!getDataProvider().beginRecord()) { throw new HALException("Fail to start recording stream !"); }


				// The lossless stream restarts at offset 0 even when resuming, and the cached
				// frame info is reset so the next lock reads it again.
				if(acquisitionMode!=EAcquisitionMode.RECORDING_SNAPSHOT){
					losslessStreamBufferReadOffset 					= 0;
					// Reset frame info & frame extractor
					losslessFrameInfo = null;
					losslessFrameExtractor = null;
					if(!getDataProvider().beginStream(losslessStreamBuffer)) { throw new HALException("Fail to start lossless stream !"); }
				}
				if(!getDataProvider().resetStorageManager()) { throw new HALException("Fail to reset storage manager !"); }
			}
			break;
			default: throw new HALUnsupportedOperationException();
		}

		//-----------------------------------------
		// Reset Coder values
		//-----------------------------------------
		if(!resumeRecording) {
			// The time coder is reset only for a new acquisition, so a resumed recording keeps
			// counting time from where it stopped.
			if(!getDataProvider().resetCoder(DataProviderC.FLAG_CODER_TIME)) { throw new HALException("Fail to reset time coder !"); }
		}

		//-----------------------------------------
		// Start acquisition
		//-----------------------------------------
		if(mode==EAcquisitionMode.RECORDING_PAUSED) {
			// Sets the hardware pause and the acquisitionPaused flag before acquisition starts;
			// resume() later turns RECORDING_PAUSED into RECORDING.
			pause();
		}
		else {
			if(!getDataProvider().setAcquisitionPause(false)) { throw new HALException("Fail to remove pause acq !"); }
		}
		// The mechanical coder and then the acquisition are started on both paths.
		if(!getDataProvider().startStopCoder(true)) { throw new HALException("Fail to pause meca coder !"); }
		if(!getDataProvider().startAcquisition()) { throw new HALException("Fail to start acquisition !"); }
		// Asks for the first frame in write slot 1; the result is not checked here.
		requestVisualizationFrame();
	}

	public EAcquisitionMode	getCurrentMode	()  { return acquisitionMode; }
	@Override public boolean isStarted() { return acquisitionMode!=null; }
	/**
	 * RECORDING_PAUSED and RECORDING_SNAPSHOT are not counted, so checkAcquisitionStatus checks
	 * the record stream only for plain, unpaused RECORDING.
	 */
	@Override public boolean isRecording() { return getCurrentMode()==EAcquisitionMode.RECORDING && !isPaused(); }
	/**
	 * Needs a started acquisition, and throws when already paused. Visualization only sets the
	 * flag. Lossless ends its stream, dropping pending frames. Recording modes stop the coder and
	 * set the hardware pause, and the record stream keeps running.
	 */
	public void pause() {
		if(acquisitionPaused) { throw new HALException("Acquisition already in pause mode !"); }
		switch(getCurrentMode()) {
			case VISUALIZATION : break;
			case VISUALIZATION_WITH_LOSSLESS :
			{
				// Stop lossless stream
				if(!getDataProvider().endStream()) { throw new HALException("Fail to stop lossless stream !"); }
			}
			break;
			case RECORDING_PAUSED   :
			case RECORDING          :
			case RECORDING_SNAPSHOT :
			{
				if(!getDataProvider().startStopCoder(false)) { throw new HALException("Fail to pause meca coder !"); }
				if(!getDataProvider().setAcquisitionPause(true)) { throw new HALException("Fail to pause acquisition !"); }
			}
			break;
			default: throw new HALUnsupportedOperationException();
		}
		acquisitionPaused = true;
	}
	public boolean isPaused() { return acquisitionPaused; }
	/**
	 * Lossless mode restarts its stream from offset 0 with the cached info cleared. The first
	 * resume of RECORDING_PAUSED switches to RECORDING and restarts the acquisition. Later resumes
	 * only clear the hardware pause and start the coder again.
	 */
	public void resume() {
		if(!acquisitionPaused) { throw new HALException("Acquisition not in pause mode !"); }
		switch(getCurrentMode()) {
			case VISUALIZATION : break;
			case VISUALIZATION_WITH_LOSSLESS :
			{
				// Start lossless stream
				losslessStreamBufferReadOffset=0;
				// And reset frame info & frame extractor
				losslessFrameInfo = null;
				losslessFrameExtractor = null;

				if(!getDataProvider().beginStream(losslessStreamBuffer)) { throw new HALException("Fail to start lossless stream !"); }
			}
			break;
			case RECORDING_PAUSED :
			{
				// Switch to resume mode
				acquisitionMode = EAcquisitionMode.RECORDING;
				// Stop acquisition; resume acquisition; restart acquisition
				if(!getDataProvider().stopAcquisition()) { throw new HALException("Fail to stop acquisition !"); }
				if(!getDataProvider().setAcquisitionPause(false)) { throw new HALException("Fail to resume acquisition !"); }
				if(!getDataProvider().startStopCoder(true)) { throw new HALException("Fail to pause meca coder !"); }
				if(!getDataProvider().startAcquisition()) { throw new HALException("Fail to start acquisition !"); }
			}
			break;
			case RECORDING :
			case RECORDING_SNAPSHOT :
			{
				if(!getDataProvider().setAcquisitionPause(false)) { throw new HALException("Fail to resume acquisition !"); }
				if(!getDataProvider().startStopCoder(true)) { throw new HALException("Fail to pause meca coder !"); }
			}
			break;
			default: throw new HALUnsupportedOperationException();
		}
		acquisitionPaused = false;
	}
	/**
	 * Stops the coder and the acquisition before ending any stream. Visualization modes clear
	 * acquisitionMode and release the ring. Recording modes keep acquisitionMode and the ring, so
	 * a later start() can resume; saveAcquisitionFile or deleteAcquisitionFile clears them.
	 */
	public void stop() {
		if(acquisitionMode==null) { throw new HALException("Acquisition not active !"); }
		// Stop main board
		if(!getDataProvider().startStopCoder(false)) { throw new HALException("Fail to pause meca coder !"); }
		if(!getDataProvider().stopAcquisition()) { throw new HALException("Fail to stop acquisition !"); }

		// Stop streams / close record file
		if(!getDataProvider().endDisplay()) { throw new HALException("Fail to stop visualization stream !"); }
		switch(acquisitionMode) {
			case VISUALIZATION : {
				acquisitionMode = null;
			}
			break;
			case VISUALIZATION_WITH_LOSSLESS :
			{
				if(!getDataProvider().endStream()) { throw new HALException("Fail to stop lossless stream !"); }
				NativeMethods.BufferRelease(losslessStreamBuffer);
				losslessStreamBuffer = null;
				acquisitionMode = null;
			}
			break;
			case RECORDING_PAUSED   :
			case RECORDING          :
			{
				if(!getDataProvider().endStream()) { throw new HALException("Fail to stop lossless stream !"); }
				// fall through
			}
			// RECORDING and RECORDING_PAUSED fall through to here after ending the lossless
			// stream; a snapshot has no lossless stream to end.
			case RECORDING_SNAPSHOT :
			{
				if(!getDataProvider().endRecord()) { throw new HALException("Fail to stop recording stream !"); }
			}
			break;
			default: throw new HALUnsupportedOperationException();
		}
		acquisitionPaused=false;
	}

	@Override
	public boolean acquisitionFileExists() {
		// True only for a non-empty recording.bin from a recording start.
		return recordingFile!=null && recordingFile.exists() && recordingFile.length()>0;
	}

	/**
	 * Ends the recording for good: it releases the ring buffer, closes the record file and clears
	 * acquisitionMode, so the next start() is a new acquisition.
	 */
	private void closeAcquisitionStream() {
		if(losslessStreamBuffer!=null) {
			NativeMethods.BufferRelease(losslessStreamBuffer);
			losslessStreamBuffer = null;
		}
		if(!getDataProvider().closeRecord()) { throw new HALException("Fail to close recording file !");	}
		acquisitionMode = null;
	}

	/**
	 * The peak files are finalized before closeAcquisitionStream, because that call clears the
	 * acquisitionMode the check reads. The peak files are written in the target's parent folder,
	 * and recording.bin is then renamed to the target.
	 */
	@Override
	public void saveAcquisitionFile(File acquisitionFile) {
		if(!acquisitionMode.isRecordingMode()) { throw new HALException("Functionnality only available in a recording mode !"); }
		if(acquisitionFile==null) { throw new HALException("Invalid acquisition file to save !"); }
		// An existing target is never overwritten; the call throws before anything is closed.
		if(acquisitionFile.exists()) { throw new HALException("Acquisition file already exists !"); }

		// Snapshot recordings have no lossless stream and therefore no peak files; nor has a
		// recording in which no lossless frame was locked.
		if(acquisitionMode!= EAcquisitionMode.RECORDING_SNAPSHOT && peakRecordingFrameInfo!=null) {
			finalizePeakRecording(peakRecordingFrameInfo, acquisitionFile);
		}


		closeAcquisitionStream();
		if(recordingFile==null || !recordingFile.exists()) { throw new HALException("No acquisition file to save !"); }
		// The recording is moved, not copied; a false result from renameTo is reported as a
		// failure.
		if(!recordingFile.renameTo(acquisitionFile)) { throw new HALException("Fail to save acquisition file !"); }
	}

	/**
	 * Closes the recording only while acquisitionMode is still a recording mode; recordingFile
	 * must have been set by a recording start.
	 */
	@Override
	public void deleteAcquisitionFile() {
		// Delete acquisition file
		if(acquisitionMode.isRecordingMode()) {
			closeAcquisitionStream();
		}
		if(!recordingFile.delete()) { throw new HALException("Fail to delete acquisition file !"); }
	}

	/**
	 * While running, or paused in a recording mode, a lock needs the latched DATA_READY. It
	 * consumes the flag, swaps the slots so the filled one is read, and requests the next frame
	 * into the other slot. Paused in a visualization mode, it locks the last read slot again.
	 * Frames carrying an old settings id are unlocked and give null.
	 */
	public IFrame lockVisualizationData() {
		if(visualizationFrameReadLocked) { throw new HALException("Visualization frame read lock already active !"); }

		if(!isPaused() || (isPaused() && getCurrentMode().isRecordingMode())) {
			if(visualizationFrameStatus==EVisualizationStatus.DATA_READY) {
				visualizationFrameStatus=null;
				switchVisualizationFrameBuffers();
				if(!requestVisualizationFrame()) {
					// With two slots a second swap restores the previous indices; for example,
					// read 0 and write 1 become read 1 and write 0, and then read 0 and write 1
					// again.
					switchVisualizationFrameBuffers();
					return null;
				}
			}
			else {
				return null;
			}
		}

		visualizationFrameReadLocked = true;
		ByteBuffer visualizationLockedFrame = visualizationFrames[visualizationFrameReadIdx];
		visualizationLockedFrame.rewind();
		// characterizeHeader moves the position, so the frame start is marked and restored for the
		// caller.
		visualizationLockedFrame.mark();
		IHeaderCharacteristics headerCharacteristics  = FrameCharacterizer.characterizeHeader(visualizationLockedFrame, getFirmwareProperties().getFrameVersion());
		visualizationFrameId = headerCharacteristics.getFrameId();
		visualizationFrameSettingsId = headerCharacteristics.getSettingId();
		visualizationFrameFlags = headerCharacteristics.getFlags();
		visualizationLockedFrame.reset();

		// Check settings id
		if(visualizationFrameSettingsId!=currentSettingsId) {
			LogSettings.printLnCond("Settings: Frame with bad settings id","expected="+currentSettingsId+" read="+visualizationFrameSettingsId);
			unlockVisualizationData();
			return null;
		}
		LogSettings.resetCond("Settings: Frame with bad settings id");

		// Init or reinit frame view
		if(visualizationFrameInfo==null || visualizationFrameExtractor==null) {
			visualizationLockedFrame.mark();
			IFrameCharacteristics frameCharacteristics;

			try {
				frameCharacteristics = FrameCharacterizer.characterizeFrame(visualizationLockedFrame, getFirmwareProperties().getFrameVersion());
				visualizationFrameInfo = new CaptureFrameInfo(frameCharacteristics);
				visualizationFrameExtractor = new CaptureFrameExtractorFactory(frameCharacteristics).create();
			}
			catch(Throwable t) {
				// A failure is only printed, and the frame is still returned; the info and
				// extractor getters then return whatever was set before the exception, possibly
				// null.
				t.printStackTrace();
			}

			visualizationLockedFrame.reset();
		}
		// The same Frame instance is returned by every lock, pointed at the current read slot.
		frameVisualizationLocked.setBuffer(visualizationLockedFrame);
		return frameVisualizationLocked;
	}

	/**
	 * Only clears the flag; the slots move on at the next lock that finds DATA_READY.
	 */
	public void unlockVisualizationData() {
		if(!visualizationFrameReadLocked) { throw new HALException("Visualization frame read lock already inactive !"); }
		visualizationFrameReadLocked = false;
	}

	/**
	 * Each of these four getters answers only while a frame is locked, and throws otherwise.
	 */
	public int getVisualizationLockedFrameId() {
		if(visualizationFrameReadLocked) 	{ return visualizationFrameId; }
		throw new HALException("Visualization frame is not locked !");
	}
	public int getVisualizationLockedFrameFlags() {
		if(visualizationFrameReadLocked) 	{ return visualizationFrameFlags; }
		throw new HALException("Visualization frame is not locked !");
	}
	public IFrameInfo getVisualizationLockedFrameInfo() {
		if(visualizationFrameReadLocked) 	{ return visualizationFrameInfo; }
		throw new HALException("Visualization frame is not locked !");
	}
	public	IFrameExtractor getVisualizationLockedFrameExtractor() {
		if(visualizationFrameReadLocked)	{ return visualizationFrameExtractor; }
		throw new HALException("Visualization frame is not locked !");
	}

	/**
	 * Needs the ring buffer; for example, a 16700000-byte ring with 100000-byte frames holds at
	 * most 167 frames.
	 */
	public int getLosslessFrameAvailableCountMax() { return losslessStreamBuffer.capacity()/losslessFrameSize; }
	/**
	 * Calls updateStream with 0, whereas unlockLosslessFrame passes one frame size. The byte count
	 * is kept for lockLosslessFrame and returned as whole frames; for example, 250000 bytes of
	 * 100000-byte frames give 2.
	 */
	public int getLosslessFrameAvailableCount() {
		int producedBytes = getDataProvider().updateStream(0);
		if(producedBytes<0) { throw new HALException("Fail to update lossless stream !"); }
		losslessDataAvailable = producedBytes;
		return losslessDataAvailable/losslessFrameSize;
	}
	/**
	 * Needs losslessDataAvailable, set by getLosslessFrameAvailableCount or unlockLosslessFrame,
	 * to cover one frame. The frame is read in place at the ring's read offset. A frame with a
	 * stale settings id is unlocked, which moves past it, and null is returned.
	 */
	public IFrame lockLosslessFrame() {
		if(losslessFrameReadLocked) { throw new HALException("Lossless frame is already locked !"); }
		if(losslessDataAvailable<losslessFrameSize) { throw new HALException("No available frame in lossless stream !"); }

		// No frame wraps around the ring end, because the capacity is a whole number of frames.
		losslessStreamBuffer.position(losslessStreamBufferReadOffset);
		losslessFrameReadLocked = true;

		losslessStreamBuffer.mark();
		IHeaderCharacteristics headerCharacteristics = FrameCharacterizer.characterizeHeader(losslessStreamBuffer, getFirmwareProperties().getFrameVersion());
		losslessFrameId = headerCharacteristics.getFrameId();
		losslessStreamBuffer.reset();

		if(headerCharacteristics.getSettingId()!=currentSettingsId) {
			unlockLosslessFrame();
			return null;
		}

		if(losslessFrameInfo==null || losslessFrameExtractor==null) {
			losslessStreamBuffer.mark();
			IFrameCharacteristics frameCharacteristics = FrameCharacterizer.characterizeFrame(losslessStreamBuffer, getFirmwareProperties().getFrameVersion());
			losslessFrameInfo = new CaptureFrameInfo(frameCharacteristics);
			losslessFrameExtractor = new CaptureFrameExtractorFactory(frameCharacteristics).create();
			losslessStreamBuffer.reset();
		}
		// The first lock after a recording start creates the peak files and remembers this frame
		// info; saveAcquisitionFile later uses it to finalize them.
		if(buildPeakRecordingFiles) {
			buildPeakRecordingFiles(losslessFrameInfo);
			peakRecordingFrameInfo = losslessFrameInfo;
			buildPeakRecordingFiles = false;
		}

		// The buffer sits at the start of the locked frame, which is the position the Frame
		// wrapper sees.
		frameLosslessLocked.setBuffer(losslessStreamBuffer);

		// Every frame locked in a recording mode appends its peak records, so a frame that is
		// never locked adds no peak record.
		if(acquisitionMode.isRecordingMode()) { writePeakRecording(losslessFrameInfo,losslessFrameExtractor,losslessFrameId,frameLosslessLocked); }

		return frameLosslessLocked;
	}
	/**
	 * Creates or empties data_peaks_<salvo>_<data>.bin in the temporary root for each pair with
	 * peak, peak-echo or H-echo data; for example, salvo 2 and data 5 give data_peaks_2_5.bin.
	 * Opening a FileOutputStream without append truncates an existing file.
	 */
	private void buildPeakRecordingFiles(IFrameInfo frameInfo) {
		for(int salvoId : frameInfo.getSalvoIds()) {
			for(int dataId : frameInfo.getDataIds(salvoId)) {
				if(!frameInfo.hasPeakData(salvoId, dataId) && !frameInfo.hasPeakEchoData(salvoId, dataId) && !frameInfo.hasHEchoData(salvoId, dataId)) {
					continue;
				}
				File peakRecordingFile = new File(getTmpRootFile(),"data_peaks_" + salvoId + "_"+dataId+".bin");
				try {
					if(peakRecordingFile.exists()) {
						new FileOutputStream(peakRecordingFile).close();
					}
					else {

						peakRecordingFile.createNewFile();
					}
					peakRecordingFileMap.put(new MapKey2<>(salvoId,dataId), peakRecordingFile);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
	/**
	 * Appends one record per shot for each pair, and peak-echo data wins over plain peak data.
	 * Time is the gate start of the shot plus the sample index divided by the digitizing
	 * frequency; for example, start 2.0, index 50 and frequency 100 give 2.5. An invalid shot is
	 * written as +Infinity time and value 0.
	 */
	private void writePeakRecording(IFrameInfo frameInfo, IFrameExtractor frameExtractor, int frameId, IFrame frame) {
		for(int salvoId : frameInfo.getSalvoIds()) {
			for(int dataId : frameInfo.getDataIds(salvoId)) {
				if(frameInfo.hasPeakEchoData(salvoId, dataId)) {
					int shotCount = frameInfo.getShotCount(salvoId);
					// Each shot takes one 8-byte record, float time then float value, in native
					// byte order. The buffer is allocated the first time a salvo/data pair is
					// written, sized from that shot count, and reused until finalizePeakRecording
					// or the next recording's start clears the map.
					ByteBuffer peaks = peakRecordingBufferMap.computeIfAbsent(new MapKey2<>(salvoId,dataId),key->ByteBuffer.allocate(8*shotCount).order(ByteOrder.nativeOrder()));
					long dataAddress = frameInfo.getPeakEchoDataAddress(frameId, salvoId, dataId);
					int dataSize = frameInfo.getPeakEchoDataSize(frameId, salvoId, dataId);
					ByteBuffer dataBuffer = frame.getBufferView(dataAddress, dataSize);
					// Peak-echo data for all shots of the pair is extracted once from a single
					// view; the plain peak branch below extracts one view per shot.
					IFrameExtractor.IEchoData data = frameExtractor.extractPeakEchoData(dataBuffer, salvoId, dataId);
					// Frequency and gate come from the current acquisition information, queried
					// again for every pair of every frame.
					double digitFrequency = getSettingsGenerator().getAcquisitionInformation().getSalvoAcquisitonInformation(salvoId).getDigitFrequency();
					IGate gate = getSettingsGenerator().getAcquisitionInformation().getSalvoAcquisitonInformation(salvoId).getGate(dataId);
					// Cleared before filling and flipped after, so each write sends exactly 8
					// bytes times the shot count.
					peaks.clear();
					for(int shotIndex : MathUtil.count(shotCount)) {
						if(data.isValid(shotIndex)) {
							float time = (float)(gate.getStart(shotIndex) + data.getSampleIndex(shotIndex)/digitFrequency);
							peaks.putFloat(time);
							float value = data.getValue(shotIndex);
							peaks.putFloat(value);
						}
						else {
							peaks.putFloat(Float.POSITIVE_INFINITY);
							peaks.putFloat(0);
						}
					}
					peaks.flip();
					File peakRecordingFile = peakRecordingFileMap.get(new MapKey2<>(salvoId,dataId));
					// Opened in append mode; for example, 64 shots add 512 bytes per frame.
					try(FileOutputStream stream = new FileOutputStream(peakRecordingFile,true)) {
						stream.getChannel().write(peaks);
					}
					catch(IOException ex) {
						throw new RuntimeException(ex);
					}
				}
				else if(frameInfo.hasPeakData(salvoId, dataId)) {
					int shotCount = frameInfo.getShotCount(salvoId);
					ByteBuffer peaks = peakRecordingBufferMap.computeIfAbsent(new MapKey2<>(salvoId,dataId),key->ByteBuffer.allocate(8*shotCount).order(ByteOrder.nativeOrder()));
					double digitFrequency = getSettingsGenerator().getAcquisitionInformation().getSalvoAcquisitonInformation(salvoId).getDigitFrequency();
					IGate gate = getSettingsGenerator().getAcquisitionInformation().getSalvoAcquisitonInformation(salvoId).getGate(dataId);
					peaks.clear();
					for(int shotIndex : MathUtil.count(shotCount)) {
						long dataAddress = frameInfo.getPeakDataAddress(frameId, salvoId, dataId,shotIndex);
						int dataSize = frameInfo.getPeakDataSize(frameId, salvoId, dataId,shotIndex);
						ByteBuffer dataBuffer = frame.getBufferView(dataAddress, dataSize);
						IFrameExtractor.IPeakData data = frameExtractor.extractPeakData(dataBuffer, salvoId, dataId, shotIndex);
						if(data.isValid()) {
							float time = (float)(gate.getStart(shotIndex) + data.getSampleIndex()/digitFrequency);
							peaks.putFloat(time);
							float value = data.getValue();
							peaks.putFloat(value);
						}
						else {
							peaks.putFloat(Float.POSITIVE_INFINITY);
							peaks.putFloat(0);
						}
					}

					peaks.flip();
					File peakRecordingFile = peakRecordingFileMap.get(new MapKey2<>(salvoId,dataId));
					try(FileOutputStream stream = new FileOutputStream(peakRecordingFile,true)) {
						stream.getChannel().write(peaks);
					}
					catch(IOException ex) {
						throw new RuntimeException(ex);
					}
				}
			}
		}
	}

	/**
	 * frameInfo is the one that the peak files were built from, on the first lossless frame locked
	 * after the recording's start.
	 */
	private void finalizePeakRecording(IFrameInfo frameInfo,File acquisitionFile) {
		for(int salvoId : frameInfo.getSalvoIds()) {
			for(int dataId : frameInfo.getDataIds(salvoId)) {
				// Entries with peak or peak-echo data are copied out. Each temporary file is
				// deleted after its copy.
				if(frameInfo.hasPeakData(salvoId, dataId) || frameInfo.hasPeakEchoData(salvoId, dataId)) {
					int shotCount = frameInfo.getShotCount(salvoId);
					File peakRecordingFile = peakRecordingFileMap.get(new MapKey2<>(salvoId,dataId));
					try {
						File peakAcquisitionFile = new File(acquisitionFile.getParentFile(),peakRecordingFile.getName());
						if(!peakAcquisitionFile.exists()) { peakAcquisitionFile.createNewFile(); }
						try (FileOutputStream outStream = new FileOutputStream(peakAcquisitionFile)) {
							try (FileInputStream inStream = new FileInputStream(peakRecordingFile)) {
								long size = inStream.getChannel().size();
								// The frame count is derived from the file size; for example, 5120
								// bytes with 64 shots give 10 frames.
								int frameCount = (int) (size/(8*shotCount));
								// Large enough for the 20-byte header and for one frame's records;
								// for example, one shot needs 8 bytes but gets 20.
								ByteBuffer buffer = ByteBuffer.allocate(Math.max(5*4,8*shotCount));
								buffer.order(ByteOrder.nativeOrder());
								float minValue;
								float maxValue;
								float refValue;
								// More than one shot per frame uses the PA sum amplitude range,
								// and a single shot uses the conventional range.
								if(shotCount>1) {
									minValue = (float)getFirmwareProperties().asFwStandardProperties().getPASumAmplitudeMinValue();
									maxValue = (float)getFirmwareProperties().asFwStandardProperties().getPASumAmplitudeMaxValue();
									refValue = (float)getFirmwareProperties().asFwStandardProperties().getPASumAmplitudeRefValue();
								}
								else {
									minValue = (float)getFirmwareProperties().asFwStandardProperties().getConvAmplitudeMinValue();
									maxValue = (float)getFirmwareProperties().asFwStandardProperties().getConvAmplitudeMaxValue();
									refValue = (float)getFirmwareProperties().asFwStandardProperties().getConvAmplitudeRefValue();
								}
								buffer.clear();
								buffer.putInt(frameCount);
								buffer.putInt(shotCount);
								buffer.putFloat(minValue);
								buffer.putFloat(maxValue);
								buffer.putFloat(refValue);
								buffer.flip();
								outStream.getChannel().write(buffer);
								for(int frameIndex=0;frameIndex<frameCount;frameIndex++) {
									buffer.clear();
									// Each read is limited to one frame's records, so each loop
									// pass copies one frame.
									buffer.limit(8*shotCount);
									inStream.getChannel().read(buffer);
									buffer.flip();
									outStream.getChannel().write(buffer);
								}
							}
						}
						catch(IOException ex) {
							throw new RuntimeException(ex);
						}
						peakRecordingFile.delete();
					}
					catch(IOException ex) {
						throw new RuntimeException(ex);
					}
				}
			}
		}
		// Only the buffers are cleared. peakRecordingFileMap keeps its entries, and the next
		// buildPeakRecordingFiles replaces them key by key.
		peakRecordingBufferMap.clear();
	}

	public int				getLosslessLockedFrameId		() { 	if(losslessFrameReadLocked) 	{ return losslessFrameId; } 			throw new HALException("Lossless frame is not locked !"); }
	public IFrameInfo getLosslessLockedFrameInfo	() { 	if(losslessFrameReadLocked) 	{ return losslessFrameInfo; } 			throw new HALException("Lossless frame is not locked !"); }
	public IFrameExtractor getLosslessLockedFrameExtractor() { if(losslessFrameReadLocked)	{ return losslessFrameExtractor; } 		throw new HALException("Lossless frame is not locked !"); }
	/**
	 * Moves the read offset one frame on, wrapping at the capacity; for example, offset 16600000
	 * in a 16700000-byte ring with 100000-byte frames wraps to 0. It then tells the provider one
	 * frame was consumed and stores the new available byte count.
	 */
	public void unlockLosslessFrame() {
		if(!losslessFrameReadLocked) { throw new HALException("Lossless frame is not locked !"); }
		losslessFrameReadLocked = false;
		losslessStreamBufferReadOffset += losslessFrameSize;
		losslessStreamBufferReadOffset %= losslessStreamBuffer.capacity();
		int producedBytes = getDataProvider().updateStream(losslessFrameSize);
		if(producedBytes<0) { throw new HALException("Fail to update lossless stream !"); }
		losslessDataAvailable = producedBytes;
	}
	//==============================================================================================
	// </ IAcquisitionEngine>
	//==============================================================================================

	public void exportAllBuffers(File rootFolder) {
		//#---------------------------------------------------------------------------------
		//# Display buffers
		//#---------------------------------------------------------------------------------
		getDataProvider().isAcquisitionStarted();
		// Dumps each allocated visualization slot as displayFrame#<index>.bin and, if present, the
		// lossless ring as ringBuffer.bin.
		for(int i=0;i<visualizationFrames.length;i++) {
			if(visualizationFrames[i]!=null) {
				ByteBufferTools.writeToFile(new File(rootFolder,"displayFrame#"+i+".bin"), visualizationFrames[i], false);
			}
		}
		//#---------------------------------------------------------------------------------
		//# Lossless Stream
		//#---------------------------------------------------------------------------------
		if(losslessStreamBuffer!=null) {
			ByteBufferTools.writeToFile(new File(rootFolder,"ringBuffer.bin"), losslessStreamBuffer, false);
		}
	}

	/**
	 * The provider result is discarded, so a failed reset is not reported.
	 */
	public void resetAllCoders() { getDataProvider().resetCoder(DataProviderC.FLAG_CODER_ALL); }
	/**
	 * Accepts input ids 0 to 4 and passes a one-bit mask; for example, id 3 gives mask 8.
	 */
	public boolean resetCoder(final int inputId) {
		if(inputId<0 || inputId>4) { throw new HALInvalidValueException("InputId invalid <"+inputId+">!"); }
		return getDataProvider().resetCoder(1 << inputId);
	}
	/**
	 * Same one-bit mask as resetCoder, but the id is not range-checked here.
	 */
	public boolean incrementCoderValue(final int inputId,int value) { return getDataProvider().incrementCoder(1 << inputId, value); }
	public boolean decrementCoderValue(final int inputId,int value) { return getDataProvider().decrementCoder(1 << inputId, value); }
	/**
	 * Refills the shared direct buffer from the provider and copies it out through an int view.
	 * The caller's array is reused only when its length equals the coder count; otherwise a new
	 * one is allocated, so callers must use the returned array.
	 */
	public int[] getCoderValues(int[] coder) {
		int countOfCoderMax = getProperties().getCountOfCoderMax();
		coderValueBB.rewind();
		if(!getDataProvider().getCoderValues(coderValueBB)) {throw new HALInternalException("Failed to get coder values !");}
		IntBuffer bb = coderValueBB.asIntBuffer();
		if(coder==null || coder.length!=countOfCoderMax) { coder = new int[countOfCoderMax]; }
		bb.get(coder);
		return coder;
	}
	/**
	 * Reads every coder and allocates a new array on each call; inputId indexes that array
	 * directly.
	 */
	public int getCoderValue(int inputId) {
		int coder[] = getCoderValues(null);
		return coder[inputId];
	}

	private	ByteBuffer	coderValueBB = null;
	private int[] coderValues = null;

	/**
	 * Writes a zeroed array with only the chosen slot set, plus a mask naming that slot; for
	 * example, input 2 sends flag 4 with the value at index 2.
	 */
	public void setCoderValue(final int inputId,int value) {
		if(coderValues==null) {	coderValues = new int[getProperties().getCountOfCoderMax()]; }
		coderValueBB.rewind();
		IntBuffer bb = coderValueBB.asIntBuffer();
		Arrays.fill(coderValues,0);
		coderValues[inputId]=value;
		bb.put(coderValues);
		int flags = 1 << inputId;
		if(!getDataProvider().setCoderValues(coderValueBB,flags)) { throw new HALInternalException("Failed to set coder values !"); }
	}
	/**
	 * The array must hold exactly the coder count, and every coder is written with FLAG_CODER_ALL.
	 */
	public void setCoderValues(int[] coder) {
		if(coder==null || coder.length!=getProperties().getCountOfCoderMax()) { throw new HALInternalException("Failed to set coder values (Invalid array size)!"); }
		coderValueBB.rewind();
		IntBuffer bb = coderValueBB.asIntBuffer();
		bb.put(coder);
		if(!getDataProvider().setCoderValues(coderValueBB, DataProviderC.FLAG_CODER_ALL))
		{
			throw new HALInternalException("Failed to set coder values !");
		}
	}

	/**
	 * Doubles as the thread's run flag. It is volatile so the loop sees the null written by
	 * stopHardwareMonitoring from another thread.
	 */
	private volatile File hardwareMonitoringLogDirectory = null; // Define if monitoring is enabled
	private Thread thHardwareMonitoring = null;
	/**
	 * Start hardware monitoring (refreshPeriod in ms)
	 *
	 */
	public void startHardwareMonitoring(File logDirectory,int refreshPeriod)
	{
		// isFirmwareOpened checks the provider session, so monitoring can start only while a
		// session is open.
		if(isHardwareMonitoringRunning()) { throw new HALException("Monitoring already enabled"); }
		if(!isFirmwareOpened()) { throw new HALException("Session not opened; can not start monitoring."); }
		hardwareMonitoringLogDirectory = logDirectory;
		if(!hardwareMonitoringLogDirectory.exists() && !hardwareMonitoringLogDirectory.mkdirs()) { throw new HALInternalException("Can not create log dir"); }
		// The thread writes one header line per log, then every refreshPeriod milliseconds it
		// polls display, lossless and storage statistics and appends one semicolon-separated line
		// of six values to each log.
		thHardwareMonitoring = new Thread(
				new Runnable() {
					@Override
					public void run() {
						// Up to five decimals, no grouping, and the US decimal point, so the
						// values stay unambiguous next to ';'; for example, 1234.567891 prints as
						// 1234.56789.
						DecimalFormat df = new DecimalFormat("0.#####");
						df.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
						StringBuilder sb = new StringBuilder();
						// Six little-endian floats per statistic, matching the six columns named
						// in each header.
						ByteBuffer bbMonitorDisplayStat = ByteBuffer.allocateDirect(6*4);
						ByteBuffer bbMonitorStreamStat = ByteBuffer.allocateDirect(6*4);
						ByteBuffer bbMonitorStorageStat = ByteBuffer.allocateDirect(6*4);
						bbMonitorDisplayStat.order(ByteOrder.LITTLE_ENDIAN);
						bbMonitorStreamStat.order(ByteOrder.LITTLE_ENDIAN);
						bbMonitorStorageStat.order(ByteOrder.LITTLE_ENDIAN);
						FloatBuffer fbMonitorDisplayStat = bbMonitorDisplayStat.asFloatBuffer();
						FloatBuffer fbMonitorStreamStat = bbMonitorStreamStat.asFloatBuffer();
						FloatBuffer fbMonitorStorageStat = bbMonitorStorageStat.asFloatBuffer();

						File displayLog		= new File(hardwareMonitoringLogDirectory,"HM_StreamDisplay.log");
						File losslessLog	= new File(hardwareMonitoringLogDirectory,"HM_StreamLossless.log");
						File storageLog		= new File(hardwareMonitoringLogDirectory,"HM_StreamStorage.log");
						try(
								FileWriter fwDisplay	= new FileWriter(displayLog,false);
								FileWriter fwLossless	= new FileWriter(losslessLog,false);
								FileWriter fwStorage	= new FileWriter(storageLog,false);
						) {
							fwDisplay.write("Stream display monitoring\n");
							fwDisplay.write("Average throughput since acquisition start (KiB/s);");
							fwDisplay.write("Average throughput since last monitoring (KiB/s);");
							fwDisplay.write("Peak throughput since acquisition start (KiB/s);");
							fwDisplay.write("Peak throughput since last monitoring (KiB/s);");
							fwDisplay.write("Percentage of buffers missed since acquisition start (%);");
							fwDisplay.write("Percentage of buffers missed since last monitoring (%)");
							fwDisplay.write("\n");

							fwLossless.write("Stream lossless monitoring\n");
							fwLossless.write("Average throughput since acquisition start (KiB/s);");
							fwLossless.write("Average throughput since last monitoring (KiB/s);");
							fwLossless.write("Peak throughput since acquisition start (KiB/s);");
							fwLossless.write("Peak throughput since last monitoring (KiB/s);");
							fwLossless.write("Percentage of firmware buffer usage since acquisition start (%);");
							fwLossless.write("Percentage of firmware buffer usage since last monitoring (%)");
							fwLossless.write("\n");

							fwStorage.write("Stream storage monitoring\n");
							fwStorage.write("Average throughput since acquisition start (KiB/s);");
							fwStorage.write("Average throughput since last monitoring (KiB/s);");
							fwStorage.write("Peak throughput since acquisition start (KiB/s);");
							fwStorage.write("Peak throughput since last monitoring (KiB/s);");
							fwStorage.write("Percentage of firmware buffer usage since acquisition start (%);");
							fwStorage.write("Percentage of firmware buffer usage since last monitoring (%)");
							fwStorage.write("\n");

							while(hardwareMonitoringLogDirectory!=null) {
								try {
									// An interrupt during the sleep ends the thread through a
									// RuntimeException.
									Thread.sleep(refreshPeriod);
								} catch (InterruptedException sleepError) {
									throw new RuntimeException(sleepError);
								}
								// Checked again after the sleep, so a stop requested during the
								// sleep writes no further line.
								if(hardwareMonitoringLogDirectory == null) { break; }

								getDataProvider().monitorDisplay(fbMonitorDisplayStat);
								getDataProvider().monitorStream(fbMonitorStreamStat);
								getDataProvider().monitorRecord(fbMonitorStorageStat);

								// Reset to index 0 before reading, because each relative get moves
								// the position on.
								fbMonitorDisplayStat.rewind();
								fbMonitorStreamStat.rewind();
								fbMonitorStorageStat.rewind();

								sb.append(df.format(fbMonitorDisplayStat.get()));sb.append(";");
								sb.append(df.format(fbMonitorDisplayStat.get()));sb.append(";");
								sb.append(df.format(fbMonitorDisplayStat.get()));sb.append(";");
								sb.append(df.format(fbMonitorDisplayStat.get()));sb.append(";");
								sb.append(df.format(fbMonitorDisplayStat.get()));sb.append(";");
								sb.append(df.format(fbMonitorDisplayStat.get()));sb.append(";");
								sb.append("\n");
								fwDisplay.write(sb.toString());
								// The builder is reused for each log line and emptied after every
								// write.
								sb.setLength(0);

								sb.append(df.format(fbMonitorStreamStat.get()));sb.append(";");
								sb.append(df.format(fbMonitorStreamStat.get()));sb.append(";");
								sb.append(df.format(fbMonitorStreamStat.get()));sb.append(";");
								sb.append(df.format(fbMonitorStreamStat.get()));sb.append(";");
								sb.append(df.format(fbMonitorStreamStat.get()));sb.append(";");
								sb.append(df.format(fbMonitorStreamStat.get()));sb.append(";");
								sb.append("\n");
								fwLossless.write(sb.toString());
								sb.setLength(0);

								sb.append(df.format(fbMonitorStorageStat.get()));sb.append(";");
								sb.append(df.format(fbMonitorStorageStat.get()));sb.append(";");
								sb.append(df.format(fbMonitorStorageStat.get()));sb.append(";");
								sb.append(df.format(fbMonitorStorageStat.get()));sb.append(";");
								sb.append(df.format(fbMonitorStorageStat.get()));sb.append(";");
								sb.append(df.format(fbMonitorStorageStat.get()));sb.append(";");
								sb.append("\n");
								fwStorage.write(sb.toString());
								sb.setLength(0);

								// Flushed every cycle so the logs can be read while monitoring
								// runs.
								fwDisplay.flush();
								fwLossless.flush();
								fwStorage.flush();
							}
						}
						catch(IOException ex) {
							throw new RuntimeException(ex);
						}
					}
				}
				, "HAL Hardware Monitoring");
		thHardwareMonitoring.start();
	}
	public boolean isHardwareMonitoringRunning() { return hardwareMonitoringLogDirectory!=null; }

	/**
	 * Stop hardware monitoring
	 */
	public void stopHardwareMonitoring() {
		// Clears the flag, then waits for the thread, which can take up to one refresh period
		// while it sleeps; with 1000 ms that is about a second.
		if(!isHardwareMonitoringRunning()) { throw new HALException("Monitoring not enabled"); }
		hardwareMonitoringLogDirectory = null;
		if(thHardwareMonitoring!=null) {
			try {
				thHardwareMonitoring.join();
			} catch (InterruptedException error) {
				throw new RuntimeException(error);
			}
			thHardwareMonitoring = null;
		}
	}

	/**
	 * The data file operations below are delegated to this object and use neither the session nor
	 * the selected firmware.
	 */
	private final PlatformGekkoGenericFrameServices frameServices;

	@Override
	public IFrameAccess openDataFile(File dataFile) throws IOException { return frameServices.openDataFile(dataFile); }
	@Override
	public IHAL.IMergeResult mergeDataFiles(File dstDataFile, Iterable<IHAL.IMergeInput> mergeInput) throws IOException { return frameServices.mergeDataFiles(dstDataFile, mergeInput); }
	@Override
	public boolean generateNewDataFiles(File dataFile, Set<Integer> frameList) throws IOException { return frameServices.generateNewDataFiles(dataFile, frameList); }

	/**
	 * Resolved inside platformRoot and read by the constructor through properties.load.
	 */
	private static final	String		PLATFORM_PROPERTIES_FILENAME		= "platform.properties";
	private final	PlatformGekkoGenericProperties properties;
	/**
	 * A path relative to platformRoot, in the Calibration folder.
	 */
	private static final	String		PLATFORM_CALIBRATION_PA_FILENAME	= "Calibration/gainPA.csv";
	private final	File	defaultCalibrationGainPACsvFile;

	private final	boolean	useEmulation			;

	/**
	 * Stays -1 until selectFirmware resolves a slot, and goes back to -1 on unselectFirmware.
	 */
	private int slotIdx = -1;
	private boolean firmwareOpened=false;
	private final EnumMuxUS enumMuxUS						;

	private final	Map<EnumFirmwareCategory, IFirmwareGenericSupport> fwSupportMap = new HashMap<>();

	private EnumFirmwareCategory firmwareCategory;

	protected final	File	platformRoot;

	/**
	 * Static, so it is shared by every platform instance in the JVM; openFirmware clears it after
	 * its first successful session.
	 */
	private static boolean forceReprogrammation = true;


	/**
	 * The slot swapping in lockVisualizationData relies on two slots, where two swaps restore the
	 * indices.
	 */
	private static final int VISUALIZATION_FRAMES_COUNT = 2;

	private IFirmwareGenericSupport	currentFirwmareSupport;

	/**
	 * Each wrapper is reused for every lock and only pointed at a new buffer by setBuffer.
	 */
	private final Frame frameVisualizationLocked = new Frame();
	private final Frame frameLosslessLocked = new Frame();


	/**
	 * Compared with the settings id in each frame header; it starts at -1 and the first configure
	 * call makes it 0.
	 */
	private int currentSettingsId=-1;
}
