package org.talsalor.scoring;

/**
 * A cell position (column x, row y) given for a score item.
 */
public class Cell {
	/** The column */
	final int x;
	/** The row */
	final int y;

	public Cell(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
