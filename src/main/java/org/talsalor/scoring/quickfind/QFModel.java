/*
 * Holds the teams shown in a quick-find table and filters them. Each call to search keeps the
 * teams whose team-number text contains the query and builds one row per kept team from
 * QuickFind.displayFields. It also keeps a parallel list of the kept teams, so a row index maps
 * back to its TeamInfo.
 */
package org.talsalor.scoring.quickfind;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import org.talsalor.scoring.ProbDiv;
import org.talsalor.scoring.QuickFind;
import org.talsalor.scoring.Team;
import org.talsalor.scoring.teamlist.CommonField;
import org.talsalor.scoring.teamlist.TeamInfo;

public class QFModel extends DefaultTableModel {
  private TeamInfo[] data;
  private Vector<Vector<Comparable>> visibleRows = new Vector<Vector<Comparable>>();
  /**
   * Parallel to visibleRows: the team at index i produced row i, which is how the get...At methods
   * find a row's team.
   */
  private Vector<TeamInfo> visibleTeams = new Vector<TeamInfo>();
  private Vector<CommonField> cols = new Vector<CommonField>();

  public QFModel(final TeamInfo[] data) {
    this.data = data;
    cols.clear();
    cols.clear();
    cols.addAll(Arrays.asList(QuickFind.displayFields));
    search("");
  }

  /**
   * Only swaps the source array; the shown rows stay as they were until search runs again, as
   * QFTable.resetTeams does.
   */
  public void resetTeams(final TeamInfo[] data) {
    this.data = data;
  }

  public void search(final String search) {
    visibleRows.clear();
    visibleTeams.clear();
    for (final TeamInfo t : data) {
      final String member = t.getObject(CommonField.TEAM_NUM).toString();
      // This is a plain, case-sensitive substring match. With the query "12", team numbers 12, 112
      // and 1201 all match, and an empty query keeps every team.
      if (search.length() == 0 || member.indexOf(search) >= 0) {
        final Vector<Comparable> v = new Vector<Comparable>();
        for (final CommonField f : QuickFind.displayFields) {
          v.add(t.getObject(f));
        }
        visibleRows.add(v);
        visibleTeams.add(t);
      }
    }
    setDataVector(visibleRows, cols);
    fireTableDataChanged();
    fireTableStructureChanged();
  }

  public ProbDiv getProbDivAt(final int row) {
    final TeamInfo t = visibleTeams.get(row);
    return t.getProbDiv();
  }

  public Team getTeamAt(final int row) {
    final TeamInfo t = visibleTeams.get(row);
    return t.getTeam();
  }

  public String getTeamInfoStringAt(final int row) {
    // Unlike getTeamAt and getProbDivAt, whose Vector.get throws on a bad row, this returns an
    // empty string for a row outside the model.
    if (row >= 0 && row < getRowCount()) {
      return visibleTeams.get(row).getTeamInfoString();
    }
    return "";
  }
}
