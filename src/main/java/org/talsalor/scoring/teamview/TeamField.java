/*
 * Defines the columns of a team table: each constant is an anonymous subclass whose getValue pulls
 * one Comparable value out of a Team, paired with a display title, a JLabel alignment, a runtime
 * value class, a TeamProxy and a set of TeamAttribute tags. Every field registers itself during
 * construction in a static set and in a lowercase-title map, so creating it is enough to make it
 * findable through find and visible to the attribute queries. The query methods copy that registry
 * and prune the copy with removeFields or removeFieldsExcept. resetFields prunes the registry
 * itself of USER_DEFINED entries. getFieldOrder supplies a fixed display sequence of the built-in
 * fields.
 */
package org.talsalor.scoring.teamview;

import static org.talsalor.scoring.teamview.TeamAttribute.*;
import static org.talsalor.scoring.teamview.TeamProxy.SCORING_PROXY;
import static org.talsalor.scoring.teamview.TeamProxy.STATIC_PROXY;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JLabel;

import org.talsalor.data.CBoolean;
import org.talsalor.data.CDayCode;
import org.talsalor.data.CPassport;
import org.talsalor.data.CTeamKey;
import org.talsalor.data.CTimeCode;
import org.talsalor.scoring.Team;

/**
 * T is the type getValue yields; it must be Comparable to itself so the shared comparator can
 * order teams by that value.
 */
public abstract class TeamField<T extends Comparable<T>>
{
	private String title;
	/**
	 * One of the Swing JLabel horizontal constants (LEFT, CENTER or RIGHT), as passed by each
	 * built-in field.
	 */
	private int alignment;
	private Comparator<Team> comparator;
	/**
	 * Kept because generic type arguments are erased at run time; getDataType is how callers learn
	 * T.
	 */
	private Class<T> dataType;
	private TeamProxy proxy;

	protected Set<TeamAttribute> attributes;

	/**
	 * Declared, like nameMap, before the field constants because static initializers run in
	 * textual order; the constructors of TEAM_KEY and the rest add to both and would meet a null
	 * map if these came later. Membership is by identity, since TeamField does not override
	 * equals.
	 */
	private static final Set<TeamField> allFields = new HashSet<TeamField>();
	/**
	 * Keyed by lowercase title; a second field whose title matches case-insensitively replaces the
	 * first here while both stay in allFields.
	 */
	private static Map<String,TeamField> nameMap = new HashMap<String,TeamField>();

	protected TeamField(String title,
						int alignment,
						Class<T> dataType,
						TeamProxy proxy,
						TeamAttribute... attrs)
	{
		this.title = title;
		this.alignment = alignment;
		this.dataType = dataType;
		this.proxy = proxy;
		attributes = EnumSet.noneOf(TeamAttribute.class);
		// Orders teams by the natural ordering of T; a null from getValue for the first team
		// throws NullPointerException.
		comparator = new Comparator<Team>() {
			public int compare(Team t1, Team t2)
			{
				return getValue(t1).compareTo(getValue(t2));
			}
		};

		for (TeamAttribute attr : attrs)
			attributes.add(attr);

		// Checked before registration, so a field with no attributes never enters the registry;
		// for the static constants below this exception would abort class initialization. The
		// message can use this because toString returns title, which is already set.
		if (attributes.size() == 0)
			throw new RuntimeException("TeamField " + this + " has no attributes assigned");

		allFields.add(this);
		nameMap.put(title.toLowerCase(),this);
	}

	public abstract T getValue(Team t);

	public Class<T> getDataType()
	{
		return dataType;
	}

	/**
	 * Case-insensitive lookup by title: find("TEAM KEY") returns TEAM_KEY. Returns null for an
	 * unknown name; a null name throws NullPointerException from toLowerCase.
	 */
	public static TeamField find(String name)
	{
		return nameMap.get(name.toLowerCase());
	}

	/**
	 * Drops USER_DEFINED fields first from nameMap, then from allFields itself, since removeFields
	 * prunes the set it is given rather than a copy. Built-in fields stay registered.
	 */
	public static void resetFields()
	{
		for (TeamField field : allFields)
			if (field.hasAttribute(TeamAttribute.USER_DEFINED))
				nameMap.remove(field.title.toLowerCase());

		removeFields(allFields,TeamAttribute.USER_DEFINED);
	}

	/**
	 * Tagged INTERNAL and, unlike every other constant here, left out of fieldOrder below.
	 */
	public static final TeamField TEAM_KEY = new TeamField<CTeamKey>("Team Key",
													   JLabel.RIGHT,
													   CTeamKey.class,
													   STATIC_PROXY,
													   STATIC_FIELD,
													   INTERNAL) {
		public CTeamKey getValue(Team t) {
			return t.getTeamKey();
		}
	};

	public static final TeamField T_CHALLENGE = new TeamField<String>("Team Chall",
													   JLabel.CENTER,
													   String.class,
													   STATIC_PROXY,
													   STATIC_FIELD,
													   FILTERABLE,
													   TC_FIELD) {
		public String getValue(Team t) {
			return t.getProblemName();
		}
	};

	public static final TeamField I_CHALLENGE = new TeamField<String>("Inst Chall",
													   JLabel.CENTER,
													   String.class,
													   STATIC_PROXY,
													   STATIC_FIELD,
													   FILTERABLE,
													   IC_FIELD) {
		public String getValue(Team t) {
			return t.getInstantProblem().getName();
		}
	};

	public static final TeamField LEVEL = new TeamField<String>("Level",
													   JLabel.CENTER,
													   String.class,
													   STATIC_PROXY,
													   STATIC_FIELD,
													   FILTERABLE) {
		public String getValue(Team t) {
			return t.getDivisionName();
		}
	};

	/**
	 * Both day fields derive their value from the day of week of the same time objects that
	 * IC_TIME and TC_TIME read.
	 */
	public static final TeamField IC_DAY = new TeamField<CDayCode>("IC Day",
									 JLabel.CENTER,
									 CDayCode.class,
									 STATIC_PROXY,
									 STATIC_FIELD,
									 FILTERABLE,
									 IC_FIELD,DAY_FIELD) {
		public CDayCode getValue(Team t) {
			return CDayCode.parse(t.getInstantTime().getDayOfWeek());
		}
	};

	public static final TeamField TC_DAY = new TeamField<CDayCode>("TC Day",
									 JLabel.CENTER,
									 CDayCode.class,
									 STATIC_PROXY,
									 STATIC_FIELD,
									 FILTERABLE,
									 TC_FIELD,DAY_FIELD) {
		public CDayCode getValue(Team t) {
			return CDayCode.parse(t.getLongTermTime().getDayOfWeek());
		}
	};

	public static final TeamField IC_TIME = new TeamField<CTimeCode>("IC Time",
		                                               JLabel.RIGHT,
		                                               CTimeCode.class,
		                                               STATIC_PROXY,
		                                               STATIC_FIELD,
		                                               IC_FIELD,
		                                               SEARCHABLE) {
		// Wraps the instant as epoch milliseconds from toDate().getTime(), so sorting this column
		// follows CTimeCode's compareTo.
		public CTimeCode getValue(Team t) {
			return new CTimeCode(t.getInstantTime().toDate().getTime());
		}
	};

	public static final TeamField TC_TIME = new TeamField<CTimeCode>("TC Time",
		                                               JLabel.RIGHT,
		                                               CTimeCode.class,
		                                               STATIC_PROXY,
		                                               STATIC_FIELD,
		                                               SEARCHABLE,
		                                               TC_FIELD) {
		public CTimeCode getValue(Team t) {
			return new CTimeCode(t.getLongTermTime().toDate().getTime());
		}
	};

	public static final TeamField MANAGER = new TeamField<String>("Manager",
		                                               JLabel.LEFT,
		                                               String.class,
		                                               STATIC_PROXY,
		                                               STATIC_FIELD,
		                                               SEARCHABLE) {
		public String getValue(Team t) {
			return t.getManagerName();
		}
	};

	public static final TeamField NICKNAME = new TeamField<String>("Team Name",
		                                                JLabel.LEFT,
		                                                String.class,
		                                                STATIC_PROXY,
		                                                STATIC_FIELD,
		                                                SEARCHABLE) {
		public String getValue(Team t) {
			return t.getNickName();
		}
	};

	public static final TeamField TEAM_NUM = new TeamField<CPassport>("Team Num",
		                                                JLabel.RIGHT,
		                                                CPassport.class,
		                                                STATIC_PROXY,
		                                                STATIC_FIELD,
		                                                SEARCHABLE) {
		public CPassport getValue(Team t) {
			// Builds a fresh CPassport from the passport's string form, so the column holds and
			// sorts by CPassport values whatever type getPassport returns.
			return new CPassport(t.getPassport().toString());
		}
	};

	public static final TeamField SCHOOL = new TeamField<String>("Memb Name",
		                                              JLabel.LEFT,
		                                              String.class,
		                                              STATIC_PROXY,
		                                              STATIC_FIELD,
		                                              SEARCHABLE) {
		public String getValue(Team t) {return t.getSchool();}
	};

	public static final TeamField TOWN = new TeamField<String>("Town",
		                                            JLabel.LEFT,
		                                            String.class,
		                                            STATIC_PROXY,
		                                            STATIC_FIELD,
		                                            SEARCHABLE) {
		public String getValue(Team t) {return t.getTown();}
	};

	public static final TeamField STATUS = new TeamField<String>("Status",
		                                              JLabel.CENTER,
		                                              String.class,
		                                              STATIC_PROXY,
		                                              STATIC_FIELD,
		                                              FILTERABLE) {
		// Sorted as text, since the status is turned into its string form.
		public String getValue(Team t) {
			return t.getStatus().toString();
		}
	};

	public static final TeamField TC_CHECK_DIGITS = new TeamField<String>("TC Check",
		                                                JLabel.CENTER,
		                                                String.class,
		                                                SCORING_PROXY,
		                                                SCORING_FIELD,
		                                                SEARCHABLE,
		                                                TC_FIELD) {
		// In the paired TC and IC fields, the boolean handed to Team is true for the TC column and
		// false for the IC one; getCheckDigits, hasEnteredScore, hasDeductions and isIssue all
		// follow this.
		public String getValue(Team t) {
			return t.getCheckDigits(true);
		}
	};

	public static final TeamField IC_CHECK_DIGITS = new TeamField<String>("IC Check",
		                                                JLabel.CENTER,
		                                                String.class,
		                                                SCORING_PROXY,
		                                                SCORING_FIELD,
		                                                SEARCHABLE,
		                                                IC_FIELD) {
		public String getValue(Team t) {
			return t.getCheckDigits(false);
		}
	};

	public static final TeamField IC_ENTERED = new TeamField<CBoolean>("IC Done",
		                                                 JLabel.CENTER,
		                                                 CBoolean.class,
		                                                 SCORING_PROXY,
		                                                 SCORING_FIELD,
		                                                 IC_FIELD,
		                                                 FILTERABLE) {
		// CBoolean wraps the boolean so the column meets the Comparable bound on T.
		public CBoolean getValue(Team t) {
			return CBoolean.getInstance(t.hasEnteredScore(false));
		}
	};

	public static final TeamField TC_ENTERED = new TeamField<CBoolean>("TC Done",
		                                                 JLabel.CENTER,
		                                                 CBoolean.class,
		                                                 SCORING_PROXY,
		                                                 SCORING_FIELD,
		                                                 TC_FIELD,
		                                                 FILTERABLE) {
		public CBoolean getValue(Team t) {
			return CBoolean.getInstance(t.hasEnteredScore(true));
		}
	};

	public static final TeamField TC_DEDUCTION = new TeamField<CBoolean>("TC Deduction",
													  JLabel.CENTER,
													  CBoolean.class,
													  SCORING_PROXY,
													  SCORING_FIELD,
													  TC_FIELD,
													  FILTERABLE) {
		public CBoolean getValue(Team t) {
			return CBoolean.getInstance(t.hasDeductions(true));
		}
	};

	/**
	 * Lists its attributes in a different order from TC_DEDUCTION, which makes no difference
	 * because they are stored in an EnumSet.
	 */
	public static final TeamField IC_DEDUCTION = new TeamField<CBoolean>("IC Deduction",
													      JLabel.CENTER,
													      CBoolean.class,
													      SCORING_PROXY,
													      IC_FIELD,
													      FILTERABLE,
													      SCORING_FIELD) {
		public CBoolean getValue(Team t) {
			return CBoolean.getInstance(t.hasDeductions(false));
		}
	};

	public static final TeamField IC_ISSUE = new TeamField<CBoolean>("IC Issue",
		                                               JLabel.CENTER,
		                                               CBoolean.class,
		                                               STATIC_PROXY,
		                                               STATIC_FIELD,
		                                               IC_FIELD,
		                                               FILTERABLE) {
		public CBoolean getValue(Team t) {
			return CBoolean.getInstance(t.isIssue(false));
		}
	};

	public static final TeamField TC_ISSUE = new TeamField<CBoolean>("TC Issue",
		                                               JLabel.CENTER,
		                                               CBoolean.class,
		                                               STATIC_PROXY,
		                                               STATIC_FIELD,
		                                               TC_FIELD,
		                                               FILTERABLE) {
		public CBoolean getValue(Team t) {
			return CBoolean.getInstance(t.isIssue(true));
		}
	};

	/**
	 * The built-in fields in display order, the TC column before the IC one within each group.
	 * Declared after every constant so none is still null when the array is built.
	 */
	private static TeamField[] fieldOrder =
		{T_CHALLENGE,I_CHALLENGE,LEVEL,TC_DAY,TC_TIME,IC_DAY,IC_TIME,
		TEAM_NUM,MANAGER,NICKNAME,SCHOOL,TOWN,STATUS,
		TC_ENTERED,TC_CHECK_DIGITS,TC_DEDUCTION,TC_ISSUE,
		IC_ENTERED,IC_CHECK_DIGITS,IC_DEDUCTION,IC_ISSUE};

	/**
	 * Arrays.asList wraps fieldOrder without copying, and the unmodifiable wrapper blocks set
	 * calls, so callers cannot reorder the shared array.
	 */
	@SuppressWarnings("unchecked")
	public static List<TeamField> getFieldOrder()
	{
		return Collections.unmodifiableList(Arrays.asList(fieldOrder));
	}

	public final String getTitle()
	{
		return title;
	}

	public final int getAlignment()
	{
		return alignment;
	}

	public final TeamProxy getProxy()
	{
		return proxy;
	}

	public final Comparator<Team> getComparator()
	{
		return comparator;
	}

	public boolean hasAttribute(TeamAttribute attr)
	{
		return attributes.contains(attr);
	}

	/**
	 * True when every given attribute is present; with no arguments it returns true.
	 */
	public boolean hasAllAttributes(TeamAttribute... attrs)
	{
		for (TeamAttribute attr : attrs)
			if (! attributes.contains(attr))
				return false;
		return true;
	}

	public boolean hasAllAttributes(Set<TeamAttribute> attrset)
	{
		for (TeamAttribute attr : attrset)
			if (! attributes.contains(attr))
				return false;
		return true;
	}

	/**
	 * True when at least one given attribute is present; with no arguments it returns false, which
	 * is why allFieldsWith() with no arguments yields an empty set.
	 */
	public boolean hasAnyAttributes(TeamAttribute... attrs)
	{
		for (TeamAttribute attr : attrs)
			if (attributes.contains(attr))
				return true;
		return false;
	}

	public boolean hasAnyAttributes(Set<TeamAttribute> attrset)
	{
		for (TeamAttribute attr : attrset)
			if (attributes.contains(attr))
				return true;
		return false;
	}

	public String toString()
	{
		return title;
	}

	/**
	 * Read-only view over the live EnumSet, so it reflects later changes to attributes.
	 */
	public Set<TeamAttribute> getAttributes()
	{
		return Collections.unmodifiableSet(attributes);
	}

	/**
	 * Returns a fresh copy, so callers, and the query methods below that prune it in place, leave
	 * the registry untouched.
	 */
	public static Set<TeamField> getAllFields()
	{
		Set<TeamField> set = new HashSet<TeamField>();
		set.addAll(allFields);
		return set;
	}

	/**
	 * Keeps fields that carry any one of the attributes, giving a union:
	 * allFieldsWith(SCORING_FIELD, STATIC_FIELD) keeps both TC_CHECK_DIGITS and TEAM_KEY. Use
	 * hasAllAttributes to require all of them.
	 */
	public static Set<TeamField> allFieldsWith(TeamAttribute... attrs)
	{
		Set<TeamField> set = getAllFields();
		return removeFieldsExcept(set,attrs);
	}

	public static Set<TeamField> allFieldsWith(Set<TeamAttribute> attrset)
	{
		Set<TeamField> set = getAllFields();
		// Converted to an array to reuse the varargs pruning.
		return removeFieldsExcept(set,attrset.toArray(new TeamAttribute[0]));
	}

	/**
	 * Drops fields carrying any of the attributes: allFieldsExcept(IC_FIELD) removes IC_TIME and
	 * IC_ISSUE but keeps MANAGER.
	 */
	public static Set<TeamField> allFieldsExcept(TeamAttribute... attrs)
	{
		Set<TeamField> set = getAllFields();
		return removeFields(set,attrs);
	}

	public static Set<TeamField> allFieldsExcept(Set<TeamAttribute> attrset)
	{
		Set<TeamField> set = getAllFields();
		return removeFields(set,attrset);
	}

	/**
	 * Mutates and returns the set passed in. Matches are gathered first and removed afterwards
	 * because removing from a HashSet while iterating it with for-each would throw
	 * ConcurrentModificationException.
	 */
	public static Set<TeamField> removeFields(Set<TeamField> set, Set<TeamAttribute> attrset)
	{
		Set<TeamField> toRemove = new HashSet<TeamField>();
		for (TeamField field : set)
			if (field.hasAnyAttributes(attrset))
				toRemove.add(field);

		for (TeamField field : toRemove)
			set.remove(field);

		return set;
	}

	/**
	 * Varargs twin of the method above, with the same in-place, two-pass removal.
	 */
	public static Set<TeamField> removeFields(Set<TeamField> set, TeamAttribute... attrs)
	{
		Set<TeamField> toRemove = new HashSet<TeamField>();
		for (TeamField field : set)
			if (field.hasAnyAttributes(attrs))
				toRemove.add(field);

		for (TeamField field : toRemove)
			set.remove(field);

		return set;
	}

	/**
	 * Inverse of removeFields: drops, in place, each field that has none of the attributes. With
	 * no attributes it empties the set.
	 */
	public static Set<TeamField> removeFieldsExcept(Set<TeamField> set, TeamAttribute... attrs)
	{
		Set<TeamField> toRemove = new HashSet<TeamField>();
		for (TeamField field : set)
			if (! field.hasAnyAttributes(attrs))
				toRemove.add(field);

		for (TeamField field : toRemove)
			set.remove(field);

		return set;
	}

	/**
	 * Prints the registry. The two middle lines are unions, and since none of the fields declared
	 * here is tagged CHECKIN_FIELD, the check-in line shows only STATIC_FIELD ones. Output order
	 * follows HashSet iteration and is not fixed.
	 */
	public static void main(String[] args)
	{
		Set<TeamField> set = TeamField.getAllFields();
		System.out.println("All fields: " + set);
		System.out.println();

		System.out.println("Scoring fields: " + TeamField.allFieldsWith(TeamAttribute.SCORING_FIELD,TeamAttribute.STATIC_FIELD));
		System.out.println();

		System.out.println("Check-In fields: " + TeamField.allFieldsWith(TeamAttribute.CHECKIN_FIELD,TeamAttribute.STATIC_FIELD));
		System.out.println();

		for (TeamField f : set)
			System.out.println("Field: " + f + ": " + f.getDataType());

		System.exit(0);
	}
}
