/*
 * Shows each distinct challenge value found in the loaded team rows beside the challenge it will
 * be treated as, and lets the user correct that pairing. reinit reads the team rows, header and
 * column map from the TournamentWizard, collects the values in the challenge column and guesses a
 * match for each through chalMap. The MappingTable shows file value and guessed Challenge, with
 * the right column edited through a combo box of every known challenge. checkValues turns the
 * final rows into a map from file value to Problem and hands it back to the wizard, so reinit must
 * have filled the table first.
 */
package org.talsalor.scoring.tourwiz;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

import org.dalvibex.swing.TableColumnPacker;
import org.dalvibex.swing.Utils;
import org.dalvibex.swing.Wizard;
import org.dalvibex.swing.WizardProxy;
import org.talsalor.scoring.Problem;
import org.talsalor.scoring.TournamentWizard;
import org.talsalor.scoring.teamlist.CommonField;

public class MapChallengesPanel extends WizardProxy
{
    /**
     * Distinct challenge values from the file, sorted and compared ignoring case; rebuilt on each
     * reinit.
     */
    Set<String> userChallenges;
    /**
     * Every selectable challenge, ordered by Challenge.compareTo so the IGNORED entry comes last;
     * feeds the table's combo box in that order.
     */
    Set<Challenge> validChallenges;
    MappingTable mapTable;
    JScrollPane sp;

    /**
     * Index of the team column mapped to T_CHALLENGE; it stays -1 until reinit finds one, and when
     * several columns map to it the last one wins.
     */
    int chalInd = -1;
    List<String> teamHeader;
    List<String[]> teamData;

    Map<CommonField, String> fieldMap;

    public MapChallengesPanel(Wizard wizard, String title)
    {
        super(wizard, title);

        validChallenges = new TreeSet<Challenge>();
        validChallenges.add(noChallenge);
        for (Problem p : Problem.getEveryChallenge(true)) {
            validChallenges.add(new Challenge(p));
        }

        JTextArea ta = new JTextArea("The left column in the table below contains "+
                "the unique challenge names found in the data file.  The right " +
                "column in the table below shows the actual challenge that will " +
                "map to each name.\n\n" +

                "The word \"IGNORED\" appears on values that couldn't be mapped " +
                "to a challenge name and the teams using that challenge name will " +
                "be ignored on input. Click on the word \"IGNORED\" and select a " +
                "challenge, if you wish to map the unrecognized spreadsheet value " +
                "to a challenge.\n\n" +

                "Verify the mapping below, changing values so that the mapping is " +
                "correct.  Press \"Finish\"" +
                "on the bottom of this panel when you are ready to load the teams.");
        JPanel mainPanel = new JPanel(new MigLayout("fillx", "", ""));
        JLabel l = new JLabel(" ");
        ta.setLineWrap(true);
        ta.setWrapStyleWord(true);
        ta.setEditable(false);
        ta.setCaretPosition(0);
        ta.setBackground(l.getBackground());
        ta.setForeground(l.getForeground());
        ta.setBorder(l.getBorder());
        mainPanel.add(ta, "gapleft 10px, gapright 10px, gapbottom 10px, growx, span, wrap");
        mapTable = new MappingTable();
        sp = new JScrollPane(mapTable);
        mainPanel.add(sp, "growy, pushy 200, span, center, wrap");

        sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        setComponent(mainPanel);
    }

    /**
     * Nothing to revert or store here; the table is rebuilt from the wizard by reinit and read
     * back in checkValues.
     */
    @Override
    public void revertValues()
    {
    }

    @Override
    public void setValues()
    {
    }

    /**
     * Lookup from normalized name to Challenge, filled as a side effect of each Challenge
     * constructor. A key claimed by two problems keeps the later one. These initializers run
     * before the constructor body, so the map already exists when the constructor creates
     * Challenges.
     */
    private Map<String, Challenge> chalMap = new HashMap<String, Challenge>();
    /**
     * Shared entry for unmatched names, shown as IGNORED; its null Problem registers no keys.
     */
    private Challenge noChallenge = new Challenge(null);

    /**
     * Falls back to noChallenge rather than null, so every table row starts with a value the combo
     * box can show.
     */
    private Challenge findChallenge(String name)
    {
        Challenge c = chalMap.get(keyName(name));
        return (c == null) ? noChallenge : c;
    }

    /**
     * Drops every non-word character and lowercases, so "Robot Game!" and "robot-game" both become
     * "robotgame" and match the same entry.
     */
    private static String keyName(String name) {
        return name.replaceAll("\\W", "").toLowerCase();
    }

    /**
     * Wraps a Problem for the combo box, which labels items with toString, and registers every
     * name the problem answers to in chalMap.
     */
    class Challenge implements Comparable
    {
        private Problem p;
        public Challenge(Problem p) {
            this.p = p;
            if (p != null) {
                chalMap.put(MapChallengesPanel.keyName(p.getName()), this);
                chalMap.put(MapChallengesPanel.keyName(p.getDisplayName()), this);
                chalMap.put(MapChallengesPanel.keyName(p.getCode()), this);

                for (String s : p.getAlternateImportNames()) {
                    chalMap.put(MapChallengesPanel.keyName(s), this);
                }
            }
        }
        public String toString() {
            return ((p == null) ? "-- IGNORED --" : p.getDisplayName());
        }
        public Problem getProblem() { return p; }
        /**
         * Orders by display name, case-sensitively, with the null-problem entry after all others.
         * Two challenges with equal display names compare as 0, so a TreeSet keeps only the first
         * of them.
         */
        public int compareTo(Object o)
        {
            Challenge c = (Challenge)o;
            if ((c.p == null) && (p == null)) {
                return 0;
            } else if (c.p == null) {
                return -1;
            } else if (p == null) {
                return 1;
            } else {
                return p.getDisplayName().compareTo(c.p.getDisplayName());
            }
        }
    }

    /**
     * Two-column table of file value against chosen Challenge; it stays disabled until resetModel
     * gives it rows.
     */
    class MappingTable extends JTable {
        private DefaultTableModel model;
        private Vector<String> colnames;
        private Vector<Vector<String>> data;
        String[] header = { "Challenge from file", "Maps to challenge" };

        public MappingTable() {
            setModel(new DefaultTableModel(null, header));
            setVisibleRowCount(10);
            setEnabled(false);

            // One combo box, filled in validChallenges' sorted order, edits every cell whose
            // column class is Challenge.
            JComboBox box = new JComboBox();
            for (Challenge c : validChallenges) {
                box.addItem(c);
            }
            setDefaultEditor(Challenge.class, new DefaultCellEditor(box));
            init();
        }
        /**
         * Swaps in a fresh model for the given rows, sizes the columns and view, scrolls to the
         * top and enables editing.
         */
        public void resetModel(Vector dataVec) {
            final Vector<String> hdrVec = new Vector<String>(Arrays.asList(header));
            // Only the right column can be edited; the file values stay fixed.
            setModel(model = new DefaultTableModel(dataVec, hdrVec) {
                public boolean isCellEditable(int row, int column) {
                    return column == 1;
                }
            });
            revalidate();
            model.fireTableStructureChanged();
            model.fireTableDataChanged();

            // Columns are packed while auto-resize is on, then auto-resize is switched off so the
            // packed widths are kept.
            setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
            new TableColumnPacker(this).packColumns();
            setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

            setVisibleRowCount(10);
            scrollRectToVisible(getCellRect(0, 0, true));
            changeSelection(0, 0, false, false);

            setEnabled(true);
            init();
        }
        private void setVisibleRowCount(int count)
        {
            // Viewport height is row count times row pitch, for example 10 rows of height 16 with
            // margin 1 give 170 pixels; the width stays the table's preferred width.
            int maxHeight = count * (getRowHeight() + getRowMargin());
            Dimension dim = getPreferredSize();
            dim.height = maxHeight;
            setPreferredScrollableViewportSize(dim);
        }

        private void init()
        {
            setRowSelectionAllowed(false);
            setColumnSelectionAllowed(false);
            setCellSelectionEnabled(false);
        }

        /**
         * Returning Challenge.class for column 1 is what routes those cells to the combo-box
         * editor registered in the constructor.
         */
        public Class getColumnClass(int col)
        {
            return ((col == 1) ? Challenge.class : String.class);
        }

    }

    @Override
    public boolean mayFinish() {
        return true;
    }

    /**
     * Rebuilds the table from the wizard's current team rows, header and column map, so those must
     * already be set on the wizard.
     */
    public void reinit()
    {
        TournamentWizard wiz = (TournamentWizard)getWizard();
        teamData = wiz.getTeamsToLoad();

        Map<String, CommonField> colMap = wiz.getColumnMap();
        int i = 0;
        for (String s : wiz.getTeamHeader()) {
            CommonField f = colMap.get(s);
            if (f != null && f.equals(CommonField.T_CHALLENGE)) {
                chalInd = i;
            }
            i++;
        }

        // Keyed by normalized name, so spellings that differ only in punctuation, spacing or case
        // collapse into one entry; the last row seen supplies the spelling shown.
        Map<String, String> userKeys = new HashMap();
        for (i = 0; i < teamData.size(); i++) {
            String[] tdata = teamData.get(i);
            // Rows too short to reach the challenge column are skipped.
            if (tdata.length > chalInd) {
                userKeys.put(keyName(tdata[chalInd]), tdata[chalInd]);
            }
        }

        // Sorts ignoring case, and values equal ignoring case are kept once.
        userChallenges = new TreeSet<String>(new Comparator<String>() {
            public int compare(String s1, String s2) {
                return s1.toLowerCase().compareTo(s2.toLowerCase());
            }
            public boolean equals(Object o) {
                return false;
            }
        });
        userChallenges.addAll(userKeys.values());

        Vector<Vector> dataVec = new Vector<Vector>();
        for (String s : userChallenges)
        {
            Vector<Object> itemVec = new Vector<Object>();
            itemVec.add(Utils.cast(s));
            // Pre-selects the best guess; a value with no match starts as IGNORED.
            itemVec.add(Utils.cast(findChallenge(s)));

            dataVec.add(itemVec);
        }
        mapTable.resetModel(dataVec);
    }

    @Override
    public void checkValues() throws Exception
    {
        // Commits a combo choice still being edited; otherwise getValueAt would return the value
        // from before that edit.
        if (mapTable.isEditing()) {
            mapTable.getCellEditor().stopCellEditing();
        }
        Map<String, Problem> challengeMap = new HashMap<String, Problem>();
        for (int i = 0; i < mapTable.getRowCount(); i++) {
            // Keys go through Utils.fixName, and a row left as IGNORED stores a null Problem. When
            // two rows give the same key, the later row wins.
            String userValue = Utils.fixName(mapTable.getValueAt(i, 0).toString());
            Challenge challenge = (Challenge)mapTable.getValueAt(i, 1);
            Problem p = challenge.getProblem();
            challengeMap.put(userValue, p);
        }
        TournamentWizard wiz = (TournamentWizard)getWizard();
        wiz.setChallengeMap(challengeMap);
    }
}
