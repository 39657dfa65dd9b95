package org.talsalor.scoring.icdet;

/**
 * The scoring type of this item.
 * <ul>
 * <li><code>SUBJECTIVE_1_N</code> (Subjective): Items which can be scored 1-N. Zero is not allowed,
 *  whether subjectively or objectively</li>
 * <li><code>SUBJECTIVE_0_1_N</code> (Subjective): Items which can be scored 0 or 1-N. Zero is unusual but allowed
 *  when the item is scored subjectively - but must be objective if zero.</li>
 * <li><code>SUBJECTIVE_0_N</code> (Subjective): Items which can be scored 0-N. Zero can occur naturally enough
 *  to be within the domain of the subjective score and not necessarily objective.</li>
 * <li><code>OBJECTIVE_N</code> (Objective): Items which can be scored 0 or N.</li>
 * <li><code>MULTIPLIED_COUNT</code> (Objective): Score is a Multiplication of an Independent Count, limited to N</li>
 * <li><code>DIVIDED_COUNT</code> (Objective): Score is a Division (rounded to integer) of an Independent Count, limited to N</li>
 * <li><code>MULTIPLIED_COUNT_UNLIMITED</code> (Objective): Score is a Multiplication of an Independent Count, limited to N AFTER entry</li>
 * <li><code>DIVIDED_COUNT_UNLIMITED</code> (Objective): Score is a Division (rounded to integer) of an Independent Count, limited to N AFTER entry</li>
 * <li><code>OBJECTIVE_EXACT</code> (Objective): Item must be scored from a set of exact values</li>
 * <li><code>EXPANDED_TEAMWORK</code> (Generated only): Row which represent the scores for the Teamwork item separated out</li>
 * </ul>
 *
 */
public enum IC_ScoreType {

    // Each enum value is followed by its basic parameters
    SUBJECTIVE_1_N ("1-N (Subjective): Zero not allowed",    // Tool tip
                "1-%1$d (Subjective): Zero not allowed",     // Format of Type Report with upper limit
                1,                                           // Base (minimum value)
                true, false, true, false, false              // Flow control flags, See notes below *
            ),
    /**
     * Flags, in order: subjective, objective, upper, exact, constant.
     */
    SUBJECTIVE_0_1_N("0 or 1-N (Subjective): Zero is unusual and objective",
                "0 or 1-%1$d (Subjective): Zero is unusual and objective",
                0, true, true, true, false, false
            ),
    SUBJECTIVE_0_N ("0-N (Subjective): Zero is not unusual",
                "0-%1$d (Subjective): Zero is not unusual",
                0, true, false, true, false, false
            ),
    OBJECTIVE_N ("0 or N (Objective)",
                "0 or %1$d (Objective)",
                0, false, true, true, false, false
            ),
    /**
     * %3$f prints six decimals, e.g. constant 4.0 shows as "4.000000".
     */
    MULTIPLIED_COUNT("0-N (Objective), Multiplied by constant K",
                "0-%1$d (Objective), Multiplied by constant %3$f",
                0, false, true, true, false, true
            ),
    DIVIDED_COUNT("0-N (Objective), Divided by constant K",
                "0-%1$d (Objective), Divided by constant %3$f",
                0, false, true, true, false, true
            ),
    MULTIPLIED_COUNT_UNLIMITED("0-N (Objective (limited AFTER entry)), Multiplied by constant K",
                "0-%1$d (Objective (limited AFTER entry)), Multiplied by constant %3$f",
                0, false, true, true, false, true
            ),
    DIVIDED_COUNT_UNLIMITED("0-N (Objective (limited AFTER entry)), Divided by constant K",
                "0-%1$d (Objective (limited AFTER entry)), Divided by constant %3$f",
                0, false, true, true, false, true
            ),
    /**
     * Base -1 tells isValid to skip the lower bound; the format uses only the exact list (%2$s).
     */
    OBJECTIVE_EXACT("Exact (Objective) from set of values",
                "Exact (Objective) from set: %2$s",
                -1, false, true, false, true, false
            ),
    /**
     * All flags false: no attributes beyond name and type are saved, and isObjective and isUnusual
     * return false.
     */
    EXPANDED_TEAMWORK("Broken-down Teamwork scores",
                "Broken-down Teamwork scores",
                0, false, false, false, false, false
            );

    private String tip;                 // Tool Tip
    private String formatString;        // Format String
    /**
     * Minimum allowed score, or -1 for no minimum.
     */
    private int base;                   // Base value
    private boolean subjective;         // Subjective teamwork item flag
    private boolean objective;          // Objective teamwork item flag
    private boolean upper;              // Upper value flag
    private boolean exact;              // List of exact values flag
    private boolean constant;           // Multiplication or Division by constant flag

    /**
     * Flag order must match the constant lists above; swapping two booleans silently changes
     * validation and saving.
     */
    IC_ScoreType(String tip, String format, int base,   // * Flag parameters follow - see notes below
                 boolean subj, boolean obj,
                 boolean upper,
                 boolean exact,
                 boolean constant
                ) {
        this.tip = tip;
        this.formatString = format;
        this.base = base;
        this.subjective = subj;
        this.objective = obj;
        this.upper = upper;
        this.exact = exact;
        this.constant = constant;
    }


    public String getTip() {
        return tip;
    }

    public int getBase() {
        return base;
    }

    public boolean isSubjective() {
        return subjective;
    }

    public boolean isObjective() {
        return objective;
    }

    public boolean hasUpper() {
        return upper;
    }

    public boolean hasExact() {
        return exact;
    }

    public boolean hasConstant() {
        return constant;
    }

    public String getDescription(int upperValue, String exactValues, float constantValue) {
        // All three values are always passed so that each positional format (%1$d, %2$s, %3$f) can
        // select its own. A type without upper still receives the int and ignores it.
        return String.format(formatString, upperValue, exactValues, constantValue);
    }

    public String getDescription(int upperValue) {
        // The narrow overloads refuse types lacking the needed flag and pass 0 or "" for the rest.
        if ( !hasUpper() ) throw new RuntimeException("Invalid getDescription(upperLimit) for " + this);

        return getDescription(upperValue, "", 0);
    }

    public String getDescription(String exactValues) {
        if ( !hasExact() ) throw new RuntimeException("Invalid getDescription(exactValues) for " + this);

        return getDescription(0, exactValues, 0);
    }

    public String getDescription(float constantValue) {
        if ( !hasConstant() ) throw new RuntimeException("Invalid getDescription(constantValue) for " + this);

        return getDescription(0, "", constantValue);
    }

    public String getDescription(int upperValue, float constantValue) {
        // Both flags are needed, e.g. MULTIPLIED_COUNT with 10 and 4.0 gives "0-10 (Objective),
        // Multiplied by constant 4.000000".
        if ( !hasUpper() || !hasConstant() ) {
            throw new RuntimeException("Invalid getDescription(upperLimit, constantValue) for " + this);
        }
        return getDescription(upperValue, "", constantValue);
    }



    /* Notes about Flag fields
     *
     * The flags above are used as follows
     *  subjective:   true if this item can be subjectively scored in this form
     *  objective:    true if this item can be objectively scored in this form
     *
     *  upper:        true if this item has a maximum value in this form
     *  exact:        true if this item has a list of allowed values
     *  constant:     true if this item has a multiplication or division constant
     */




    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //                             The following methods are for testing only                                      //
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private static int[] colLen = { 8, 20, 6, 15, 10 };
    /**
     * Full inner width of a row across all columns, counting inner separators: 8+20+6+15+10 plus 4
     * bars = 63.
     */
    private static int colTotal = 0;
    static { for ( int col : colLen ) colTotal += col + 1; colTotal--; }


    private static String pad(String str, int length) {
        StringBuffer buf = new StringBuffer(length);
        buf.append(str);
        // Overlong text is an error rather than being truncated, so every column stays aligned.
        if ( str.length() > length ) throw new RuntimeException("Column width (" + length + ") exceeded: " + str);
        while ( buf.length() < length ) buf.append(' ');
        return buf.toString();
    }

    private static void sep() {
        for ( int col : colLen ) {
            // col spaces turned into col dashes.
            System.out.print("+" + pad(" ", col).replaceAll(" ", "-"));
        }
        System.out.println("+");
    }

    /**
     * At most five values; a sixth would run past colLen.
     */
    private static void printLine(String ... cols) {
        sep();
        for ( int i = 0; i < cols.length; i++ ) {
            System.out.print("|" + pad(cols[i], colLen[i]));
        }
        System.out.println("|");
        sep();
    }


    private static void printItem(String name, IC_ScoreType type,
                                    int upperValue, String exactString, float constant) {

        // Grid Table
        printLine(  name, type.toString(),
                    type.hasUpper() ? String.valueOf(upperValue) : " - ",
                    type.hasExact() ? exactString : " - ",
                    type.hasConstant() ? String.valueOf(constant) : " - "
                 );

        // Text description
        System.out.println("|" + pad(type.getDescription(upperValue, exactString, constant), colTotal) + "|");
        sep();
        System.out.println();
    }


    public static void main(String[] args) {

        printLine("Name", "Type", "Limit", "Exact", "Constant");
        System.out.println();
        printItem("Item 1", IC_ScoreType.SUBJECTIVE_1_N, 20, "", 0);
        printItem("Item 2", IC_ScoreType.SUBJECTIVE_0_1_N, 15, "", 0);
        printItem("Item 3", IC_ScoreType.SUBJECTIVE_0_N, 4, "", 0);
        printItem("Item 4", IC_ScoreType.OBJECTIVE_N, 10, "", 0);
        printItem("Item 5", IC_ScoreType.MULTIPLIED_COUNT, 10, "", 4.0f);
        printItem("Item 6", IC_ScoreType.DIVIDED_COUNT, 1000, "", 25.0f);
        printItem("Item 7", IC_ScoreType.OBJECTIVE_EXACT, 0, "2,4,6,8,10", 0.0f);
        printItem("Item 8", IC_ScoreType.SUBJECTIVE_0_1_N, 10, "", 0);

        System.exit(0);
    }
}
