/*
 * Holds every team in origData and the rows currently shown in data, which applyFilter rebuilds
 * from origData and the remembered filter. Columns come in two layers: desiredFields is what was
 * asked for, and visibleFields is that list after removeEmptyColumns drops columns with no content
 * (when the hide-empty preference is on) and fixChallengeLevels adds or strips the challenge and
 * level columns. Sorting hands origData to the sorter and then re-applies the filter, so the shown
 * rows take origData's order. Column and sort changes call back into the owning table to repack
 * column widths and to move the header's sort marker.
 */
package org.talsalor.scoring.teamlist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

import org.dalvibex.filter.TableFilter;
import org.dalvibex.swing.SortableTableModel;
import org.dalvibex.text.StringUtils;
import org.talsalor.data.CBoolean;
import org.talsalor.data.CDayCode;
import org.talsalor.scoring.Master;
import org.talsalor.scoring.PrefName;
import org.talsalor.scoring.Prefs;
import org.talsalor.scoring.ProbDiv;
import org.talsalor.scoring.Team;

// contains data and models backing up team lists
public class STeamListModel extends AbstractTableModel implements SortableTableModel
  {
    STeamListTable table;
    /**
     * origData is every team; data is the filtered subset that row indexes refer to.
     */
    TeamInfo[] origData, data;
    /**
     * desiredFields is the requested column list, and removeEmptyColumns restarts from it;
     * visibleFields is what the table actually shows.
     */
    CommonField[] desiredFields, visibleFields;
    TableFilter lastFilter;
    /**
     * Sort keys persist between sorts; they are only dropped by sortByTime's clear.
     */
    STeamDefaultSorter sorter = null;
    /**
     * When true, fixChallengeLevels forces the challenge and level columns in; when false it
     * removes them.
     */
    boolean showChallLev;

    public STeamListModel(STeamListTable table, TeamInfo[] data,
        boolean showChallLev)
      {
        this.table = table;
        this.origData = data;
        this.showChallLev = showChallLev;
        if(table.isCLTable())
          {
            desiredFields = ScoringField.getChallLevFields();
            visibleFields = ScoringField.getChallLevFields();
          }
        else
          {
            desiredFields = ScoringField.getAllTeamsFields();
            visibleFields = ScoringField.getAllTeamsFields();
          }
        removeEmptyColumns();
        sorter = new STeamDefaultSorter();
        // Fills data from origData with no filter; until this runs data is null and getRowCount
        // reports 0.
        applyFilter(null);
      }

    /**
     * Challenge-level tables and ordinary team lists read separate hide-empty preferences.
     */
    private final boolean hidingEmpty()
      {
        if(table.isCLTable())
            return(Prefs.getBooleanProperty(PrefName.CHALL_LEV_HIDE_EMPTY));
        else
            return(Prefs.getBooleanProperty(PrefName.TEAM_LIST_HIDE_EMPTY));
      }

    public int getColumnCount()
      {
        return(visibleFields.length);
      }

    /**
     * Row indexes refer to the filtered data, not origData.
     */
    public final Team getTeamAt(int row)
      {
        return(data[row].getTeam());
      }

    public final ProbDiv getProbDivAt(int row)
      {
        return(data[row].getProbDiv());
      }

    public String getColumnName(int column)
      {
        return(visibleFields[column].getTitle());
      }

    /**
     * Null guard covers the time before the first applyFilter.
     */
    public int getRowCount()
      {
        return(data == null ? 0 : data.length);
      }

    public CommonField getFieldAt(int column)
      {
        return(visibleFields[column]);
      }

    public Object getValueAt(int row, int column)
      {
        return(data[row].getObject(visibleFields[column]));
      }

    /**
     * The last remaining column is never removed. The field also leaves desiredFields, so a later
     * removeEmptyColumns, which rebuilds from desiredFields, does not bring it back.
     */
    public void removeColumn(int column)
      {
        if(visibleFields.length == 1) return;
        List<CommonField> list = new ArrayList<CommonField>
          (Arrays.asList(visibleFields));
        CommonField removed = list.remove(column);
        visibleFields = list.toArray(new CommonField[list.size()]);
        List<CommonField> dlist = new ArrayList<CommonField>
          (Arrays.asList(desiredFields));
        dlist.remove(removed);
        desiredFields = dlist.toArray(new CommonField[dlist.size()]);
        restructureTable();
      }

    public void restructureTable()
      {
        fireTableStructureChanged();
        fireTableDataChanged();
        // need to always resize columns after table structure has changed
        table.sizeColumns();
      }

     public void resyncRow(int row)
       {
         fireTableRowsUpdated(row, row);
         // A changed row can fill or empty a column, so the column set is recomputed.
         removeEmptyColumns();
       }

    public void setVisibleColumns(CommonField[] fields)
      {
        desiredFields = fields;
        visibleFields = fields;
        removeEmptyColumns();
        // fixChallengeLevels always builds a new array, so visibleFields stops sharing the
        // caller's array even when removeEmptyColumns returns early.
        fixChallengeLevels();
        restructureTable();
      }

    public void resetVisibleFields()
      {
        CommonField[] fields = table.isCLTable() ?
            ScoringField.getChallLevFields() : ScoringField.getAllTeamsFields();
        setVisibleColumns(fields);
      }

    public boolean isCellEditable(int row, int col)
      {
        return(false);
      }

    public void applyFilter(TableFilter filter)
      {
        // This does not affect table structure - just which rows are displayed
        List<TeamInfo> list = new ArrayList<TeamInfo>();
        // Keeps origData's order, so a sort done on origData carries over to the filtered rows.
        for(TeamInfo item: origData)
          {
            if(filter == null || filter.matches(item))
              {
                list.add(item);
              }
          }
        data = list.toArray(new TeamInfo[list.size()]);
        // Remembered so sortData, resyncDatabase and getStatusLine can re-apply the same filter.
        lastFilter = filter;
        fireTableDataChanged();
      }

    // get all the unique values for a field (used by field filter window)
    public String[] getUniqueValues(CommonField field)
      {
        // Boolean columns report a fixed set of values whatever the teams hold.
        if(field.getDataType().equals(CBoolean.class))
            return(CBoolean.uniqueValues);
        Map<String, String> map = new HashMap<String, String>();
        // Scans all teams, not only the filtered rows, so a filter never makes a column look
        // empty.
        for(int i = 0; i < origData.length; i++)
          {
            // The map is used as a set of strings: values "A", "", "A" give two keys, "A" and "".
            // Their order is unspecified.
            map.put(origData[i].getObject(field).toString(), "");
          }
        Set<String> set = map.keySet();
        return(set.toArray(new String[set.size()]));
      }

    /**
     * Runs on visibleFields only. With showChallLev false both columns are removed; with it true
     * each missing one is inserted at the front.
     */
    protected void fixChallengeLevels()
      {
        boolean hasChallenge = false, hasLevel = false;
        List<CommonField> aList = new ArrayList<CommonField>
          (Arrays.asList(visibleFields));
        for(Iterator<CommonField> iter = aList.iterator();
          iter.hasNext(); )
          {
            CommonField tf = iter.next();
            if(tf.equals(CommonField.T_CHALLENGE))
              {
                if(showChallLev)
                    hasChallenge = true;
                else
                  {
                    iter.remove();
                  }
              }
            if(tf.equals(CommonField.LEVEL))
              {
                if(showChallLev)
                    hasLevel = true;
                else
                  {
                    iter.remove();
                  }
              }
          }
        if(showChallLev)
          {
            // LEVEL goes in first and T_CHALLENGE then in front of it, so if both were missing the
            // columns start T_CHALLENGE, LEVEL.
            if(!hasLevel)
                aList.add(0, CommonField.LEVEL);
            if(!hasChallenge)
                aList.add(0, CommonField.T_CHALLENGE);
          }
        visibleFields = aList.toArray(new CommonField[aList.size()]);
        // Fires the structure change itself, which also covers removeEmptyColumns, since that
        // method fires none of its own.
        fireTableStructureChanged();
      }

    // For every field, see if all entries are empty - if so, remove it
    // Unless, of course, they want to see this stuff
    public void removeEmptyColumns()
      {
        // With no rows, or the preference off, visibleFields is left exactly as it is, including
        // any challenge-column state.
        if(getRowCount() == 0 || !hidingEmpty()) return;
        // Restarting from desiredFields lets a column hidden earlier reappear once some team has a
        // value for it.
        visibleFields = desiredFields;
        List<CommonField> alist = new ArrayList<CommonField>();
        int i;
        for(i = 0; i < visibleFields.length; i++)
          {
            String[] values = getUniqueValues(visibleFields[i]);
            // Day-code columns need two or more distinct values: if every team shares one day the
            // column is dropped.
            if(visibleFields[i].getDataType().equals(CDayCode.class)
                && values.length > 1)
                alist.add(visibleFields[i]);
            else
              {
                if(values.length == 0) continue;
                // Other columns are dropped when they have no values or only the empty string:
                // {""} is dropped, while {"", "x"} is kept.
                if(values.length == 1 && values[0].length() == 0) continue;
                alist.add(visibleFields[i]);
              }
          }
        visibleFields = alist.toArray(new CommonField[alist.size()]);
        fixChallengeLevels();
        table.sizeColumns();
      }

    /**
     * Returns -1 when the field is not currently shown.
     */
    private final int findField(CommonField tf)
      {
        return(Arrays.asList(visibleFields).indexOf(tf));
      }

    /**
     * Only shown fields can become sort keys; a hidden field is skipped silently.
     */
    private final void addSortField(CommonField tf, boolean ascending)
      {
        int index = findField(tf);
        if(index >= 0)
            sorter.addField(getFieldAt(index), ascending);
      }

    private final void addSortField(CommonField tf)
      {
        int index = findField(tf);
        if(index >= 0)
            sorter.addField(getFieldAt(index), tf.isAscending());
      }

    /**
     * Adds the default keys, each with its own ascending flag, without clearing the sorter or
     * reordering rows; rows change only when sortData runs.
     */
    public void setDefaultSort()
      {
        for(
          Iterator iter = Arrays.asList(ScoringField.getSortFields()).iterator();
          iter.hasNext(); )
          {
            addSortField((CommonField)iter.next());
          }
      }

    public void sortByTime(boolean isTC)
      {
        sorter.clear();
        if(isTC)
          {
            addSortField(CommonField.TC_TIME, true);
            addSortField(CommonField.TC_DAY, true);
          }
        else
          {
            addSortField(CommonField.IC_TIME, true);
            addSortField(CommonField.IC_DAY, true);
          }
        sortData();
      }

    /**
     * Fills in default keys when none exist. Returns false if the sorter is still empty (no
     * default field is shown) or there are no teams.
     */
    private boolean ensureValidSort()
      {
        if(sorter.isEmpty()) setDefaultSort();
        return(!sorter.isEmpty() && origData != null && origData.length > 0);
      }

    public void sortData()
      {
        if(ensureValidSort()) sorter.sort(origData);
        // Runs even when nothing was sorted, so data is always rebuilt from the current origData.
        applyFilter(lastFilter);
        CommonField tf = sorter.getMainSortField();
        if(tf == null)
          {
            table.reflectNoSort();
            return;
          }
        // With a single day, a day key is marked on the matching time column: a main key of IC_DAY
        // shows its marker on IC_TIME.
        if(Master.getNumDays() == 1)
          {
            if(tf.equals(CommonField.TC_DAY)) tf = CommonField.TC_TIME;
            else if(tf.equals(CommonField.IC_DAY)) tf = CommonField.IC_TIME;
          }
        int col = findField(tf);
        if(col < 0)
          {
            table.reflectNoSort();
            return;
          }
        // The marker direction comes from the field's own isAscending, not from the flag stored in
        // the sorter.
        table.reflectCurrentSort(col, tf.isAscending());
      }

    public void sortByColumn(int column, boolean ascending)
      {
        CommonField tf = getFieldAt(column);
        // How the new key ranks against existing keys is decided by the sorter.
        sorter.addField(tf, ascending);
        sortData();
      }

    public int getSortableRowCount()
      {
        return(getRowCount());
      }

    public int[] getIndexes()
      {
        return(null);
      }

    public boolean canSortColumn(int column)
      {
        return(true);
      }

    public void resyncDatabase(TeamInfo[] tList)
      {
        // redisplay
        origData = tList;
        sortData();
        applyFilter(lastFilter);
        // New team data can fill or empty columns, so the column set is recomputed.
        removeEmptyColumns();
      }

    public void updateTeam(TeamInfo tinfo)
      {
        // Looks the team up by equals among the filtered rows only. A team hidden by the filter
        // fires no row event, but columns are still rechecked.
        int row = Arrays.asList(data).indexOf(tinfo);
        if(row >= 0) fireTableRowsUpdated(row, row);
        removeEmptyColumns();
      }

    public String getStatusLine()
      {
        // re-filter if more rows are shown than there are teams
        if(data.length > origData.length)
            applyFilter(lastFilter);
        // Compares the filtered count with all teams, for example 3 shown of 10 loaded.
        return("Displaying " + StringUtils.plural(data.length, "team", "teams")
            + " of " + origData.length);
      }

    public TeamInfo teamAtRow(int row)
      {
        // Out-of-range rows, including -1 for no selection, give null.
        if(row < 0 || row >= getRowCount()) return(null);
        return(data[row]);
      }

    // given a team, find the team's current row
    public int findVisibleTeam(TeamInfo team)
      {
        // Returns -1 when the filter hides the team.
        return(Arrays.asList(data).indexOf(team));
      }

    public String getTeamInfo(int row)
      {
        // Out-of-range rows give an empty string rather than null.
        if(row < 0 || row >= getRowCount()) return("");
        return(data[row].getTeamInfoString());
      }
  }
