/*
 * Builds the scoring page of the preferences dialog: check boxes, a window title and three header
 * line formats, a cross check directory, a problem set value and the mobile scoring switch, laid
 * out in MigLayout sub-panels separated by rules. revertValues loads the widgets from Prefs,
 * checkValues validates them and setValues writes them back; the owning dialog calls these, and
 * checkValues must pass before setValues runs. Title and header text is checked macro by macro
 * against ScoreDialog.headerCodes, and the directory chooser can create the folder it returns.
 */
package org.talsalor.scoring;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.dalvibex.swing.DirTree;
import org.dalvibex.swing.Utils;
import org.dalvibex.text.MacroReplace;
import org.dalvibex.text.StringUtils;
import org.dalvibex.util.UserInputException;
import org.talsalor.scoring.scores.ScoreDialog;
import org.talsalor.scoring.teamlist.STeamList;

@SuppressWarnings("serial")
public class PrefsScore extends PrefsPanel
{
    private void debug(String msg)
    {
	System.out.println(msg);
    }

    /**
     * Check boxes mirroring boolean preferences; revertValues loads each one from Prefs and
     * setValues stores it back under the same PrefName.
     */
    private JCheckBox normalRangeBox = null;
    private JCheckBox compareTapesBox = null;
    private JCheckBox tourChkdigitBox = null;
    private JCheckBox delayedValidationBox = null;
    private JCheckBox autoCheckBox = null;
    private JCheckBox showRanges = null;
    private JCheckBox autoUpdate = null;
    private JCheckBox menuBar = null;
    private JCheckBox toolBar = null;
    private JCheckBox tabs = null;
    private JCheckBox mobileScoring = null;

    /**
     * Format text for the score entry header lines and window title; it may hold ${...} keywords,
     * which checkValues verifies against the known header codes.
     */
    private JTextField header1 = null;
    private JTextField header2 = null;
    private JTextField header3 = null;
    private JTextField title = null;

    private boolean reasonOrig = false;
    
    private PrefsScreen screen = null;
    /**
     * Set once the restart notice for the check digit box has been shown, so repeated OK presses
     * for the life of this panel do not show it again.
     */
    private boolean checkDigitWarningIssued = false;
    
    /**
     * The screen is kept as the parent for the directory chooser that Browse opens.
     */
    public PrefsScore(PrefsScreen screen)
    {
        super("Scoring Preferences");
        
	this.screen = screen;
        
        JPanel mainP=new JPanel(new MigLayout("top, gapy 2!, fillx", "", ""));
        JPanel tp=new JPanel(new MigLayout("fillx, gapy 2!", "", ""));
        
        normalRangeBox=new JCheckBox("Perform \"normal\" range checks");
        // Check boxes go two per row: each takes 48% of the width, and the second of each pair
        // carries wrap to end the row.
        tp.add(normalRangeBox, "align left 50%, width 48%, growx");
        menuBar=new JCheckBox("Show menu bar in score table");
        tp.add(menuBar, "align left 50%, growx, width 48%, wrap");
        autoUpdate=new JCheckBox("Allow Automatic Updates");
        tp.add(autoUpdate, "align left 50%, width 48%, growx");
        
        toolBar=new JCheckBox("Show tool bar in score table");
        tp.add(toolBar, "align left 50%, growx, width 48%, wrap");
        
        delayedValidationBox=new JCheckBox("Delay Score Validation");
        tp.add(delayedValidationBox, "align left 50%, width 48%, growx");
        
        tourChkdigitBox=new JCheckBox("Display Tournament Check Digits");
        tp.add(tourChkdigitBox, "align left 50%, growx, width 48%, wrap");
        
        showRanges=new JCheckBox("Show score ranges");
        tp.add(showRanges, "align left 50%, width 48%, growx");
        
        compareTapesBox=new JCheckBox("Compare calculator tapes");
        tp.add(compareTapesBox, "align left 50%, growx, width 48%, wrap");
        
        mainP.add(tp, "span, growx, wrap");

        mainP.add(new JSeparator(), "span, gaptop 5px, gapbottom 5px, growx, wrap");

        mainP.add(new JLabel("Score Entry Title and Header Lines Format", JLabel.CENTER), "span, gapbottom 5px, growx, wrap");
        
        tp=new JPanel(new MigLayout("align center top, gapy 2!", "", ""));
        tp.add(new JLabel("Window Title: ", JLabel.TRAILING), "align right 50%");
        tp.add(title=new JTextField(40), "align left 50%, wrap, sg htext");
        tp.add(new JLabel("Header line 1: ", JLabel.TRAILING), "align right 50%");
        tp.add(header1=new JTextField(40), "align left 50%, wrap, sg htext");
        tp.add(new JLabel("Header line 2: ", JLabel.TRAILING), "sg hlabel, align right 50%");
        tp.add(header2=new JTextField(40), "align left 50%, wrap, sg htext");
        tp.add(new JLabel("Header line 3: ", JLabel.TRAILING), "split 2, span, sg hlabel, align right 50%");
        tp.add(header3=new JTextField(40), "align left 50%, wrap, sg htext");
        tp.add(new JLabel("Valid keywords:", JLabel.CENTER), "span, center, growx, wrap");
        
        // One label per keyword row; getKeywords splits headerCodes across NUM_LINES rows.
        for (int i=0; i<NUM_LINES; i++)
        {
            tp.add(new JLabel(getKeywords(i), JLabel.CENTER), "span, center, growx, wrap");
        }
        
        mainP.add(tp, "span, growx, wrap");
        mainP.add(new JSeparator(), "span, gaptop 5px, gapbottom 5px, growx, wrap");
        
        tp=new JPanel(new MigLayout("fillx, gapy 2!", "", ""));

        tp.add(checkLabel=new JLabel("Cross Check Directory:", JLabel.TRAILING), "split, span, align left 50%, gapright 5px");
        checkDirectory=new JTextField(25);
        tp.add(checkDirectory, "align left 50%, growx, gapright 5px");
        checkBrowse=new JButton("Browse");
        checkBrowse.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Browse fills checkDirectory in place; the path is only saved once OK passes
                    // checkValues and setValues runs.
                    PrefsScore.this.doBrowse(checkDirectory, "Select the directory to check against");
                }
            });
        tp.add(checkBrowse, "align right 50%, wrap");
        autoCheckBox=new JCheckBox("Automatically Cross Check Scores");
        tp.add(autoCheckBox, "span, align left 50%, gapright 15px, wrap");
        mainP.add(tp, "span, growx, wrap");
        mainP.add(new JSeparator(), "span, gaptop 5px, gapbottom 5px, growx, wrap");
        
        tp=new JPanel(new MigLayout("fillx, gapy 2!", "", ""));

        tp.add(problemSetLabel=new JLabel("Problem Set:", JLabel.TRAILING), "split, span, align left 50%, gapright 5px");
        problemSetInput=new JTextField(25);
        tp.add(problemSetInput, "align left 50%, growx, gapright 5px, wrap");
        tp.add(new JLabel("Leave this field blank unless a problem set value is provided to you.", JLabel.CENTER), "align left 50%, growx, gapright 5px, wrap");
        mainP.add(tp, "span, growx, wrap");
        mainP.add(new JSeparator(), "span, gaptop 5px, growx, wrap");
        
        tp=new JPanel(new MigLayout("fillx, gapy 2!", "", ""));
        
	JLabel DMSHelp = new JLabel("<html>DIHQ (idodi.org) Integration (<a href=''>Learn more</a>)</html>", JLabel.CENTER);
	tp.add(DMSHelp, "span, gapbottom 5px, growx, wrap");
	// Clicking the label opens the help page in the system browser; any failure, such as no
	// desktop support, is swallowed, so the click then does nothing.
	DMSHelp.addMouseListener(new MouseAdapter() {
		    @Override
		    public void mouseClicked(MouseEvent e) {
			try {
			    Desktop.getDesktop().browse(new URI("http://www.scoring-help.example/help/hints/DIScoringProgram.html"));
			} catch (Exception exc) { }
		    }
		});
	mobileScoring = new JCheckBox("Enable Mobile Scoring Features");
	tp.add(mobileScoring, "align left 50%, growx, width 48%, wrap");
        mainP.add(tp, "span, growx, wrap");
        
        // Runs only after every widget above exists, because revertValues reads all of them,
        // including checkDirectory and problemSetInput; calling it earlier would hit null fields.
        revertValues();
        
        addMainPanel(mainP);
    }
    
    /**
     * Returns the live check box state, so it reflects unsaved edits rather than the stored
     * AUTO_CHECK_SCORES value.
     */
    public boolean getAutoCheck()
    {
        return autoCheckBox.isSelected();
    }
    
    public void revertValues()
    {
        normalRangeBox.setSelected(Prefs.getBooleanProperty(PrefName.NORMAL_RANGE_CHECKS));
        compareTapesBox.setSelected(Prefs.getBooleanProperty(PrefName.COMPARE_TAPES));
        tourChkdigitBox.setSelected(Prefs.getBooleanProperty(PrefName.TOURNAMENT_CHECK_DIGITS));
        delayedValidationBox.setSelected(Prefs.getBooleanProperty(PrefName.DELAYED_VALIDATION));
        showRanges.setSelected(Prefs.getBooleanProperty(PrefName.SHOW_RANGES));
        autoUpdate.setSelected(Prefs.getBooleanProperty(PrefName.AUTO_UPDATE));
        autoCheckBox.setSelected(Prefs.getBooleanProperty(PrefName.AUTO_CHECK_SCORES));
	mobileScoring.setSelected(Prefs.getBooleanProperty(PrefName.DMS_IMPORT_SCORES_ACTIVE));

        title.setText(Prefs.getStringProperty(PrefName.SCORE_TITLE_LINE));
        // The stored header lines are spread over three fields. The first line is read
        // unconditionally, so the property must yield at least one line; a missing second or third
        // line shows as blank.
        List<String> lines = Prefs.getMultiLineStringProperty(PrefName.SCORE_HEADER_LINES);
        header1.setText(lines.get(0));
        header2.setText(lines.size() > 1 ? lines.get(1) : "");
        header3.setText(lines.size() > 2 ? lines.get(2) : "");
        menuBar.setSelected(Prefs.getBooleanProperty(PrefName.SCORE_MENU_BAR));
        toolBar.setSelected(Prefs.getBooleanProperty(PrefName.SCORE_TOOL_BAR));
        checkDirectory.setText(Prefs.getFileProperty(PrefName.DATA_VER_DIRECTORY));
        problemSetInput.setText(Prefs.getStringProperty(PrefName.PROBLEM_SET));
    }
    
    /**
     * Natural string order, used for binary search; headerCodes must be sorted in this same order
     * or valid codes can be missed.
     */
    private static Comparator<String> stringComp = new Comparator<String>()
    {
        public int compare(String o1, String o2)
        {
            return o1.compareTo(o2);
        }
    };
    
    private static final int NUM_LINES = 3;
    
    /**
     * Returns the first keyword in the field that is not a known header code, or null when the
     * field is empty or every keyword is valid.
     */
    private String findInvalidHeader(JTextField tf) throws Exception
    {
        String s=tf.getText();
        if (s.length()==0)
            return null;
        
        ArrayList alist=MacroReplace.extractMacros(s);
        Iterator iter=alist.iterator();
        while (iter.hasNext())
        {
            String token=(String)iter.next();
            // A negative binarySearch result means the token is not among headerCodes.
            if (Arrays.binarySearch(ScoreDialog.headerCodes, token, stringComp)<0)
                return token;
        }
        return null;
    }
    
    /**
     * Builds the comma-separated ${code} list for one keyword row. Each row takes
     * numWords/NUM_LINES+1 codes, so the rows together always cover every code: with 10 codes each
     * row takes 4, giving codes 0-3, 4-7 and 8-9. A row that starts past the end comes back empty.
     */
    private String getKeywords(int line)
    {
        StringBuffer buf=new StringBuffer();
        int numWords=ScoreDialog.headerCodes.length;
        int wordsLine=numWords/NUM_LINES+1;
        int start=line*wordsLine;
        int last=Math.min(start+wordsLine, numWords);
        
        for (int i=start; i<last; i++)
        {
            if (buf.length()>0)
                buf.append(", ");
            buf.append("${");
            buf.append(ScoreDialog.headerCodes[i]);
            buf.append("}");
        }
        return buf.toString();
    }

    /**
     * Validates in a fixed order and throws UserInputException at the first problem, after moving
     * focus to the offending field. The dialog shows the message and writes nothing. The only
     * change made here is clearing an invalid problem set.
     */
    public void checkValues() throws Exception
    {
        String token=null;
        int headerLine=0;
        
        // The restart notice comes before any validation, so it appears even if a later check
        // fails; the flag stops it from repeating when the user fixes the error and presses OK
        // again.
        if (tourChkdigitBox.isSelected() != Prefs.getBooleanProperty(PrefName.TOURNAMENT_CHECK_DIGITS) && !checkDigitWarningIssued) {
	    Utils.showInfoMessage("Changes to \"Display Tournament Check Digits\"\n" +
	                          "will not take effect until the program is restarted.");
	    checkDigitWarningIssued=true;
        }
	
        if (header1.getText().length()==0) {
	    header1.requestFocus();
	    throw new UserInputException("Header line 1 may not be empty");
        }
        // headerLine counts up so each message names the line being checked, 1 to 3.
        headerLine++;

        if ((token=findInvalidHeader(header1))!=null) {
	    header1.requestFocus();
	    throw new UserInputException("Invalid header line "+headerLine+" keyword \""+token+".\"");
        }
        headerLine++;

        if ((token=findInvalidHeader(header2))!=null) {
	    header2.requestFocus();
	    throw new UserInputException("Invalid header line "+headerLine+" keyword \""+token+".\"");
        }
        headerLine++;

        if ((token=findInvalidHeader(header3))!=null) {
	    header3.requestFocus();
	    throw new UserInputException("Invalid header line "+headerLine+" keyword \""+token+".\"");
        }

        if ((token=findInvalidHeader(title))!=null) {
	    title.requestFocus();
	    throw new UserInputException("Invalid title keyword \""+token+".\"");
        }

        // The directory is only required, and only checked, when auto cross check is on; it must
        // already exist and be a directory, and the Browse chooser can create one.
        if (autoCheckBox.isSelected()) {
	    if (checkDirectory.getText().length()==0) {
                autoCheckBox.requestFocusInWindow();
		throw new UserInputException("AutoCheckScores is set, but no check directory was specified.");
	    }
	    File f=new File(checkDirectory.getText());
	    if (!f.exists()) {
                checkDirectory.requestFocusInWindow();
		throw new UserInputException("Cross check directory doesn't exist");
	    }
	    if (!f.isDirectory()) {
                checkDirectory.requestFocusInWindow();
                throw new UserInputException("Cross check directory isn't a directory");
	    }
        }
        // The ProblemSet constructor decides validity; any exception it throws clears the field
        // and is reported as one generic input error.
        try {
            new ProblemSet(problemSetInput.getText());
        }
        catch (Exception e) {
            problemSetInput.setText("");
            throw new UserInputException("Problem Set value is invalid");
        }
    }
    
    public void setValues()
    {
        Prefs.setProperty(PrefName.NORMAL_RANGE_CHECKS, normalRangeBox.isSelected());
        Prefs.setProperty(PrefName.COMPARE_TAPES, compareTapesBox.isSelected());
        Prefs.setProperty(PrefName.TOURNAMENT_CHECK_DIGITS, tourChkdigitBox.isSelected());
        Prefs.setProperty(PrefName.DELAYED_VALIDATION, delayedValidationBox.isSelected());
        Prefs.setProperty(PrefName.SHOW_RANGES, showRanges.isSelected());
        Prefs.setProperty(PrefName.AUTO_UPDATE, autoUpdate.isSelected());
        
        List<String> lines = new ArrayList<String>();
        lines.add(header1.getText());
        if (header2.getText().length() > 0)
            lines.add(header2.getText());
        if (header3.getText().length() > 0)
            lines.add(header3.getText());
        Prefs.setProperty(PrefName.SCORE_HEADER_LINES, StringUtils.join(lines, "\n"));
        
        Prefs.setProperty(PrefName.SCORE_TITLE_LINE, title.getText());
        Prefs.setProperty(PrefName.SCORE_MENU_BAR, menuBar.isSelected());
        Prefs.setProperty(PrefName.SCORE_TOOL_BAR, toolBar.isSelected());
        Prefs.setProperty(PrefName.DATA_VER_DIRECTORY, checkDirectory.getText());
        Prefs.setProperty(PrefName.AUTO_CHECK_SCORES, autoCheckBox.isSelected());
        Prefs.setProperty(PrefName.PROBLEM_SET, problemSetInput.getText());
	// Mobile scoring is written only when it has changed. A change then refreshes the tournament
	// tool bar, the team list tool bars and the division dialogs, and the property is set before
	// those calls run.
	if (Prefs.getBooleanProperty(PrefName.DMS_IMPORT_SCORES_ACTIVE) != mobileScoring.isSelected()) {
	    Prefs.setProperty(PrefName.DMS_IMPORT_SCORES_ACTIVE, mobileScoring.isSelected());
	    Tournament.getInstance().setupToolBar();
	    STeamList.updateToolBars();
	    ProbDiv.resetAllDialogs();
        }
    }
    
    /**
     * Created in the constructor; revertValues, checkValues and setValues all expect them to be
     * non-null.
     */
    private JTextField checkDirectory;
    private JLabel checkLabel;
    private JButton checkBrowse;
    private JLabel problemSetLabel;
    private JTextField problemSetInput;
    
    /**
     * Opens the directory tree chooser at the field's current path, or at the working directory
     * when the field is empty, and writes the chosen path into the field. Cancel leaves the field
     * unchanged.
     */
    private void doBrowse(JTextField where, String firstLine)
    {
        String initialDir = where.getText();
        String[] msg = {
            firstLine,
            "Use the \"New Folder\" toolbar button",
            "to create a new directory, if desired." };
        File candidate = null;
        String fileName = null;
        
        if (initialDir == null || "".equals(initialDir))
            initialDir = ".";

        candidate = DirTree.showDirTreeDialog(screen, "Choose Check Directory", msg, initialDir);
        if (candidate == null)
            return;
        // The canonical path is preferred; if resolving it fails, the bare name is used instead.
        try {
            fileName = candidate.getCanonicalPath();
        } catch (Exception e) {
            fileName = candidate.getName();
        }
        // A chosen folder that does not exist yet is created. The isDirectory check below catches
        // a failed mkdirs as well as a plain file being chosen, and the field is then left
        // unchanged.
        if (!candidate.exists())
            candidate.mkdirs();
        if (!candidate.isDirectory()) {
            Utils.showWarningMessage("Selection must be a directory.");
            return;
        }

        where.setText(fileName);
    }
}
