/*
 * Builds a TALSALOR Problem from an IC_Challenge by parsing a synthesized challenge tag and then
 * appending a fixed layout of ScoreDescription items. Prolog items 0 to 6 chain the raw total and
 * the deductions. Body items start at id 51, with one item per IC score item and four items for an
 * expanded teamwork item. The epilog adds marker 100, teamwork totals from 101, and totals and
 * deductions at 150 to 153. The body count must be known before the prolog, and teamwork totals
 * gathered during the body are only added in the epilog, so the steps must run in that order.
 */
package org.talsalor.scoring.icdet;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dalvibex.miniXML.Attribute;
import org.dalvibex.miniXML.Tag;
import org.dalvibex.swing.Catcher;
import org.talsalor.scoring.Problem;
import org.talsalor.scoring.Score;
import org.talsalor.scoring.ScoreConstraint;
import org.talsalor.scoring.ScoreDescription;

/**
 * Used to convert an IC_Challenge object into an TALSALOR Problem (challenge).
 */
public class ICChallengeMapper {

    /**
     * The number of body items rolled up into the raw score (including the extra for the Expanded Teamwork Score).
     */
    private int nItems = 0;
    /**
     * The number of items in the IC Challenge (including the extra for the Expanded Teamwork Score).
     */
    private int dItems = 0;
    private String name = null;
    /**
     * Source challenge; only its code, name and items are read.
     */
    private IC_Challenge icChal = null;
    /**
     * The Problem being filled; it stays null until convertToChallenge parses the header tag.
     */
    private Problem chal = null;
    private List<IC_ScoreItem> items = null;
    /**
     * Holds one "Total Teamwork Score" item per expanded teamwork item, in body order, with ids
     * 101, 102 and so on. They are kept here until createEpilog adds them after marker 100.
     */
    private ArrayList<ScoreDescription> teamworkConstraints = new ArrayList<>();

    /**
     * The base item number for the body items
     */
    private static final int BODY_BASE = 50;

    /**
     * The base item number for the final body item 100
     */
    private static final int BODY_END_BASE = 100;


    /**
     * The base item number for the constraint items
     */
    private static final int CONSTRAINT_ITEM_BASE = 101;

    /**
     * Id of "Total Instant Challenge", which shows item 2. Item 152 is derived as this base plus
     * 2.
     */
    private static final int EPILOG_ITEM_BASE = 150;

    /**
     * Id of the item-specific deduction that rolls up every body id; prolog items 1 and 3 refer to
     * it before it is created.
     */
    private static final int ITEM_SPECIFIC_DEDUCTIONS_ITEM = 151;

    /**
     * Id of the conduct deduction leaf, referenced by prolog placeholder 4.
     */
    private static final int OTHER_DEDUCTIONS_ITEM = 153;

    /**
     * The constructor. Creates a mapper for the given IC challenge.
     *
     * @param challenge the challenge to convert
     */
    public ICChallengeMapper(IC_Challenge challenge) {
        super();
        icChal = challenge;
        items = icChal.getItems();
        // These are plain item counts here; convertToChallenge recomputes them with the teamwork
        // extras before any items are built.
        nItems = items.size();
        dItems = items.size();

    }

    /**
     * Do the conversion.
     *
     * @return an TALSALOR IC Challenge
     */
    public Problem convertToChallenge() {
        ArrayList<Attribute> attrs = new ArrayList<>();
        Tag tag = null;
        // The header tag carries type "ic", the challenge code as shortName and the name as
        // content. Any exception is shown in a Catcher dialog and conversion carries on.
        try {
            attrs.add(new Attribute("type", "ic"));
            attrs.add(new Attribute("shortName", icChal.getCode()));
            tag = new Tag("challenge", attrs, icChal.getName());
            chal = Problem.parse(tag, false);
        } catch (Exception e) {
            Catcher.getInstance().showDialog(e);
        }
        // Each expanded teamwork item occupies four body slots instead of one. For example, items
        // [A, ET, B] give 3 + 3 = 6, matching ids 51 to 56 from createBody.
        nItems = dItems = items.size();
        for (IC_ScoreItem item : items) {
            if (item.type == IC_ScoreType.EXPANDED_TEAMWORK) {
                dItems += 3;
                nItems += 3;
            }
        }

        // createProlog needs nItems for item 5, and createEpilog needs the teamwork totals that
        // createBody records, so this order matters.
        createProlog();

        createBody();

        createEpilog();

        // Renumber the indexes and ids of all score items before storing them back.
        ScoreDescription[] items = chal.getAllScoreItems();
        ScoreDescription.resetIndexes(items);
        ScoreDescription.resetIds(items);
        chal.setAllScoreItems(items);

        return chal;
    }

    /**
     * Go through the body items creating score items in a portion of the chal and recording teamwork constraints.
     */
    private void createBody() {
        // n is the body slot, giving id 50 + n. For [A, ET, B], A gets slot 1, ET takes slots 2 to
        // 5, and B jumps to slot 6.
        int n = 0; // Goes from 1..
        for (IC_ScoreItem item : items) {
            n++;
            addBodyItem(item, n);
            if (item.type == IC_ScoreType.EXPANDED_TEAMWORK) {
                n += 3;
            }
        }
    }

    /**
     * lastTeamworkItem is an exclusive end. For n = 2 the four items get ids 52 to 55, and the
     * total covers exactly those four.
     */
    private void addExpandedTeamwork(String titlePrefix, int n) {
        int firstTeamworkItem = n;
        int lastTeamworkItem = n + 4;
        // The prefix is joined with no separator, so "Item 7" becomes "Item 71. Teamwork:
        // Cooperation", and its report title comes from that joined text.
        addExpandedTeamworkItem(titlePrefix + "1. Teamwork: Cooperation", n++);
        addExpandedTeamworkItem(titlePrefix + "2. Teamwork: Communication", n++);
        addExpandedTeamworkItem(titlePrefix + "3. Teamwork: Focus", n++);
        addExpandedTeamworkItem(titlePrefix + "4. Teamwork: Respect", n++);

        addExpandedTeamworkConstraints(firstTeamworkItem, lastTeamworkItem);
    }

    private void addExpandedTeamworkConstraints(int firstTeamworkItem, int lastTeamworkItem) {
        String[] comprises = null;
        ScoreConstraint sc = null;
        ScoreDescription sd = null;
        // The id is 101 plus the number of totals already recorded, so the first expanded teamwork
        // item gets 101 and the second 102. These ids stay below 150 only while there are fewer
        // than 49 such items.
        sd = new ScoreDescription(String.valueOf(CONSTRAINT_ITEM_BASE + teamworkConstraints.size()));
        sd.setName("Total Teamwork Score");
        sd.setRollUpMethod(1);
        // The count is 4 when called from addExpandedTeamwork, one per teamwork sub-item.
        int teamworkItemCount = lastTeamworkItem - firstTeamworkItem;
        comprises = new String[teamworkItemCount];
        for (int i = 0; i < teamworkItemCount; i++)
            comprises[i] = String.valueOf(BODY_BASE + firstTeamworkItem + i);
        sd.setComprisesId(comprises);
        // The total has a type-5 hard constraint with a minimum of 1.0. checkNonLeafRange asks for
        // that range to be checked on this rolled-up item.
        sc = new ScoreConstraint(5);
        sc.setMinValue(1.0);
        sd.setHardConstraint(sc);
        sd.setCheckNonLeafRange(true);
        teamworkConstraints.add(sd);
    }

    /**
     * Create an Expanded Teamwork Score item
     *
     * @param title - the item title
     * @param n     - the item number
     */
    private void addExpandedTeamworkItem(String title, int n) {
        ScoreConstraint sc = null;
        ScoreDescription sd = null;
        sd = new ScoreDescription(String.valueOf(BODY_BASE + n));
        sd.setName(title);
        // Report title is the leading token of the title, without an "Item " prefix
        Pattern pattern = Pattern.compile("(?:Item\\s)?(\\S*[a-zA-Z0-9])");
        Matcher matcher;
        matcher = pattern.matcher(title);
        if (matcher.find()) {
            String id = matcher.group(1);
            sd.setReportTitle(id);
        } else
            sd.setReportTitle(String.valueOf(n) + ".");
        sd.setLeafMin(2);
        sd.setLeafMax(2);
        sd.setCategory(4);
        sd.setEntryFractionalDigits(0);
        sd.setNoUssScale(true);
        sd.setAllowMixedZero(true);

        // The exact values are 0, 1, 2, 3, 4 and 5, so each teamwork sub-item accepts only whole
        // scores from 0 to 5.
        sc = new ScoreConstraint(2);
        double[] exactValues = new double[6];
        for (int i = 0; i <= 5; i++)
            exactValues[i] = i;
        sc.setExact(exactValues);
        sd.setHardConstraint(sc);
        chal.addScoreItem(sd);
    }

    /**
     * Create a body item. Specifically, create a score item in this mapper.
     *
     * @param item - the IC score item to convert
     * @param n    - the item number
     */
    private void addBodyItem(IC_ScoreItem item, int n) {
        ScoreConstraint sc = null;
        ScoreDescription sd = null;
        // For expanded teamwork this item is discarded, and the first teamwork sub-item reuses the
        // same id 50 + n.
        sd = new ScoreDescription(String.valueOf(BODY_BASE + n));
        sd.setName(item.getName());
        // The same report-title rule as for teamwork sub-items; a name with no letter or digit
        // gets "n.".
        Pattern pattern = Pattern.compile("(?:Item\\s)?(\\S*[a-zA-Z0-9])");
        Matcher matcher;
        matcher = pattern.matcher(item.getName());
        if (matcher.find()) {
            String id = matcher.group(1);
            sd.setReportTitle(id);
        } else
            sd.setReportTitle(String.valueOf(n) + ".");
        sd.setLeafMin(2);
        sd.setLeafMax(2);
        sd.setCategory(4);
        sd.setEntryFractionalDigits(0);
        // Each IC type maps to a constraint kind and, for objective and count types, to appraiser
        // combining and roll-up settings.
        switch (item.type) {
            case SUBJECTIVE_1_N:
                sc = new ScoreConstraint(3);
                sc.setMinValue(1.0);
                sc.setMaxValue(item.getUpperValue());
                sd.setHardConstraint(sc);
                break;
            case SUBJECTIVE_0_1_N:
                // Only a maximum is set here, under constraint kind 6; no minimum is given.
                sc = new ScoreConstraint(6);
                sc.setMaxValue(item.getUpperValue());
                sd.setHardConstraint(sc);
                break;
            case SUBJECTIVE_0_N:
                sc = new ScoreConstraint(3);
                sc.setMinValue(0.0);
                sc.setMaxValue(item.getUpperValue());
                sd.setHardConstraint(sc);
                break;
            case OBJECTIVE_N:
                // Only the two values 0 and the upper value are accepted; for example, an upper
                // value of 20 allows 0 or 20.
                sc = new ScoreConstraint(2);
                double[] exactValues;
                exactValues = new double[2];
                exactValues[0] = 0;
                exactValues[1] = item.getUpperValue();
                sc.setExact(exactValues);
                sd.setHardConstraint(sc);
                sd.setCombineAppraisers(1);
                sd.setNoUssScale(true);
                break;
            case MULTIPLIED_COUNT:
            case DIVIDED_COUNT:
                sc = new ScoreConstraint(3);
                sc.setMinValue(0.0);
                sc.setMaxValue(item.getUpperValue());
                sd.setHardConstraint(sc);
                // Entries range from 0 to the upper value. The item's constant becomes the scale
                // factor for roll-up method 4 (multiplied) or 19 (divided), with rounding mode 1.
                if (item.type == IC_ScoreType.MULTIPLIED_COUNT)
                    sd.setRollUpMethod(4);
                else
                    sd.setRollUpMethod(19);
                sd.setScaleFactor(item.getConstant());
                sd.setRoundingMode(1);
                sd.setCombineAppraisers(1);
                sd.setNoUssScale(true);
                break;
            case MULTIPLIED_COUNT_UNLIMITED:
            case DIVIDED_COUNT_UNLIMITED:
                // There is no maximum; the upper value becomes the scale value, and the constant
                // remains the scale factor, for roll-up methods 21 and 22.
                sc = new ScoreConstraint(5);
                sc.setMinValue(0.0);
                sd.setHardConstraint(sc);
                if (item.type == IC_ScoreType.MULTIPLIED_COUNT_UNLIMITED)
                    sd.setRollUpMethod(21);
                else
                    sd.setRollUpMethod(22);
                sd.setScaleFactor(item.getConstant());
                sd.setScaleValue(item.getUpperValue());
                sd.setRoundingMode(1);
                sd.setCombineAppraisers(1);
                sd.setNoUssScale(true);
                break;
            case OBJECTIVE_EXACT:
                sc = new ScoreConstraint(2);
                // The Integer values are unboxed into doubles in list order; an empty list yields
                // an empty exact array.
                List<Integer> evList = item.getExactValues();
                exactValues = new double[evList.size()];
                int i = 0;
                for (Integer value : evList)
                    exactValues[i++] = value;
                sc.setExact(exactValues);
                sd.setHardConstraint(sc);
                sd.setCombineAppraisers(1);
                sd.setNoUssScale(true);
                break;
            case EXPANDED_TEAMWORK:
                addExpandedTeamwork(item.getName(), n);
                // Returning skips chal.addScoreItem, so the four sub-items replace a single item
                // at 50 + n.
                return;  // The expanded teamwork items are added by addExpandedTeamwork.
            default:
                // Any type value not handled above stops conversion with an Error.
                throw new Error("Unknown IC_ScoreType");
        }
        chal.addScoreItem(sd);
    }

    /**
     * Just do the prolog items (0 through 6)
     */

    private void createProlog() {
        // This offset equals BODY_BASE; item 5's ids must match those created by createBody.
        final int ugliness_offset = 50;
        String[] comprises = null;
        ScoreDescription sd = null;

        // Workaround items
        sd = new ScoreDescription("0");
        sd.setName("Workaround 0");
        sd.setReportTitle("WA0");
        sd.setRollUpMethod(1);
        comprises = new String[1];
        comprises[0] = "1";
        sd.setComprisesId(comprises);
        chal.addScoreItem(sd);

        // Roll-up method 2 combines the raw total (item 2) with deduction item 151; item 152
        // displays this result.
        sd = new ScoreDescription("1");
        sd.setName("Raw Instant Challenge minus IC Deds");
        sd.setReportTitle("Raw-Ded");
        sd.setRollUpMethod(2);
        comprises = new String[2];
        comprises[0] = "2";
        comprises[1] = String.valueOf(ITEM_SPECIFIC_DEDUCTIONS_ITEM);
        sd.setComprisesId(comprises);
        chal.addScoreItem(sd);

        sd = new ScoreDescription("2");
        sd.setName("Raw Instant Challenge");
        sd.setReportTitle("RwInst");
        sd.setTitleAttribute(0);
        sd.setRollUpMethod(1);
        comprises = new String[1];
        comprises[0] = "5";
        sd.setComprisesId(comprises);
        chal.addScoreItem(sd);

        // Placeholders 3 and 4 expose deductions 151 and 153 among the prolog items.
        sd = new ScoreDescription("3");
        sd.setName("ItemSpecificPlaceholder");
        sd.setReportTitle(" ");
        sd.setTitleAttribute(0);
        sd.setRollUpMethod(1);
        comprises = new String[1];
        comprises[0] = String.valueOf(ITEM_SPECIFIC_DEDUCTIONS_ITEM);
        sd.setComprisesId(comprises);
        chal.addScoreItem(sd);

        sd = new ScoreDescription("4");
        sd.setName("OtherDedPlaceholder");
        sd.setReportTitle(" ");
        sd.setTitleAttribute(0);
        sd.setRollUpMethod(1);
        comprises = new String[1];
        comprises[0] = String.valueOf(OTHER_DEDUCTIONS_ITEM);
        sd.setComprisesId(comprises);
        chal.addScoreItem(sd);

        sd = new ScoreDescription("5");
        sd.setName("Rolled up to here...");
        sd.setReportTitle(" ");
        sd.setTitleAttribute(0);
        sd.setRollUpMethod(1);
        // For 6 body slots this lists 51 to 56. The ids stay below marker 100 only while nItems is
        // at most 49.
        comprises = new String[nItems];
        for (int i = 0; i < nItems; i++)
            comprises[i] = String.valueOf(ugliness_offset + i + 1); // ugly offset is for body items
        sd.setComprisesId(comprises);
        chal.addScoreItem(sd);

        // Items 6 and 100 bracket the body ids and have no roll-up.
        sd = new ScoreDescription("6");
        sd.setName("Start appraiser scores");
        chal.addScoreItem(sd);
    }

    private void createEpilog() {
        ScoreDescription sd = null;
        String[] comprises = null;

        sd = new ScoreDescription(String.valueOf(BODY_END_BASE));
        sd.setName("End appraiser scores");
        chal.addScoreItem(sd);

        // The teamwork totals are appended in the order createBody recorded them, giving ids 101
        // upward.
        for (ScoreDescription sc : teamworkConstraints) {
            chal.addScoreItem(sc);
        }

        // Display range 1 to 2, showing the raw total from item 2.
        sd = new ScoreDescription(String.valueOf(EPILOG_ITEM_BASE));
        sd.setName("Total Instant Challenge");
        sd.setReportTitle(" ");
        sd.setTitleAttribute(0);
        sd.setDisplayMin(1);
        sd.setDisplayMax(2);
        sd.setRollUpMethod(1);
        comprises = new String[1];
        comprises[0] = "2";
        sd.setComprisesId(comprises);
        chal.addScoreItem(sd);


        sd = new ScoreDescription(String.valueOf(ITEM_SPECIFIC_DEDUCTIONS_ITEM));
        sd.setName("Item-specific Deduction (if any)");
        sd.setReportTitle("IC-Ded");
        sd.setTitleAttribute(0);
        sd.setDeduction(true);
        sd.setRollUpMethod(16);
        comprises = new String[dItems]; // Note that this is dItems, the all-inclusive count.
        // As in prolog item 5, the ids run from 51 to 50 + dItems; roll-up method 16 gathers them
        // into the deduction.
        for (int i = 0; i < dItems; i++)
            comprises[i] = String.valueOf(BODY_BASE + i + 1); // Positions are in body, but numbers have ugly_offset.
        sd.setComprisesId(comprises);
        chal.addScoreItem(sd);

        // Id 152 shows item 1, the raw total after item-specific deductions.
        sd = new ScoreDescription(String.valueOf(EPILOG_ITEM_BASE + 2));
        sd.setName("Total Instant Challenge minus Item-specific Deds");
        sd.setReportTitle(" ");
        sd.setTitleAttribute(1);
        sd.setDisplayMin(2);
        sd.setDisplayMax(2);
        sd.setRollUpMethod(1);
        comprises = new String[1];
        comprises[0] = "1";
        sd.setComprisesId(comprises);
        chal.addScoreItem(sd);

        // This is a leaf with no comprised ids and a default score of 0. It has a soft range of 0
        // to 100 under kind 4 and a kind-5 hard constraint with no bounds set.
        sd = new ScoreDescription(String.valueOf(OTHER_DEDUCTIONS_ITEM));
        sd.setName("Conduct Deduction");
        sd.setReportTitle("IU-Ded");
        sd.setTitleAttribute(0);
        sd.setDeduction(true);
        sd.setDefaultScore(new Score(0.0));
        sd.setLeafMin(1);
        sd.setLeafMax(2);
        sd.setCategory(4);
        sd.setComprisesId(null);
        ScoreConstraint sc = new ScoreConstraint(4);
        sc.setMaxValue(100.0);
        sc.setMinValue(0.0);
        sd.setSoftConstraint(sc);
        sc = new ScoreConstraint(5);
        sd.setHardConstraint(sc);
        sd.setCombineAppraisers(1);
        chal.addScoreItem(sd);
    }
}
