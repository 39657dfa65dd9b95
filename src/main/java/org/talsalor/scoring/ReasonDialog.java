/*
 * Runs a modal dialog, shared through static fields, where the user edits the comment and optional
 * deduction for one score item of a team. doDialog rebuilds the whole content on each call. It
 * adds a deduction editor when the calculator allows one for the row, or explanatory labels
 * otherwise, and then blocks while the dialog is shown. OK checks the deduction, stores the
 * comment in the DeductionScore and moves the deduction into the row header through
 * updateRowHeader. Callers then read wasOKHit to learn whether anything was saved. createComment
 * builds a timestamped prefix for issue notes.
 */
package org.talsalor.scoring;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.dalvibex.swing.ButtonPanel;
import org.dalvibex.swing.GridPanel;
import org.dalvibex.swing.Utils;
import org.talsalor.scoring.scores.JScoreField;
import org.talsalor.scoring.scores.RowHeader;
import org.talsalor.scoring.scores.ScoreCalc;
import org.talsalor.scoring.scores.ScoreField;

public class ReasonDialog {

    /**
     * One dialog is reused for every call; it is created on first use with that call's parent, and
     * later parents are ignored.
     */
    private static JDialog dialog = null;
    private static JTextArea textArea = null;
    private static Container holdPane = null;
    /**
     * Only OK sets this true; doDialog clears it at the start and Cancel clears it again.
     */
    private static boolean okHit = false;
    private static String comment = null;

    private static ScoreField deductionField = null;
    private static JScoreField deductionEntry = null;

    private static ScoreField calculatorField = null;
    private static JScoreField calculatorEntry = null;

    private static GridPanel gp = null;

    /**
     * calc and rowNum are kept in static fields because updateRowHeader, called from the OK
     * handler, needs them after doDialog has built the dialog.
     */
    private static ScoreCalc calc = null;
    private static int rowNum = -1;

    private static JComboBox cb_type = null;

    private static void createReasonDialog(JDialog parent) {
        dialog = new JDialog(parent, true);
        dialog.setModal(true);
        dialog.setVisible(false);
        // Keeps the dialog hidden after a window close; closing this way leaves okHit false, as
        // Cancel does.
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                dialog.setVisible(false);
            }
        });
        holdPane = dialog.getContentPane();
    }

    /**
     * The onOff flag picks the label: true gives "ISSUE RESOLVED: " and false gives "ISSUE RAISED:
     * ", after the current time and the problem's display name.
     */
    public static String createComment(Problem problem, boolean onOff) {
        return new Time(new Date()).display(false) + " (" + problem.getDisplayName() + "):  "
                + (onOff ? "ISSUE RESOLVED: " : "ISSUE RAISED: ");
    }

    public static void doDialog(JDialog parent, Team team, Problem problem, RowHeader rowHeader,
            DeductionScore score, ScoreCalc calc, int rowNum, int itemNum) {
        ReasonDialog.calc = calc;
        okHit = false;
        ReasonDialog.rowNum = rowNum;
        if (dialog == null) {
            createReasonDialog(parent);
        }

        // The editor is built from the row header's deduction; the header itself is updated only
        // when OK runs updateRowHeader.
        deductionField = new org.talsalor.scoring.scores.ScoreField(rowHeader.getDeduction());
        // Editable only in detail mode and when the calculator allows a deduction on this row;
        // updateRowHeader does nothing when this is false.
        deductionField.setModifiable(calc.isDetail() && calc.canHaveDeduction(rowNum));
        deductionEntry = new JScoreField(deductionField);
        // Refreshes the entry on both focus loss and focus gain, and selects all on gain so typing
        // replaces the old amount.
        deductionEntry.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                deductionEntry.updateScore();
            }

            public void focusGained(FocusEvent e) {
                deductionEntry.updateScore();
                deductionEntry.selectAll();
            }
        });
        deductionEntry.setScore(deductionField);

        dialog.setTitle("Comments for: " + team.getSchool());

        String desc = rowHeader.getText();
        int i;
        // Strips leading spaces only, so "   Theme" becomes "Theme"; tabs and trailing spaces
        // stay.
        for (i = 0; i < desc.length() && desc.charAt(i) == ' '; i++)
            ;
        if (i > 0) {
            desc = desc.substring(i);
        }

        JPanel mainPanel = new JPanel(new BorderLayout());
        StringBuffer buf = new StringBuffer();

        Component[] row1 = { new JLabel("Challenge:", SwingConstants.RIGHT),
                new JLabel(problem.getDisplayName(), SwingConstants.LEFT) };
        Component[] row2 = { new JLabel("Memb Name:", SwingConstants.RIGHT),
                new JLabel(team.getSchool(), SwingConstants.LEFT) };
        Component[] row3 = { new JLabel("Team Number:", SwingConstants.RIGHT),
                new JLabel(team.getPassport().toString(), SwingConstants.LEFT) };
        Component[] row4 = { new JLabel("Score Item:", SwingConstants.RIGHT),
                new JLabel(desc, SwingConstants.LEFT) };

        Icon delIcon = Utils.loadImageIcon("scoring/delicon.png");
        JButton delDedBtn = new JButton(delIcon);
        delDedBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Marks the deduction as not entered rather than zeroing it; updateRowHeader
                // carries that state into the header on OK.
                deductionEntry.setEntered(false);
            }
        });
        delDedBtn.setToolTipText("Delete deduction");
        
        cb_type = new JComboBox<Score.DeductionType>(Score.DeductionType.values());
        // Preselects the unit from the existing deduction, so OK keeps that unit unless the user
        // changes it.
        if (deductionField.isPercentage()) {
            cb_type.setSelectedItem(Score.DeductionType.PERCENT);
        } else {
            cb_type.setSelectedItem(Score.DeductionType.POINTS);
        }
        JPanel pp = new JPanel(new FlowLayout(FlowLayout.LEFT));
        Boolean percentOnly = calc.getSDesc(itemNum).wantsOnlyPercentage();
        pp.add(deductionEntry);
        // For percent-only items the combo box is not added to the panel, but cb_type keeps its
        // preselection and updateRowHeader still reads it.
        if (percentOnly)
            pp.add(new JLabel("%", SwingConstants.RIGHT));
        else
            pp.add(cb_type);
        pp.add(Box.createHorizontalStrut(5));
        pp.add(delDedBtn);
        if (percentOnly)
            pp.add(new JLabel("Percent Only for this item!", SwingConstants.RIGHT));

        Component[] row4a = { new JLabel("Deduction Amount:", SwingConstants.RIGHT), pp };
        boolean[] row4a_exp = { true, false };
        
        String dedCmt1 = "Deductions only allowed on appraised items";
        String dedCmt2 = "A Deduction is not allowed for this item";
        // Later checks override earlier ones: a Conduct Deduction item replaces both messages, and
        // both are blanked when the calculator is modifiable. These labels appear only when no
        // deduction editor is added.
        if (calc.mustMatch(rowNum) == true){
            dedCmt1 = "A Deduction is not allowed on this Objective item";
            dedCmt2 = "";
        }

        if (calc.isDetail() == false) {
            dedCmt1 = "In Summary Mode, activate Modify Conduct Deductions";
            dedCmt2 = "then enter deduction like a normal score and comment here.";
        }
        if (desc.contains("Conduct Deduction")) {
            dedCmt1 = "Conduct Deductions not activated";
            dedCmt2 = "Right Click, F10 or Edit->Modify Conduct Deductions to activate";
            if (calc.isModifiable()) {
                dedCmt1 = "";
                dedCmt2 = "";
            }
        }

        Component[] row4Alta = { new JLabel(dedCmt1, SwingConstants.CENTER), null };
        Component[] row4Altb = { new JLabel(dedCmt2, SwingConstants.CENTER), null };
        Component[] row5 = {
                new JLabel("Enter text for comments to appear on printed score sheets:", SwingConstants.CENTER), null };
        textArea = new JTextArea(10, 40);
        textArea.setLineWrap(true);

        // An existing reason is loaded so the user edits it instead of starting from an empty
        // area.
        if (score.hasReason())
            textArea.setText(score.getReason());
        else
            textArea.setText("");

        JScrollPane sp = new JScrollPane(textArea);
        Component[] mainRow = { sp, null };

        JButton b = new JButton("Clear Comments");
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                textArea.setText("");
            }
        });
        b.setToolTipText("Erase comments");
        Component[] clearRow = { b, null };
        boolean[] clearRow_exp = { false, false };

        gp = new GridPanel();
        gp.addLine(row1);
        gp.addLine(row2);
        gp.addLine(row3);
        gp.addLine(row4);
        // Either the deduction row or the two explanatory labels are added, never both.
        if (calc.canHaveDeduction(rowNum))
            gp.addLine(row4a, row4a_exp);
        else {
            gp.addLine(row4Alta);
            gp.addLine(row4Altb);
        }
        gp.addLine(row5);
        gp.addSeparator();
        gp.addLine(mainRow);
        gp.addLine(clearRow, clearRow_exp);
        gp.addSeparator();
        ButtonPanel bp = new ButtonPanel(ButtonPanel.CENTER);

        b = new JButton("OK");
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String s = textArea.getText();

                // An empty text area is passed to setReason as null instead of as an empty string.
                if (s.length() == 0) {
                    s = null;
                }
                double ded = deductionEntry.getScore().getScoreValue();
                // A negative amount keeps the dialog open with focus back on the entry, and
                // nothing is saved.
                if (ded < 0) {
                    Utils.showUserErrorMessage("Deductions cannot be negative.\n Current deduction value is : " + ded);
                    deductionEntry.requestFocus();
                    return;
                }
                // okHit is set only after both the reason and the deduction have been stored.
                score.setReason(s);
                updateRowHeader(rowHeader, deductionEntry.getScore());
                okHit = true;

                dialog.setVisible(false);
            }
        });
        b.setToolTipText("Save comments and dismiss this screen");
        bp.add(b);
        // Revert is offered only when the score already had a reason; it restores that reason and
        // reloads the header's deduction into the entry.
        if (score.hasReason()) {
            b = new JButton("Revert");
            b.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (score.hasReason())
                        textArea.setText(score.getReason());
                    else
                        textArea.setText("");
                    deductionEntry.getScore().copy(rowHeader.getDeduction());
                    deductionEntry.updateScore();
                }
            });
            b.setToolTipText("Revert to original deduction or comment");
            bp.add(b);
        }

        b = new JButton("Cancel");
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.setVisible(false);
                okHit = false;
            }
        });
        b.setToolTipText("Close window without saving comments or deduction");
        bp.add(b);

        Component[] botRow = { bp, null };
        gp.addLine(botRow);
        dialog.setContentPane(gp);

        dialog.pack();

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
            }
        });

        // The caret goes to the end so new text follows any existing comment.
        textArea.setCaretPosition(textArea.getText().length());
        // Focus starts in the deduction entry when one was added, otherwise in the comment area.
        if (calc.canHaveDeduction(rowNum))
            deductionEntry.requestFocus();
        else
            textArea.requestFocus();

        DiniUtils.checkWindow(dialog);
        // The dialog is modal, so this blocks until OK, Cancel or a window close hides it, after
        // which wasOKHit reports the outcome.
        dialog.setVisible(true);
    }

    /**
     * Copies the edited deduction into the row header and, in USS mode, its scaled form too, then
     * tells the calculator to update the row; a read-only deduction leaves the header untouched.
     */
    protected static void updateRowHeader(RowHeader rowHeader, ScoreField deductionField) {
        if (!deductionField.isModifiable()) {
            return;
        }

        // The unit comes from the combo box, so a PERCENT selection turns the field into a
        // percentage before it is copied.
        deductionField.setPercentage(cb_type.getSelectedItem() == Score.DeductionType.PERCENT);
        rowHeader.getDeduction().copy(deductionField);
        rowHeader.setDeductionType((Score.DeductionType) cb_type.getSelectedItem());
        rowHeader.getDeduction().setModifiable(false);
        // A zero amount counts as not entered, so entering 0 points leaves the header deduction
        // unset.
        rowHeader.getDeduction().setEntered(deductionField.isEntered() && deductionField.getScoreValue() != 0);

        // set Uss scaled Deduction
        if (calc.isUssMode()) {
            // The scaled copy is marked entered only when the original was entered and the scaled
            // value is nonzero.
            ScoreField scaled = calc.scaleDeduction(deductionField, rowNum);
            ScoreField headerScaledDed = rowHeader.getScaledDeduction();
            headerScaledDed.copy(scaled);
            headerScaledDed.setModifiable(false);
            headerScaledDed.setEntered(deductionField.isEntered() && scaled.getScoreValue() != 0);
        }
        calc.updateDeduction(rowHeader, rowNum);
        // Once any deduction is entered, the calculator is switched to show deductions; this
        // method never switches that off.
        if (rowHeader.getDeduction().isEntered() && !calc.isShowingDeductions()) {
            calc.setShowingDeductions(true);
        }
    }

    /**
     * Meaningful only after doDialog returns; true means OK passed its check and saved.
     */
    public static boolean wasOKHit() {
        return okHit;
    }
}
