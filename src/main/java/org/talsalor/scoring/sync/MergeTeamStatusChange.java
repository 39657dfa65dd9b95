package org.talsalor.scoring.sync;

import org.talsalor.scoring.ProbDiv;
import org.talsalor.scoring.Team;

/**
 * <p>
 * This class describes the status of a team, typically used
 * as part of a merge to help indicate what needs
 * to change locally (in the merge) to recreate the sent data.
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
public class MergeTeamStatusChange
extends MergeChange
{
	private Team team = null;
	private Team.Status status = null;

	/**
	 * Create a description of one change to a team.
	 * 
	 * @param pd The challenge level.
	 * 
	 * @param tc True if TC, otherwise IC.
	 * 
	 * @param team The team.
	 * 
	 * @param status The new status of the team.
	 */
	public MergeTeamStatusChange(
			ProbDiv pd,
			boolean tc,
			Team team,
			Team.Status status)
	{
		super(pd, tc);
		this.team = team;
		this.status = status;
		
		// Both the team and the target status are required.
		if (team == null)
		{
			throw new RuntimeException("Invalid MergeTeamStatusChange: team=null");
		}
		
		if (status == null)
		{
			throw new RuntimeException("Invalid MergeTeamStatusChange: status=null");
		}

		String tcString = (tc ? "TC" : "IC");
		
		// this team was updated
		setDescription(tcString + " Team " + team.getPassportString() + " status from: " + team.getStatus() + " to " + status);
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
		
		// The target status is part of the text, so two changes for one team with different target
		// statuses are not equal.
		buf.append("TeamStatusChange [pd=");
		buf.append(getProbDiv().toString());
		buf.append(", tc=");
		buf.append(String.valueOf(isTC()));
		buf.append(", team=");
		buf.append(team.getPassportString());
		buf.append(", status=");
		buf.append(status);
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
		// Derived from toString(), which keeps it consistent with equals().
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

	public Team getTeam()
	{
		return team;
	}
	
	public Team.Status getStatus()
	{
		return status;
	}
}
