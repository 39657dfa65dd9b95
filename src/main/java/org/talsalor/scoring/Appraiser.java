package org.talsalor.scoring;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import org.dalvibex.miniXML.Attribute;
import org.dalvibex.miniXML.Tag;
import org.dalvibex.miniXML.Taggable;
import org.dalvibex.text.StringUtils;
import org.dalvibex.util.Sortable;
import org.dalvibex.util.ValueParser;

/**
* The Appraiser class describes the Appraiser object.
*/

public class Appraiser extends Taggable implements Sortable,Comparable 
	{
	private final static boolean DEBUG=false;
	private String id = null;
	private boolean scoring[] = null;
	private int sequence = -1;
	private boolean tcAppraiser = false;
	private ProbDiv pd = null;
	private ScoreDescription sdesc[] = null;
	private Integer hashKey = null;
	private String DIHQId = "";
	
	public String debugString()
		{
		StringBuffer sb = new StringBuffer("ID: ");
		sb.append(id);
		if (scoring!=null)
			{
			sb.append(" Scoring: ");
			boolean oneOut = false;
			for (int i=0; i<scoring.length; i++)
				{
				if (scoring[i])
					{
					if (!oneOut)
						oneOut = true;
					else
						sb.append(",");
					sb.append(i);
					}
				}
			}
		sb.append(" Seq: ");
		sb.append(sequence);
		sb.append(" TCAppraiser: ");
		sb.append(tcAppraiser);
		sb.append(" PD: ");
		sb.append(pd.getName());
		sb.append(" HKey: ");
		sb.append(hashKey);
		return sb.toString();
		}
		
	public String toDebugString()
		{
		return "";
		}

	/**
	* Method setNewProbDiv changes the parent prob div.
	* <P>
	* @param		pd the new ProbDiv
	* @return		none.
	*/
	public void setNewProbDiv(ProbDiv pd)
		{
		this.pd = pd;
		// The key is drawn from the new ProbDiv's serial counter, so it is numbered in that
		// ProbDiv's sequence.
		hashKey = new Integer(pd.getNextAppraiserSerialNumber());
		}
	
	/**
	* Method Appraiser is constructor which may need to 
	* have some scoring items added
	* <P>
	* @param		pd the prob div
	* @param		scoreAll whether all scores are to be scored
	* @return		none.
	*/
	public Appraiser(ProbDiv pd, boolean scoreAll)
		{
		if (pd==null)
			throw new Error("Appraiser constructed without ProbDiv");
		// This must be set before calcSdesc, which uses it to choose between the team problem's
		// and the instant problem's score items.
		tcAppraiser = true;
		this.pd = pd;
		calcSdesc(); //sets sdesc
		// Index i of scoring always refers to sdesc[i], so the two arrays keep the same length.
		scoring = new boolean[sdesc.length];
		if (scoreAll)
			setScoringAllScores();
		hashKey = new Integer(pd.getNextAppraiserSerialNumber());
		}

	/**
	* Method Appraiser is constructor
	* <P>
	* @param		pd the prob div
	* @return		none.
	*/
	public Appraiser(ProbDiv pd)
		{
		if (pd==null)
			throw new Error("Appraiser constructed without ProbDiv");
		tcAppraiser = true;
		this.pd = pd;
		calcSdesc();  //sets sdesc
		scoring = new boolean[sdesc.length];
		setScoringAllScores();
		hashKey = new Integer(pd.getNextAppraiserSerialNumber());
		}
	
	/**
	* Method Appraiser is copy constructor that retains the same prob div
	* <P>
	* @param		other the Appraiser to copy
	* @return		none.
	*/
	public Appraiser(Appraiser other)
		{
		this.pd = other.pd;
		this.id = other.id;
		this.sequence = other.sequence;
		this.tcAppraiser = other.tcAppraiser;
		this.DIHQId = other.DIHQId;
		// The score list is recomputed after tcAppraiser is copied. The loop reads other.scoring
		// up to sdesc.length, so other's array must be at least that long.
		calcSdesc();  //sets sdesc
		scoring = new boolean[sdesc.length];
		for (int i=sdesc.length-1;i>=0;i--)
			scoring[i] = other.scoring[i];
		// The key is shared with the source, so both copies map to the same serial number within
		// this ProbDiv.
		this.hashKey = other.hashKey;  //ok because same prob div
		}

	/**
	* Method copy copies the other appraiser into this one
	* <P>
	* @param		other the Appraiser to copy
	* @return		none.
	*/
	public void copy(Appraiser other)
		{
		this.pd = other.pd;
		this.id = other.id;
		this.sequence = other.sequence;
		this.tcAppraiser = other.tcAppraiser;
		this.DIHQId = other.getDIHQId();
		// Unlike the copy constructor, this keeps this object's own hashKey.
		calcSdesc();  //sets sdesc
		scoring = new boolean[sdesc.length];
		for (int i=sdesc.length-1;i>=0;i--)
			scoring[i] = other.scoring[i];
		}

	/**
	* Method calcSdesc computes the sdesc value
	* <P>
	* @return		none.
	*/
	public final void calcSdesc()
		{
		if (tcAppraiser)
			sdesc = pd.getProblem().getAllScoreItems();
		else
			sdesc = pd.getInstantProblem().getAllScoreItems();
		}
		
	/**
	* Method equals tests for domain equality
	* <P>
	* @param		o the Object to check for equality
	* @return		true if equal, else false.
	*/
	@Override
	public boolean equals(Object o)
		{
		if (o==null)
			return false;
		if (!(o instanceof Appraiser))
			return false;
		// Equality is by id alone and is case-sensitive. Type, sequence and scoring are ignored.
		return ((Appraiser)o).id.equals(this.id);
		}
	
	/**
	* Method getId returns the id of this appraiser
	* <P>
	* @return		the id.
	*/
	public String getId()
		{
		return id;
		}
	
	/**
	* Method getIdUC returns the uppercase id of this appraiser
	* <P>
	* @return		the uppercase id.
	*/
	public String getIdUC()
		{
		return id.toUpperCase();
		}
	
	/**
	* Method setId sets the id of this appraiser
	* <P>
	* @param		v the new id
	* @return		none.
	*/
	public void setId(String v)
		{
		if (v==null)
			id = null;
		else
			id = v.trim();
		}

	/**
	* Method getProbDiv returns the prob div for this appraiser
	* <P>
	* @return		the prob div
	*/
	public ProbDiv getProbDiv()
		{
		return pd;
		}

	/**
	* Method getScoring returns the scoring for this appraiser
	* <P>
	* @param		num a index into the array of scoring 
	*			items for this appraiser
	* @return		the scoring value for this index
	*/
	public boolean getScoring(int num)
		{
		// The explicit check reports the appraiser id in the Error. isScoring(int) has no such
		// check.
		if ((num<0) || (num>=scoring.length))
			throw new Error("Index "+num+" out of bounds for scoring "+id);
		return scoring[num];
		}
	
	/**
	* Method getSequence returns the sequence of this appraiser
	* <P>
	* @return		the sequence
	*/
	public int getSequence()
		{
		return sequence;
		}

	/**
	* Method setSequence sets the sequence of this appraiser
	* <P>
	* @param		v the new sequence
	* @return		none.
	*/
	public void setSequence(int v)
		{
		sequence = v;
		}
	/**
	* Method getDIHQId returns the dihqid of this appraiser
	* <P>
	* @return		the dihqid
	*/
	public String getDIHQId()
		{
		return DIHQId;
		}
	/**
	* Method setDIHQId sets the dihqid of this appraiser
	* <P>
	* @param		dihqid the new dihqid
	* @return		none
	*/
	public void setDIHQId(String dihqid)
		{
		DIHQId = dihqid;
		}

	/**
	* Method isTcAppraiser returns the isTcAppraiser of this appraiser
	* <P>
	* @return		the isTcAppraiser
	*/
	public boolean isTcAppraiser()
		{
		return tcAppraiser;
		}
		
	/**
	* Method setTcAppraiser sets the tcAppraiser of this appraiser
	* <P>
	* @param		v true for a team challenge appraiser
	* @return		none.
	*/
	public void setTcAppraiser(boolean v)
		{
		// The array is rebuilt and reset only on an actual change. Switching type discards the
		// current selection and marks every allowed item of the other problem's score list.
		if (tcAppraiser!=v)
			{
			tcAppraiser = v;
			calcSdesc(); //sets sdesc
			scoring = new boolean[sdesc.length];
			setScoringAllScores();
			}
		}
	

    /**
     * Returns true if the specified score item in the ScoreItemDescription
     * array is being appraised by this Appraiser; false otherwise.
     */
    public boolean isScoring(int scoreItemIndex)
    	{
    	return scoring[scoreItemIndex];
   		}

    /**
     * Returns true if this Appraiser will be scoring ANY appraised items
     */
    public boolean isScoring()
    	{
    	for (int i = 0; i < scoring.length; i++)
			if (scoring[i])
				return true;
		return false;
		}
/**
	* Method getScoringItems returns a list of scoring items
	* <P>
	* @param		none.
	* @return		list of Integer representing scoring items.
	*/
	public List<Integer> getScoringItems()
		{
		List<Integer> items=new ArrayList<Integer>();
		for (int i=0; i<scoring.length; i++)
			{
			if(scoring[i]) items.add(i);
			}
		// The list holds indices in ascending order and cannot be modified.
		return Collections.unmodifiableList(items);
		}

	/**
     * Specify whether the appraiser will be scoring the specified item.
     */
    public void setScoring(int scoreItemIndex, boolean newScoring)
    	{
		if ((scoreItemIndex<0) || (scoreItemIndex>=scoring.length))
			throw new Error("Index "+scoreItemIndex+" out of bounds for scoring "+id);
			
		if (newScoring)
			{
			// Only appraisable, non-display-only items may be set true. Clearing an item is always
			// allowed.
			if (!sdesc[scoreItemIndex].canHaveAppraisers(pd.getScoreEntryMode()) ||
			     sdesc[scoreItemIndex].isDisplayOnly(pd.getScoreEntryMode()))
				throw new Error("Not allowed to appraise non-leaf scores!\n"+
								"Trying to set appr on \""+sdesc[scoreItemIndex].getName()+"\"\n"+
								"Is it marked as both \"Leaf\" and \"Display Only\"?");
  			}
		scoring[scoreItemIndex] = newScoring;
		}

	public final void appendBuf(StringBuffer buf, String toAppend)
		{
		if (buf.length()>0)
			buf.append(',');
		buf.append(toAppend);
		}

	/**
	 * These flags are recomputed on every getWhich or getDesc call and describe the last call's
	 * result.
	 */
	private boolean allLeafs = true;
	private boolean allMains = true;
	private boolean allSides = true;
	/**
	* Method getWhich describes what scores this appraiser is scoring
	* <P>
	* @return		a string describing what is being scored
	*/
	public final String getWhich()
		{
		boolean mainFound = false;
		boolean sideFound = false;

		allSides = true;
		allMains = true;
		allLeafs = true;
		
		if (scoring==null)
			{
			allSides = false;
			allMains = false;
			allLeafs = false;
			return "";
			}
			
		StringBuffer buf = new StringBuffer();

		// Items that cannot be appraised are skipped, so they never block "all". For example, with
		// mains 0,1 and side 2: {T,T,F} gives "all-main", {T,T,T} gives "all", and {T,F,T} gives
		// "0,2".
		for (int i=0; i<scoring.length; i++)
			{
			if ((!sdesc[i].canHaveAppraisers(pd.getScoreEntryMode())) ||
				 sdesc[i].isDisplayOnly(pd.getScoreEntryMode()))
				continue;
			if (!scoring[i])
				allLeafs = false;
			switch (sdesc[i].getCategory())
				{
				case 1:  //main items
					mainFound = true;
					if (!scoring[i])
						allMains = false;
					else
						allSides = false;
					break;
				case 2:  //side items
					sideFound = true;
					if (!scoring[i])
						allSides = false;
					else
						allMains = false;
					break;
				default:
					break;
				}
			if (scoring[i])
				appendBuf(buf,String.valueOf(i));
			}
		// A category with no appraisable items can never be reported as fully scored.
		if (!mainFound)
			allMains = false;
		if (!sideFound)
			allSides = false;
		if (allLeafs)
			return "all";
		// The category keywords are only written for team appraisers. Instant appraisers always
		// get an index list, which parseWhich reads back.
		if (tcAppraiser)
			{
			if (allMains)
				return "all-main";
			else if (allSides)
				return "all-side";
			else
				return buf.toString();
			}
		else
			return buf.toString();
		}

	/**
	* Method getDesc describes what scores this appraiser is scoring
	* <P>
	* @return		a string describing what is being scored
	*/
	public final String getDesc()
		{
		boolean mainFound = false;
		boolean sideFound = false;
		
		allSides = true;
		allMains = true;
		allLeafs = true;
		
		if (scoring==null)
			{
			return "(none)";
			}
			
		int count = 0;
		
		for (int i=0; i<scoring.length; i++)
			{
			if ((!sdesc[i].canHaveAppraisers(pd.getScoreEntryMode())) ||
				  sdesc[i].isDisplayOnly(pd.getScoreEntryMode()))
				{
				// Unlike getWhich, this clears scoring on items that cannot be appraised, so
				// calling it changes state.
				if (scoring[i])
					scoring[i]=false;
					
				continue;
				}
			if (!scoring[i])
				allLeafs = false;
			else
				count++;
			switch (sdesc[i].getCategory())
				{
				case 1:  //main items
					mainFound = true;
					if (!scoring[i])
						allMains = false;
					else
						allSides = false;
					break;
				case 2:  //side items
					sideFound = true;
					if (!scoring[i])
						allSides = false;
					else
						allMains = false;
					break;
				default:
					break;
				}
			}
		if (!mainFound)
			allMains = false;
		if (!sideFound)
			allSides = false;

		if (allLeafs)
			{
			return tcAppraiser?
				 "all team chall scores":
				 "all instant chall scores";
			}
		// A non-team appraiser that scores every main item is described the same way as one
		// scoring everything.
		if (allMains)
			{
			return tcAppraiser?
				"central chall scores only":
				"all instant chall scores";
			}
		else if (allSides)
			{
			return "team choice scores only";
			}
		else
			{
			return StringUtils.plural(count, "item scored","items scored");
			}
		}
	
	/**
	* Method createTag creates a Tag representing this appraiser
	* <P>
	* @return		a Tag representing this appraiser.
	*/
	@Override
	public Tag createTag()
		{
		Tag newTag = null;
		try
			{
			Attribute attrs[] =
				{
				new Attribute("id",id),
				new Attribute("type",tcAppraiser?"tc":"ic"),
				new Attribute("which",getWhich()),
				new Attribute("sequence",String.valueOf(sequence)),
				new Attribute("DIHQId",DIHQId)
				};
	
			newTag = new Tag("AppraiserInfo",attrs,null);
			}
		catch (Exception e)
			{
			// Any failure while building the tag is rethrown as an Error.
			throw new Error(e.toString());
			}
		return newTag;
		}

	/**
	* Method setScoringAllScores sets scoring for all scores
	* <P>
	* @return		none.
	*/
	public final void setScoringAllScores()
		{
		for (int i=0; i<sdesc.length; i++)
			scoring[i] = (sdesc[i].canHaveAppraisers(pd.getScoreEntryMode()) && 
							 !sdesc[i].isDisplayOnly(pd.getScoreEntryMode()));
		}
	
	/**
	* Method setScoringByCategory sets scoring by category
	* <P>
	* @param		category the category of item to score (1 for main items, 2 for side items)
	* @return		none.
	*/
	public final void setScoringByCategory(int category)
		{
		for (int i=0; i<sdesc.length; i++)
			if (sdesc[i].canHaveAppraisers(pd.getScoreEntryMode()) &&
				 !sdesc[i].isDisplayOnly(pd.getScoreEntryMode()))
				{
				scoring[i] = (sdesc[i].getCategory()==category);
				}
			else
				scoring[i] = false;
		}

	private void parseWhich(String s)
		throws Exception
		{
		// Keywords match case-insensitively. Any other text is a comma or space separated list of
		// indices. Scoring is cleared first, so an empty string scores nothing. Indices of
		// non-appraisable items are silently dropped. A non-number or out-of-range index raises an
		// Exception that quotes the input.
		if (s.equalsIgnoreCase("all"))
			{
			setScoringAllScores();
			return;
			}
		else if (s.equalsIgnoreCase("all-main"))
			{
			setScoringByCategory(1);
			return;
			}
		else if (s.equalsIgnoreCase("all-side"))
			{
			setScoringByCategory(2);
			return;
			}
		try
			{
			StringTokenizer st = new StringTokenizer(s,", ");
			for (int i=0; i<scoring.length; i++)
				scoring[i] = false;
			while (st.hasMoreTokens())
				{
				String ind = st.nextToken();
				int num = Integer.parseInt(ind);
				if (sdesc[num].canHaveAppraisers(pd.getScoreEntryMode()) &&
					 !sdesc[num].isDisplayOnly(pd.getScoreEntryMode()))
						{
						scoring[num] = true;
						}
				}
			}
		catch (Exception e)
			{
			throw new Exception("Error parsing which attribute ("+s+"): "+e);
			}
		}
	
	public static Appraiser parseTag(ProbDiv pd, Tag t)
		throws Exception
		{
		// The older "JudgeInfo" tag name is also accepted.
		if (!(t.getTag().equals("AppraiserInfo") || t.getTag().equals("JudgeInfo")))
			throw new Exception("Expecting <AppraiserInfo> tag; got <"+t.getTag()+">");
		// A new Appraiser starts as a team challenge appraiser scoring every allowed item. The
		// type must be set before parseWhich, because setTcAppraiser rebuilds and resets the
		// scoring array when the type changes.
		Appraiser appraiser = new Appraiser(pd);
		appraiser.id = t.getMandatoryAttribute("id");
		appraiser.setTcAppraiser(t.getMandatoryAttribute("type").equals("tc"));
		appraiser.parseWhich(t.getMandatoryAttribute("which"));
		appraiser.DIHQId = t.getAttribute("DIHQId") != null ? t.getAttribute("DIHQId") : "";
		
		String s = t.getAttribute("sequence");
		if (s!=null)
			appraiser.sequence = ValueParser.parseInteger(s);
		else
			appraiser.sequence = -1;
		return appraiser;
		}

	public  int compare(Object o1, Object o2)
	{
	// Team appraisers sort before instant ones, and within a type by ascending sequence.
	Appraiser s1 = (Appraiser) o1; 
    Appraiser s2 = (Appraiser) o2; 
//check tc first, then sequence
	if (s1.tcAppraiser != s2.tcAppraiser)
		return s1.tcAppraiser?-1:1;
	return s1.sequence-s2.sequence;
	}


	@Override
	public int compareTo(Object o)
		{
		return(compare(o));
		}

	@Override
	public  int compare(Object o)
		{
		// A null argument sorts after this appraiser.
		if (o==null)
			return(-1);
		return(compare(this,o));
		}

	public final Integer getHashKey()
		{
		return(hashKey);
		}

	/**
	 * This function returns true if the argument's scoring array holds the
	 * same value as the receiver's saying this Appraiser will be scoring the
	 * equally its argument Appraiser.
	 */
	public final boolean compareScoring(Appraiser other, boolean[] notInThis, boolean[] notInOther)
		{
		// All four arrays must have the same length or an Error is thrown. The two output arrays
		// are overwritten, and true means both appraisers score exactly the same items.
		if (this.scoring.length != other.scoring.length || 
		    this.scoring.length != notInThis.length ||
		    this.scoring.length != notInOther.length)
		    throw new Error("Appraiser.compareScoring with different length arrays for "+debugString());
		    
		boolean failure = false;
		for (int i = 0; i < this.scoring.length; i++)
			{
			notInThis[i] = other.scoring[i] && !this.scoring[i];
			notInOther[i] = this.scoring[i] && !other.scoring[i];
			failure = failure || notInThis[i] || notInOther[i];
			}
		return !failure;
		}
	}
