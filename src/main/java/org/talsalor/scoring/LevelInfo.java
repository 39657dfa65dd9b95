/*
 * Editable record of a level's long name, abbreviation and competition level that can be built
 * from a Division and written back to one. toDivision updates the linked Division, or one found by
 * abbreviation, in place; otherwise it creates a new Division numbered after all existing ones.
 * createNewDivision stores that result as the link. Equality and hashing both rest on long name
 * and abbreviation.
 */
package org.talsalor.scoring;

import java.util.Vector;

public class LevelInfo {
	private String longName;
	private String abbr;
	private Division division;  // Set when built from a Division
	private String competitionLevel;
		
	public LevelInfo (Division d) {
		this(d.getLongName(), d.getName(), d.getCompetitionLevel());
		division = d;
	}
	
	/**
	 * The linked Division is not copied, so the copy's toDivision falls back to lookup by
	 * abbreviation.
	 */
	public LevelInfo (LevelInfo li) {
		this(li.longName, li.abbr, li.competitionLevel);
	}
	
	public LevelInfo (String longName, String abbr, String compLev) {
		this.longName = longName;
		this.abbr = abbr;
		division = null;
		competitionLevel = compLev;
	}
	
	public static Vector<LevelInfo> getDefaultLevels() {
		Vector<LevelInfo> vec = new Vector<LevelInfo>();
		for (String s : Division.getDefaultLevelStrings()) {
			// Each default string is pipe-separated; fields 0, 1 and 3 give long name,
			// abbreviation and competition level, and field 2 is skipped.
			String[] strs = s.split("\\|");
			vec.add(new LevelInfo(strs[0], strs[1], strs[3]));
		}
		return vec;
	}

	public String getLongName() {
		return longName;
	}
	public void setLongName(String longName) {
		this.longName = longName;
	}
	public String getAbbr() {
		return abbr;
	}
	public void setAbbr(String abbr) {
		this.abbr = abbr;
	}
	/**
	 * Returns the level's position in Master.allowed_levels, so the third entry gives 2; an
	 * unmatched level gives 1.
	 */
	public int getCompLevelNum() {
		Integer i = 0;
		for (String lvl : Master.allowed_levels)
		{
			if (this.competitionLevel.equals(lvl)) return i;
			i++;
		}
		return 1;  /* Default if the level isn't found */
	}
	public String getCompetitionLevel() {
		return this.competitionLevel;
	}
	/**
	 * level must be a valid index into Master.allowed_levels, or an ArrayIndexOutOfBoundsException
	 * follows.
	 */
	public void setCompetitionLevel(int level) {
		this.competitionLevel = Master.allowed_levels[level];
	}
	public boolean isCompetitive() {
		return ! Division.isRisingStars(longName);
	}
	@Override
	public String toString() {
		return "" + longName + " (" + abbr + ")";
	}
	
	public void createNewDivision() {
		division = null;  // Force construction of new Division
		division = toDivision();
	}
	
	public Division toDivision() {
		// First, find the appropriate Division object; from there, we'll make updates
		Division d = division;
		if (d == null)
			d = Division.findDivision(abbr);
		if (d == null) {
			// With existing sort integers 3 and 7, num ends at 8; with no divisions it ends at 1.
			int num = 0;
			for (Division div : Division.getAllDivisions()) {
				num = Math.max(num, div.getSortInteger());
			}
			num++;
			d = new Division(num, longName, abbr, true, competitionLevel);
		}
		else {
			d.setLongName(longName);
			d.setAbbreviation(abbr);
			d.setCompetitionLevel(competitionLevel);
		}
		
		return d;
	}
	
	public boolean teamsAdvance() {
		return (division != null) ? division.teamsAdvance() : true;  // True when there's no Division yet
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof LevelInfo)
			return o.toString().equals(this.toString());
		else
			return false;
	}
	
	public static void convert(Division[] div, Vector<LevelInfo> vec) {
		vec.clear();
		if (div == null)
			return;

		for (int i=0; i<div.length; i++)
			vec.add(new LevelInfo(div[i]));
	}
	
	@Override
	public int hashCode() {
		return ("LEVELINFO: " + longName + "/" + abbr).hashCode();
	}	
	
	// Special levels: RS, EL, ML, SL and UL
	public static boolean isSpecialLevel(String abbr) {
		// The whole abbreviation must match, so "ELX" and "el" both give false.
		return abbr.matches("^(RS|([EMSU]L))$");
	}
	
	public boolean isSpecialLevel() {
		return isSpecialLevel(abbr);
	}
	
	public static void main(String[] args) {
		for (String arg : args) {
			System.out.println(arg + " : " + isSpecialLevel(arg));
		}
		System.exit(0);
	}
	
}
