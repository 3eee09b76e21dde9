package fr.m2m.hal.platform.portable.generic.fw.standard.settings;

import fr.cea.impact.core.utils.maths.MathUtil;
import fr.m2m.hal.exceptions.HALSettingsGeneratorDataInvalidException;
import fr.m2m.hal.fw.properties.IHALFirmwareProperties;
import fr.m2m.hal.platform.IPlatformProperties;
import fr.m2m.hal.platform.IPlatformTools;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.GekkoGenericFwGenericAcquisitionInformationGenerator;
import fr.m2m.hal.settings.data.interfaces.base.EStream;
import fr.m2m.hal.settings.data.interfaces.base.IGate;
import fr.m2m.hal.settings.data.interfaces.base.ISalvo;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoBase;
import fr.m2m.hal.settings.data.interfaces.base.ISalvoTFM;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

public class GekkoGenericFwStandardAcquisitionInformationGenerator extends
	GekkoGenericFwGenericAcquisitionInformationGenerator {

    private static final int FRAME_HEADER_SIZE = 70;

    public GekkoGenericFwStandardAcquisitionInformationGenerator(IPlatformProperties platformProperties,
	    IHALFirmwareProperties fwProperties,
	    IPlatformTools tools) {
	super(platformProperties, fwProperties, tools);
    }

    @Override
    public int getFrameHeaderSize() {
	return FRAME_HEADER_SIZE;
    }

    @Override
    public int getShotBlockSizeForStream(EStream enumStream, IFullSettingsData data) {
	IFullSettingsDataGeneric dataGeneric = (IFullSettingsDataGeneric) data;

	boolean noData = true;
	int result = 0;
	
	// This starts at 22 bytes, and each timeslot then adds 24 bytes, plus 2 for its closing FREE
	// symbol.
	result = 22; /* Frame Service => Symbole FREE*/

	// Pour chaque salvo
	if (dataGeneric.getSalvoes() != null) {
	    for (ISalvoBase salvoBase : dataGeneric.getSalvoes()) {

		// ISalvo as Standard or Zoom
		if (salvoBase instanceof ISalvo) {
		    ISalvo salvo = (ISalvo) salvoBase;
		    // Recuperation de la frequence de decoupe
		    final double samplingFrequency = salvo.getTransducerReception().getSamplingFrequency();

		    // Parcours des timeslots
		    for (final int timeslotIdx : MathUtil.count(salvoBase.getTimeslotCount())) {

			/* Standard or Zoom data (N scans)*/
			result += 24; 
			// Only gates whose A-scan is enabled on this stream set the depth used for the
			// saturation array, so peak-only gates do not count toward it.
			double depthMax = 0;
			for (IGate gate : salvo.getGates()) {// Gates
			    for(int decimationFactor : gate.getDecimationFactors()){

				if(gate.isSignalEnabled(decimationFactor, enumStream)){//A-Scan
				    noData = false;
				    if(gate.getLength(timeslotIdx) > depthMax)
					depthMax = gate.getLength(timeslotIdx);
				    // Each enabled decimation factor is its own A-scan, costing 14 header bytes
				    // plus 2 bytes per sample.
				    final int sampleCount = getTools().computeGateSampleCount(samplingFrequency, gate.getLength(timeslotIdx), decimationFactor);

				    //header a-scan
				    result += 14;

				    //donnees a-scan
				    result += sampleCount * 2;
				}
			    }
			    if(gate.isPeakEnabled(enumStream)){//Peak
				noData = false;
				
				final int sampleCount = 1;

				//header peak
				result += 14;

				//donnees peak
				result += sampleCount * 2;
			    }
			}
			//if sat in standard mode, then
			if(dataGeneric.isSaturationDetectionEnabled(enumStream)){
			    // The sample count is truncated, not rounded. The saturation array is rounded up
			    // to a whole byte and then to an even byte count. For example, 17 samples gives 3
			    // bytes, then 4, plus 8, for 12 bytes.
			    int nbEch = (int)(depthMax*samplingFrequency);
			    // tableau de bits de saturation, arrondi a l'octet puis au mot de 16 bits
			    int satBitArraySize = nbEch/8 ;
			    satBitArraySize = nbEch%8==0?satBitArraySize: satBitArraySize+1;
			    satBitArraySize = satBitArraySize%2==0?satBitArraySize: satBitArraySize+1;
			    result += satBitArraySize + 8;
			}
			/* Fin Standard or Zoom data*/

			/**
			 * ajout du symbole FREE de fin de tap
			 */
			result += 2;
		    }
		}else if (salvoBase instanceof ISalvoTFM) {// No TFM
		    // TFM salvoes and unknown salvo types abort the whole computation instead of being
		    // skipped.
		    throw new HALSettingsGeneratorDataInvalidException("Unsupported type of salvo \"" + salvoBase.getClass() + "\"");
		}else
		    throw new HALSettingsGeneratorDataInvalidException("Unknown type of salvo \"" + salvoBase.getClass() + "\"");
	    }
	}

	// A stream with no A-scan or peak enabled gets 0 bytes, even though the fixed and per-timeslot
	// sizes have already been added.
	if (noData) {
	    return 0;// No data
	} else {
	    return result;
	}
    }


    @Override
    public int getMaxBlockSizeForStream(EStream enumStream, IFullSettingsData data) {
	// Cas du streaming egal a 0 si DISPLAY ON REQUEST
	if (enumStream == EStream.DISPLAY_ON_REQUEST) {
	    return 0;
	}
	IFullSettingsDataGeneric dataGeneric = (IFullSettingsDataGeneric) data;
	// Calcul de maxBlockSize
	boolean noGate = true;
	int result = 0;

	result = 4;/* Service - Symboles FREE + Cscan autoEnveloppe*/


	// Pour chaque salvo
	if (dataGeneric.getSalvoes() != null) {
	    for (ISalvoBase salvo : dataGeneric.getSalvoes()) {
		// Unlike the shot block size, salvoes that are not ISalvo are skipped silently here.
		if (salvo instanceof ISalvo) {// FIXME A changer en Generique
		    ISalvo salvoTimeslot = ((ISalvo) salvo);

		    if(salvoTimeslot.getGateIdUsedForCScan()!=null && !salvoTimeslot.getGateIdUsedForCScan().isEmpty()){
			noGate=false;	
			// Each C-scan gate costs 6 bytes plus 4 per timeslot. For example, 3 timeslots and 2
			// gates give (6+12)*2 = 36 bytes, so the result is 40.
			result += (6 + salvoTimeslot.getTimeslotCount()*4)* salvoTimeslot.getGateIdUsedForCScan().size(); // pour chaque salvo, pour chaque gate utilisee pour tracer du C-Scan
		    }
		}// FIXME No TFM
	    }
	}

	if (noGate) {
	    return 0;// No Gate for Cscan Auto Envelope detection
	} else {
	    return result;
	}
    }

    /**
     * Estimation de la duree de traitement d'un tir de la salve, sommee sur ses timeslots.
     */
    @Override
    protected double computeProcessTriggerDuration(IFullSettingsDataGeneric data, int salvoIdx) {
	// The salvo must be an ISalvo, or this cast fails.
	ISalvo salvo = ((ISalvo) data .getSalvoes().get(salvoIdx));
	double freqEch = salvo.getTransducerReception().getSamplingFrequency();
	boolean saturation = false;

	// Saturation doubles the digitisation depth time if it is enabled on any stream.
	for(EStream stream : EStream.values()){
	    saturation |= data.isSaturationDetectionEnabled(stream);
	}

	// FIXME VALEURS NECESSITANT DES MESURES !
	int analogDelay = 5500;
	int periodClock = 10;

	int cscanCount = salvo.getGateIdUsedForCScan() != null ? salvo.getGateIdUsedForCScan().size() : 0;


	double totalDuration = 0;

	for(int timeslotIdx : MathUtil.count(salvo.getTimeslotCount())){

	    /** Interface Digitalisation **/
	    //Calcul du delay de la zone morte en sous-periode d'horloge
	    double digitDelay = salvo.getSamplingDelay()*1000;

	    //Calcul de la profondeur en sous-periode
	    double digitDepth = getTools().computeGateSampleCount(freqEch, salvo.getSamplingDepth(), 1);//NB : c'est le pas d'echantillonnage de la reception qui prime ici !

	    /** Fin Interface Digitalisation **/

	    //Nombre de gates
	    int signalGateCount=0, peakGateCount=0, gateIdx=0;

	    int totalSampleCount = 0;

	    int cscanSampleCount = 0;

	    for (IGate gate : salvo.getGates()) {
		for(int decimationFactor : gate.getDecimationFactors())
		    if(gate.isSignalEnabled(decimationFactor)){
			signalGateCount++;
			totalSampleCount += getTools().computeGateSampleCount(freqEch, gate.getLength(timeslotIdx), decimationFactor);
		    }

		if(gate.isPeakEnabled())
		    peakGateCount++;

		// A gate index listed twice in the C-scan list is counted twice.
		if(salvo.getGateIdUsedForCScan() != null)
		    for(int idUsed : salvo.getGateIdUsedForCScan()){
			if(idUsed == gateIdx){
			    cscanSampleCount++;
			}
		    }
		gateIdx++;
	    }

	    // Each timeslot's time is multiplied by the averaging step.
	    totalDuration += (
		    analogDelay +                      //Interface analogique
		    digitDelay +                       //Interface digitalisation -> zone morte
		    digitDepth*periodClock*(saturation?2:1) +    //Interface digitalisation -> profondeur de l'interface en profondeur // x2 to get pass sat results //TODO check formula
		    totalSampleCount*periodClock +          //Interface digitalisation -> acquisition
		    (signalGateCount + peakGateCount)*periodClock*periodClock +  //Re-echantillonnage (sommation + shift + concatenation)
		    cscanSampleCount*periodClock + (cscanCount * periodClock*periodClock) //Temps de calcul des AutoEnveloppes pour les resultats de C-Scan
		    )*salvo.getTransducerReception().getAverageMode().getStep();
	}

	// The summed time is divided by 1000 before it is returned.
	return totalDuration/1000;
    }

    @Override
    protected double computeProcessTriggerDurationFromPRF(IFullSettingsDataGeneric data, int salvoIdx) {
	ISalvoBase salvoBase = data.getSalvoes().get(salvoIdx);
	// For example, a PRF of 1000 with 4 timeslots and step 2 gives 0.008.
	double shotDuration = 1.0/salvoBase.getPRF();
	return shotDuration*salvoBase.getTimeslotCount() * salvoBase.getTransducerReception().getAverageMode().getStep();
    }

    @Override
    protected double getPRFShotUT(ISalvoBase salvoBase) {
	//Calcul de la loi de PRF globale pour l'ensemble des parties
	double prfTimeslot = 1.0/(2.0*(salvoBase.getSamplingDelay()+salvoBase.getSamplingDelayOffset()+salvoBase.getSamplingDepth()));//Par tap
	// The doubled sum of delay, offset and depth is inverted and then scaled by 1e6. For example,
	// a sum of 50 gives 10000.
	prfTimeslot *= 1000000;

	return prfTimeslot;
    }
}
