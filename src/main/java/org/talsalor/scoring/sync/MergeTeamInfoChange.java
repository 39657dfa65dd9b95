package org.talsalor.scoring.sync;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dalvibex.text.StringUtils;
import org.dalvibex.util.Pair;
import org.talsalor.scoring.ProbDiv;
import org.talsalor.scoring.Team;
import org.talsalor.scoring.teamlist.CommonField;
import org.talsalor.scoring.teamlist.TeamInfo;

/**
 * <p>
 * This class describes a change to a team's info, typically used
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
public class MergeTeamInfoChange
extends MergeChange
{
	private Team oldTeam = null;
	private TeamInfo oldInfo = null;
	private Team newTeam = null;
	private TeamInfo newInfo = null;
	
	private Map<CommonField, Pair<Comparable, Comparable>>
	diffs = new HashMap<CommonField, Pair<Comparable, Comparable>>();

	/**
	 * Create a description of one change to a team.
	 * 
	 * @param pd The challenge level.
	 * 
	 * @param tc True if TC, otherwise IC.
	 * 
	 * @param oldTeam The local team, or null if the team will be added.
	 * 
	 * @param newTeam The merged team, or null if the team will be removed.
	 */
	public MergeTeamInfoChange(
			ProbDiv pd,
			boolean tc,
			Team oldTeam,
			Team newTeam)
	{
		super(pd, tc);
		this.oldTeam = oldTeam;
		this.newTeam = newTeam;
		
		// At least one side must exist. A null oldTeam means the team is added, and a null newTeam
		// means it is removed.
		if (oldTeam == null && newTeam == null)
		{
			throw new RuntimeException("Invalid MergeTeamInfoChange: oldTeam=null, newTeam=null");
		}
		
		String tcString = (tc ? "TC" : "IC");
		
		if (oldTeam == null)
		{
			// this team was added; we'll add it
			setDescription(tcString + " Team " + newTeam.getPassportString() + " will be added");
		}
		else if (newTeam == null)
		{
			// this team was removed; we'll remove it
			setDescription(tcString + " Team " + oldTeam.getPassportString() + " will be removed");
		}
		else
		{
			// this team is scoring different items
			setDescription(tcString + " Team " + newTeam.getPassportString() + " is scoring different items");
		}
		
		// Must run after both team fields are assigned, since it builds TeamInfo from them.
		genDiffs();
		
		// The field-by-field text is produced only when the team exists on both sides.
		if (oldTeam != null && newTeam != null)
			setLongDescription(genLongDescription());
	}
	
	/**
	 * Return true if c1 is equal to c2, where if both are null, they're 
	 * considered equal.
	 * 
	 * @param c1 an object
	 * @param c2 another
	 * 
	 * @return true if both are considered equal.
	 */
	private final boolean
	isEqual(
		Comparable c1, 
		Comparable c2)
	{
		// Null-safe equality: two nulls match, and one null never matches a value.
		if (c1 == null && c2 == null)
			return true;
		else if (c1 == null || c2 == null)
			return false;
		else
			return c1.equals(c2);
	}
	
	/**
	 * Generate the differences in each field of TeamInfo.
	 */
	private void
	genDiffs()
	{
		Set<CommonField> fields = new HashSet<CommonField>();
		
		oldInfo = new TeamInfo(getProbDiv(), oldTeam);
		newInfo = new TeamInfo(getProbDiv(), newTeam);

		// The union of both sides' fields, so a field present on only one side is still compared.
		fields.addAll(oldInfo.getFields());
		fields.addAll(newInfo.getFields());
		
		// Cleared so that a repeated call cannot keep entries from an earlier comparison.
		diffs.clear();
		
		for (CommonField f : fields)
		{
			Comparable c1 = oldInfo.getObject(f);
			Comparable c2 = newInfo.getObject(f);
			
			if (!isEqual(c1, c2))
			{
				diffs.put(f, new Pair<Comparable, Comparable>(c1, c2));
			}
		}
	}
	
	/**
	 * Return a Map of every field name and differing values.
	 * 
	 * @return a map of every field name whose info has changed and
	 * a Pair of objects: first is the old value, second is new.
	 */
	public Map<CommonField, Pair<Comparable, Comparable>>
	getDiffs()
	{
		// A read-only view of the live map, not a snapshot.
		return Collections.unmodifiableMap(diffs);
	}
	
	/**
	 * Return true if any changes have taken place.
	 * 
	 * @return true if any changes have taken place.
	 */
	public boolean
	anyChanges()
	{
		return (diffs.size() > 0);
	}
	
	/**
	 * Generate a string describing precisely what fields changed.
	 * 
	 * @return a String describing changes.
	 */
	public String
	genLongDescription()
	{
		List<String> list = new ArrayList<String>();
		
		// Lines come in HashMap order, which is not fixed.
		for (CommonField f : diffs.keySet())
		{
			oldInfo.getObject(f);
			newInfo.getObject(f);
			
			list.add(f.getTitle() + " changed from \"" + oldInfo.getObject(f) + "\" to \"" + newInfo.getObject(f) + "\"" );
		}
		
		return StringUtils.join(list, "\n");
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
		
		buf.append("TeamInfoChange [pd=");
		buf.append(getProbDiv().toString());
		buf.append(", tc=");
		buf.append(String.valueOf(isTC()));
		buf.append(", oldTeam=");
		if (oldTeam == null)
			buf.append("(null)");
		else
			buf.append(oldTeam.getPassportString());
		buf.append(", newTeam=");
		if (newTeam == null)
			buf.append("(null)");
		else
			buf.append(newTeam.getPassportString());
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
		// Matches equals(): both come from toString(), so equal objects always hash alike.
		return toString().hashCode();
	}

	/**
	 * equals method, based on the toString() method output.
	 * 
	 * @param obj another Object to compare
	 */
	public boolean equals(Object obj)
	{
		// Equality ignores diffs. Two changes with the same level, part and passport strings are
		// equal whatever fields differ.
		return String.valueOf(obj).equals(this.toString());
	}

	public Team getOldTeam()
	{
		return oldTeam;
	}
	
	public Team getNewTeam()
	{
		return newTeam;
	}
}
