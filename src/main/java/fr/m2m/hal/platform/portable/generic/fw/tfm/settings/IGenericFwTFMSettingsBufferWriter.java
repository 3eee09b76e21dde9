/*
 * Combines the generic settings buffer writer with the gain, TFM, gate-general and gate-signal
 * chunk setters into one TFM writer. It adds static setters for FMC storage and summing, plus one
 * per-chunk dynamic setter for the VM aperture.
 */
package fr.m2m.hal.platform.portable.generic.fw.tfm.settings;

import fr.m2m.hal.platform.portable.generic.fw.generic.settings.IGekkoGenericFwGenericSettingsBufferWriter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGainTFMSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGateGeneralSetter;
import fr.m2m.hal.platform.portable.generic.fw.generic.settings.setters.interfaces.IChunkGateSignalSetter;

public interface IGenericFwTFMSettingsBufferWriter extends IGekkoGenericFwGenericSettingsBufferWriter, IChunkGainTFMSetter, IChunkTFMSetter, IChunkGateGeneralSetter, IChunkGateSignalSetter
{
    //STATICS
    void set_staticParam_addr_fmc_storage(int fmcStorageAddress);


    /**
     * The size goes with the storage address set just above.
     */
    void set_staticParam_size_fmc_storage(int fmcStorageSize);


    /**
     * A boolean switch, set once rather than per chunk.
     */
    void set_staticParam_sum_vm(boolean tfmSumVm);


    //DYNAMICS


    void set_dynamicParam_vm_aperture(int chunkId, int vmAperture);
}
