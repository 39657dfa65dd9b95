/*
 * Describes one installable component: a type string, an optional team or instant challenge
 * subtype, a name, code and filename, the locally installed version, any number of remote
 * versions, and a status code. Remote versions are appended in arrival order and read back as
 * comma-joined strings. compareTo orders by type name, then by name, except that challenge entries
 * other than team challenges are parsed as a letter prefix, a number and an optional level letter.
 */
package org.talsalor.scoring;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dalvibex.text.StringUtils;

public class UpdatableComponent implements Comparable<UpdatableComponent>
{
	public static int				UNKNOWN_STATUS		= 0;
	public static int				UP_TO_DATE			= 1;
	public static int				NEEDS_UPDATED		= 2;
	public static int				NEW_COMPONENT		= 3;

	public static String			UNKNOWN_TYPE		= "unknown";
	public static String			CORE				= "Core";
	public static String			CHALLENGE			= "Challenge";
	public static String			LANGUAGE			= "Language";

	/**
	 * Display names keyed by type string; a type not registered here yields a null name.
	 */
	public static HashMap<String, String>	updatableComponentTypeNames		= new HashMap<String, String>();

	/**
	 * Subtype values; compareTo relies on their numeric order.
	 */
	public static int								NONE				= 0;
	public static int								TEAM_CHALLENGE		= 1;
	public static int								INSTANT_CHALLENGE	= 2;

	private String	ucType				= UpdatableComponent.UNKNOWN_TYPE;
	private int		ucSubType			= UpdatableComponent.NONE;
	private String	ucName				= null;
	private String	ucCode				= null;
	private String	ucFilename			= null;

	private UpdatableComponentVersion		ucLocalComponent	= new UpdatableComponentVersion();
	private ArrayList<UpdatableComponentVersion>	ucRemoteComponents = new ArrayList<UpdatableComponentVersion>();

	private int		ucStatus			= UpdatableComponent.UNKNOWN_STATUS;

	static {
		updatableComponentTypeNames.put(UpdatableComponent.UNKNOWN_TYPE, "unknown");
		updatableComponentTypeNames.put(UpdatableComponent.CORE, "Core");
		updatableComponentTypeNames.put(UpdatableComponent.CHALLENGE, "Challenge");
		updatableComponentTypeNames.put(UpdatableComponent.LANGUAGE, "Language");
	}

	public UpdatableComponent()
	{
	}

	public String getComponentType()
	{
		return ucType;
	}

	public String getComponentTypeName()
	{
		return updatableComponentTypeNames.get(ucType);
	}

	public void setComponentType(String ucType)
	{
		this.ucType = ucType;
	}

	public int getComponentSubType()
	{
		return ucSubType;
	}

	/**
	 * Two-letter subtype code, empty for NONE or any other value.
	 */
	public String getComponentSubTypeCode()
	{
		if (ucSubType == UpdatableComponent.TEAM_CHALLENGE) {
			return "TC";
		}
		else if (ucSubType == UpdatableComponent.INSTANT_CHALLENGE) {
			return "IC";
		}
		else {
			return "";
		}
	}

	public void setComponentSubType(int ucSubType)
	{
		this.ucSubType = ucSubType;
	}

	public String getName()
	{
		// A missing name reads as "-", and that is also what compareTo compares.
		if (this.ucName == null) {
			return "-";
		}
		else {
			return this.ucName;
		}
	}

	public void setName(String ucName) throws Exception
	{
		this.ucName = ucName;
	}

	public String getComponentCode()
	{
		return ucCode;
	}

	public void setComponentCode(String ucCode)
	{
		this.ucCode = ucCode;
	}

	public String getFilename()
	{
		return ucFilename;
	}

	public void setFilename(String ucFilename)
	{
		this.ucFilename = ucFilename;
	}

	public UpdatableComponentVersion getLocalComponent()
	{
		return ucLocalComponent;
	}

	/**
	 * Updates the single local version object in place rather than replacing it.
	 */
	public void setLocalComponent(String version, String updateDate, String checksum)
	{
		ucLocalComponent.setVersion(version);
		ucLocalComponent.setUpdateDate(updateDate);
		ucLocalComponent.setChecksum(checksum);
	}

	public ArrayList<UpdatableComponentVersion> getRemoteComponents()
	{
		return ucRemoteComponents;
	}

	public void addRemoteComponent(String version, String updateDate, String checksum)
	{
		this.ucRemoteComponents.add(new UpdatableComponentVersion(version, updateDate, checksum));
	}

	/**
	 * Joined with ", " in the order versions were added; the date and checksum strings use the
	 * same order, so their positions line up.
	 */
	public String getRemoteComponentsVersionAsString()
	{
		ArrayList<String> versions = new ArrayList<String>();
		for (UpdatableComponentVersion rucv : getRemoteComponents()) {
			versions.add(rucv.getVersion());
		}

		return StringUtils.join(versions, ", ");
	}

	public String getRemoteComponentsUpdateDateAsString()
	{
		ArrayList<String> updateDates = new ArrayList<String>();
		for (UpdatableComponentVersion rucv : getRemoteComponents()) {
			updateDates.add(rucv.getUpdateDate());
		}

		return StringUtils.join(updateDates, ", ");
	}

	public String getRemoteComponentsChecksumAsString()
	{
		ArrayList<String> checksums = new ArrayList<String>();
		for (UpdatableComponentVersion rucv : getRemoteComponents()) {
			checksums.add(rucv.getChecksum());
		}

		return StringUtils.join(checksums, ", ");
	}

	public int getStatus()
	{
		return ucStatus;
	}

	public void setStatus(int ucStatus)
	{
		this.ucStatus = ucStatus;
	}

	@Override
	public int compareTo(UpdatableComponent o)
	{
		if (o == null)
			return 1;
		if (o == this)
			return 0;
		if (!(o instanceof UpdatableComponent))
			return 1;

		UpdatableComponent b = (UpdatableComponent) o;

		// sort first on component type name
		if (!getComponentTypeName().equals(b.getComponentTypeName())) {
			return getComponentTypeName().compareTo(b.getComponentTypeName());
		}

		// non-challenges are sorted by name
		if (!getComponentType().equals(UpdatableComponent.CHALLENGE)) {
			// Every non-challenge type ends here, ordered by name alone.
			return this.getName().compareTo(b.getName());
		}

		// sort on subtype - Team challenges are sorted by name
		if (this.getComponentSubType() != b.getComponentSubType()) {
			// NONE (0) sorts before team (1) and instant (2) challenges; two team challenges then
			// compare by name.
			return this.getComponentSubType() - b.getComponentSubType();
		} else if (this.getComponentSubType() == UpdatableComponent.TEAM_CHALLENGE) {
			return this.getName().compareTo(b.getName());
		}

		// sort on code
		// parse component code
		String regex = "([a-zA-Z]+)(\\d+)([a-zA-Z]+)?";
		// The whole name must match letters, digits and optional trailing letters, so "a3m" gives
		// prefix "a", number "3" and level "m".
		Matcher matchera = Pattern.compile(regex).matcher(this.getName());
		Matcher matcherb = Pattern.compile(regex).matcher(b.getName());

		if (!matchera.matches()) {
			// Names that fit the pattern sort before names that do not, and two non-fitting names
			// compare by plain name.
			return matcherb.matches() ? 1 : this.getName().compareTo(b.getName());
		} else if (!matcherb.matches()) {
			return -1;
		}

		// order of known code prefixes
		final ArrayList<String> comps = new ArrayList<String>(Arrays.asList(new String[] { "r", "a", "g" }));

		// When the lowercased prefixes are equal, number and level decide. Otherwise r, a, g keep
		// that order when both prefixes are among them ("r2e" before "a1s", by 0 - 1), and any
		// other pair compares alphabetically ignoring case.
		String aComp = matchera.group(1).toLowerCase();
		String bComp = matcherb.group(1).toLowerCase();

		if (aComp.equals(bComp)) {
			int aProblemNumber = -1, bProblemNumber = -2;

			// sort by problem number
			try {
				// A digit run too long for an int fails to parse and becomes -1.
				aProblemNumber = Integer.parseInt(matchera.group(2));
			} catch (NumberFormatException e) {
				aProblemNumber = -1;
			}

			try {
				bProblemNumber = Integer.parseInt(matcherb.group(2));
			} catch (NumberFormatException e) {
				bProblemNumber = -1;
			}

			if (aProblemNumber != bProblemNumber || !(matchera.groupCount() >= 3) || !(matcherb.groupCount() >= 3)
					|| matchera.group(3) == null || matcherb.group(3) == null) {
				// Different numbers, or a missing level letter on either side, end on the number
				// difference: "a3" against "a5m" gives 3 - 5 = -2.
				return aProblemNumber - bProblemNumber;
			}

			// sort by level (E,M,S)
			final ArrayList<String> levels = new ArrayList<String>(Arrays.asList(new String[] { "e", "m", "s" }));

			String aLevel = matchera.group(3).toLowerCase();
			String bLevel = matcherb.group(3).toLowerCase();

			if (aLevel == null || bLevel == null) {
				return -1;
			}

			// Levels order e, m, s, and a letter outside that list has index -1, so it sorts
			// before e. "a3m" against "a3s" gives 1 - 2 = -1.
			return levels.indexOf(aLevel) - levels.indexOf(bLevel);
		} else if (comps.indexOf(aComp) > -1 && comps.indexOf(bComp) > -1) {
			// known prefixes sort in list order
			return comps.indexOf(aComp) - comps.indexOf(bComp);
		} else {
			return aComp.compareToIgnoreCase(bComp);
		}
	}
}

/* public class UpdatableComponent */
