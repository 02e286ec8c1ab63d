/*
 * Holds one settings row: a label that also serves as its preference key, plus either a display
 * value with its stored integer code for chooser rows, or a boolean for checkbox rows.
 */
package com.raldabex.base.screens.settings;

public class SettingsRowModel {

	protected String value;
	protected int intValue;
	protected String key;
	protected boolean isMultySelectable;
	protected boolean booleanValue;
	
	private SettingsRowModel(String key, boolean isMultySelectable) {
		this.key = key;
		this.isMultySelectable = isMultySelectable;
	}
	
	public SettingsRowModel(String key, String value, int intValue, boolean isMultySelectable) {
		this(key, isMultySelectable);
		this.value = value;
		this.intValue = intValue;
		
	}
	
	public SettingsRowModel(String key, boolean booleanValue, boolean isMultySelectable) {
		this(key, isMultySelectable);
		this.booleanValue = booleanValue;
	}
}
