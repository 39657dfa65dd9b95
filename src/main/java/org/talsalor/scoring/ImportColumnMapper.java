package org.talsalor.scoring;

import javax.swing.JFrame;

import org.dalvibex.swing.Utils;

public class ImportColumnMapper {
	int[] colPos;							// Mapped position of required field names into array
	String[] foundColumns;					// Columns in this file
	DataReader dr;
	JFrame parent;
	

/*
*   These constants relate to the mapping in column order
*/
	static final int passportColumn		= 0;
	/**
	 * These values index colNames and colOptional, so all three must stay in the same order.
	 */
	static final int challengeColumn	= 1;
	static final int levelColumn		= 2;
	static final int schoolColumn		= 3;
	static final int townColumn			= 4;
	static final int nicknameColumn		= 5;
	static final int tmnameColumn		= 6;
	static final int competColumn		= 7;
	static final int tcTimeColumn		= 8;
	static final int icTimeColumn		= 9;
	static final int tcDayColumn		= 10;
	static final int icDayColumn		= 11;
	/**
	 * Headers must have more than this many columns, that is at least 4.
	 */
	static final int minNumCols			= 4; // Min number of columns
	int numCols;							// Total number of columns in the table
	int numNames;							// Total number of column names here

/*
*   If you change this next table you MUST change the constants above
*/
	private static final String[] colNames = {	"TeamNum",
												"Challenge",
												"Level",
												"MembershipName",
												"Town",
												"TeamName",
												"Manager",
												"Competitive",
												"TCTime",
												"ICTime",
												"TCDay",
												"ICDay"
											 };
	private static final boolean[] colOptional = {	false,	// passportColumn
												  	false,	// challengeColumn
												  	false,	// levelColumn
												  	false,	// schoolColumn
												  	true,	// townColumn
												  	true,	// nicknameColumn
												  	true,	// tmnameColumn
												  	true,	// competColumn
												  	true,	// tcTimeColumn
												  	true,	// icTimeColumn
												  	true,	// tcDayColumn
												  	true,	// icDayColumn
												};
	private static final String directions =
		"The labels in the pull-down box borders are information the program knows about.\n" +
		"The contents of the pull-down boxes are column names in the table.  Please make them match.";
	public ImportColumnMapper(JFrame parent, DataReader dr) {
		this.parent = parent;
		this.dr = dr;
		String[] cols = dr.readHeader();
		numNames = colNames.length;
		// With a single day, the last two names, TCDay and ICDay, are left out.
		if (Master.getNumDays() == 1) numNames -= 2;
		numCols = cols.length;
		colPos = new int[numNames];
		// One more for the field name
		this.foundColumns = new String[cols.length+1];
		// Slot 0 is a placeholder, so a colPos value of 0 means the column was not found.
		this.foundColumns[0] = "Select if present";
		for (int n=0 ; n<cols.length ; n++) {
			this.foundColumns[n+1] = cols[n];
		}
	}
	
	public boolean init() {
		if (foundColumns.length <= minNumCols) {
			Utils.showUserErrorMessage("Too few columns in table.\n  Must have at least" + minNumCols);
			return false;
		}
		for (int n=0 ; n<foundColumns.length ; n++) {
			// A null header means an empty column name, for example from a trailing separator.
			if (foundColumns[n] == null) {
				Utils.showUserErrorMessage("Your table has a missing column name.\n\n" +
										   "Please make sure all column names are present.\n" +
										   "If loading teams from a text file, please make sure\n" +
										   "that there are no trailing separators (commas or tabs)\n" +
										   "at the end of the first line.");
				return false;
			}
		}
		boolean columnFailure = false;	// True if any unmapped columns
		/*
		* Create label list for mapper
		*/
		for (int i=0 ; i<numNames ; i++) {
			colPos[i] = 0;
			for (int n=1 ; n<foundColumns.length ; n++) {
				// Header names match ignoring case, and the first matching column wins.
				if (foundColumns[n].equalsIgnoreCase(colNames[i])) {
					colPos[i] = n;
					break;
				}
			}
			if (colPos[i] == 0) columnFailure = true;
		}
		// We keep looping here until all columns mapped or
		// user gives up
		while (columnFailure) {
			ImportMapper im = new ImportMapper(parent,
											   "Select Load Columns",
											   directions,
											   foundColumns,
											   colNames,
											   colPos,
											   numNames);
			im.show();
			// A value of -1 in the TeamNum slot means the user gave up.
			if (colPos[passportColumn] == -1) return false;
			// See if everything got filled in.
			columnFailure = false; // Assume success
			for (int n=0 ; n<numNames ; n++) {
				// Optional columns may stay unmapped at 0; only required ones send the user back
				// to the mapper.
				if (colPos[n] == 0 && !colOptional[n]) {
					columnFailure = true;
					Utils.showUserErrorMessage("The " + colNames[n] + " column is still unassigned. Please try again.");
				}
			}
		}
		return true;
	}
	/**
	*   Return the column number of the indexed field.  Indexes are:
	*   <ul type=none>
	*   <li>passportColumn
	*   <li>challengeColumn
	*   <li>levelColumn
	*   <li>schoolColumn
	*   <li>townColumn
	*   <li>nicknameColumn
	*   <li>tmnameColumn
	*   <li>competColumn
	*   <li>tcTimeColumn
	*   <li>icTimeColumn
	*   <li>tcDayColumn
	*   <li>icDayColumn
	*   </ul>
	*   @param n Field index
	*/
	public final int getColumn(int n) {
		return colPos[n];
	}
	public final String toString() {
		StringBuffer b = new StringBuffer("ImportColumnMapper:");
		for (int n=0 ; n<numNames ; n++) {
			b.append("\n ");
			b.append(colNames[n]);
			b.append(" is in column ");
			b.append(colPos[n]);
		}
		return b.toString();
	}
	public String getName(int n) {
		// For an unmapped column this returns the "Select if present" placeholder.
		return foundColumns[colPos[n]];
	}

}
