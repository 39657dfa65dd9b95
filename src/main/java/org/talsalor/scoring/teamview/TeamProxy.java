/*
 * Groups team fields by one TeamAttribute: each proxy holds a name, that attribute, the fields
 * carrying it and a set of TeamView objects added through addView. The private constructor
 * registers each instance in a static set and a lowercase-name map. Only the three constants below
 * call it, so find and getAllProxies reach exactly those.
 */
package org.talsalor.scoring.teamview;

import static org.talsalor.scoring.teamview.TeamAttribute.CHECKIN_FIELD;
import static org.talsalor.scoring.teamview.TeamAttribute.SCORING_FIELD;
import static org.talsalor.scoring.teamview.TeamAttribute.STATIC_FIELD;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.dalvibex.text.StringUtils;
import org.talsalor.scoring.Team;

public class TeamProxy
{
	private String name;
	private TeamAttribute attribute;
	/**
	 * Computed once in the constructor and read by getFieldCount and fieldString; getAllFields
	 * instead recomputes from the TeamField registry on each call.
	 */
	private Set<TeamField> fields;
	private Set<TeamView> views;

	/**
	 * Declared before the constants below so both registries exist when their constructors run.
	 */
	private static Set<TeamProxy> allProxies = new HashSet<TeamProxy>();
	private static Map<String,TeamProxy> nameMap = new HashMap<String,TeamProxy>();

	private TeamProxy(String name, TeamAttribute attribute)
	{
		this.name = name;
		this.attribute = attribute;
		this.fields = TeamField.allFieldsWith(attribute);
		views = new HashSet<TeamView>();

		allProxies.add(this);
		nameMap.put(name.toLowerCase(),this);
	}

	public static TeamProxy find(String name)
	{
		return nameMap.get(name.toLowerCase());
	}

	/**
	 * Clears only the views; each proxy's fields and registry entries stay.
	 */
	public static void resetAllProxies()
	{
		for (TeamProxy proxy : allProxies)
			proxy.views.clear();
	}

	public String getName()
	{
		return name;
	}

	public TeamAttribute getAttribute()
	{
		return attribute;
	}

	public int getFieldCount()
	{
		return fields.size();
	}

	public String fieldString()
	{
		return fields.toString();
	}

	/**
	 * Returns the live set, so changes a caller makes show up in this proxy.
	 */
	public Set<TeamView> getAllViews()
	{
		return views;
	}

	public void addView(TeamView view)
	{
		views.add(view);
	}

	public Set<TeamField> getAllFields()
	{
		return TeamField.allFieldsWith(attribute);
	}

	public void notify(Team team, TeamField field)
	{
		// Do-nothing default implementation
	}

	public static Set<TeamProxy> getAllProxies()
	{
		return Collections.unmodifiableSet(allProxies);
	}

	public static final TeamProxy SCORING_PROXY = new TeamProxy("Scoring",SCORING_FIELD);
	public static final TeamProxy CHECKIN_PROXY = new TeamProxy("CheckIn",CHECKIN_FIELD);
	public static final TeamProxy STATIC_PROXY = new TeamProxy("Static",STATIC_FIELD);

	/**
	 * Pads a missing attribute with as many spaces as its text has characters, so the columns
	 * printed by main line up.
	 */
	private static String reportType(TeamField field, TeamAttribute attr)
	{
		if (field.hasAttribute(attr))
			return attr.toString();
		else
			return StringUtils.stringRepeat(attr.toString().length(),' ');
	}

	public static void main(String[] args)
	{
		Set<TeamField> allFields = TeamField.getAllFields();

		System.out.println("All fields: " + allFields.size());
		System.out.println("Scoring:    " + SCORING_PROXY.getFieldCount());
		System.out.println("CheckIn:    " + CHECKIN_PROXY.getFieldCount());
		System.out.println("Static:     " + STATIC_PROXY.getFieldCount());

		System.out.println();

		for (TeamField field : allFields)
		{
			// Column order follows the HashSet behind getAllProxies, not declaration order.
			for (TeamProxy proxy : getAllProxies())
				System.out.print(reportType(field,proxy.getAttribute()) + ' ');
			System.out.println(field.toString());
		}

		System.exit(0);
	}
}
