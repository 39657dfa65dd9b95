/*
 * A read-only table with single-row selection over a QFModel. Searching and resetting clear state
 * and refilter through the model, and the get...At methods map rows to teams. Tooltips show a
 * row's team info string as HTML.
 */
package org.talsalor.scoring.quickfind;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import org.dalvibex.swing.TableColumnPacker;
import org.talsalor.scoring.ProbDiv;
import org.talsalor.scoring.Team;
import org.talsalor.scoring.teamlist.TeamInfo;

public class QFTable extends JTable {
  private QFModel model;
  private TableColumnPacker packer = new TableColumnPacker(this);

  private static final Dimension INTER_CELL_SPACING = new Dimension(2,1);

  public QFTable(final TeamInfo[] t) {
    super();
    setCellSelectionEnabled(false);
    setColumnSelectionAllowed(false);
    setRowSelectionAllowed(true);
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // The model is assigned before the renderer is built, because the renderer is handed the same
    // model.
    setModel(model = new QFModel(t));
    setDefaultRenderer(Object.class, new QFRenderer(model));
    setBorder(BorderFactory.createLoweredBevelBorder());
  }

  public void resetTeams(final TeamInfo[] t) {
    model.resetTeams(t);
    // Refilters with an empty query so every team of the new array is shown.
    model.search("");
  }

  @Override
  public boolean isCellEditable(final int row, final int col) {
    return false;
  }

  public Team getTeamAt(final int row) {
    return model.getTeamAt(row);
  }

  public ProbDiv getProbDivAt(final int row) {
    return model.getProbDivAt(row);
  }

  public void search(final String text) {
    // Clears the selection before the rows change, so a selected index cannot end up pointing at a
    // different team after filtering.
    clearSelection();
    model.search(text);
  }

  public void sizeColumns() {
    setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);
    packer.packColumns();
  }

  @Override
  public String getToolTipText(final MouseEvent event) {
    final java.awt.Point p = event.getPoint();
    final int row = rowAtPoint(p);
    if (row < 0) {
      return "";
    }
    String tip = model.getTeamInfoStringAt(row);
    // The & must be escaped first; otherwise the & in the &lt; and &gt; added next would become
    // &amp;.
    tip = tip.replaceAll("&", "&amp;");
    tip = tip.replaceAll("<", "&lt;");
    tip = tip.replaceAll(">", "&gt;");
    // Here ^ is the regex start anchor, so <HTML> is put once at the front; a tip "a<b" becomes
    // "<HTML>a&lt;b".
    tip = tip.replaceAll("^", "<HTML>");
    tip = tip.replaceAll("\n", "<BR>\n");
    return tip;
  }
}
