package org.talsalor.scoring.sync;

/**
 * One choice of how often an import of scores from the DI website is
 * repeated automatically, as listed in the import dialog.
 */
public class RepeatDelayChoice {
	private final String label;
	private final int minutes;

	/**
	 * @param label the text shown for this choice
	 * @param minutes the delay between imports in minutes, or 0 for never
	 */
	public RepeatDelayChoice(String label, int minutes) {
		this.label = label;
		this.minutes = minutes;
	}

	/** The delay between imports in minutes; 0 means the import is not repeated */
	public int getValue() {
		return minutes;
	}

	@Override
	public String toString() {
		return label;
	}
}
