/*
 * Orders rows of the tournament table for the sorter base class, reading each value through the
 * model's getSortableValueAt. Division and challenge columns compare as combined string keys. The
 * increment columns compare as integers, and every other column is compared according to the class
 * the model reports for it.
 */
package org.talsalor.scoring;

import org.dalvibex.swing.TableSorter;

public class TournamentSorter extends TableSorter
{
	TournamentTableModel	model	= null;

	public TournamentSorter(TournamentTableModel model)
	{
		super(model);
		this.model = model;
	}

	/**
	 * getSortableValueAt makes the challenge column yield only the bare challenge name. A null
	 * value sorts before any non-null value, and two nulls are equal.
	 */
	public int compare(int column, int row1, int row2)
	{
		// get the values
		Object o1 = model.getSortableValueAt(row1, column);
		Object o2 = model.getSortableValueAt(row2, column);

		// handle case that one or both is null
		if ((o1 == null) && (o2 == null))
			return 0;
		else if (o1 == null)
			return -1;
		else if (o2 == null)
			return 1;

		// The columns handled here return early. All others reach a dispatch on the column class,
		// where Integer columns match because Integer's direct superclass is Number, and unlisted
		// classes compare as Strings.
		switch (column) {
		case TournamentTableModel.DIV_COL:
			// The key is the division sort sequence, a dot, then the challenge name, so a sequence
			// "2" with challenge "Alpha" gives "2.Alpha".
			String sortKey1 = getDivisionSort(row1) + "."
					+ model.getSortableValueAt(row1, TournamentTableModel.PROBLEM_COL); // $NON-NLS-2$
			String sortKey2 = getDivisionSort(row2) + "."
					+ model.getSortableValueAt(row2, TournamentTableModel.PROBLEM_COL); // $NON-NLS-2$
			return sortKey1.compareTo(sortKey2);

		case TournamentTableModel.PROBLEM_COL:
			// Same parts in the opposite order, so the challenge decides first and the division
			// breaks ties.
			sortKey1 = model.getSortableValueAt(row1, TournamentTableModel.PROBLEM_COL) + "."
					+ getDivisionSort(row1); // $NON-NLS-2$
			sortKey2 = model.getSortableValueAt(row2, TournamentTableModel.PROBLEM_COL) + "."
					+ getDivisionSort(row2); // $NON-NLS-2$
			return sortKey1.compareTo(sortKey2);

		case TournamentTableModel.TCINC_COL:
		case TournamentTableModel.INSTINC_COL:
			Integer i1 = (Integer) model.getSortableValueAt(row1, column);
			Integer i2 = (Integer) model.getSortableValueAt(row2, column);
			return (compare(i1, i2));
		}
		// figure out what type of objects we've been given
		Class type = model.getColumnClass(column);

		// deal with each
		if (type.getSuperclass() == Number.class)
			// Number
			return compare((Number) o1, (Number) o2);
		else if (type == String.class)
			// String
			return ((String) o1).compareTo((String) o2);
		else if (type == Time.class)
			// Time
			return Time.compare((Time) o1, (Time) o2);
		else if (type == Boolean.class)
			// Boolean
			return (this.compare((Boolean) o1, (Boolean) o2));

		// if we got here, use String.compareTo()
		return ((String) o1).compareTo((String) o2);
	}

	/**
	 * A division name that matches no known division gives an empty sequence.
	 */
	final public String getDivisionSort(int row)
	{
		String div = (String) model.getSortableValueAt(row, TournamentTableModel.DIV_COL);
		Division d = Division.findDivision(div);
		if (d == null)
			return "";
		else
			return d.getSortSequence();
	}

}
