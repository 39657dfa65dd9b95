/*
 * Declares every application preference as an enum constant that pairs a storage name with a
 * PropType and, for ENUM and REGEXP types, a list of allowed values. Every constructor chains into
 * the three-argument one, so each constant ends up with an IO name, a type and a real-preference
 * flag. Only the varargs constructors fill possibleValues, and isValidValue reads that list for
 * ENUM and REGEXP types. toString returns the IO name while getPrefName and exists work with the
 * constant name. main prints counts and then builds a PropIO over all constants.
 */
package org.talsalor.scoring;

import org.dalvibex.props.PropIO;
import org.dalvibex.props.PropName;
import org.dalvibex.props.PropType;
import org.dalvibex.swing.ToolBarLocation;

public enum PrefName implements PropName {
    /**
     * The first argument is the IO name that getIOName and toString return. The second is the
     * PropType whose checkValue runs first in isValidValue. Two-argument entries like this one go
     * through the (ioName, type) constructor, so they are real preferences with no possibleValues.
     */
    ADVANCED_MODE( "AdvancedMode", PropType.BOOLEAN ),
    CHALL_LEV_FIELDS( "ChallLevFields", PropType.STRING ),
    CHALL_LEV_HIDE_EMPTY( "ChallLevHideEmpty", PropType.BOOLEAN ),
    NEW_TEAM_FIELDS( "NewTeamFields", PropType.STRING ),
    NEW_TEAM_SORT( "NewTeamSort", PropType.STRING ),
    TEAM_INFO_DELAY_MS( "TeamInfoDelayMS", PropType.INTEGER ),
    TEAM_INFO_TOOL_TIP( "TeamInfoToolTip", PropType.BOOLEAN ),
    TEAM_LIST_CLMODS( "TeamListCLMods", PropType.STRING ),
    TEAM_LIST_CLOSING_EXITS( "TeamListClosingExits", PropType.BOOLEAN ),
    TEAM_LIST_HIDE_EMPTY( "TeamListHideEmpty", PropType.BOOLEAN ),
    TEAM_LIST_IC_BACKGROUND( "TeamListIcBackground", PropType.COLOR ),
    TEAM_LIST_IC_FOREGROUND( "TeamListIcForeground", PropType.COLOR ),
    TEAM_LIST_MODIFIERS( "TeamListModifiers", PropType.STRING ),
    TEAM_LIST_SINGLE_WINDOW( "TeamListSingleWindow", PropType.BOOLEAN ),
    TEAM_LIST_TC_BACKGROUND( "TeamListTcBackground", PropType.COLOR ),
    TEAM_LIST_TC_FOREGROUND( "TeamListTcForeground", PropType.COLOR ),
    TOOL_BAR_ICONS( "ToolBarIcons", PropType.BOOLEAN ),
    TOOL_BAR_TEXT( "ToolBarText", PropType.BOOLEAN ),
    /**
     * The location list is turned into possibleValues by whichever varargs constructor matches its
     * element type, and isValidValue then demands an exact, case-sensitive match against one of
     * them.
     */
    TOOL_BAR_TEXT_LOC( "ToolBarTextLoc", PropType.ENUM, ToolBarLocation.getLocations() ),

    ALLOW_CLEARING_ALL_SCORES( "AllowClearingAllScores", PropType.BOOLEAN ),
    ALLOW_FILL_IN_ALL_SCORES( "AllowFillInAllScores", PropType.BOOLEAN ),
    ALLOW_USE_SUMMARY_MODE( "AllowUseSummaryMode", PropType.BOOLEAN ),
    ALWAYS_DISPLAY_DEDUCTIONS( "AlwaysDisplayDeductions", PropType.BOOLEAN ),
    ALWAYS_DISPLAY_DETAIL_DEDUCTIONS( "AlwaysDisplayDetailDeductions", PropType.BOOLEAN ),
    AUTO_CHECK_SCORES( "AutoCheckScores", PropType.BOOLEAN ),
    AUTO_PRINT_SCORES( "AutoPrintScores", PropType.BOOLEAN ),
    CROSS_CHECK_ONLY_SHOW_SCORE_DIFFERENCES( "CrossCheckOnlyShowScoreDifferences", PropType.BOOLEAN ),
    DELAYED_VALIDATION( "DelayedValidation", PropType.BOOLEAN ),
    MERGE_MULTIPLE_DIRECTORIES( "MergeMultipleDirectories", PropType.BOOLEAN ),
    MERGE_SUPPRESS_WARNING_ON_REJECT( "MergeSuppressWarningOnReject", PropType.BOOLEAN ),
    NORMAL_RANGE_CHECKS( "NormalRangeChecks", PropType.BOOLEAN ),
    NO_WARN_ON_CLEAR( "NoWarnOnClear", PropType.BOOLEAN ),
    SAFE_DEDUCTIONS( "SafeDeductions", PropType.BOOLEAN ),
    SCORE_HEADER_LINES( "ScoreHeaderLines", PropType.MULTI_LINE_STRING ),
    SCORE_MENU_BAR( "ScoreMenuBar", PropType.BOOLEAN ),
    SCORE_TABS( "ScoreTabs", PropType.BOOLEAN ),
    SCORE_TITLE_LINE( "ScoreTitleLine", PropType.STRING ),
    SCORE_TOOL_BAR( "ScoreToolBar", PropType.BOOLEAN ),
    SHOW_LINE_ITEM_DEDUCTION_WARNING( "ShowLineItemDeductionWarning", PropType.BOOLEAN ),
    SHOW_RANGES( "ShowRanges", PropType.BOOLEAN ),
    SUPPRESS_UNENTERED_SCORES( "SuppressUnenteredScores", PropType.BOOLEAN ),
    USING_REASONS( "UsingReasons", PropType.BOOLEAN ),
    USING_TICKLERS( "UsingTicklers", PropType.BOOLEAN ),

    /**
     * As an ENUM entry, any value outside the zebra name list fails isValidValue even when
     * PropType.ENUM's own checkValue accepts it.
     */
    APPRAISER_ZEBRA( "AppraiserZebra", PropType.ENUM, ZebraList.nameList ),
    TABLE_STRIPES( "TableStripes", PropType.BOOLEAN ),
    BACKUP_DIRECTORY( "BackupDirectory", PropType.FILE ),
    BACKUP_INTERVAL( "BackupInterval", PropType.INTEGER ),
    CALCULATOR_ENABLED( "CalculatorEnabled", PropType.BOOLEAN ),
    CALC_FKEY_ENABLED( "CalcFKeyEnabled", PropType.BOOLEAN ),
    CALC_KEY_POPUP_ENABLED( "CalcKeyPopupEnabled", PropType.BOOLEAN ),
    COMPARE_TAPES( "CompareTapes", PropType.BOOLEAN ),
    EXTERNAL_CALCULATOR_ENABLED( "ExternalCalculatorEnabled", PropType.BOOLEAN ),
    TOURNAMENT_CHECK_DIGITS( "TournamentCheckDigits", PropType.BOOLEAN ),

    ALL_TEAMS_IC_TC_COLORS( "AllTeamsIcTcColors", PropType.BOOLEAN ),
    COLORS_THROUGHOUT( "ColorsThroughout", PropType.BOOLEAN ),
    TEAM_LIST_IC_TC_COLORS( "TeamListIcTcColors", PropType.BOOLEAN ),
    USE_CHALLENGE_COLORS( "UseChallengeColors", PropType.BOOLEAN ),

    COMBO_MBAR( "ComboMbar", PropType.BOOLEAN ),
    ERR_PANE_HEIGHT( "ErrPaneHeight", PropType.INTEGER ),
    MAX_WINDOW_LOC( "MaxWindowLoc", PropType.POINT ),
    MAX_WINDOW_SIZE( "MaxWindowSize", PropType.DIMENSION ),
    TAB_GOES_DOWN( "TabGoesDown", PropType.BOOLEAN ),
    USE_SYSTEM_LOOK_AND_FEEL( "UseSystemLookAndFeel", PropType.BOOLEAN ),
    WINDOW_CHECKS( "WindowChecks", PropType.BOOLEAN ),
    WINDOW_INFO( "WindowInfo", PropType.STRING ),
    USING_CONSOLE( "UsingConsole", PropType.BOOLEAN ),
    LOGGING_ERRORS_TO_DISK( "LoggingErrorsToDisk", PropType.BOOLEAN ),

    CALC_TAPE_FONT( "CalcTapeFont", PropType.FONT ),
    TABLE_CELL_FONT( "TableCellFont", PropType.FONT ),
    TABLE_HEADER_FONT( "TableHeaderFont", PropType.FONT ),
    TOOL_BAR_FONT( "ToolBarFont", PropType.FONT ),
    DATA_VER_DIRECTORY( "DataVerDirectory", PropType.FILE ),
    DATE_FORMAT( "DateFormat", PropType.STRING ),
    TIME_FORMAT( "TimeFormat", PropType.STRING ),
    NUM_AUTO_HA_DETAIL_SHEETS( "NumAutoHaDetailSheets", PropType.INTEGER ),
    NUM_AUTO_SR_DETAIL_SHEETS( "NumAutoSrDetailSheets", PropType.INTEGER ),
    NUM_AUTO_TM_DETAIL_SHEETS( "NumAutoTmDetailSheets", PropType.INTEGER ),
    NUM_AUTO_IC_DETAIL_SHEETS( "NumAutoIcDetailSheets", PropType.INTEGER ),
    NUM_SCORES_TO_PRINT( "NumScoresToPrint", PropType.INTEGER ),
    ONLY_PRINT_N( "OnlyPrintN", PropType.BOOLEAN ),
    PAGE_SETUP( "PageSetup", PropType.STRING ),
    PRINTER_MARGIN( "PrinterMargin", PropType.DOUBLE ),
    PRINTER_MARGIN_OVERRIDE( "PrinterMarginOverride", PropType.BOOLEAN ),
    USE_PRINTER( "UsePrinter", PropType.BOOLEAN ),
    PRINT_DIALOG_FOR_AUTO_PRINT( "PrintDialogForAutoPrint", PropType.BOOLEAN ),
    PRINT_HA_DETAILS_FIRST( "PrintHaDetailsFirst", PropType.BOOLEAN ),
    /**
     * The IO name here differs from the constant name, so code that looks this entry up by its
     * stored key must use "PoClassesToPrint", not "PoPrintCutoff".
     */
    PO_PRINT_CUTOFF( "PoClassesToPrint", PropType.INTEGER ),

    PASSPORT_DIGITS1( "PassportDigits1", PropType.INTEGER ),
    PASSPORT_DIGITS2( "PassportDigits2", PropType.INTEGER ),

    PLUGINS_ENABLED( "PluginsEnabled", PropType.BOOLEAN ),

    DMS_IMPORT_TEAMS_ACTIVE( "DMSImportTeamsActive", PropType.BOOLEAN ),
    DMS_IMPORT_APPRAISERS_ACTIVE( "DMSImportAppraisersActive", PropType.BOOLEAN ),
    DMS_IMPORT_SCORES_ACTIVE( "DMSImportScoresActive", PropType.BOOLEAN ),
    DMS_SEND_CERTIFIED_WINNERS_ACTIVE( "DMSSendCertifiedWinnersActive", PropType.BOOLEAN ),
    DMS_URLS_PREFIX( "DMSUrlsPrefix", PropType.STRING ),
    DMS_USERNAME( "DMSUsername", PropType.STRING ),
    DMS_PASSWORD( "DMSPassword", PropType.STRING ),
    DMS_ALLOW_REPEATING_IMPORTS( "DMSAllowRepeatingImports", PropType.BOOLEAN ),
    DMS_ALLOW_SHORT_IMPORT_DELAYS( "DMSAllowShortImportDelays", PropType.BOOLEAN ),
    DMS_REPORT_PERFORMANCE( "DMSReportPerformance", PropType.BOOLEAN ),

    ALLOW_FOCUS_OUT( "AllowFocusOut", PropType.BOOLEAN ),
    AUTO_UPDATE( "AutoUpdate", PropType.BOOLEAN ),
    DATA_DIRECTORY( "DataDirectory", PropType.FILE ),
    /**
     * UNSPECIFIED type with no value list means isValidValue falls through the switch and the
     * result rests only on PropType.UNSPECIFIED's checkValue.
     */
    DEBUG_FEATURES( "DebugFeatures", PropType.UNSPECIFIED ),
    DISABLE_WHOLE_TOURNAMENT_SCORE_REPORTS( "DisableWholeTournamentScoreReports", PropType.BOOLEAN ),
    FLOOR_OF_ONE( "FloorOfOne", PropType.UNSPECIFIED ),
    MODIFIABLE_DETAILS( "ModifiableDetails", PropType.BOOLEAN ),

    NO_AUTO_SUMMARY_CROSS_CHECK( "NoAutoSummaryCrossCheck", PropType.BOOLEAN ),

    PRELIMINARY( "Preliminary", PropType.BOOLEAN ),

    /**
     * Values are matched with String.matches against this pattern. For example "show u12" and
     * "show unscored" pass, while "show x3" and "Show all" fail.
     */
    SHOW_PREFERENCE( "ShowPreference", PropType.REGEXP, "^show (all|unscored|[ud]\\d+)$" ), // show ([ud]\d+|unscored|all)

    TOURNAMENT_SEASON( "TournamentSeason", PropType.INTEGER ),

    DEBUGGING_FEATURE( "DebuggingFeature", PropType.STRING ),

    REQUIRE_TOURNAMENT_TYPE( "RequireTournamentType", PropType.BOOLEAN ),

    PROBLEM_SET( "ProblemSet", PropType.STRING ),

    ENCRYPT_UTILITY_LAST_DIRECTORY( "EncryptUtilityLastDirectory", PropType.STRING ),

    // Closing entry; not a real preference
    LAR3RYS_LAST_PREFERENCE( "jsmith's last preference", false );



    /**
     * Key under which the preference is stored. toString also returns it, so string concatenation
     * prints this rather than the constant name.
     */
    private String ioName;
    /**
     * The initializer is overwritten by every constructor, because each one chains to the
     * three-argument form that assigns type.
     */
    private PropType type = PropType.UNSPECIFIED;
    /**
     * False only for the closing entry, which is built through the (ioName, boolean) constructor.
     * main relies on this flag to count real entries.
     */
    private boolean realPreference;
    /**
     * Stays null unless a varargs constructor ran. getPossibleValues then returns null for most
     * constants.
     */
    private String [] possibleValues;

    /**
     * Single place where all three core fields are assigned. Each other constructor delegates
     * here, directly or through another constructor.
     */
    private PrefName( String ioName, PropType type, boolean realPreference ) {
        this.ioName = ioName;
        this.type = type;
        this.realPreference = realPreference;
    }

    /**
     * Stores each enum value's toString() result, so later comparisons in isValidValue are
     * string-to-string.
     */
    private PrefName( String ioName, PropType type, Enum ... values ) {
        this( ioName, type, true );
        // The exception is thrown during enum class initialization, so a mismatched type here
        // stops PrefName from loading at all rather than failing on one constant.
        if( type != PropType.ENUM )
            throw new RuntimeException( "PrefName: " + ioName + " using type " + type + " with ENUM constructor" );
        possibleValues = new String[values.length];
        for( int i = 0; i < values.length; i++ )
            possibleValues[i] = values[i].toString();
    }

    /**
     * Accepts both REGEXP patterns and ENUM string lists. The array is kept as given, and its
     * entries are used either as exact values or as patterns depending on type.
     */
    private PrefName( String ioName, PropType type, String ... values ) {
        this( ioName, type, true );
        if( type != PropType.REGEXP && type != PropType.ENUM )
            throw new RuntimeException( "PrefName: " + ioName + " using type " + type + " with ENUM/REGEXP constructor" );
        possibleValues = values;
    }

    private PrefName( String ioName, PropType type ) {
        this( ioName, type, true );
    }

    /**
     * Used for the closing entry, which gets an UNSPECIFIED type and no value list.
     */
    private PrefName( String ioName, boolean realPreference ) {
        this( ioName, PropType.UNSPECIFIED, realPreference );
    }

    private PrefName( String ioName ) {
        this( ioName, PropType.UNSPECIFIED, true );
    }

    @Override
    public String getIOName() { return ioName; }

    /**
     * Returns the IO name, e.g. ADVANCED_MODE prints as "AdvancedMode".
     */
    @Override
    public String toString() { return ioName; }

    /**
     * Enum.toString yields the declared constant name, so ADVANCED_MODE gives "ADVANCED_MODE" here
     * even though toString is overridden.
     */
    public String getPrefName() { return super.toString(); }

    @Override
    public boolean isRealPreference() { return realPreference; }

    @Override
    public PropType getType() { return type; }

    /**
     * Checks constant names through valueOf, not IO names: exists("ADVANCED_MODE") is true but
     * exists("AdvancedMode") is false. A null name makes valueOf throw NullPointerException, which
     * this catch does not handle.
     */
    public static boolean exists( String name ) {
        try {
            valueOf( name );
            return true;
        } catch( IllegalArgumentException e ) {
            return false;
        }
    }

    @Override
    public String[] getPossibleValues() { return possibleValues; }

    /**
     * Two-stage check. The type-level checkValue must pass first, then ENUM and REGEXP entries are
     * narrowed further by possibleValues.
     */
    @Override
    public boolean isValidValue( String value ) {
        if( ! type.checkValue( value) )
            return false;
        // ENUM and REGEXP expect possibleValues to have been filled by a varargs constructor, as
        // the shown ENUM and REGEXP constants are.
        switch( type ) {
            case ENUM:
                for( String s : possibleValues ) {
                    if( value.equals( s ) )
                        return true;
                }
                return false;
            case REGEXP:
                for( String s : possibleValues ) {
                    // String.matches requires the whole value to match, so "show all extra" fails
                    // the SHOW_PREFERENCE pattern even though it starts with a match.
                    if( value.matches( s ) )
                        return true;
                }
                return false;
        }
        // Every other type has no value list, so passing checkValue is enough.
        return true;
    }


    /**
     * Small self-check that prints total and real constant counts, then tests exists. Since only
     * the closing entry is non-real, the second count is one less than the first.
     */
    public static void main( String [] args ) {
        System.out.println( "Total " + values().length + " preference names" );
        int validCount = 0;
        for( PrefName pn : values() )
            if( pn.isRealPreference() )
                validCount++;
        System.out.println( "Total " + validCount + " real preference names" );

        System.out.println( "ADVANCED_MODE is " + exists( "ADVANCED_MODE" ) );
        System.out.println( "NOT_EXISTS is " + exists( "NOT_EXISTS" ) );

        // The result is discarded, so whatever this run does comes from the PropIO constructor
        // itself, given both file names and the full constant array.
        new PropIO<PrefName>( "defprefs.xml", "DIPrefs.xml", values() );

        // Explicit exit ends the JVM even if the PropIO construction left non-daemon threads
        // running.
        System.exit( 0 );
    }
}
