/*
 * Four categories, each tied to a fixed index from 0 to 3 in declaration order, which
 * getCategoryIndex returns unchanged.
 */
package fr.m2m.hal.fw;

/**
 * The firmware categories. The category index numbers the categories in the flash slot
 * descriptions of platform.properties.
 */
public enum EnumFirmwareCategory {
	STANDARD(0),
	TFM(1),
	TFM_HR(2),
	ATFM(3),
	;

	private final int categoryIndex;

	private EnumFirmwareCategory(final int categoryIndex) {
		this.categoryIndex = categoryIndex;
	}

	public int getCategoryIndex() {
		return categoryIndex;
	}
}
