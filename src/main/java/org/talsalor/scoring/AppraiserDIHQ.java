/*
 * Pairs appraisers fetched through RemoteData with local appraisers of one ProbDiv, then applies
 * the user's choices. showDialog fetches all remote records and keeps those whose letter starts
 * with the problem code, whose sp_level matches the division name, and whose kind is tc or ic per
 * isTc. Each kept record gets a combo: add as new, ignore, or match a local appraiser. After OK,
 * new appraisers are built by addAppraiser, and each matched one receives the remote id and has
 * its score assignments reconciled with confirmation. The dialog, combo list and working list are
 * static and shared; otherDedSet must be created by resetOtherDeductions before addAppraiser runs
 * on the tc path.
 */
package org.talsalor.scoring;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.dalvibex.miniXML.Parser;
import org.dalvibex.miniXML.XMLData;
import org.dalvibex.rest.RestClientHTTPException;
import org.dalvibex.swing.GridPanel;
import org.dalvibex.swing.MessageUtils;
import org.dalvibex.swing.Utils;
import org.dalvibex.swing.WrappedLabel;
import org.dalvibex.util.OperationCancelledException;
import org.dalvibex.util.Pair;
import org.talsalor.remoteData.RemoteData;

public class AppraiserDIHQ {
    protected static boolean okHit = false;
    protected static JDialog dialog = new JDialog((Frame) null,
            "Import Appraisers From...", true);

    protected static JButton okButton = new JButton("OK");
    protected static JButton cancelButton = new JButton("Cancel");
    /**
     * Starts as a copy of the caller's list, so local appraiser k sits at combo index k+2; created
     * appraisers are appended after the dialog closes.
     */
    protected static ArrayList<Appraiser> newAppraisers = null;
    /**
     * One combo per filtered remote appraiser, in the same order as the filtered record list.
     */
    protected static ArrayList<JComboBox> matchers = null;

    /**
     * Records each (ProbDiv, kind) pair that has already had an other-deduction score item
     * assigned to a newly added tc appraiser.
     */
    private static Set<Pair<ProbDiv, String>> otherDedSet;

    /**
     * showDialog calls this before applying choices, so each import starts with no pairs recorded.
     */
    public static void resetOtherDeductions() {
		otherDedSet = new HashSet<Pair<ProbDiv, String>>();

    }

    static {
	okButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// one slot per local appraiser choice
		int[] matchingCounts = new int[newAppraisers.size()];
		for (JComboBox cb : matchers) {
		    int selectedIndex = cb.getSelectedIndex();
		    if (selectedIndex > 1) {
		    	if (matchingCounts[selectedIndex - 2] > 0) {
			    Utils.showErrorMessage("Pairing multiple DIHQ appraisers to " +
			    		cb.getSelectedItem() + 
			    		" is not allowed.\nPlease pair all DHQI appraisers to different local appraisers\n" +
			    		"or add them as new appraisers.");
			    return;
		    	}
		    	matchingCounts[selectedIndex - 2] = 1;
		    }
		}
		okHit = true;
		dialog.setVisible(false);
	    }
	});

	cancelButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// Cleared explicitly because showDialog does not reset okHit before opening.
		okHit = false;
		dialog.setVisible(false);
	    }
	});
    }

    public static ArrayList<Appraiser> showDialog(ProbDiv cl, boolean isTc,
	    ArrayList<Appraiser> appraisers) {

	dialog.setVisible(false);
	dialog.setModal(true);

	JPanel p = new JPanel(new BorderLayout(0, 10));
	GridPanel am = new GridPanel();
	int wlWidth = 400;

	am.addLine(Box.createVerticalStrut(5));
	JLabel l;
	am.addLine(l = new WrappedLabel(
		"Create new appraisers or\nchoose the local appraiser which\nmatches the DIHQ appraiser",
		JLabel.CENTER));
	l.setBorder(BorderFactory.createCompoundBorder(
		BorderFactory.createEtchedBorder(),
		BorderFactory.createEmptyBorder(5, 5, 5, 5)));
	wlWidth = Math.max(wlWidth, l.getPreferredSize().width);
	p.add(am, BorderLayout.NORTH);

	// A new list, so appending created appraisers does not change the caller's list.
	newAppraisers = new ArrayList<Appraiser>(appraisers);

	RemoteData rd = new RemoteData();
	ArrayList<Map<String, String>> allDIHQAppraisers = null;

	try {

	    // A null result means nothing was found and ends the import with a message.
	    if ((allDIHQAppraisers = rd.getAppraisers()) == null) {
		MessageUtils
			.showInformation("No appraisers were found at DIHQ for this tournament.");
		return null;
	    }

	} catch (RestClientHTTPException e) {
	    dialog.setVisible(false);
	    return null;
	} catch (OperationCancelledException e) {
	    dialog.setVisible(false);
	    return null;
	} catch (Exception e) {
	    e.printStackTrace();
	    return null;
	}

	ArrayList<Map<String, String>> DIHQAppraisers = new ArrayList<Map<String, String>>();

	String problemCode = cl.getProblem().getCode();
	String problemLevel = cl.getDivision().getName();

	for (Map<String, String> DIHQAppraiser : allDIHQAppraisers) {
	    // Only the first character of letter is compared, case-insensitively, with the problem
	    // code: a letter starting with "a" matches code "A".
	    String appraiserProblemCode = DIHQAppraiser.get("letter")
		    .substring(0, 1);
	    String appraiserLevel = DIHQAppraiser.get("sp_level");
	    if (appraiserProblemCode.equalsIgnoreCase(problemCode)
		    && appraiserLevel.equalsIgnoreCase(problemLevel)
		    && DIHQAppraiser.get("kind").equals(
			    isTc ? "tc" : "ic"))
		DIHQAppraisers.add(DIHQAppraiser);
	}

	if (DIHQAppraisers.isEmpty()) {
	    Utils.showErrorMessage("No appraisers were found at DIHQ for this challenge.  Import cancelled.");
	    return null;
	}

	JPanel al = new JPanel(new GridLayout(0, 2, 5, 10));

	Vector<String> matchingOptions = new Vector<String>();
	// Combo order fixes the meaning of indexes: 0 add new, 1 ignore, then the local appraisers in
	// list order.
	matchingOptions.add("Add as a new appraiser");
	matchingOptions.add("Ignore - do not import");
	for (Appraiser app : newAppraisers)
	    matchingOptions.add(app.getId());

	matchers = new ArrayList<JComboBox>();
	for (Map<String, String> DIHQAppraiser : DIHQAppraisers) {
	    al.add(new WrappedLabel("Name: " + DIHQAppraiser.get("firstname")
		    + " " + DIHQAppraiser.get("lastname") + "\nNickname: "
		    + DIHQAppraiser.get("nickname") + "\nEmail: "
		    + DIHQAppraiser.get("email") + "\nRole: "
		    + (DIHQAppraiser.get("job").equals("ha") ? "Head Appraiser"
			    : "Appraiser")));

	    JComboBox matcher = new JComboBox<String>(matchingOptions);
	    // Defaults to add new, then preselects a local appraiser already linked to this remote id;
	    // a match at position 1 selects index 3.
	    matcher.setSelectedIndex(0);
	    for (int i = 0; i < newAppraisers.size(); i++)
		if (appraisers.get(i).getDIHQId()
			.equals(DIHQAppraiser.get("id"))) {
		    matcher.setSelectedIndex(i + 2);
		    break;
		}
	    matchers.add(matcher);

	    
	    al.add(matcher);
	}
	JScrollPane sp = new JScrollPane(al);
	p.add(sp, BorderLayout.CENTER);
	wlWidth = Math.max(wlWidth, p.getPreferredSize().width);

	JPanel fp = new JPanel(new FlowLayout(FlowLayout.CENTER));
	JPanel gp = new JPanel(new GridLayout(1, 0, 5, 5));

	gp.add(okButton);
	gp.add(cancelButton);
	fp.add(gp);
	fp.setBorder(BorderFactory.createEtchedBorder());
	p.add(fp, BorderLayout.SOUTH);

	dialog.setContentPane(p);
	dialog.pack();

	Utils.centerWindow(dialog);

	dialog.setVisible(true);

	if (!okHit)
	    return null;

	// Resetting here means the first tc appraiser added for this ProbDiv in this import receives
	// the other-deduction item.
	resetOtherDeductions();
	for (int i = 0; i < matchers.size(); i++) {
	    JComboBox cb = matchers.get(i);
	    String DIHQApprId = DIHQAppraisers.get(i).get("id");
	    Map<String, String> thisAppraiserAssignments = null;

	    // A null from addAppraiser, when its assignment fetch fails, skips that record; index 1
	    // leaves the record ignored.
	    if (cb.getSelectedIndex() == 0) {
		Appraiser added = addAppraiser(cl, DIHQAppraisers.get(i), rd);
		if (added != null)
		    newAppraisers.add(added);
	    } else if (cb.getSelectedIndex() != 1) {
		Appraiser app = newAppraisers.get(cb.getSelectedIndex() - 2);
		app.setDIHQId(DIHQApprId);
		try {
		    // A failed fetch for a matched appraiser ends the whole import with null, after any
		    // earlier records in the loop were already processed.
		    thisAppraiserAssignments = rd.getAssignments(app);
		    if (thisAppraiserAssignments == null)
			return null;
		} catch (Exception e) {
		    e.printStackTrace();
		    return null;
		}
		// Set score assignments for appraisers
		ScoreDescription[] sdesc = null;
		if (isTc)
		    sdesc = cl.getProblem().getAllScoreItems();
		else
		    sdesc = cl.getInstantProblem().getAllScoreItems();

		HashMap<String, String> shouldScore = new HashMap<String, String>();
		HashMap<String, String> shouldNotScore = new HashMap<String, String>();
		// Go through local score assignments and DHQI assignments looking for discrepancies.
		for (int j = 0; j < sdesc.length; j++) {
		    String js = String.valueOf(j);
		    // Appraiser is not scoring but DHQI says should for that score
		    if (!app.isScoring(j) && thisAppraiserAssignments.containsKey(js)) 
		    	shouldScore.put(js, sdesc[j].getName());
		    // Appraiser is scoring but DHQI says should not for that score
		    if (app.isScoring(j) && !thisAppraiserAssignments.containsKey(js)) 
		    	shouldNotScore.put(js, sdesc[j].getName());
		}
		// Ask before applying any differing assignments
		if (!shouldScore.isEmpty() || !shouldNotScore.isEmpty()) {
			StringBuffer message = new StringBuffer();
			message.append("Local and DHQI appraiser assignments are different for ");
			message.append(app.getId() + ".\n\n");
			if (!shouldScore.isEmpty()) {
			    message.append("DHQI shows that this appraiser should score the following:\n");
			    for (String scoreName : shouldScore.values())
			    	message.append("   " + scoreName + "\n");
			}
			if (!shouldNotScore.isEmpty()) {
			    message.append("DHQI shows that this appraiser should not score the following:\n");
			    for (String scoreName : shouldNotScore.values())
			    	message.append("   " + scoreName + "\n");
			}
		    message.append("\nDo you wish to make these appraiser assignment changes?");
		    boolean change = Utils.showConfirmDialog(message.toString());
			
		    // Declining leaves this appraiser's scoring unchanged and moves on to the next combo.
		    if (!change) continue;
		 }
		// Now we either pulled the assignments from DHQI or the local and DHQI assignments matched so assign to local	   
		for (String scoreId : shouldScore.keySet()) {
			app.setScoring(Integer.parseInt(scoreId), true);
		}
		for (String scoreId : shouldNotScore.keySet()) {
			app.setScoring(Integer.parseInt(scoreId), false);
		}
	    }
	}

	// Holds the caller's appraisers, with matched ones updated in place, followed by the newly
	// created ones.
	return newAppraisers;
    }

    public static Appraiser addAppraiser(ProbDiv cl,
	    Map<String, String> appInfo, RemoteData rd) {
	// The nickname becomes the local id; if it is empty, "first last" is used instead.
	String id = appInfo.get("nickname");
	if (id.length() == 0)
	    id = appInfo.get("firstname") + " " + appInfo.get("lastname");
	Appraiser newApp = new Appraiser(cl, false);
	newApp.setId(id);
	newApp.setDIHQId(appInfo.get("id"));
	Map<String, String> thisAppraiserAssignments = null;

	// The side comes from the record's kind, not from the caller's isTc.
	boolean isTc = appInfo.get("kind").equals("tc");

	Pair<ProbDiv, String> pair = new Pair<ProbDiv, String>(
		cl, appInfo.get("kind"));
	// On the tc side every remotely assigned index is marked as scoring; if the fetch fails or
	// returns null, no appraiser is created.
	if (isTc) {
	    try {
		thisAppraiserAssignments = rd.getAssignments(newApp);
		if (thisAppraiserAssignments == null)
		    return null;
	    } catch (Exception e) {
		e.printStackTrace();
		return null;
	    }

	    // First just set scoring so we don't have to set other deds again
	    for (String score_id : thisAppraiserAssignments.keySet()) {
		newApp.setScoring(Integer.parseInt(score_id), true);
	    }
	    
	    // Only the first tc appraiser for this pair gets the first other-deduction item; the
	    // method returns right after marking it and recording the pair.
	    if (!otherDedSet.contains(pair))	
	    {
			ScoreDescription[] sdesc = cl.getProblem().getAllScoreItems();
	
			for (int j = 0; j < sdesc.length; j++) {
				// if we have already added this set then no more other deds
			    if (sdesc[j].isOtherDeduction()) {
					newApp.setScoring(j, true);
					otherDedSet.add(pair);
					return newApp;
			    }
			}
	    }
	} else {
	    // The ic side fetches nothing remotely and marks every score item appraised in the current
	    // score entry mode, including other deductions.
	    newApp.setTcAppraiser(false);
	    ScoreDescription[] sdesc = cl.getInstantProblem().getAllScoreItems();
	    for (int j = 0; j < sdesc.length; j++) {
			if (sdesc[j].isAppraised(cl.getScoreEntryMode())) {
				if (sdesc[j].isOtherDeduction()) {					
					newApp.setScoring(j, true);
				}
				else {	
					newApp.setScoring(j, true);
				}
			}
	    }
	}
	return newApp;

    }

    /**
     * Builds a tc and an ic problem from inline XML and an Elementary ProbDiv with two local
     * appraisers, then opens the dialog for the tc side.
     */
    public static void main(String[] args) throws Exception {
	String tc = "<challenge shortName=\"TECH\" code=\"A\" type=\"tc\">A: Show &amp; Tech</challenge>";

	Parser tcp = new Parser(new StringReader(tc));
	XMLData tcxml = tcp.parse();
	Problem tcprob = Problem.parse(tcxml.getMainTag(), false);
	tcprob.insert();

	String ic = "<challenge shortName=\"T1\" type=\"ic\">t1</challenge>";
	Parser icp = new Parser(new StringReader(ic));
	XMLData icxml = icp.parse();
	Problem icprob = Problem.parse(icxml.getMainTag(), false);
	icprob.insert();

	ProbDiv pd = new ProbDiv(tcprob, icprob, new Division(1, "Elementary",
		"EL", true, "E"));

	Appraiser ap1 = new Appraiser(pd);
	ap1.setId("Bob");
	pd.addAppraiser(ap1);

	Appraiser ap2 = new Appraiser(pd);
	ap2.setId("Mary");
	pd.addAppraiser(ap2);

	ArrayList<Appraiser> AppraiserList = new ArrayList<Appraiser>();
	AppraiserList.add(ap1);
	AppraiserList.add(ap2);

	showDialog(pd, true, AppraiserList);

    }

}
