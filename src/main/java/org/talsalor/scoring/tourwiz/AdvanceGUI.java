/*
 * Shows a wizard page for editing advancement rules: a combo picks what the rules are keyed by, a
 * checkbox picks places versus teams, and a two-column table lists each key with a comma-separated
 * threshold string. reinit pulls levels from the TournamentWizard, feeds them to Advancement,
 * selects the stored settings, or level-based rules by place for a new tournament, and rebuilds
 * the table, using default strings for a new tournament. Changing the combo rebuilds the table
 * from the stored rules for the new choice. checkValues ends any edit, rejects the first invalid
 * rule string, and passes the place flag, key choice and row pairs to the wizard. addLevel inserts
 * rows when a level is added.
 */
package org.talsalor.scoring.tourwiz;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

import org.dalvibex.swing.Utils;
import org.dalvibex.swing.ValidatedTable;
import org.dalvibex.swing.Wizard;
import org.dalvibex.swing.WizardProxy;
import org.dalvibex.util.Pair;
import org.dalvibex.util.UserInputWarning;
import org.talsalor.scoring.Advancement;
import org.talsalor.scoring.LevelInfo;
import org.talsalor.scoring.Master;
import org.talsalor.scoring.Navigator;
import org.talsalor.scoring.Prefs;
import org.talsalor.scoring.Problem;
import org.talsalor.scoring.TournamentWizard;

public class AdvanceGUI extends WizardProxy {

    // private components
    private JComboBox cb_advanceBy = new JComboBox(Advancement.byGUIValues());
    private boolean valueAdjusting = false;
    /**
     * debug reads the preference on its first call only and reuses the answer afterwards.
     */
    private boolean debugCheckedPreference = false;
    private boolean debugOutputProgress = false;

    private JCheckBox cb_places = new JCheckBox("Advance N places, rather than N teams");
    private JComboBox cb_pOAdvance = new JComboBox();
    /**
     * Captured once per instance, so the instruction text shows the default as it was when this
     * page was built.
     */
    private String defaultAdvance = Advancement.getDefaultAdvancementString();
    private String instructions = 
        "Enter a comma-separated list of the number of competing teams " +
        "needed to advance N teams.\n\nFor example, enter \"1, 3, 6\" to advance:\n" +
        "    1 team, if one or two teams are competing,\n" +
        "    2 teams, if three to five teams are competing,\n" +
        "    3 teams, if six or more teams are competing.\n\n" +
        "Changing Advancement Rules (above) will reset all values in the table " +
        "below to the default value (currently " + defaultAdvance + ").";
    private JTextArea ta_instr = new JTextArea(instructions);
    /**
     * Declared after the debug flags on purpose: the table's constructor calls debug, and field
     * initializers run in textual order.
     */
    private AdvanceTable advanceTable = new AdvanceTable();
    private JScrollPane sp = new JScrollPane(advanceTable);

    // private methods
    private void debug(String msg) {
        if (!debugCheckedPreference) {
            debugCheckedPreference = true;
            debugOutputProgress = Prefs.hasDebugFeature("advance");
        }
        if (debugOutputProgress) {
            System.out.println("Advance: " + msg);
        }
    }

    public void addLevel(LevelInfo li) {
        advanceTable.addLevel(li);
    }

    /**
     * Column 0 holds the rule key and column 1 the threshold string; adjusting makes doValidate
     * accept anything while the table moves its own selection.
     */
    class AdvanceTable extends JTable implements ValidatedTable {
        boolean adjusting = false;
        JTextField tf = new JTextField();

        // constructor
        public AdvanceTable() {
            debug("in AdvanceTable()");
            // The editor always selects the existing text when editing starts, so typing replaces
            // the value instead of appending to it.
            DefaultCellEditor editor = new DefaultCellEditor(tf) {
                @Override
                public Component getTableCellEditorComponent(JTable table,
                                                             Object value,
                                                             boolean isSelected,
                                                             int row,
                                                             int column) {
                    debug("in getTableCellEditorComponent");
                    Component comp = super.getTableCellEditorComponent(table, value, true, row, column);
                    if (comp instanceof JTextField) {
                        ((JTextField) comp).selectAll();
                    }
                    return comp;
                }
            };
            // Registered for both String and Object so it applies whatever class the model reports
            // for a column.
            setDefaultEditor(String.class, editor);
            setDefaultEditor(Object.class, editor);
            setVisibleRowCount(10);

            debug("leaving AdvanceTable()");
        }

        private void setVisibleRowCount(int count) {
            debug("in setVisiblerowCount(" + count + ")");
            // Height is rows times row height plus margin, e.g. a row height of 16 and margin of 1
            // give 170 pixels for ten rows; the width is kept from the preferred size.
            int maxHeight = count * (getRowHeight() + getRowMargin());
            Dimension dim = getPreferredSize();
            dim.height = maxHeight;
            setPreferredScrollableViewportSize(dim);
            debug("leaving setVisibleRowCount()");
            return;
        }

        @Override
        public JTable getJTable() {
            debug("inandout getJTable()");
            return this;
        }
 
        /**
         * Commits any open edit first, then selects, scrolls to and starts editing the cell with
         * adjusting set so validation does not run on these moves.
         */
        public void resetCurrentCell(int row, int col) {
            debug("in resetCurrentCell(" + row + ", " + col + ")");
            if (isEditing()) {
                getCellEditor().stopCellEditing();
            }
            adjusting = true;
            changeSelection(row, col, false, false);
            scrollRectToVisible(getCellRect(row, col, true));
            editCellAt(row, col);
            adjusting = false;
            debug("leaving resetCurrentCell()");
            return;
        }

        @Override
        public void setCurrentCell(int row, int col) {
            debug("in setCurrentCell(" + row + ", " + col + ")");
            resetCurrentCell(row, col);
            Utils.requestFocus(AdvanceTable.this);
            debug("leaving setCurrentCell()");
            return;
        }

        @Override
        public boolean anyFieldsModifiable() {
            debug("inandout anyFieldsModifiable()");
            return getRowCount() > 0;
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            debug("inandout isCellEditable(" + row + ", " + col + ")");
            // Only the rule column can be edited; the model built in resetTable enforces the same
            // rule with column > 0.
            return col == 1;
        }

        @Override
        public boolean doValidate(int row, int col) {
            debug("in doValidate(" + row + ", " + col + ")");
            // An empty entry is accepted here, whereas checkValues applies Advancement.isValid to
            // every row without that exception.
            if (!adjusting && (col == 1)) {
                if (isEditing()) {
                    getCellEditor().stopCellEditing();
                }
                String entry = getValueAt(row, col).toString().trim();
                if ((entry.length() == 0) || Advancement.isValid(entry)) {
                    debug("leaving doValidate(): true");
                    return true;
                } else {
                    Utils.showWarningMessage(
                            advanceTable,
                            "Data Entry Error",
                            "Invalid advancement string: " + entry +
                                    "\n\nPlease enter an increasing series of positive integers," +
                                    "\nseparated by commas.");
                    debug("leaving doValidate(): false");
                    return false;
                }
            } else {
                debug("leaving doValidate(): true");
                return true;
            }
        }

        public void resetTable() {
            resetTable(false);
        }

        // This code needs more modularization.
        public void addLevel(LevelInfo newLevel) {
            // For LEVEL, the new row is inserted just after the row of the default level that
            // shares its competition level, copying that row's rule; e.g. with rows A, B, C and a
            // match on B at row 1, row becomes 2 and the new row sits between B and C. If no
            // default level matches, row stays 0 and the row goes first with the default string;
            // if the name is not in the table, the loop leaves row at the row count and the row is
            // appended.
            Advancement.By by = (Advancement.By) cb_advanceBy.getSelectedItem();

            DefaultTableModel tm = (DefaultTableModel) AdvanceTable.this.getModel();
            String[] newRule = new String[2];
            int row = 0;
            String oldAdvancementRule;
            String existingChalLevelName;

            switch (by) {
                case LEVEL:
                    String defaultLevelName = null;
                    for (LevelInfo li : LevelInfo.getDefaultLevels()) {
                        if (li.getCompetitionLevel().equals(newLevel.getCompetitionLevel())) {
                            defaultLevelName = li.getLongName();
                            break;
                        }
                    }

                    oldAdvancementRule = Advancement.getDefaultAdvancementString();
                    if (defaultLevelName != null) {
                        for (row = 0; row < tm.getRowCount(); row++) {
                            if (tm.getValueAt(row, 0).equals(defaultLevelName)) {
                                oldAdvancementRule = (String) tm.getValueAt(row, 1);
                                row++;
                                break;
                            }
                        }
                    }

                    newRule[0] = newLevel.getLongName();
                    newRule[1] = oldAdvancementRule;

                    tm.insertRow(row, newRule);
                    break;
                // For CHAL_LEV, one row is added per challenge, placed after the row named
                // "challenge / level display name" with its rule copied, or appended with the
                // default string when none matches.
                case CHAL_LEV:
                    String newLevelDisplayName = Master.display_levels[newLevel.getCompLevelNum()];
                    for (Problem p : Problem.getEveryChallenge(true)) {
                        newRule[0] = Advancement.createChalLevKey(p, newLevel);
                        newRule[1] = Advancement.getDefaultAdvancementString();

                        existingChalLevelName = p.getDisplayName() + " / " + newLevelDisplayName;
                        row = 0;
                        for (row = 0; row < tm.getRowCount(); row++) {
                            if (tm.getValueAt(row, 0).equals(existingChalLevelName)) {
                                newRule[1] = (String) tm.getValueAt(row, 1);
                                row++;
                                break;
                            }
                        }
                        // insertRow copies the array into a new row, so reusing newRule on the
                        // next iteration does not change rows already inserted.
                        tm.insertRow(row, newRule);
                    }
                    break;
                // Any other By value adds no rows.
                default:
                    break;
            }
        }

        /**
         * defaults is unboxed, so it must not be null; true fills every rule with the default
         * string, false loads the stored rule for each key.
         */
        public void resetTable(Boolean defaults) {
            debug("in resetTable()");
            adjusting = true;

            Advancement.By by = (Advancement.By) cb_advanceBy.getSelectedItem();

            // Header columns.
            String[] header = new String[] { by.getHeader(), "Teams Competing" };

            // Data columns.
            List<String> keys = Advancement.getAdvancementKeys(by);
            String[][] data = new String[keys.size()][2];
            int count = 0;
            for (String key : keys) {
                data[count][0] = key;
                if (defaults) {
                    data[count][1] = Advancement.getDefaultAdvancementString();
                } else {
                    data[count][1] = Advancement.getAdvancementInfo(by, key);
                }
                count++;
            }

            // Each call installs a fresh model, discarding unsaved edits in the old one.
            setModel(new DefaultTableModel(data, header) {
                @Override
                public boolean isCellEditable(int row, int column) {
                    // Only the competing column is editable.
                    return column > 0;
                }
                @Override
                public Class getColumnClass(int column) {
                    return String.class;
                }
            });

            setEnabled(true);
            setRowSelectionAllowed(false);
            setColumnSelectionAllowed(false);
            setCellSelectionEnabled(true);

            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            // Turn off redundant calls.
            adjusting = false;
            // adjusting is cleared before the navigator is set up and the first rule cell is
            // focused; resetCurrentCell sets it again for its own moves.
            Navigator.setupDefaultNavigator(this);

            // ready, set, go
            resetCurrentCell(0, 1);
            debug("leaving resetTable()");
            return;
        }

        @Override
        public void addMouseListener(MouseListener listener) {
            debug("in addMouseListener()");
            if (!(listener instanceof Navigator)) {
                debug("leaving addMouseListener(): not Navigator");
                return;
            }

            super.addMouseListener(listener);
            debug("leaving addMouseListener()");
            return;
        }

        /**
         * Returns the key and rule string of one row; both columns hold Strings from the model.
         */
        Pair<String, String> getAdvanceRule(int row) {
            debug("inandout getAdvanceRule(" + row + ")");
            return new Pair<String, String>((String) getValueAt(row, 0), (String) getValueAt(row, 1));
        }
    }

    // public methods
    @Override
    public boolean isNextAllowed() {
        // Always allowed; rules are checked when checkValues runs.
        debug("inandout isNextAllowed()");
        return true;
    }

    /*
     * JPanel layout:
     *
     * Advancement Rules Selected [cb_advance]
     *
     * [ ] Advance N places, rather than N teams
     *
     * [instr] A multi-line set of instructions pertaining to this screen.
     *
     * [advanceTable____][Teams Competing]{scrolling advance table display}
     */
    public AdvanceGUI(Wizard wizard, String title) {
        // Builds the layout; the combo listener rebuilds the table from stored rules for the
        // chosen key type.
        super(wizard, title);
        debug("in AdvanceGUI(<wizard>, \"" + title + "\")");

        JPanel mainPanel = new JPanel(new MigLayout("fillx", "", ""));

        final JLabel label = new JLabel("Advancement Rules Selected ");

        // When the value of the advancement rules combobox changes, the
        // underlying table must change as well.
        cb_advanceBy.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                debug("inandout AdvanceGUI.actionPerformed()");
                advanceTable.resetTable();
            }
        });

        mainPanel.add(label, "center, span, split 2");
        mainPanel.add(cb_advanceBy, "left, wrap");
        mainPanel.add(cb_places, "span, gaptop 5px, center, wrap");

        ta_instr.setLineWrap(true);
        ta_instr.setWrapStyleWord(true);
        ta_instr.setEditable(false);
        ta_instr.setBackground(label.getBackground());
        ta_instr.setForeground(label.getForeground());
        ta_instr.setBorder(BorderFactory.createLoweredBevelBorder());
        ta_instr.setCaretPosition(0);
        ta_instr.setBorder(label.getBorder());
        mainPanel.add(ta_instr, "gaptop 10px, growx, span, wrap");

        // Add the advance table and don't let it push the bottom edge into the top of the 
        // WizardGUI buttons.
        mainPanel.add(sp, "gaptop 10px, growx, growy, pushy 200, span, wrap");

        setComponent(mainPanel);

        cb_advanceBy.requestFocusInWindow();

        debug("leaving AdvanceGUI()");
        return;
    }

    /**
     * Nothing to undo here; values reach the wizard only in checkValues.
     */
    @Override
    public void revertValues() {
        // Purposefully left blank.
    }

    /**
     * Nothing to store here; checkValues hands the values to the wizard.
     */
    @Override
    public void setValues() {
        // Purposefully left blank.
    }

    @Override
    public void reinit() {
        debug("in reinit()");

        if (! (getWizard() instanceof TournamentWizard)) {
            throw new RuntimeException("AdvanceGUI called outside TournamentWizard");
        }
        TournamentWizard tourwiz = (TournamentWizard) getWizard();
        Boolean newTour = tourwiz.getBooleanProperty("start.newTournament");

        // get default and loaded levels.
        List<LevelInfo> levels = tourwiz.getLevels();

        // Levels are reset before reading the key type and rebuilding, so the table keys reflect
        // the current levels.
        Advancement.resetLevels(levels);

        valueAdjusting = true;
        Advancement.By by = Advancement.getBy();
        if (by == Advancement.By.NOT_SET) {
            by = Advancement.By.LEVEL;
        }
        // Setting the combo can rebuild the table through its listener from stored values, so the
        // resetTable(newTour) call at the end decides the final contents.
        cb_advanceBy.setSelectedItem(by);
        cb_places.setSelected(Advancement.getAdvanceByPlace());
        // A new tournament always starts with level-based rules counted by place, whatever was
        // stored.
        if( newTour ) {
            cb_advanceBy.setSelectedItem(Advancement.By.LEVEL);
            cb_places.setSelected(true);
        }

        valueAdjusting = false;

        advanceTable.resetTable(newTour);

        debug("leaving reinit()");
        return;
    }

    @Override
    public void checkValues() throws Exception {
        debug("in checkValues()");

        if (advanceTable.isEditing()) {
            advanceTable.getCellEditor().stopCellEditing();
        }

        TournamentWizard wiz = (TournamentWizard) getWizard();

        int rowCount = advanceTable.getRowCount();

        List<Pair<String, String>> list = new ArrayList<Pair<String, String>>();

        for (int i = 0; i < rowCount; i++) {
            Pair<String, String> pair = advanceTable.getAdvanceRule(i);
            if (! Advancement.isValid(pair.getSecond())) {
                throw new UserInputWarning("Advancement rule " + pair.getSecond() + " is invalid.");
            }
            list.add(pair);
        }

        wiz.setAdvanceByPlace(cb_places.isSelected());
        wiz.setAdvanceBy((Advancement.By) cb_advanceBy.getSelectedItem());
        wiz.setAdvanceRules(list);

        debug("leaving checkValues()"); 
        return;
    }

    /**
     * Shows the page alone in a frame with no wizard; reinit is never called, so the table has no
     * rows.
     */
    public static void main(String[] args) {
        JFrame frame = new JFrame("AdvanceGUI");
        AdvanceGUI wiz = new AdvanceGUI(null, "AdvanceGUI");
        frame.add(wiz.getComponent());

        frame.setSize(800, 600);
        frame.pack();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);
        return;
    }
}
