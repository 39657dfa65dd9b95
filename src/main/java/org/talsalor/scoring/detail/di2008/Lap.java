package org.talsalor.scoring.detail.di2008;

import java.util.ArrayList;
import java.util.List;

import org.dalvibex.miniXML.Attribute;
import org.dalvibex.miniXML.Tag;
import org.talsalor.scoring.detail.DetailException;

/** Stores and manages a single lap's worth of attempts and scores */
public class Lap 
{
	/** The Obstacles that this Lap is related to */
	Obstacles obstacles;
	/** The number of this Lap */
	int lapNumber;
	/** Array to hold all the attempts for this Lap */
	Attempt[] attempts;
	/** Number of obstacles in this Lap */
	int obstacleCount;
	
	/** Dummy constructor to catch errors */
	private Lap()
	{
		throw new RuntimeException("Lap called with empty constructor");
	}
	
	/** Standard constructor */
	public Lap(Obstacles ob, int lapNumber)
	{
		this.obstacles = ob;
		this.lapNumber = lapNumber;
		attempts = new Attempt[10];
		obstacleCount = obstacles.getObstacleCount();
		clear();
	}
	
	/** Copy constructor */
	public Lap(Obstacles ob, Lap l)
	{
		this(ob, l.lapNumber);
		for (int i = 0; i < ob.getObstacleCount(); i++)
		{
			attempts[i] = l.attempts[i];
		}
	}
	/** Fills this <code>Lap</code> with dummy <code>Attempt</code>s*/
	public void clear()
	{
		for (int i = 0; i < 10; i++)
		{
			attempts[i] = Attempt.DUMMY;
		}
	}
	/** 
	 * Resets internal cached values which depend on the attached {@link Obstacles}
	 * for <code>ob</code>.
	 */
	public void reset(Obstacles ob)
	{
		if (ob != obstacles)
		{
			throw new RuntimeException("reset() called from invalid Obstacles!");
		}
		obstacleCount = obstacles. getObstacleCount();
		for (int i = obstacleCount; i < 10; i++)
		{
			attempts[i] = Attempt.DUMMY;
		}
	}
	/**
	 * Sets the attempt at the given position
	 * @param ind the index of the position which is being set
	 * @param attempt the <code>Attempt</code> to set
	 */
	public void setAttempt(int ind, Attempt attempt)
	{
		if (ind >= obstacleCount)
		{
			throw new RuntimeException("setAttempt: obstacle number " + ind +
						" >= obstacleCount " + obstacleCount);
		}
		attempts[ind] = attempt;
	}
	/**
	 * Returns the attempt for the given obstacle number
	 * @param number the obstacle number
	 * @return the associated <code>Attempt</code>
	 */
	public Attempt getAttempt(int number)
	{
		return attempts[number];
	}
	/**
	 * Returns the score value for the given attempt for the given <code>Obstacle</code> number.
	 * The computed score is before any timeouts or skips are considered, so in theory it
	 * shows what the score <i>could</i> have been.<p>
	 * The score is the difficulty's points minus one less than the current lap number.
	 * If this would produce a negative value, 0 points are assumed for this attempt.<p>
	 * If the attempt was not attempted, a value of -1 is returned.<p>
 	 * @param ind the <code>Obstacle</code> number to check
 	 * @return the score for the given <code>Obstacle</code>
	 */
	public int getPossibleScore(int ind)
	{
		if (attempts[ind] == Attempt.DUMMY) return -1;
		
		int score = obstacles.getObstacle(ind).
							getDifficulty().getPoints() - (lapNumber - 1);
		if (score < 0) score = 0;
		return score;
	}
	
	public boolean isIncomplete()
	{
		boolean allDummy = true;
		boolean anyDummy = false;
		for (int i = 0; i < obstacleCount; i++)
		{
			if (attempts[i] == Attempt.DUMMY)
				anyDummy = true;
			else
				allDummy = false;
		}
		if (allDummy) return false;
		return (anyDummy && !hasTimeout());
	}
	/** Does this lap have any valid attempt info? */
	public boolean isEmpty()
	{
		for (Attempt attempt : attempts)
		{
			if (attempt != Attempt.DUMMY)
				return false;
		}
		return true;
	}
	
	/** Does this lap contain a timeout? */
	public boolean hasTimeout()
	{
		for (Attempt attempt : attempts)
		{
			if (attempt == Attempt.TIMEOUT) return true;
		}
		return false;
	}
	
	/** Does this lap contain a timeout or a skip? */
	public boolean hasSkipOrTimeout()
	{
		for (Attempt attempt : attempts)
		{
			if (attempt == Attempt.SKIPPED || attempt == Attempt.TIMEOUT) return true;
		}
		return false;
	}
	
	/** 
	 * Returns an <code>HTML</code> string for the score text. This is either a simple number,
	 * or a strikethrough number.
	 * @param ind the attempt number to return the text for.
	 */
	public String getAttemptScoreText(int ind)
	{
		Attempt attempt = attempts[ind];
		int score = getPossibleScore(ind);
		if (attempt == Attempt.DUMMY)
		{
			if (ind < obstacleCount && isIncomplete())
				return "INC";
			return "";
		}
		
		if (getAttemptScoreStrikeout(ind))
		{
			return "<HTML><S>" + score + "</S></HTML>";
		}
		
		return String.valueOf(score);
	}
	
	/** 
	 * Indicates whether the score for a given attempt number should
	 * be struck out
	 */
	public boolean getAttemptScoreStrikeout(int ind)
	{
		Attempt attempt = attempts[ind];
		
		if (hasSkipOrTimeout() || attempt == Attempt.ATTEMPTED)
			return true;
		return false;
	}
	
	/** 
	 * Returns a printable for the score text. This is printed without any strikethrough
	 * @param ind the attempt number to return the text for.
	 */
	public String getAttemptScorePrint(int ind)
	{
		Attempt attempt = attempts[ind];
		int score = getPossibleScore(ind);
		if (attempt == Attempt.DUMMY)
		{
			if (ind < obstacleCount && isIncomplete())
				return "INC";
			return "";
		}
		
		return String.valueOf(score);
	}
	
	/** Returns the actual score for a given attempt. This takes any
	 * timeouts or skips in the lap into account.
	 */
	private int getAttemptScore(int ind)
	{
		Attempt attempt = attempts[ind];
		int score = getPossibleScore(ind);
		boolean skipLap = hasSkipOrTimeout();
		
		if (attempt == Attempt.DUMMY)
			return -1;
		if (attempt == Attempt.ATTEMPTED || skipLap)
			return 0;

		return score;		
	}
	
	/** Computes the final score for a lap. If any attempt is not filled in,
	 * this will return 0.
	 */
	public int getLapScore()
	{
		int total = 0;
		for (int i = 0; i < obstacleCount; i++)
		{
			int score = getAttemptScore(i);
			if (score < 0)
			{
				total = 0;
				break;
			}
			total += score;
		}
	
		return total;
	}

	public Tag toXML()
	{
		try
		{
			List<Tag> atList = new ArrayList<Tag>();
			
			for (int i = 0; i < obstacles.getObstacleCount(); i++)
			{
				atList.add(new Tag("attempt", attempts[i].name()));
			}
			
			return new Tag("lap", new Attribute("number", String.valueOf(lapNumber)), atList);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
	/** Read parse a Lap */
	public void parse(Tag t)
		throws Exception
	{
		lapNumber = Integer.parseInt(t.getMandatoryAttribute("number"));
		clear();
		
		if (t.countSubTags("attempt") == 1) return;
				
		int count = 0;
		for (Tag sub : t.getSubTags("attempt"))
		{
			if (count >= 10) break;
			attempts[count++] = Enum.valueOf(Attempt.class, sub.getDataString());
		}
	}
	
	/** @see java.lang.Object#equals(java.lang.Object) */
	public boolean equals(Object o)
	{
		if (! (o instanceof Lap)) return false;
		try
		{
			compareLap((Lap)o);
		}
		catch (DetailException de)
		{
			return false;
		}
		
		return true;
	}
	
	/** Tests two <code>Lap</code>s for equality
	 * @throws DetailException 
	 */
	public void compareLap(Lap lap)
		throws DetailException
	{

		for (int i = 0; i < obstacleCount; i++)
		{
			if (attempts[i] != lap.attempts[i])
				throw new DetailException("Attempt #" + (i + 1) + " differs: " 
						+ attempts[i] + " * " + lap.attempts[i]);
		}

	}
	
	/** @see java.lang.Object#toString() */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("Lap ");
		buf.append(lapNumber);
		buf.append("[");
		for (int i = 0; i < obstacleCount; i++)
		{
			buf.append(attempts[i].toString());
			buf.append('=');
			buf.append(getPossibleScore(i));
			buf.append(' ');
		}
		buf.append(']');
		
		return buf.toString();

	}
}
