package org.talsalor.scoring.detail.di2008;

import java.util.Vector;

/*
 * Enum to keep track of the possible attempts at an obstacle.
 */
public enum Attempt
{
	DUMMY,
	ATTEMPTED,
	OVERCAME,
	SKIPPED,
	TIMEOUT;
	// Attempts are kept in a static Vector so we can easily get a complete list
	// of values.  Values are loaded when the class itself is loaded.
	static Vector<Attempt> myVals;
	
	static
	{
		myVals = new Vector<Attempt>();
		for (Attempt a : values())
			if (a != DUMMY)
			{
				myVals.add(a);
			}
	}

	/**
	 *	Returns a <code>String</code> for this attempt, which is just the first
	 *  character of the name of the attempt.
	 */
	public String getAbbreviation()
	{
		if (this == DUMMY) return "";
		return String.valueOf(name().charAt(0));
	}

	public String toString()
	{
		return getAbbreviation();
	}

	public static Vector<Attempt> getValues()
	{
		return myVals;
	}
	
	public static Attempt mapCharacter(char c)
	{
		switch (c)
		{
		case 'a':
			return ATTEMPTED;
		case 'o':
			return OVERCAME;
		case 's':
			return SKIPPED;
		case 't':
			return TIMEOUT;
		default:
			return DUMMY;
		}
	}
}
