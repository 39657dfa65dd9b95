package org.talsalor.scoring.detail.di2008;

import org.dalvibex.swing.MultiKeyEnum;

/*
 * Enum to keep track of the possible obstacles in a Course.
 * Each obstacle has an associated Difficulty, as well as
 * other parameters.
 */
public enum Obstacle
	implements MultiKeyEnum
{
	NONE("", Difficulty.OFF),
	AROUND("Around", Difficulty.EASY),
	GAP("Gap", Difficulty.MEDIUM),
	HIGH_WALL("High Wall", Difficulty.HARD),
	LOW_WALL("Low Wall", Difficulty.MEDIUM),
	RAMP("Ramp (Fulcrum)", Difficulty.EASY, "Ramp", 'f', 'r'),
	ROPE_CLIMB("Rope Climb", Difficulty.HARD, "Rope"),
	SLALOM("Slalom", Difficulty.HARD),
	STEPS("Steps", Difficulty.MEDIUM),
	THROUGH("Through", Difficulty.EASY),
	TIGHT_ROPE("Tight Rope (Beam)", Difficulty.HARD, "Tightrope", 't', 'b'),
	TUNNEL("Tunnel", Difficulty.MEDIUM),
	UNDER("Under", Difficulty.EASY);
	
	// The difficulty of the current obstacle
	private Difficulty difficulty;
	
	// The string that should be displayed for this obstacle
	private String display;

	//Keyboard accelerator(s) for this Obstacle
	private char[] accels;
	
	//Short name for this Obstacle
	private String shortName;
	
	/** 
	 * Constructor.  This initializes the obstacle to a particular difficulty,
	 * a string for display and a short name for display, with no
	 * keyboard accelerators.
	 */
	Obstacle(String display, Difficulty difficulty, String shortName)
	{
		this.difficulty = difficulty;
		this.display = display;
		this.accels = null;
		this.shortName = shortName;
	}
	
	/** Constructor for objects w/no keyboard accelerators */
	Obstacle(String display, Difficulty difficulty)
	{
		this(display, difficulty, display);
	}
	
	/** Constructor for objects w/multiple keyboard accelerators */
	Obstacle(String display, Difficulty difficulty, char... accels)
	{
		this(display, difficulty);
		this.accels = accels;
	}
	
	/** Full constructor */
	Obstacle(String display, Difficulty difficulty, String shortName,
			char... accels)
	{
		this(display, difficulty, shortName);
		this.accels = accels;
	}
	
	/** Returns the difficulty associated with this obstacle */
	public Difficulty getDifficulty()
	{
		return difficulty;
	}
	/** Overrides <code>toString()</code> to return the display name */ 
	public String toString()
	{
		return display;
	}
	
	/** Returns the short name */
	public String getShortName()
	{
		return shortName;
	}
	
	/** Returns the enum constant name for persistance */
	public String getCode()
	{
		return super.toString();
	}
	
	/** Returns <code>true</code> if an obstacle is set to something meaningful,
	 * i.e. <em>not</em> <code>Obstacle.NONE</code>.
	 */
	public boolean isSet()
	{
		return difficulty != Difficulty.OFF;
	}

	public char[] getAccelerators()
	{
		return accels;
	}
	
}
