/*
 * Team list table that wires an STeamListModel, an STeamListRenderer and a sortable header
 * together and forwards most requests to the model. The model and the table call each other: the
 * model asks isCLTable while it is built and later calls sizeColumns, reflectNoSort and
 * reflectCurrentSort, so clTable and packer are set before the model is created. Rows use single
 * selection, the header listener drives column sorting, and tooltips show each team's info string
 * as HTML when the preference allows. A challenge-level table strips the challenge and level
 * columns and uses the team-list color preference rather than the all-teams one.
 */
package org.talsalor.scoring.teamlist;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.table.JTableHeader;

import org.dalvibex.filter.TableFilter;
import org.dalvibex.swing.HeaderListener;
import org.dalvibex.swing.ResizableTable;
import org.dalvibex.swing.SortButtonRenderer;
import org.dalvibex.swing.TableColumnPacker;
import org.dalvibex.swing.Utils;
import org.talsalor.scoring.DiniUtils;
import org.talsalor.scoring.PrefName;
import org.talsalor.scoring.Prefs;
import org.talsalor.scoring.ProbDiv;
import org.talsalor.scoring.Team;

/**
* Table for displaying, manipulating, sorting, checking team lists
*/
public class STeamListTable extends ResizableTable
  {
    /** what this tab is named */
    private String title;
    /** renderer for columns */
    private STeamListRenderer renderer;
    /** model for this table */
    private STeamListModel model;
    private SortButtonRenderer hRend;
    private JTableHeader th;
    /**
     * True for a challenge-level table; the model and renderer both receive its negation.
     */
    private boolean clTable;
    private TableColumnPacker packer;
    private HeaderListener headerListener;

    /**
     * Fewest rows of height that sizeRows allows for a non-challenge-level table.
     */
    static final private int MIN_ROWS = 8;
    // between the columns...
    private static final Dimension INTER_CELL_SPACING = new Dimension(2, 1);

    public void applyFilter(TableFilter filter)
      {
        model.applyFilter(filter);
        // Jumps to and selects the first row without asking for focus.
        scrollToTop(false);
      }

    private STeamListTable()
      {
      }

    public STeamListTable(TeamInfo[] tlist, boolean clTable)
      {
        // Must be set before the model is built, because the model's constructor calls isCLTable.
        this.clTable = clTable;
        packer = new TableColumnPacker(this);
        // The model gets showChallLev = !clTable, so challenge-level tables drop the challenge and
        // level columns.
        setModel(model = new STeamListModel(this, tlist, !clTable));
        setCellSelectionEnabled(false);
        setColumnSelectionAllowed(false);
        setRowSelectionAllowed(true);

        DiniUtils.setTableStripes(this);
        ListSelectionModel lm = new DefaultListSelectionModel();
        lm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setSelectionModel(lm);

        // to handle column sort
        th = getTableHeader();
        // The header renderer and listener share hRend so that header clicks and the drawn sort
        // marker stay in step.
        th.setDefaultRenderer(hRend = new SortButtonRenderer());
        th.addMouseListener(headerListener = new HeaderListener(th, hRend));

        // Registered for Object.class; the model does not override getColumnClass, so every column
        // uses this renderer.
        setDefaultRenderer(Object.class, renderer = new STeamListRenderer(model, !clTable));

        setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);
        sizeColumns();

        setPreferredScrollableViewportSize(Utils.fixDimension
            (getPreferredSize()));
        resetTips();
        ToolTipManager.sharedInstance().unregisterComponent
            (getTableHeader());
        scrollToTop(true);
        // Sets the default sort keys only; rows are reordered on the next sort() or sortData.
        defaultSort();
      }

    private void scrollToTop(boolean refocus)
      {
        // Selects row 0 as well as scrolling to it.
        scrollRectToVisible(getCellRect(0, 0, true));
        changeSelection(0, 0, false, false);
        if(!refocus) return;
        // The focus request goes onto the event queue so it runs after the work now in progress,
        // such as this constructor.
        SwingUtilities.invokeLater(new Runnable()
          {
            public void run()
              {
                STeamListTable.this.requestFocus();
                STeamListTable.this.requestDefaultFocus();
              }
          });
      }

    /**
     * Sets the viewport height to at least the rows that are present or the minimum: a team list
     * with 3 rows of height 16 still gets 8 × 16 = 128 pixels.
     */
    public void sizeRows()
      {
        // The first revalidate refreshes the preferred size read next; the second applies the new
        // viewport size.
        revalidate();
        Dimension size = getPreferredSize();

        int rows = Math.max(getRowCount(), (clTable ? 1 : MIN_ROWS));
        size.height = Math.max(size.height, rows * getRowHeight());
        size = Utils.fixDimension(size);
        setPreferredScrollableViewportSize(size);
        revalidate();
      }

    /**
    * note that this modifies autoresizemode while packing the columns,
    * then restores it and sets the intercell spacing
    */
    public void sizeColumns()
      {
        int resizeMode = getAutoResizeMode();
        setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);
        packer.packColumns();
        setAutoResizeMode(resizeMode);
        setIntercellSpacing(INTER_CELL_SPACING);
      }

    public Team getTeamAt(int row)
      {
        return(model.getTeamAt(row));
      }

    public ProbDiv getProbDivAt(int row)
      {
        return(model.getProbDivAt(row));
      }

    public CommonField getFieldAt(int col)
      {
        // Converts the on-screen column to the model column before asking for the field.
        return(model.getFieldAt(convertColumnIndexToModel(col)));
      }

    public void resyncRow(int row)
      {
        // Rows outside the current range are ignored.
        if(row < 0 || row >= getRowCount()) return;
        model.resyncRow(row);
      }

    public void resetVisibleFields()
      {
        model.resetVisibleFields();
      }

    public String[] getUniqueValues(CommonField field)
      {
        return(model.getUniqueValues(field));
      }

    public void reflectNoSort()
      {
        // Nothing can be shown until the header listener exists.
        if(headerListener != null) headerListener.showNoSortColumn();
      }

    /**
    * make the symbol denoting a sort appear in the
    * header of the sorted column
    */
    public void reflectCurrentSort(int modelColumn, boolean isAscending)
      {
        // The header marks columns by on-screen position, which differs from the model index once
        // columns are dragged.
        int tColumn = convertColumnIndexToView(modelColumn);
        if(headerListener != null)
            headerListener.showSortColumn(tColumn, isAscending);
      }

    public void defaultSort()
      {
        // Clears the header's selected column before the default keys are loaded.
        hRend.resetSelectedColumn();
        th.repaint();
        model.setDefaultSort();
      }

    public void sort()
      {
        model.sortData();
      }

    public void resyncDatabase(TeamInfo[] tList)
      {
        model.resyncDatabase(tList);
      }

    /**
    * remember that the actual tips are totally handled by getToolTipText,
    * so all this does is make it work or not
    */
    private void resetTips()
      {
        if(Prefs.getBooleanProperty(PrefName.TEAM_INFO_TOOL_TIP))
            ToolTipManager.sharedInstance().registerComponent(this);
        else
            ToolTipManager.sharedInstance().unregisterComponent(this);
      }

    /**
    * just rethink everything about the table except its visible rows
    */
    public void resyncRenderers()
      {
        resetTips();
        DiniUtils.setTableStripes(this);
        // Makes every cell repaint with the new stripe and color preferences.
        model.fireTableDataChanged();
      }

    public void updateTeam(TeamInfo tinfo)
      {
        model.updateTeam(tinfo);
      }

    public String getStatusLine()
      {
        return(model.getStatusLine());
      }

    public void removeEmptyColumns()
      {
        model.removeEmptyColumns();
      }

    public void fireRowDeleted(int row)
      {
        // Only notifies listeners; the model's arrays are not changed here.
        model.fireTableRowsDeleted(row, row);
      }

    public void dataChanged()
      {
        model.fireTableDataChanged();
      }

    // given a row, the team shown there (null if out of range)
    public TeamInfo getTeamInfo(int row)
      {
        return(model.teamAtRow(row));
      }

    public TeamInfo getSelectedTeam()
      {
        // With no selection getSelectedRow gives -1, so this returns null.
        return(model.teamAtRow(getSelectedRow()));
      }

    // given a team, find the team's visible row
    public int findTeam(TeamInfo team)
      {
        return(model.findVisibleTeam(team));
      }

    public boolean isCLTable()
      {
        return(clTable);
      }

    public void sortByTime(boolean isTC)
      {
        model.sortByTime(isTC);
      }

    public void setVisibleFields(ScoringField[] fields)
      {
        // ScoringField arrays are passed as CommonField arrays.
        model.setVisibleColumns(fields);
      }

    /**
    * Shows the team info for the row under the mouse as an HTML tip.
    */
    public String getToolTipText(MouseEvent event)
      {
    	Point p = event.getPoint();
        int row = rowAtPoint(p);
        // Returns an empty string when the pointer is below the last row.
        if(row < 0) return("");
        String tip = model.getTeamInfo(row);
        // escape HTML special characters, then wrap as HTML with line breaks
        tip = tip.replaceAll("&", "&amp;");
        tip = tip.replaceAll("<", "&lt;");
        tip = tip.replaceAll(">", "&gt;");
        // As a regular expression "^" matches only the start of the text, so this prefixes
        // "<HTML>" once.
        tip = tip.replaceAll("^", "<HTML>");
        // Example: "A<B\nC" ends as "<HTML>A&lt;B<BR>\nC".
        tip = tip.replaceAll("\n", "<BR>\n");
        return(tip);
      }
  }
