package org.talsalor.scoring;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import org.dalvibex.rest.RestClientHTTPException;
import org.dalvibex.swing.ButtonPanel;
import org.dalvibex.swing.MessageUtils;
import org.dalvibex.swing.Utils;
import org.dalvibex.swing.WrappedLabel;
import org.dalvibex.text.StringUtils;
import org.dalvibex.util.OperationCancelledException;
import org.dalvibex.util.Pair;
import org.talsalor.remoteData.RemoteData;
import org.talsalor.scoring.syncapp.ApprResults;
import org.talsalor.scoring.syncapp.CheckList;
import org.talsalor.scoring.syncapp.ScoringModes;
import org.talsalor.scoring.syncapp.SyncConstants;
import org.talsalor.scoring.teamlist.STeamList;

/**
 * Class for synchronizing DIHQ appraisers
 */
public class SyncAppraisersDIHQ implements SyncConstants
/**
 * Data structure for holding appraisers retrieved from DIHQ
 * DIHQAppraisers[string TC or IC, ProbDiv pd, Map (String appr ID) -> Appraiser ]
 */
{
	/**
	 * Per level, a set of bits that every pass ORs into, using the codes listed on getTCTable. The
	 * TC and IC passes share one entry, so neither pass may clear bits the other has set.
	 */
	private HashMap<ProbDiv,BitSet> codeMap = new HashMap<ProbDiv,BitSet>();
	/**
	 * Appraisers found for each level, with TC and IC appraisers merged into one list. Each
	 * appraiser's own TC flag tells the two kinds apart at import.
	 */
	private HashMap<ProbDiv, ArrayList<Appraiser>> apprMap = new HashMap<ProbDiv, ArrayList<Appraiser>>();
	/**
	 * The IC problem to switch a level to, recorded when code 8 is set and applied only at import.
	 */
	private HashMap<ProbDiv, Problem> icNameMap = new HashMap<ProbDiv,Problem>();
	/**
	 * Keyed by (challenge letter, level), the same key gatherData and the constructor build.
	 */
	private Map<Pair<String,String>, Problem> icProblems = null;
	private HashMap<String, Map<ProbDiv, Map<String, Appraiser>>>DIHQAppraisers = null;
	public	static JFileChooser chooser = null;
	/**
	 * Set by the dialog's OK and Cancel buttons and read once the modal dialog returns.
	 */
	public static boolean okHit = false;
	private HashMap<String, Map<ProbDiv, Map<String, Appraiser>>> gatherData()
	throws Exception
	{
		RemoteData rd = new RemoteData();
		ArrayList <Map<String, String>> appraisers = rd.getAppraisers(true);
		ArrayList <Map<String, String>> assignments = rd.getAssignments(true);
		icProblems = rd.getICProblems(true);
		DIHQAppraisers = new HashMap<String,Map<ProbDiv,Map<String,Appraiser>>>();
		String tcIc;
		String letter;
		String level;
		String apprId;
		String scoreId;

		// Both kinds are seeded first so the per-kind lookups below always find a map.
		DIHQAppraisers.put("TC", new HashMap<ProbDiv,Map<String,Appraiser>>());
		DIHQAppraisers.put("IC", new HashMap<ProbDiv,Map<String,Appraiser>>());
		
		for (Map <String, String> appraiser : appraisers)
		{
			// Only records whose job is "appr" become appraisers.
			if ( !appraiser.get("job").equalsIgnoreCase("appr"))
				continue;
			tcIc = appraiser.get("kind").toUpperCase();
			letter = appraiser.get("letter").toUpperCase();
			// "PO" is folded to "P" before the level lookup. The assignment loop below does the
			// same, so both must stay in step.
			if ( letter.equals("PO"))
				letter = "P";
			if ( letter.equalsIgnoreCase("RS"))
				continue;
			level = appraiser.get("sp_level").toUpperCase();
			ProbDiv pd = ProbDiv.findProbDiv(letter,level);
			if ( pd == null)	// skip this probdiv for now
			{
				Utils.showWarningMessage("Found appraiser: "+appraiser.get("firstname")+" "+appraiser.get("lastname")+
						" for challenge: "+letter+" level: "+level+
						" but could not find a challenge in this tournament that matched.");
				continue;
			}
			if ( !DIHQAppraisers.get(tcIc).containsKey(pd) )
				DIHQAppraisers.get(tcIc).put(pd,new HashMap<String,Appraiser>());
			// When DIHQ lists an IC problem for this letter and level, the appraiser is bound to a
			// level built with that IC problem. Otherwise it uses pd as is.
			ProbDiv tpd = null;
			Pair<String,String> icPair = new Pair<String,String>(letter,level);
			Problem icProb = icProblems.get(icPair);
			if ( icProb != null)
				tpd = new ProbDiv(pd.getProblem(),icProb,pd.getDivision(),false);
			else
				tpd = pd;
			Appraiser appr = new Appraiser(tpd,false);
			// The display id is the nickname if it is non-empty, otherwise "firstname lastname".
			appr.setId(appraiser.get("nickname").length() > 0 ? appraiser.get("nickname") : appraiser.get("firstname") + " " + appraiser.get("lastname"));
			appr.setDIHQId(appraiser.get("id"));
			appr.setTcAppraiser(tcIc.equals("TC"));
			// Keyed by DIHQ id because assignments refer to appraisers by appr_id.
			DIHQAppraisers.get(tcIc).get(tpd).put(appraiser.get("id"), appr);
		}
		for (Map <String,String> assignment : assignments)
		{
			tcIc = assignment.get("kind").toUpperCase();
			if ( ! tcIc.equals("TC"))
				continue;		// TC only
			letter = assignment.get("letter").toUpperCase();
			if ( letter.equals("PO"))
				letter = "P";
			level = assignment.get("sp_level").toUpperCase();
			apprId  = assignment.get("appr_id");
			scoreId = assignment.get("score_id");
			// Each TC assignment marks item score_id as scored by its appraiser. A non-numeric
			// score_id throws and ends gatherData.
			ProbDiv tpd = ProbDiv.findProbDiv(letter, level);
			if ( tpd == null)	// skip this probdiv for now
				continue;
			Appraiser appr = DIHQAppraisers.get(tcIc).get(tpd).get(apprId);
			appr.setScoring(Integer.valueOf(scoreId),true);
		}
		return DIHQAppraisers;
	}
	/**
	 * Records in codeMap a BitSet describing the items that are eligible for selection in a Team Challenge
	 * and collects the scoring appraisers for this level.
	 * Codes
	 *    0 - TC appraisers found (Team Challenge)
	 *    1 - IC appraisers found (Instant Challenge)
	 *    2 - scores entered (Team Challenge)
	 *    3 - scores entered (Instant Challenge)
	 *    4 - TC appraisers exist here already (Team Challenge) (no Warning)
	 *    5 - IC appraisers exist here already (Instant Challenge) (no Warning)
	 *    6 - TC appraiser changed
	 *    7 - IC appraisers changed
	 *    8 - IC Name change (no warning)
	 * 
	 * @param pd  Problem level/division
	 * @param appraisers possible hashmap of  appraiser ids to appraisers
	 * @return nonzero if the user declined to import a level with too few appraisers
	 */
	private Integer getTCTable(ProbDiv pd, Map<String, Appraiser>appraisers)
	{
		String pdName = null;
		Boolean noEntry = true;
		Integer i = null;
		Integer warn = 0;
		BitSet newCode = new BitSet(16);

		pdName = pd.getName();
		{

			BitSet code = new BitSet(16);		// clear code  
			Appraiser[] existing = pd.getAppraisers(true);	//TC Appraisers
			// Start from whatever an earlier pass recorded for this level.
			if ( codeMap.containsKey(pd))		// check for already existing code
				code.or(codeMap.get(pd));		// in case it was set before
			// Bit 0 set means TC appraisers were already taken for this level, so nothing is
			// repeated.
			if (code.get(0))
				return 0;					// already added for TC
			if (existing != null && existing.length > 0)
				code.set(4);				// TC appraisers exist already
			if (pd.hasEnteredScore(true))	// TC scores have been entered
				code.set(2);
			// Stored now so the merge at the end ORs in bits 2 and 4. If the user declines, those
			// bits still remain.
			codeMap.put(pd, code);
			
			// One to pick for "other deductions"
			ScoreDescription[] sdesc = pd.getProblem(true).getAllScoreItems();
 			Integer otherDed = null;
			// Searches from the end, so the last leaf item flagged as an other deduction is
			// chosen.
			for (i = sdesc.length-1; i>= 0;i--)
				if (sdesc[i].isLeaf(pd.getScoreEntryMode()) &&
					sdesc[i].isOtherDeduction())
				{
					otherDed = i;
					break;
				}
			boolean otherDedSet = false;
			// Indexed like sdesc. The item numbers from getScoringItems are used directly as
			// indexes.
			Integer[] apprCount = new Integer[sdesc.length];		// number of appraisers assigned to this level
			for (i = 0; i < sdesc.length; i++)
				apprCount[i] = 0;
			if ( ! appraisers.isEmpty())
			{
				newCode.set(0);			// sets code for found appraisers

				// count assignments to each scoring item

				for (String apprId : appraisers.keySet())
				{
					Appraiser appr = appraisers.get(apprId);
					for (int item : appr.getScoringItems())
					{
						++apprCount[item];
						noEntry = false;
					}

				}

			}
			// Bit 0 stays set only if at least one appraiser has a scoring item.
			if (noEntry)
				newCode.clear(0);
			ArrayList<Appraiser>scoringAppraisers = new ArrayList<Appraiser>();
			for (Appraiser appr : appraisers.values())
			{
				if ( appr.isScoring())
				{
					scoringAppraisers.add(appr);
				}
			}
		
			if (scoringAppraisers.size() != 0)		// we have some appraisers
			{
				// otherDedSet is still false here, so the first scoring appraiser always gets the
				// other-deductions item, and it is counted.
				if ( ! otherDedSet )
				{
					scoringAppraisers.get(0).setScoring(otherDed, true);
					++apprCount[otherDed];
				}
				// Subjective items need 2 appraisers, or 3 when Master.isGlobals().
				int requiredAppraisers = 2;
				if ( Master.isGlobals() )
					requiredAppraisers = 3;
				StringBuffer msg = new StringBuffer("");
				for (i=0;i<sdesc.length;i++)			// check to make sure all items are scored
				{
					ScoreDescription sd = sdesc[i];
					if ( i != otherDed )
					{
						// check the "canCombineAppraisers" field and required appraisers

						if (sd.canHaveAppraisers(pd.getScoreEntryMode()))	// appraisers okay
						{
							// An item is listed if it has no appraisers, or fewer than required
							// and does not combine appraisers. With 2 required: a count of 1 and
							// combine 0 is listed; a count of 1 with combine nonzero is not.
							if (apprCount[i] == 0)
								msg.append("\n"+sdesc[i].getName().trim());
							else if (apprCount[i] < requiredAppraisers &&
									sdesc[i].getCombineAppraisers() == 0)
								msg.append("\n"+sdesc[i].getName().trim());
						}
						
					}
				}
				// No warning when no appraiser had any scoring item.
				if ( 0 != msg.length() && !noEntry)
				{
					StringBuffer warnMsg = new StringBuffer("The following score items for\n"+pdName);
					warnMsg.append("\nhave too few or no Appraisers assigned. DI rules require\n"+
							"at least ");
					warnMsg.append(requiredAppraisers+" for subjective scores and 1 for objective scores.\n");
					warnMsg.append(msg.toString());
					warnMsg.append("\n\nDo you wish to import anyway?");
					// Declining leaves apprMap and bit 0 untouched, so the level is not offered
					// for TC replacement.
					if( ! Utils.showConfirmDialog(warnMsg.toString()))
						++warn;			// cancelled by user
				}
			}
			// don't save tables with warnings
			if (warn == 0)
			{
				BitSet mergedCode = new BitSet(16);
				ArrayList<Appraiser> mergedAppraisers = new ArrayList<Appraiser>();
				// merge appraisers
				mergedAppraisers.addAll(scoringAppraisers);
				if (apprMap.containsKey(pd))		// existing merged appraisers
				{
					mergedAppraisers.addAll(cleanAppr(apprMap.get(pd),codeMap.get(pd),true));
				}
				apprMap.put(pd,  mergedAppraisers);
				// The stored bits plus bit 0 from this pass.
				mergedCode.or(codeMap.get(pd));
				mergedCode.or(newCode);
				codeMap.put(pd, mergedCode);
			}

		}
			// Returns 0, or 1 when the user declined; the constructor ignores it.
			return warn;
	}
	/**
	 * Removes the appraisers of the given kind (TC or IC) from the list when
	 * appraisers of that kind were found (code 0 for TC, code 1 for IC).
	 * @param apprMap array list of appraisers
	 * @param code associated code 6 = TC appr changed, 7 = IC appr changed,
	 * 0 = TC appraisers found, 1 = IC appraisers found
	 * @param isTC
	 */
	private static ArrayList<Appraiser> cleanAppr(ArrayList<Appraiser>apprMap, BitSet code,Boolean isTC)
	{
		// Bit 0 governs TC removal and bit 1 governs IC removal.
		Boolean rmAppr = code.get(1);
		if ( isTC )
			rmAppr = code.get(0);
		if ( ! rmAppr )
			return apprMap;
		ArrayList<Appraiser> removed = new ArrayList<Appraiser>();
		Iterator<Appraiser> iter = apprMap.iterator();
		while (iter.hasNext())
		{
			Appraiser appr = iter.next();
			// True when the appraiser's kind equals isTC, so only the other kind is kept.
			if ( ! (appr.isTcAppraiser()^isTC))
			{
				removed.add(appr);
			}
		}
		// Removal happens after the scan; removing while iterating would throw
		// ConcurrentModificationException. The list passed in is changed in place.
		for (int i=0; i<removed.size(); i++)
		{
			apprMap.remove(removed.get(i));
		}
		return apprMap;
	}
	/**
	 * Records in codeMap a BitSet describing the items that are eligible for selection in a Instant Challenge
	 * and collects the appraisers for this level.
	 *  * Codes
	 *    0 - TC appraisers found (Team Challenge)
	 *    1 - IC appraisers found (Instant Challenge)
	 *    2 - scores entered (Team Challenge)
	 *    3 - scores entered (Instant Challenge)
	 *    4 - TC appraisers exist here already (Team Challenge) (no Warning)
	 *    5 - IC appraisers exist here already (Instant Challenge) (no Warning)
	 *    6 - TC appraisers changed
	 *    7 - IC appraisers changed
	 *    8 - Instant Challenge name change
	 * @param pd Level/Division
	 * @param appraisers  Appraisers map for this level (key = DIHQ id, value = appraiser)
	 * @param icProb Instant Challenge problem for this pd
	 * @return always 0
	 */
	private Integer getICTable(ProbDiv pd, Map <String, Appraiser>appraisers,Problem icProb)
	{
		Integer i = null;
		Integer warn = 0;
		Problem currentICProb = null;
		ArrayList<Appraiser> icAppraisers = null;
		{
			BitSet code = new BitSet(16);
			Appraiser[] existing = pd.getAppraisers(false);	//IC Appraisers
			icAppraisers = new ArrayList<Appraiser>(); 
			if ( codeMap.containsKey(pd))
				code.or(codeMap.get(pd));
			// The constructor can reach a level from both IC loops. This keeps the first result
			// once bit 1 or bit 8 is set.
			if ( (code.get(1) | code.get(8)) )
				// If IC change was already set the result will be the same (code 8 - IC Name change)
				return 0;						// already added for IC 
			currentICProb = pd.getProblem(false);
			if (icProb != null)
			{
				// Compared by reference, so any other Problem instance counts as a name change.
				if (icProb != currentICProb)
				{
					code.set(8);		// IC Name Changed
					icNameMap.put(pd, icProb);
				}
			}
			else
				icProb = currentICProb;
			if ( appraisers != null && appraisers.size() > 0)
			{
				code.set(1);

				// One to pick for "other deductions"
				ScoreDescription[] sdescIC = icProb.getAllScoreItems();

					Integer otherDed = null;
					for (i = sdescIC.length-1; i>= 0; i--)
						if (sdescIC[i].isLeaf(pd.getScoreEntryMode()) &&
							sdescIC[i].isOtherDeduction())
						{
							otherDed = i;
							break;
						}
					boolean otherDedSet = false;
										for (Appraiser apprIC : appraisers.values())
					{
						
						// Only the first appraiser in the map's iteration order gets the
						// other-deductions item.
						if ( ! otherDedSet )
							apprIC.setScoring(otherDed, true);
						otherDedSet = true;						
						icAppraisers.add(apprIC);
					}
					if (apprMap.containsKey(pd))		// existing merged appraisers
					{
						// Bit 1 is clear in codeMap here, so the TC appraisers stored earlier are
						// kept alongside.
						icAppraisers.addAll(cleanAppr(apprMap.get(pd),codeMap.get(pd),false));
					}
					apprMap.put(pd,  icAppraisers);
					if (existing != null && existing.length > 0)
						code.set(5);			// IC appraisers exist already
			}
			if ( pd.hasEnteredScore(false))	// IC scores have been entered
				code.set(3);
			// Stored even when no IC appraisers were found, so bits 3, 5 and 8 are still shown.
			codeMap.put(pd, code);
		}
		return warn;
	}
	/**
	 * puts up a dialog allowing the user to select the challenge levels whose appraisers are replaced.
	 * @param parent - frame to position dialog over
	 * @return the selected levels, or null if none were selected or the import was cancelled
	 */
	public List<ApprResults> showChallLevDialog(JFrame parent)
	{
		final JDialog dialog = new JDialog(parent);
		CheckList cl = new CheckList();
		Problem lastProb = null;
		JPanel main = new JPanel(new BorderLayout());
		boolean hasCheckListLine = false;
		StringBuffer icChalMismatchPds = null;
		dialog.setModal(true);
		dialog.setVisible(false);
		dialog.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		List <ProbDiv> keyList = new ArrayList<ProbDiv>(codeMap.keySet());
		Collections.sort(keyList);
		
		// A separator is added whenever the problem differs from the previous listed level.
		for (Iterator<ProbDiv> iter = ProbDiv.iterator(); iter.hasNext();)
		{
			ProbDiv pd =iter.next();
			BitSet code = codeMap.get(pd);
			if ( code == null) 
			{
				continue;
			}
			if (! pd.getProblem().equals(lastProb))
			{	
				cl.addSeparator();
				lastProb = pd.getProblem();
			}
			if ( cl.isInterestingCode(code))
			{
				cl.addLine(pd, code);
				hasCheckListLine = true;
			}
		}
		if ( ! hasCheckListLine)
		{
			StringBuffer msg = new StringBuffer("There were no challenge levels found with appraisers\nthat were eligible for import.");
			if ( icChalMismatchPds != null)
				msg.append(icChalMismatchPds);
			Utils.showWarningMessage( msg.toString());
			return null;
		}
		main.add(cl,BorderLayout.CENTER);
		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				okHit = true;
				 dialog.setVisible(false); // hide 
			}
		});

		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				okHit = false;
				 dialog.setVisible(false); // hide 
			}
		});

		ButtonPanel buttonPanel = new ButtonPanel();
		buttonPanel.addButton(ok);
		buttonPanel.addButton(cancel);
		buttonPanel.setBorder(BorderFactory.createRaisedBevelBorder());
		dialog.getRootPane().setDefaultButton(ok);
		main.add(buttonPanel,BorderLayout.SOUTH);
	
		// brief description

		WrappedLabel instructions = new WrappedLabel("",JLabel.CENTER);
		instructions.setText(
				"Appraisers were found in the selected file for the following " +
				"challenge levels.  Those that do not currently have appraiser " +
				"assignments or entered scores in the current tournament have been " +
				"automatically selected for replacement.\n\n" +
				
				"Select the challenge/level(s) for which you wish to replace your " +
				"appraisers and press the OK button.\n\n" +
		
				"Note appraisers for selected challenge/levels will be replaced " +
				"and not merged. To not replace any appraiser, press the Cancel " +
				"button to terminate this function.");
		instructions.setWatchComponent(main);
		instructions.setBorder(BorderFactory.createRaisedBevelBorder());
		main.add(instructions,BorderLayout.NORTH);
		dialog.setContentPane(main);
		dialog.pack();
		instructions.enableListener(true);	// must be done after being added to a container with a
		// valid size (after pack)
		Utils.positionWindow(parent, dialog);
		// Reset before showing. Closing the window leaves it false, which counts as Cancel.
		okHit = false;
		dialog.setVisible(true);
		if (! okHit)
			return null;
		
		/*
		 * Warn once for each kind when entered scores may be lost,
		 * and prepare the return data structure.
		 */

		ArrayList<ApprResults>results = new ArrayList<ApprResults>();
		boolean warnedTC = false;
		boolean warnedIC = false;
		boolean warnedIC2 = false;
		for(Iterator<ProbDiv> iter=ProbDiv.iterator();iter.hasNext();)
		{
			ProbDiv pd = iter.next();
			if ( codeMap.get(pd) == null)
				continue;
			if (!cl.isInterestingCode(codeMap.get(pd)))
				continue;
			// The code as edited in the check list. Bits 6 and 7 mark the kinds chosen for
			// replacement.
			BitSet ec = cl.getCode(pd);
			// One warning per kind. It is shown when existing appraisers, found appraisers, a
			// selected replacement and entered scores all coincide. Declining any warning cancels
			// the whole import.
			if ( ec.get(4) && ec.get(0) && ec.get(6) && ec.get(2) && !warnedTC)
			{
				if ( ! Utils.showConfirmDialog(parent,
						"Deleting Entered Scores!", 
						"You are about to change appraiser for a Team Challenge " +
						"that already has scores.\nIf the appraisers with scores " +
						"stops scoring an item with scores, those score will be lost.\n" +
						"Do you really want to continue?")) 
				{
					Utils.showInfoMessage("Cancelling Import");
					return null;
				}
				warnedTC = true;
			}	
			if ( ec.get(5) && ec.get(1) && ec.get(7) && ec.get(3) && !warnedIC)
			{
				if ( ! Utils.showConfirmDialog(parent,
						"Deleting Entered Scores!", 
						"You are about to change appraiser for an Instant Challenge " +
						"that already has scores.\nIf the appraisers with scores " +
						"stops scoring an item with scores, those score will be lost.\n" +
						"Do you really want to continue?")) 
				{
					Utils.showInfoMessage("Cancelling Import");
					return null;
				}
				warnedIC = true;
			}	
			if ( ec.get(8) && ec.get(1) && ec.get(7) && ec.get(3) && !warnedIC2)
			{
				if ( ! Utils.showConfirmDialog(parent,
						"Deleting Entered Scores!", 
						"You are about to change names for an Instant Challenge " +
						"that already has scores.\n" +
						"This will erase those scores.\n" +
						"Do you really want to continue?")) 
				{
					Utils.showInfoMessage("Cancelling Import");
					return null;
				}
				warnedIC2 = true;
			}	
			// A level whose only change is the IC name (bit 8) is not returned.
			if ( ec.get(6) || ec.get(7))
			{
				ArrayList<Appraiser> aList = apprMap.get(pd);
				results.add(new ApprResults(pd,ec, aList));
			}
		}
		// Null is reported by the caller as no levels selected.
		if ( results.size() == 0)
			return null;
		else
			return results;
	}
	/**
	 * handle setting up and importing the appraisers from DIHQ
	 */
	public	SyncAppraisersDIHQ(JFrame parent)
	{
		// HTTP failures and cancellation end quietly; other errors are printed and also end the
		// import.
		try {
			DIHQAppraisers = gatherData();
		} catch (RestClientHTTPException e) {
			return;
		} catch (OperationCancelledException e) {
			return;
		} catch (Exception e)
		{
			e.printStackTrace();
			return;
		}

		// TC runs before IC so the IC pass merges onto the TC lists in apprMap.
		for (ProbDiv pd : DIHQAppraisers.get("TC").keySet())
		{
			getTCTable(pd, DIHQAppraisers.get("TC").get(pd));
		}
		for (ProbDiv pd : DIHQAppraisers.get("IC").keySet())
		{
			Pair<String,String> icPair = new Pair<String,String>(pd.getProblem().getCode(),pd.getLevelInfo().getAbbr());
			getICTable(pd,DIHQAppraisers.get("IC").get(pd),icProblems.get(icPair));
		}
		// Also covers levels with an IC problem but no IC appraisers, so a name change is still
		// recorded. The appraiser map may be null there.
		for (Pair<String,String> icPair : icProblems.keySet())
		{
			ProbDiv pd = ProbDiv.findProbDiv(icPair.getFirst(), icPair.getSecond());
			if ( pd == null)	// not in this tournament
				continue;
			getICTable(pd,DIHQAppraisers.get("IC").get(pd),icProblems.get(icPair));
		}
		ScoringModes.setScoringModes(true,true);
		// select eligable problem levels

		List<ApprResults> appList = showChallLevDialog(parent);
		if ( appList == null)
		{
			Utils.showInfoMessage(parent,"No challenge levels selected\n" +
			"to import appraisers into.");

			return;
		}
		Iterator<ApprResults> appIter = appList.iterator();
		StringBuffer msg = new StringBuffer();
		int importCount = 0;
		int icCount = 0;
		boolean isTC = false;
		while (appIter.hasNext()) {
			ApprResults appRes = appIter.next();
			List<?>apps = appRes.getAppraisers();
			ProbDiv pd = appRes.getProbDiv();
			BitSet code = appRes.getCode();
			msg.append("Level/Challenge:  ");
			msg.append(pd.getName());
			msg.append(":\n");
			int pdImportCount = 0;;
			// Switches the level to the IC problem recorded by getICTable.
			if ( code.get(8))
			{
				pd.setInstantProblem(icNameMap.get(pd));
				msg.append("** IC challenge name changed\n");
				++icCount;
			}
			if ( apps != null)
			{
				Iterator<?> appraiserIter = apps.iterator();
				while (appraiserIter.hasNext())
				{
					Appraiser app = (Appraiser) appraiserIter.next();
					isTC = app.isTcAppraiser();
					// Only appraisers of a kind the user selected for this level are replaced.
					if ( ( code.get(6) && isTC ) || (code.get(7) && !isTC))
					{
						msg.append("  ");
						msg.append(app.getId());
						msg.append(isTC?" (TC)"
								: " (IC)");
						if ( pd.replaceAppraiser(app, isTC))
						{
							msg.append(" has been updated or added.\n");
							++pdImportCount;
							++importCount;
						}
						else
							msg.append(" did not change.\n");
					}
				}
				// Written once per level after all of its replacements, and only when the level
				// had an appraiser list.
				pd.writeFile();
				
				msg.append("Total ");
				msg.append(StringUtils.plural(pdImportCount,"appraiser","appraisers"));
				msg.append(" imported into "+pd.getName()+".");
				msg.append("\n\n");
			}
		}
		msg.append("Total ");
		msg.append(StringUtils.plural(importCount, "appraiser","appraisers"));
		msg.append(" imported.");
		if ( icCount > 0)
		{
			msg.append("and ");
			msg.append(StringUtils.plural(icCount, "Instant Challenge name", "Instant Chalenge names"));
			msg.append(" changed.");
		}
		// Runs once after every level has been written.
		STeamList.resyncDatabase();
		MessageUtils.showInformation("Results of DIHQ appraiser import:\n"+msg.toString());
	}


}
