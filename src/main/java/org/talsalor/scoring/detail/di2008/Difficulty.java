package org.talsalor.scoring.detail.di2008;

/*
 * Enum to keep track of the possible difficulties of an obstacle
 * A difficulty has an associated number for the maximum number of
 * points this obstacle can be worth.
 */
public enum Difficulty
{
	EASY(5),
	MEDIUM(10),
	HARD(15),
	OFF(0);
	private int points;
	/** Constructor */
	Difficulty(int points)
	{
		this.points = points;
	}
	/** Returns the points associated with this difficulty */
	public int getPoints()
	{
		return points;
	}
	/**
	 *	Returns a <code>String</code> for this difficulty, which is just the first
	 *  character of the name of the difficulty.
	 */
	public String getAbbreviation()
	{
		if (this == OFF) return "";
		return String.valueOf(name().charAt(0));
	}
	/** Returns the same thing as {@link #getAbbreviation} */
	public String toString()
	{
		return getAbbreviation();
	}
}
