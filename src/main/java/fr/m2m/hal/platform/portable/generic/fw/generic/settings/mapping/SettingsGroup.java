/*
 * Immutable pair of a group name and its repetition count, read back through the getters; the
 * constructor makes no check, so -1 is kept as given.
 */
package fr.m2m.hal.platform.portable.generic.fw.generic.settings.mapping;

/**
 * One row of groups.csv: a group name and its repetition (-1: one iteration per timeslot, only for
 * "setting_dynamic"). See {@link GroupFileReader}.
 */
public class SettingsGroup {

    private final String name;
    private final int repeatition;

    public SettingsGroup(String name, int repeatition) {
        this.name = name;
        this.repeatition = repeatition;
    }

    public String getName() {
        return name;
    }

    public int getRepeatition() {
        return repeatition;
    }
}
