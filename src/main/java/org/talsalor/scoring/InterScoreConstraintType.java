package org.talsalor.scoring;

import java.util.HashMap;
import java.util.Map;

/**
 * Each constant carries a two-decimal and a whole-number message format. usesScores decides
 * whether old-format tags read and write OtherScore and RequiresScore.
 */
public enum InterScoreConstraintType {
	SCORE_REQUIRES_SCORE  // score for this description must equal RequiresScore, if OtherIndex score equals OtherScore
		("Score for \"%1$s\" must be %2$3.2f, because \n\"%3$s\" has a score of %4$3.2f", 
		"Score for \"%1$s\" must be %2$3.0f, because \n\"%3$s\" has a score of %4$3.0f", 
		true), 
	LESS_EQUAL_SCORE  // score for this description must be less than or equal to OtherIndex score
		("Score for \"%1$s\" (%2$3.2f)\nmust be less than or equal to the score for \n\"%3$s\" (%4$3.2f)",
		"Score for \"%1$s\" (%2$3.0f)\nmust be less than or equal to the score for \n\"%3$s\" (%4$3.0f)",
		false), 
	NOT_EQUAL_SCORE  // score for this description must be not equal to OtherIndex score
		("Score for \"%1$s\" (%2$3.2f)\nmust be different than the score for \n\"%3$s\" (%4$3.2f)",
		"Score for \"%1$s\" (%2$3.0f)\nmust be different than the score for \n\"%3$s\" (%4$3.0f)",
		false), 
	GTR_REQUIRES_SCORE // if score for this description is greater than RequiresScore, then OtherIndex score must be OtherScore
		("Score for \"%1$s\" must be %2$3.2f, because \n\"%3$s\" has a score of %4$3.2f \nwhich is greater than the limit of %5$3.2f",
		"Score for \"%1$s\" must be %2$3.0f, because \n\"%3$s\" has a score of %4$3.0f \nwhich is greater than the limit of %5$3.0f",
		true),
	NON_ZERO_REQUIRES_ZERO  // score for this description must be zero if  OtherIndex score has a non-zero score.
		("Score for \"%1$s\" (now %2$3.2f) must be zero, because \n\"%3$s\" has a score of %4$3.3f.\nOnly one may be non-zero.",
			"Score for \"%1$s\" (now %2$3.0f) must be zero, because \n\"%3$s\" has a score of %4$3.0f.\nOnly one may be non-zero.",
			false), 
	SUM_LESS_OR_EQUAL  // the sum of the score for this description and that of OtherIndex must be less than or equal to RequiresScore
		("The sum of the score for \"%1$s\" (now %2$3.2f) and\n\"%3$s\" (now %4$3.2f) must be less than or equal to %5$3.2f",
		"The sum of the score for \"%1$s\" (now %2$3.0f) and\n\"%3$s\" (now %4$3.0f) must be less than or equal to %5$3.0f",
		true),
	/**
	 * Uses %6$ for the relation wording and %3$ for the right side as preformatted strings. %4$
	 * and %5$ are supplied but not printed.
	 */
	COMPARE  // This is an extension of LESS_EQUAL_SCORE
		("Score for \"%1$s\" (now %2$1.2f) must be %6$s %3$s",
		"Score for \"%1$s\" (now %2$1.0f) must be %6$s %3$s",
		false),
	IF_THEN ("Since \"%1$s\" (now %2$1.2f) is %6$s %7$s\nthen \"%3$s\" (now %4$1.2f) must be %8$s %9$s",
			"Since \"%1$s\" (now %2$1.0f) is %6$s %7$s\nthen \"%3$s\" (now %4$1.0f) must be %8$s %9$s",
			false);
	
	private String floatFormatString; 
	private String integerFormatString;
	private boolean usesScores;
	/**
	 * Only COMPARE and IF_THEN get a parameter format. Every other type returns null from
	 * getAdditionalParamsFormat and uses the fixed attributes. The template maps are shared, so
	 * callers must clone entries before setting values.
	 */
	private static Map<InterScoreConstraintType, Map<String, InterScoreConstraintParam>> additionalParamsFormats = new HashMap<InterScoreConstraintType, Map<String, InterScoreConstraintParam>>();
	static {
		Map<String, InterScoreConstraintParam> paramsMap = new HashMap<String, InterScoreConstraintParam>();
		paramsMap.put("Relation", new InterScoreConstraintParam("String", true));   // something like ">", "<=", "!=", ...
		paramsMap.put("OtherIndex", new InterScoreConstraintParam("Integer", false));  // index of one score or the other must exist
		paramsMap.put("RequiresScore", new InterScoreConstraintParam("Double", false));  // value to compare against
		paramsMap.put("ErrorMessage", new InterScoreConstraintParam("String", false));  // message to show upon error; not required, but easier to use if have.
		additionalParamsFormats.put(COMPARE, paramsMap);
		
		paramsMap = new HashMap<String, InterScoreConstraintParam>();
		paramsMap.put("IfRelation", new InterScoreConstraintParam("String", true));   // something like ">", "<=", "!=", ... combined with IfScore or IfIndex.
		paramsMap.put("IfIndex", new InterScoreConstraintParam("Integer", false));  // index of a score; this or IfScore must exist.
		paramsMap.put("IfScore", new InterScoreConstraintParam("Integer", false));  // score value; this or IfIndex must exist.
		paramsMap.put("OtherIndex", new InterScoreConstraintParam("Integer", false));  // index of the score the THEN part applies to.
		paramsMap.put("ThenRelation", new InterScoreConstraintParam("String", true));
		paramsMap.put("ThenIndex", new InterScoreConstraintParam("Integer", false));
		paramsMap.put("ThenScore", new InterScoreConstraintParam("Integer", false));
		paramsMap.put("ErrorMessage", new InterScoreConstraintParam("String", false));  // message to show upon error; not required, but easier to use if have.
		additionalParamsFormats.put(IF_THEN, paramsMap);
	}
	
	private InterScoreConstraintType(String floatFormat, String integerFormat, boolean usesScores) {
		this.floatFormatString = floatFormat;
		this.integerFormatString = integerFormat;
		this.usesScores = usesScores;
	}
	
	public String getDescription(String title, double score, String otherTitle, double otherScore, double arbitraryScore) {
		Object[] formatValues = {title, score, otherTitle, otherScore, arbitraryScore};
		return getDescription(formatValues);
	}
	
	/**
	 * Positions 1 and 3 must be Double, or a ClassCastException follows. The whole-number format
	 * is used only when both are whole: 3.0 and 4.0 print as "  3" and "  4", while 3.5 switches
	 * both to two decimals. Position 5 is not tested, so a limit of 7.5 prints as "  8" beside
	 * whole scores.
	 */
	public String getDescription(Object[] formatValues) {
		double score = ((Double) formatValues[1]).doubleValue();
		double otherScore = ((Double) formatValues[3]).doubleValue();
		int intScore = (int) score;
		int intOtherScore = (int) otherScore;
		if ((intScore == score) && (intOtherScore == otherScore)) {
			return String.format(integerFormatString, formatValues);
		}
		else {
			return String.format(floatFormatString, formatValues);
		}
	}
	
	public boolean requiresScores() {
		return usesScores;
	}
	
	public Map<String, InterScoreConstraintParam> getAdditionalParamsFormat() {
		return additionalParamsFormats.get(this);
	}
}
