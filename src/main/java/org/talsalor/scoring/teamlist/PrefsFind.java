/*
 * Builds the team list preferences panel as four tabs: column choices for the challenge/level
 * windows and for the "All Teams" window, tooltip options, and Instant/Team Challenge colors.
 * revertValues loads every control from Prefs and ScoringField, and the constructor calls it last.
 * setValues writes the controls back and then refreshes the open team lists. Color edits wait in
 * the bgColors and fgColors arrays until setValues runs. createDialog wraps the panel in a modal
 * dialog whose OK button calls setValues and then Prefs.store, and showDialog builds a new panel,
 * blocks while the dialog is open and reports whether OK closed it.
 */
package org.talsalor.scoring.teamlist;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.ListModel;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;

import org.dalvibex.swing.ButtonPanel;
import org.dalvibex.swing.GridPanel;
import org.dalvibex.swing.Utils;
import org.dalvibex.util.ValueParser;
import org.talsalor.scoring.Master;
import org.talsalor.scoring.PrefName;
import org.talsalor.scoring.Prefs;
import org.talsalor.scoring.PrefsPanel;

public class PrefsFind extends PrefsPanel
{
    /**
     * Column pickers for the two window kinds; revertValues and setValues map each one to its own
     * hide-empty key and its own ScoringField column list.
     */
    STeamListColumns allTeams;
    STeamListColumns clTeams;
    JPanel optionsPanel;
    JCheckBox toolTipDisplay = null;
    JSpinner toolTipDelay = null;
    JCheckBox tl_ic_tc_enabled = null;
    JCheckBox all_ic_tc_enabled = null;
    /**
     * Preview labels, index 0 for IC and 1 for TC like the constants below; they show the pending
     * colors, or the table defaults while both enable boxes are cleared.
     */
    JLabel[] colorSample = {new JLabel("  IC SAMPLE  ", JLabel.CENTER), new JLabel("  TC SAMPLE  ", JLabel.CENTER)};
    private static final String[] colorName = { "IC", "TC" };
    private static final String[] colorLong = { "Instant", "Team" };
    /**
     * Pending colors for each IC/TC index, filled from Prefs by revertValues and changed by the
     * chooser and Reset buttons; nothing reaches Prefs until setValues.
     */
    private Color[] bgColors = new Color[2];
    private Color[] fgColors = new Color[2];
    /**
     * Values the Reset buttons restore, read from Prefs once in the constructor, so Reset goes
     * back to what was stored when this panel was built.
     */
    private Color[] bgDefault = new Color[2];
    private Color[] fgDefault = new Color[2];
    private JButton[] bgB = new JButton[2];
    private JButton[] fgB = new JButton[2];
    private JButton[] resetB = new JButton[2];
    private JTabbedPane tPane;
    private static final int IC = 0, TC = 1, IC_TC_COUNT = 2;

    public PrefsFind()
    {
        super("Team List Preferences");
        // Runs before any STeamListColumns is built, since those panels size and fill their lists
        // from ScoringField.getAllFields.
        ScoringField.resetFields(Master.getNumDays());

        tPane = new JTabbedPane(JTabbedPane.TOP);
        allTeams = new STeamListColumns("\"All Teams\" Window");
        clTeams = new STeamListColumns("Challenge/Level Windows");
        tPane.addTab("Chal/Lev", null, clTeams, "Settings for Challenge/Level windows");
        tPane.addTab("All Teams", null, allTeams, "Settings for \"All Teams\" window");
        GridPanel oPanel = new GridPanel();
        // The delay is shown in seconds, from 0.25 to 10 in quarter steps, but stored in
        // milliseconds; revertValues and setValues convert by a factor of 1000.
        SpinnerModel delayModel = new SpinnerNumberModel(
                0.25, // initial
                0.25, // min
                10.0, // max
                0.25  // step
        );
        toolTipDelay = new JSpinner(delayModel);
        toolTipDelay.setEditor(new JSpinner.NumberEditor(toolTipDelay, "#.##"));
        toolTipDisplay = new JCheckBox("Show team info when hovering over a team in the list");
        // Grays out the delay spinner while the hover info is turned off.
        toolTipDisplay.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                toolTipDelay.setEnabled(toolTipDisplay.isSelected());
            }
        });
        oPanel.addLine(new JComponent[] { toolTipDisplay, new JLabel("    Delay: "), toolTipDelay,
                new JLabel(" seconds") });

        oPanel.addLine(new JLabel(" ")); // just something to fill out the CENTERish look
        oPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        optionsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        optionsPanel.add(oPanel);
        tPane.addTab("Options", null, optionsPanel, "Team List Options");

        GridPanel colorPanel = new GridPanel();
        tl_ic_tc_enabled = new JCheckBox("Enable IC/TC Column colors on challenge/level screens");
        // Either enable box turns on the shared color buttons, so both boxes call the same check.
        tl_ic_tc_enabled.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                enableIcTcButtons();
            }

        });
        all_ic_tc_enabled = new JCheckBox("Enable IC/TC Column colors on \"All Teams\" screen");
        all_ic_tc_enabled.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                enableIcTcButtons();
            }

        });

        colorPanel.addLine(tl_ic_tc_enabled);
        colorPanel.addLine(all_ic_tc_enabled);
        colorPanel.addSeparator();
        // Five columns match the five components the loop adds per index (label, BG, FG, Reset,
        // sample), so IC and TC each fill exactly one row.
        JPanel gPanel = new JPanel(new GridLayout(0, 5, 2, 2));

        // Each button's action command is its index as text, set in the loop below, and it picks
        // the color slot; a cancelled chooser returns null and leaves the color unchanged.
        ActionListener bgListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int ind = ValueParser.parseInteger(e.getActionCommand());
                Color color = JColorChooser.showDialog(null, colorName[ind] + " Background Selection", bgColors[ind]);
                if (color != null) {
                    JLabel label = colorSample[ind];
                    bgColors[ind] = color;
                    label.setBackground(color);
                }
            }
        };
        ActionListener fgListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int ind = ValueParser.parseInteger(e.getActionCommand());
                Color color = JColorChooser.showDialog(null, colorName[ind] + " Foreground Selection", fgColors[ind]);
                if (color != null) {
                    JLabel label = colorSample[ind];
                    fgColors[ind] = color;
                    label.setForeground(color);
                }
            }
        };
        // Each assignment updates the pending array and the preview in one step.
        ActionListener resetListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int ind = ValueParser.parseInteger(e.getActionCommand());
                colorSample[ind].setBackground(bgColors[ind] = bgDefault[ind]);
                colorSample[ind].setForeground(fgColors[ind] = fgDefault[ind]);
            }
        };
        bgDefault[IC] = Prefs.getColorProperty(PrefName.TEAM_LIST_IC_BACKGROUND);
        fgDefault[IC] = Prefs.getColorProperty(PrefName.TEAM_LIST_IC_FOREGROUND);
        bgDefault[TC] = Prefs.getColorProperty(PrefName.TEAM_LIST_TC_BACKGROUND);
        fgDefault[TC] = Prefs.getColorProperty(PrefName.TEAM_LIST_TC_FOREGROUND);
        // Components must be added in this order, because the grid fills its cells row by row.
        for (int i = 0; i < IC_TC_COUNT; ++i) {
            gPanel.add(new JLabel(colorLong[i] + " Challenge", JLabel.LEFT));
            bgB[i] = new JButton("BG", Utils.loadImageIcon("scoring/colors.gif"));
            bgB[i].setToolTipText("Edit " + colorName[i] + " background color");
            bgB[i].setActionCommand(String.valueOf(i));
            bgB[i].addActionListener(bgListener);
            gPanel.add(bgB[i]);
            fgB[i] = new JButton("FG", Utils.loadImageIcon("scoring/colors.gif"));
            fgB[i].setToolTipText("Edit " + colorName[i] + " foreground color");
            fgB[i].setActionCommand(String.valueOf(i));
            fgB[i].addActionListener(fgListener);
            gPanel.add(fgB[i]);
            resetB[i] = new JButton("Reset");
            resetB[i].setToolTipText("Reset " + colorName[i] + " colors to default");
            resetB[i].setActionCommand(String.valueOf(i));
            resetB[i].addActionListener(resetListener);
            gPanel.add(resetB[i]);
            gPanel.add(colorSample[i]);
        }
        JPanel fPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        fPanel.add(gPanel);
        colorPanel.addLine(fPanel);
        fPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        fPanel.add(colorPanel);
        tPane.addTab("IC/TC Colors", null, fPanel, "IC/TC Column Colors");
        JPanel mPanel = new JPanel(new java.awt.BorderLayout(5, 5));
        mPanel.add(tPane, BorderLayout.CENTER);
        mPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        addMainPanel(mPanel);
        // Loads the stored values once every control exists.
        revertValues();
    }

    /**
     * Enables or disables the BG, FG and Reset buttons of both rows together; they are enabled
     * when at least one enable box is ticked. While they are disabled, the samples show the
     * look-and-feel table colors. bgColors and fgColors are kept, so ticking a box again brings
     * back the chosen colors.
     */
    protected void enableIcTcButtons()
    {
        boolean enabled = tl_ic_tc_enabled.isSelected() | all_ic_tc_enabled.isSelected();
        for (int i = 0; i < IC_TC_COUNT; ++i) {
            bgB[i].setEnabled(enabled);
            fgB[i].setEnabled(enabled);
            resetB[i].setEnabled(enabled);
            // A JLabel paints its background only when it is opaque, so the sample colors would
            // not show without this.
            colorSample[i].setOpaque(true);
            colorSample[i].setFont(Prefs.getFontProperty(PrefName.TABLE_CELL_FONT));
            if (enabled) {
                colorSample[i].setBackground(bgColors[i]);
                colorSample[i].setForeground(fgColors[i]);
            } else {
                colorSample[i].setBackground(UIManager.getColor("Table.background"));
                colorSample[i].setForeground(UIManager.getColor("Table.foreground"));
            }
        }
    }

    /**
     * Drops unsaved edits by reloading every control from Prefs and ScoringField; the dialog's
     * Revert button calls it too.
     */
    @Override
    public void revertValues()
    {
        toolTipDisplay.setSelected(Prefs.getBooleanProperty(PrefName.TEAM_INFO_TOOL_TIP));
        // Stored milliseconds become seconds for the spinner, e.g. 1500 becomes 1.5.
        toolTipDelay.setValue(new Double(
                ((double) Prefs.getIntegerProperty(PrefName.TEAM_INFO_DELAY_MS)) / 1000.0));
        allTeams.setHideEmpty(Prefs.getBooleanProperty(PrefName.TEAM_LIST_HIDE_EMPTY));
        allTeams.setVisibleColumns(ScoringField.getAllTeamsFields());
        clTeams.setHideEmpty(Prefs.getBooleanProperty(PrefName.CHALL_LEV_HIDE_EMPTY));
        clTeams.setVisibleColumns(ScoringField.getChallLevFields());
        
        all_ic_tc_enabled.setSelected(Prefs.getBooleanProperty(PrefName.ALL_TEAMS_IC_TC_COLORS));
        tl_ic_tc_enabled.setSelected(Prefs.getBooleanProperty(PrefName.TEAM_LIST_IC_TC_COLORS));
        // Each assignment updates the pending array and the preview together.
        colorSample[IC].setForeground(fgColors[IC] = Prefs.getColorProperty(PrefName.TEAM_LIST_IC_FOREGROUND));
        colorSample[IC].setBackground(bgColors[IC] = Prefs.getColorProperty(PrefName.TEAM_LIST_IC_BACKGROUND));
        colorSample[TC].setForeground(fgColors[TC] = Prefs.getColorProperty(PrefName.TEAM_LIST_TC_FOREGROUND));
        colorSample[TC].setBackground(bgColors[TC] = Prefs.getColorProperty(PrefName.TEAM_LIST_TC_BACKGROUND));
        // setSelected fires no ActionEvent, so the enable-box listeners do not run during the
        // reload; this call brings the buttons and samples in line with the reloaded boxes.
        enableIcTcButtons();
    }
    
    /**
     * Copies every control into Prefs and the ScoringField column lists, then refreshes the main
     * team list and the renderers so open windows show the change. Nothing is written to storage
     * here; the dialog's OK button calls Prefs.store afterwards.
     */
    @Override
    public void setValues()
    {
        Prefs.setProperty(PrefName.TEAM_INFO_TOOL_TIP, toolTipDisplay.isSelected());
        Double dval = (Double) toolTipDelay.getValue();
        // The cast truncates toward zero, but quarter-second steps always give whole milliseconds,
        // e.g. 1.75 seconds becomes 1750.
        Prefs.setProperty(PrefName.TEAM_INFO_DELAY_MS, (int)(dval.doubleValue() * 1000.0));

        Prefs.setProperty(PrefName.TEAM_LIST_HIDE_EMPTY, allTeams.getHideEmpty());
        ScoringField.setAllTeamsFields(allTeams.getVisibleColumns());
        Prefs.setProperty(PrefName.CHALL_LEV_HIDE_EMPTY, clTeams.getHideEmpty());
        ScoringField.setChallLevFields(clTeams.getVisibleColumns());
        
        Prefs.setProperty(PrefName.TEAM_LIST_IC_TC_COLORS, tl_ic_tc_enabled.isSelected());
        Prefs.setProperty(PrefName.ALL_TEAMS_IC_TC_COLORS, all_ic_tc_enabled.isSelected());
        Prefs.setProperty(PrefName.TEAM_LIST_IC_FOREGROUND, fgColors[IC]);
        Prefs.setProperty(PrefName.TEAM_LIST_IC_BACKGROUND, bgColors[IC]);
        Prefs.setProperty(PrefName.TEAM_LIST_TC_FOREGROUND, fgColors[TC]);
        Prefs.setProperty(PrefName.TEAM_LIST_TC_BACKGROUND, bgColors[TC]);
        STeamList.getMainInstance().resetVisibleFields();
        STeamList.getMainInstance();
        STeamList.resyncRenderers();
    }
    
    @Override
    public void checkValues()
    {
    }

    @Override
    public void resetAdvancedMode(boolean isAdvanced)
    {
    }
    
    /**
     * Copies the list's model elements in display order into a new Vector, so changing the result
     * leaves the list alone.
     */
    public Vector getListData(JList list)
    {
        Vector v = new Vector();
        ListModel lm = list.getModel();
        for (int i = 0; i < lm.getSize(); i++) {
            v.add(lm.getElementAt(i));
        }
        return v;
    }

    /** Returns the width needed for the longest field based on current font. */
    public static int getLongestFieldWidth()
    {
        // The empty label's width is the floor when there are no fields; the result is the widest
        // field name plus 10 pixels of padding, e.g. names 80 and 120 wide give 130.
        JLabel label = new JLabel("");
        int width = label.getPreferredSize().width;
        CommonField list[] = ScoringField.getAllFields();
        for (int i = 0; i < list.length; i++) {
            label.setText(list[i].toString());
            width = Math.max(width, (int) label.getPreferredSize().width);
        }
        return width + 10;
    }

    // *************************************************************************
    // These methods are used to turn this class into a dialog
    // *************************************************************************

    protected boolean localOkHit = false;

    /**
     * Builds an ownerless modal dialog but does not show it; this panel sits in the center and the
     * OK, Cancel and Revert buttons sit below it. OK applies and stores the settings and sets
     * localOkHit, Cancel clears it, and both hide the dialog so that the blocking setVisible(true)
     * in showDialog returns. Revert reloads the stored values and leaves the dialog open.
     */
    protected JDialog createDialog() {
        JPanel p = new JPanel(new BorderLayout());
        final ButtonPanel bp = new ButtonPanel();
        final JDialog dialog = new JDialog((JFrame) null, "Customize Team List");
        dialog.setVisible(false);
        dialog.setModal(true);

        p.add(this, BorderLayout.CENTER);

        JButton b = new JButton("OK");
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                // setValues must come before Prefs.store, or the store would write the old values.
                setValues();
                Prefs.store();
                localOkHit = true;
                dialog.setVisible(false);
            }
        });
        bp.addButton(b);

        b = new JButton("Cancel");
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                localOkHit = false;
                dialog.setVisible(false);
            }
        });
        bp.addButton(b);

        b = new JButton("Revert");
        b.addActionListener(new ActionListener() { 
                public void actionPerformed(ActionEvent e) {
                    revertValues();
                }
            });
        bp.addButton(b);
        
        bp.setBorder(BorderFactory.createLoweredBevelBorder());
        p.add(bp, BorderLayout.SOUTH);

        dialog.setContentPane(p);
        dialog.pack();
        Utils.centerWindow(dialog);

        // reset localOkHit
        localOkHit = false;

        return dialog;
    }

    /**
     * setVisible(true) blocks until the modal dialog is hidden. Closing it from the window frame
     * also hides it by JDialog's default and leaves localOkHit false, so only OK returns true.
     * Because each call builds a new panel, every opening starts from the stored preferences.
     */
    public static boolean showDialog()
    {
        PrefsFind pf = new PrefsFind();
        JDialog dialog = pf.createDialog();
        pf.localOkHit = false;
        dialog.setVisible(true);
        // Frees the hidden dialog's native resources; the result is read from the panel
        // afterwards.
        dialog.dispose();
        return pf.localOkHit;
    }
}
