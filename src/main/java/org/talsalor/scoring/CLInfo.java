/*
 * Wraps a ProbDiv and a flag: it displays as division/problem, sorts by problem/division, and
 * counts as equal to any CLInfo holding an equal ProbDiv, whatever the flag.
 */
package org.talsalor.scoring;

public class CLInfo implements Comparable<Object>
{
	ProbDiv pd;
	boolean tc;
	String cName;
	String lName;
	String name;
	String displayName;
	@SuppressWarnings("unused")
	private CLInfo() {}
	public CLInfo(ProbDiv pd, boolean tc) {
		this.pd = pd;
		this.tc  = tc;
		cName = pd.getProblem().getDisplayName();
		lName = pd.getDivision().getName();
		name = cName + "/" + lName;
		displayName = lName + "/" + cName;
	}
	@Override
	public String toString() {
		return displayName;
	}
	@Override
	public int compareTo(Object o) {
		// A non-CLInfo argument throws ClassCastException.
		return name.compareTo(((CLInfo)o).name);
	}
	public boolean equals(Object o) {
		if (o == null || !(o instanceof CLInfo))
			return false;
		else
			return pd.equals(((CLInfo)o).pd);
	}
	public ProbDiv getPd() {
		return pd;
	}
	public void setPd(ProbDiv pd) {
		this.pd = pd;
	}
	public boolean isTc() {
		return tc;
	}
	public void setTc(boolean tc) {
		this.tc = tc;
	}
	public Problem getProblem() {
		return pd.getProblem();
	}
	public Division getDivision() {
		return pd.getDivision();
	}
}
