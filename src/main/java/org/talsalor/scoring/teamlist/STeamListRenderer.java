/*
 * Paints each team-list cell through one reused label, choosing the content from the column's
 * field and the colors by a fixed order of precedence. It looks up the field through the model
 * column index and the team through the row, so it must share its model with the table. Boolean
 * fields show a checked or unchecked icon in place of text, and other fields use the preferred
 * table font. Colors depend on selection, the team's issue flag and status, and several
 * preferences read on every paint, so a changed preference shows on the next repaint.
 */
package org.talsalor.scoring.teamlist;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

import org.dalvibex.swing.RowBorder;
import org.dalvibex.swing.Utils;
import org.talsalor.data.CBoolean;
import org.talsalor.scoring.Master;
import org.talsalor.scoring.PrefName;
import org.talsalor.scoring.Prefs;
import org.talsalor.scoring.Problem;
import org.talsalor.scoring.Team;

/**
* Cell renderer for the team list table.
* Draws the various elements of the table.
*/
public class STeamListRenderer extends DefaultTableCellRenderer
  {
    STeamListModel model;
    /**
     * The normal border's 2-pixel empty padding matches the 2-pixel focus line, so cell text keeps
     * its place when focus moves.
     */
    Border normalBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2),
        selBorder = new RowBorder(Color.black, 2),
        cellBorder = BorderFactory.createLineBorder(Color.black, 2);
    Icon check = Utils.loadImageIcon("scoring/tlcheck.gif"),
        uncheck = Utils.loadImageIcon("scoring/tluncheck.gif");
    /**
     * Chooses which IC/TC color preference applies: the all-teams one when true, the team-list one
     * when false.
     */
    boolean allTeams;
    /**
     * Background for odd-numbered rows when stripes are on.
     */
    public static Color STRIPE = new Color(241, 245, 250);

    public STeamListRenderer(STeamListModel model, boolean allTeams)
      {
        this.model = model;
        this.allTeams = allTeams;
      }

    /**
     * Width of the wider of the two icons, so a boolean column fits either state.
     */
    public int iconWidth()
      {
        return(Math.max(check.getIconWidth(), uncheck.getIconWidth()));
      }

    /**
     * Measures a value's text with the normal border. It leaves that text and border set on the
     * renderer until the next cell is rendered.
     */
    public int computeWidth(Object value)
      {
        setText(value.toString());
        setBorder(normalBorder);
        return(getPreferredSize().width);
      }

    private final boolean usingIcTcColors()
      {
        if(allTeams)
            return(Prefs.getBooleanProperty(PrefName.ALL_TEAMS_IC_TC_COLORS));
        else
            return(Prefs.getBooleanProperty(PrefName.TEAM_LIST_IC_TC_COLORS));
      }

    /**
    * every cell is rendered as a label
    */
    public Component getTableCellRendererComponent(JTable table,
      Object value, boolean isSelected, boolean hasFocus, int row, int column)
      {
        JLabel label = (JLabel)super.getTableCellRendererComponent(table,
            String.valueOf(value), isSelected, hasFocus, row, column);
        // The view column is converted because columns may be reordered on screen while the model
        // keeps its own order.
        CommonField field = model.getFieldAt(table.convertColumnIndexToModel(column));
        Team team = model.getTeamAt(row);

        // first, what kind of field is this?
        if(field.getDataType().equals(CBoolean.class))
          {
            label.setText("");
            // A null boolean value shows as unchecked.
            if(value != null && ((CBoolean)value).booleanValue())
                label.setIcon(check);
            else label.setIcon(uncheck);
          }
        else
          {
            // The icon is cleared because the same label is reused for boolean cells too.
            label.setIcon(null);
            label.setFont(Prefs.getFontProperty(PrefName.TABLE_CELL_FONT));
          }
        label.setHorizontalAlignment(field.getHorizontalAlignment());

        // next, set up whether we are in the selected area or not
        if(hasFocus) label.setBorder(cellBorder);
        else if(isSelected) label.setBorder(selBorder);
        else label.setBorder(normalBorder);

        // now set up the interior
        label.setOpaque(true);
        // default
        label.setForeground(table.getForeground());
        label.setBackground(table.getBackground());
        // The first matching case wins: a selected row with an issue shows selection colors, and a
        // team whose status is not OK ignores all color preferences.
        if(isSelected)
          {
            label.setForeground(table.getSelectionForeground());
            label.setBackground(table.getSelectionBackground());
          }
        else if(team.isIssue())
          {
            label.setForeground(Color.white);
            label.setBackground(Color.red);
          }
        // next, what kind of team is it
        else if(team.getStatus() != Team.Status.OK)
          {
            label.setForeground(Color.black);
            label.setBackground(Color.lightGray);
          }
        else if(usingIcTcColors() && (field.isICField() || field.isTCField()))
          {
            if(field.isICField())
              {
                label.setForeground(Prefs.getColorProperty
                    (PrefName.TEAM_LIST_IC_FOREGROUND));
                label.setBackground(Prefs.getColorProperty
                    (PrefName.TEAM_LIST_IC_BACKGROUND));
              }
            else if(field.isTCField())
              {
                label.setForeground(Prefs.getColorProperty
                    (PrefName.TEAM_LIST_TC_FOREGROUND));
                label.setBackground(Prefs.getColorProperty
                    (PrefName.TEAM_LIST_TC_BACKGROUND));
              }
          }
        // with stripes, team number and challenge columns may still use challenge colors
        else if(Prefs.getBooleanProperty(PrefName.TABLE_STRIPES))
          {
            if((field.equals(CommonField.TEAM_NUM)
                || field.equals(CommonField.T_CHALLENGE))
                && Prefs.getBooleanProperty(PrefName.USE_CHALLENGE_COLORS))
              {
                Problem p = team.getProblem();
                label.setForeground(Master.getForeground(p, label.getForeground()));
                label.setBackground(Master.getBackground(p, label.getBackground()));
              }
            else if(row % 2 != 0)
              {
                label.setBackground(STRIPE);
              }
          }
        // without stripes, challenge colors apply to every column
        else if(Prefs.getBooleanProperty(PrefName.USE_CHALLENGE_COLORS))
          {
            Problem p = team.getProblem();
            label.setForeground(Master.getForeground(p, label.getForeground()));
            label.setBackground(Master.getBackground(p, label.getBackground()));
          }
        return(label);
      }
  }
