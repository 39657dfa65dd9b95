/*
 * Holds the definition of one score item of a problem and moves it between the score description
 * XML file and memory. parseXMLFile reads every Score tag through parseXML and maps each item's
 * string id to its position. It then turns the comprises ids into indices and hands the items to
 * the Problem in file order. Last, it derives the componentOf closure, the inter-score-constraint
 * triggers and the haveDeduction flags from those indices. createTag writes an item back as a
 * Score tag, validate checks a value against the hard constraint for the current tournament type
 * and the soft constraint, and resetIds, resetComprisesId and resetIndexes keep comprisesId and
 * comprises in step when items are renumbered.
 */
package org.talsalor.scoring;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.dalvibex.miniXML.Attribute;
import org.dalvibex.miniXML.Tag;
import org.dalvibex.miniXML.Taggable;
import org.dalvibex.miniXML.XMLData;
import org.dalvibex.swing.Catcher;
import org.dalvibex.swing.MessageUtils;
import org.dalvibex.swing.Utils;
import org.dalvibex.text.StringUtils;
import org.talsalor.Version;
import org.talsalor.scoring.Master.TournamentType;

/**
 * Each instance is one score item; the static methods work on a problem's whole array of items,
 * where every cross-reference (comprises, componentOf, inter-score indices) is a position in that
 * array.
 */
public final class ScoreDescription extends Taggable
{
	private static final boolean		DEBUG				= false;

	/**
	 * Text of the Title tag; parseXML and setName pass it through testName, which only warns and
	 * never rejects it.
	 */
	private String						name				= null;
	private String						id					= null;
	/**
	 * Short attribute of the Title tag; getReportTitle hands out a single space while it is null,
	 * and createTag writes it only when non-empty.
	 */
	private String						reportTitle			= null;
	/**
	 * Index into titleAttributes, set by decodeTitleAttribute; 0 (Plain) when the Title tag has no
	 * Attr.
	 */
	private int							titleAttribute		= 0;
	/**
	 * Leaf bounds hold levels from parseLeafLevel (1 for Summary, 2 for Detail). isLeaf tests low
	 * <= mode <= high, so with both left at 0 the item is a leaf only at mode 0.
	 */
	private int							leafRangeHigh		= 0;
	private int							leafRangeLow		= 0;
	/**
	 * Same level numbers as the leaf range, read from the DisplayOnly tag; both 0 means createTag
	 * writes no DisplayOnly tag.
	 */
	private int							displayRangeHigh	= 0;
	private int							displayRangeLow		= 0;
	/**
	 * Index into categories; CATEGORY_BAD_CATEGORY (0) when there is no Leaf tag.
	 */
	private int							category			= 0;
	/**
	 * 0 means not reported, as isReported and isHaReported test; parseXMLFile passes the highest
	 * slot seen to the Problem, keeping the plain and head-appraiser slots apart.
	 */
	private int							reportSlot			= 0;
	private int							haReportSlot		= 0;
	/**
	 * Position in rollupStrings; stays ROLLUP_BAD_METHOD when there is no Combine tag or its
	 * Method name matches none, and createTag then writes no Combine tag.
	 */
	private int							rollUpMethod		= 0;
	/**
	 * Digits kept for stored values; setFractionalDigits also pushes the count into defaultScore.
	 */
	private int							fractionalDigits	= 2;
	/**
	 * parseXML first sets this equal to fractionalDigits and changes it only when EntryFracDigits
	 * is present; createTag writes it only when the two differ.
	 */
	private int							entryFractionalDigits = 2;
	/**
	 * Base used for rounding, 2 to 10 as setRoundingBase enforces; 10 is the default and is not
	 * written out.
	 */
	private int							roundingBase = 10;
	private int							roundingMode    = 0;
	/**
	 * Holds the Scale attribute for Scale and the Value attribute for the constant, limit and
	 * unlimited by-constant methods; getConstant and setConstant read and write this same field.
	 */
	private double						scaleValue			= 0;
	/**
	 * Holds the Factor of the by-constant rollups and also the factor of ArbitraryUssScale.
	 * parseXML reads Combine after ArbitraryUssScale, so a by-constant Combine Factor replaces the
	 * USS factor when both are present.
	 */
	private double						scaleFactor			= 0;
	private Score						defaultScore		= new Score(fractionalDigits, 0, 10);
	private boolean						dontSubtotal		= false;
	private boolean						deduction			= false;
	/**
	 * Component ids as written in the file; parseXMLFile turns them into comprises and then sets
	 * this to null, while resetComprisesId and removeId rebuild or edit it later.
	 */
	private String[]					comprisesId			= null;
	/**
	 * Component positions in the problem's item array, in the order the Comprises tags appeared.
	 */
	private int[]						comprises			= null;
	/**
	 * One flag per item: componentOf[i] is true when this item feeds item i directly or through
	 * other items; it is filled by setupComponentOf and stays null until then.
	 */
	private boolean[]					componentOf			= null;
	/**
	 * Set by setupCanHaveDeduction rather than read from the file, and copied by copy.
	 */
	private boolean						haveDeduction		= false;

	/**
	 * Only a soft constraint without a tournament type is accepted by parseXML.
	 */
	private ScoreConstraint						softConstraint		= null;
	/**
	 * Hard constraints keyed by tournament type; getHardConstraintForTournType looks up the
	 * current type and falls back to the UNSPECIFIED entry.
	 */
	private Map<Master.TournamentType,ScoreConstraint> hardConstraint = null;
	
	/**
	 * Index into AppraisedScore.calcTypes from the Appraiser tag; 0 is not written by createTag.
	 */
	private int							combineAppraisers	= 0;
	/**
	 * NO_LABEL marks an item without a Label tag; hasLabel and createTag test for it.
	 */
	private int							label				= NO_LABEL;
	private Cell						cell				= null;

	/**
	 * Multiplied by the indent width in getIndentedName; always written by createTag.
	 */
	private int							indentationLevel	= 0;

	/**
	 * Position in forcePrintStrings, or FORCE_PRINT_UNSPECIFIED when no Force tag or an unknown
	 * Print value was read.
	 */
	private	int							forcePrint			= FORCE_PRINT_UNSPECIFIED;
	private boolean						noUssScale			= false;
	private boolean						arbitraryUssScale	= false;
	private boolean						countingScore		= false;
	private boolean						enableCalculator	= false;
	private boolean						allowMixedZero		= false;
	private boolean						checkNonLeafRange	= false;
	private boolean						onlyPercentage		= false;

	/**
	 * Rows read from the RangeTable tag, consulted by getScoreByRangeLookup; parseXML requires at
	 * least one row.
	 */
	private RangedScoreMap[]			rangeTable			= null;
	/**
	 * Constraints held by this item, each naming another item by its position; null until the
	 * first InterScoreConstraint tag is read.
	 */
	private Vector<InterScoreConstraint>					interScoreConstraint= null;

	private String						plugin				= null;
	private Problem						problem				= null;
	private String						mobileAttr			= null;

	/***************************************
	 * 
	 * Derived fields; not part of the XML file and not saved
	 * 
	 ***************************************/

	private int							triggersInterScoreConstraint = 0;
	/**
	 * Positions of items whose inter-score constraints name this item, one entry per such
	 * constraint, and triggersInterScoreConstraint counts them; validateInterScoreConstraint walks
	 * both to re-check those constraints.
	 */
	private Vector<Integer>					interScoreConstraintIndex = new Vector<Integer>();
	
	/***************************************
	 * 
	 * Static fields
	 * 
	 ***************************************/

	public static final int				ROUNDING_MODE_NORMAL = 0;
	public static final int             ROUNDING_MODE_FLOOR = 1;
	public static final int             ROUNDING_MODE_CEILING = 2;
    /**
     * Bounds checked by setRoundingMode and by parseRoundingMode's loop; each mode's value is its
     * position in roundingModeStrings.
     */
    public static final int             ROUNDING_MODE_MIN = 0;	
    public static final int             ROUNDING_MODE_MAX = 2;	
	
	/**
	 * Sentinel for "no label"; a Label tag can hold any other integer.
	 */
	public static final int				NO_LABEL			= -999;

	/**
	 * Each rollup constant equals its position in rollupStrings, which parseXML and createTag rely
	 * on in both directions; ROLLUP_MIN shares ROLLUP_ADD's value.
	 */
	public static final int				ROLLUP_BAD_METHOD	= 0;
	public static final int				ROLLUP_MIN			= 1;
	public static final int				ROLLUP_ADD			= 1;
	public static final int				ROLLUP_SUB			= 2;
	public static final int				ROLLUP_SCALE		= 3;
	public static final int				ROLLUP_CONST_MULT	= 4;
	public static final int				ROLLUP_AVERAGE		= 5;
	public static final int				ROLLUP_MUST_MATCH	= 6;
	public static final int				ROLLUP_LOOKUP_LABEL	= 7;
	public static final int				ROLLUP_COPY			= 8;

	public static final int				ROLLUP_MAXIMUM		= 9;
	public static final int				ROLLUP_MINIMUM		= 10;
	public static final int				ROLLUP_MULTIPLY		= 11;
	public static final int				ROLLUP_DIVIDE		= 12;

	public static final int				ROLLUP_IMPORT		= 13;
	public static final int				ROLLUP_CONSTANT		= 14;
	public static final int				ROLLUP_LIMIT		= 15;
	public static final int				ROLLUP_ADD_DEDUCTION = 16;

	public static final int				ROLLUP_RANGE_TABLE_LOOKUP = 17;

	public static final int				ROLLUP_ABSOLUTE_DIFFERENCE = 18;
	public static final int				ROLLUP_CONST_DIV	=	19; // div by const
	public static final int				ROLLUP_ADD_ENTERED	=	20;
	public static final int				ROLLUP_CONST_MULT_UNLIMITED	= 21;
	public static final int				ROLLUP_CONST_DIV_UNLIMITED = 22;
	public static final int				ROLLUP_CONST_ADD	=	23; // adds a constant
	public static final int				ROLLUP_CONST_SUB	=	24; // subtracts a constant
	/**
	 * Upper bound of the name search in parseXML; the trailing empty string in rollupStrings lies
	 * past it and can never be matched.
	 */
	public static final int				ROLLUP_MAX			= 24; // there are currently 24 rollup methods

	/**
	 * Title attribute values are positions in titleAttributes; MIN and MAX bound
	 * decodeTitleAttribute's loop.
	 */
	public static final int				TITLE_ATTRIBUTE_MIN		= 0;
	public static final int				TITLE_ATTRIBUTE_PLAIN	= 0;
	public static final int				TITLE_ATTRIBUTE_STRONG	= 1;
	public static final int				TITLE_ATTRIBUTE_EMPHASIS	= 2;
	public static final int				TITLE_ATTRIBUTE_MAX		= 2;

	/**
	 * Category values are positions in categories, so the file word "Side" yields CATEGORY_CHOICE.
	 */
	public static final int				CATEGORY_MAIN		= 1;
	public static final int				CATEGORY_CHOICE		= 2;
	public static final int				CATEGORY_DEDUCT		= 3;
	public static final int				CATEGORY_INSTANT	= 4;
	public static final int				CATEGORY_BAD_CATEGORY	= 0;

	/**
	 * Status codes returned by validate; any other code from a constraint is turned into ERROR
	 * there.
	 */
	public static final int				SUCCESS				= 0;
	public static final int				WARNING				= 1;
	public static final int				WARNING_ZERO		= 2;
	public static final int				ERROR				= 3;

	/**
	 * Numerator of the scale in getUssScale: an item whose hard maximum is 10 gets 30 / 10 = 3.0.
	 */
	public static final double USS_LIMIT = 30.0;

	private static final int			PARSE_ANY			= 0;
	private static final int			PARSE_MAIN			= 1;
	private static final int			PARSE_INSTANT		= 2;

    /**
     * Force-print values 0 to 5 are positions in forcePrintStrings; -1 marks that no Force tag was
     * read and is never written back.
     */
    private final static int FORCE_PRINT_UNSPECIFIED       = -1;
    private final static int FORCE_PRINT_NEITHER       = 0;
    private final static int FORCE_PRINT_NOT_TEAM_MANAGER       = 1;
    private final static int FORCE_PRINT_NOT_HEAD_APPRAISER       = 2;
    private final static int FORCE_PRINT_BOTH       = 3;
    private final static int FORCE_PRINT_TEAM_MANAGER       = 4;
    private final static int FORCE_PRINT_HEAD_APPRAISER       = 5;
    private final static String forcePrintStrings[] = {"Neither", "NotTeamManager", "NotHeadAppraiser", "Both", "TeamManager", "HeadAppraiser"};

	private String						line;
	private static int					index;

	/**
	 * Words used for the Title Attr attribute, indexed by the TITLE_ATTRIBUTE constants.
	 */
	public static final String[]		titleAttributes		= {
		"Plain", "Strong",
		"Emphasis" };

	/**
	 * Slot 0 is null so that parseCategory can never match it and CATEGORY_BAD_CATEGORY stays free
	 * for unknown words.
	 */
	private static final String[]		categories			= {
		null, "Main", "Side", "Deduct",
		"Instant" };

	/*
	 * clearly add these to the end if more are later added!
	 */
	public static final String[]		rollupStrings		= {
		"BAD ROLLUP METHOD", "Add",
		"Subtract", "Scale",
		"MultiplyByConst",
		"Average",
		"MustMatch",
		"LookupLabel",
		"Copy",
		"Maximum",
		"Minimum",
		"Multiply",
		"Divide",
		"Import",
		"Constant",
		"Limit",
		"AddDeduction",
		"RangeTableLookup",
		"AbsoluteDifference",
		"DivideByConst",
		"AddEntered",
		"MultiplyByConst (unlimited)",
		"DivideByConst (unlimited)",
		"AddConst",
		"SubtractConst",
		""};                             
	
	/**
	 * Words of the RoundingMode tag, indexed by the ROUNDING_MODE constants.
	 */
	public static final String[] roundingModeStrings = { "Normal", "Floor", "Ceiling" };

	/**
	 * Throws at once, so every instance has to be built with an id.
	 */
	private ScoreDescription(){
		throw new Error("Invalid ScoreDescription() constructor used");
	}

	/**
	 * Starts an item with two fractional digits for both stored and entered values and a default
	 * score built with that digit count; all other fields keep their declared defaults.
	 */
	public ScoreDescription(String id)
	{
		this.id = id;
		// defaults
		this.fractionalDigits = 2;
		this.entryFractionalDigits = 2;
		this.defaultScore = new Score(fractionalDigits, 0, 10);
	}

	/**
	 * Used to clone an item, including the derived haveDeduction flag but not the trigger counts.
	 */
	public ScoreDescription(ScoreDescription from)
	{
		this(from.id); // reset all fields except ID and then copy fields from
						// the given object
		copy(from);
	}

	/**
	 * Copies every persisted setting of from onto this item. The id arrays, index arrays,
	 * componentOf and the constraint objects are duplicated, but rangeTable and the objects inside
	 * interScoreConstraint are shared with from. The trigger count, trigger index list and cell
	 * are not copied, so a copy has no inter-score triggers until these are set up again.
	 */
	public void copy(ScoreDescription from)
	{
		this.id = from.id;
		this.name = from.name == null ? null : from.name;
		this.reportTitle = from.reportTitle == null ? null : from.reportTitle;
		this.problem = from.getProblem();
		this.deduction = from.deduction;
		this.titleAttribute = from.titleAttribute;
		this.leafRangeLow = from.leafRangeLow;
		this.leafRangeHigh = from.leafRangeHigh;
		this.displayRangeLow = from.displayRangeLow;
		this.displayRangeHigh = from.displayRangeHigh;
		this.category = from.category;
		this.reportSlot = from.reportSlot;
		this.haReportSlot = from.haReportSlot;
		this.rollUpMethod = from.rollUpMethod;
		// The setter also changes the digits of this item's current defaultScore, which is then
		// replaced by a copy of from's when from has one.
		this.setFractionalDigits(from.fractionalDigits);
		this.entryFractionalDigits = from.entryFractionalDigits;
		this.mobileAttr = from.mobileAttr;
		this.scaleValue = from.scaleValue;
		this.scaleFactor = from.scaleFactor;
		if (from.defaultScore != null)
		{
			this.defaultScore = new Score(from.defaultScore);
		}
		this.dontSubtotal = from.dontSubtotal;
		this.haveDeduction = from.haveDeduction;

		if (from.comprisesId != null)
		{
			this.comprisesId = new String[from.comprisesId.length];
			for (int i = 0; i < from.comprisesId.length; i++)
			{
				this.comprisesId[i] = from.comprisesId[i];
			}
		}
		else
			this.comprisesId = null;

		// When from has no inter-score constraints, this item keeps whatever list it already held.
		if (from.interScoreConstraint != null)
		{
			this.interScoreConstraint = new Vector<InterScoreConstraint>(from.interScoreConstraint);
		}
		if (from.comprises != null)
		{
			this.comprises = new int[from.comprises.length];
			for (int i = 0; i < from.comprises.length; i++)
			{
				this.comprises[i] = from.comprises[i];
			}
		}
		else
			this.comprises = null;

		if (from.componentOf != null)
		{
			this.componentOf = new boolean[from.componentOf.length];
			for (int i = 0; i < from.componentOf.length; i++)
			{
				this.componentOf[i] = from.componentOf[i];
			}
		}
		else
			this.componentOf = null;

		if (from.softConstraint != null)
		{
			this.softConstraint = new ScoreConstraint(from.softConstraint);
		}
		else
			this.softConstraint = null;

		// Hard constraints are copied only when the map holds no null value; a map with a null
		// entry, like a null map, leaves this item with no hard constraints at all.
		if (from.hardConstraint != null && (!from.hardConstraint.containsValue(null)))
		{
			this.hardConstraint = new HashMap<Master.TournamentType,ScoreConstraint>();
			Set<TournamentType> ks = from.hardConstraint.keySet();
			for (Master.TournamentType tType : ks) {
				this.hardConstraint.put(tType, new ScoreConstraint(from.hardConstraint.get(tType)));
			}
		}
		else
			this.hardConstraint = null;

		this.label = from.label;
		this.combineAppraisers = from.combineAppraisers;
		this.indentationLevel = from.indentationLevel;
		this.forcePrint = from.forcePrint;
		this.roundingMode = from.roundingMode;
		this.roundingBase = from.roundingBase;
		this.noUssScale = from.noUssScale;
		this.arbitraryUssScale = from.arbitraryUssScale;
		this.countingScore = from.countingScore;
		this.enableCalculator = from.enableCalculator;
		this.plugin = from.plugin;
		this.allowMixedZero = from.allowMixedZero;
		this.checkNonLeafRange = from.checkNonLeafRange;
		this.onlyPercentage = from.onlyPercentage;
		// Only the reference is copied, so both items see any change to the table's rows.
		this.rangeTable = from.rangeTable;
	}

	/**
	 * Matches without regard to case: "Summary" gives level 1 and "Detail" level 2; any other
	 * word, such as "NotLeaf", throws.
	 */
	private static final int parseLeafLevel(String level) throws Exception
	{
		if (level.equalsIgnoreCase("Summary"))
			return 1;
		else if (level.equalsIgnoreCase("Detail"))
			return 2;
		else
			throw new ScoreDescriptionException(
					"Unrecognized leaf level parsing score description file.");
	}

	/**
	 * Exact, case-sensitive match against roundingModeStrings; the result is the matched position,
	 * so "Ceiling" gives 2.
	 */
	private static final int parseRoundingMode(String mode) throws Exception
	{
		for (int i = 0; i <= ROUNDING_MODE_MAX; i++)
		{
			if (roundingModeStrings[i].equals(mode))
			{
				return i;
			}
		}
		throw new ScoreDescriptionException(
				"Unrecognized rounding mode parsing score description file.");
	}

	/**
	 * Static, so every instance sees the same values; parseXMLFile sets fname to the name of the
	 * file it reads, leaving the last one read.
	 */
	public static String				fname				= null;
	public static int					lineno				= 0;

	/**
	 * For each AddDeduction item, marks every component as able to hold a deduction, and when a
	 * component is a by-constant item also marks that component's first component. Example: item 5
	 * adds deductions from {2, 3} and item 3 multiplies {1} by a constant, so items 2, 3 and 1 are
	 * flagged. comprises must already hold indices.
	 */
	private static void setupCanHaveDeduction(Problem p)
	{
		ScoreDescription sd = null;
		ScoreDescription[] sdesc = p.getAllScoreItems();
		for (int i = 0; i < sdesc.length; i++)
		{
			if (sdesc[i].getRollUpMethod() == ScoreDescription.ROLLUP_ADD_DEDUCTION)
			{
				int[] comprises = sdesc[i].getComprises();
				if (comprises == null)
					System.out.println("null comprises, processing " + i + ", " + sdesc[i].getName());

				for (int j = 0; j < comprises.length; j++)
				{
					sd = sdesc[comprises[j]];

					sd.haveDeduction = true;

					if (sd.isMultOrDivByConst())
					{
						if (sd.comprises != null)
							sdesc[sd.comprises[0]].haveDeduction = true;
					}
				}
			}
		}
	}

	/**
	 * True for both the limited and the unlimited multiply- and divide-by-constant methods.
	 */
	public boolean isMultOrDivByConst() {
		return isMultByConst() || isDivByConst();
	}

	public boolean isMultByConst() {
		return rollUpMethod == ROLLUP_CONST_MULT  || rollUpMethod == ROLLUP_CONST_MULT_UNLIMITED;
	}

	public boolean isDivByConst() {
		return rollUpMethod == ROLLUP_CONST_DIV  || rollUpMethod == ROLLUP_CONST_DIV_UNLIMITED;
	}

	/**
	 * True only for the two unlimited by-constant methods, which read both Value and Factor.
	 */
	public boolean isMultOrDivByConstUnlimited() {
		return rollUpMethod == ROLLUP_CONST_MULT_UNLIMITED  || rollUpMethod == ROLLUP_CONST_DIV_UNLIMITED;
	}

	/***************************************
	 * 
	 * For each inter-score constraint held by item i, the other item it
	 *	refers to counts one more trigger and records i, so that a change
	 *	to that item also re-checks the constraint.
	 *	
	 * NOTE: triggersInterScoreConstraint is NOT persisted; it is set up
	 *	in parseXMLFile()
	 * 
	 ***************************************/

	private static void setupTriggersInterScoreConstraint(Problem p)
	{
		// Counts are added to whatever the items already hold, so this has to run once per set of
		// items, as parseXMLFile does.
		ScoreDescription[] sdesc = p.getAllScoreItems();
		for (int i = 0; i < sdesc.length; i++)
		{
			ScoreDescription sd = sdesc[i];
			if (sd.interScoreConstraint != null)
			{
				for (InterScoreConstraint isc : sd.interScoreConstraint)
				{
					// The other index must be a valid position in the same array, or the lookup
					// below fails.
					int otherIndex = isc.getOtherIndex();
					
					ScoreDescription osd = sdesc[otherIndex];
					osd.triggersInterScoreConstraint ++;
					osd.interScoreConstraintIndex.add(i);
				}
			}
		}
	}
	
	/********************************************
	 *
	 * setupComponentOf() calculates componentOf for each score item.
	 * 
	 * out: each item has an array of booleans.  sdesc[c].componentOf[i]
	 *	is true iff item c is a direct or indirect component of item i
	 *	(Import rollups are not followed).  ScoreDescription objects are
	 *	modified in place.
	 ********************************************/ 

	private static void setupComponentOf(Problem p)
	{
		ScoreDescription sd = null;
		ScoreDescription[] sdesc = p.getAllScoreItems();

		// Each row of allComp is the same array object as the item's componentOf, so building the
		// closure here fills every item's flags in place.
		boolean[][] allComp = new boolean[sdesc.length][];
		
		for (int i = sdesc.length - 1; i >= 0; i--)
		{
			boolean[] comp = new boolean[sdesc.length];
			allComp[i] = comp;
			sdesc[i].componentOf = comp;
			for (int j = 0; j < comp.length; j++)
				comp[j] = false;
		}

		for (int i = 0; i < sdesc.length; i++)
		{
			int[] comprises = sdesc[i].getComprises();
			if (comprises != null)
			{
				// Import rollups are left out, so an imported item never counts as a component.
				if (sdesc[i].getRollUpMethod() != ScoreDescription.ROLLUP_IMPORT)
				{
					for (int j = 0; j < comprises.length; j++)
						allComp[comprises[j]][i] = true;
				}
			}
		}

		// Repeats both passes until neither adds an entry. Entries only change from false to true,
		// so the loop ends after at most as many rounds as there are possible entries.
		boolean notClosed = true;
		while (notClosed)
		{
			notClosed = buildClosureForward(allComp);
			notClosed |= buildClosureBackward(allComp);
		}

	}


	/**
	 * Applies one transitive step to every row: if i feeds j and j feeds k, i is marked as feeding
	 * k. Example: allComp[0][1] and allComp[1][2] set allComp[0][2]. Returns whether any entry was
	 * added.
	 */
	private static boolean buildClosureForward(boolean[][] allComp)
	{
		boolean madeChange = false;
		for (int i = 0; i < allComp.length; i ++)
		{
			for (int j = 0; j < allComp[i].length; j++)
			{
				if (allComp[i][j])
				{
					for (int k = 0; k < allComp[i].length; k++)
					{
						if (allComp[j][k] && !allComp[i][k])
						{
							madeChange = true;
							allComp[i][k] = true;
						}
					}
				}
			}
		}
		return madeChange;
	}

	/**
	 * Same transitive step as buildClosureForward, visiting rows from last to first;
	 * setupComponentOf alternates the two until both report no change.
	 */
	private static boolean buildClosureBackward(boolean[][] allComp)
	{
		boolean madeChange = false;
		for (int i = allComp.length - 1; i >= 0; i --)
		{
			for (int j = 0; j < allComp[i].length; j++)
			{
				if (allComp[i][j])
				{
					for (int k = 0; k < allComp[i].length; k++)
					{
						if (allComp[j][k] && !allComp[i][k])
						{
							madeChange = true;
							allComp[i][k] = true;
						}
					}
				}
			}
		}
		return madeChange;
	}

	/**
	 * Loads the problem's score items from its XML file. The top tag must be ScoreDescription and
	 * may carry only Score children. Every Score becomes an item, comprises ids are turned into
	 * positions, and the items are added to the problem in file order. The derived fields are then
	 * set up from those positions. Any Exception shows a dialog and is rethrown as
	 * ScoreDescriptionException carrying the last second-level tag seen.
	 */
	public static void parseXMLFile(Problem p) throws Exception
	{
		int parseType = PARSE_ANY;
		ScoreDescription sd = null;
		String suffix = ".xml";

		// The file name is the problem's display name plus ".xml"; it is stored on the problem and
		// in the static fname.
		fname = p.getDisplayName() + suffix;
		p.setFilename(fname);
		LoadingWindow.setLoading("Reading " + fname);

		Tag t = null;
		XMLData data = new XMLData(fname);
		HashMap<String,Integer> hash = new HashMap<String,Integer>();
		ArrayList<ScoreDescription> vec = new ArrayList<ScoreDescription>();
		int highestRs = 0;
		int haHighestRs = 0;

		// The checksum is taken on the file before it is parsed, and the same
		// DATAFILES_BEFORE_JARFILES setting is passed to both calls.
		p.getLocalComponent().setChecksum(new File(fname), 
				Tournament.DATAFILES_BEFORE_JARFILES);

		data.parseJarfile(Tournament.DATAFILES_BEFORE_JARFILES);
		Tag tag = data.getMainTag();

		try
		{
			if (!tag.getTag().equals("ScoreDescription"))
			{
				throw new Exception("Unexpected main tag: <" + tag.getTag()
						+ ">");
			}

			if(tag.attributeFound("version")){
				p.getLocalComponent().setVersion(tag.getAttribute("version"));
			}
			if(tag.attributeFound("updateDate")){
				p.getLocalComponent().setUpdateDate(tag.getAttribute("updateDate"));
			}

			// Boolean.valueOf gives true only for "true" in any case, so any other value turns USS
			// mode off; with no USS attribute it is on.
			if (tag.attributeFound("USS"))
			{
				p.setUssMode(Boolean.valueOf(tag.getAttribute("USS")));
			}
			else
			{
				// default when there is no USS attribute
				p.setUssMode(true);
			}

			Iterator iter = tag.getTagData();

			
			while(iter.hasNext()){
				Object o = iter.next();
				if (!(o instanceof Tag))
				{
					throw new Exception(
							"Extraneous (non-Tag) data in score description file");
				}
				t = (Tag) o;
				if (t.getTag().equals("Score"))
				{
					sd = parseXML(t);
					sd.setProblem(p);
					// Maps each id to its item's position; a repeated id replaces the earlier
					// mapping, so references to it resolve to the later item.
					hash.put(sd.id, new Integer(vec.size()));
					vec.add(sd);
						// Tracks the highest plain and head-appraiser report slots across all
						// items, passed to the problem once every item has been read.
						int rs;
						if ((rs = sd.getReportSlot(false)) > highestRs)
							highestRs = rs;
						if ((rs = sd.getReportSlot(true)) > haHighestRs)
							haHighestRs = rs;
				}
				else
				{
					throw new Exception("Unexpected 2nd level tag <"
							+ t.getTag() + ">");
				}
			}

			p.setHighestReportedSlot(highestRs, false);
			p.setHighestReportedSlot(haHighestRs, true);

			/*---------------------------------
			 * Convert the id references in the "comprises" clauses to
			 * integers which index into the score description list used in this
			 * problem.
			 ---------------------------------*/

			for (int i = 0; i < vec.size(); i++)
			{
				sd = (ScoreDescription) (vec.get(i));
				if (sd.comprisesId != null)
				{
					sd.comprises = new int[sd.comprisesId.length];
					for (int j = 0; j < sd.comprisesId.length; j++)
					{
						try
						{
						// An unknown id makes hash.get return null, and the unboxing then throws
						// NullPointerException, which is turned into a message naming the entry
						// and the item position and reported through showDialogAndExit.
						sd.comprises[j] = (hash.get(sd.comprisesId[j]))
								.intValue();
						} catch (NullPointerException npe)
						{
							Exception newEx = new Exception("Bad comprises id: " + j + " (at i=" + i + ")");
							Catcher.getInstance().showDialogAndExit(newEx);
						}
					}
					sd.comprisesId = null; // release the old id list
				}
				// Items are added in file order, the same order the comprises positions were
				// computed against.
				p.addScoreItem(sd);
			}

			// These steps index the problem's full item array, so they run only after every item
			// has been added and every comprises list resolved.
			setupTriggersInterScoreConstraint(p);
			setupComponentOf(p);

			setupCanHaveDeduction(p);

		}
		catch (Exception e)
		{
			// Only Exceptions reach here; the Errors thrown for bad range tables or soft
			// constraints pass through without the dialog or the wrapping.
			Catcher.getInstance().showDialog(e);
			throw new ScoreDescriptionException(e.toString(), t);
		}
	}

	/**
	 * Exact match against titleAttributes; an unknown word throws, naming the bad value.
	 */
	private static final int decodeTitleAttribute(String attr) throws Exception
	{
		for (int i = TITLE_ATTRIBUTE_MIN; i <= TITLE_ATTRIBUTE_MAX; i++)
		{
			if (attr.equals(titleAttributes[i]))
			{
				return i;
			}
		}
		throw new Exception("Unexpected <Title Attribute=\"" + attr + "\"");
	}

	/**
	 * Returns the position of s in categories, e.g. "Deduct" gives 3; an unknown word or null
	 * gives CATEGORY_BAD_CATEGORY, which the caller treats as an error.
	 */
	private static final int parseCategory(String s)
	{
		int code = CATEGORY_BAD_CATEGORY;

		for (int i = 0; i < categories.length; i++)
		{
			if (categories[i] != null && categories[i].equals(s))
			{
				code = i;
				break;
			}
		}
		return code;
	}

    /**
     * Returns the position of s in forcePrintStrings, e.g. "HeadAppraiser" gives 5; null or an
     * unknown word gives FORCE_PRINT_UNSPECIFIED rather than an error.
     */
    private static final int parseForcePrint(String s){
        int code = FORCE_PRINT_UNSPECIFIED;
                    
        if(s != null){
            for(int i = 0; i < forcePrintStrings.length; i++){
                if(s.equals(forcePrintStrings[i])){
                    code = i;
                    return code;
                }
            }
        }

        return code;
    }
                                                                                                    
	/**
	 * Returns null both for the empty slot 0 and for any value outside the array; toOldString
	 * prints such a null as "BAD CATEGORY".
	 */
	private static final String categoryToString(int category)
	{
		String s = null;
		try
		{
			s = (String) categories[category];
		} catch (ArrayIndexOutOfBoundsException e)
		{
		}
		return s;
	}

	/**
	 * Builds one item from a Score tag. Id and FracDigits are required, and each optional sub-tag
	 * sets only the fields it names. The Combine tag picks the rollup method and any attributes it
	 * needs, and Constraint and InterScoreConstraint tags are collected last. Exceptions inside
	 * the try show a dialog and are rethrown as ScoreDescriptionException with the tag being read.
	 */
	private static ScoreDescription parseXML(Tag tag) throws Exception
	{
		String s = null;
		Tag t = null;
		Tag t1 = null;
		ScoreDescription sd = new ScoreDescription(tag
				.getMandatoryAttribute("Id"));

		// This parse sits outside the try, so a bad FracDigits reaches parseXMLFile without the
		// dialog this method shows.
		sd.setFractionalDigits(Integer.parseInt(tag
				.getMandatoryAttribute("FracDigits")));

		// until EntryFracDigits is found, assume entered values have same
		// precision
		// as persisted values
		sd.entryFractionalDigits = sd.fractionalDigits;

		if (tag.attributeFound("Mobile"))
		{
			sd.setMobileAttr(tag.getAttribute("Mobile"));
		}

		try
		{
			/*************************************************
			 ** EntryFracDigits is optional
			 *************************************************/
			s = tag.getAttribute("EntryFracDigits");
			if (s != null)
			{
				sd.entryFractionalDigits = Integer.parseInt(s);
			}

			t = tag.getMandatorySubTag("Title");

			s = t.getAttribute("Attr");
			if (s != null)
			{
				sd.titleAttribute = decodeTitleAttribute(s);
			}

			s = t.getAttribute("Short");
			if (s != null)
			{
				sd.reportTitle = s;
			}

			sd.name = t.getDataString();

			// A non-standard character only produces a warning; parsing goes on with the name as
			// read.
			sd.testName();
			
			t = null;

			// Reported is optional; a missing Slot or HaSlot leaves that slot at 0, meaning not
			// reported.
			t = tag.getSubTag("Reported");
			if (t != null)
			{
				String slot = null;

				slot = t.getAttribute("Slot");
				if (slot != null)
				{
					sd.reportSlot = Integer.parseInt(slot);
				}

				String haSlot = null;

				haSlot = t.getAttribute("HaSlot");
				if (haSlot != null)
				{
					sd.haReportSlot = Integer.parseInt(haSlot);
				}
			}

			t = null;
			// The Leaf tag needs Low, High and Type; an unknown Type aborts the parse.
			t = tag.getSubTag("Leaf");
			if (t != null)
			{
				sd.leafRangeLow = parseLeafLevel(t.getMandatoryAttribute("Low"));
				sd
						.setLeafMax(parseLeafLevel(t
								.getMandatoryAttribute("High")));
				s = t.getMandatoryAttribute("Type");
				sd.category = parseCategory(s);
				if (sd.category == CATEGORY_BAD_CATEGORY)
				{
					throw new Exception("Unexpected Leaf category: " + s);
				}
			}

			t = null;
			t = tag.getSubTag("Deduction");
			if (t != null)
			{
				sd.setDeduction(true);
			}

			t = null;
			t = tag.getSubTag("NoUssScale");
			if (t != null)
			{
				sd.setNoUssScale(true);
			}

			t = null;
			t = tag.getSubTag("ArbitraryUssScale");
			if (t != null)
			{
				sd.setArbitraryUssScale(true);
				// Factor is mandatory here; a later by-constant Combine tag writes the same field.
				sd.scaleFactor = Double.valueOf(t.getMandatoryAttribute("Factor")).doubleValue();
			}

			t = null;
			t = tag.getSubTag("CountingScore");
			if (t != null)
			{
				sd.setCountingScore(true);
			}

			t = null;
			t = tag.getSubTag("EnableCalculator");
			if (t != null)
			{
				sd.setEnableCalculator(true);
			}

			t = null;
			t = tag.getSubTag("PlugIn");
			if (t != null) {
				String pluginName = t.getDataString();
				// The plugin name is validated before it is stored, so a rejected name leaves
				// plugin null and aborts the parse.
				ScoreDetail.validatePlugin(pluginName);
				sd.plugin = pluginName;
			}

			t = null;
			t = tag.getSubTag("AllowMixedZero");
			if (t != null) {
				sd.setAllowMixedZero(true);
			}

			t = null;
			t = tag.getSubTag("CheckNonLeafRange");
			if (t != null) {
				sd.setCheckNonLeafRange(true);
			}

			t = null;
			t = tag.getSubTag("OnlyPercentage");
			if (t != null) {
				sd.setOnlyPercentage(true);
			}

			t = null;
			t = tag.getSubTag("DisplayOnly");
			if (t != null)
			{
				sd.setDisplayMin(parseLeafLevel(t.getMandatoryAttribute("Low")));
				sd.setDisplayMax(parseLeafLevel(t
						.getMandatoryAttribute("High")));
			}

			t = null;
			t = tag.getSubTag("Default");
			if (t != null)
			{
				// Sets the value on the default score built earlier, which already carries this
				// item's FracDigits.
				sd.defaultScore.setValue(Double.valueOf(t.getDataString()));
			}

			t = null;
			t = tag.getSubTag("Indentation");
			if (t != null)
			{
				sd.indentationLevel = Integer.valueOf(t.getDataString()).intValue();
			}

			/*---------------------------------
			 * Tag				RoundingMode
			 * Attributes		none
			 * Data				Either "Normal", "Floor", or "Ceiling"
			 * Contains			Nothing
			 * Contained in		Score
			 *
			 * A score description can specify that, on the recordable
			 * side, values be rounded up, down, or normally
			 *
			 * The absence of a RoundingMode tag specifies normal
			 * rounding.
			 ---------------------------------*/

			t = null;
			// setRoundingMode also pushes the mode into the default score; an unknown word throws
			// through parseRoundingMode.
			t = tag.getSubTag("RoundingMode");

			if (t != null)
				sd.setRoundingMode(parseRoundingMode(t.getDataString()));

			/*---------------------------------
			 * Tag				RoundingBase
			 * Attributes		none
			 * Data				A number between 2 and 10
			 * Contains			Nothing
			 * Contained in		Score
			 *
			 * Specifies the number base (AKA "radix") used in rounding
			 * scores.
			 *
			 * The absence of a RoundingBase tag specifies a RoundingBase of 10.
			 ---------------------------------*/

			t = null;
			t = tag.getSubTag("RoundingBase");

			// A base outside 2 to 10 throws from setRoundingBase and is caught below like any
			// other parse error.
			if (t != null)
				sd.setRoundingBase(Integer.valueOf(t.getDataString()));

			t = null;
			t = tag.getSubTag("Label");
			if (t != null)
			{
				sd.label = Integer.valueOf(t.getDataString()).intValue();
			}

			t = null;
			t = tag.getSubTag("Combine");

			if (t != null)
			{
				// The Method name must match an entry of rollupStrings exactly, including case.
				// For example "DivideByConst" stops the search at 19, ROLLUP_CONST_DIV, and Factor
				// is then read; a name that matches nothing leaves ROLLUP_BAD_METHOD and no
				// attribute is read.
				s = t.getMandatoryAttribute("Method");
				sd.rollUpMethod = ROLLUP_BAD_METHOD;
				for (int i = 1; i <= ROLLUP_MAX; i++)
				{
					if (s.equals(rollupStrings[i]))
					{
						sd.rollUpMethod = i;
						break;
					}
				}

				// Reads only the attributes the chosen method uses; a missing mandatory one
				// throws. Methods not listed read nothing and fall to the default branch.
				switch (sd.rollUpMethod)
				{
					case ROLLUP_BAD_METHOD:
					case ROLLUP_ADD:
					case ROLLUP_SUB:
					case ROLLUP_AVERAGE:
					case ROLLUP_MUST_MATCH:
						break;

					case ROLLUP_SCALE:
						sd.scaleValue = Double.valueOf(t.getMandatoryAttribute("Scale")).doubleValue();
						break;

					case ROLLUP_CONST_MULT:
					case ROLLUP_CONST_DIV:
						sd.scaleFactor = Double.valueOf(t.getMandatoryAttribute("Factor")).doubleValue();
						break;

					case ROLLUP_CONST_MULT_UNLIMITED:
					case ROLLUP_CONST_DIV_UNLIMITED:
						sd.scaleValue = Double.valueOf(t.getMandatoryAttribute("Value")).doubleValue();
						sd.scaleFactor = Double.valueOf(t.getMandatoryAttribute("Factor")).doubleValue();
						break;

					case ROLLUP_CONST_ADD:
					case ROLLUP_CONST_SUB:
					case ROLLUP_CONSTANT:
					case ROLLUP_LIMIT:
						sd.scaleValue = Double.valueOf(t.getMandatoryAttribute("Value")).doubleValue();
						break;

					case ROLLUP_LOOKUP_LABEL:
					case ROLLUP_COPY:
					case ROLLUP_MAXIMUM:
					case ROLLUP_MINIMUM:
					case ROLLUP_MULTIPLY:
					case ROLLUP_DIVIDE:
					case ROLLUP_IMPORT:
					case ROLLUP_ADD_DEDUCTION:
					case ROLLUP_RANGE_TABLE_LOOKUP:
					case ROLLUP_ABSOLUTE_DIFFERENCE:
					default:
						break;
				}

				// The array is sized from the Comprises count first, then filled in the order the
				// tags appear; non-tag data inside Combine is skipped, while any other tag name
				// aborts the parse.
				int count = t.countSubTags("Comprises");

				if (count > 0)
				{
					sd.comprisesId = new String[count];
					count = 0;
					Iterator iter = t.getTagData();
					while (iter.hasNext())
					{
						Object o = iter.next();
						if (o instanceof Tag)
						{
							t1 = (Tag) o;
							if (!t1.getTag().equals("Comprises"))
							{
								throw new Exception(
										"Invalid sub-tag, expected <Comprises>, found <"
												+ t1.getTag() + ">");
							}

							sd.comprisesId[count++] = t1
									.getMandatoryAttribute("Id");
						}
					}
				}
			}

			t = null;
			t = tag.getSubTag("Force"); 
			if (t != null)
			{
                // Print is optional; a missing or unknown value leaves forcePrint at
                // FORCE_PRINT_UNSPECIFIED.
                String forcePrintString = t.getAttribute("Print");

                sd.forcePrint = parseForcePrint(forcePrintString);
            }

			/*---------------------------------
			 * Tag				Appraiser
			 * Attributes		Combine (name of a calculation type)
			 * Data				none
			 * Contains			Nothing
			 * Contained in		Score
			 *
			 * This tag defines how appraised values are combined.
			 ---------------------------------*/

			t = null;
			t = tag.getSubTag("Appraiser");

			if (t != null)
				sd.combineAppraisers = AppraisedScore.getCalcType(t
						.getMandatoryAttribute("Combine"));

			/*---------------------------------
			 * Tag				RangeTable
			 * Attributes		none
			 * Data				none
			 * Contains			RangedScoreMap
			 * Contained in		Score
			 *
			 * Defines the table used to look up a score by range.
			 *
			 ---------------------------------*/

			t = null;
			// These problems are thrown as Error rather than Exception, so they skip the catch
			// below and reach the caller unwrapped.
			t = tag.getSubTag("RangeTable");
			if (t != null)
			{
				int count = t.countSubTags("RangedScoreMap");
				if (count == 0)
				{
					throw new Error("RangeTable with no RangedScoreMap tags");
				}
				sd.rangeTable = new RangedScoreMap[count];
				count = 0;

				Iterator iter = t.getTagData();
				while (iter.hasNext())
				{
					Object o = iter.next();
					if (!(o instanceof Tag))
					{
						throw new Error(
								"Unexpected object type while parsing RangeTable");
					}
					sd.rangeTable[count++] = new RangedScoreMap((Tag) o);
				}
				if (count != sd.rangeTable.length)
				{
					throw new Error(
							"Internal inconsistency parsing RangeTable");
				}

			}

			t = null;
			// Scans all direct children again; tags other than Constraint and InterScoreConstraint
			// were handled above and are ignored here.
			Iterator iter = tag.getTagData();

			while (iter.hasNext())
			{
				Object o = iter.next();
				if (o instanceof Tag)
				{
					t = (Tag) o;
					if (t.getTag().equals("Constraint"))
					{
						ScoreConstraint sc = new ScoreConstraint(t);
						// Only a soft constraint without a tournament type is kept; a later one
						// replaces an earlier one, and a typed soft constraint throws an Error.
						if (sc.isSoftConstraint()) {
							if (sc.getTournamentType() == TournamentType.UNSPECIFIED) {
								sd.softConstraint = sc;
								continue;
							}
							else
								throw new Error(
									"Tournament-type-specific soft constraints are not yet supported.");
						}
						else
							sd.setHardConstraint(sc,sc.getTournamentType());
					}
					else
					{
						if (t.getTag().equals("InterScoreConstraint"))
						{
							if (sd.interScoreConstraint == null)
							{
								sd.interScoreConstraint = new Vector<InterScoreConstraint>();
							}

							// The parser is given the enclosing Score tag as well as the
							// constraint's own tag.
							sd.interScoreConstraint.addElement(InterScoreConstraint.parseXML(tag, t));
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			Catcher.getInstance().showDialog(e);
			throw new ScoreDescriptionException(e.toString(), t);
		}

		return sd;
	}

	/**
	 * With Low=Summary and High=Detail the item is a leaf at modes 1 and 2; with only Low set it
	 * is a leaf at no positive mode.
	 */
	public final boolean isLeaf(int mode)
	{
		return leafRangeLow <= mode && leafRangeHigh >= mode;
	}

	public final boolean isDisplayOnly(int mode)
	{
		return displayRangeLow <= mode && displayRangeHigh >= mode;
	}

	public String getMobileAttr()
	{
		return mobileAttr;
	}

	public void setMobileAttr(String mobileAttr)
	{
		this.mobileAttr = mobileAttr;
	}

	public final int getRoundingMode()
	{
		return roundingMode;
	}

	/**
	 * An out-of-range mode throws an unchecked Error, while setRoundingBase throws a checked
	 * Exception for a bad base.
	 */
	public final void setRoundingMode(int v)
	{
		if (v >= ROUNDING_MODE_MIN && v <= ROUNDING_MODE_MAX) {
			roundingMode = v;
			defaultScore.setRoundingMode(v);
		}
		else {
			throw new Error("Illegal rounding mode in setRoundingMode.");
		}
	}

	public final int getRoundingBase()
	{
		return roundingBase;
	}

	/**
	 * Accepts bases 2 through 10 inclusive, storing the base here and in the default score.
	 */
	public final void setRoundingBase(int v) throws Exception
	{
		if (v >= 2
				&& v <= 10)
		{
			roundingBase = v;
			defaultScore.setRoundingBase(v);
		}
		else
			throw new Exception("Rounding base must be between 2 and 10, inclusive.");
	}

	/**
	 * True when mode lies in the leaf range or in the display-only range.
	 */
	public final boolean isDisplayable(int mode)
	{
		return (leafRangeLow <= mode && leafRangeHigh >= mode)
				|| (displayRangeLow <= mode && displayRangeHigh >= mode);
	}

	public final boolean shouldRollUp(int mode)
	{
		/*---------------------------------
		 * If we ever want to have a level at which
		 * scores roll up, but don't display anything, just configure
		 * modes such that leafRangeLow = <that level>, but
		 * don't set leafRangeHigh.  Then, the scoresheet won't have
		 * any fields for this level, but it'll still roll up scores
		 * from the lower level.
		 ---------------------------------*/

		return leafRangeLow <= mode;
	}

	/**
	 * Slot 0 is the "not reported" value; any other slot, even a negative one, counts as reported.
	 */
	public final boolean isReported()
	{
		return reportSlot != 0;
	}

	public final boolean isHaReported()
	{
		return haReportSlot != 0;
	}

	public final boolean isInstant()
	{
		return getCategory() == CATEGORY_INSTANT;
	}

	public final boolean noSubtotal()
	{
		return dontSubtotal;
	}

	public final boolean[] getComponentOf()
	{
		return componentOf;
	}

	/**
	 * False before setupComponentOf has run; afterwards i must be a valid item position.
	 */
	public final boolean isComponentOf(int i)
	{
		if(componentOf == null) {
			return false;
		}
		return componentOf[i];
	}
	
	/**
	 * Looks the value up in the rows read from the RangeTable tag.
	 */
	public final double getScoreByRangeLookup(double in)
	{
		return RangedScoreMap.lookupScore(rangeTable, in);
	}

	/***************************************
	 * 
	 * getMaxScore()
	 * 
	 * feeds USS "30" limit
	 * 
	 * 
	 ***************************************/
		
	public final double getMaxScore()
	{
		// Uses the hard constraint for the current tournament type and returns its maximum only
		// for constraint type codes 6 and 3; -1 otherwise, which getUssScale reads as "no
		// maximum".
		ScoreConstraint sc = getHardConstraint();
		if (sc != null && (sc.getType() == 6 || sc.getType() == 3))
		{
			return sc.getMaxValue();
		}
		return -1;
	}

	/**
	 * Scales only at entry mode 2, the level parseLeafLevel reads as "Detail", and only for items
	 * that are leaves there and not marked NoUssScale. Example: hard maximum 10 gives 30 / 10 =
	 * 3.0; no usable maximum gives 1.0; ArbitraryUssScale gives its factor.
	 */
	public final double getUssScale(int entryMode)
	{
		if (entryMode == 2)
		{
			if (isLeaf(2) && !isNoUssScale())
			{
				double limit = getMaxScore();
				if (limit == -1)
				{
					return 1.0;
				}
				if (arbitraryUssScale) {
					return scaleFactor;
				}
				else
					return USS_LIMIT / limit;
			}
			return 1.0;
		}
		else
			return 1.0;
	}
	
	
	// returns the hard constraint for the current tournament type, falling back
	// to the one without a tournament type
	
	
	private ScoreConstraint getHardConstraintForTournType() {
		// Returns null when there is no map, or when the map has neither an entry for the current
		// tournament type nor an UNSPECIFIED one.
		if (hardConstraint == null) return null;
		
		ScoreConstraint hc = null;
		TournamentType tType = Master.getTournamentType();
		
		hc = hardConstraint.get(tType);
		
		if (hc != null)
			return hc;
		
		
		
		// if no TournamentType-specific constraint is specified for the type of this tournament,
		// use the one that is unspecified, if there is one
		
		hc = hardConstraint.get(TournamentType.UNSPECIFIED);
		return hc;
		
	}

	/***************************************************************
	 * 
	 * constraintsToString() returns a display string for the applicable
	 * constraint, or an empty string if there is none
	 * 
	 ***************************************************************/

	public String constraintsToString(ProbDiv pd)
	{
		StringBuffer candidate = new StringBuffer("");
		ScoreConstraint hc = null;
		int type = 4;
		StringBuffer ret = null;
		
		if (hardConstraint == null && softConstraint == null)
		{
			return "";
		}

		if (hardConstraint != null && getHardConstraintForTournType() != null)
		{
			hc = getHardConstraintForTournType();
			// Any display type outside 2, 3, 5, 6 and 7 stops with an Error.
			type = hc.toDisplayString(candidate, pd);
			switch (type)
			{
				case 2:
				case 5:
				case 6:
				case 7:
					ret = candidate;
					break;

				case 3:
					break;

				default:
					throw new Error("Unknown type returned from ScoreConstraint: " + type);
			}
		}

		if (ret == null && softConstraint != null)
		{
			candidate = new StringBuffer();
			type = softConstraint.toDisplayString(candidate, pd);
			if (type != 4)
			{
				throw new Error("Soft constraint that is not NormalMinMax ("
									+ ScoreConstraint.typeNames[softConstraint.getType()] + ")");
			}
			ret = candidate;
		}

		if (ret == null && hc != null)
		{
			candidate = new StringBuffer();
			// The hard constraint is rendered again into a fresh buffer because candidate was
			// replaced above.
			type = hc.toDisplayString(candidate, pd);
			if (type == 3)
			{
				ret = candidate;
			}
		}

		if (ret == null)
			return "";

		TournamentType tType = null;
		
		// The tag comes from the hard constraint whenever one was found, even if the soft
		// constraint's text was chosen.
		if (hc != null)
			tType = hc.getTournamentType();
		else if (softConstraint != null)
			tType = softConstraint.getTournamentType();
		
		if (tType != null && tType != TournamentType.UNSPECIFIED) {
			ret.append("[");
			ret.append(tType.getAbbr());
			ret.append("]");
		}
		return ret.toString();
	}

	public boolean requiredToBeZero(int sdescInd,
	        ScoreDescription[] sdesc,
	        Score[] scores)
	{
		// Note: This only makes sense for cross-ScoreDescription constraints
		//
		if (sdesc[sdescInd].interScoreConstraint != null)
		{
			// Returns true as soon as one inter-score constraint reports that a zero is required;
			// false when there are none.
			for (InterScoreConstraint isc : interScoreConstraint)
			{
				if (isc.isZeroRequired(sdesc, scores))
					return true;
			}
		}
		return false;
	}

	/**
	 * Runs the hard constraint for the current tournament type first and then the soft constraint.
	 * Each receives the status left by the previous check, so the soft check sees the hard result.
	 * Messages are appended to message. With no constraints at all the result is SUCCESS.
	 */
	public int validate(Score score,
			int scoreIndex,
			StringBuffer message,
			ProbDiv pd,
			int entryMode)
	{
		if (hardConstraint == null && softConstraint == null)
		{
			return SUCCESS;
		}

		int status = SUCCESS;
		ScoreConstraint hc = getHardConstraintForTournType();
		if (hc != null)
			status = hc.validate(score, scoreIndex, message, status, this, pd,
					entryMode);
		if (softConstraint != null)
		{
			status = softConstraint.validate(score, scoreIndex, message, status,
					this, pd, entryMode);
		}

		// Passes the four known codes through and turns any other value into ERROR.
		switch (status)
		{
			case SUCCESS:
				return SUCCESS;
			case WARNING:
				return WARNING;
			case WARNING_ZERO:
				return WARNING_ZERO;
			case ERROR:
				return ERROR;
			default:
				return ERROR;
		}
	}

	/*---------------------------------
	 * InterScoreConstraint
	 ---------------------------------*/

	public void validateInterScoreConstraint(	int sdescIndex,
	        Score[] scores,
	        ScoreDescription[] sdesc) throws InterScoreConstraintException
	{
		// Checks this item's own constraints first, then re-checks the constraints held by each
		// item that refers to this one. The first InterScoreConstraintException ends the whole
		// run, so later constraints are not checked.
		if (interScoreConstraint != null)
		{
			for (InterScoreConstraint isc : interScoreConstraint)
			{
				isc.validate(sdescIndex, scores, sdesc);
			}
		}

		/*---------------------------------
		 * Also re-check the constraints held by other items
		 *	that refer to this one.
		 ---------------------------------*/	

		for (int i = 0; i < triggersInterScoreConstraint; i++)
		{
			for (InterScoreConstraint isc : sdesc[interScoreConstraintIndex.get(i)].interScoreConstraint)
			{
				isc.validate(interScoreConstraintIndex.get(i), scores, sdesc);
			}
		}
	}

	/**
	 * Level 0 is written as "NotLeaf"; level n uses entry n-1 of Master.entry_modes.
	 */
	private final String getLeafName(int leaf)
	{
		return leaf == 0 ? "NotLeaf"
				: Master.entry_modes[leaf - 1];
	}

	/**
	 * Serializes the item as a Score tag. Children come in a fixed order and optional ones appear
	 * only when they differ from the parse defaults. Id, FracDigits, EntryFracDigits and Mobile go
	 * on the Score tag itself. Any exception is shown in a dialog and null is returned.
	 */
	@Override
	public Tag createTag()
	{
		ArrayList<Attribute> av = new ArrayList<Attribute>();
		ArrayList<Tag> v = new ArrayList<Tag>();

		try
		{
			av.add(new Attribute("Attr", titleAttributes[titleAttribute]));
			if (reportTitle != null && reportTitle.length() > 0)
			{
				av.add(new Attribute("Short", reportTitle));
			}
			v.add(new Tag("Title", av, name));
			av.clear();

			// The attribute array is sized to the number of slots actually set, so an item
			// reported only to head appraisers gets a one-element array holding HaSlot.
			if (isReported() || isHaReported())
			{
				int i = 0;
				Attribute slot = null;
				Attribute haSlot = null;
				if (isReported()) {
					slot = new Attribute("Slot", String.valueOf(reportSlot));
					i++;
				}
				if (isHaReported()) {
					haSlot = new Attribute("HaSlot", String.valueOf(haReportSlot));
					i++;
				}

				Attribute[] attrs = new Attribute[i];

				i = 0;
				if (slot != null) {
					attrs[i++] = slot;
				}

				if (haSlot != null) {
					attrs[i] = haSlot;
				}
				
				v.add(new Tag("Reported", attrs, null));
			}

			if (forcePrint != ScoreDescription.FORCE_PRINT_UNSPECIFIED)
			{
	            v.add(new Tag("Force", new Attribute("Print", ScoreDescription.forcePrintStrings[forcePrint]), null));
            }

			if (isDeduction())
			{
				v.add(new Tag("Deduction", Attribute.NONE, null));
			}

			if (isNoUssScale())
			{
				v.add(new Tag("NoUssScale", Attribute.NONE, null));
			}

			// A Leaf tag is written only when a range bound or a valid category puts attributes
			// into av, so an item with both bounds at 0 gets none.
			if (leafRangeLow != 0 || leafRangeHigh != 0)
			{
				if (category != CATEGORY_BAD_CATEGORY)
				{
					av.add(new Attribute("Type", categories[category]));
				}
				av.add(new Attribute("Low", getLeafName(leafRangeLow)));
				av.add(new Attribute("High", getLeafName(leafRangeHigh)));
			}
			if (av.size() > 0)
			{
				v.add(new Tag("Leaf", av, null));
			}
			av.clear();

			if (displayRangeLow != 0 || displayRangeHigh != 0)
			{
				av.add(new Attribute("Low", getLeafName(displayRangeLow)));
				av.add(new Attribute("High", getLeafName(displayRangeHigh)));
				v.add(new Tag("DisplayOnly", av, null));
				av.clear();
			}

			if (arbitraryUssScale)
			{
				av.add(new Attribute("Factor",String.valueOf(scaleFactor)));
				v.add(new Tag("ArbitraryUssScale", av, null));
				av.clear();
			}


			if (isCountingScore()) {
				v.add(new Tag("CountingScore", Attribute.NONE, null));
			}

			if (enableCalculator) {
				v.add(new Tag("EnableCalculator", Attribute.NONE, null));
			}

			if (plugin != null) {
				v.add(new Tag("PlugIn", Attribute.NONE, plugin));
			}

			if (wantsAllowMixedZero())
			{
				v.add(new Tag("AllowMixedZero", Attribute.NONE, null));
			}

			if (wantsCheckNonLeafRange())
			{
				v.add(new Tag("CheckNonLeafRange", Attribute.NONE, null));
			}

			if (wantsOnlyPercentage())
			{
				v.add(new Tag("OnlyPercentage", Attribute.NONE, null));
			}

			if (defaultScore.isEntered())
			{
				v.add(new Tag("Default", Attribute.NONE, defaultScore.toString()));
			}

			if (label != NO_LABEL)
			{
				v.add(new Tag("Label", Attribute.NONE, Integer.toString(label)));
			}

			/*---------------------------------
			 * roundingMode != 0 -> "RoundingMode" Tag -> XML
			 ---------------------------------*/

			if (roundingMode != 0)
			{
				v.add(new Tag("RoundingMode", Attribute.NONE, roundingModeStrings[roundingMode]));
			}

			/*---------------------------------
			 * roundingBase != 10 -> "RoundingBase" Tag -> XML
			 ---------------------------------*/

			if (roundingBase != 10)
			{
				v.add(new Tag("RoundingBase", Attribute.NONE, Integer.toString(roundingBase)));
			}

			// Indentation is written even when it is 0.
			v.add(new Tag("Indentation", Attribute.NONE, Integer.toString(indentationLevel)));

			if (rollUpMethod != ROLLUP_BAD_METHOD)
			{
				ArrayList<Tag> dataVec = null;
				// Each Comprises Id is written as the component's position. parseXMLFile resolves
				// Ids against item ids, and resetIds makes every id equal its position, which
				// lines the two up.
				if (comprises != null)
				{
					dataVec = new ArrayList<Tag>();;
					for (int i = 0; i < comprises.length; i++)
					{
						dataVec.add(new Tag("Comprises", new Attribute(
								"Id", String.valueOf(comprises[i])), null));
					}
				}
				av.add(new Attribute("Method", rollupStrings[rollUpMethod]));

				switch (rollUpMethod)
				{
					case ScoreDescription.ROLLUP_ADD:
					case ScoreDescription.ROLLUP_SUB:
					case ScoreDescription.ROLLUP_AVERAGE:
					case ScoreDescription.ROLLUP_MUST_MATCH:
						break;

					case ScoreDescription.ROLLUP_CONST_ADD:
					case ScoreDescription.ROLLUP_CONST_SUB:
					case ScoreDescription.ROLLUP_CONSTANT:
					case ScoreDescription.ROLLUP_LIMIT:
						av.add(new Attribute("Value", String.valueOf(scaleValue)));
						break;

					case ScoreDescription.ROLLUP_CONST_MULT:
					case ScoreDescription.ROLLUP_CONST_DIV:
						av.add(new Attribute("Factor", String.valueOf(scaleFactor)));
						break;

					case ScoreDescription.ROLLUP_CONST_MULT_UNLIMITED:
					case ScoreDescription.ROLLUP_CONST_DIV_UNLIMITED:
						av.add(new Attribute("Factor", String.valueOf(scaleFactor)));
						av.add(new Attribute("Value", String.valueOf(scaleValue)));
						break;

					case ScoreDescription.ROLLUP_SCALE:
						av.add(new Attribute("Scale", String.valueOf(scaleValue)));
						break;

					case ScoreDescription.ROLLUP_LOOKUP_LABEL:
					case ScoreDescription.ROLLUP_COPY:
					case ScoreDescription.ROLLUP_MAXIMUM:
					case ScoreDescription.ROLLUP_MINIMUM:
					case ScoreDescription.ROLLUP_MULTIPLY:
					case ScoreDescription.ROLLUP_DIVIDE:
					case ScoreDescription.ROLLUP_IMPORT:
					case ScoreDescription.ROLLUP_ADD_DEDUCTION:
					case ScoreDescription.ROLLUP_RANGE_TABLE_LOOKUP:
					case ScoreDescription.ROLLUP_ABSOLUTE_DIFFERENCE:
					default:
						break;
				}
				v.add(new Tag("Combine", av, dataVec));
				av.clear();
			}

			if (softConstraint != null)
				v.add(softConstraint.createTag());

            if (hardConstraint != null)
            {
                // Hard constraints come out in the HashMap's key order, one tag per tournament
                // type, and parseXML reads them back by their own type.
                Set<TournamentType> ks = hardConstraint.keySet();
                for (Master.TournamentType tType : ks) {
                	ScoreConstraint hc = hardConstraint.get(tType);
                	if (hc != null)
                		v.add(hc.createTag());
                }
            }

			if (interScoreConstraint != null)
			{
				for (int i = 0; i < interScoreConstraint.size(); i++)
				{
					v.add(interScoreConstraint.elementAt(i).createTag());
				}
			}

			if (combineAppraisers != 0)
			{
				v.add(new Tag("Appraiser", new Attribute("Combine",
						AppraisedScore.calcTypes[combineAppraisers]), null));
			}

			av.add(new Attribute("FracDigits", String.valueOf(fractionalDigits)));
			// EntryFracDigits is omitted when it equals FracDigits, which is exactly the default
			// parseXML assumes.
			if (entryFractionalDigits != fractionalDigits)
			{
				av.add(new Attribute("EntryFracDigits", String.valueOf(entryFractionalDigits)));
			}
			av.add(new Attribute("Id", id));
			if (mobileAttr != null)
			{
				av.add(new Attribute("Mobile", getMobileAttr()));
			}

			return new Tag("Score", av, v);

		} catch (Exception e)
		{
			Catcher.getInstance().showDialog(e);
			return null;
		}
	}

	/**
	 * Builds a multi-line text dump of the item for inspection; only the rollup methods named in
	 * the chain below get a readable name.
	 */
	public String toOldString()
	{
		StringBuffer buf = new StringBuffer(200);
		buf.append("ScoreDescription [");
		buf.append("\n  name=");
		buf.append(this.name);
		if (titleAttribute != TITLE_ATTRIBUTE_PLAIN)
		{
			buf.append(" (");
			buf.append(titleAttributes[titleAttribute]);
			buf.append(")");
		}
		buf.append("\n  report title=");
		buf.append(reportTitle);
		buf.append("\n  leafRange=(");
		buf.append(leafRangeLow);
		buf.append(",");
		buf.append(leafRangeHigh);
		buf.append(")");
		buf.append("\n  displayRange=(");
		buf.append(displayRangeLow);
		buf.append(",");
		buf.append(displayRangeHigh);
		buf.append(")");
		buf.append("\n  indentation=");
		buf.append(this.indentationLevel);
		if (isReported())
		{
			buf.append("\n  report slot=");
			buf.append(reportSlot);
		}
		if (isHaReported())
		{
			buf.append("\n  HA report slot=");
			buf.append(haReportSlot);
		}
		buf.append("\n  category=");
		String s = categoryToString(category);
		if (s == null)
		{
			s = "BAD CATEGORY";
		}
		buf.append(s);

		if (comprises != null)
		{
			buf.append("\n  comprises=");
			for (int i = 0; i < comprises.length; i++)
			{
				if (i > 0)
				{
					buf.append(", ");
				}
				buf.append(comprises[i]);
			}

			buf.append(",  combines by=");
			if (rollUpMethod == ROLLUP_ADD) {
				buf.append("Add");
			}
			else if (rollUpMethod == ROLLUP_SUB) {
				buf.append("Sub");
			}
			else if (rollUpMethod == ROLLUP_SCALE) {
				buf.append("Scale");
			}
			else if (rollUpMethod == ROLLUP_CONST_MULT) {
				buf.append("Multiply by constant");
			}
			else if (rollUpMethod == ROLLUP_CONST_DIV) {
				buf.append("Divide by constant");
			}
			else if (rollUpMethod == ROLLUP_CONST_ADD) {
				buf.append("Add constant");
			}
			else if (rollUpMethod == ROLLUP_CONST_SUB) {
				buf.append("Subtract constant");
			}
			else if (rollUpMethod == ROLLUP_AVERAGE) {
				buf.append("Average");
			}
			else if (rollUpMethod == ROLLUP_MUST_MATCH) {
				buf.append("Must match");
			}
			else if (rollUpMethod == ROLLUP_LOOKUP_LABEL) {
				buf.append("Lookup Label");
			}
			else if (rollUpMethod == ROLLUP_COPY) {
				buf.append("Copy");
			}
			else if (rollUpMethod == ROLLUP_MAXIMUM) {
				buf.append("Maximum");
			}
			else if (rollUpMethod == ROLLUP_MINIMUM) {
				buf.append("Minimum");
			}
			else if (rollUpMethod == ROLLUP_MULTIPLY) {
				buf.append("Multiply");
			}
			else if (rollUpMethod == ROLLUP_DIVIDE) {
				buf.append("Divide");
			}
			else if (rollUpMethod == ROLLUP_IMPORT) {
				buf.append("Import");
			}
			else if (rollUpMethod == ROLLUP_CONSTANT) {
				buf.append("Constant");
			}
			else if (rollUpMethod == ROLLUP_LIMIT) {
				buf.append("Limit");
			}
			else if (rollUpMethod == ROLLUP_ADD_DEDUCTION) {
				buf.append("Add Deduction");
			}
			else if (rollUpMethod == ROLLUP_RANGE_TABLE_LOOKUP) {
				buf.append("Range table lookup");
			}
			else if (rollUpMethod == ROLLUP_CONST_MULT_UNLIMITED) {
				buf.append("Multiply by const (unlimited)");
			}
			else if (rollUpMethod == ROLLUP_CONST_DIV_UNLIMITED) {
				buf.append("Divide by const (unlimited)");
			}
			else
				buf.append("BAD ROLLUP METHOD!!");		
		}

		buf.append("\n  scaleValue=");
		buf.append(scaleValue);
		buf.append("\n  scaleFactor=");
		buf.append(scaleFactor);

        if(hardConstraint != null) {
            buf.append("\nHard constraint(s):");
            Set<TournamentType> ks = hardConstraint.keySet();
            for (Master.TournamentType tType : ks) {
       	    	ScoreConstraint hc = hardConstraint.get(tType);
                buf.append("\n");
                buf.append(hc.toString());
            }
        }
		if (softConstraint != null)
		{
			buf.append("\n soft constraint: \n");
			buf.append(softConstraint.toString());
		}
		if (label != NO_LABEL)
		{
			buf.append("\n  label=");
			buf.append(Integer.toString(label));
		}
		if (isDeduction())
		{
			buf.append("\n  deduction");
		}

	    if(isNoUssScale()) {
			buf.append("\n  no USS scaling");
		}

		// combineAppraisers is used directly as an index into AppraisedScore.calcTypes.
		buf.append("\n  combineAppraisers=");
		buf.append(AppraisedScore.calcTypes[combineAppraisers]);
		buf.append("\n]");

		return buf.toString();
	}

	public final String getName()
	{
		return name;
	}

	/**
	 * The name is stored even when testName warns about it.
	 */
	public final void setName(String v)
	{
		testName(v);
		name = v;
	}

	private String getIndentedName(int indent)
	{
		// Pads with indentationLevel * indent + 1 spaces and adds one trailing space: level 2 with
		// the default width 3 gives 7 leading spaces.
		return StringUtils.stringRepeat(indentationLevel * indent + 1, ' ') + name + ' ';
	}

	public final String getIndentedName()
	{
		return getIndentedName(3);
	}

	
	private boolean testName()
	{
		return testName(name);
	}
	
	/**
	 * findFirstNonstandardChar gives -1 when every character is standard. Otherwise, for
	 * tournament seasons at or past the threshold in the code, a warning shows the text before and
	 * after the odd character and false is returned. In other seasons true is returned whatever
	 * the name holds.
	 */
	private boolean testName(String s)
	{

		int fnc = StringUtils.findFirstNonstandardChar(s);
		
		if (fnc != -1 && Version.getTournamentSeason() >= 2017)
		{
			MessageUtils.showWarning("Score item name contains a non-standard character", 
				"A score item name was detected that contains a non-standard character.  "+
				"The character occurs between \"" + s.substring(0,fnc) + "\" and \"" + 
				s.substring(fnc+1) + "\".");
			return false;
		}
		return true;
	}
	

	public final String getId()
	{
		return id;
	}

	public final void setId(String v)
	{
		id = v;
	}

	/**
	 * Renames every item to its position as a string ("0", "1", ...), then rebuilds each
	 * comprisesId from the comprises positions so the references follow the new ids.
	 */
	public static final void resetIds(ScoreDescription sArray[])
	{
		for (int i = 0; i < sArray.length; i++)
		{
			sArray[i].id = String.valueOf(i);
		}
		resetComprisesId(sArray);
	}

	public Problem getProblem()
	{
		return problem;
	}

	public void setProblem(Problem problem)
	{
		this.problem = problem;
	}

	public final String getReportTitle()
	{
		// A single space stands in for a missing short title.
		if (reportTitle == null)
		{
			return " ";
		}
		return reportTitle;
	}

	public final void setReportTitle(String v)
	{
		reportTitle = v;
	}

	public final int getTitleAttribute()
	{
		return titleAttribute;
	}

	public final void setTitleAttribute(int v)
	{
		titleAttribute = v;
	}

	public final int getLeafMax()
	{
		return leafRangeHigh;
	}

	public final void setLeafMax(int v)
	{
		leafRangeHigh = v;
	}

	public final int getLeafMin()
	{
		return leafRangeLow;
	}

	public final void setLeafMin(int v)
	{
		leafRangeLow = v;
	}

	public final int getDisplayMax()
	{
		return displayRangeHigh;
	}

	public final void setDisplayMax(int v)
	{
		displayRangeHigh = v;
	}

	public final int getDisplayMin()
	{
		return displayRangeLow;
	}

	public final void setDisplayMin(int v)
	{
		displayRangeLow = v;
	}

	public final int getCategory()
	{
		return category;
	}

	public final void setCategory(int v)
	{
		category = v;
	}

	/**
	 * isHa picks the head-appraiser slot, otherwise the plain slot.
	 */
	public final int getReportSlot(boolean isHa)
	{
		if(isHa) {
			return haReportSlot;
		}
		else
			return reportSlot;
	}

	public final void setReportSlot(int v, boolean isHa)
	{
		if(isHa) {
			haReportSlot = v;
		}
		else
			reportSlot = v;
	}

	public final int getRollUpMethod()
	{
		return rollUpMethod;
	}

	public final void setRollUpMethod(int v)
	{
		rollUpMethod = v;
	}

	public final int getFractionalDigits()
	{
		return fractionalDigits;
	}

	public final void setFractionalDigits(int v)
	{
		fractionalDigits = v;
		defaultScore.setNumDigits(v);
	}

	public final int getEntryFractionalDigits()
	{
		return entryFractionalDigits;
	}

	public final void setEntryFractionalDigits(int v)
	{
		entryFractionalDigits = v;
		defaultScore.setNumDigits(v);
	}

    public final double getScaleValue()
    {
        return scaleValue;
    }

	public final void setScaleValue(double v)
	{
		scaleValue = v;
	}

	public final double getScaleFactor()
	{
		return scaleFactor;
	}

	public final void setScaleFactor(double v)
	{
		scaleFactor = v;
	}

	public final Score getDefaultScore()
	{
		return defaultScore;
	}

	public final void setDefaultScore(Score v)
	{
		defaultScore = v;
	}

	/**
	 * Stored inverted: dontSubtotal is false by default, so items want a subtotal unless
	 * setSubtotal(false) was called.
	 */
	public final boolean wantsSubtotal()
	{
		return !dontSubtotal;
	}

	public final void setSubtotal(boolean subtotal)
	{
		dontSubtotal = !subtotal;
	}

	public final String[] getComprisesId()
	{
		return comprisesId;
	}

	public final void setComprisesId(String[] v)
	{
		comprisesId = v;
	}

	/*---------------------------------
	 * getMaxForDisplay
	 ---------------------------------*/

	public final double getMaxForDisplay(ProbDiv pd)
	{
		// Double.MIN_VALUE, the smallest positive double, is returned when no hard constraint
		// applies to the current tournament type.
		Master.getTournamentType();
		
		if (hardConstraint == null)
			return Double.MIN_VALUE;
		
		ScoreConstraint hc = getHardConstraintForTournType();
		if (hc == null)
			return Double.MIN_VALUE;
		 
		return hc.getMaxForDisplay(pd);
	}

	/*---------------------------------
	 * Iterate over score descriptions,
	 * using the existing comprises indices and the score descriptions
	 * to set ID of ComprisesId.
	 ---------------------------------*/

	public static void resetComprisesId(ScoreDescription sArray[])
	{
		for (int i = 0; i < sArray.length; i++)
		{
			ScoreDescription sdesc = sArray[i];
			if (sdesc.comprises != null && sdesc.comprises.length > 0)
			{
				sdesc.comprisesId = new String[sdesc.comprises.length];
				for (int j = 0; j < sdesc.comprises.length; j++)
				{
					sdesc.comprisesId[j] = (sArray[sdesc.comprises[j]])
							.getId();
				}
			}
			else
				sdesc.comprisesId = null;
		}
	}

	public final int[] getComprises()
	{
		return comprises;
	}

	public final void setComprises(int[] v)
	{
		comprises = v;
	}

	/*---------------------------------
	 * Iterate over score descriptions,
	 * using the existing comprises ids and the score descriptions
	 * to set indices to be placed into comprises integer array.
	 ---------------------------------*/

	public static void resetIndexes(ScoreDescription sArray[])
	{
		HashMap<String,Integer> map = new HashMap<String,Integer>();
		for (int i = 0; i < sArray.length; i++)
		{
			map.put(sArray[i].getId(), new Integer(i));
		}
		for (int i = 0; i < sArray.length; i++)
		{
			ScoreDescription sdesc = sArray[i];
			if (sdesc.comprisesId != null && sdesc.comprisesId.length > 0)
			{
				sdesc.comprises = new int[sdesc.comprisesId.length];
				for (int j = 0; j < sdesc.comprises.length; j++)
				{
					Integer index = (Integer) map.get(sdesc.comprisesId[j]);
					if (index == null)
					{
						Utils.showWarningMessage("In " + sdesc.getName()
								+ ":\nComprises ID " + sdesc.comprisesId[j]
								+ " was not found.");
					}
					else
						sdesc.comprises[j] = index.intValue();
				}
			}
			else
				sdesc.comprises = null;

			if (sdesc.interScoreConstraint != null)
			{
				for (InterScoreConstraint isc : sdesc.interScoreConstraint)
				{
					isc.resetIndexes(sdesc, map);
				}
			}
		}
	}

	public final ScoreConstraint getSoftConstraint()
	{
		return softConstraint;
	}

	public final void setSoftConstraint(ScoreConstraint v)
	{
		softConstraint = v;
	}

	/**
	 * Returns the constraint for the current tournament type, falling back to the UNSPECIFIED one,
	 * not the whole map.
	 */
	public final ScoreConstraint getHardConstraint()
	{
		return getHardConstraintForTournType();
	}

	/**
	 * Stores v as the constraint for every tournament type that has no specific entry.
	 */
	public final void setHardConstraint(ScoreConstraint v)
	{
		setHardConstraint(v,TournamentType.UNSPECIFIED);
	}

    public final void setHardConstraint(ScoreConstraint v, TournamentType tType)
    {
    	// The map is created on first use; a constraint for a type already present replaces the
    	// old one.
    	if (hardConstraint == null)
    		hardConstraint = new HashMap<Master.TournamentType,ScoreConstraint>();
    	
        hardConstraint.put(tType,v);
    }


	public final int getCombineAppraisers()
	{
		return combineAppraisers;
	}

	public final void setCombineAppraisers(int v)
	{
		combineAppraisers = v;
	}

	public Vector<InterScoreConstraint> getInterScoreConstraint()
	{
		return interScoreConstraint;
	}

	public void setInterScoreConstraint(Vector<InterScoreConstraint> interScoreConstraint)
	{
		this.interScoreConstraint = interScoreConstraint;
	}

	public final int getLabel()
	{
		return label;
	}

	public final boolean hasLabel()
	{
		return label != ScoreDescription.NO_LABEL;
	}

	public final void setNoLabel()
	{
		label = ScoreDescription.NO_LABEL;
	}

	public final void setLabel(int v)
	{
		label = v;
	}

	/**
	 * Shares scaleValue with the Scale and Value attributes, so setting the constant also changes
	 * those.
	 */
	public final double getConstant()
	{
		return scaleValue;
	}

	public final void setConstant(double v)
	{
		scaleValue = v;
	}

	public final boolean isConstant()
	{
		return rollUpMethod == ROLLUP_CONSTANT;
	}

	public final boolean isDeduction()
	{
		return deduction;
	}

	/**
	 * Requires the deduction flag and one of four names, compared without regard to case.
	 */
	public final boolean isOtherDeduction()
	{
		return isDeduction() && (getName().equalsIgnoreCase("Other Deductions") 
			|| getName().equalsIgnoreCase("Other Deduction")
			|| getName().equalsIgnoreCase("Conduct Deductions") 
			|| getName().equalsIgnoreCase("Conduct Deduction"));
	}

	public void setDeduction(boolean v)
	{
		deduction = v;
	}

	public final boolean hasArbitraryUssScale()
	{
		return arbitraryUssScale;
	}

	public void setArbitraryUssScale(boolean v)
	{
		arbitraryUssScale = v;
	}

	public void setCountingScore(boolean v) {
		countingScore = v;
	}

	public boolean isCountingScore()
	{
		return countingScore;
	}

	public void setEnableCalculator(boolean v) {
		enableCalculator = v;
	}

	/**
	 * Only meaningful after setupCanHaveDeduction has run over the problem's items.
	 */
	public boolean canHaveDeduction()
	{
		return haveDeduction;
	}

	public void setAllowMixedZero(boolean v) {
		allowMixedZero = v;
	}

	public boolean wantsAllowMixedZero()
	{
		return allowMixedZero;
	}

	public void setCheckNonLeafRange(boolean v) {
		checkNonLeafRange = v;
	}

	public void setOnlyPercentage(boolean v) {
		onlyPercentage = v;
	}

	/*
	 * Returns whether score item wants to be checked at non-leaf levels.
	 */

	public boolean wantsCheckNonLeafRange()
	{
		return checkNonLeafRange;
	}

	/*
	 * Returns whether score item wants to be entered in percentage.
	 */

	public boolean wantsOnlyPercentage()
	{
		return onlyPercentage;
	}

	public final boolean isNoUssScale()
	{
		return noUssScale;
	}

	public void setNoUssScale(boolean v)
	{
		noUssScale = v;
	}

	public void setCell(Cell p)
	{
		cell = p;
	}

	public void setCell(int x, int y)
	{
		cell = new Cell(x, y);
	}

	public boolean canHaveAppraisers(int mode)
	{
		return isLeaf(mode);
	}

	public boolean isAppraised(int mode)
	{
		return isLeaf(mode);
	}

	public int getIndentation()
	{
		return indentationLevel;
	}

	public void setIndentation(int v)
	{
		indentationLevel = v;
	}

	/**
	 * Example: "Both" forces printing on both copies, while "HeadAppraiser" forces it only on the
	 * appraiser copy; UNSPECIFIED forces neither.
	 */
	public boolean forcePrinting(boolean appraiserCopy) {
		if (appraiserCopy) {
            return (forcePrint == ScoreDescription.FORCE_PRINT_BOTH ||
                    forcePrint == ScoreDescription.FORCE_PRINT_HEAD_APPRAISER);
		}
		else {
            return (forcePrint == ScoreDescription.FORCE_PRINT_BOTH ||
                    forcePrint == ScoreDescription.FORCE_PRINT_TEAM_MANAGER);
		}
	}
		
	/**
	 * Example: "NotHeadAppraiser" prohibits the appraiser copy only, while "Neither" prohibits
	 * both; UNSPECIFIED prohibits neither.
	 */
	public boolean prohibitPrinting(boolean appraiserCopy) {
		if (appraiserCopy) {
            return (forcePrint == ScoreDescription.FORCE_PRINT_NEITHER ||
                    forcePrint == ScoreDescription.FORCE_PRINT_NOT_HEAD_APPRAISER);
		}
		else {
            return (forcePrint == ScoreDescription.FORCE_PRINT_NEITHER ||
                    forcePrint == ScoreDescription.FORCE_PRINT_NOT_TEAM_MANAGER);
		}
			
	}
	
    /**
     * Removes every occurrence of sdesc's id from the comprisesId of each item the iterator
     * yields. After a removal i is stepped back so the entry that moved into place i is checked
     * too. Only the id lists change; comprises positions are left as they are.
     */
    public static void removeId(ScoreDescription sdesc, Iterator<ScoreDescription> iter)
	{
		String id = sdesc.getId();
		while (iter.hasNext())
		{
			ScoreDescription next = iter.next();
			if (next.comprisesId != null && next.comprisesId.length > 0)
			{
			 	for (int i=0; i < next.comprisesId.length; i++)
				{
					if (id.equals(next.comprisesId[i])) {
						ArrayList<String> al = new ArrayList<String>(Arrays.asList(next.comprisesId));
						al.remove(i);
						next.comprisesId = al.toArray(new String[al.size()]);
						i--;
					}
				}
			}
		}
	}

	public boolean canCalculate() {
		return enableCalculator;
	}

	public boolean canCalculate(int entryMode) {
		// True only when the calculator is enabled and the item is a leaf at the given entry mode.
		return enableCalculator && (isLeaf(entryMode));
	}

    public boolean hasPlugin() {
        return (plugin != null);
    }

    public boolean hasPlugin(int entryMode) {
        return (plugin != null) && (isLeaf(entryMode));
    }

    public String getPluginName() {
        return plugin;
    }

    /**
     * Returns null after showing a dialog when the plugin cannot be created.
     */
    public ScoreDetail createPlugin() {
        try { return ScoreDetail.createInstance(plugin); }
        catch (Exception e) { Catcher.getInstance().showDialog(e); return null; }
    }

    /**
     * True when either the calculator or a plugin is configured, whatever the entry mode.
     */
    public boolean hasExternalUI() {
        return (canCalculate() || hasPlugin());
    }

}
