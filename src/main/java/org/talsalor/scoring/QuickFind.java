/*
 * Shows a modal search window that lists every team from the main team list, filters the table as
 * the user types a team number, and lets a keyboard shortcut open the TC or IC score dialog for
 * the chosen row. showDialog builds a new dialog on each call. displayDialog then clears the
 * search, reloads the teams and binds the shortcuts before showing it. The score listeners take
 * the selected row or, if nothing is selected, the only remaining row. They pass that team to its
 * problem division's score dialog and bring the main frame forward.
 */
package org.talsalor.scoring;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import org.dalvibex.swing.BoxAdapter;
import org.dalvibex.swing.BoxPanel;
import org.dalvibex.swing.ButtonPanel;
import org.dalvibex.swing.Catcher;
import org.dalvibex.swing.SearchBox;
import org.dalvibex.swing.Utils;
import org.dalvibex.swing.event.SearchAdapter;
import org.dalvibex.swing.event.SearchEvent;
import org.talsalor.scoring.quickfind.QFTable;
import org.talsalor.scoring.scores.ScoreDialog;
import org.talsalor.scoring.teamlist.CommonField;
import org.talsalor.scoring.teamlist.STeamList;

public class QuickFind extends JDialog {
    /**
     * Holds the most recent dialog; showDialog replaces it on every call rather than reusing it.
     */
    static QuickFind instance = null;
    SearchBox searchBox;
    JPanel main;
    JScrollPane sp;
    QFTable qfTable;
    JFrame parent;

    /**
     * Column order of the quick-find table: column 0 is the challenge and column 3 the school.
     */
    public static CommonField displayFields[] = new CommonField[] { CommonField.T_CHALLENGE, CommonField.LEVEL,
            CommonField.TEAM_NUM, CommonField.SCHOOL };

    /**
     * There is no range check, so a column outside 0 to 3 throws ArrayIndexOutOfBoundsException.
     */
    public static CommonField fieldAt(int column) {
        return displayFields[column];
    }

    private QuickFind(JFrame parent) {
        super(parent);
        this.parent = parent;
        setModal(true);
        setVisible(false);
        setTitle("Quick Find");
        main = new JPanel(new BorderLayout());
        JPanel top = BoxPanel.createVerticalBox();
        JPanel row1 = BoxPanel.createHorizontalBox();
        row1.add(Box.createHorizontalGlue());
        row1.add(new JLabel("Team Number: "));
        // The Escape keystroke is handed to the search box; displayDialog also binds Escape on the
        // dialog's components to clearSearch.
        row1.add(searchBox = new SearchBox(12, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0)));
        row1.add(Box.createHorizontalGlue());
        top.add(row1);
        String mask = Utils.getMenuMaskText();
        JLabel label = new JLabel(
                "Select team, then type " + mask + "-T (TC) or " + mask + "-I (IC) to enter scores.", JLabel.CENTER);
        label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        top.add(new BoxAdapter(label, true));
        main.add(top, BorderLayout.NORTH);
        // The table starts with all teams, and displayDialog reloads them from the main list each
        // time the dialog is shown.
        qfTable = new QFTable(STeamList.getMainInstance().getAllTeams());
        sp = new JScrollPane(qfTable);
        main.add(sp, BorderLayout.CENTER);
        JButton ok = new JButton("Close");
        ButtonPanel bp = new ButtonPanel(ok);
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        main.add(bp, BorderLayout.SOUTH);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setContentPane(main);
        // ignore a leading brace before searching
        searchBox.addSearchListener(new SearchAdapter() {
            public void searchTextChanged(SearchEvent e) {
                String text = searchBox.getSearchText();
                // Only one leading brace is dropped, so "{123" searches for "123" while "{{123"
                // still searches for "{123".
                if (text.startsWith("{") || text.startsWith("}")) {
                    text = text.substring(1);
                }

                qfTable.search(text);
            }
        });
        pack();
    }

    public void displayDialog() {
        searchBox.clearSearch();
        qfTable.resetTeams(STeamList.getMainInstance().getAllTeams());
        qfTable.sizeColumns();
        pack();
        Utils.centerWindow(this);
        // Shortcuts are registered on every display, after the table and search box exist; see
        // registerKey.
        registerKey(KeyStroke.getKeyStroke(KeyEvent.VK_T, Utils.getMenuMask()), doTc);
        registerKey(KeyStroke.getKeyStroke(KeyEvent.VK_I, Utils.getMenuMask()), doIc);
        registerKey(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), clearSearch);
        Utils.requestFocus(searchBox);
        // The dialog is modal, so setVisible(true) blocks until it is hidden, and the parent keeps
        // the busy cursor for the whole time the dialog is open.
        Utils.setBusyCursor(parent);
        setVisible(true);
        Utils.resetBusyCursor(parent);
    }

    public static void showDialog(JFrame parent) {
        instance = new QuickFind(parent);
        instance.displayDialog();
    }

    /**
     * Binds the key on the panel, the table and the search box with
     * WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so the shortcut fires whichever of them, or a child of
     * the panel, holds focus.
     */
    private final void registerKey(KeyStroke key, ActionListener listener) {
        registerKey(main, key, listener);
        registerKey(qfTable, key, listener);
        registerKey(searchBox, key, listener);
    }

    private final void registerKey(JComponent c, KeyStroke key, ActionListener listener) {
        // Removes any earlier binding first, since displayDialog registers the same keys again
        // each time it runs.
        c.unregisterKeyboardAction(key);
        c.registerKeyboardAction(listener, key, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }
    
    /**
     * Action for the TC shortcut (isTC true) or the IC shortcut; one instance of each is created
     * as a field below.
     */
    class QFScoreListener implements ActionListener {
        boolean isTC;

        public QFScoreListener(boolean isTC) {
            this.isTC = isTC;
        }

        public void actionPerformed(ActionEvent e) {
            int row = qfTable.getSelectedRow();
            // With no selection, the last row is used only when exactly one row is shown: 0 rows
            // gives -1 and "No team selected", 3 rows gives 2 and the "more than one" message, and
            // 1 row gives 0 and scoring proceeds.
            if (row < 0) {
                row = qfTable.getRowCount() - 1;
                if (row < 0) {
                    Utils.showInfoMessage("No team selected.");
                    return;
                } else if (row > 0) {
                    Utils.showInfoMessage("More than one team matches.\nEither narrow your search or\nmanually select a team.");
                    return;
                }
            }
            try {
                Team team = qfTable.getTeamAt(row);
                ProbDiv pd = qfTable.getProbDivAt(row);
                ScoreDialog dialog = pd.getScoreDialog(isTC);
                dialog.scoreTeam(team, true);
                // After scoring, the database is resynced and the main frame is restored by
                // clearing only the ICONIFIED bit of its extended state.
                STeamList.resyncDatabase();
                parent.setVisible(true);
                parent.setExtendedState(parent.getExtendedState() & (~JFrame.ICONIFIED));
                Utils.requestFocus(parent);

            } catch (Throwable err) {
                Catcher.getInstance().showDialog(err);
            }
            setVisible(false);
        }
    }

    /**
     * Instance initializers run before the constructor body, so these listeners exist before
     * displayDialog registers them.
     */
    QFScoreListener doTc = new QFScoreListener(true);
    QFScoreListener doIc = new QFScoreListener(false);
    ActionListener clearSearch = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            searchBox.clearSearch();
        }
    };
}
