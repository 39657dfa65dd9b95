package org.talsalor.scoring.teamlist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.talsalor.data.CBoolean;
import org.talsalor.scoring.Master;
import org.talsalor.scoring.PrefName;
import org.talsalor.scoring.Prefs;

/**
 * All fields and useful lists thereof.
 */
public class ScoringField extends CommonField {
	/**
	 * Attribute given to all scoring fields.
	 */
	public static final String SCORING_FIELD = "Scoring";

	/**
	 * Attribute given to all check-in fields.
	 */
	public static final String CHECKIN_FIELD = "CheckIn";

	/**
	 * Attribute given to those fields that should be turned off by default.
	 */
	public static final String OFF_BY_DEFAULT = "OffDefault";

	//**********************************************************************
	// Constructor
	//**********************************************************************

	/**
	 * Construct a predefined field
	 * @param title			The title.
	 * @param alignment		The alignment (CENTER, RIGHT, LEFT, etc.)
	 * @param dataType		The data type for thie field (String.class, etc.)
	 */
	private ScoringField(String title, int alignment, Class dataType) {
		super(title, alignment, dataType, "", "");
	}

	public Object clone( ) {
		// The cast throws ClassCastException unless super.clone returns a ScoringField.
		return (ScoringField) super.clone();
	}

	//**********************************************************************
	// Member data and methods
	//**********************************************************************

	//======================================================================
	// Scoring fields
	//======================================================================

	/**
	 * Team's financial checkdigits
	 */
	public static final ScoringField CHECK_DIGITS 
	= new ScoringField("Check", 0, String.class);

	/**
	 * Has IC scores been entered?
	 */
	public static final ScoringField IC_ENTERED 
	= new ScoringField("IC Done", 0, CBoolean.class);

	/**
	 * Has TC scores been entered?
	 */
	public static final ScoringField TC_ENTERED
	= new ScoringField("TC Done", 0, CBoolean.class);

	/**
	 * Does the team have a deduction that applies
	 * to TC problems? 
	 */
	public static final ScoringField TC_DEDUCTION 
	= new ScoringField("TC Deduction", 0, CBoolean.class);

	/**
	 * Does the team have a deduction that applies
	 * to IC problems? 
	 */
	public static final ScoringField IC_DEDUCTION
	= new ScoringField("IC Deduction", 0, CBoolean.class);

	/**
	 * Does the team have any deduction?
	 */
	public static final ScoringField ANY_DEDUCTION 
	= new ScoringField("Deduction", 0, CBoolean.class);

	/**
	 * Does a team have an open IC issue?
	 */
	public static final ScoringField IC_ISSUE 
	= new ScoringField("IC Issue", 0, CBoolean.class);

	/**
	 * Does a team have an open TC issue?
	 */
	public static final ScoringField TC_ISSUE 
	= new ScoringField("TC Issue", 0, CBoolean.class);

	/**
	 * Does a team have any open issue?
	 */
	public static final ScoringField ANY_ISSUE
	= new ScoringField("Issue", 0, CBoolean.class);

	//======================================================================
	// Scoring-related lists
	//======================================================================

	/**
	 * An ordered list of all fields.
	 */
	private static final CommonField[] fieldOrder;

	/**
	 * An ordered list of all fields, in the order of the standard
	 * table header.
	 */
	private static final CommonField[] fields;
	
	/**
	 * A list of all searchable fields. 
	 */
	private static final CommonField[] allSearchableFields;

	/**
	 * The filterable fields in use, with day fields removed
	 * when there is only one day.
	 */
	private static CommonField[] filterableFields;

	/**
	 * A list of all filterable fields.
	 */
	private static final CommonField[] allFilterableFields;

	/**
	 * The searchable fields in use, with day fields removed
	 * when there is only one day.
	 */
	private static CommonField[] searchableFields;

	/**
	 * Old default fields for the Classic display.
	 */
	private static final CommonField[] classicFields;

	/**
	 * Map of field names to fields.
	 */
	private static HashMap nameHash;

	/**
	 * Header for the standard table
	 */
	private static String[] header;

	/**
	 * Map of field names to their positions in the standard table.
	 */
	private static HashMap posMap;

	static {
		// Every field here gets SCORING_FIELD, which is what isScoringField tests; the other
		// strings decide which lists and challenges a field belongs to.
		CHECK_DIGITS.setAttribute("Searchable", 
								  "TeamChallenge", 
								  SCORING_FIELD);
		IC_ENTERED.setAttribute("InstantChallenge", "Filterable", SCORING_FIELD);
		TC_ENTERED.setAttribute("TeamChallenge", "Filterable", SCORING_FIELD);
		TC_ISSUE.setAttribute("TeamChallenge", "Filterable", SCORING_FIELD);
		IC_ISSUE.setAttribute("InstantChallenge", "Filterable", SCORING_FIELD);
		ANY_ISSUE.setAttribute("Filterable", SCORING_FIELD);
		TC_DEDUCTION.setAttribute("TeamChallenge", "Filterable", SCORING_FIELD);
		IC_DEDUCTION.setAttribute("InstantChallenge", "Filterable", SCORING_FIELD);
		ANY_DEDUCTION.setAttribute("Filterable", SCORING_FIELD);

		// Only these four start hidden; the combined Issue and Deduction fields stay visible by
		// default.
		IC_DEDUCTION.setAttribute(OFF_BY_DEFAULT);
		TC_DEDUCTION.setAttribute(OFF_BY_DEFAULT);
		TC_ISSUE.setAttribute(OFF_BY_DEFAULT);
		IC_ISSUE.setAttribute(OFF_BY_DEFAULT);

		fieldOrder = new CommonField[] { T_CHALLENGE, 
										 I_CHALLENGE, 
										 LEVEL,
										 TEAM_NUM, 
										 STATUS, 
										 NICKNAME, 
										 SCHOOL, 
										 TOWN,
										 TC_DAY, 
										 TC_TIME,
										 TC_ISSUE,
										 TC_ENTERED,
										 TC_DEDUCTION,
										 CHECK_DIGITS, 
										 IC_DAY, 
										 IC_TIME,
										 IC_ISSUE,
										 IC_ENTERED,
										 IC_DEDUCTION,
										 ANY_ISSUE, 
										 ANY_DEDUCTION,
		};

		fields = new CommonField[] { T_CHALLENGE, 
									 I_CHALLENGE, 
									 LEVEL,
									 TEAM_NUM, 
									 TC_DAY, 
									 TC_ENTERED, 
									 TC_ISSUE, 
									 TC_TIME,
									 IC_DAY, 
									 IC_ENTERED, 
									 IC_ISSUE,
									 IC_TIME, 
									 MANAGER, 
									 NICKNAME, 
									 SCHOOL,
									 STATUS, 
									 TOWN,
									 ANY_ISSUE, 
									 ANY_DEDUCTION,
									 CHECK_DIGITS,
		};

		allSearchableFields = new CommonField[] { 
			T_CHALLENGE, 
			LEVEL,
			TEAM_NUM, 
			TC_DAY,
			TC_TIME,
			IC_DAY, 
			IC_TIME, 
			I_CHALLENGE,
			MANAGER,
			NICKNAME,
			SCHOOL, 
			TOWN,
			ANY_ISSUE, 
			ANY_DEDUCTION,
			CHECK_DIGITS,
		};

		// Set to null first because a final-free static must be assigned before resetFields fills
		// it from the full lists below.
		filterableFields = null;

		allFilterableFields = new CommonField[] { 
			T_CHALLENGE, 
			LEVEL,
			TC_DAY,
			TC_TIME,
			TC_ENTERED,
			TC_ISSUE,
			IC_DAY, 
			IC_TIME, 
			IC_ENTERED,
			IC_ISSUE,
			I_CHALLENGE,
			STATUS,
			ANY_ISSUE,
			ANY_DEDUCTION,
		};

		searchableFields = null;
		// Must come after allSearchableFields and allFilterableFields are built, since it copies
		// from them.
		resetFields(Master.getNumDays());

		classicFields = new CommonField[] { TC_DAY, TC_TIME, IC_DAY, IC_TIME,
											TEAM_NUM, STATUS, SCHOOL,
											TC_ENTERED, IC_ENTERED,
											CHECK_DIGITS
		};
                
		// Only fields in the fields array are put in nameHash, so find cannot resolve anything
		// else; IC_DEDUCTION and TC_DEDUCTION are not in it.
		nameHash = new HashMap( );
	        posMap = new HashMap( );
		header = new String[fields.length];
		for (int i = 0; i < fields.length; ++i) {
			String name = fields[i].getName();
			nameHash.put(name, fields[i]);
			header[i] = fields[i].getName();
			// The position is the index in fields, so header, posMap and the fields array always
			// line up.
			posMap.put(name, new Integer(i));
		}
	}

	//----------------------------------------------------------------------
	// Scoring lists
	//----------------------------------------------------------------------

	/**
	 * Get all fields
	 */
	public static CommonField[] getAllFields( ) {
		return fields;
	}
	/**
	 * Turns an array of field names (possibly prefixed
	 * by a "+" or "-") into an equivalent list, using the ordering
	 * information for ascending or descending.
	 * @param batch		The array of names.
	 */
	public static  CommonField[] arrayToFields(String[] batch) {
		// First get all the real fields.
		if (batch == null || batch.length == 0) return null;
		// Strips a leading "+" or "-" from each entry, writing the stripped name back into the
		// caller's array. For example "-Team" becomes "Team" with descending order. Names with no
		// sign sort ascending.
		Vector v = new Vector();
		for ( int i = 0; i < batch.length; ++i) {
			boolean ascending = true;
			// Get rid of the ascending signs for now.
			if (batch[i].startsWith("+")) {
				ascending = true;
				batch[i] = batch[i].substring(1);
			} else if (batch[i].startsWith("-")) {
				ascending = false;
				batch[i] = batch[i].substring(1);
			}
			// Unknown names are skipped silently, so the result can be shorter than the input.
			CommonField f = find(batch[i]);
			if (f != null) {
				// A clone is used so setting the sort direction never alters the shared constant.
				CommonField tf = (CommonField) f.clone();
				tf.setAscending(ascending);
				v.add(tf);
			}
		}

		// Returns null when no name resolves, so callers fall back to their defaults.
		if (v.size() == 0) return null;
		return (CommonField[]) v.
			toArray(new CommonField[v.size()]);
	}

	/**
	 * Turns a comma-separated list of field names (possibly prefixed
	 * by a "+" or "-") into an equivalent list, using the ordering
	 * information for ascending or descending.
	 * @param s		The comma-separated list of names.
	 */
	public static  CommonField[] stringToFields(String s) {
		// If this is null or empty, just return null.
		if (s == null || s.length() == 0) return null;
		// split(",") does not trim, so a space after a comma stays part of the next name.
		CommonField[] parsed = arrayToFields(s.split(","));
		if (parsed == null) return null;
		return filterDayFields(parsed);
	}

	/**
	 * Filter out day fields that shouldn't be used, given
	 * the number of days.
	 * @param fields		The fields list.
	 * @return				The same list, with irrelevant
	 * 						days removed.
	 */
	private static CommonField[] filterDayFields(CommonField[] fields) {
		// Works on a copy, so the array passed in is left unchanged.
		ArrayList list = new ArrayList(Arrays.asList(fields));
		int index;
		// Only exactly one day strips the day fields, and only the first occurrence of each. Any
		// other count, including zero, takes the else branch.
		if (Master.getNumDays() == 1) {
			// Only one day: never use dates
			int index1 = list.indexOf(IC_DAY);
			if (index1 >= 0) {
				list.remove(index1);
			}
			index1 = list.indexOf(TC_DAY);
			if (index1 >= 0) {
				list.remove(index1);
			}
		} else {
			// Add the day before its time field if it is missing
			index = list.indexOf(IC_DAY);
			if (index < 0) {
				index = list.indexOf(IC_TIME);
				if (index >= 0) {
					list.add(index, IC_DAY);
				}
			}

			index = list.indexOf(TC_DAY);
			if (index < 0) {
				index = list.indexOf(TC_TIME);
				if (index >= 0) {
					list.add(index, TC_DAY);
				}
			}
		}
		
		index = list.indexOf(CHECK_DIGITS);
		
		return (CommonField[]) list.toArray(new CommonField[list.size()]);
	}

	/**
	 * Get the field list for all teams.
	 * @return		The list of fields to use.
	 */
	public static  CommonField[] getAllTeamsFields() {
		CommonField[] fields = 
			stringToFields(Prefs.getStringProperty(PrefName.NEW_TEAM_FIELDS));
		// Stored preferences go through filterDayFields twice, once inside stringToFields and once
		// here. A second pass changes nothing.
		if (fields == null) fields = getAllFields();
		return filterDayFields(fields);
	}

	/**
	 * Set the field list for all teams.
	 * @param fields		The list of fields to use.
	 */
	public static  void setAllTeamsFields(CommonField[] fields) {
		// Only names are written, so sort direction is not kept. An empty array stores "", which
		// stringToFields reads back as null, so the getter falls back to the defaults. The fields
		// argument must not be null.
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < fields.length; ++i) {
			buf.append(fields[i].getName());
			if (i < fields.length - 1) {
				buf.append(',');
			}
		}
		Prefs.setProperty(PrefName.NEW_TEAM_FIELDS, buf.toString());
	}

	/**
	 * Get the field list for teams in a challenge and level.
	 * @return		The list of fields to use.
	 */
	public static  CommonField[] getChallLevFields() {
		CommonField[] fields = 
			stringToFields(Prefs.getStringProperty(PrefName.CHALL_LEV_FIELDS));
		// The classic list is the default when no preference is stored or none of its names
		// resolve.
		if (fields == null) fields = classicFields;
		return filterDayFields(fields);
	}

	/**
	 * Set the field list for teams in a challenge and level.
	 * @param fields		The list of fields to use.
	 */
	public static  void setChallLevFields(CommonField[] fields) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < fields.length; ++i) {
			buf.append(fields[i].getName());
			if (i < fields.length - 1) {
				buf.append(',');
			}
		}
		Prefs.setProperty(PrefName.CHALL_LEV_FIELDS, buf.toString());
	}
	
	/**
	 * Get a list of all possible fields for sorting for the
	 * All Teams view.
	 * @return			The list of sortable fields.
	 */
	public static  CommonField[] getSortableFields() {
		// Returns a new array, so callers may reorder it without touching fields.
		List list = new ArrayList(Arrays.asList(fields));
		return (CommonField[]) list.toArray(new CommonField[list.size()]);
	}

	/**
	 * Get the list of sort fields, or $null$ if there is none.
	 * @return			The sort fields.
	 */
	public static CommonField[] getSortFields( ) {
		return stringToFields(Prefs.getStringProperty(PrefName.NEW_TEAM_SORT));
	}
	
	/**
	 * Set the sort field. The names can be prefixed by
	 * a minus sign for descending.
	 * @param names		The list of field names.
	 */
	public static void setSortFields(String[] names) {
		Prefs.setProperty(PrefName.NEW_TEAM_SORT, arrayToCommaString(names));
	}

	/**
	 * Get a list of all possible fields for searching.
	 * @return			The list of searchable fields.
	 */
	public static final CommonField[] getSearchableFields() {
		// Returns the shared array itself; it is replaced, not modified, by resetFields.
		return searchableFields;
	}

	/**
	 * Get a list of all possible field names for searching,
	 * sorted.
	 * @return			The list of searchable fields.
	 */
	public static final String[] getSearchableFieldNames() {
		// These are titles sorted alphabetically, so their order does not match
		// getSearchableFields.
		String[] ret = new String[searchableFields.length];
		for (int i = 0; i < ret.length; ++i) {
			ret[i] = searchableFields[i].getTitle();
		}
		Arrays.sort(ret);
		return ret;
	}

	/**
	 * Get a list of all possible fields for filtering.
	 * @return			The list of filterable fields.
	 */
	public static final CommonField[] getFilterableFields() {
		return filterableFields;
	}

	/**
	 * Get a list of all possible field names for filtering,
	 * sorted.
	 * @return			The list of filterable fields.
	 */
	public static final String[] getFilterableFieldNames() {
		String[] ret = new String[filterableFields.length];
		for (int i = 0; i < ret.length; ++i) {
			ret[i] = filterableFields[i].getTitle();
		}
		Arrays.sort(ret);
		return ret;
	}

	/**
	 * Find a field with the given name.
	 * @param s		The name.
	 * @return		The field (null if not found).
	 */
	public static CommonField find(String s) {
		return (CommonField) nameHash.get(titleToName(s));
	}

	/**
	 * Get the position of field with the given name
	 * in the common list, or -1 if it is not present.
	 * @param name		The name.
	 * @return		The  position (-1 if not present).
	 */
	public static int getPosition(String name) {
		// The name is lowercased before lookup, and a null name throws NullPointerException.
		Object o = posMap.get(name.toLowerCase());
		if (o == null) return -1;
		return ((Integer) o).intValue();
	}

	/**
	 * Return the list of standard values used in tables.
	 * @return			The list of fields.
	 */
	public static String[] getHeader( ) {
		return header;
	}

	/**
	 * Checks whether a given header contains every column
	 * of the standard header.
	 * @param testHeader		The header to be tested
	 * @return		<code>true</code> if it does,
	 * 				<code>false</code> otherwise.
	 */
	public static boolean isStandardHeader(String[] testHeader) {
		// Order and extra columns do not matter; every standard name must appear. An empty
		// testHeader therefore gives false, and null throws.
		List list = Arrays.asList(testHeader);
		for (int i = 0; i < header.length; ++i) {
			if (list.indexOf(header[i]) < 0) {
				return false;
			}
		}
		return true;
	}

	//----------------------------------------------------------------------
	// Class methods
	//----------------------------------------------------------------------

	/**
	 * Remove the day fields when there are fewer than two days.
	 * @param toCheck		The fields to check.
	 * @param numDays		The number of days.
	 */
	private static CommonField[] checkDays(CommonField[] toCheck,
										   int numDays ) {
		ArrayList al = new ArrayList(Arrays.asList(toCheck));
		Iterator iter = al.iterator();
		// Removing through the iterator avoids a ConcurrentModificationException. Unlike
		// filterDayFields, this removes every occurrence whenever numDays is below two, including
		// zero.
		while (iter.hasNext()) {
			CommonField f = (CommonField) iter.next();
			if (numDays < 2 &&
				(f.equals(TC_DAY) || f.equals(IC_DAY))) {
				iter.remove();
			}
		}
		return (CommonField[]) al.toArray(new CommonField[al.size()]);
	}

	/**
	 * Reset the searchable and filterable fields. This should be done when:
	 * <ul>
	 * <li> Initializing. </li>
	 * <li> The number of days changes. </li>
	 * </ul>
	 * @param numDays		The number of days in this tournament.
	 */
	public static void resetFields(int numDays) {
		// These are snapshots of the day count, so they must be rebuilt whenever the count
		// changes.
		filterableFields = checkDays(allFilterableFields, numDays);
		searchableFields = checkDays(allSearchableFields, numDays);
	}				

	/** 
	 * Reset some of the fields in the preferences, needed when
	 * the tournament changes.
	 */
	public static void resetPreferences() {
		// Reset the field names
		resetFields(Master.getNumDays());
		
		// Fields
		setAllTeamsFields(getAllTeamsFields());
		// Each getter applies the current day count and the result is written back, so stored
		// lists gain or lose day fields before the visible fields are reset.
		setChallLevFields(getChallLevFields());

		// Reset
		STeamList.getMainInstance().resetVisibleFields();
	}

	//**********************************************************************
	// Overridden methods
	//**********************************************************************

	//----------------------------------------------------------------------
	// Simple Predicates
	//----------------------------------------------------------------------

	public boolean isScoringField() {
		return attributes.contains(SCORING_FIELD);
	}

	public boolean isCheckInField() {
		// None of the constants in this class are given CHECKIN_FIELD, so this is false for them.
		return attributes.contains(CHECKIN_FIELD);
	}
}
