package org.talsalor.scoring;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.dalvibex.swing.ButtonPanel;
import org.dalvibex.swing.Catcher;
import org.dalvibex.swing.GridPanel;
import org.dalvibex.swing.MessageUtils;
import org.dalvibex.swing.Utils;
import org.dalvibex.swing.WrappedLabel;
import org.dalvibex.text.CSVReader;
import org.dalvibex.text.StringUtils;
import org.talsalor.scoring.syncapp.ApprResults;
import org.talsalor.scoring.syncapp.CheckList;
import org.talsalor.scoring.syncapp.ScoringModes;
import org.talsalor.scoring.syncapp.SyncConstants;
import org.talsalor.scoring.teamlist.STeamList;

/**
 * Imports appraisers from a directory of CSV files into the current
 * tournament.
 */

public class SyncAppraisersCSV  implements SyncConstants
{

	// Status bits for each challenge level found in the CSV files:
	// 0 TC appraisers found, 1 IC appraisers found, 2 TC scores entered,
	// 3 IC scores entered, 4 existing TC appraisers, 5 existing IC appraisers,
	// 6 replace TC selected, 7 replace IC selected, 8 IC name changed.
    private static HashMap<ProbDiv, BitSet> codeMap = new HashMap<ProbDiv, BitSet>();
    private static HashMap<ProbDiv, ArrayList<Appraiser>> apprMap = new HashMap<ProbDiv, ArrayList<Appraiser>>();
    /**
     * Per level, the IC problem named in the file when it differs from the current one.
     */
    private static HashMap<ProbDiv, Problem> icNameMap = new HashMap<ProbDiv, Problem>();
    public static JFileChooser chooser;
    private static JTextField directoryTF;
    private static File selectedDir = null;
    private static String field = null;
    /**
     * Running warning count across tables and files. 50 marks a user abort.
     */
    private static Integer warnings = 0;
    
	/**
	 * Preselects defaultName only if it is an existing directory. Returns null when the chooser is
	 * cancelled.
	 */
	private static File chooseDirectory(JDialog parent, String defaultName) {
		
		chooser = new JFileChooser();
		if (defaultName != null && defaultName.length() > 0) {
			File f = new File(defaultName);
			if (f.exists() && f.isDirectory())
				chooser.setSelectedFile(f);
		}
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setMultiSelectionEnabled(false);
		chooser.setDialogTitle("Import Appraisers from CSV files");
		if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION)
			return chooser.getSelectedFile();
		return null;
	}

    public static boolean okHit = false;
    
    public static File showMainDialog(JFrame parent, final String defaultDir) {
        final JDialog dialog = new JDialog(parent, "Import External Appraisers from CSV files");

        dialog.setVisible(false);
        // The dialog is modal, so setVisible(true) below blocks until OK or Cancel hides it.
        dialog.setModal(true);

        GridPanel p = new GridPanel();

        // Label for the description text, filled in once the panel width is known
        WrappedLabel wl = new WrappedLabel("xxx");
        p.addLine(Box.createVerticalStrut(5));
        p.addLine(wl);
        p.addLine(Box.createVerticalStrut(5));

        p.addSeparator();

        JLabel l = new JLabel("Import from: ", SwingConstants.LEFT);

        directoryTF = new JTextField(0);
        directoryTF.setText(defaultDir);
        JButton browse = new JButton("Browse...");
        browse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                File f = chooseDirectory(dialog, directoryTF.getText());
                if (f != null)
                    directoryTF.setText(f.getAbsolutePath());
            }
        });
        p.addLine(l, directoryTF, browse);

        p.addSeparator();

        // Fill in the description
        wl.setMaximumWidth(p.getPreferredSize().width);
        wl.setText("This feature will allow appraisers to be imported from a directory of CSV files of the correct format into the current tournament.\n\nIf you wish to import appraisers from another tournament, use the \"Import External Appraisers\" function on the main menu instead.");

        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Validation also parses the CSV files and fills codeMap, apprMap and icNameMap,
                // which the later checklist dialog works from. On failure a warning is shown and
                // the dialog stays open.
                if (isValidDirectory(new File(directoryTF.getText()))) {
                    selectedDir = new File(directoryTF.getText());
                    dialog.setVisible(false);
                }
            }
        });

        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectedDir = null;
                dialog.setVisible(false);
            }
        });

        ButtonPanel bp = new ButtonPanel();
        bp.addButton(ok);
        bp.addButton(cancel);

        p.addLine(bp);

        dialog.setContentPane(p);

        dialog.getRootPane().setDefaultButton(ok);

        // Reset before showing, so closing the window instead of pressing a button returns null.
        selectedDir = null;
        dialog.pack();
        Utils.positionWindow(parent, dialog);
        dialog.setVisible(true);

        return selectedDir;
     }

    protected static boolean isValidDirectory(File dir) {
    	if (dir.exists() && dir.isDirectory()) {
    		// The current data directory itself is refused.
    		File dataDir = new File(Prefs.getFileProperty(PrefName.DATA_DIRECTORY));
    		if (dataDir.equals(dir)) {
    			Utils.showWarningMessage("You cannot synchronize appraisers from the current data directory.");
    			return false;
    		}
    		if (!hasChallengeLevels(dir)) {
    			Utils.showWarningMessage("No challenge/level files containing appraisers were found in this directory \nor too many errors in files.");
    			return false;
    		}
    		return true;
    	}
    	Utils.showWarningMessage("No valid directory specified.");
    	return false;
    }

    // Reads the per-challenge TC files and the IC file from the directory.
    // Returns false if nothing usable was found or too many errors occurred.
    public static boolean hasChallengeLevels(File dir) {
    	// Each validation starts from empty maps, so pressing OK again rereads the directory from
    	// scratch.
    	codeMap.clear();
    	apprMap.clear();
    	icNameMap.clear();
    	warnings = 0;
    	String fName = null;
    	Boolean goodFile = false;
    	for (Problem p : Problem.getAllProblems()) {
    		if (!p.isInstantChallenge()) {
    			// A problem with code X and display name Y is read from X-Y_Appraisers.csv.
    			fName = dir + File.separator + p.getCode() + "-" + p.getDisplayName() + "_Appraisers.csv";
    			File f = new File(fName);
    			if (f.exists() && f.isFile())
    				goodFile = goodFile | readAppraiserCSV(f);
    			// 50 means the user aborted, so no further files are read.
    			if (warnings >= 50) return false;
    		}
    	}
    	fName = dir + File.separator + "IC_Appraisers.csv";
    	File f = new File(fName);
    	if (f.exists() && f.isFile())
    		goodFile = goodFile | readAppraiserCSV(f);
    	if (warnings >= 50) return false;
    	return goodFile;
    }
    
    // Reads the TC and IC tables of one CSV file into codeMap and apprMap.
    // Returns true if any challenge levels have been recorded.
    private static boolean readAppraiserCSV(File f) {
    	CSVReader reader = null;
    	try {
			reader = new CSVReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
		} catch (FileNotFoundException e1) {
			// Shouldn't happen
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			// Shouldn't happen
			e.printStackTrace();
		}
    	// Each table starts with "TC" or "IC" in the first column. The loop ends when the reader
    	// throws IOException at end of file, or on an abort.
    	while (true) {
    		try {
				field = reader.get();
				
				// Add Team Challenge Table to Appr ArrayList from this CSV file...
				if (field.equals("TC")) { 
					warnings += getTCTable(reader);
					// Stop import if they message happens too often...
					if (warnings >= 7) {
						// At seven warnings the user is asked. Continuing resets the count.
						// Declining clears codeMap and sets 50, so callers can tell an abort from
						// finding nothing.
						if (!Utils.showConfirmDialog("Many errors found. Countinue?")) {
							Utils.showWarningMessage("Import aborted due to Multiple Errors");
							codeMap.clear();
							warnings = 50; // used to tell apart from not finding appraisers
							return false;
						} else 
							warnings = 0;
					}
				}
				// Add Instant Challenge Table to Appr ArrayList from this CSV file...
				if (field.equals("IC")) {
					warnings += getICTable(reader);
					if (warnings >= 7) {
						if (Utils.showConfirmDialog("Many errors found. Countinue?"))
							warnings = 0;
						else {
							Utils.showWarningMessage("Import aborted due to Multiple Errors");
							codeMap.clear();
							warnings = 50; // used to tell apart from not finding appraisers
							return false;
						}
					}
				}
				else
					reader.skipToNextLine();
			} catch (IOException e) {
				// This is likely normal end-of-file
				try {
					reader.close();
				} catch (IOException e1) {
					// Shouldn't happen
					e1.printStackTrace();
				}
				// codeMap is shared by all files read in one pass, so this is also true when only
				// an earlier file recorded a level.
				return (codeMap.keySet().size() > 0);
			}
    	}
    	
    }
    /**
     * Reads one TC table: a header row with the problem name, one ignored column and the level
     * list, then an Appr row of names and Item rows of X marks. Returns the number of warnings,
     * which is also 0 when the table is skipped because a level is unknown or already has TC
     * appraisers.
     */
    private static Integer getTCTable(CSVReader reader) {
    	String pdName = null;
    	String[] pdLevel = null;
    	String itemName = null;
    	String sdName = null;
    	Boolean foundTC = false;
    	Boolean noEntry = true;
    	Integer otherDed = null;
    	Boolean otherDedSet = false;
    	Integer i = null;
    	Integer l = null;
    	Integer warn = 0;
    	BitSet tcCode = new BitSet(16);
    	String[] apprNames = null;
    	ProbDiv tpd = null;
    	ProbDiv pd = null;
    	Iterator<ProbDiv> iter = ProbDiv.iterator();
    	ArrayList<Appraiser> aList = new ArrayList<Appraiser>(); // Build a new appraisers list from scratch
    	ArrayList<ProbDiv> pdList = new ArrayList<ProbDiv>(); 

    	// Read Problem name and Level in 1st row of table
    	try {
			pdName = reader.get();
			reader.skip(1);
			// Level may be a list of levels or "All"
			pdLevel = handleLevel(reader.get(), pdName);
		} catch (Exception e1) {
			Utils.showWarningMessage("TC Line " + pdName);
			return 1;
		}

    	// Do this for all the different levels of the problem 
    	for (l=0; l<pdLevel.length; l++) {
    		// Levels are trimmed and upper-cased before the exact comparison below, so they only
    		// match division names stored in upper case.
    		pdLevel[l] = pdLevel[l].trim().toUpperCase();
    		iter = ProbDiv.iterator();
    		BitSet code = new BitSet(16);
    		foundTC = false;
    		while (iter.hasNext()) {
    			pd = iter.next();
    			// Search through the tournament for the current challenge/level.
    			if (pd.getProblem().getName().equals(pdName) && 
    					pd.getDivision().getName().equals(pdLevel[l])) {
    				foundTC = true;
    				pdList.add(pd);
    				Appraiser[] existing = pd.getAppraisers(true);
    				if (codeMap.containsKey(pd)) {
    					code.or(codeMap.get(pd));
    				}
    				// If we already found appraisers for this problem&level, disregard new ones.
    				if (code.get(0)) {
    					return 0;
    				}
					if (existing != null && existing.length > 0) {
	    				code.set(4);
					}
					if (pd.hasEnteredScore(true)) {
						code.set(2); 
					}
					// Set so we can continue searching for TC levels we don't have code yet
					codeMap.put(pd, code); 
	    			// Found appraisers for this level. But we don't want to set any values for
					// the ProbDiv yet so create a temporary ProbDiv to set data for
					try {
						tpd = new ProbDiv(pd.getProblem(), pd.getInstantProblem(), pd.getDivision(), false);
					} catch (Exception e) {
						Catcher.getInstance().showDialog(e);
						warn++;
					}
					break;
    			}
    		}
    		// The level does not exist in this tournament
    		if (!foundTC) return 0;
    	}
		try {
			reader.skipToNextLine();
		} catch (Exception e) {
			Utils.showWarningMessage("Bad Team Challenge Table Found: " + pdLevel[0] + "/" + pdName);
			warn++;
		}
		if (warn > 0) return warn;

		// Need to know where "Other" is in the score items of the table.
		ScoreDescription[] sdesc = pd.getProblem(true).getAllScoreItems();
		// Searching from the end makes the last leaf other-deduction item the one used.
		for (i=sdesc.length-1; i>=0; i--)
			if (sdesc[i].isLeaf(pd.getScoreEntryMode()) && sdesc[i].isOtherDeduction()) {
				otherDed = i;
				break;
			}
		Integer[] apprCount = new Integer[sdesc.length];
		for (i=0; i<sdesc.length; i++) {
			apprCount[i] = 0; // Initialize table to 0 times appraisers assigned.
		}
		// Read the Team Challenge table for this level
		while (true) {
			try {
				field = reader.get();
			} catch (Exception e) {
				break;
			}
    		// TC Table has an appraisers line followed by lines for each Scoring Item
    		
    		if (field.equals("Appr")) {
    			tcCode.set(0);
    			try {
    				// Appraiser names start in the fifth column. Item rows also start their X
    				// marks in the fifth column (Item, item name, two skipped), so the two kinds
    				// of row line up column by column.
    				reader.skip(3);
    				// TODO: +++ Set current Appraisers as TC appraisers...
    				apprNames = reader.getAllFieldsInLine();
    			}
    			catch (Exception e) {break;}
    			for (i=0; i<apprNames.length; i++) {
    				if (!apprNames[i].equals("")) {
    					Appraiser appr = new Appraiser(tpd, false);
    					appr.setId(apprNames[i]);
    					appr.setTcAppraiser(true);
    					if (aList.contains(appr)) {
    						// Tell them they need to resolve issue before can proceed...
    						Utils.showWarningMessage("Found Appraiser "  + apprNames[i] +
    								" in multiple columns for the" + "\n" +
    								pdLevel[0] + "/" + pdName + " Team Challenge Table. " + 
    							    "Duplicates will be ignored.");
    						// Blanking the duplicate keeps its column from advancing count in the
    						// Item rows, so the X marks stay aligned with aList.
    						apprNames[i] = "";
    					} else aList.add(appr);
    				}
    			}
    		}
    		else if (field.equals("Item")) {
    			try {
    				itemName = reader.get();
    			}
    			catch (Exception e) {break;}
    			for (i=0; i<sdesc.length; i++) {
    				sdName = sdesc[i].getName().trim();
    				if (sdesc[i].isLeaf( pd.getScoreEntryMode()) && sdName.equalsIgnoreCase(itemName) )
    					break;
    			}
    			String[] apprItems = null;
    			if (i==sdesc.length) {
    				Utils.showWarningMessage("Bad Item Name in Challenge: " + pdLevel[0] + "/" + pdName + "\n  " + itemName);
    				// Todo: add list of bad ScoreItems found to return warning (to finish processing CSV file)
    				++warn;
    				continue;
    			}
    			
    			/////////////////////////////////////////////////
    			// At this point it is considered a valid row - not an error
    			//////////////////////////////////////////////////
    			
    			int count, j;
    			try {
    				reader.skip(2);
    				apprItems = reader.getAllFieldsInLine();  // This is a line of X or blank
    				count = 0;
    			}
    			catch (Exception e) {break;}
    			for (j=0; j<apprNames.length && apprItems != null && j<apprItems.length; j++) {
    				if (!apprNames[j].equals("")) {
    					if ( apprItems[j] != null &&  !apprItems[j].equals("") ) {
  							// count is the index into aList of the appraiser named in column j,
  							// since columns with a blank or duplicate name do not advance it. For
  							// names A, "", B, an X in the third column maps to aList index 1,
  							// which is B.
  							Appraiser cur = aList.get(count);
  							
    						// Only the first X for the other-deduction item is kept. Later marks
    						// for it, in the same row or in later rows, are ignored.
    						if (i != otherDed | !otherDedSet) { // Only the first row for the other deduction counts.
    							cur.setScoring(i, true);
    							apprCount[i]++;
    							noEntry = false;
    							if (i == otherDed) otherDedSet = true; 
    						}
    					} 
    					++count;
    				}
    			}
    		} else break; // Not Item or appraiser line, stop processing.
    	}
    	
    	// An Appr row with no X marks under it does not count as TC appraisers found.
    	if (noEntry) tcCode.clear(0);
    	
    	// Keep only the appraisers that score at least one item
    	ArrayList<Appraiser> scoringAppr = new ArrayList<Appraiser>();
    	Iterator<Appraiser> iterSub = aList.iterator();
    	while (iterSub.hasNext()) {
    		Appraiser cur = iterSub.next();
    		if (cur.isScoring())
    			scoringAppr.add(cur);
    	}
    	// Make the first scoring appraiser the other deduction scorer if they didn't assign anyone.
    	if (scoringAppr.size() != 0) {
    		if (!otherDedSet)		 {			
    			// If no X was given for the other-deduction item, the first scoring appraiser gets
    			// it.
    			scoringAppr.get(0).setScoring(otherDed, true);
    			apprCount[otherDed]++;
    		}
    		// Each subjective item needs two appraisers, or three when Master.isGlobals(). Items
    		// with a non-zero getCombineAppraisers() need only one, and the other-deduction item
    		// is not checked.
    		int requiredAppraisers = 2;
    		if (Master.isGlobals())	requiredAppraisers = 3;
    		StringBuffer msg = new StringBuffer("");
    		for (i=0; i<sdesc.length; i++) {
    			ScoreDescription sd = sdesc[i];
    			if ( i != otherDed & sd.canHaveAppraisers(pd.getScoreEntryMode())) {

    				if (apprCount[i] == 0) {
    					msg.append("\n" + sdesc[i].getName().trim());
    				} else if (apprCount[i] < requiredAppraisers && sdesc[i].getCombineAppraisers() == 0) {
    					msg.append("\n" + sdesc[i].getName().trim());
    				}
    			}
    		}
    		// Any listed item rejects the whole table: warn becomes non-zero, so nothing from it
    		// reaches apprMap or codeMap. A table with no X marks at all is not checked.
    		if (0 != msg.length() && !noEntry) { // Ok if noEntry is True as no enetered score.
    			StringBuffer warnMsg = new StringBuffer("The following score items for\n" + pdLevel[0] + "/" + pdName);
    			warnMsg.append("\nhave too few or no Appraisers assigned. DI rules require\nat least ");
    			warnMsg.append(requiredAppraisers + " for subjective scores and 1 for objective scores.");
    			warnMsg.append("\n This table was not imported.\n");
    			warnMsg.append(msg.toString());
    			Utils.showWarningMessage(warnMsg.toString());
    			++warn;
    		}
    	}
    	
    	if (warn == 0) {
    		Iterator<ProbDiv> iterPd = pdList.iterator();
    		while (iterPd.hasNext()) {
    			pd = iterPd.next();
    			// Reassign the appraisers
    			BitSet newCode = new BitSet(16);
    			ArrayList<Appraiser> newAppr = new ArrayList<Appraiser>();
    			// All levels listed in one table get the same Appraiser objects.
    			newAppr.addAll(scoringAppr);
    			if (apprMap.containsKey(pd)) { // Already found some IC appr, add them to the list
        			// IC appraisers already recorded for this level are kept, after the TC ones.
        			newAppr.addAll(cleanAppr(apprMap.get(pd), codeMap.get(pd), true));
    			}
    			apprMap.put(pd, newAppr);
    			newCode.or(codeMap.get(pd));
    			newCode.or(tcCode); // set the found tc apprs code value
    			codeMap.put(pd, newCode); // set the initial found value
    		}
    	}

    	return warn;
    }
    //remove appraisers with same type as we are currently parsing
    private static ArrayList<Appraiser> cleanAppr(ArrayList<Appraiser> apprMap, BitSet code, Boolean isTC) {
    	Boolean rmAppr = code.get(1);
    	if (isTC == true) {
    		rmAppr = code.get(0);
    	}
    	if (!rmAppr) return apprMap;
		ArrayList<Appraiser> aListR = new ArrayList<Appraiser>();
		Iterator<Appraiser> iter = apprMap.iterator();
		while (iter.hasNext()) {
			Appraiser appr = iter.next();
			if (isTC == appr.isTcAppraiser()) aListR.add(appr);
		}
		for (int i=0; i<aListR.size(); i++) {
			apprMap.remove(aListR.get(i));
		}
		return apprMap;
    }
    
    /**
     * "All", in any case, expands to every division of the named problem in ProbDiv iteration
     * order. Other text is split on commas, so "A,B" gives two levels. If nothing matches "All",
     * the result is one empty level, which matches no division.
     */
    private static String[] handleLevel(String level, String pdName) {
    	if (level.equalsIgnoreCase("All")) {
        	Iterator<ProbDiv> iter = ProbDiv.iterator();
        	ProbDiv pd = null;
        	level = "";
        	while (iter.hasNext()) {
        		pd = iter.next();
    			if (pd.getProblem().getName().equals(pdName)) {
    				if (!level.equals("")) level = level + ",";
    				level = level + pd.getDivision().getName();
    			}
        	}
    	}
		String lvl[] = level.split(",");
		return lvl;
    }
    
    /**
     * Reads one IC row: problem name, level list, IC name, then either a count or names. Returns
     * the number of warnings, which is also 0 when the row is skipped.
     */
    private static Integer getICTable(CSVReader reader) {
    	String pdName = null;
    	String pdLevel[] = null;
    	String icName = null;
    	String[] icNum = null;
    	Boolean foundIC = false;
    	Integer i = null;
    	Integer warn = 0;
    	Integer otherDed = null;
    	Integer numAppr = 0;
    	ProbDiv tpd = null;
    	ProbDiv pd = null;  // Will be a pointer to the corect ProbDiv
    	Iterator<ProbDiv> iter = ProbDiv.iterator();
    	ArrayList<Appraiser> aListIC = null;
    	
		try {
			pdName = reader.get();
			pdLevel = handleLevel(reader.get(), pdName);
			icName = reader.get();
			icNum = reader.getAllFieldsInLine();
			// numAppr counts the non-blank entries and decides between count and name mode below.
			for (i=0; i<icNum.length; i++) { // check row 
				if (icNum[i] != null && !icNum[i].equals(""))
					++numAppr;
			}
		} catch (Exception e1) {
			Utils.showWarningMessage("IC Line " + pdName);
			return 1;
		}
    	for (int l=0; l<pdLevel.length; l++) {
    		pdLevel[l] = pdLevel[l].trim().toUpperCase();
    		iter = ProbDiv.iterator();
    		BitSet code = new BitSet(16);
    		foundIC = false;
    		while (iter.hasNext()) {
    			pd = iter.next();
    			if (pd.getProblem().getName().equals(pdName) && 
    					pd.getDivision().getName().equals(pdLevel[l])) {
    				Appraiser[] existing = pd.getAppraisers(false);
    				
    				aListIC = new ArrayList<Appraiser>(); // Build a new appraisers list from scratch
    				
    				if (codeMap.containsKey(pd)) {
    					code.or(codeMap.get(pd));
    				}
    				// Bit 1 or 8 means an earlier IC row already covered this level, so the first
    				// one wins.
    				if (code.get(1) | code.get(8)) {
    					return 0;
    				}
    				foundIC = true;
    				
    				// Set instant challenge and check if differnt to current
    				Problem icProb = pd.getProblem(false);

    				if (icName != null) {
        				// A different IC name (ignoring case) sets bit 8 and stores the new
        				// problem in icNameMap. It is applied only if the level is selected for
        				// import. The lookup is retried with the name in lower case.
        				if (!icName.equals("") && !pd.getInstantProblem().getName().equalsIgnoreCase(icName)) {
        					code.set(8);
        					icProb = Problem.findProblem(icName);
        					if (icProb == null) {
        						icProb = Problem.findProblem(icName.toLowerCase());
        						if (icProb == null) {
        							Utils.showWarningMessage("Bad Instant Challenge Name: " + icName + "\n for " + 
        									pdLevel[l] + "/" + pdName);
        							++warn;
        							// This level gets no codeMap entry, but the remaining levels
        							// of the row are still tried.
        							break;
        						}
        					}
        					icNameMap.put(pd, icProb);
        				}
        				try {
        					tpd = new ProbDiv(pd.getProblem(), icProb, pd.getDivision(), false);
        				} catch (Exception e) {
        					Catcher.getInstance().showDialog(e);
        					warn++;
        					break;
        				}     			
    				}
    				
    				// Once we have an Instant Challenge value
    				//  Process the IC Numbers (will be just one row)
    				//  Count the number of appraisers and put in Vector
    				
    				if (numAppr > 0) {
    					code.set(1);    	        
    					// TODO: Get other ded from pd.getInstant(), and if none do as below.  
    					ScoreDescription[] sdescIC = icProb.getAllScoreItems();
    					for (i=sdescIC.length-1; i>=0; i--) {
    						if (sdescIC[i].isLeaf(pd.getScoreEntryMode()) && sdescIC[i].isOtherDeduction()) {
    							otherDed = i;
    							break;
    						}
    					}
    					Integer appCount = 0;		
    					// A single non-blank entry that parses as a positive number is a count, so
    					// "3" creates appraisers named 1, 2 and 3. Otherwise every non-blank entry
    					// is a name, including a number followed by other names.
    					try { // if we have a first number then it is appraiser count, otherwise names
    						appCount = Integer.valueOf(icNum[0]); 
    					} catch (Exception e){}
    					Appraiser apprIC = null;
    					boolean strName = true;
    					if (appCount > 0 && numAppr == 1 ) { // Add a default number of appraisers
    						strName = false;
    					} else appCount = icNum.length;
    					for (i=0; i<appCount; i++) {
    						Integer j = i + 1;
    						String aName = (strName ? icNum[i] : j.toString());
    						if (!aName.equals("")) {
    							apprIC = new Appraiser(tpd);
    							apprIC.setId(aName);
    							apprIC.setTcAppraiser(false);
    							if (aListIC.contains(apprIC)) {
    								// Tell them they need to resolve issue before can proceed...
    								Utils.showWarningMessage("Found Appraiser "  + aName +
    										" in multiple columns for the" + "\n" +
    										pdLevel[l] + "/" + pdName + " Instant Challenge Row. " + 
    								"Duplicates will be ignored.");
    							} else {
    								// Every IC appraiser after the first has the other-deduction
    								// item turned off, so only the first scores it.
    								if (i != 0)	apprIC.setScoring(otherDed, false);
    								aListIC.add(apprIC);
    							}
    						}
    					}
    					if (apprMap.containsKey(pd)) { // Already found some TC appr, add them to the list
    						aListIC.addAll(cleanAppr(apprMap.get(pd), codeMap.get(pd), false));
    					}
    					apprMap.put(pd, aListIC);
    					if (existing != null && existing.length > 0) {
    						code.set(5);
    					}
    
    				}
    				// Bit 3 is set even when the row lists no appraisers, and the level still
    				// reaches codeMap.
    				if (pd.hasEnteredScore(false)) {
    					code.set(3);
    				}
    				// Record the codes for this level
    				codeMap.put(pd, code);
    				break;
    			}
    		}
    		if (!foundIC) return 0;
    	}
    	return warn;
    	
    }

    /**
     * Shows the checklist of levels read from the files and returns the selected levels with their
     * appraisers. Returns null on Cancel, on a declined warning, or when there is nothing to
     * choose.
     */
    public static List<ApprResults> showChallLevDialog(JFrame parent) {
        // Build Dialog and CheckList model
    	
    	JDialog dialog = new JDialog(parent);
        CheckList cl = new CheckList();
        Problem lastProb = null;
        JPanel main = new JPanel(new BorderLayout());
        boolean hasCheckListLine = false;
        StringBuffer icChalMismatchPds = null;

        dialog.setModal(true);
        dialog.setVisible(false);
        dialog.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        
     // Iterate through all the codes and build the CheckList object.
        
        // List is just codeMap but sorted nicely
        List<ProbDiv> keyList = new ArrayList<ProbDiv>(codeMap.keySet());
		Collections.sort(keyList);
		// A separator is added whenever the problem differs from that of the previous recorded
		// level.
		Iterator<ProbDiv> iter = ProbDiv.iterator();
		while (iter.hasNext()) {
			ProbDiv pd = iter.next();
			BitSet code = codeMap.get(pd);
			if(null != code) {                    //Found an entry
				if (!pd.getProblem().equals(lastProb)) {
					cl.addSeparator();
					lastProb = pd.getProblem();
				}
				if (cl.isInterestingCode(code)) {
					cl.addLine(pd, code);
					hasCheckListLine = true;
				}
			}
		}

        // Second chance to find out if anything was put on checklist
        if (!hasCheckListLine) {
            StringBuffer msg = new StringBuffer("There were no challenge levels found with appraisers\nthat were eligible for import.");
            if (icChalMismatchPds != null) {
                msg.append(icChalMismatchPds);
            }
            Utils.showWarningMessage(msg.toString());
            return null;
        }

        main.add(cl, BorderLayout.CENTER);

        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okHit = true;
                dialog.setVisible(false);
            }
        });

        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okHit = false;
                dialog.setVisible(false);
            }
        });

        ButtonPanel bp = new ButtonPanel();
        bp.addButton(ok);
        bp.addButton(cancel);
        bp.setBorder(BorderFactory.createRaisedBevelBorder());
        dialog.getRootPane().setDefaultButton(ok);
        main.add(bp, BorderLayout.SOUTH);

        WrappedLabel wl = new WrappedLabel("", SwingConstants.CENTER);
        wl.setText("Appraisers were found in the selected file for the following challenge levels.  "
                + "Those that do not currently have appraiser assignments or entered scores in the "
                +     		"current tournament have been automatically selected for replacement.\n\n"
                + "Select the challenge/level(s) for which you wish to replace your appraisers and press the OK button.\n\n"
                +     		"Note appraisers for selected challenge/levels will be replaced and not merged. To not replace any appraiser, press the Cancel button to terminate this function."
        );

        wl.setWatchComponent(main);
        wl.setBorder(BorderFactory.createRaisedBevelBorder());
        main.add(wl, BorderLayout.NORTH);
        dialog.setContentPane(main);

        dialog.pack();

        wl.enableListener(true);

        Utils.positionWindow(parent, dialog);

        // Closing the window leaves okHit false, which is treated like Cancel.
        okHit = false; // assume this

        dialog.setVisible(true);

        if (!okHit)
            return null;

        iter = ProbDiv.iterator();
        ArrayList<ApprResults> results = new ArrayList<ApprResults>();
        boolean warnedTC = false;
        boolean warnedIC = false;
        boolean warnedIC2 = false;
        while (iter.hasNext()) {
        	ProbDiv pd = iter.next();
			if(codeMap.get(pd) != null &&
			   cl.isInterestingCode(codeMap.get(pd)))
			{
				// Bits 6 and 7 (replace selected) are read from the checklist's code, not from
				// codeMap.
				BitSet code = cl.getCode(pd);
				// Warn about deleting TC scores
				if (code.get(4) &&
						code.get(0) &&
						code.get(6) &&
						code.get(2) &&
						!warnedTC) {
					if (!Utils.showConfirmDialog(parent, "Deleting Entered Scores!",
							"You are about to change appraiser for a Team Challenge that already has scores.\n" +
							"If the appraisers with scores stops scoring an item with scores, those score will be lost.\n" +
					"Do you really want to continue?")) {
						Utils.showInfoMessage("Cancelling Import");
						return null;
					}
					warnedTC = true;
				}

				// Warn about deleting IC scores
				if (code.get(5) &&
						code.get(1) &&
						code.get(7) &&
						code.get(3) &&
						!warnedIC) {

					if (!Utils.showConfirmDialog(parent, "Deleting Entered Scores!",
							"You are about to change appraiser for an Instant Challenge that already has scores.\n" +
							"If the appraisers with scores stops scoring an item with scores, those score will be lost.\n" +
					"Do you really want to continue?")) {
						Utils.showInfoMessage("Cancelling Import");
						return null;
					}
					warnedIC = true;
				}
				if (code.get(8) &&
						code.get(1) &&
						code.get(7) &&
						code.get(3) &&
						!warnedIC2) {
					if (!Utils.showConfirmDialog(parent, "Deleting Entered Scores!",
							"You are about to change names for an Instant Challenge that already has scores.\n" +
					"This will erase those scores.\nDo you really want to continue?")) {
						Utils.showInfoMessage("Cancelling Import");
						return null;
					}
					warnedIC2 = true;
				}

				if (code.get(6) ||
						code.get(7)) {
					// This is a setupable level
					ArrayList<Appraiser> aList = apprMap.get(pd);
					results.add(new ApprResults(pd, code, aList));
				}
			}
        }

		// An empty list becomes null, which the caller reports as nothing selected.
		return (results.size() == 0 ? null : results);
    }
    
	public SyncAppraisersCSV(JFrame parent) {

		String defaultDirName = "Appraisers_Spreadsheets";
        String startDir = Prefs.prependDirectory(PrefName.DATA_DIRECTORY, defaultDirName);
        // Browse for the directory
        File chosen = showMainDialog(parent, startDir);

        if (chosen == null) {
            Utils.showInfoMessage(parent, "No directory chosen");
            return;
        }
        
        ScoringModes.setScoringModes(true, true);

        List<ApprResults> appList = showChallLevDialog(parent);
        if (appList == null) {
            Utils.showInfoMessage(parent, "No challenge levels selected\nto import appraisers into.");
            return;
        }
		Iterator<ApprResults> iter1 = appList.iterator();
		StringBuffer msg = new StringBuffer();
		int importCount = 0;
		int icCount = 0;
		boolean isTC = false;
		while (iter1.hasNext()) {
			ApprResults appRes = iter1.next();
        	List<?> apps = appRes.getAppraisers();
			ProbDiv pd = appRes.getProbDiv();
			BitSet code = appRes.getCode();
			msg.append("Level/Challenge:  ");
			msg.append(pd.getName());
			msg.append(":\n");
			int pdRmCount = 0;
			int pdImportCount = 0;
			
			if (code.get(8)){
				// The IC problem is changed before the appraisers are replaced.
				pd.setInstantProblem(icNameMap.get(pd));
				msg.append("** IC challenge name changed\n");
				icCount++;
			}


				if (apps != null) {
				Iterator<?> iter2 = apps.iterator();
				while (iter2.hasNext()) {
					Appraiser app = (Appraiser) iter2.next();
					isTC = app.isTcAppraiser();
					// Only import the Importing Appraisers if asked
					if ((code.get(6) && isTC) ||
							(code.get(7) && !isTC)) {
						msg.append("  ");
						msg.append(app.getId());
						msg.append(isTC ? " (TC)" : " (IC)");
						if (pd.replaceAppraiser(app, isTC)) {
							msg.append(" has been updated or added.\n");
							pdImportCount++;
							importCount++;
						} else {
							msg.append(" did not change.\n");
						}
					}
				}
				// Each level is written after its appraisers change, and the team list database is
				// resynced once after all levels.
				pd.writeFile();
				msg.append("Total ");
				msg.append(StringUtils.plural(pdImportCount, "appraiser", "appraisers"));
				msg.append(" imported into ");
				msg.append(pd.getName());
				msg.append(".\n\n");
			}
		}
		msg.append("Total ");
		msg.append(StringUtils.plural(importCount, "appraiser", "appraisers"));
		msg.append(" imported.");
		if (icCount > 0) {
			msg.append("and ");
			msg.append(StringUtils.plural(icCount, "Instant Challenge name", "Instant Chalenge names"));
			msg.append(" changed.");
		}
		STeamList.resyncDatabase();
		MessageUtils.showInformation("Results of CSV appraiser import:\n" +
				msg.toString());
	}
}
