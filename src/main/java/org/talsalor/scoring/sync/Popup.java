package org.talsalor.scoring.sync;

/**
 * Popup control for merging files
 */
public enum Popup {
	CHAL_LEV("By Challenge/Level"),
	SUMMARY("Summarize at end");

	/**
	 * Popups are saved and parsed by name(), so renaming a constant stops saved files from
	 * loading. msg is only the display text.
	 */
	String msg;
	Popup(String msg) { this.msg=msg; }
	@Override
	public String toString() { return msg; }
}
