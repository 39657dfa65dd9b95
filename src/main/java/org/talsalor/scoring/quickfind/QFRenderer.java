package org.talsalor.scoring.quickfind;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.talsalor.scoring.Master;
import org.talsalor.scoring.PrefName;
import org.talsalor.scoring.Prefs;
import org.talsalor.scoring.Problem;
import org.talsalor.scoring.QuickFind;

/**
 * Cell renderer for the Quick Find table. Each column is aligned as its
 * field is in the team list, and the teams are shown in their challenge
 * colors when those are in use.
 */
public class QFRenderer extends DefaultTableCellRenderer {
  private QFModel model;

  public QFRenderer(final QFModel model) {
    this.model = model;
  }

  @Override
  public Component getTableCellRendererComponent(final JTable table, final Object value,
      final boolean isSelected, final boolean hasFocus, final int row, final int column) {
    final JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected,
        hasFocus, row, column);
    label.setHorizontalAlignment(QuickFind.fieldAt(table.convertColumnIndexToModel(column))
        .getHorizontalAlignment());
    if (!isSelected) {
      label.setForeground(table.getForeground());
      label.setBackground(table.getBackground());
      if (Prefs.getBooleanProperty(PrefName.USE_CHALLENGE_COLORS)) {
        final Problem p = model.getTeamAt(row).getProblem();
        label.setForeground(Master.getForeground(p, label.getForeground()));
        label.setBackground(Master.getBackground(p, label.getBackground()));
      }
    }
    return label;
  }
}
