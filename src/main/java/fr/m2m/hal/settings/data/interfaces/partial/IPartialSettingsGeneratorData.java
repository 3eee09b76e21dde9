package fr.m2m.hal.settings.data.interfaces.partial;

/**
 * A change to the last configured settings, applied without a full configure. Generators accept
 * the kinds that extend this interface.
 */
public interface IPartialSettingsGeneratorData {
}
