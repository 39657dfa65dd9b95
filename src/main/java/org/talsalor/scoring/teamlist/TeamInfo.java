/*
 * TeamInfo holds a team's display fields in a map keyed by CommonField, filled by resyncTeam from
 * the ProbDiv and Team it points to, and feeds the participant list through getObject,
 * getUniqueKey and getTeamInfoString. Its hash code is cached from the challenge names, division
 * and passport, while equals compares the whole field map. Static import helpers share column
 * state that setImportInfo must set from a header row before getTeamId, getIcTime, getTcTime or
 * createTag run. createTag then turns one row of strings into a "team" Tag, collecting per-cell
 * errors instead of failing the row.
 */
package org.talsalor.scoring.teamlist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dalvibex.miniXML.Attribute;
import org.dalvibex.miniXML.Tag;
import org.dalvibex.text.StringUtils;
import org.dalvibex.util.Pair;
import org.talsalor.data.CBoolean;
import org.talsalor.data.CDayCode;
import org.talsalor.data.CPassport;
import org.talsalor.data.CTimeCode;
import org.talsalor.scoring.LevelInfo;
import org.talsalor.scoring.Master;
import org.talsalor.scoring.ProbDiv;
import org.talsalor.scoring.Problem;
import org.talsalor.scoring.Team;
import org.talsalor.scoring.Time;
import org.talsalor.scoring.TournamentWizard;

/**
 * Wraps the team-specific information for a team (e.g. team number, school, 
 * manager, times and issue flags.) Does not wrap the score tags themselves.
 */
public class TeamInfo {

    // pointers back up the tree
    private ProbDiv pd; // probDiv
    private Team team;

    /**
     * hashCode caches calcHashCode and is only recomputed at the end of resyncTeam; sortSequence
     * is only read and written through its getter and setter.
     */
    int sortSequence,
            hashCode; // set by calcHashCode
    /**
     * Values are Comparable; ScoringField keys are stored here too, so they must be assignable to
     * CommonField.
     */
    private Map<CommonField, Comparable> map = new HashMap<>();
    
    /**
     * Constructor initializes all scoring fields to appropriate values.
     *
     * @param pd
     * @param team
     */
    public TeamInfo(ProbDiv pd, Team team){
        this.pd = pd;
        this.team = team;
        // The map is filled at once, so getObject is usable straight after construction.
        resyncTeam();
    }

    public TeamInfo(TeamInfo info) {
        // The copy shares the same ProbDiv and Team objects and rebuilds its map from the team's
        // current state, not from the other TeamInfo's map.
        this(info.pd, info.team);
    }

    /**
     * Gets this TeamInfo's team.
     */
    public Team getTeam() {
        return team;
    }

    /**
     * Gets the associated prob/div.
     */
    public ProbDiv getProbDiv() {
        return pd;
    }

    /**
     * A key which uniquely identifies this team within the participants panel.
     */
    public String getUniqueKey() {
        // Uses the same "challenge%%level%%id" layout as createUniqueKey, so keys built either way
        // can be compared as strings.
        return getObject(CommonField.T_CHALLENGE) + "%%" + getObject(CommonField.LEVEL) + "%%" + getObject(CommonField.TEAM_NUM);
    }

    /**
     * A key which uniquely identifies a TeamInfo. Such as that returned by
     * getUniqueKey().
     */
    public static String createUniqueKey(Pair<Problem, LevelInfo> pair, String id) {
        return pair.getFirst().getDisplayName() + "%%" + pair.getSecond().getAbbr() + "%%" + id;
    }

    /**
     * Provide a name for this team in terms of challenge/level/passport.
     */
    public String describeTeam() {
        return "Challenge: " + getObject(CommonField.T_CHALLENGE) + ", Level: "
                + getObject(CommonField.LEVEL) + ", Team#: "
                + getObject(CommonField.TEAM_NUM);
    }

    /**
     * Resynchronize this team and its scores with map.
     */
    public void resyncTeam() {
        
        // Clearing first means the map holds only what this pass adds.
        map.clear();

        // Challenges
        addMap(CommonField.T_CHALLENGE, pd.getProblem().getDisplayName());
        // This entry is always replaced by one of the two puts below, since map.put overwrites the
        // key.
        addMap(CommonField.I_CHALLENGE, pd.getInstantProblem().getDisplayName());
        Problem iProb = pd.getInstantProblem();

        // With generic instant challenges, the instant column shows the long-term challenge name.
        if (iProb.isGeneric()){
            // Option is set to generic instant challenges.  Override instant challenge with long term challenge.
            addMap(CommonField.I_CHALLENGE,  pd.getProblem().getDisplayName());
        }else{
            addMap(CommonField.I_CHALLENGE,  iProb.getDisplayName());
        }
        // Instant Challenge relevant fields
        Date date = team.getInstantTime().toDate();
        CTimeCode tc = new CTimeCode(date);
        addMap( CommonField.IC_TIME, tc);
        // A time code with no display date gets a blank day code instead of one derived from the
        // date.
        if (tc.isNoDisplayDate())
            addMap( CommonField.IC_DAY, CDayCode.parse(" "));
        else
            addMap( CommonField.IC_DAY, CDayCode.parseDate(date));
        // The entered flags are the negation of the team's incomplete flags.
        addMap( ScoringField.IC_ENTERED, new CBoolean(! team.isInstantIncomplete()));
        // isIssue(false) is the instant issue flag and isIssue(true) the long-term one below,
        // while isIssue() feeds ANY_ISSUE.
        addMap(ScoringField.IC_ISSUE,  new CBoolean(team.isIssue(false)));

        addMap(CommonField.LEVEL, pd.getDivision().getName());
        addMap(CommonField.MANAGER, team.getManagerName());
        addMap(CommonField.TEAM_NUM, new CPassport(team.getPassport().toString()));
        addMap(CommonField.SCHOOL, team.getSchool());
        addMap(CommonField.STATUS, team.getLongState());
        addMap(ScoringField.ANY_ISSUE, new CBoolean(team.isIssue()));
        addMap(ScoringField.ANY_DEDUCTION, new CBoolean(team.hasAnyDeductions()));

        date = team.getLongTermTime().toDate();
        tc = new CTimeCode(date);
        addMap( CommonField.TC_TIME, tc);
        if (tc.isNoDisplayDate()){
            addMap( CommonField.TC_DAY, CDayCode.parse(" "));
        } else {
            addMap( CommonField.TC_DAY, CDayCode.parseDate(date));
        }

        addMap( ScoringField.TC_ENTERED, new CBoolean(! team.isLongTermIncomplete()));
        addMap( ScoringField.TC_ISSUE, new CBoolean(team.isIssue(true)));
        addMap( CommonField.NICKNAME, team.getNickName());
        addMap( CommonField.TOWN, team.getTownOnly());
        addMap( ScoringField.CHECK_DIGITS, team.getTeamCheckDigits(false));
        // Recomputed on every resync so hashCode tracks the current challenge, division and
        // passport.
        hashCode = calcHashCode(pd, team);
    }

    private final void addMap(CommonField field, Comparable obj) {
        map.put(field, obj);
    }
    
    /**
     * Gets a value for the given field key
     * @param commonField
     */
    public Comparable getObject(CommonField commonField) {
        return map.get(commonField);
    }

    /**
     * Returns the sort order value of this TeamInfo.
     */
    public int getSortSequence() {
        return sortSequence;
    }
    
    /**
     * Missing values and values whose text is empty are skipped; others are added as "Title:
     * value".
     */
    private final void addIfNotEmpty(List<String> list, CommonField field){
        Object obj = map.get(field);
        if(obj == null)
            return;
        String s = obj.toString();
        if(s.length() > 0)
            list.add(field.getTitle() + ": " + obj.toString());
    }

    /**
     * Lines follow this fixed order, joined by newlines; a team with only a number and school
     * gives two lines.
     */
    public String getTeamInfoString() {
        List<String> list = new ArrayList<>();
        addIfNotEmpty(list, CommonField.TEAM_NUM);
        addIfNotEmpty(list, CommonField.NICKNAME);
        addIfNotEmpty(list, CommonField.SCHOOL);
        addIfNotEmpty(list, CommonField.TOWN);
        addIfNotEmpty(list, CommonField.STATUS);
        addIfNotEmpty(list, CommonField.MANAGER);
        
        return StringUtils.join(list, "\n");
    }
    
    public void setSortSequence(int sortSequence) {
        this.sortSequence = sortSequence;
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    /**
     * The key uses the instant problem's own display name, even when resyncTeam stored the
     * long-term name for a generic instant challenge.
     */
    public static int calcHashCode(ProbDiv pd, Team team) {
        String key = pd.getProblem().getDisplayName()
                + "%%" + pd.getInstantProblem().getDisplayName()
                + "%%" + pd.getDivision().getName()
                + "%%" + team.getPassport().toString();
        return key.hashCode();
    }

    /**
     * Gets the fields managed by this table field.
     */
    public Set<CommonField> getFields() {
        // A read-only view backed by the live map, so it reflects later resyncs.
        return Collections.unmodifiableSet(map.keySet());
    }

    public void dump() {
        System.out.println("Tablefield Dump:");
        for (Map.Entry<CommonField, Comparable> entry : map.entrySet()) {
            System.out.println("Key: " + entry.getKey() + " = " + entry.getValue());
        }
        System.out.println("End of dump");
        System.out.println();
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only if both maps have the same keys and each pair of values is either both null
        // or equal.
        if (obj == null || (obj instanceof TeamInfo) == false) {
            return false;
        }
        Set s1 = map.keySet();
        TeamInfo ti = (TeamInfo) obj;
        if (s1.equals(ti.map.keySet()) == false) {
            return false;
        }
        for (Map.Entry<CommonField, Comparable> entry : map.entrySet()) {
            Object key = entry.getKey();
            Object myVal = entry.getValue();
            Object tiVal = ti.map.get(key);
            if ((myVal == null && tiVal == null)
                    || (myVal != null && tiVal != null && myVal.equals(tiVal))) {
                //good
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Holds column indexes into an import row; -1 means the header has no such column.
     */
    static class TimePair {
        public int day;
        public int time;

        public TimePair(int day, int time) {
            this.day = day;
            this.time = time;
        }

        @Override
        public String toString() {
            return "(day=" + day + ", " + time + ")";
        }
    }

    /**
     * Static import state shared by all callers; importFields and dayPatterns stay null until
     * setImportInfo runs.
     */
    private static List<CommonField> importFields = null;
    private static TimePair icTime = new TimePair(-1, -1);
    private static TimePair tcTime = new TimePair(-1, -1);
    private static String[] dayPatterns = null;

    public static void setImportInfo(List<String> header,
            Map<String, CommonField> columnMap) {

        // Positions are reset on each call so columns from an earlier header cannot carry over.
        importFields = new ArrayList<>();
        icTime = new TimePair(-1, -1);
        tcTime = new TimePair(-1, -1);

        dayPatterns = Master.getDayPatterns();

        // If two header columns map to the same day or time field, the later column wins.
        for (int col = 0; col < header.size(); col++) {

            String s = header.get(col);
            CommonField f = columnMap.get(s);

            if (CommonField.IC_DAY.equals(f)) {
                icTime.day = col;
            } else if (CommonField.IC_TIME.equals(f)) {
                icTime.time = col;
            } else if (CommonField.TC_DAY.equals(f)) {
                tcTime.day = col;
            } else if (CommonField.TC_TIME.equals(f)) {
                tcTime.time = col;
            }
        }

        for (String s : header) {
            // importFields lines up index by index with the header; headers absent from columnMap
            // leave a null that createTag and getTeamId skip.
            importFields.add(columnMap.get(s));
        }
    }

    public Tag createTeamTag() throws Exception {
        assert team != null;
        return team.teamToXML();
    }

    public Pair<Problem, LevelInfo> getChalLevPair() {
        assert pd != null;
        return new Pair<>(pd.getProblem(), new LevelInfo(pd.getDivision()));
    }

    /**
     * Returns a 1-based day number: empty or null gives day 1; otherwise the lowercased text is
     * tried against each day pattern in order, and a match on the second pattern gives 2.
     */
    public static int parseDayNumber(String data) throws DayNumberException {

        int dayNum = 1;
        if (data == null || data.length() == 0) {
            return 1;
        }

        data = data.toLowerCase();

        boolean found = false;
        for (String match : dayPatterns) {
            if (data.matches(match)) {
                found = true;
                break;
            }
            ++dayNum;
        }

        try {
            // With no pattern match the text is read as a zero-based integer, so "0" becomes day 1
            // and "2" becomes day 3; non-numeric text throws DayNumberException.
            if (dayNum < 1 || !found) {
                dayNum = Integer.parseInt(data) + 1;
            }

        } catch (Exception e) {
            throw new DayNumberException(data);
        }

        // Any result above Master.getNumDays() is rejected, e.g. "2" with two days configured.
        if (dayNum < 1 || dayNum > Master.getNumDays()) {
            throw new DayNumberException(data);
        }
        return dayNum;
    }

    public static Time getTcTime(String[] teamInfo) throws DayNumberException {
        return getTime(teamInfo, tcTime);
    }

    public static Time getIcTime(String[] teamInfo) throws DayNumberException {
        return getTime(teamInfo, icTime);
    }

    private static Time getTime(String[] teamInfo, TimePair tp)
            throws DayNumberException {

        // Without a day column the day defaults to 1; a row too short to reach the day column
        // yields a no-display time.
        int dayNum = 1;
        if (tp.day >= 0) {
            if (tp.day >= teamInfo.length) {
                return Time.noDisplay();
            }
            dayNum = parseDayNumber(teamInfo[tp.day]);
        }

        // A missing time column, or one past the end of the row, also yields a no-display time.
        if (tp.time >= 0 && tp.time < teamInfo.length) {
            return Time.parseForImport(dayNum, teamInfo[tp.time]);
        }

        return Time.noDisplay();
    }

    /**
     * Returns null when neither time is displayable; times include the day only when more than one
     * day is configured.
     */
    private static Tag createTimeTag(String[] teamInfo)
            throws Exception {

        Time ic = getTime(teamInfo, icTime);
        Time tc = getTime(teamInfo, tcTime);
        List<Attribute> times = new ArrayList<>();
        if (ic != null && !ic.isNoDisplayTime()) {
            times.add(new Attribute("ic", ic.emit(Master.getNumDays() > 1)));
        }
        if (tc != null && !tc.isNoDisplayTime()) {
            times.add(new Attribute("tc", tc.emit(Master.getNumDays() > 1)));
        }
        if (times.size() > 0) {
            return new Tag("times", times, null);
        }
        return null;
    }

    /**
     * Returns the cell of the first column mapped to TEAM_NUM, or "" when no column maps to it or
     * the row is too short.
     */
    public static String getTeamId(String[] teamInfo) {
        for (int i = 0; i < importFields.size(); ++i) {
            CommonField field = importFields.get(i);
            if (field != null) {
                if (field.equals(CommonField.TEAM_NUM)) {
                    if (i >= 0 && i < teamInfo.length) {
                        return teamInfo[i];
                    }
                }
            }
        }
        return "";
    }

    public static Tag createTag(String[] teamInfo, List<String> errors)
            throws Exception {

        List<Tag> tagList = new ArrayList<>();
        List<Attribute> attrList = new ArrayList<>();

        // Cells beyond the header, and header columns beyond a short row, are ignored.
        int size = Math.min(importFields.size(), teamInfo.length);
        for (int i = 0; i < size; ++i) {

            CommonField field = importFields.get(i);
            String val = teamInfo[i];

            if (field != null) {
                String fName = field.getImportName();
                // Fields with an empty import name produce no tag.
                if (fName.length() > 0) {
                    // STATUS adds no child tag: a value matching "ignore" throws SkipLineException
                    // to skip the row, one matching "no" sets a non-competitive status attribute,
                    // and any other value is dropped.
                    if (field.equals(CommonField.STATUS)) {
                        if (StringUtils.stringNMatch(val.toLowerCase(), "ignore")) {
                            throw new TournamentWizard.SkipLineException("STATUS field is \"" + val + "\"");
                        } else if (StringUtils.stringNMatch(val.toLowerCase(), "no")) {
                            attrList.add(new Attribute("status", Team.Status.NON_COMP.toString()));
                        }
                    } else {
                        // Parse failures are recorded in errors so one bad cell does not lose the
                        // rest of the row.
                        try {
                            Tag tag = new Tag(fName, field.parseForImport(val));
                            tagList.add(tag);
                        } catch (Exception e) {
                            errors.add(e.toString());
                        }
                    }
                }
            }
        }

        // Only DayNumberException is collected here; any other exception from building the time
        // tag propagates to the caller.
        try {
            Tag tag = createTimeTag(teamInfo);
            if (tag != null) {
                tagList.add(tag);
            }
        } catch (DayNumberException dne) {
            errors.add(dne.toString());
        }

        return new Tag("team", attrList, tagList);
    }

    static class DayNumberException extends Exception {

        /**
         * Keeps the rejected text so toString can name it in the error list.
         */
        String data;

        public DayNumberException(String data) {
            this.data = data;
        }

        @Override
        public String toString() {
            return "Invalid day code: " + data;
        }
    }
}
