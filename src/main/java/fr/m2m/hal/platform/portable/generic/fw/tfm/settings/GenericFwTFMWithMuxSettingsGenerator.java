/*
 * Adds receive-MUX handling to the TFM settings generator. configureInternal wraps the checked
 * settings in a MUX overwriter and resets the firmware MUX constraint for the total timeslot
 * count. It then runs the inherited configuration on the wrapped data and walks every TFM salvo
 * again, checking each timeslot's reception channels and writing their activation and sum
 * aperture. checkMux rejects a timeslot when two of its active channels land on the same MUX
 * entry.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.settings;

import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.fw.properties.IGekkoFwTFMProperties;
import fr.m2m.hal.fw.tools.tfm.IFwTFMTools;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.ISettingsAjuster;
import fr.m2m.hal.platform.portable.generic.controller.IHardwareEpromManager;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.IAcquisitionInformationGenerator;
import fr.m2m.hal.platform.portable.generic.fw.tfm.settings.overwritter.FullSettingsDataTFMMuxOverwritter;
import fr.m2m.hal.platform.portable.lowlevel.IDataProvider;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.base.ITimeslotTFM;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;
import fr.m2m.tools.SettingsGeneratorDataTools;

/**
 * The writer type must also implement the MUX-aware interface, which supplies the
 * resetMuxConstraint and set_dynamicParam_sum_aperture calls used below.
 */
public abstract class GenericFwTFMWithMuxSettingsGenerator<SettingsBufferWriter extends IGenericFwTFMWithMuxSettingsBufferWriter> extends GekkoGenericFwTFMSettingsGenerator<SettingsBufferWriter>
{

	public GenericFwTFMWithMuxSettingsGenerator(IPlatformProperties platformProperties, IGekkoFwTFMProperties fwProperties, ISettingsAjuster settingsAjuster,
			IPlatformTools tools, IFwTFMTools fwTFMTools, IDataProvider dataProvider, IAcquisitionInformationGenerator acquisitionInformationGenerator, SettingsBufferWriter settingsBufferWriter, IHardwareEpromManager hardwareEpromManager)
	{
		super(platformProperties, fwProperties, settingsAjuster, tools, fwTFMTools, dataProvider, acquisitionInformationGenerator, settingsBufferWriter, hardwareEpromManager);
	}

	/**
	 * Order matters here: the MUX reset runs before the base configuration, and the rx activations
	 * are written after whatever the base configuration wrote.
	 */
	@Override
	public void configureInternal(IFullSettingsData fullSettingsDataChecked)
	{
		// On applique une couche de "filtrage" sur les paramètre rx
		FullSettingsDataTFMMuxOverwritter muxOverwritter = new FullSettingsDataTFMMuxOverwritter((IFullSettingsDataGeneric) fullSettingsDataChecked, this.getPlatormProperties().getCountOfMUXPAChannelReceptionMax(), this.getPlatormProperties().getCountOfMUXPAChannelReceptionMax());

		// On réinitialise le mux du fw :
		this.getSetter().resetMuxConstraint(SettingsGeneratorDataTools.totalTimeslotCount(muxOverwritter));

		// On applique la config de base
		super.configureInternal(muxOverwritter);

		// On applique le MUX
		int totalTimeslot = 0;
		// totalTimeslot numbers timeslots across salvoes in iteration order and advances only
		// inside TFM salvoes. For example, TFM salvoes of 3 and 2 timeslots give indices 0 to 2,
		// then 3 to 4.
		for(ISalvoBase salvoBase : muxOverwritter.getSalvoes())
		{
			if(salvoBase instanceof ISalvoTFM)
			{
				ISalvoTFM salvoTFM = (ISalvoTFM) salvoBase;

				for(int timeslot = 0; timeslot < salvoTFM.getTimeslotCount(); ++timeslot, totalTimeslot++)
				{
					ITimeslotTFM timeslotTFM = salvoTFM.getTimeslot(timeslot);
					// The check runs one timeslot at a time. A failure therefore throws after the
					// base configuration and all earlier timeslots have already been written.
					if(!this.checkMux(salvoTFM, timeslotTFM))
					{
						throw new HALSettingsGeneratorDataInvalidException("Bad MUX sum active channel configuration (Try to enable two real channels connected on the same mux entry)!");
					}

					// The sum aperture is the count of active reception channels: 16 active
					// channels give 16, and an empty set gives 0 with no channel activated.
					int sumAperture = timeslotTFM.getReceptionActiveChannels().size();
					for(int channelIdx : salvoTFM.getTimeslot(timeslot).getReceptionActiveChannels())
					{
						// Activation uses the same transducer-to-firmware channel mapping that
						// checkMux applied.
						int firmwareChannel = salvoTFM.getTransducerReception().getChannelMapping(channelIdx);
						this.getSetter().set_dynamicParam_ftp_rx_activ_ch(totalTimeslot, firmwareChannel, true);
					}
					this.getSetter().set_dynamicParam_sum_aperture(totalTimeslot, sumAperture);
				}
			}
		}
	}

	private boolean checkMux(ISalvoTFM salvoTFM, ITimeslotTFM timeslot)
	{
		// One bit per MUX entry, held in a 64-bit long.
		long usedFPGAMUXEntries = 0;
		for(int channelIdx : timeslot.getReceptionActiveChannels())
		{
			int firmwareChannel = salvoTFM.getTransducerReception().getChannelMapping(channelIdx);
			// For example, with 16 MUX entries, firmware channels 3 and 19 both reduce to entry 3.
			// The second channel then finds bit 3 already set, and the check returns false.
			int firmwareMUX = firmwareChannel % this.getPlatormProperties().getCountOfMUXPAChannelReceptionMax();
			long muxMask = 1L << firmwareMUX;
			if((usedFPGAMUXEntries & muxMask) != 0)
			{
				return false;
			}
			usedFPGAMUXEntries |= muxMask;
		}
		return true;
	}
}
