/*
 * Holds one sub-score per scoring appraiser, keyed by the appraiser's hash key, and combines them
 * into this score's value by average, must-equal, highest or lowest. Methods that change appraiser
 * entries or membership end with computeTotal, which recomputes the value, entered flag and error
 * type; an error set through setErrorType freezes that state. Membership comes from the ProbDiv
 * appraiser hash for the TC or instant side, and only appraisers whose isScoring(index) is true
 * get entries. createTag and parseTag convert to and from a "score" tag holding "appraiser"
 * sub-tags and an optional tickler.
 */
package org.talsalor.scoring;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dalvibex.calc.CalcEntry;
import org.dalvibex.miniXML.Attribute;
import org.dalvibex.miniXML.Tag;
import org.dalvibex.swing.Utils;
import org.dalvibex.text.DFormatCache;
import org.dalvibex.util.ValueParser;

public class AppraisedScore extends Score {

	/**
	 * Combining method - either CALC_AVERAGE, CALC_MUST_EQUAL, 
	 * CALC_HIGHEST or CALC_LOWEST.
	 */
	private int calcType = 0;
	/**
	 * These values are positions in calcTypes, so getCalcType("Highest") returns CALC_HIGHEST.
	 */
	public static final int CALC_INVALID     = -1;
	public static final int CALC_AVERAGE     = 0;
	public static final int CALC_MUST_EQUAL  = 1;
	public static final int CALC_HIGHEST  	 = 2;
	public static final int CALC_LOWEST  	 = 3;

	/**
	 * Appraiser combining error.  
	 */
	private int errorType = -1;
	/**
	 * ERROR_NO_APPR and ERROR_MUST_MATCH index errorString; ERROR_NONE is not an index, and
	 * displayTotal reads the array only when an error is set.
	 */
	public static final int ERROR_NONE       = -1;
	public static final int ERROR_NO_APPR	  = 0;
	public static final int ERROR_MUST_MATCH = 1;

	public static final String[] errorString = {
             "*NO APPR*",
				 "*MUST EQ*" };
	public static final String[] calcTypes = {
		"Average", "MustMatch", "Highest", "Lowest" };

	/**
	 * Matching is exact and case-sensitive; a name not in calcTypes throws.
	 */
	public static int getCalcType(String type) throws Exception {
		for (int i=0; i < calcTypes.length; ++i)
			if (type.equals(calcTypes[i]))
				return i;

		throw new Exception("Unknown Appraiser Combination method: " + type);
	}
		
	/**
	 * The appraisal scores, keyed by the appraiser's hash key.
	 */ 
	private Map<Integer,Score> scoreHash = null;

	/**
	 * The ProbDiv object that is tied to this problem.  It is used
	 * to retrieve the Problem pertinent to this particular score,
	 * which supplies the default score and the appraisers.
	 */
	private ProbDiv pd = null;
   /**
    * Description of the scored item.
    */
   private ScoreDescription sdesc = null;
	/**
	 * Ticklers are always just that... there's no concept
	 * of combining ticklers if we have appraisers.
	 */
	private String tickler = null;
	
	/**
	 * While true, computeTotal returns at once, keeping the error set by setErrorType.
	 */
	private boolean forcedError = false;
	
	/**
	 * One-shot flag set by forceZeroReport and cleared by hasZero the first time it suppresses a
	 * duplicate-zero report.
	 */
	private boolean reportZeroScore = false;
	
	/**
	 * The combined value before rounding; getValue scales it instead of value when double rounding
	 * is disabled.
	 */
	private double unRoundedValue = 0.0;
	/**
	 * Is this score a TC score or Instant Challenge score
	 */
	private boolean tcScore = false;
	
	/**
	 * Position of this item in the problem's score list, passed to isScoring and getScoreItem.
	 */
	private int index = -1;
	/**
	 * Shared by all instances; it is refreshed from Master at class load and again whenever
	 * resetNoDoubleRound is called.
	 */
	private static boolean noDoubleRound = false;
	
	static {
	   resetNoDoubleRound ();
	}
	/**
	 * Create an appraised score.  We precompute our score hash
	 * list at construction time.
	 */
	public AppraisedScore(int numDigits, ProbDiv pd, boolean tcScore, int index, int calcType) {
	   // Rounding mode and base come from the score item's description, so the combined total
	   // rounds as that item specifies.
	   super (numDigits, pd.getProblem(tcScore).getScoreItem(index).getRoundingMode(), pd.getProblem(tcScore).getScoreItem(index).getRoundingBase());
	   this.sdesc = pd.getProblem(tcScore).getScoreItem(index);
		this.calcType = calcType;
		this.tcScore = tcScore;
		this.index = index;
		this.pd = pd;
		this.df = DFormatCache.getDecimalFormat(getNumDigits());
		this.tickler = null;

		scoreHash = new HashMap<Integer,Score>();
				
		// create the score array
		Iterator iter = getAppraisers();
		// addAppraiser skips appraisers not scoring this item, so the map can hold fewer entries
		// than the appraiser hash.
		while (iter.hasNext())
			addAppraiser(getAppraiser(((Integer) iter.next())));
	
		computeTotal();
	}
	
	public AppraisedScore (Score s) {
	   // copy replaces these digits and rounding settings with the source's.
	   super (s.getNumDigits(), 0, 10);
	   scoreHash = new HashMap<Integer, Score>();
	   copy (s);
	}
		
	public void copy(Score s) {
		if (!(s instanceof AppraisedScore))
			throw new Error("Attempt to copy Score to AppraisedScore");

		AppraisedScore as = (AppraisedScore) s;
		setNumDigits(as.getNumDigits());
		setRoundingInfo (as.getRoundingMode(), as.getRoundingBase());
		this.calcType = as.calcType;
		this.tcScore = as.tcScore;
		this.index = as.index;
		this.pd = as.pd;
		this.df = as.df;
	   this.sdesc = as.sdesc;
		this.tickler = as.tickler;
		this.unRoundedValue = as.unRoundedValue;
		// Calls the inherited setter because this class's setValue(double) throws.
		super.setValue(as.value);

		// Entries are rebuilt with fresh defaults for the current appraisers, then filled from the
		// source where it has an entry for that id.
		Iterator iter = getAppraisers();
		while (iter.hasNext()) {
			Integer id = (Integer)iter.next();
			Score sTo = addAppraiser(getAppraiser(id));
			Score sFrom = as.scoreHash.get(id);
			if (sFrom != null && sTo != null)
				sTo.copy(sFrom);
		}
		computeTotal();
	}

	static final void resetNoDoubleRound () {
	   noDoubleRound = Master.getNoDoubleRound();
	}
	/**
	 * Returns null for an appraiser not scoring this item; an existing entry for a scoring
	 * appraiser is replaced by a fresh default score.
	 */
	private final Score addAppraiser(Appraiser j) {
		if (j.isScoring(index)) {
			Score s = new Score(pd.getProblem(tcScore).getScoreItem(index).getDefaultScore());
			scoreHash.put(j.getHashKey(), s);
			computeTotal();
			return s;
		}
		return null;
	}
	
	public final void removeAppraiser(Appraiser j) {
		scoreHash.remove(j.getHashKey());
		computeTotal();
	}
	
	public final int getNumAppraisers() {
		return scoreHash.size();
	}
	
	public final boolean isMustEq() {
		return calcType == CALC_MUST_EQUAL;
	}
	
	/**
	 * The value is only derived from appraiser scores, so setting it directly is refused.
	 */
	public void setValue (double v) {
		throw new Error("setValue(double) not available in AppraisedScore");
	}

	/**
	 * An appraiser with no entry is ignored silently.
	 */
	public void setValue(Appraiser j, double val) {
		Score s = scoreHash.get(j.getHashKey());
	
		if (s != null) {
			s.setValue(val);
			computeTotal();
		}
	}
	
	/**
	 * Creates the entry on demand, using this score's digits and rounding, when the appraiser
	 * scores this item; otherwise it throws with the appraiser id.
	 */
	public void setValue(Appraiser j, Score val) throws Exception {
		Score s = scoreHash.get(j.getHashKey());
		if (s == null) {
			// be smart.  If this is an appraiser that is scoring,
			// then add him to the list.
			if (j.isScoring(index))
				s = new Score(getNumDigits(), getRoundingMode(), getRoundingBase());
			else
				throw new Exception("Attempt to enter score for item appraiser isn't scoring: " +
								j.getId()); 
			scoreHash.put(j.getHashKey(), s);
		}
		s.copy(val);
		computeTotal();
	}

	public boolean hasTickler() {
	  return Prefs.getBooleanProperty(PrefName.USING_TICKLERS) &&
		    tickler != null && tickler.length() > 0;
	}
	
	public void setTickler(String v) {
		tickler = v;
	}
	
	public String getTickler() {
		return tickler;
	}
	
	public boolean canHaveTickler() {
		return Prefs.getBooleanProperty(PrefName.USING_TICKLERS);
	}
	
	public void resetDigits(int digits) {
		setNumDigits(digits);
		Iterator iter = getAppraisers();
		while (iter.hasNext()) {
			Score s = scoreHash.get(iter.next());
			if (s != null)
				s.resetDigits(digits);
		}
		computeTotal();
	}
	
	/**
	 * Shows a blank when not entered, the formatted total otherwise, or "*NO APPR*" or "*MUST EQ*"
	 * when an error is set.
	 */
	private final String displayTotal() {
		if (!hasError()) {
			if (!isEntered())
				return "";
			else 
				return df.format(value);
		}

		return errorString[errorType];
	}

	public String toString() {
		return displayTotal();
	}
	
	public String toDebugString() {
		StringBuffer buf = new StringBuffer();
		
		buf.append("AppraisedScore[total=");
		buf.append(displayTotal());
			
		Iterator iter = getAppraisers();
		while (iter.hasNext()) {
			Appraiser j = getAppraiser(((Integer)iter.next()).intValue());
			Score s = scoreHash.get(j.getHashKey());
			if (j.isScoring(index)) {
				buf.append(',');
				buf.append("Appraiser:");
				buf.append(j.getHashKey());
				buf.append('=');
				buf.append(s.toDebugString());
			}
		}
		buf.append(']');
		return buf.toString();
	}
	/**
	 * Compute the total from all other appraisers.  It is
	 * assumed that all other scores are not in an error.
	 */
	public void computeTotal() {
		// Walks the entries in HashMap order; the first blank entry or the first error stops the
		// walk. A blank leaves the total not entered and the last value unchanged. For averages,
		// 7, 8 and 9 give 24 / 3 = 8 before rounding.
		double d = 0;
		int cnt = 0;
		int i = 0;
		boolean complete = true;
	   boolean hsError;
		
		// if we have a forced error setting, simply return
		if (forcedError)
			return;
		
		// reset the error state before recomputing
		errorType = ERROR_NONE;
		setEntered(false);
		switch(calcType) {
			case CALC_MUST_EQUAL:
			case CALC_HIGHEST:
				// Sentinels make the first entered score win the first max or min, and let
				// must-equal detect its first value.
				d = -Double.MAX_VALUE;
				break;
				
			case CALC_LOWEST:
				d = Double.MAX_VALUE;
				break;
         default:
            //nothing to do...
		}
		boolean zeroFound = false;
		boolean zeroError = false;
		Iterator iter = scoreHash.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry)(iter.next());
			Integer key = (Integer)(entry.getKey());
			i = key.intValue();
			Score s = (Score)(entry.getValue());
			
			if (hasError())
				break;
			if (s.isEntered()) {
				++cnt;
				switch(calcType) {
					case CALC_MUST_EQUAL:
						if (d == -Double.MAX_VALUE)
							d = s.getValue();
						// With 5, 5 and 6, the 6 differs from the stored 5 and sets the must-match
						// error.
						if (d != s.getValue())
							errorType = ERROR_MUST_MATCH;							
						break;
						
					case CALC_AVERAGE:
   					// Mixing zero and non-zero is flagged in either order: after 3, a 0 sees d !=
   					// 0; after 0, a 3 sees zeroFound. Zeros alone, such as 0 and 0, pass.
   					if (s.getValue() == 0) {
   					   zeroFound = true;
   					   if (d != 0)
   					      zeroError = true;
					   } else
           				if (zeroFound)
                        zeroError = true;

						d += s.getValue();
						
   					if (zeroError) {
   
   					    if (sdesc == null)
   					       throw new Error ("null ScoreDescription in AS.java");
   					    ScoreConstraint hsc = sdesc.getHardConstraint();
   						hsError = hsc != null && hsc.getType() == 2;
   						// A mix is allowed when the description permits mixed zeros or its hard
   						// constraint has type 2; otherwise it is a must-match error.
   						if (sdesc.wantsAllowMixedZero() || hsError) {
   							zeroError = false;
   						} else
   							errorType = ERROR_MUST_MATCH;
   					}
					break;
						
					case CALC_HIGHEST:
						d = Math.max(d, s.getValue());
						break;
						
					case CALC_LOWEST:
						d = Math.min(d, s.getValue());
						break;
					default:
					  throw new Error ("Unexpected calcType: " + calcType);
				}
				
			} else {
				complete = false;
				break;
			}
		}
		
		if (!hasError() && complete) {
			// cnt stays 0 only when the map is empty, because any blank entry clears complete
			// first.
			if (cnt == 0) {
				errorType = ERROR_NO_APPR;
				setEntered(false);
			} else {
				setEntered(true);
				if (calcType == CALC_AVERAGE)
					d /= cnt;
            // Stored before rounding so getValue can skip the second rounding when noDoubleRound
            // is set.
            unRoundedValue = d;
				value = round (d, getNumDigits(), getRoundingMode(), getRoundingBase());
			}
		}
	}
	
	// uses the unrounded value when double rounding is disabled
	public double getValue (ScoreDescription sdesc, int entryMode, boolean isTC) {
	   double v = -99999.0;
	   
	   // Scales either the rounded total or the unrounded one, depending on the shared
	   // noDoubleRound flag; the initial -99999 is always overwritten.
	   if (!noDoubleRound)
	      v = Score.scaleUss (value, sdesc, entryMode, isTC);
	   else {
	      v = Score.scaleUss (unRoundedValue, sdesc, entryMode, isTC);
	   }
		return v;
	}

	/**
	 * Zeroes value and marks it entered so addValue can accumulate into it without going through
	 * the appraisers.
	 */
	public void initializeForAdd() {
		value = 0;
		setEntered(true);
	}
	
	public void addValue(double v) {
		value += v;
	}
		
	public Score getScore(Appraiser j) {
		return scoreHash.get(j.getHashKey());
	}
	
	public Score getScore() {
		// The score is marked non-modifiable before being handed out.
		setModifiable(false);
		return this;
	}

	public void setDefaultScore(Score def) {
		// for each appraiser, copy the default values.  
		Iterator iter = getAppraisers();
		while (iter.hasNext()) {
			Appraiser j = getAppraiser(((Integer)iter.next()).intValue());
			Score s = (Score) scoreHash.get(j.getHashKey());
			if (j.isScoring(index)) 
				s.copy(def);
		}
		computeTotal();
	}
	
	/**
	 * Appraisers without an entry are skipped, so an empty map counts as default.
	 */
	public boolean isDefault(double v) {
		// verify that all appraisers have a default score, or blank
		Iterator iter = getAppraisers();
		while (iter.hasNext()) {
			Score s = scoreHash.get(iter.next());
			if (s != null && !s.isDefault(v))
				return false;
		}	
		return true;
	}
	
	public boolean hasEnteredScore() {
		Iterator iter = getAppraisers();
		while (iter.hasNext()) {
			Score s = scoreHash.get(iter.next());
			if (s != null && s.isEntered())
				return true;
		}	
		return false;
	}
	
	/**
	 * Only entered, non-default appraiser scores are written. Null is returned when there is
	 * neither such a score nor a tickler, so default items add nothing to the file.
	 */
	public Tag createTag(int scoreIndex, boolean isTC, Score defScore) throws Exception {
		Iterator iter = getAppraisers();
		List<Tag> tags = new ArrayList<Tag>();
		Tag tag;
		List<Attribute> attributes = super.attributeList(scoreIndex, isTC, true);
		
		while (iter.hasNext()) {
			Appraiser j = getAppraiser(((Integer)iter.next()).intValue());
			Score s = scoreHash.get(j.getHashKey());
			if (s != null) {
				if (s.isEntered() && !s.equals(defScore))
					tags.add(new Tag("appraiser",
							new Attribute("id", j.getId()),
							s.createValue()));
			}
		}
						
		if (hasTickler())
			tags.add(new Tag("tickler", tickler));


		if (tags.size() == 0)
			return null;

		tag = new Tag("score", attributes, tags);
		return tag;
	}
	
	/**
	 * n and tcPtr are one-element out-parameters that receive the item index and the TC flag. A
	 * "type" of "main" selects the TC problem. An appraiser missing by id is looked up by its
	 * DIHQId attribute. A bad entry is reported and skipped, while an unknown sub-tag throws.
	 */
	public static Score parseTag(Tag t, ProbDiv pd, int []n, boolean []tcPtr) throws Exception {
		ScoreDescription sdesc = null;

		if (!t.getTag().equals("score"))
			throw new Error("Can't get here...");


		int index = Integer.parseInt(t.getMandatoryAttribute("no"));
		boolean tc = t.getMandatoryAttribute("type").equals("main");
		boolean l3Debug = false;

		if (tc)
			sdesc = pd.getProblem().getScoreItem(index);
		else
			sdesc = pd.getInstantProblem().getScoreItem(index);
		
		// without appraiser sub-tags this is a plain score
		if (t.getSubTag("appraiser") == null)
			return Score.parseTag(t, pd, n, tcPtr);
		AppraisedScore s = new AppraisedScore(sdesc.getFractionalDigits(), pd, tc, index, 
			sdesc.getCombineAppraisers());
		n[0] = index;
		tcPtr[0] = tc;
							
		Iterator iter = t.getTagData();
		while (iter.hasNext()) {
			Object o = iter.next(); 
			if (!(o instanceof Tag))
				continue;
				
			Tag tag = (Tag) o;
			if (tag.getTag().equals("appraiser")) {
				String id = tag.getMandatoryAttribute("id");
				Appraiser j = pd.findAppraiser(id, tc);
				Score score = new Score(sdesc.getDefaultScore());
				String dihqid;
				if (j==null) { 
					if((dihqid=tag.getAttribute("DIHQId"))!=null) {
						j = pd.findAppraiserByDIHQId(dihqid, tc);
					}	
				}
					
				try {
				  // Plugin items take their value from the plugin's sub-tag when present, else
				  // from the tag text; other items parse "calcentry" sub-tags when present, else
				  // the text.
				  if (sdesc.hasPlugin()) {
				     score.setPluginFlag(true);
				     ScoreDetail detail = sdesc.createPlugin();
				     final Tag sub = tag.getSubTag(detail.getMainTag());
				     if (sub != null) {
				        detail.setTagData(sub);
				        score.plugin = detail;
				        score.setValue (detail.calculateScoreValue());
				     } else {
				        score.plugin = null;
				        parseScore(score, ValueParser.parseDouble(tag.getData().toString()));
				     }
				     s.setValue(j, score);
				  } else {
				      Tag[] subtag = tag.getSubTags("calcentry");
				      if (subtag == null)
				          parseScore(score, ValueParser.parseDouble(tag.getData().toString()));
				      else
				         parseScore (score, subtag);
				      s.setValue(j, score);
				  }
				} catch (Exception e) {
					// An unresolved appraiser makes setValue throw on the null key lookup, which
					// lands here and shows the nickname message.
					if (j == null)
						Utils.showUserErrorMessage("Couldn't find appraiser '" + id +
								"'.  The scoring program uses nicknames to " +
								"keep track of appraisers.\n\n" +
								"Did someone give that appraiser a new nickname?\n\n"+
								"If so, please restore the original nickname or "+
								"use the Tournament Wizard to create a new tournament "+
								"and reimport data from DIHQ.");
					else
						Utils.showUserErrorMessage(e.toString() + "\n\n Ignoring this score.\n"+
								"This represents a corrupted tournament file.\n"+
								"Please report this problem, so the developers can\n"+
								"figure out what happened...  Thanks!");

					e.printStackTrace();		
					continue;
				}
			} else if (tag.getTag().equals("tickler"))
				s.tickler = tag.getData().toString();
			else
				throw new Exception("Unexpected subTag <" + tag.getTag() + "> found in score.");
		}
		
		return s;
	}
	
	/**
	 * Adds entries for scoring appraisers that lack one, then removes entries whose appraiser is
	 * gone or no longer scores this item. Removal goes through the iterator so the map can change
	 * during the walk. Returns false only when no appraiser entry remains.
	 */
	public boolean verifyAppraisers() {
		// verify that all appraisers scoring this item have
		// scores created.
		ScoreDescription s;
		
		if (tcScore)
			s = pd.getProblem().getScoreItem(index);
		else 
			s = pd.getInstantProblem().getScoreItem(index);
			
		Iterator iter = getAppraisers();
		while (iter.hasNext()) {
			Appraiser j = getAppraiser(((Integer)iter.next()).intValue());
			if (scoreHash.get(j.getHashKey()) == null)
				addAppraiser(j);
		}
		
		iter = scoreHash.keySet().iterator();
		while (iter.hasNext()) {
			Appraiser j = getAppraiser(((Integer)iter.next()).intValue());
			if (j == null || !j.isScoring(index))
				iter.remove();
		}
		
		computeTotal();
		
		if (errorType == ERROR_NO_APPR)
			return false;
		else
			return true;	
	}
	
	private final Appraiser getAppraiser (Integer id) {
		return (Appraiser) pd.getAppraiserHash(tcScore).get(id);
	}
	
	private final Iterator getAppraisers() {
		return pd.getAppraiserHash(tcScore).keySet().iterator();
	}
	
	public final boolean hasError() {
		return errorType != ERROR_NONE;
	}
	
	/**
	 * A non-none type freezes computeTotal; passing ERROR_NONE unfreezes it but does not
	 * recompute.
	 */
	public final void setErrorType(int type) {
		errorType = type;
		forcedError = (type != ERROR_NONE);
	}

	public final int getErrorType() {
		return errorType;
	}

	public final void forceZeroReport() {
		reportZeroScore = true;
	}

	/**
	 * True once a second entered zero is found, e.g. 0, 0 and 5. After forceZeroReport, the first
	 * such find returns false and clears the flag.
	 */
	public final boolean hasZero() {
		// Iterate thru the list.  If you find more than one zero
		// then we have a problem.
		boolean foundOne = false;
		Score s;
		for (Iterator i = scoreHash.values().iterator(); i.hasNext(); ) {
			s = (Score)(i.next());
			if (s.isEntered() && s.getValue() == 0) {
				if (foundOne) {
					if (reportZeroScore) {
						reportZeroScore = false;
						return false;
					}
					return true;
				}
				foundOne = true;
			}
		}
		
		return false;	
	}
	
	public boolean isCalculated() {
		return false;
	}

	public CalcEntry[] getTape() {
		return null;
	}
	
	/**
	 * Null is accepted because this score never has a tape; any other tape throws.
	 */
	public void setTape(CalcEntry[] entry) {
		if (entry != null)
			throw new RuntimeException("setTape() called for AppraisedScore");
	}
	
	public ScoreDescription getSdesc () { 
	   return sdesc;
	}
	
	public boolean isTc () {
	   return tcScore;
	}
}
