package org.talsalor.scoring.detail.di2008;

import java.util.HashSet;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

import org.dalvibex.swing.Utils;

/**
 *	The model for the main table in the interface.
 */
public class OTableModel extends AbstractTableModel
{
	/** Row with the obstacle type in it */
	public static final int TYPE_ROW = 0;
	/** Row with the obstacle level in it */
	public static final int LEVEL_ROW = 1;
	/** Row with trip #1's score in it */
	public static final int FIRST_TRIP_ROW = 2;
	/** Row where the total score for all trips starts */
	public static final int TOTAL_ROW = 32;
	/** First column with the row label */
	public static final int HEADER_COL = 0;
	/** First column with an obstacle in it */
	public static final int FIRST_OBSTACLE_COL = 1;
	/** Column with the subtotal in it */
	public static final int TOTAL_COL = 11;
	
	public static final String emptyCell = "";
	public static final String totalStr = "TOTAL:";
	
	/** The Obstacles to be displayed */
	private Obstacles ob;
	
	public OTableModel(Obstacles ob)
	{
		this.ob = ob;
	}
	
	/**
	 *  Returns the number of rows in the model (as required by the
	 *  defaults <code>AbstractTableModel</code>.  
	 */
	public int getRowCount()
	{
		return TOTAL_ROW + 1;
	}
	
	/**
	 * Returns the number of columns in the model.
 	 */
	public int getColumnCount()
	{
		return TOTAL_COL + 1;
	}
	
	public static final boolean isTripRow(int row)
	{
		return row >= FIRST_TRIP_ROW && row < TOTAL_ROW;
	}
	
	public static final boolean isTripScore(int row)
	{
		return (row - FIRST_TRIP_ROW) % 2 == 0;
	}
	
	public static final boolean isTripAttempt(int row)
	{
		return (row - FIRST_TRIP_ROW) % 2 == 1;
	}
	
	/**
	 *  Translates a table row into a trip number
	 */
	public static final int getTripNumber(int row)
	{
		return (row - FIRST_TRIP_ROW) / 2;
	}
	
	public static final boolean isObstacleColumn(int col)
	{
		return col >= FIRST_OBSTACLE_COL && col < TOTAL_COL;
	}
	
	/**
	 *  Translates the table column into an obstacle number
	 */
	public static final int getObstacleNumber(int col)
	{
		return col - FIRST_OBSTACLE_COL;
	}

	/**
	 *  Provides column names for the model.  The leftmost column is named
	 *  "Obstacle: ", the obstacle columns get 1,2,3,4, etc.
	 */
	public String getColumnName(int column)
	{
		if (column == HEADER_COL)
			return "Obstacle: ";
		else if (isObstacleColumn(column))
			return String.valueOf(getObstacleNumber(column) + 1);
		else if (column == TOTAL_COL)
			return "Subtotal";
		else
			return "???";
	}
	
	private Object getTypeValue(int column)
	{
		if (column == HEADER_COL)
			return "Type: ";
		else if (isObstacleColumn(column))
		{
			int obNum = getObstacleNumber(column);
			// Blank out columns that follow an unset obstacle
			if (obNum != 0 && ob.getObstacle(obNum-1) == Obstacle.NONE)
				return emptyCell;
			return ob.getObstacle(obNum);
		}	
		else if (column == TOTAL_COL)
			return emptyCell;
		else
			return "???";
	}
	
	private Object getLevelValue(int column)
	{
		if (column == HEADER_COL)
			return "Level: ";
		else if (isObstacleColumn(column))
			return ob.getObstacle(getObstacleNumber(column)).
						getDifficulty().getAbbreviation();
		else if (column == TOTAL_COL)
			return emptyCell;
		else
			return "???";
	}
	
	private Object getTripScore(int trip, int column)
	{
		Lap lap = ob.getLap(trip);
		int score;
		
		if (column == HEADER_COL)
			return "Trip " + (trip + 1) + ": ";
		else if (isObstacleColumn(column))
		{
			return lap.getAttemptScoreText(getObstacleNumber(column));
		}
		else if (column == TOTAL_COL)
		{
			if (lap.isIncomplete())
				return "INC";
			score = lap.getLapScore();
			return String.valueOf(score);
		}
		else
			return "???";
	}
	
	private Object getTripAttempt(int trip, int column)
	{
		Lap lap = ob.getLap(trip);
		
		// The header and total columns have no values on this row
		if (column == HEADER_COL || column == TOTAL_COL)
			return emptyCell;

		// The row is empty while the lap can't be modified
		if (!ob.isLapModifiable(trip))
			return emptyCell;
		
		if (isObstacleColumn(column))
		{
			Attempt attempt = lap.getAttempt(getObstacleNumber(column));
			
			// Are we in a column that is off to the right of the ob box?
			int obNum = getObstacleNumber(column);
			if (obNum < ob.getObstacleCount())
			{
				return attempt;
			}
			else
			{
				return emptyCell;
			}
		}
		else
		{
			return "???";
		}
	}
	
	/**
	 *  Returns the data that belongs in a particular cell.  This requires us to look at
	 *  the row and column to figure out what the data should logically be.
	 */
	public Object getValueAt(int row, int column)
	{
		if (row == TYPE_ROW)
		{
			return getTypeValue(column);
		}
		if (row == LEVEL_ROW)
		{
			return getLevelValue(column);
		}
		
		else if (isTripRow(row))
		{
			// Get the trip number for this row
			int trip = getTripNumber(row);
			if (isTripAttempt(row))
			{
				return getTripAttempt(trip, column);
			}
			else
			{
				return getTripScore(trip, column);
			}
		}
		else if (row == TOTAL_ROW)
		{
			if (column == TOTAL_COL)
				return new String(ob.getScoreText());
			else if (column == TOTAL_COL - 1)
				return "TOTAL: ";
			else
				return emptyCell;
		}
		else
		{
			return "XXX";
		}
	}
	
	/**
	 *  When an <code>Obstacle</code> cell is modified, we need to update the
	 *  <code>Obstacles</code> object to reflect the new <code>Obstacle</code> selected.
	 *  As long as this is an obstacle cell, one of the following is done:
	 *  <UL>
	 *  <LI>If the obstacle is unchanged, ignore</LI>
	 *  <LI>If the obstacle is non-<code>NONE</code> and already exists in <code>Obstacles</code>,
	 *  warn</LI>
	 *  <LI>If this obstacle number is greater than the obstacle count, warn</LI>
	 *  <LI>If this obstacle number equals the obstacle count, add the obstacle
	 *  unless it is <code>NONE</code></LI>
	 *  <LI>Otherwise, replace the existing obstacle.</LI>
	 *  </UL>
	 */
	public void setTypeValue(Object obj, int row, int column)
	{
		if (!isObstacleColumn(column))
			return;
		
		int obNumber = getObstacleNumber(column);
		Obstacle obstacle;
		
		if (obj instanceof Obstacle == true)
		{
			obstacle = (Obstacle)obj;
		}
		else
		{
			throw new RuntimeException("Invalid class " + obj.getClass() + " received");
		}
		
		if (obstacle == ob.getObstacle(obNumber))
		{
			// Nothing to do because we're not changing the obstacle
			return;
		}
		else if (obstacle != Obstacle.NONE &&
				ob.findObstacle(obstacle))
		{
			Utils.showWarningMessage(
					"You may not have two obstacles of the same type");
			fireTableDataChanged();
			return;
		}
		else
		{
			int count = ob.getObstacleCount();
			
			if (obNumber > count)
			{
				Utils.showWarningMessage(
						"Missing or blank obstacle precedes this one");
				fireTableDataChanged();
				return;
			}
			else if (obNumber == count)
			{
				try
				{
					if (obstacle != Obstacle.NONE)
					{
						ob.addObstacle(obstacle);
					}
				}
				catch (Exception e)
				{
					Utils.showWarningMessage(e.getMessage());
					fireTableDataChanged();
					return;
				}
			}
			else
			{
				ob.setObstacleAt(obNumber, obstacle);
			}
		}
		
		fireTableDataChanged();
	}
	
	public void fireTableDataChanged()
	{
		super.fireTableDataChanged();
	}
	
	public void setTripValue(Object obj, int row, int column)
	{
		int trip = getTripNumber(row);
		Lap lap = ob.getLap(trip);
		int obstacle = getObstacleNumber(column);
		Attempt attempt = (Attempt)obj;
		
		lap.setAttempt(obstacle, attempt);
		ob.lapChanged(trip);
		fireTableDataChanged();
	}
	
	public void setValueAt(Object obj, int row, int column)
	{
		
		if (row == TYPE_ROW)
		{
			setTypeValue(obj, row, column);
		}
		else if (isTripRow(row) && isTripAttempt(row) == true)
		{
			setTripValue(obj, row, column);
		}
		else
		{
			throw new RuntimeException("I'm at " + row + ", " +
					column + " and I don't know what to do");
		}
	}


	public Set<String> getStringsForColumn(int column)
	{
		Set<String> set = new HashSet<String>();

		if (column == 0)
		{
			for (int i = 0; i < TOTAL_ROW; i++)
			{
				set.add(getValueAt(i, column).toString());
			}
			set.add(getColumnName(column));
		}
		
		if (isObstacleColumn(column))
		{
			for (Attempt at : Attempt.getValues())
				set.add(at.toString());
			for (Obstacle o : Obstacle.values())
				set.add(o.toString());
			for (Difficulty d : Difficulty.values())
				set.add(d.toString());
			
			// Insert a score and the incomplete marker so either will fit
			set.add("9999");
			set.add("INC");
		}
		
		if (column == TOTAL_COL)
		{
			// Insert a total we know will fit
			// and the incomplete marker
			set.add("99999");
			set.add("INC");
		}
		return set;
	}
	
	public boolean isCellEditable(int row, int column)
	{
		Object obj = getValueAt(row, column);
		if (obj instanceof String)
			return false;
		
		return true;
	}
}
