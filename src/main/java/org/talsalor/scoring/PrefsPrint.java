/*
 * Builds the printing preferences panel and moves values between its controls and the Prefs store.
 * The constructor lays out labelled controls in a MigLayout grid, then calls revertValues, which
 * loads each stored property into its control. setValues writes each control back under the same
 * PrefName keys, and checkValues does nothing. Margin choices carry sizes in inches, with a
 * negative size meaning no override. A static map from size back to Margin lets a stored size be
 * shown again.
 */
package org.talsalor.scoring;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

import org.dalvibex.print.StdPageFormat;
import org.dalvibex.swing.CheckListener;
import org.dalvibex.swing.Utils;
import org.dalvibex.swing.YesNoRadioBox;

/**
 * Panel for report output, page setup, margin override, final-score count and the detail-score
 * auto-print options.
 */
public class
PrefsPrint
    extends PrefsPanel
{
    private JButton     pageSetupBtn = null;
    private JComboBox   printerBox = null;
    private JComboBox   marginBox = null;
    /**
     * Limited to 1 through MAX_SCORES_TO_PRINT; the other four spinners allow 0 through 9 copies.
     */
    private JSpinner    scoresToPrint = null;
    private JSpinner    haScoresToAutoPrint = null;
    private JSpinner    tmScoresToAutoPrint = null;
    private JSpinner    srScoresToAutoPrint = null;
    private JSpinner    icScoresToAutoPrint = null;
    /**
     * Index 0 is team manager and index 1 is head appraiser; the index, not the text, decides
     * PRINT_HA_DETAILS_FIRST.
     */
    private JComboBox   whichFirst = null;
    private YesNoRadioBox
                        preliminary = null;
    private YesNoRadioBox
                        autoPrintScores = null;
    private YesNoRadioBox
                        printDialogForAutoPrint = null;

    /**
     * Upper bound of the scoresToPrint spinner model.
     */
    private static final int    MAX_SCORES_TO_PRINT = 10;
    /**
     * Fraction characters used only in the Margin labels.
     */
    private static final String ONE_FOURTH = "\u00BC";
    private static final String ONE_HALF = "\u00BD";
    private static final String THREE_FOURTHS = "\u00BE";

    /**
     * Each constant carries its combo-box label and a size in inches; NO_OVERRIDE uses -1.0 as a
     * marker rather than a real margin.
     */
    private static enum Margin
    {
        NO_OVERRIDE             ("Use page setup values", -1.0),
        QUARTER_INCH            ("One quarter inch (" + ONE_FOURTH + "\")",         0.25),
        HALF_INCH               ("One half inch (" + ONE_HALF + "\")",              0.5),
        THREE_QUARTER_INCH      ("Three quarter inch (" + THREE_FOURTHS + "\")",    0.75),
        ONE_INCH                ("One inch (1\")",                                  1),
        ;

        /**
         * Also serves as the key in marginMap, so every constant must have a distinct size.
         */
        double  size;
        String  msg;

        private Margin(String msg, double size)
        {
            this.msg = msg;
            this.size = size;
        }

        public String toString()    { return msg; }
        public double getSize()     { return size; }
        /**
         * Among the five constants, only NO_OVERRIDE has a negative size.
         */
        public boolean useDefault() { return size < 0; }
    }

    /**
     * Declared above the static block because static initializers run in textual order; declared
     * below it with its initializer, the map would still be null when the block runs.
     */
    private static Map<Double, Margin> marginMap = new HashMap<Double, Margin>();

    private void
    debug(String msg)
    {
        System.out.println(msg);
    }

    private String[]    stpList     = null;
    private String[]    whichFirstList = null;

    static
    {
        // Five distinct sizes give five entries, with NO_OVERRIDE stored under -1.0.
        for (Margin m : Margin.values())
            marginMap.put(m.getSize(), m);
    }

    /**
     * Constant order sets combo-box indexes: PRINTER is index 0, which the load and save code map
     * to USE_PRINTER true.
     */
    private enum ReportTypes
    {
        PRINTER   ("Printer"),
        ASCII     ("ASCII Text File"),
        ;

        private String  name;

        private ReportTypes(String name)
        {
            this.name = name;
        }

        public String   toString()  { return name; }
    }

    /*-----------------------------------------------------------------------
     * Constructor
     */

    /**
     * Constructor
     */
    public
    PrefsPrint()
    {
        super("Printing Preferences");

        // Two-column grid: each label is right-aligned in the left half, each control left-aligned
        // in the right half, and wrap ends the row.
        JPanel  p = new JPanel(new MigLayout("align center top", "", ""));

        printerBox = new JComboBox(ReportTypes.values());
        printerBox.setEditable(false);
        // The size group gives the first three labels equal widths; later rows share the separate
        // aplabel group.
        p.add(new JLabel("Report Output:",  JLabel.RIGHT),
            "align right 50%, gapright 10px, sg label");
        p.add(printerBox, "align left 50%, wrap");

        pageSetupBtn = new JButton("Show Dialog");
        pageSetupBtn.addActionListener(
            new ActionListener()
            {
                public void
                actionPerformed(ActionEvent e)
                {
                    // setValues later saves the page setup by reading StdPageFormat.getInstance()
                    // again.
                    StdPageFormat   fmt = StdPageFormat.getInstance();

                    // Clears any margin override on the format before the dialog opens; marginBox
                    // is left as it was.
                    fmt.setMargins(StdPageFormat.NO_MARGIN_OVERRIDE);
                    fmt.showPageSetupDialog(null);
                }
            }
        );
        p.add(new JLabel("Page Setup:",  JLabel.RIGHT),
            "align right 50%, gapright 10px, sg label");
        p.add(pageSetupBtn, "align left 50%, wrap");

        marginBox = new JComboBox(Margin.values());
        marginBox.setEditable(false);
        p.add(new JLabel("Quick Set for Printer Margins:",  JLabel.RIGHT),
            "align right 50%, gapright 10px, sg label");
        p.add(marginBox, "align left 50%, wrap");

        // Starts at 6 within 1 to 10, but revertValues replaces it with the stored value before
        // the panel is shown.
        scoresToPrint = new JSpinner(
            new SpinnerNumberModel(6, 1, MAX_SCORES_TO_PRINT, 1)
        );
        p.add(new JLabel("Maximum Final Scores to Print:",  JLabel.RIGHT),
            "align right 50%, gapright 10px, sg aplabel");
        p.add(scoresToPrint, "align left 50%, wrap");

        // Spans both columns so the section header sits centred above the auto-print rows.
        p.add(getHeaderLabel("Detail Scores Auto-Print"),
            "span, align 50% 50%, gaptop 20px, gapbottom 20px, wrap");

        p.add(new JLabel("Print scores automatically when saving:",  JLabel.RIGHT),
            "align right 50%, gapright 10px, sg aplabel");
        autoPrintScores = new YesNoRadioBox();
        p.add(autoPrintScores, "align left 50%, wrap");

        p.add(new JLabel("Show print dialog when automatically printing scores:",  JLabel.RIGHT),
            "align right 50%, gapright 10px, sg aplabel");
        printDialogForAutoPrint = new YesNoRadioBox();
        p.add(printDialogForAutoPrint, "align left 50%, wrap");
        // Enabled state is copied from autoPrintScores here, and CheckListener is handed the
        // dialog choice as the component tied to that box.
        printDialogForAutoPrint.setEnabled(autoPrintScores.isSelected());
        new CheckListener(autoPrintScores, new Component[]{printDialogForAutoPrint});

        srScoresToAutoPrint = new JSpinner(
            new SpinnerNumberModel(0, 0, 9, 1)
        );
        p.add(new JLabel("Number of Score Room copies to print:",  JLabel.RIGHT),
            "align right 50%, gapright 10px, sg aplabel");
        p.add(srScoresToAutoPrint, "align left 50%, wrap");

        haScoresToAutoPrint = new JSpinner(
            new SpinnerNumberModel(0, 0, 9, 1)
        );
        p.add(new JLabel("Number of Head Appraiser copies to print:",  JLabel.RIGHT),
            "align right 50%, gapright 10px, sg aplabel");
        p.add(haScoresToAutoPrint, "align left 50%, wrap");

        tmScoresToAutoPrint = new JSpinner(
            new SpinnerNumberModel(0, 0, 9, 1)
        );
        p.add(new JLabel("Number of Team Manager copies to print:",  JLabel.RIGHT),
            "align right 50%, gapright 10px, sg aplabel");
        p.add(tmScoresToAutoPrint, "align left 50%, wrap");

        icScoresToAutoPrint = new JSpinner(
            new SpinnerNumberModel(0, 0, 9, 1)
        );
        p.add(new JLabel("Number of Instant Challenge copies to print:",  JLabel.RIGHT),
            "align right 50%, gapright 10px, sg aplabel");
        p.add(icScoresToAutoPrint, "align left 50%, wrap");

        // Array order must match the index test in revertValues and setValues.
        whichFirstList = new String[2];
        whichFirstList[0] = "Team manager";
        whichFirstList[1] = "Head appraiser";
        whichFirst = new JComboBox(whichFirstList);
        p.add(new JLabel("Which detail report should print first?",  JLabel.RIGHT),
            "align right 50%, gapright 10px, sg aplabel");
        p.add(whichFirst, "align left 50%, wrap");

        p.add(new JLabel("Mark score reports \"Preliminary?\"",  JLabel.RIGHT),
            "align right 50%, gapright 10px, sg aplabel");
        preliminary = new YesNoRadioBox();
        p.add(preliminary, "align left 50%, wrap");

        // Fills every control from stored preferences before the panel is added.
        revertValues();
        addMainPanel(p);
    }

    /*-----------------------------------------------------------------------
     * Public Methods
     */

    public void
    revertValues()
    {
        // Called on entry here and on exit from setValues.
        Prefs.resetPageSetup();

        // With the override flag off, PRINTER_MARGIN is not read; setValues still writes -1.0
        // there in that case.
        if (!Prefs.getBooleanProperty(PrefName.PRINTER_MARGIN_OVERRIDE))
            marginBox.setSelectedItem(Margin.NO_OVERRIDE);
        else
        {
            // Looks up the stored size by exact equality: 0.75 finds THREE_QUARTER_INCH, while a
            // size such as 0.3 finds nothing.
            Margin  margin =
                marginMap.get(Prefs.getDoubleProperty(PrefName.PRINTER_MARGIN));

            // A size with no matching constant falls back to showing no override.
            marginBox.setSelectedItem(
                margin  == null
                    ? Margin.NO_OVERRIDE
                    : margin
            );
        }

        // true selects index 0 (PRINTER), false selects index 1 (ASCII).
        printerBox.setSelectedIndex(
            Prefs.getBooleanProperty(PrefName.USE_PRINTER)
                ? 0
                : 1
        );

        scoresToPrint.setValue(
            Prefs.getIntegerProperty(
                PrefName.NUM_SCORES_TO_PRINT
            )
        );

        printDialogForAutoPrint.setSelected(
            Prefs.getBooleanProperty(PrefName.PRINT_DIALOG_FOR_AUTO_PRINT)
        );

        autoPrintScores.setSelected(
            Prefs.getBooleanProperty(PrefName.AUTO_PRINT_SCORES)
        );
        haScoresToAutoPrint.setValue(
            Prefs.getIntegerProperty(
                PrefName.NUM_AUTO_HA_DETAIL_SHEETS
            )
        );
        tmScoresToAutoPrint.setValue(
            Prefs.getIntegerProperty(
                PrefName.NUM_AUTO_TM_DETAIL_SHEETS
            )
        );
        srScoresToAutoPrint.setValue(
            Prefs.getIntegerProperty(
                PrefName.NUM_AUTO_SR_DETAIL_SHEETS
            )
        );
        icScoresToAutoPrint.setValue(
            Prefs.getIntegerProperty(
                PrefName.NUM_AUTO_IC_DETAIL_SHEETS
            )
        );
        // true picks whichFirstList[1], "Head appraiser"; false picks "Team manager".
        whichFirst.setSelectedItem(
            whichFirstList[
                Prefs.getBooleanProperty(PrefName.PRINT_HA_DETAILS_FIRST)
                    ? 1 : 0
            ]
        );
        preliminary.setSelected(
            Prefs.getBooleanProperty(PrefName.PRELIMINARY)
        );
    }

    /**
     * Nothing to check: the combo boxes are not editable and each spinner model has fixed bounds.
     */
    public void
    checkValues()
    {
    }

    public void
    setValues()
    {
        // Index 0 is PRINTER, so only that choice stores true.
        Prefs.setProperty(PrefName.USE_PRINTER, printerBox.getSelectedIndex() == 0);
        // The page format is stored as its string form.
        Prefs.setProperty(PrefName.PAGE_SETUP, StdPageFormat.getInstance().toString());

        // marginBox is built from Margin.values() and is not editable, so the cast holds.
        Margin  margin = (Margin)marginBox.getSelectedItem();
        // false only for NO_OVERRIDE, whose size is negative.
        boolean override = !margin.useDefault();

        Prefs.setProperty(PrefName.AUTO_PRINT_SCORES, autoPrintScores.isSelected());
        Prefs.setProperty(PrefName.PRINT_DIALOG_FOR_AUTO_PRINT, printDialogForAutoPrint.isSelected());
        Prefs.setProperty(PrefName.PRINTER_MARGIN_OVERRIDE, override);
        // The size is stored even without an override, so NO_OVERRIDE writes -1.0; revertValues
        // ignores it while the override flag is false.
        Prefs.setProperty(PrefName.PRINTER_MARGIN, margin.getSize());
        Prefs.setProperty(PrefName.NUM_SCORES_TO_PRINT, Utils.getSpinnerNumber(scoresToPrint));
        Prefs.setProperty(PrefName.NUM_AUTO_HA_DETAIL_SHEETS, Utils.getSpinnerNumber(haScoresToAutoPrint));
        Prefs.setProperty(PrefName.NUM_AUTO_TM_DETAIL_SHEETS, Utils.getSpinnerNumber(tmScoresToAutoPrint));
        Prefs.setProperty(PrefName.NUM_AUTO_SR_DETAIL_SHEETS, Utils.getSpinnerNumber(srScoresToAutoPrint));
        Prefs.setProperty(PrefName.NUM_AUTO_IC_DETAIL_SHEETS, Utils.getSpinnerNumber(icScoresToAutoPrint));
        // Index 1 is "Head appraiser", stored as true.
        Prefs.setProperty(PrefName.PRINT_HA_DETAILS_FIRST, whichFirst.getSelectedIndex() == 1);
        Prefs.setProperty(PrefName.PRELIMINARY, preliminary.isSelected());

        // Runs only after every property above has been written.
        Prefs.resetPageSetup();
    }

    /**
     * Builds the centred section header, enlarged to 18 points from the label's default font.
     */
    private final JLabel
    getHeaderLabel(String msg)
    {
        JLabel  label = new JLabel(msg, JLabel.CENTER);
        label.setFont(label.getFont().deriveFont(18f));
        return label;
    }
}
