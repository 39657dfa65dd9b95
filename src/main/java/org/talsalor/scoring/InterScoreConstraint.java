package org.talsalor.scoring;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dalvibex.miniXML.Attribute;
import org.dalvibex.miniXML.Tag;
import org.dalvibex.miniXML.Taggable;
import org.dalvibex.miniXML.XMLException;
import org.dalvibex.swing.Utils;

/*
<!-- Describes a constraint between two or more scores. -->
<!ELEMENT InterScoreConstraint EMPTY>
<!--  Required. How this InterScoreConstraint should be interpreted. -->
<!--    SCORE_REQUIRES_SCORE - score for this description must equal -->
<!--      RequiresScore, if OtherIndex score equals OtherScore. -->
<!--    LESS_EQUAL_SCORE - score for this description must be less than or  -->
<!--      equal to OtherIndex score. -->
<!--    NOT_EQUAL_SCORE - score for this description must be not equal to -->
<!--      OtherIndex score. -->
<!--    GTR_REQUIRES_SCORE - if the score for this description is greater  -->
<!--      than RequiresScore, then OtherIndex score must be OtherScore. -->
<!--    NON_ZERO_REQUIRES_ZERO - score for this description must be zero if -->
<!--      OtherIndex score has a non-zero score. -->
<!--    SUM_LESS_OR_EQUAL - The sum of the score for this description and  -->
<!--      that of OtherIndex must be less than or equal to RequiresScore. -->
<!-- Options: SCORE_REQUIRES_SCORE, LESS_EQUAL_SCORE, NOT_EQUAL_SCORE,  -->
<!--   GTR_REQUIRES_SCORE, NON_ZERO_REQUIRES_ZERO, SUM_LESS_OR_EQUAL, -->
<!--   COMPARE, IF_THEN -->
<!ATTLIST InterScoreConstraint Type CDATA #REQUIRED>
<!--  The index of the score that has a requirement on this score. -->
<!ATTLIST InterScoreConstraint OtherIndex CDATA #IMPLIED>
<!--  The OtherIndex score value that triggers the constraint. -->
<!--  Required for types that use scores. -->
<!ATTLIST InterScoreConstraint OtherScore CDATA #IMPLIED>
<!--  The score required, or the limit for the type. -->
<!--  Required for types that use scores. -->
<!ATTLIST InterScoreConstraint RequiresScore CDATA #IMPLIED>
*/

public class InterScoreConstraint extends Taggable {
	// fields
	private InterScoreConstraintType type;
	/**
	 * Index into the scores and sdesc arrays passed to validate. Old-format tags always supply it;
	 * new-format tags fall back to the parent tag's Id when OtherIndex is absent.
	 */
	private int otherIndex;
	private double otherInterestingScore;
	/**
	 * Exact equality counts as passing: with a limit of 7, scores 3 and 4 pass, and 3 and 5 fail.
	 */
	private double requiredScore;  // If SUM...the sum can equal but not exceed this limit
	/**
	 * Null for types without a parameter format. Otherwise it holds every key of the type's
	 * format, so get() never returns null, though a value may.
	 */
	private Map<String, InterScoreConstraintParam> additionalParams;
	
	/**
	 * Keys must match the symbol and word forms accepted by compare(). They supply the %6$ and %8$
	 * wording of COMPARE and IF_THEN messages.
	 */
	private static Map<String, String> relationDescriptions = new HashMap<String, String>();
	static {
		relationDescriptions.put("=", "equal to");
		relationDescriptions.put("!=", "not equal to");
		relationDescriptions.put("<", "less than");
		relationDescriptions.put("<=", "less than or equal to");
		relationDescriptions.put(">", "greater than");
		relationDescriptions.put(">=", "greater than or equal to");
		relationDescriptions.put("eql", "equal to");
		relationDescriptions.put("neq", "not equal to");
		relationDescriptions.put("lss", "less than");
		relationDescriptions.put("leq", "less than or equal to");
		relationDescriptions.put("gtr", "greater than");
		relationDescriptions.put("geq", "greater than or equal to");
	}

	// Static final variables
	public static final String TAG_NAME = "InterScoreConstraint";
	public static final String TYPE_ATTR = "Type";
	public static final String OTHER_INDEX_ATTR = "OtherIndex";
	public static final String OTHER_SCORE_ATTR = "OtherScore";
	public static final String REQUIRES_ATTR = "RequiresScore";
	
	public InterScoreConstraint(InterScoreConstraintType type, int otherIndex, double otherInterestingScore, double requiredScore, 
			Map<String, InterScoreConstraintParam> additionalParams) {
		init(type, otherIndex, otherInterestingScore, requiredScore, additionalParams);
	}
	
	/**
	 * Shares the same additionalParams map as the source, so a later resetIndexes on either one
	 * also changes the other's parameter values.
	 */
	public InterScoreConstraint(InterScoreConstraint from) {
		init(from.type, from.otherIndex, from.otherInterestingScore, from.requiredScore, from.additionalParams);
	}

	private void init(InterScoreConstraintType type, int otherIndex, double otherInterestingScore, double requiredScore, 
			Map<String, InterScoreConstraintParam> additionalParams) {
		this.type = type;
		this.otherIndex = otherIndex;
		this.otherInterestingScore = otherInterestingScore;
		this.requiredScore = requiredScore;
		this.additionalParams = additionalParams;
	}
	
	public int getOtherIndex() {
		return otherIndex;
	}
	/**
	 * The map is keyed by the old index as a string and gives the new index. An otherIndex of 0 or
	 * less is left as is. A missing key keeps the old index and only shows a warning.
	 */
	public void resetIndexes(ScoreDescription sdesc, HashMap<String, Integer> map) {
		if (otherIndex > 0) {
			int oldIndex = otherIndex;
			Integer newIndex = map.get(String.valueOf(oldIndex));
			if (newIndex != null) {
				otherIndex = newIndex;
			}
			else {
				Utils.showWarningMessage("In " + sdesc.getName() + ":\notherIndex ID " + oldIndex + " was not found when reseting ISC indexes.");
			}
		}
		
		// Handle the possibility of a index-valued additional parameter
		if (additionalParams != null && additionalParams.size() > 0) {
			for (String pname : additionalParams.keySet()) {
				InterScoreConstraintParam iscp = additionalParams.get(pname);
				String oldIndex = iscp.getValue();
				// Only parameters that were given a value and hold an index are remapped.
				if (oldIndex != null) {
					// Only these three names hold indexes; other parameters such as scores,
					// relations and messages are never remapped. The otherIndex field above is
					// remapped separately from the OtherIndex parameter.
					if (pname.equals("OtherIndex") || pname.equals("IfIndex") || pname.equals("ThenIndex")) {
						Integer newIndex = map.get(oldIndex);
						if (newIndex != null)
							iscp.setValue(String.valueOf(newIndex));
						else {
							Utils.showWarningMessage("In " + sdesc.getName() + ":\n" + pname + " ID " + oldIndex + " was not found when reseting ISC additionalParams indexes.");
						}
					}
				}
			}
		}
	}
	/*
	 * checks only if the InterScoreConstraint has requiredScore = 0
	 */
	public boolean isZeroRequired(ScoreDescription[] sdesc, Score[] scores) {
		if (type == InterScoreConstraintType.SCORE_REQUIRES_SCORE && requiredScore == 0 && otherInterestingScore == scores[otherIndex].getValue())
			return true;
		
		return false;
	}
	
	/*
	 * Validates one particular point.  Throws an InterScoreConstraintException
	 * describing the issue, or returns normally if there were no problems
	 */
	public void validate(int index, Score[] scores, ScoreDescription[] sdesc) throws InterScoreConstraintException {
		// 1A.  Check to see if this score or the score constrained by this one 
		// is not yet entered.
		if (! scores[index].isEntered()) 
			return;
		if (otherIndex > 0 && ! scores[otherIndex].isEntered())
			return;
		
		double myScore = scores[index].getValue();
		double otherScore = scores[otherIndex].getValue();
		
		switch (type) {
			case SCORE_REQUIRES_SCORE: // myScore required to be requiredScore if otherScore = getOtherInterestingScore()
				// Exact double equality, so a trigger of 1.0 does not match 0.9999.
				if (otherScore == otherInterestingScore && myScore != requiredScore) {
					throw new InterScoreConstraintException(type.getDescription(sdesc[index].getName(), requiredScore, sdesc[otherIndex].getName(), otherScore, 0));
				}
				break;
				
			case LESS_EQUAL_SCORE:  // myScore must be <= otherScore
				if (! (myScore <= otherScore)) {
					throw new InterScoreConstraintException(type.getDescription(sdesc[index].getName(), myScore, sdesc[otherIndex].getName(), otherScore, 0));
				}
				break;
				
			case NOT_EQUAL_SCORE:  // myScore must be != otherScore
				if (myScore == otherScore) {
					throw new InterScoreConstraintException(type.getDescription(sdesc[index].getName(), myScore, sdesc[otherIndex].getName(), otherScore, 0));
				}
				break;
				
			case GTR_REQUIRES_SCORE: // if myScore > RequiresScore, then otherScore must = getOtherInterestingScore()
				// Names are passed in swapped order, so the message says the other score must be
				// OtherScore because this one exceeds the limit.
				if (myScore > requiredScore && otherScore != otherInterestingScore) {
					throw new InterScoreConstraintException(type.getDescription(sdesc[otherIndex].getName(), otherInterestingScore, sdesc[index].getName(), myScore, requiredScore));
				}
				break;
				
			case NON_ZERO_REQUIRES_ZERO: // if myScore != 0, then otherScore must be 0.  If otherScore != 0, then myScore must be 0.
				// Symmetric: at most one of the two may be non-zero. Both zero passes.
				if (myScore != 0 && otherScore != 0) {
					throw new InterScoreConstraintException(type.getDescription(sdesc[index].getName(), myScore, sdesc[otherIndex].getName(), otherScore, 0));
				}
				break;
				
			case SUM_LESS_OR_EQUAL:
				if (myScore + otherScore > requiredScore) {
					throw new InterScoreConstraintException(type.getDescription(sdesc[index].getName(), myScore, sdesc[otherIndex].getName(), otherScore, requiredScore));
				}
				break;
					
			case COMPARE: {
				String relation = additionalParams.get("Relation").getValue();
				boolean failed = false;
				String otherIndexParam = additionalParams.get("OtherIndex").getValue();
				String requiresScoreParam = additionalParams.get("RequiresScore").getValue();
				
				String rightSideDesc = null;
				// Only the presence of the OtherIndex parameter selects this branch. The value
				// compared is read through the otherIndex field, which parseXML fills from the
				// same attribute.
				if (otherIndexParam != null) { // I.e., if the right-side includes an index, extract the otherScore
					failed = ! compare(myScore, otherScore, relation);
					rightSideDesc = String.format("\"%1$s\" (now %2$1.2f)", sdesc[otherIndex].getName(), otherScore);
				}
				else if (requiresScoreParam != null){
					// A non-numeric RequiresScore throws NumberFormatException here, at validation
					// time, not when the tag is parsed.
					failed = ! compare(myScore, Double.parseDouble(requiresScoreParam), relation);
					rightSideDesc = requiresScoreParam;
				}
				else
					throw new Error("Neither OtherIndex nor RequiresScore found for COMPARE InterScoreConstraint!");

				if (failed) {
					String errorMsg = additionalParams.get("ErrorMessage").getValue();
					if (errorMsg == null) {
						// Positions must match the COMPARE format: %3$ is the right side, either a
						// name with its score or the literal limit, and %6$ is the relation
						// wording.
						Object[] formatValues = {
							sdesc[index].getName(), myScore, rightSideDesc, otherScore, 0.0, 
							relationDescriptions.get(relation)};
						errorMsg = type.getDescription(formatValues);
					}
					throw new InterScoreConstraintException(errorMsg);
				}
				break;
			}
			
			// The IF part tests this score against IfIndex or IfScore. The THEN part tests the
			// score at otherIndex against ThenIndex or ThenScore. Index parameters take priority
			// over score parameters.
			case IF_THEN: {
				String ifRelation = additionalParams.get("IfRelation").getValue();
				String thenRelation = additionalParams.get("ThenRelation").getValue();
				boolean ifFailed = false;
				boolean thenFailed = false;
				
				// Check if the IfIndex is filled in...
				String ifIndexParam = additionalParams.get("IfIndex").getValue();
				String ifScoreParam = additionalParams.get("IfScore").getValue();
				// ...and if the ThenIndex is filled in
				String thenIndexParam = additionalParams.get("ThenIndex").getValue();
				String thenScoreParam = additionalParams.get("ThenScore").getValue();
				
				String ifRightSideDesc = null;
				String thenRightSideDesc = null;
				if (ifIndexParam != null) { // I.e., if there's an IF index...
					// IfIndex and ThenIndex are used without the entered test applied to
					// otherIndex, so their current values are compared whether or not they were
					// entered.
					int ifIndex = Integer.parseInt(ifIndexParam);
					double ifScore = scores[ifIndex].getValue();
					ifFailed = ! compare(myScore, ifScore, ifRelation);
					ifRightSideDesc = String.format("\"%1$s\" (now %2$1.2f)", sdesc[ifIndex].getName(), ifScore);
				}
				else if (ifScoreParam != null) { // I.e., there's an IFscore instead
					// IfScore and ThenScore are declared "Integer" but parsed as doubles, so "2.5"
					// is accepted.
					ifFailed = ! compare(myScore, Double.parseDouble(ifScoreParam), ifRelation);
					ifRightSideDesc = ifScoreParam;
				}
				else
					throw new Error("Neither ifIndex nor ifScore found for IF_THEN InterScoreConstraint!");
				
				// OK, if the IF failed, we can say the IF_THEN succeeded
				if (! ifFailed) {
					if (thenIndexParam != null) { // I.e., if the right-side includes an index, extract the thenScore
						int thenIndex = Integer.parseInt(thenIndexParam);
						double thenScore = scores[thenIndex].getValue();
						thenFailed = ! compare(otherScore, thenScore, thenRelation);
						thenRightSideDesc = String.format("\"%1$s\" (now %2$1.2f)", sdesc[thenIndex].getName(), thenScore);
					}
					else if (thenScoreParam != null) { // Then it's going to be a value...
						thenFailed = ! compare(otherScore, Double.parseDouble(thenScoreParam), thenRelation);
						thenRightSideDesc = thenScoreParam;
					}
					else
						throw new Error("Neither thenIndex nor thenScore found for IF_THEN InterScoreConstraint!");

					if (thenFailed) {
						String errorMsg = additionalParams.get("ErrorMessage").getValue();
						if (errorMsg == null) {
							// Positions 6 to 9 carry the IF wording, the IF right side, the THEN
							// wording and the THEN right side, matching the IF_THEN format.
							Object[] formatValues = {
								sdesc[index].getName(), myScore, sdesc[otherIndex].getName(), otherScore, 0.0, 
								relationDescriptions.get(ifRelation), ifRightSideDesc, 
								relationDescriptions.get(thenRelation), thenRightSideDesc};
							errorMsg = type.getDescription(formatValues);
						}
						throw new InterScoreConstraintException(errorMsg);
					}
				}
				break;
			}
				
			default:
				throw new Error("Unknown InterScoreConstraintType!");
		}
		return;
	}
	
	// Section from Taggable

	@Override
	public Tag createTag() {
		// Old-format types write OtherIndex and, only when requiresScores() is true, OtherScore
		// and RequiresScore. New-format types write only parameters whose value is non-null, so an
		// absent OtherIndex is read back from the parent Id.
		List<Attribute> aList = new ArrayList<Attribute>();
		Map<String, InterScoreConstraintParam> additionalParamsFormat = type.getAdditionalParamsFormat();
		try {
			aList.add(new Attribute(TYPE_ATTR, type.toString()));
			if (additionalParamsFormat == null) {  // Older version
				aList.add(new Attribute(OTHER_INDEX_ATTR, String.valueOf(otherIndex)));
				// Add these attributes only if the InterScoreConstraint Type dictates that they should be present.
				if (type.requiresScores()) {
					aList.add(new Attribute(OTHER_SCORE_ATTR, String.valueOf(otherInterestingScore)));
					aList.add(new Attribute(REQUIRES_ATTR, String.valueOf(requiredScore)));
				}
			}
			else {
				for (String key : additionalParams.keySet()) {  // Newer, more-flexible version
					String paramValue = additionalParams.get(key).getValue();
					if (paramValue != null)
						aList.add(new Attribute(key, paramValue));
				}
			}
			return new Tag(TAG_NAME, aList, null);
		}
		catch (XMLException xe) {
			// This method declares no checked exceptions, so attribute errors are rethrown
			// unchecked.
			throw new RuntimeException(xe);
		}
	}

	/**
	 * Enum.valueOf is case-sensitive and throws IllegalArgumentException for an unknown Type. Bad
	 * numeric attributes throw NumberFormatException.
	 */
	public static InterScoreConstraint parseXML (Tag parentTag, Tag tag) throws XMLException, NumberFormatException  {
		if (! tag.getTag().equals(TAG_NAME))
			throw new XMLException("Invalid tag: expected <" + TAG_NAME + ">, received: " + tag.getTag());
		
		// Get the type
		InterScoreConstraintType type = Enum.valueOf(InterScoreConstraintType.class, tag.getMandatoryAttribute(TYPE_ATTR));
		Map<String, InterScoreConstraintParam> additionalParamsFormat = type.getAdditionalParamsFormat();

		// ...then, extract the remaining possible attributes for the given type
		Map<String, InterScoreConstraintParam> additionalParams = null;
		// Defaults remain for fields a type does not use: -1 for the index and 0 for the scores.
		int otherIndex = -1; double otherInterestingScore = 0; double requiredScore = 0;
		if (additionalParamsFormat == null) {  // Older version
			otherIndex = Integer.parseInt(tag.getMandatoryAttribute(OTHER_INDEX_ATTR));
			// Only types that use scores carry these fields.
			if (type.requiresScores()) {
				otherInterestingScore = Double.parseDouble(tag.getMandatoryAttribute(OTHER_SCORE_ATTR));
				requiredScore = Double.parseDouble(tag.getMandatoryAttribute(REQUIRES_ATTR)); 
			}
		}
		else {
			// A non-null value of otherIndexString means that the Tag attribute OTHER_INDEX_ATTR was defined.
			String otherIndexString = tag.getAttribute(OTHER_INDEX_ATTR);
			if (otherIndexString != null)
				otherIndex = Integer.parseInt(otherIndexString);
			else
				otherIndex = Integer.parseInt(parentTag.getMandatoryAttribute("Id"));

			additionalParams = new HashMap<String, InterScoreConstraintParam>();
			for (String key : additionalParamsFormat.keySet()) {
				// Cloning copies only the type and required flag, so each constraint gets its own
				// value holder and the shared format templates never receive values.
				InterScoreConstraintParam param = additionalParamsFormat.get(key).clone();
				if (param.isRequired())
					param.setValue(tag.getMandatoryAttribute(key));
				else
					param.setValue(tag.getAttribute(key));
				additionalParams.put(key, param);
			}
		}
			
		return new InterScoreConstraint(type, otherIndex, otherInterestingScore, 
				requiredScore, additionalParams);
	}

	/**
	 * Symbol forms must match exactly, while word forms ignore case. Any other relation throws
	 * Error. Equality tests are exact on doubles.
	 */
	private boolean compare(double score, double otherScore, String relation) {
		boolean b = false;
		
		if (relation.equals("=") || relation.equalsIgnoreCase("eql")) {
			b = (score == otherScore);
		}
		else if (relation.equals("!=") || relation.equalsIgnoreCase("neq")) {
			b = (score != otherScore);
		}
		else if (relation.equals("<") || relation.equalsIgnoreCase("lss")) {
			b = (score < otherScore);
		}
		else if (relation.equals("<=") || relation.equalsIgnoreCase("leq")) {
			b = (score <= otherScore);
		}
		else if (relation.equals(">") || relation.equalsIgnoreCase("gtr")) {
			b = (score > otherScore);
		}
		else if (relation.equals(">=") || relation.equalsIgnoreCase("geq")) {
			b = (score >= otherScore);
		}
		else {
			throw new Error("Unknown InterScoreConstraint relation (" + relation + ")!");
		}
	
		return b;
	}

}
