/*
 * Edits one ScoreDescription inside a dialog. editSDesc records the description, its sibling array
 * and the Problem, rebuilds the id-to-index map, then revert copies every property into the
 * widgets. saveData validates the widget contents and writes them back, throwing an Exception with
 * a user-facing message on bad input. The comprises list is held as two parallel collections,
 * names for display and ids for saving. Soft and hard constraints are different: they are written
 * into the description as soon as they are edited, not when saveData runs.
 */
package org.talsalor.scoring;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.dalvibex.miniXML.XMLUtils;
import org.dalvibex.swing.ArrowPanel;
import org.dalvibex.swing.Catcher;
import org.dalvibex.swing.EasySpinner;
import org.dalvibex.swing.TextFocusListener;
import org.dalvibex.swing.Utils;
import org.dalvibex.util.ValueParser;

/**
 * Callers must call editSDesc before the user touches any widget, because revert, the constraint
 * handlers and saveData all read sdesc and problem. resetConstraints and checkPrompt also need a
 * non-null parent dialog to relayout.
 */
public class SDescScreen extends JPanel {

    /**
     * The description being edited; saveData, editConstraint and the constraint checkboxes write
     * straight into this object.
     */
    private ScoreDescription sdesc = null;
    private ScoreDescription[] sdescArray = null;
    /**
     * Position of sdesc inside sdescArray; it is passed with the array to the comprises picker
     * dialog.
     */
    private int sdescIndex = -1;
    private Problem problem = null;

    private JTextField title = null;
    private JLabel idLabel = null;
    private JTextField reportTitle = null;
    private JTextField lookupLabel = null;
    private JTextField value = null; // Scale or constant
    private JTextField value2 = null; // Limit
    private EasySpinner<Integer> fractionalDigits = null;
    private EasySpinner<Integer> entryFractionalDigits = null;
    private EasySpinner<Integer> roundingBase = null;
    private EasySpinner<Integer> reportSlot = null;
    private EasySpinner<Integer> indentLevel = null;
    private JComboBox attributes = null;  // Which attribute to show in selection list titles
    private JComboBox roundingMode = null;
    private JComboBox appraiserCombine = null;
    private JComboBox category = null; // Category: Central challenge, team choice, or instant challenge
    private JCheckBox deduction = null;
    private JCheckBox subTotal = null;
    private JCheckBox noUssScale = null;
    private JCheckBox nonLeafRange = null; // Set to check non-leaf range
    private JCheckBox onlyPercentage = null;
    private JCheckBox countingScore = null;
    private JCheckBox mixedZeroes = null;
    private JCheckBox enableCalculator = null; // Whether a calculator button will be present on these
    // Constraints
    private JCheckBox leafButton = null;
    private JComboBox leafLow = null;
    private JComboBox leafHigh = null;
    private JCheckBox defScoreInd = null;
    private JTextField defaultScore = null;
    private JCheckBox combineButton = null;
    private JCheckBox displayButton = null;
    private JComboBox displayLow = null;
    private JComboBox displayHigh = null;
    private JComboBox method = null;
    private JLabel prompt = null;
    private JLabel prompt2 = null; // 2nd prompt may be used for 2nd parm
    private JList comprises = null;
    private JCheckBox softConstraint = null;
    private JLabel softConstraintType = null;
    private JLabel softConstraintDesc = null;
    private JButton editSoftConstraint = null;
    private JCheckBox hardConstraint = null;
    private JLabel hardConstraintType = null;
    private JLabel hardConstraintDesc = null;
    private JButton editHardConstraint = null;
    private JScrollPane sp = null;
    private ArrowPanel comprisesArrows = null;

    private static String[] roundModes = {"Normal", "Floor", "Ceiling"};
    /**
     * One entry shorter than ScoreDescription.rollupStrings, because the static block copies from
     * index 1 onward. So combo index i stands for rollup method i + 1, and method 0 is represented
     * by the unticked Combine checkbox instead.
     */
    private static String[] combineStrings = new String[ScoreDescription.rollupStrings.length - 1];

    static {
        // We strip off the first ("None") entry from the list
        for (int i = 0; i < combineStrings.length; i++) combineStrings[i] = ScoreDescription.rollupStrings[i + 1];
    }


    /**
     * Display names of the comprised descriptions, pushed into the JList with setListData after
     * every change.
     */
    private Vector compriseList = new Vector();
    /**
     * Ids matching compriseList by position; every add, remove and move edits both lists at the
     * same index, and saveData stores only these ids.
     */
    private ArrayList compriseIds = new ArrayList();
    /**
     * Rebuilt on every editSDesc call; if two descriptions share an id, the later index wins.
     */
    private HashMap idMap = new HashMap(); // (String)id -> Integer(index in sdescArray)

    private boolean okHit = false;

    // These are saved internally and manipulated by the various scoring methods
    private double scaleValue = 0.0;
    /**
     * Along with scaleValue, these hold the description's stored rollup parameters as loaded by
     * revert. checkPrompt copies one of them into the value fields whenever the combine method
     * changes, so switching methods replaces whatever the user typed with the stored number.
     */
    private double rollupConstant = 0.0;
    private double scaleFactor = 0.0;

    /**
     * Its content pane is revalidated after prompts or constraint labels change visibility or
     * text.
     */
    JDialog parent = null;

    private void debug(String s) { Utils.showInfoMessage(s); }

    /**
     * Builds all widgets once; no description is shown until editSDesc is called.
     */
    public SDescScreen(JDialog parent) {
        super(new BorderLayout());
        this.parent = parent;
        initFields();
    }

    /**
     * Throws Error rather than Exception, so revert's catch (Exception) does not intercept an
     * unknown comprised id and it propagates to the caller of editSDesc.
     */
    private final String idToName(String id) {
        Integer index = (Integer)idMap.get(id);
        if (index == null) throw new Error("Unable to find index for id " + id);
        return sdescArray[index.intValue()].getName();
    }

    /**
     * Lays out every widget in a single MigLayout panel and wires the listeners that keep enable
     * states in step. Any exception during construction is shown through Catcher instead of being
     * thrown.
     */
    public void initFields() {
        try {
            JPanel p = new JPanel(new MigLayout("fillx", "", ""));

            p.add(idLabel = new JLabel("xxx"), "align left 50%");
            p.add(new JLabel("Title:", SwingConstants.RIGHT), "align right 50%");
            p.add(title = new JTextField(30), "align left 50%, span 2");
            p.add(new JLabel("Label:", SwingConstants.RIGHT), "align right 50%");
            p.add(lookupLabel = new JTextField(5), "align left 50%, wrap");
            title.addFocusListener(TextFocusListener.getInstance());

            p.add(new JLabel("Report Title:", SwingConstants.RIGHT), "align right 50%, spanx 2");
            p.add(reportTitle = new JTextField(10), "align left 50%, span 2");
            p.add(new JLabel("Fractional Digits:", SwingConstants.RIGHT), "align right 50%");
            p.add(fractionalDigits = new EasySpinner(Integer.valueOf(0), Integer.valueOf(4), Integer.valueOf(1), 2), "align left 50%, wrap");

            reportTitle.addFocusListener(TextFocusListener.getInstance());
            lookupLabel.addFocusListener(TextFocusListener.getInstance());

            p.add(new JLabel("Attribute:", SwingConstants.RIGHT), "align right 50%, spanx 2");
            // Index into ScoreDescription.titleAttributes; revert and saveData use the selected
            // index directly as the stored value.
            p.add(attributes = new JComboBox(ScoreDescription.titleAttributes), "align left 50%, span 2");
            p.add(new JLabel("Ent. Frac. Digits:", SwingConstants.RIGHT), "align right 50%");
            p.add(entryFractionalDigits = new EasySpinner(Integer.valueOf(0), Integer.valueOf(4), Integer.valueOf(1), 2), "align left 50%, wrap");

            p.add(new JLabel("Rounding Mode:", SwingConstants.RIGHT), "align right 50%, spanx 2");
            p.add(roundingMode = new JComboBox(roundModes), "align left 50%, span 2");
            p.add(new JLabel("Rounding Base:", SwingConstants.RIGHT), "align right 50%");
            p.add(roundingBase = new EasySpinner(Integer.valueOf(2), Integer.valueOf(10), Integer.valueOf(1), 2), "align left 50%, wrap");

            p.add(new JLabel("Appraiser Combine:", SwingConstants.RIGHT), "align right 50%, spanx 2");
            // Enabled only when leafHigh is at index 1; see resetAppraiserCombine.
            p.add(appraiserCombine = new JComboBox(AppraisedScore.calcTypes), "align left 50%, span 2");

            p.add(new JLabel("Report Slot:", SwingConstants.RIGHT), "align right 50%");
            p.add(reportSlot = new EasySpinner(Integer.valueOf(0), Integer.valueOf(18), Integer.valueOf(1), 2), "align left 50%, wrap");

            p.add(new JLabel("Category:", SwingConstants.RIGHT), "align right 50%, spanx 2");
            // Left empty here; revert fills it per problem, because its item list depends on
            // whether the problem is an instant challenge.
            p.add(category = new JComboBox(), "align left 50%, span 2");

            p.add(new JLabel("Indentation Level:", SwingConstants.RIGHT), "align right 50%");
            p.add(indentLevel = new EasySpinner(Integer.valueOf(0), Integer.valueOf(5), Integer.valueOf(1), 2), "align left 50%, wrap");

            p.add(new JLabel("Other stuff:", SwingConstants.RIGHT), "spany 3, align right 50%, spanx 2");
            p.add(deduction = new JCheckBox("Deduction"), "align left 50%");
            p.add(subTotal = new JCheckBox("Subtotal"), "align left 50%");
            p.add(noUssScale = new JCheckBox("No USS Scale"), "align left 50%, wrap");
            p.add(nonLeafRange = new JCheckBox("Check Non-leaf Range"), "align left 50%");
            p.add(countingScore = new JCheckBox("Is A Counting Score"), "align left 50%");
            p.add(mixedZeroes = new JCheckBox("Allow Mixed Zeroes"), "align left 50%, wrap");
            p.add(onlyPercentage = new JCheckBox("Percent Deduction Only"), "align left 50%");
            p.add(enableCalculator = new JCheckBox("Enable Calc"), "align left 50%, wrap");

            p.add(new JSeparator(SwingConstants.HORIZONTAL), "span, growx, wrap");

            p.add(leafButton = new JCheckBox("Leaf"), "align left 50%, span 2");
            p.add(new JLabel("Low:", SwingConstants.LEFT), "align left 50%, split 2");
            p.add(leafLow = new JComboBox(Master.entry_modes), "align left 50%");
            p.add(new JLabel("High:", SwingConstants.LEFT), "split 2, align left 50%");
            p.add(leafHigh = new JComboBox(Master.entry_modes), "align left 50%, wrap");

            // Ticking Leaf enables the low/high combos and the default-score tick box. The
            // default-score text is enabled only when both boxes are ticked, so unticking Leaf
            // also locks the text field.
            leafButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    leafLow.setEnabled(leafButton.isSelected());
                    leafHigh.setEnabled(leafButton.isSelected());
                    defScoreInd.setEnabled(leafButton.isSelected());
                    defaultScore.setEnabled(leafButton.isSelected() && defScoreInd.isSelected());
                    // When the description had no leaf range, both combos sit at index -1 after
                    // revert, so they get a starting choice of index 1. leafHigh is set only if it
                    // is also empty. Setting it fires leafHigh's listener, which refreshes
                    // appraiserCombine.
                    if (leafLow.getSelectedIndex() == -1) {
                        leafLow.setSelectedIndex(1);
                        if (leafHigh.getSelectedIndex() == -1)
                            leafHigh.setSelectedIndex(1);
                    }
                }
            });

            // Keeps the appraiser-combine combo's enabled state following the leaf high choice,
            // including programmatic changes made by revert and the Leaf handler.
            leafHigh.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    resetAppraiserCombine();
                }
            });
            p.add(defScoreInd = new JCheckBox("Default Score:"), "align left 50%, span 2");
            p.add(defaultScore = new JTextField(8), "align left 50%, wrap");
            // The Leaf handler and revert also decide this field's state; this handler reacts only
            // to the tick box itself.
            defScoreInd.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    defaultScore.setEnabled(defScoreInd.isSelected());
                }
            });
            defaultScore.setHorizontalAlignment(SwingConstants.RIGHT);
            defaultScore.addFocusListener(TextFocusListener.getInstance());
            p.add(new JSeparator(SwingConstants.HORIZONTAL), "span, growx, wrap");

            p.add(displayButton = new JCheckBox("Display Only"), "align left 50%, span 2");
            p.add(new JLabel("Low:", SwingConstants.LEFT), "align left 50%, split 2");
            p.add(displayLow = new JComboBox(Master.entry_modes), "align left 50%");
            p.add(new JLabel("High:", SwingConstants.LEFT), "align left 50%, split 2");
            p.add(displayHigh = new JComboBox(Master.entry_modes), "align left 50%, wrap");

            // Enables the display combos, but if displayLow has no selection yet a default is
            // chosen only when leafHigh is below index 1.
            displayButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    displayLow.setEnabled(displayButton.isSelected());
                    displayHigh.setEnabled(displayButton.isSelected());
                    if (displayLow.getSelectedIndex() == -1) {
                        // For example, leafHigh at index -1 or 0 gives display defaults of index
                        // 1. At index 1 or higher both display combos are disabled again, even
                        // though Display Only stays ticked.
                        int lh = leafHigh.getSelectedIndex();
                        if (lh < 1) {
                            displayLow.setSelectedIndex(1);
                            if (displayHigh.getSelectedIndex() == -1)
                                displayHigh.setSelectedIndex(1);
                        }
                        else {
                            displayLow.setEnabled(false);
                            displayHigh.setEnabled(false);
                        }
                    }
                }
            });

            p.add(combineButton = new JCheckBox("Combine Method"), "span 2, align left");
            p.add(method = new JComboBox(combineStrings), "align left");
            p.add(prompt2 = new JLabel("Limit:", SwingConstants.LEFT), "align right");
            p.add(value2 = new JTextField(6));
            p.add(prompt = new JLabel("Scale:", SwingConstants.LEFT), "align right");
            p.add(value = new JTextField(8), "wrap");
            value.setHorizontalAlignment(SwingConstants.RIGHT);
            value.addFocusListener(TextFocusListener.getInstance());
            value2.setHorizontalAlignment(SwingConstants.RIGHT);
            value2.addFocusListener(TextFocusListener.getInstance());

            // Ticking picks the first combine method, whose listener then runs checkPrompt. Both
            // ticking and unticking then discard the current comprises through newComprises.
            combineButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (combineButton.isSelected()) method.setSelectedIndex(0);
                    newComprises();
                }
            });

            // Fires on programmatic setSelectedIndex calls as well, so revert triggers checkPrompt
            // here before its own later refresh.
            method.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    checkPrompt();
                }
            });

            comprises = new JList();
            comprises.setVisibleRowCount(6);
            comprises.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            sp = new JScrollPane(comprises);

            // Anonymous subclass routing the four arrow buttons to the comprises editing methods
            // below.
            comprisesArrows = new ArrowPanel(true) {
                public void doCommandAdd() { addComprises(); }
                public void doCommandRemove() { removeComprises(); }
                public void doCommandUp() { upComprises(); }
                public void doCommandDown() { downComprises(); }
            };

            p.add(new JLabel("Comprises:", SwingConstants.RIGHT), "skip, align right 50%");
            p.add(sp, "align left, split, span 2");
            p.add(comprisesArrows, "align left, wrap");

            p.add(new JSeparator(SwingConstants.HORIZONTAL), "span, growx, wrap");

            p.add(softConstraint = new JCheckBox("Soft Constraint"), "split, span, align left 50%, sg cons");
            p.add(softConstraintType = new JLabel(ScoreConstraint.typeNames[4], SwingConstants.LEFT), "align left 50%, width 100");
            p.add(softConstraintDesc = new JLabel(" ", SwingConstants.LEFT), "align left 50%, width 350");
            p.add(editSoftConstraint = new JButton("Edit..."), "align right, span, wrap");

            // Ticking opens the constraint editor; unticking removes the soft constraint from
            // sdesc immediately. resetConstraints then makes the checkbox match whether a
            // constraint exists, so cancelling the editor for a new constraint leaves it unticked.
            softConstraint.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (softConstraint.isSelected()) editConstraint(false);
                    else sdesc.setSoftConstraint(null);

                    resetConstraints();
                }
            });

            editSoftConstraint.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    editConstraint(false);
                }
            });

            softConstraintType.setFont(softConstraintType.getFont().deriveFont(Font.BOLD, 12));
            softConstraintDesc.setFont(softConstraintDesc.getFont().deriveFont(Font.PLAIN, 12));

            p.add(hardConstraint = new JCheckBox("Hard Constraint"), "split, span, align left 50%, sg cons");
            p.add(hardConstraintType = new JLabel(ScoreConstraint.typeNames[4], SwingConstants.LEFT), "align left 50%, width 100");
            p.add(hardConstraintDesc = new JLabel(" ", SwingConstants.LEFT), "align left 50%, width 350");
            p.add(editHardConstraint = new JButton("Edit..."), "align right, span, wrap");

            // Same pattern as the soft constraint, applied to sdesc's hard constraint.
            hardConstraint.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (hardConstraint.isSelected()) editConstraint(true);
                    else sdesc.setHardConstraint(null);

                    resetConstraints();
                }
            });

            hardConstraintType.setFont(hardConstraintType.getFont().deriveFont(Font.BOLD, 12));
            hardConstraintDesc.setFont(hardConstraintDesc.getFont().deriveFont(Font.PLAIN, 12));

            editHardConstraint.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) { editConstraint(true); }
            });

            p.setBorder(BorderFactory.createRaisedBevelBorder());
            add(p, BorderLayout.CENTER);
        }
        catch (Exception e) {
            // Failures while building the panel are reported in a dialog and leave the panel
            // partly built.
            Catcher.getInstance().showDialog(e);
        }
    }

    /**
     * Enabled only for leafHigh index 1, which revert maps from a stored leaf maximum of 2.
     */
    public void resetAppraiserCombine() { appraiserCombine.setEnabled(leafHigh.getSelectedIndex() == 1); }

    /**
     * Entry point for showing a description. The array is kept so comprised ids can be turned into
     * names and offered in the picker. The previous contents of idMap are dropped before
     * rebuilding.
     */
    public void editSDesc(Problem p, ScoreDescription[] sArray, int index, ScoreDescription sdesc) {
        this.sdesc = sdesc;
        sdescArray = sArray;
        sdescIndex = index;
        problem = p;

        // Build up idMap
        idMap.clear();
        // Maps each description's id to its array position, for example an id at sArray[3] maps to
        // 3; idToName depends on this map.
        for (int i = 0; i < sArray.length; i++) idMap.put(sArray[i].getId(), Integer.valueOf(i));

        revert();
    }

    /**
     * Copies sdesc into the widgets. Any Exception is shown through Catcher rather than thrown,
     * while an Error from idToName still propagates.
     */
    private void revert() {
        try {
            title.setText(sdesc.getName());
            idLabel.setText(sdesc.getId());
            reportTitle.setText(sdesc.getReportTitle());

            if (sdesc.hasLabel()) lookupLabel.setText(String.valueOf(sdesc.getLabel()));
            else lookupLabel.setText("");

            attributes.setSelectedIndex(sdesc.getTitleAttribute());
            fractionalDigits.setValue(sdesc.getFractionalDigits());
            entryFractionalDigits.setValue(sdesc.getEntryFractionalDigits());
            appraiserCombine.setSelectedIndex(sdesc.getCombineAppraisers());
            roundingMode.setSelectedIndex(sdesc.getRoundingMode());
            roundingBase.setValue(sdesc.getRoundingBase());
            indentLevel.setValue(sdesc.getIndentation());
            deduction.setSelected(sdesc.isDeduction());
            noUssScale.setSelected(sdesc.isNoUssScale());
            nonLeafRange.setSelected(sdesc.wantsCheckNonLeafRange());
            countingScore.setSelected(sdesc.isCountingScore());
            mixedZeroes.setSelected(sdesc.wantsAllowMixedZero());
            onlyPercentage.setSelected(sdesc.wantsOnlyPercentage());
            enableCalculator.setSelected(sdesc.canCalculate());

            // Instant-challenge problems get a single fixed, disabled category; saveData then
            // stores category 4 whatever the combo shows.
            if (problem.isInstantChallenge()) {
                category.removeAllItems();
                category.addItem("Instant");
                category.setSelectedIndex(0);
                category.setEnabled(false);
            }
            else {
                category.removeAllItems();
                category.addItem("Central Challenge");
                category.addItem("Team Choice");
                // Stored category 2 selects "Team Choice"; every other value, including ones this
                // screen never writes, shows as "Central Challenge".
                switch (sdesc.getCategory()) {
                case 2:
                    category.setSelectedIndex(1);
                    break;
                default:
                    category.setSelectedIndex(0);
                    break;
                }
                category.setEnabled(true);
            }

            reportSlot.setValue(Integer.valueOf(sdesc.getReportSlot(false)));

            subTotal.setSelected(sdesc.wantsSubtotal());
            // A leaf range of 0/0 means not a leaf; any non-zero bound ticks the box.
            leafButton.setSelected(sdesc.getLeafMin() != 0 || sdesc.getLeafMax() != 0);
            leafLow.setEnabled(leafButton.isSelected());
            // Combo indices are the stored values minus one, so a stored minimum of 2 selects
            // index 1. A stored 0 gives -1, which clears the selection.
            leafLow.setSelectedIndex(sdesc.getLeafMin() - 1);
            leafHigh.setEnabled(leafButton.isSelected());
            leafHigh.setSelectedIndex(sdesc.getLeafMax() - 1);
            defScoreInd.setEnabled(leafButton.isSelected());
            // The tick box follows whether the default score was entered, while the text always
            // shows the score's string form.
            defScoreInd.setSelected(sdesc.getDefaultScore().isEntered());
            defaultScore.setEnabled(leafButton.isSelected() && defScoreInd.isSelected());
            defaultScore.setText(sdesc.getDefaultScore().toString());

            // Display bounds follow the same convention as the leaf bounds: 0/0 is off and the
            // combo index is the value minus one.
            displayButton.setSelected(sdesc.getDisplayMin() != 0 || sdesc.getDisplayMax() != 0);
            displayLow.setEnabled(displayButton.isSelected());
            displayHigh.setEnabled(displayButton.isSelected());
            displayLow.setSelectedIndex(sdesc.getDisplayMin() - 1);
            displayHigh.setSelectedIndex(sdesc.getDisplayMax() - 1);

            // Rollup method 0 gives index -1, which clears the combo; for example, method 3
            // selects index 2.
            method.setSelectedIndex(sdesc.getRollUpMethod() - 1);

            compriseList.removeAllElements();
            String[] cList = sdesc.getComprisesId();
            compriseIds.clear();
            // A null id array disables the list; an empty array leaves it enabled but empty.
            if (cList != null) {
                for (int i = 0; i < cList.length; i++) {
                    compriseIds.add(cList[i]);
                    compriseList.addElement(idToName(cList[i]));
                }
                comprises.setEnabled(true);
            }
            else {
                comprises.setEnabled(false);
                comprises.setSelectedIndex(-1);
            }

            comprises.setListData(compriseList);
            // Set only after the comprises lists are filled, because resetComprises below clears
            // them when this box is unticked.
            combineButton.setSelected(sdesc.getRollUpMethod() != 0);

            // Loaded before resetComprises, because its checkPrompt call copies these values into
            // the visible value fields. The earlier method.setSelectedIndex ran checkPrompt with
            // the previous description's numbers.
            rollupConstant = sdesc.getConstant();
            scaleValue = sdesc.getScaleValue();
            scaleFactor = sdesc.getScaleFactor();

            // The final calls resync enable states that the individual setters above may have
            // changed in a different order.
            resetComprises();
            resetConstraints();
            resetAppraiserCombine();
        }
        catch (Exception e) {
            Catcher.getInstance().showDialog(e);
        }
    }

    /**
     * When combining, the method combo is enabled. With no comprises, only ArrowPanel button 0
     * stays enabled. When not combining, the comprises are discarded from both lists. Either way
     * the value prompts are refreshed.
     */
    private void resetComprises() {
        if (combineButton.isSelected()) {
            method.setEnabled(true);
            // Disable all arrows first, then re-enable button 0, so an empty list offers just that
            // one action.
            if (comprises.getModel().getSize() == 0) {
                comprisesArrows.setEnabled(false);
                comprisesArrows.setEnabled(0, true);
            }
            else comprisesArrows.setEnabled(true);
        }
        else {
            // Clearing here means unticking Combine and saving drops the comprises, matching the
            // rollup method 0 branch of saveData.
            method.setEnabled(false);
            comprises.setEnabled(false);
            compriseList.removeAllElements();
            compriseIds.clear();
            comprises.setListData(compriseList);
            comprisesArrows.setEnabled(false);
        }
        checkPrompt();
    }

    /**
     * Rebuilds the constraint checkboxes and labels from sdesc, which holds the live constraint
     * state, then forces a relayout so the new label text is sized correctly.
     */
    private void resetConstraints() {
        ScoreConstraint sc = sdesc.getSoftConstraint();

        if (sc != null) {
            softConstraint.setSelected(true);
            softConstraintType.setText(ScoreConstraint.typeNames[sc.getType()]);
            softConstraintDesc.setText(sdesc.getSoftConstraint().getDesc());
        }
        else {
            softConstraint.setSelected(false);
            softConstraintType.setText(" ");
            softConstraintDesc.setText(" ");
        }

        sc = sdesc.getHardConstraint();
        // No USS Scale is editable only when the hard constraint's type is 3, 6 or 7. It is
        // disabled on every call and re-enabled only in that case, though its ticked state is left
        // as it was.
        noUssScale.setEnabled(false);
        if (sc != null) {
            hardConstraint.setSelected(true);
            hardConstraintType.setText(ScoreConstraint.typeNames[sc.getType()]);
            hardConstraintDesc.setText(sc.getDesc());
            if (sc.getType() == 6 || sc.getType() == 7 || sc.getType() == 3)
                noUssScale.setEnabled(true);
        }

        else {
            hardConstraint.setSelected(false);
            hardConstraintType.setText(" ");
            hardConstraintDesc.setText(" ");
        }

        // Invalidating the labels and revalidating the dialog's content pane makes text-width
        // changes take effect right away.
        invalidate();
        softConstraintDesc.invalidate();
        hardConstraintDesc.invalidate();
        softConstraintType.invalidate();
        hardConstraintType.invalidate();
        softConstraintDesc.validate();
        hardConstraintDesc.validate();
        softConstraintType.validate();
        hardConstraintType.validate();
        parent.getContentPane().validate();
    }

    /**
     * Shows the parameter fields needed by the chosen rollup method and fills them from the saved
     * scaleValue, scaleFactor or rollupConstant. saveData parses them back using the same
     * method-number cases.
     */
    private void checkPrompt() {
        if (!combineButton.isSelected()) {
            prompt.setVisible(false);
            value.setVisible(false);
            prompt2.setVisible(false);
            value2.setVisible(false);
        }
        else {
            prompt2.setVisible(false);
            value2.setVisible(false);

            // Converts the combo index back to the stored rollup method number; for example, index
            // 2 is method 3, which shows "Scale:" with scaleValue.
            switch (method.getSelectedIndex() + 1) {
            case 3:
                prompt.setVisible(true);
                prompt.setText("Scale:");
                value.setVisible(true);
                value.setText(String.valueOf(scaleValue));
                break;
            case 4:
            case 19:
                prompt.setVisible(true);
                prompt.setText("Constant:");
                value.setVisible(true);
                value.setText(String.valueOf(scaleFactor));
                break;
            case 14:
                prompt.setVisible(true);
                prompt.setText("Constant:");
                value.setVisible(true);
                value.setText(String.valueOf(rollupConstant));
                break;
            case 15:
                prompt.setVisible(true);
                prompt.setText("Limit:");
                value.setVisible(true);
                value.setText(String.valueOf(scaleValue));
                break;
            // Methods 21 and 22 are the only ones using both fields: value carries scaleFactor and
            // value2, labelled "Limit:", carries scaleValue.
            case 21:
            case 22:
                prompt.setVisible(true);
                prompt.setText("Constant:");
                value.setVisible(true);
                value.setText(String.valueOf(scaleFactor));
                prompt2.setVisible(true);
                value2.setVisible(true);
                value2.setText(String.valueOf(scaleValue));
                break;
            case 23:
            case 24:
                prompt.setVisible(true);
                prompt.setText("Constant:");
                value.setVisible(true);
                value.setText(String.valueOf(scaleValue));
                break;
            default:
                prompt.setVisible(false);
                value.setVisible(false);
                prompt2.setVisible(false);
                value2.setVisible(false);
                break;
            }
        }

        prompt.invalidate();
        value.invalidate();
        prompt2.invalidate();
        value2.invalidate();
        parent.getContentPane().validate();
    }

    /**
     * Writes the widget contents into sdesc. A failed UTF-8 check throws before anything is
     * written. After that, fields are set in order, so if a later parse throws, the properties
     * already set keep their new values.
     */
    public void saveData() throws Exception {
        // Sized to match compriseIds so toArray fills this array rather than allocating another.
        String[] ids = new String[compriseIds.size()];

        // Check that the text entries are valid UTF-8

        if (!XMLUtils.isValidUTF8(title.getText())) throw new Exception("Title contains a non-UTF-8 character");
        // Only the title, id, report title, lookup label and first value field are checked; value2
        // and the default score text are parsed later without this check.
        if (!XMLUtils.isValidUTF8(idLabel.getText())) throw new Exception("ID Label contains a non-UTF-8 character");
        if (!XMLUtils.isValidUTF8(reportTitle.getText())) throw new Exception("Report Title contains a non-UTF-8 character");
        if (!XMLUtils.isValidUTF8(lookupLabel.getText())) throw new Exception("Lookup Label contains a non-UTF-8 character");
        if (!XMLUtils.isValidUTF8(value.getText())) throw new Exception("Value contains a non-UTF-8 character");

        sdesc.setName(title.getText());
        sdesc.setReportTitle(reportTitle.getText());
        // An empty label clears it; any other text must parse as an integer, and a parse failure
        // propagates from ValueParser unwrapped.
        if (lookupLabel.getText().length() == 0) sdesc.setNoLabel();
        else sdesc.setLabel(ValueParser.parseInteger(lookupLabel.getText()));

        sdesc.setTitleAttribute(attributes.getSelectedIndex());
        sdesc.setCombineAppraisers(appraiserCombine.getSelectedIndex());
        sdesc.setFractionalDigits(fractionalDigits.getCurrentValue().intValue());
        sdesc.setEntryFractionalDigits(entryFractionalDigits.getCurrentValue().intValue());
        sdesc.setRoundingMode(roundingMode.getSelectedIndex());
        sdesc.setRoundingBase(roundingBase.getCurrentValue().intValue());

        // The reverse of revert's mapping: combo index 0 stores 1 and index 1 stores 2.
        if (problem.isInstantChallenge()) sdesc.setCategory(4);
        else {
            if (category.getSelectedIndex() == 0) sdesc.setCategory(1);
            else sdesc.setCategory(2);
        }

        sdesc.setReportSlot(reportSlot.getCurrentValue().intValue(), false);
        sdesc.setSubtotal(subTotal.isSelected());
        sdesc.setIndentation(indentLevel.getCurrentValue().intValue());
        sdesc.setDeduction(deduction.isSelected());
        sdesc.setNoUssScale(noUssScale.isSelected());
        sdesc.setCheckNonLeafRange(nonLeafRange.isSelected());
        sdesc.setCountingScore(countingScore.isSelected());
        sdesc.setAllowMixedZero(mixedZeroes.isSelected());
        sdesc.setOnlyPercentage(onlyPercentage.isSelected());
        sdesc.setEnableCalculator(enableCalculator.isSelected());

        // Combo index plus one gives the stored bound, so index 1 stores 2, which makes
        // appraiserCombine selectable.
        if (leafButton.isSelected()) {
            sdesc.setLeafMin(leafLow.getSelectedIndex() + 1);
            sdesc.setLeafMax(leafHigh.getSelectedIndex() + 1);
            try {
                // The parsed default score uses the fractional digits, rounding mode and base just
                // written above, so those setters must run first. Any failure, including an empty
                // field, becomes "Invalid default score".
                if (defScoreInd.isSelected())
                    sdesc.setDefaultScore(new Score(ValueParser.parseDouble(defaultScore.getText()), sdesc.getFractionalDigits(), sdesc.getRoundingMode(), sdesc.getRoundingBase()));
                else
                    sdesc.setDefaultScore(new Score(sdesc.getFractionalDigits(), 0, 10));
            }
            catch (Exception e) { throw new Exception("Invalid default score"); }
        }
        else {
            sdesc.setLeafMin(0);
            sdesc.setLeafMax(0);
            // Non-leaf descriptions keep an empty default score built with the current rounding
            // settings.
            sdesc.setDefaultScore(new Score(sdesc.getFractionalDigits(), sdesc.getRoundingMode(), sdesc.getRoundingBase()));
        }

        // Display Only may be ticked while its combos are disabled; their selected indices are
        // still saved.
        if (displayButton.isSelected()) {
            sdesc.setDisplayMin(displayLow.getSelectedIndex() + 1);
            sdesc.setDisplayMax(displayHigh.getSelectedIndex() + 1);
        }
        else {
            sdesc.setDisplayMin(0);
            sdesc.setDisplayMax(0);
        }

        // Set rollup attributes

        if (combineButton.isSelected()) {
            // Combo index i stores rollup method i + 1; for example, the first entry stores method
            // 1.
            sdesc.setRollUpMethod(method.getSelectedIndex() + 1);
            // An empty comprises list is stored as null rather than as an empty array.
            if (compriseIds.size() == 0) sdesc.setComprisesId(null);
            else sdesc.setComprisesId((String[])compriseIds.toArray(ids));
            sdesc.setComprises(null);
            // Both values are zeroed first so that only the one the chosen method uses ends up
            // non-zero. The constant is written only by method 14.
            sdesc.setScaleValue(0);
            sdesc.setScaleFactor(0);

            // Each case mirrors a case in checkPrompt, and each wraps the parse so the caller gets
            // a message naming the bad field. Methods without a case keep the zeroed values.
            switch (sdesc.getRollUpMethod()) {
            case 3:
                try { sdesc.setScaleValue(ValueParser.parseDouble(value.getText())); }
                catch (Exception e) { throw new Exception("Invalid scale value entered"); }
                break;
            case 4:
            case 19:
                try { sdesc.setScaleFactor(ValueParser.parseDouble(value.getText())); }
                catch (Exception e) { throw new Exception("Invalid constant multiplier/divisor entered"); }
                break;
            case 14:
                try { sdesc.setConstant(ValueParser.parseDouble(value.getText())); }
                catch (Exception e) { throw new Exception("Invalid scale value entered"); }
                break;
            case 15:
                try { sdesc.setScaleValue(ValueParser.parseDouble(value.getText())); }
                catch (Exception e) { throw new Exception("Invalid limit entered"); }
                break;
            case 21:
            case 22:
                try { sdesc.setScaleFactor(ValueParser.parseDouble(value.getText())); }
                catch (Exception e) { throw new Exception("Invalid constant multiplier/divisor entered"); }
                try { sdesc.setScaleValue(ValueParser.parseDouble(value2.getText())); }
                catch (Exception e) { throw new Exception("Invalid constant entered"); }
                break;
            case 23:
            case 24:
                try { sdesc.setScaleValue(ValueParser.parseDouble(value.getText())); }
                catch (Exception e) { throw new Exception("Invalid constant entered"); }
                break;
            }
        }
        else {
            sdesc.setRollUpMethod(0);
            sdesc.setComprisesId(null);
            sdesc.setComprises(null);
            sdesc.setScaleValue(0);
            sdesc.setScaleFactor(0);
        }
    }

    /**
     * Opens the picker with the sibling array, this description's index and the current ids. It
     * appends the chosen entries to both parallel lists and selects the last one.
     */
    public void addComprises() {
        int[] ind = SDescDialogs.showComprisesDialog(sdescArray, sdescIndex, compriseIds);
        // A null result means the picker was dismissed without a choice, so nothing changes.
        if (ind == null) return;

        for (int i = 0; i < ind.length; i++) {
            compriseIds.add(sdescArray[ind[i]].getId());
            compriseList.addElement(sdescArray[ind[i]].getName());
        }

        comprises.setListData(compriseList);
        // Selecting the newest entry lets the remove and move buttons act on it right away.
        comprises.setSelectedIndex(compriseList.size() - 1);
        comprises.setEnabled(true);
        comprisesArrows.setEnabled(true);
    }

    /**
     * Replaces both lists with new empty collections instead of clearing them. resetComprises then
     * sets the arrow and prompt state for the current Combine tick.
     */
    public void newComprises() {
        compriseIds = new ArrayList();
        compriseList = new Vector();
        comprises.setListData(compriseList);
        comprises.setEnabled(false);
        comprises.setSelectedIndex(-1);
        resetComprises();
    }

    /**
     * Removes the selected entry from both lists, or beeps and returns when nothing is selected.
     */
    public void removeComprises() {
        int ind = comprises.getSelectedIndex();
        if (ind == -1) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }

        compriseIds.remove(ind);
        compriseList.removeElementAt(ind);
        comprises.setListData(compriseList);

        // Once the last entry is gone, the list is disabled and only arrow button 0 stays enabled,
        // matching resetComprises for an empty list.
        if (comprises.getModel().getSize() == 0) {
            comprisesArrows.setEnabled(false);
            comprisesArrows.setEnabled(0, true);
            comprises.setEnabled(false);
        }
    }

    /**
     * Swaps the selected entry with the one above it in both lists and keeps it selected; index 0
     * or no selection (-1) does nothing.
     */
    public void upComprises() {
        int ind = comprises.getSelectedIndex();
        if (ind <= 0) return;

        Object o = compriseList.elementAt(ind);
        compriseList.removeElementAt(ind);
        compriseList.insertElementAt(o, ind - 1);
        o = compriseIds.get(ind);
        compriseIds.remove(ind);
        compriseIds.add(ind - 1, o);

        comprises.setListData(compriseList);
        comprises.setSelectedIndex(ind - 1);
    }

    /**
     * The mirror of upComprises; the last entry or no selection does nothing.
     */
    public void downComprises() {
        int ind = comprises.getSelectedIndex();
        if (ind == -1 || ind == compriseIds.size() - 1) return;

        Object o = compriseList.elementAt(ind);
        compriseList.removeElementAt(ind);
        compriseList.insertElementAt(o, ind + 1);
        o = compriseIds.get(ind);
        compriseIds.remove(ind);
        compriseIds.add(ind + 1, o);

        comprises.setListData(compriseList);
        comprises.setSelectedIndex(ind + 1);
    }

    /**
     * Edits the existing constraint object in place, or a new one of the requested kind. The
     * result is stored in sdesc only when the dialog returns true, so a cancelled new constraint
     * is discarded.
     */
    public void editConstraint(boolean hard) {
        ScoreConstraint sc = hard ? sdesc.getHardConstraint() : sdesc.getSoftConstraint();
        if (sc == null) sc = new ScoreConstraint(hard);

        // An existing constraint is already referenced by sdesc, so changes the dialog makes to it
        // apply whatever the dialog returns.
        if (SDescDialogs.showConstraintDialog(sc)) {
            if (hard) sdesc.setHardConstraint(sc);
            else sdesc.setSoftConstraint(sc);
        }

        // Runs even after a cancel, so the checkbox that opened the editor returns to matching
        // whether sdesc now holds a constraint.
        resetConstraints();
    }
}
