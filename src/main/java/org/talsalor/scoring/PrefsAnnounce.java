/*
 * Builds the preferences panel for announcement sheets. A two-column grid of check boxes picks the
 * team details to print. Two independent radio pairs pick the grouping (challenge and level first,
 * or place first) and the sort direction. A check box controls page breaks, and its label follows
 * the chosen grouping. A spinner sets how many places to print. Every section is stacked in one
 * MigLayout panel that is handed to addMainPanel.
 */
package org.talsalor.scoring;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Comparator;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

public class PrefsAnnounce extends PrefsPanel {
    private JCheckBox printPlaceBox = null;
    private JCheckBox printTieBox = null;
    private JCheckBox printGoingOnBox = null;
    private JCheckBox printNumberBox = null;
    private JCheckBox printMemberNameBox = null;
    private JCheckBox printNicknameBox = null;
    private JCheckBox printManagerBox = null;
    private JCheckBox printTownBox = null;

    /**
     * Its label is rewritten by the grouping radio buttons to name the unit that starts a new
     * page.
     */
    private JCheckBox newSheetPer = null;

    /**
     * oneToN and nToOne form one exclusive pair and the two grouping buttons another, so one
     * choice is made from each pair.
     */
    private JRadioButton oneToN = null;
    private JRadioButton nToOne = null;
    private JRadioButton chalLevThenPlace = null;
    private JRadioButton placeThenChalLev = null;

    private JSpinner numToAnnounce = null;

    /**
     * Writes to standard output, not through any logging system.
     */
    private void debug(String msg) {
        System.out.println(msg);
    }


    public PrefsAnnounce(PrefsScreen screen) {
        super("Announcement Sheet(s) Preferences");

        // "gapy 2!" fixes the vertical gap at 2 pixels, and "fillx" lets the sections stretch
        // across the panel's width.
        JPanel mainP = new JPanel(new MigLayout("top, gapy 2!, fillx", "",""));

        mainP.add(new JLabel("What to Include", JLabel.CENTER), "span, gapbottom 5px, growx, wrap");
        // Each box takes 48% of the width, and "wrap" ends a row after every second box, giving
        // two columns.
        JPanel tp = new JPanel(new MigLayout("fillx, gapy 2!",  "", ""));

        printPlaceBox = new JCheckBox("Print team's place (1, 2, 3...)");
        tp.add(printPlaceBox, "align left 50%, width 48%, growx");

        printNumberBox = new JCheckBox("Print membership number");
        tp.add(printNumberBox, "align left 50%, growx, width 48%, wrap");

        printMemberNameBox = new JCheckBox("Print membership name");
        tp.add(printMemberNameBox, "align left 50%, width 48%, growx");

        printNicknameBox = new JCheckBox("Print team nickname");
        tp.add(printNicknameBox, "align left 50%, growx, width 48%, wrap");

        printManagerBox = new JCheckBox("Print manager name");
        tp.add(printManagerBox, "align left 50%, width 48%, growx");

        printTownBox = new JCheckBox("Print team town / locality");
        tp.add(printTownBox, "align left 50%, width 48%, growx, wrap");

        printTieBox = new JCheckBox("Mark ties with \"T\"");
        tp.add(printTieBox, "align left 50%, growx, width 48%");

        printGoingOnBox = new JCheckBox("Mark teams going on with \"G\"");
        tp.add(printGoingOnBox, "align left 50%, width 48%, growx, wrap");

        mainP.add(tp, "span, growx, wrap");

        mainP.add(new JSeparator(), "span, gaptop 5px, gapbottom 5px, growx, wrap");
        mainP.add(new JLabel("Announcement Order", JLabel.CENTER), "span, gapbottom 5px, growx, wrap");

        // In this grid the left column holds the grouping buttons and the right column the
        // direction buttons.
        tp = new JPanel(new MigLayout("align center top, gapy 2!",  "", ""));
        chalLevThenPlace = new JRadioButton("Challenge, Level, Place");
        tp.add(chalLevThenPlace, "align left 50%, growx, width 48%");

        oneToN = new JRadioButton("Sort 1st place to Nth place");
        tp.add(oneToN, "align left 50%, growx, width 48%, wrap");

        placeThenChalLev = new JRadioButton("Place, Challenge, Level");
        tp.add(placeThenChalLev, "align left 50%, growx, width 48%");

        nToOne = new JRadioButton("Sort Nth place to 1st place");
        tp.add(nToOne, "align left 50%, growx, width 48%, wrap");

        // The label changes only when a user clicks a button; calling setSelected from code does
        // not fire ActionListener.
        chalLevThenPlace.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    newSheetPer.setText("New page per Challenge");
                }
            });

        placeThenChalLev.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    newSheetPer.setText("New page per place   ");
                }
            });

        // Two separate groups keep grouping and direction independent; one shared group would let
        // only one of the four buttons be selected.
        ButtonGroup bg;
        bg = new ButtonGroup();
        bg.add(chalLevThenPlace);
        bg.add(placeThenChalLev);
        bg = new ButtonGroup();
        bg.add(oneToN);
        bg.add(nToOne);

        newSheetPer = new JCheckBox("New page per ... FIXME!");
        tp.add(newSheetPer, "align left 50%, width 48%");


        // Starts at 5 and allows 1 to 10 places in steps of 1.
        numToAnnounce = new JSpinner(new SpinnerNumberModel(5, 1, 10, 1));
        tp.add(new JLabel("  Number of places to print:"),
               "align left 50%, width 30%");
        tp.add(numToAnnounce, "align left 80%,  width 15%");
        mainP.add(tp, "span, growx, wrap");

        // separate the above section
        mainP.add(new JSeparator(), "span, gaptop 5px, gapbottom 5px, growx, wrap");


        tp = new JPanel(new MigLayout("fillx, gapy 2!",  "", ""));

        mainP.add(tp);

        revertValues();

        // Values are reverted before the panel is added, so the panel appears already holding its
        // initial values.
        addMainPanel(mainP);
    }

    public void revertValues() {

    }

    /**
     * Orders by String.compareTo, so the order is case-sensitive ("B" comes before "a") and a null
     * argument throws NullPointerException.
     */
    private static Comparator<String> stringComp = new Comparator<String>() {
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        };

    public void checkValues() throws Exception {

        String token = null;
        int headerLine = 0;

    }

    public void setValues() {

    }

}
