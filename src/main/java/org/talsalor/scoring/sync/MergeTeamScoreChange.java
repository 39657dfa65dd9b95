package org.talsalor.scoring.sync;

import org.talsalor.scoring.ProbDiv;
import org.talsalor.scoring.Team;

/**
 * <p>
 * This class describes the changes to a team's scores to be corrected
 * in the merged data
 * </p>
 * 
 * <p>
 * This class extends MergeChange, and overrides
 * the "toString", "equals", and "hashCode" methods.
 * </p>
 * 
 * <p>
 * For more about the class hierarchy, see
 * a superclass: MergeChange
 * </p>
 */
public class MergeTeamScoreChange
extends MergeChange
{
	private Team oldTeam = null;
	private Team newTeam = null;

	/**
	 * Create a description of one change to a team.
	 * 
	 * @param pd The challenge level.
	 * 
	 * @param tc True if TC, otherwise IC.
	 * 
	 * @param oldTeam The local team.
	 * 
	 * @param newTeam The merged team.
	 */
	public MergeTeamScoreChange(
			ProbDiv pd,
			boolean tc,
			Team oldTeam,
			Team newTeam)
	{
		super(pd, tc);
		this.oldTeam = oldTeam;
		this.newTeam = newTeam;
		
		// Both teams are required and must share a passport string, since only newTeam's passport
		// is used in the description and in toString().
		if (oldTeam == null)
		{
			throw new RuntimeException("Invalid MergeTeamScoreChange: oldTeam=null");
		}
		
		if (newTeam == null)
		{
			throw new RuntimeException("Invalid MergeTeamScoreChange: newTeam=null");
		}

		if (!oldTeam.getPassportString().equals(newTeam.getPassportString()))
		{
			throw new RuntimeException("Invalid MergeTeamScoreChange: oldTeam=" + oldTeam.getPassportString() + "; " + newTeam.getPassportString());
		}
		
		String tcString = (tc ? "TC" : "IC");
		
		// this team was updated
		setDescription(tcString + " Team " + newTeam.getPassportString() + " has differing scores");
	}
	
	/**
	 * A little string which describes the object.
	 * 
	 * @return a String describing this object.
	 */
	public String
	toString()
	{
		StringBuffer buf = new StringBuffer();
		
		// Scores are not part of this text. All score changes for one team, level and part are
		// therefore equal and hash alike.
		buf.append("TeamScoreChange [pd=");
		buf.append(getProbDiv().toString());
		buf.append(", tc=");
		buf.append(String.valueOf(isTC()));
		buf.append(", team=");
		buf.append(newTeam.getPassportString());
		buf.append(", scores???");
		buf.append(']');
		
		return buf.toString();
	}
	
	/**
	 * This hash code is based on the toString() method
	 * output.
	 * 
	 * @return a hash code for this object.
	 */
	public int hashCode()
	{
		return toString().hashCode();
	}

	/**
	 * equals method, based on the toString() method output.
	 * 
	 * @param obj another Object to compare
	 */
	public boolean equals(Object obj)
	{
		return String.valueOf(obj).equals(this.toString());
	}

	/**
	 * Returns the merged team; the local team is held but has no getter.
	 */
	public Team getTeam()
	{
		return newTeam;
	}
}
