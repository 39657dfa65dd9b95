package org.talsalor.scoring;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.zip.CRC32;

import javax.swing.SwingUtilities;

import org.dalvibex.miniXML.Attribute;
import org.dalvibex.miniXML.Tag;
import org.dalvibex.print.MultipleReport;
import org.dalvibex.print.SingleReport;
import org.dalvibex.swing.Catcher;
import org.dalvibex.swing.Utils;
import org.dalvibex.text.StringUtils;
import org.dalvibex.util.Sortable;
import org.dalvibex.util.ValueParser;
import org.talsalor.data.CTeamKey;
import org.talsalor.scoring.newprint.TeamScoreSheet;
import org.talsalor.scoring.teamview.TeamField;

/**
 * A simple container class for all the data associated with one team.
 * 
 * A Team has scores for a LongTerm problem, and for an InstantChallenge
 * problem.
 * 
 */

public class Team implements Sortable {

  /** Name of the team's town */
  private String town = null;

  /** The school (member name) of the team */
  private String school = null;

  /** The team's team number */
  private Passport passport = null;

  /** team-level unique key for this CTeam object */
  private CTeamKey teamKey = null;

  /** Time team showed up for long term phase */
  private Time longTermTime = null;

  /** Time team showed up for Instant Challenge phase */
  private Time instantTime = null;

  /** Score array for Long-Term Problem */
  private Score[] mainScores = null;

  private Score[] instantScores = null;

  /** The team's long term deductions */
  private DeductionScore[] mainDeductions = null;

  /** The team's instant challenge deductions */
  private DeductionScore[] instantDeductions = null;

  /** Level that this team is participating in. This can be changed */
  private Division division = null;

  /** Ranking for this team */
  private int rank = 0;

  /** If true, this team's Rank ties with another team */
  private boolean tie = false;

  /** If true, this team is going on to the next competition. */
  private boolean toGoOn = false;

  /** The status of this team. */
  private Status status = Status.OK;

  /** A team that lists an incomplete long-term score */
  private boolean longTermIncomplete = false;

  /** A team that lists an incomplete instant challenge score */
  private boolean instantIncomplete = false;

  /** The "problem division" -- what problem this team is doing at this level */
  private ProbDiv pd = null;

  /** Whether this team was automatically checked */
  private boolean autoChecked = false;

  /* cached versions of score descriptions to speed up access */
  private ScoreDescription[] mainSdesc = null;
  private ScoreDescription[] instantSdesc = null;

  private static DecimalFormat dfmt = new DecimalFormat("###0.000");
  private static DecimalFormat ifmt = new DecimalFormat("#");

  /** Date of day to which tcTime applies, calculated when needed */
  private int tcDay = 0;
  /** Date of day to which icTime applies, calculated when needed */
  private int icDay = 0;

  private StringBuffer comments = null;

  /** Whether member has TC issue or not */
  private boolean issueTC = false;

  /** Whether member has IC issue or not */
  private boolean issueIC = false;

  /** Whether this team has the highest IC score in the tournament */
  private boolean highIc = false;

  public static enum Status {
    OK(0), NO_SHOW(-999.0f), DISQUALIFIED(-998.0f), NON_COMP(-997.0f), WITHDRAW(
        -996.0f);
    private float dummyScore;
    private String displayString;

    Status(float dummyScore) {
      this.dummyScore = dummyScore;
      if (dummyScore == 0) {
        displayString = "OK";
      } else {
        displayString = StringUtils.toTitleCase(toString().replaceAll("_", " "));
      }
    }

    public final String toDisplayString() {
      return displayString;
    }

    public final float getDummyScore() {
      return dummyScore;
    }

  }

  private String tmName = "";

  private String nickName = "";

  private static Map<String, String> statusMap = new HashMap<String, String>();

  static {
    statusMap.put("No Show", Status.NO_SHOW.toString());
    statusMap.put("Disq", Status.DISQUALIFIED.toString());
    statusMap.put("Non-Comp", Status.NON_COMP.toString());
    statusMap.put("Withdrw", Status.WITHDRAW.toString());
  }

  private static final String translateStatus(String s) {
    String retval = statusMap.get(s);
    if (retval == null) {
      return s;
    }
    return retval;
  }

  /** Team hasn't been scored in this area */
  public static final double NOSCORE = -999.0d;
  public static final String NOSCORE_DISPLAY = "---";

  /**
   * Common code to share between constructors to set up internal data
   */
  private void init(ProbDiv pd, boolean initialize) {
    this.pd = pd;
    mainSdesc = pd.getProblem().getAllScoreItems();
    instantSdesc = pd.getInstantProblem().getAllScoreItems();
    division = pd.getDivision();
    if (initialize) {
      setInitialScoreState();
    }
  }

  /**
   * Initialize (or re-initialize) the score fields. This is called upon
   * construction, and when forcing an override of a deduction
   */
  public void setInitialScoreState() {
    setInitialScoreState(true);
    setInitialScoreState(false);
  }

  public void setInitialScoreState(boolean isTc) {
    ScoreDescription[] sdesc = (isTc) ? mainSdesc : instantSdesc;
    Score[] scores = new Score[sdesc.length];
    for (int i = 0; i < scores.length; i++) {
      scores[i] = getDefaultScoreField(i, isTc);
      if (sdesc[i].isConstant()) {
        scores[i].setValue(sdesc[i].getConstant());
      }
    }
    if (isTc) {
      mainScores = scores;
      mainDeductions = null;
    } else {
      instantScores = scores;
      instantDeductions = null;
    }
  }

  /**
   * Fill in all the non-constant appraised scores.
   * 
   * @param isTc
   * @param choice 1 for high scores, 2 for low scores, otherwise random
   */
  public void fillInAllScores(boolean isTc, Integer choice) {
    ScoreDescription[] sdesc = (isTc) ? mainSdesc : instantSdesc;
    Score[] scores = new Score[sdesc.length];
    scores = (isTc) ? mainScores : instantScores;
    for (int i = 0; i < sdesc.length; i++) {

      if (sdesc[i].isLeaf(pd.getScoreEntryMode()) &&
          scores[i] instanceof AppraisedScore) {

        double[] exactVals = null;

        //
        // Identify the scales for score fields
        //
        ScoreConstraint scHard = sdesc[i].getHardConstraint();
        ScoreConstraint scSoft = sdesc[i].getSoftConstraint();
        double lowVal = 1; // Default low value
        double rangeVal = 30; // Default maximum UNS score
        Integer exactLen = 0; // Number of allowed exact values or constraint
        Integer type = null;

        // See if there is a hard or soft constraint

        if (scHard != null) {
          type = scHard.getType();

          // Exact type has a list of values
          if (type == 2) {
            exactVals = scHard.getExact();
            exactLen = exactVals.length;
          }
          // Check for max by level
          else if (type == 7) {
            rangeVal = scHard.getMaxByLevel()[pd.getLevelInfo().getCompLevelNum()];
            lowVal = 0;
          }
          // Check for ranges
          else {
            if (type == 3 || type == 4 || type == 5) {
              lowVal = scHard.getMinValue();
            }
            if (type == 3 || type == 4 || type == 6) {
              rangeVal = scHard.getMaxValue() - lowVal;
            }
          }
        }
        if (scSoft != null) {
          type = scSoft.getType();
          if (type == 2) {
            exactVals = scSoft.getExact();
            exactLen = exactVals.length;
          } else {
            if (type == 3 || type == 4 || type == 5) {
              lowVal = scSoft.getMinValue();
            }
            if (type == 3 || type == 4 || type == 6) {
              rangeVal = scSoft.getMaxValue() - lowVal;
            }
          }
        }

        // Fill in all appraisers for this score. If the appraisers must
        // agree, then set the score to the same value for all appraisers.

        AppraisedScore appScore = (AppraisedScore) scores[i];
        Appraiser[] appraisers = pd.getSortedAppraisers(isTc);
        double score = 30;
        if (sdesc[i].isNoUssScale()) {
          score = rangeVal + lowVal;
        }

        for (int j = 0; j < appraisers.length; j++) {

          // First appraiser always gets a new score, the others only if
          // the appraisers need not agree

          if (j == 0 || !appScore.isMustEq()) {

            // choice=1 means high score
            if (choice == 1) {
              if (exactLen != 0) {
                score = Math.max(exactVals[0], exactVals[exactLen - 1]);
              }
            }

            // Constrain for low score
            else if (choice == 2) {
              score = lowVal;
              if (exactLen != 0) {
                score = Math.min(exactVals[0], exactVals[exactLen - 1]);
              }
            }

            // Random score (hopefully) within the constraints
            else {
              score = Math.ceil(Math.random() * score); // Ensure random is not 0.
              if (exactLen != 0) {
                score = exactVals[(int) (exactLen * Math.random())];
              }
            }
          }

          // If appraiser is scoring this question, fill in the field
          // with values computed from constraints

          if (appraisers[j].isScoring(i)) {
            if (appScore.getScore(appraisers[j]) != null
                && !appScore.getScore(appraisers[j]).isEntered()) {
              appScore.setValue(appraisers[j], score);
            } else if (appScore.getScore(appraisers[j]) != null) {
              // Keep the score already entered for this appraiser
              score = appScore.getScore(appraisers[j]).getValue();
            }
          }
        }
      }
    }
  }

  /**
   * Set Team IC scores to default values without discarding the changes made to
   * the TC scores.
   */
  public void resetIcState() {
    instantSdesc = pd.getInstantProblem().getAllScoreItems();
    setInitialScoreState(false);
  }

  /**
   * Verify that the array of AppraisedScores is consistent. If a problem is
   * found, blank out the item.
   * 
   * @return true if all counts are ok
   * @see AppraisedScore.verifyAppraisers()
   */
  public boolean verifyScores() {

    boolean rc = true;
    HashMap hash = pd.getAppraiserHash(true);

    //
    // fix up main scores
    //
    for (int i = 0; i < mainScores.length; i++) {

      // works only for AppraisedScore
      // if no appraisers, just set the score field to a basic field

      if (mainScores[i] instanceof AppraisedScore) {
        if (hash.size() == 0) {
          mainScores[i] = getDefaultScoreField(i, true);
        } else if (!((AppraisedScore) mainScores[i]).verifyAppraisers()) {
          rc = false;
        }
      } else {
        if (hash.size() > 0) {
          mainScores[i] = getDefaultScoreField(i, true);
        }
      }
    }

    //
    // fix up instant scores
    //
    hash = pd.getAppraiserHash(false);

    for (int i = 0; i < instantScores.length; i++) {
      if (instantScores[i] instanceof AppraisedScore) {
        if (hash.size() == 0) {
          instantScores[i] = getDefaultScoreField(i, false);
        } else if (!((AppraisedScore) instantScores[i]).verifyAppraisers()) {
          rc = false;
        }
      } else {
        if (hash.size() > 0) {
          instantScores[i] = getDefaultScoreField(i, false);
        }
      }
    }
    return rc;
  }

  /**
   * Create a team for the given problem division with initial scores.
   */
  public Team(ProbDiv pd) {
    init(pd, true);
  }

  /**
   * Constructor for subclasses that initialize themselves; requires init to be
   * false and pd to be null, and calls initialize().
   */
  public Team(ProbDiv pd, boolean init) {
    if (!init && pd == null) {
      pd = null;
      initialize();
    } else {
      throw new Error("Invalid use of Team(pd, boolean) constructor");
    }
  }

  public void initialize() {
    throw new Error("Invalid Team(pd, boolean) constructor -- no initialize() method");
  }

  private void copyDeductions(Team t, boolean isTC) {
    DeductionScore[] source = null;
    DeductionScore[] dest = null;
    if (isTC && t.mainDeductions != null) {
      source = t.mainDeductions;
      mainDeductions = null;
    } else if (!isTC && t.instantDeductions != null) {
      source = t.instantDeductions;
      instantDeductions = null;
    }
    if (source == null) {
      return;
    }
    dest = new DeductionScore[source.length];
    for (int i = 0; i < source.length; i++) {
      if (source[i] != null) {
        dest[i] = new DeductionScore(source[i]);
      }
    }

    if (isTC) {
      mainDeductions = dest;
    } else {
      instantDeductions = dest;
    }
  }

  /**
   * Clone an existing team for a different problem division.
   * 
   * @param pd
   * @param t
   */
  public Team(ProbDiv pd, Team t) {
    boolean sameTc = t.pd.getProblem() == pd.getProblem();
    boolean sameIc = t.pd.getInstantProblem() == pd.getInstantProblem();
    boolean sameLevel = t.pd.getDivision() == pd.getDivision();

    init(pd, true);

    // Copy almost everything, overriding set by constructor
    passport = t.passport;
    school = t.school;
    town = t.town;
    tmName = t.tmName;
    nickName = t.nickName;
    longTermTime = t.longTermTime;
    instantTime = t.instantTime;
    status = t.status;

    // Calculate new TeamKey member keying upon new object
    this.calcTeamKey();
    setInitialScoreState();

    // Copy the individual score items one at a time, only when the problem
    // and level are unchanged. setInitialScoreState has already set up the
    // proper type of fields for the new problem.

    if (sameTc && sameLevel) {
      for (int i = 0; i < mainScores.length; i++) {
        if (!(mainScores[i] instanceof AppraisedScore)
            || t.mainScores[i] instanceof AppraisedScore
            || (t.mainScores[i].isEntered()
            && !t.mainScores[i].isDefault(mainSdesc[i].getDefaultScore().getValue()))) {
          mainScores[i].copy(t.mainScores[i]);
        }
      }
    }
    if (sameIc && sameLevel) {
      for (int i = 0; i < instantScores.length; i++) {
        if (!(instantScores[i] instanceof AppraisedScore)
            || t.instantScores[i] instanceof AppraisedScore
            || (t.instantScores[i].isEntered()
            && !t.instantScores[i]
                .isDefault(instantSdesc[i].getDefaultScore().getValue()))) {
          instantScores[i].copy(t.instantScores[i]);
        }
      }
    }
    if (t.comments != null) {
      // "comments" is a StringBuffer, so a shallow copy won't do.
      comments = new StringBuffer(t.comments.toString());
    }

    setIssue(true, t.issueTC);
    setIssue(false, t.issueIC);

    if (sameTc && sameLevel) {
      copyDeductions(t, true);
    }
    if (sameIc && sameLevel) {
      copyDeductions(t, false);
    }
  }

  /**
   * Constructor without manager and nickname
   * 
   * @param pd the problem division the team is doing
   * @param passport the team's passport
   * @param school what school the team is from
   * @param town what town the team is from
   * @param tcTime long-term time
   * @param icTime instant challenge time
   * @param cmp false if the team is non-competitive
   */
  public Team(ProbDiv pd, String passport, String school, String town, Time tcTime,
      Time icTime, boolean cmp) {
    this(pd, passport, school, town, tcTime, icTime, cmp, null, null);
  }

  /**
   * Constructor with manager and nickname.
   * 
   * @param pd the problem division the team is doing
   * @param passport the team's passport
   * @param school what school the team is from
   * @param town what town the team is from
   * @param tcTime long-term time
   * @param icTime instant challenge time
   * @param cmp false if the team is non-competitive
   * @param tmn team's manager
   * @param nick team's nickname
   */
  public Team(ProbDiv pd, String passport, String school, String town, Time tcTime,
      Time icTime, boolean cmp, String tmn, String nick) {
    init(pd, true);
    this.passport = new Passport(passport);
    this.school = school;
    this.town = town;
    if (tcTime != null) {
      longTermTime = tcTime;
    } else {
      longTermTime = Time.noDisplay();
    }
    if (icTime != null) {
      instantTime = icTime;
    } else {
      instantTime = Time.noDisplay();
    }
    if (tmn != null) {
      this.tmName = tmn;
    }
    if (nick != null) {
      this.nickName = nick;
    }
    if (!cmp) {
      status = Status.NON_COMP;
    } else {
      status = Status.OK; // default is "OK"
    }
    issueTC = false;
    issueIC = false;
    calcTeamKey();
  }

  /**
   * The team's town. If there are multiple affiliates, the affiliate name is
   * appended unless the town already ends with it.
   * 
   * @return The team's town;
   */
  public String getTown() {
    if (town == null) {
      return "";
    }
    if (!pd.hasMultipleAffiliates()) {
      return town;
    }
    String aff = Affiliate.getName(this.passport.getAffiliate());
    if (town.toUpperCase().endsWith(aff.toUpperCase())) {
      return town;
    }
    return town + ", " + aff;
  }

  /**
   * Get the town pure and simple, without embedded affiliate.
   * 
   * @return String; the town
   */
  public String getTownOnly() {
    if (town == null) {
      return "";
    }
    return town;
  }

  /**
   * Return a team-level unique key into team table for this Team object
   * 
   * @return the team key
   */
  public CTeamKey getTeamKey() {
    return teamKey;
  }

  /**
   * Get the long term problem being scored at this team's level.
   */
  public Problem getProblem() {
    return pd.getProblem();
  }

  /**
   * Get name of the problem that this team is scored on.
   */
  public String getProblemName() {
    return pd.getProblem().getName();
  }

  public Problem getInstantProblem() {
    return pd.getInstantProblem();
  }

  public ProbDiv getProbDiv() {
    return pd;
  }

  /**
   * Defines the team's town the team is coming from.
   */
  public void setTown(String v) {
    town = v;
    updateField(TeamField.TOWN);
  }

  /**
   * Returns the school of the team, or "" if unset.
   */
  public String getSchool() {
    if (school != null) {
      return school;
    }
    return "";
  }

  /**
   * Defines the school of the team.
   */
  public void setSchool(String v) {
    school = v;
    updateField(TeamField.SCHOOL);
  }

  /**
   * The team number assigned to this team.
   */
  public Passport getPassport() {
    return passport;
  }

  /**
   * String representation of passport.
   */
  public String getPassportString() {
    return passport.toString();

  }

  public void setPassport(Passport v) {
    passport = v;
    calcTeamKey();
    updateField(TeamField.TEAM_NUM);
    updateField(TeamField.TEAM_KEY);
  }

  /**
   * Returns the Time team showed up for long-term phase.
   */
  public Time getLongTermTime() {
    return longTermTime;
  }

  /**
   * Sets time team showed up for long-term phase.
   */
  public void setLongTermTime(Time v) {
    longTermTime = v;
    tcDay = 0;
    updateField(TeamField.TC_TIME);
    updateField(TeamField.TC_DAY);
  }

  /**
   * Returns Time team showed up for Instant Challenge phase
   */
  public Time getInstantTime() {
    return instantTime;
  }

  /**
   * Sets time team showed up for Instant Challenge phase
   */
  public void setInstantTime(Time v) {
    instantTime = v;
    icDay = 0;
    updateField(TeamField.IC_TIME);
    updateField(TeamField.IC_DAY);
  }

  /**
   * returns current team division
   */
  public Division getDivision() {
    return pd.getDivision();
  }

  public String getDivisionName() {
    return pd.getDivision().getLongName();
  }

  /**
   * Returns this team's rank
   */
  public int getRank() {
    return rank;
  }

  /**
   * Defines this team's rank
   */
  public void setRank(int v) {
    rank = v;
  }

  /**
   * Returns true if this team has the highest Instant Score
   */
  public boolean isHighIc() {
    return highIc;
  }

  /**
   * Sets this team's highIc status
   */
  public void setHighIc(boolean v) {
    highIc = v;
  }

  /**
   * Return true if this team scored the same score as another team
   */
  public boolean isTie() {
    return tie;

  }

  /**
   * Sets team status to reflect that it tied another team
   */
  public void setTie(boolean tie) {
    this.tie = tie;
  }

  /**
   * Returns true if this team is going on to the next competition
   */
  public boolean isToGoOn() {
    return toGoOn;
  }

  /**
   * Sets this team's toGoOn status
   */
  public void setToGoOn(boolean toGoOn) {
    this.toGoOn = toGoOn;
  }

  /**
   * Return the team's status.
   */
  public Status getStatus() {
    return status;
  }

  /**
   * set the team's status.
   */
  public void setStatus(Status v) {
    status = v;
    updateField(TeamField.STATUS);
  }

  /**
   * return true if any one score field has been entered for the team. Used to
   * report teams that have no scores.
   */
  public boolean hasEnteredScore() {
    return (hasEnteredScore(true) || hasEnteredScore(false));
  }

  /**
   * return true if any score fields have been entered for the team in the given
   * phase.
   */
  public boolean hasEnteredScore(boolean isTC) {
    Score[] scores = null;
    DeductionScore[] deds = null;
    ScoreDescription[] sdesc = null;
    if (isTC) {
      scores = mainScores;
      deds = mainDeductions;
      sdesc = mainSdesc;
    } else {
      scores = instantScores;
      deds = instantDeductions;
      sdesc = instantSdesc;
    }
    for (int n = 0; n < scores.length; n++) {
      if (sdesc[n].isLeaf(pd.getScoreEntryMode())) { // check bottom of tree only
        if (scores[n].hasEnteredScore()
            && !(sdesc[n].isDeduction() && scores[n].isDefault(sdesc[n]
                .getDefaultScore().getValue()))
        // don't say this is entered if it is a default deduction
        && !sdesc[n].isConstant()) {
          return true;
        } else {
          if (deds != null && deds[n] != null && deds[n].isEntered()) {
            return true;
          }
        }
      }
    }
    return false;
  }

  public Score getMainScore(int n) {
    return getScore(n, true); // "true" says main score
  }

  /**
   * Fetch an instant score, computing its total first if it is not entered.
   */
  public Score getInstantScore(int n) {
    return getScore(n, false);
  }

  public Score getScore(int n, boolean isTc) {
    Score[] scores = null;
    if (isTc) {
      scores = mainScores;
    } else {
      scores = instantScores;
    }
    if (!scores[n].isEntered()) {
      calculate(n, isTc);
    }
    return scores[n];
  }

  public boolean calculate(int n, boolean isTc) {
    Score[] scores = null;
    DeductionScore[] deductions = null;
    ScoreDescription[] sdesc = null;
    if (isTc) {
      scores = mainScores;
      deductions = mainDeductions;
      sdesc = mainSdesc;
    } else {
      scores = instantScores;
      deductions = instantDeductions;
      sdesc = instantSdesc;
    }
    if (sdesc[n].isLeaf(pd.getScoreEntryMode())) {
      // We should never be called on leaf items
      return false;
    }
    int[] comprises = sdesc[n].getComprises();
    if (comprises == null) {
      return false;
    }
    for (int i = 0; i < comprises.length; i++) {
      if (!scores[comprises[i]].isEntered()) {
        // roll-up method 13 imports from the instant challenge scores
        boolean imp = sdesc[n].getRollUpMethod() == 13;
        if (!calculate(comprises[i], isTc && !imp)) {
          return false;
        } // try to compute that value
      }
    }
    rollUpScore(n, scores, deductions, sdesc);
    return true;

  }

  public double getMainScoreValue(int n) {
    return mainScores[n].getValue();
  }

  public double getInstantScoreValue(int n) {
    return instantScores[n].getValue();
  }

  public Score[] getAllMainScores() {
    return mainScores;
  }

  public Score[] getAllInstantScores() {
    return instantScores;
  }

  public Score[] getAllScores(boolean isTC) {
    return isTC ? mainScores : instantScores;
  }

  /**
   * Set the value of a long term score item.
   * 
   * @param v the value
   * @param n which slot to put the value into
   */
  public void setMainScore(double v, int n) {
    mainScores[n].setValue(v);
  }

  /**
   * Set the value of an instant score item.
   * 
   * @param v the value
   * @param n which slot to put the value into
   */
  public void setInstantScore(double v, int n) {
    instantScores[n].setValue(v);
  }

  /**
   * Copy a score into a long term score item.
   * 
   * @param v the score object
   * @param n which slot to import the score into
   */
  public void setMainScore(Score v, int n) {
    pd.setPrinted(Time.noDisplay()); // whenever we import the scores, reset
    // printed
    mainScores[n].copy(v);
  }

  /**
   * Copy a score into an instant score item.
   * 
   * @param v the score object
   * @param n which slot to import the score into
   */
  public void setInstantScore(Score v, int n) {
    pd.setPrinted(Time.noDisplay()); // whenever we import the scores, reset
    // printed
    instantScores[n].copy(v);
  }

  /**
   * Replace the whole array of scores for the given phase.
   */
  public void setScores(Score[] v, boolean isTc) {
    if (isTc) {
      mainScores = v;
    } else {
      instantScores = v;
    }
  }

  public static void doAutoPrint(final HashMap<ProbDiv, Set<Team>> teamsToPrint,
      final boolean isTC) {
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        SingleReport ha = null;
        MultipleReport mr = new MultipleReport();
        boolean b = false;
        for (ProbDiv pd : teamsToPrint.keySet()) {
          Problem problem = pd.getProblem(isTC);
          for (Team team : teamsToPrint.get(pd)) {
            if (Prefs.getBooleanProperty(PrefName.AUTO_PRINT_SCORES)
                && pd.getScoreEntryMode() == 2
                && (isTC || !problem.isGeneric()) && team.statusOK()) {
              boolean incomplete = isTC ? team.isLongTermIncomplete() : team
                  .isInstantIncomplete();
              if (!incomplete) {
                int numScoreRoomSheets = Prefs
                    .getIntegerProperty(PrefName.NUM_AUTO_SR_DETAIL_SHEETS);
                for (int i = 0; isTC && i < numScoreRoomSheets; i++) {
                  mr.addReport(new TeamScoreSheet(team, isTC, false, false, true, false));
                  b = true;
                }
                if (isTC && Prefs.getBooleanProperty(PrefName.PRINT_HA_DETAILS_FIRST)) {
                  for (int i = 0; i < Prefs
                      .getIntegerProperty(PrefName.NUM_AUTO_HA_DETAIL_SHEETS); i++) {
                    mr.addReport(ha = new TeamScoreSheet(team, true, false, false));
                    b = true;
                  }
                }
                for (int i = 0; isTC
                    && i < Prefs.getIntegerProperty(PrefName.NUM_AUTO_TM_DETAIL_SHEETS); i++) {
                  mr.addReport(new TeamScoreSheet(team, false, true, false));
                  b = true;
                }
                if (isTC && !Prefs.getBooleanProperty(PrefName.PRINT_HA_DETAILS_FIRST)) {
                  for (int i = 0; i < Prefs
                      .getIntegerProperty(PrefName.NUM_AUTO_HA_DETAIL_SHEETS); i++) {
                    mr.addReport(ha = new TeamScoreSheet(team, true, false, false));
                    b = true;
                  }
                }
                for (int i = 0; !isTC
                    && i < Prefs.getIntegerProperty(PrefName.NUM_AUTO_IC_DETAIL_SHEETS); i++) {
                  mr.addReport(new TeamScoreSheet(team, false, true, true, false, false));
                  b = true;
                }
              }
            }
          }
        }
        if (ha != null) {
          mr.setOrientation(ha.getOrientation());
        }
        if (b) {
          mr.startPrint("TeamScoreSheets",
              Prefs.getBooleanProperty(PrefName.PRINT_DIALOG_FOR_AUTO_PRINT));
        }
      }
    });

  }

  public void setDeductions(DeductionScore[] s, boolean isTC) {
    DeductionScore[] deductions = new DeductionScore[s.length];
    for (int i = 0; i < s.length; i++) {
      if (s[i] != null && (s[i].getValue() != 0 || s[i].hasReason())) {
        deductions[i] = new DeductionScore(s[i]);
      } else {
        deductions[i] = null;
      }
    }
    if (isTC) {
      mainDeductions = deductions;
    } else {
      instantDeductions = deductions;
    }
  }

  public boolean hasReason(boolean isTC) {
    DeductionScore[] deds = getDeductions(isTC);
    for (int i = 0; i < deds.length; i++) {
      if (deds[i].hasReason()) {
        return true;
      }
    }
    return false;
  }

  public void setDeduction(double v, int n, boolean isTC) {
    setDeduction(new DeductionScore(v), n, isTC);
  }

  public void setDeduction(DeductionScore s, int n, boolean isTC) {
    DeductionScore[] deductions = null;
    if (isTC) {
      deductions = mainDeductions;
    } else {
      deductions = instantDeductions;
    }
    if (deductions == null) {
      if (isTC) {
        mainDeductions = new DeductionScore[mainSdesc.length];
        deductions = mainDeductions;
      } else {
        instantDeductions = new DeductionScore[instantSdesc.length];
        deductions = instantDeductions;
      }
    }
    deductions[n] = new DeductionScore(s);
  }

  public double getDeduction(int n, boolean isTC) {
    DeductionScore[] deductions = null;
    if (isTC) {
      deductions = mainDeductions;
    } else {
      deductions = instantDeductions;
    }
    if (deductions == null || deductions[n] == null) {
      return 0.0;
    }
    return deductions[n].getValue();
  }

  public DeductionScore[] getDeductions(boolean isTC) {
    DeductionScore[] deductions = null;
    DeductionScore[] src = null;
    if (isTC) {
      deductions = new DeductionScore[mainSdesc.length];
      src = mainDeductions;
    } else {
      deductions = new DeductionScore[instantSdesc.length];
      src = instantDeductions;
    }
    if (src == null) {
      for (int i = 0; i < deductions.length; i++) {
        deductions[i] = new DeductionScore(0.0);
      }
    } else {
      if (src.length != deductions.length) {
        throw new Error("deduction array lengths don't match!");
      }
      for (int i = 0; i < deductions.length; i++) {
        if (src[i] != null) {
          deductions[i] = new DeductionScore(src[i]);
        } else {
          deductions[i] = new DeductionScore(0.0);
        }
      }
    }
    return deductions;
  }

  public boolean hasAnyDeductions() {
    return (hasAnyDeductions(true) || hasAnyDeductions(false));
  }

  public boolean hasAnyDeductions(boolean isTC) {
    return (hasDeductions(isTC) || hasOtherDeductions(isTC));
  }

  public boolean hasOtherDeductions(boolean isTC) {
    ScoreDescription sd[];
    Score score[];
    if (isTC) {
      sd = mainSdesc;
      score = mainScores;
    } else {
      sd = instantSdesc;
      score = instantScores;
    }
    for (int i = 0; i < sd.length; i++) {
      if (sd[i].isDeduction()
          && score[i].getValue() != sd[i].getDefaultScore().getValue()) {
        return true;
      }
    }
    return false;
  }

  public boolean hasDeductions(boolean isTC) {
    return hasDeduction(isTC ? mainDeductions : instantDeductions);
  }

  public static boolean hasDeduction(DeductionScore[] deductions) {
    if (deductions == null) {
      return false;
    }

    for (int i = 0; i < deductions.length; i++) {
      if (deductions[i] != null && deductions[i].getValue() != 0.0) {
        return true;
      }
    }
    return false;
  }

  public final void setManagerName(String v) {
    tmName = v;
    updateField(TeamField.MANAGER);
  }

  /**
   * Return team manager name
   */
  public final String getManagerName() {
    if (tmName != null) {
      return tmName;
    }
    return "";
  }

  public final void setNickName(String v) {
    nickName = v;
    updateField(TeamField.NICKNAME);
  }

  /**
   * Return team nick name
   */
  public final String getNickName() {
    if (nickName != null) {
      return nickName;
    }
    return "";
  }

  //
  // Set up the score field based on the score description and whether
  // appraisers score it.
  //

  public final Score getDefaultScoreField(ScoreDescription[] mySD, int ind, boolean tc) {

    Score s = mySD[ind].getDefaultScore();

    if (mySD[ind].isConstant()) {
      return s; // never modify constants
    }

    if (pd.hasAppraiser(tc) && pd.getIndividualScores()
        && mySD[ind].canHaveAppraisers(pd.getScoreEntryMode())) {
      AppraisedScore as = new AppraisedScore(s.getNumDigits(), pd, tc, ind,
          mySD[ind].getCombineAppraisers());
      as.setDefaultScore(s);
      return as;
    } else {
      return new Score(s); // send back a copy
    }
  }

  public final Score getDefaultScoreField(int ind, boolean tc) {
    if (tc) {
      Score s = getDefaultScoreField(mainSdesc, ind, tc);
      if (!mainSdesc[ind].isAppraised(pd.getScoreEntryMode())
          && !mainSdesc[ind].isConstant()) {
        // Computed items start out not entered.
        s.setEntered(false);
      }
      return s;
    } else {
      Score s = getDefaultScoreField(instantSdesc, ind, tc);
      if (!instantSdesc[ind].isAppraised(pd.getScoreEntryMode())
          && !instantSdesc[ind].isConstant()) {
        s.setEntered(false);
      }
      return s;
    }
  }

  private static String nextToken(StringTokenizer st) throws Exception {
    if (!st.hasMoreTokens()) {
      throw new Exception("Not enough tokens in team data");
    } else {
      return st.nextToken();
    }
  }

  /**
   * Parse the XML tree from import for a particular team
   */
  public static Team parseTag(Tag t, ProbDiv pd) throws Exception {
    String s;

    Team team = new Team(pd);

    try {
      // set team status -- can be Disq, OK, etc
      s = t.getAttribute("status");
      if (s == null) {
        // default is OK
        team.setStatus(Status.OK);
      } else {
        // older names such as "No Show" are translated to enum names
        team.setStatus(Enum.valueOf(Status.class, translateStatus(s)));
      }

      // check if team has a tc issue
      s = t.getAttribute("IssueTC");
      if (s != null) {
        team.setIssue(true, ValueParser.parseBoolean(s));
      }

      // check if team has an ic issue
      s = t.getAttribute("IssueIC");
      if (s != null) {
        team.setIssue(false, ValueParser.parseBoolean(s));
      }

      // retrieve the school name
      team.setSchool(t.getMandatorySubTag("school").getData().toString());

      // retrieve the town tag (optional)
      String townStr = null;
      Tag townTag = null;
      townTag = t.getSubTag("town");
      if (townTag != null && townTag.getData() != null) {
        townStr = townTag.getData().toString();
      }
      if (townStr == null) {
        townStr = "";
      }
      team.setTown(townStr);

      // retrieve the passport

      team.setPassport(new Passport(t.getMandatorySubTag("passport").getData().toString()));

      // retrieve the times: <times tc="..." ic="..."/>

      Tag tag = t.getSubTag("times");
      // Assume times may not be there. Do not error

      if (tag != null) {

        // retrieve the long-term time
        s = tag.getAttribute("tc");
        if (s != null) {
          team.setLongTermTime(new Time(s));
        }

        // retrieve the Instant Challenge time
        s = tag.getAttribute("ic");
        if (s != null) {
          team.setInstantTime(new Time(s));
        }
      }

      // Check in case have set up with no times that a reasonable
      // time entry results.

      if (team.longTermTime == null) {
        team.setLongTermTime(Time.noDisplay());
      }
      if (team.instantTime == null) {
        team.setInstantTime(Time.noDisplay());
      }

      // retrieve the Manager Name
      tag = t.getSubTag("Manager");
      if (tag != null && tag.getData() != null) {
        team.setManagerName(tag.getData().toString());
      }

      // retrieve the Team Name
      tag = t.getSubTag("Nickname");
      if (tag != null && tag.getData() != null) {
        team.setNickName(tag.getData().toString());
      }

      // retrieve the comments
      tag = t.getSubTag("Comments");
      if (tag != null) {
        team.comments = new StringBuffer(tag.getDataString());
      }

      //
      // retrieve any score and deduction sub tags
      //

      Iterator iter = t.getTagData();
      while (iter.hasNext()) {
        Object obj = iter.next();
        if (obj instanceof Tag) {
          boolean[] isTC = new boolean[1];
          int[] index = new int[1];
          t = (Tag) obj;
          if (t.getTag().equals("score")) {
            Score score = Score.parseTag(t, pd, index, isTC);
            if (isTC[0]) {
              team.mainScores[index[0]] = score;
            } else {
              team.instantScores[index[0]] = score;
            }
          } else if (t.getTag().equals("deduction")) {
            DeductionScore deduction = (DeductionScore) DeductionScore
                .parseTag(t, pd, index, isTC);
            team.setDeduction(deduction, index[0], isTC[0]);
          }
        }
      }
    } catch (Exception e) {
      Catcher.getInstance().showDialogAndExit(e);
    }
    return team;
  }

  /**
   * Emit all deductions in a list
   */
  private void emitDeductionTags(List<Tag> v, DeductionScore[] deductions,
      boolean isMain) throws Exception {

    Tag t = null;
    if (deductions != null) {
      for (int i = 0; i < deductions.length; i++) {
        if (deductions[i] != null) {
          t = deductions[i].createDeductionTag(i, isMain);
          if (t != null) {
            v.add(t);
          }
        }
      }
    }
  }

  /** Common routine to show user the data or unset */
  protected final String info(String value) {
    if (value == null || value.length() == 0) {
      return "* Unset *";
    } else {
      return value;
    }
  }

  /**
   * Return information about the team
   */
  public String getTeamInfo() {
    StringBuffer buf = new StringBuffer();

    buf.append("Team Name: " + info(nickName) + "\n");
    buf.append("Memb Name: " + info(school) + "\n");
    buf.append("Team Num: " + info(passport.toString()) + "\n");
    buf.append("Town: " + info(town) + "\n");
    buf.append("Manager: " + info(tmName) + "\n");
    buf.append("Challenge: " + pd.getProblem().getDisplayName() + "\n");
    buf.append("Level: " + pd.getDivision().getLongName() + "\n");

    return buf.toString();
  }

  /**
   * Write all info for this object to XML
   */

  public Tag teamToXML() throws Exception {

    List<Tag> v = new ArrayList<Tag>();

    v.add(new Tag("passport", Attribute.NONE, getPassport().toXMLString()));

    v.add(new Tag("school", Attribute.NONE, getSchool()));

    v.add(new Tag("town", Attribute.NONE, getTownOnly()));

    // One tag holds both times, if any are set
    List<Attribute> times = new ArrayList<Attribute>();
    boolean timeFound = false;
    if (!longTermTime.isNoDisplayTime()) {
      times.add(new Attribute("tc", longTermTime.emit(Master.getNumDays() > 1)));
      timeFound = true;
    }
    if (!instantTime.isNoDisplayTime()) {

      times.add(new Attribute("ic", instantTime.emit(Master.getNumDays() > 1)));
      timeFound = true;
    }
    if (timeFound) {
      v.add(new Tag("times", times, null));
    }
    if (tmName != null && tmName.length() > 0) {
      v.add(new Tag("Manager", Attribute.NONE, getManagerName()));
    }
    if (nickName != null && nickName.length() > 0) {
      v.add(new Tag("Nickname", Attribute.NONE, getNickName()));
    }
    Tag t = null;

    for (int i = 0; i < mainSdesc.length; i++) {
      if (mainSdesc[i].canHaveAppraisers(pd.getScoreEntryMode())) {
        t = mainScores[i].createTag(i, true, mainSdesc[i].getDefaultScore());
        if (t != null) {
          v.add(t);
        }
      }
    }
    for (int i = 0; i < instantSdesc.length; i++) {
      if (instantSdesc[i].canHaveAppraisers(pd.getScoreEntryMode())) {
        t = instantScores[i].createTag(i, false, instantSdesc[i].getDefaultScore());
        if (t != null) {
          v.add(t);
        }
      }
    }
    emitDeductionTags(v, mainDeductions, true);
    emitDeductionTags(v, instantDeductions, false);
    if (comments != null && comments.length() > 0) {
      v.add(new Tag("Comments", Attribute.NONE, comments.toString()));
    }

    // create the team tag
    List<Attribute> aVec = new ArrayList<Attribute>();
    if (status != Status.OK) {
      aVec.add(new Attribute("status", status.toString()));
    }
    if (issueTC) {
      aVec.add(new Attribute("IssueTC", "true"));
    }
    if (issueIC) {
      aVec.add(new Attribute("IssueIC", "true"));
    }
    return new Tag("team", aVec, v);
  }

  /**
   * String representation of team.
   */
  @Override
  public String toString() {
    String s;

    try {
      s = teamToXML().toString();
    } catch (Exception e) {
      s = e.toString();
    }
    return s;
  }

  /**
   * Return true if team exists on given day in TC.
   */
  public boolean matchDayTc(int day) {

    if (tcDay == day) {
      return true;
    }

    try {
      if (longTermTime.compareDay(day) != 0) {
        return false;
      }
      tcDay = day;
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Return true if team exists on given day in IC.
   */
  public boolean matchDayIc(int day) {

    // The matched day is cached, as this method is frequently called

    if (icDay == day) {
      return true;
    }

    try {
      if (instantTime.compareDay(day) != 0) {
        return false;
      }
      icDay = day;
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Return true if team exists on given day in either phase of the competition.
   */
  public boolean matchDay(int day) {
    return matchDayTc(day) || matchDayIc(day);
  }

  /**
   * Return true if day is after team show up time for TC.
   */
  public boolean previousDayTc(int day) {

    if (tcDay != 0 && tcDay < day) {
      return true;
    }

    try {
      if (longTermTime.compareDay(day) != -1) {
        return false;
      }
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Return true if day is after team show up time for IC.
   */
  public boolean previousDayIc(int day) {

    if (icDay != 0 && icDay < day) {
      return true;
    }

    try {
      if (instantTime.compareDay(day) != -1) {
        return false;
      }
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Return true if team has some missing scores.
   */
  public boolean isIncomplete() {
    return (isLongTermIncomplete() || isInstantIncomplete());
  }

  /**
   * Team appears incomplete if a leaf item has not been scored. Only teams with
   * status OK or with an issue are checked.
   */
  public boolean isLongTermIncomplete() {

    if (!statusEditable()) {
      return false;
    }

    int entryMode = pd.getScoreEntryMode();
    for (int i = 0; i < mainScores.length; i++) {
      if (mainSdesc[i].canHaveAppraisers(entryMode) && !mainScores[i].isEntered()) {
        return (true);
      }
    }
    return (false);
  }

  /**
   * Team appears incomplete if a score has not been entered. Only teams with
   * status OK or with an issue are checked.
   */
  public boolean isInstantIncomplete() {

    // Teams that are not editable (e.g. disqualified) are not expected to
    // have a complete score
    if (!statusEditable()) {
      return false;
    }

    int entryMode = pd.getScoreEntryMode();
    for (int i = 0; i < instantScores.length; i++) {
      if (instantSdesc[i].canHaveAppraisers(entryMode) && !instantScores[i].isEntered()) {
        return (true); // incomplete! report to user
      }
    }
    return (false); // ok, passed all score fields
  }

  /**
   * Always returns the no-score display string.
   */
  public String displayLongTermScore() {
    return "---";
  }

  /**
   * Always returns the no-score display string.
   */
  public String displayInstantScore() {
    return "---";
  }

  /** Roll up all main scores, even those not visible yet */
  public void rollUpAllMainScores() {
    boolean rolledUpOne = true;
    int entryMode = pd.getScoreEntryMode();
    // Init subscores in component scores
    for (int i = getProblem().getScoreItemCount() - 1; i >= 0; i--) {
      if (!mainSdesc[i].isAppraised(entryMode) && !mainSdesc[i].isConstant()) {
        mainScores[i].setEntered(false);
      }
    }
    while (rolledUpOne) {
      rolledUpOne = false;
      for (int i = getProblem().getScoreItemCount() - 1; i >= 0; i--) {
        if (!mainSdesc[i].isAppraised(entryMode) && !mainScores[i].isEntered()) {
          if (rollUpMainScore(i)) {
            rolledUpOne = true;
          }
        }
      }
    }
  }

  /**
   * Calculates roll-up score if possible -- otherwise does nothing
   * 
   * @param scoreIndex index of item to roll up
   * @return true if the score was successfully rolled up, false otherwise
   */
  public boolean rollUpMainScore(int scoreIndex) {
    return rollUpScore(scoreIndex, mainScores, mainDeductions, mainSdesc);
  }

  /** Roll up all instant scores, even those not visible yet */
  public void rollUpAllInstantScores() {
    boolean rolledUpOne = true;
    int entryMode = pd.getScoreEntryMode();
    // Init subscores in component scores
    for (int i = getInstantProblem().getScoreItemCount() - 1; i >= 0; i--) {
      if (!instantSdesc[i].isAppraised(entryMode) && !instantSdesc[i].isConstant()) {
        instantScores[i].setEntered(false);
      }
    }
    while (rolledUpOne) {
      rolledUpOne = false;
      for (int i = getInstantProblem().getScoreItemCount() - 1; i >= 0; i--) {
        if (!instantSdesc[i].isAppraised(entryMode) && !instantScores[i].isEntered()) {
          if (rollUpInstantScore(i)) {
            rolledUpOne = true;
          }
        }
      }
    }
  }

  /**
   * Calculates roll-up score if possible -- otherwise does nothing
   * 
   * @param scoreIndex index of item to roll up
   * @return true if the score was successfully rolled up, false otherwise
   */
  public boolean rollUpInstantScore(int scoreIndex) {
    return rollUpScore(scoreIndex, instantScores, instantDeductions, instantSdesc);
  }

  private boolean allApprsScoreEverythingWarningEmitted = false;

  private static final boolean DEBUG_ENABLED = true;
  private static final String DEBUG_MODE = "PRINTLN";

  private static final boolean TRACING_ROLLUP = false;

  private static final boolean TRACING_ALL = false;
  private static final boolean TRACE_RECURSIONS = true;
  private static int TRACING_INDEX = 0; // only traces this index unless tracing all
  private static int tracingSerial = 0;

  private void debug(String msg) {
    if (DEBUG_ENABLED) {
      if (DEBUG_MODE.equals("PRINTLN")) {
        System.out.println(msg);
      }
      if (DEBUG_MODE.equals("MSG_BOX")) {
        Utils.showInfoMessage(msg);
      }
    }
  }

  private final void trace(int scoreIndex, String msg) {
  }

  /**
   * Examine a given score, determine if the team was assigned any deduction for
   * it, and if so, what. It takes into account if the deduction is a percentage
   * of the score and if the score is a multiply or divide by a constant.
   * 
   * @param index index of the score to look for deductions on
   * @param comprises indices of the items being rolled up
   * @param score the score the deduction applies to
   * @param deductions handy temp local maintained by parent
   * @param sdesc handy temp local maintained by parent
   * @param mode score entry mode
   * @param isTc true for TC scores
   */
  private double determineDeduction(int index, int[] comprises, Score score,
      DeductionScore[] deductions, ScoreDescription[] sdesc, int mode, boolean isTc) {

    DeductionScore ded = deductions[index];
    int ci = index;
    double dedVal = 0.0;
    boolean haveADeduction = (ded != null && ded.isEntered());
    ScoreDescription sd = sdesc[index];

    if (haveADeduction) { // easy case -- a deduction was assigned

      if (ded.isPercentage()) { // percentage type?
        dedVal = (ded.getValue() * score.getValue(sd, mode, isTc)) / 100;
      } else { // regular value
        dedVal = ded.getValue(sd, mode, isTc);
      }

    }
    // Only top level (TC) Math functions can import derived deductions.
    else if (isTc && sd.isMultOrDivByConst()) { // inter-subscore applied deduction?

      sd.getRollUpMethod();

      if (isTc) {

        if (sd.getComprisesId() == null) {
          return (0.000);
        }

        ci = sd.getComprises()[0];
        ded = deductions[ci]; // have a mult/div by const deduction?
        if (!(ded != null && ded.isEntered())) {
          return (0.000); // nope, no adjustment
        }
      }
      if (ded.isPercentage()) { // percentage type?
        dedVal = (ded.getValue() * score.getValue(sdesc[ci], mode, isTc)) / 100;
      } else {
        dedVal = ded.getValue(sdesc[ci], mode, isTc);
        // Do an Unlimited scale check
        if (sd.isMultOrDivByConstUnlimited()) {
          dedVal = Math.min(dedVal, sd.getScaleValue());
        }
      }
      if (sd.isMultByConst()) {
        dedVal = dedVal * sd.getScaleFactor();
      }
      if (sd.isDivByConst()) {
        dedVal = dedVal / sd.getScaleFactor();
      }
    }
    return dedVal;
  }

  /**
   * Calculates roll-up score from scores of subcomponents, if possible -- if it
   * is not possible to compute the score, the score remains as it was.
   * 
   * @param scoreIndex index of item to roll up
   * @return true if the score was successfully rolled up, false otherwise
   */
  public boolean rollUpScore(int scoreIndex, Score[] scores,
      DeductionScore[] deductions, ScoreDescription[] sdesc) {

    boolean isTc = (sdesc == mainSdesc);
    ScoreDescription sd = sdesc[scoreIndex];
    int mode = pd.getScoreEntryMode();

    if (!sd.shouldRollUp(mode)) {
      trace(scoreIndex, "  Returned because of shouldRollUp() test.");
      return false;
    }
    if (sd.isAppraised(mode)) {
      trace(scoreIndex, "  Returned because of isAppraised() test.");
      return false;
    }

    // get the items to roll up
    int[] comprises = sdesc[scoreIndex].getComprises();

    if (comprises == null) {
      return false;
    }

    // if we are supposed to Import, just suck in the instant score

    if (sd.getRollUpMethod() == 13) {
      if (!instantScores[comprises[0]].isEntered()) {
        rollUpInstantScore(comprises[0]); // need to roll up ic score first
        if (!instantScores[comprises[0]].isEntered()) {
          trace(scoreIndex, "  Returning due to Import test.");
          return false; // oops, couldn't compute it either
        }
      }
    }
    // otherwise, make sure the subscores are computed
    else {
      if (sd.getRollUpMethod() != 16) {

        for (int i = 0; i < comprises.length; i++) {

          // deduction totals are always recomputed in detail mode
          boolean force = mode == 2
              && sdesc[comprises[i]].getRollUpMethod() == 16;

          int oldTracingIndex = -1;
          if (!scores[comprises[i]].isEntered() || force) { // need to roll up?

            // If subscore is appraised and does not yet have a total entered,
            // have it compute its total score.

            if (scores[comprises[i]] instanceof AppraisedScore) {
              AppraisedScore cs = (AppraisedScore) scores[comprises[i]];
              cs.computeTotal(); // force it to compute (or init) its total sub
              // score
              if (cs.isEntered()) { // did it succeed?
                continue;
              }
            }
            // subscore is NOT appraised -- check *with recursion* if we
            // can roll up the next level down.

            boolean status = rollUpScore(comprises[i], scores, deductions, sdesc);
            if (!status) {
              return false;
            }
          }
        }
      }
    }

    // all the subscores are available, so compute this score

    switch (sd.getRollUpMethod()) {
      case 1:
        trace(scoreIndex, "  ROLLUP_ADD");
        scores[scoreIndex].initializeForAdd();
        for (int i = 0; i < comprises.length; i++) {
          scores[scoreIndex].addValue(scores[comprises[i]].getValue(sdesc[comprises[i]],
              mode, isTc));
        }
        scores[scoreIndex].round();
        break;

      case 2:
        trace(scoreIndex, "  ROLLUP_SUB");
        scores[scoreIndex].setValueNoRound(scores[comprises[0]].getValue(sdesc[comprises[0]], mode, isTc));
        scores[scoreIndex].subtractValue(scores[comprises[1]].getValue(sdesc[comprises[1]], mode, isTc));
        scores[scoreIndex].round();
        break;

      case 3:
        trace(scoreIndex, "  ROLLUP_SCALE");
        scores[scoreIndex].setValueNoRound(scores[comprises[0]].getValue(sdesc[comprises[0]], mode, isTc));
        scores[scoreIndex].multiplyValue(sd.getScaleFactor());
        scores[scoreIndex].round();
        break;

      case 4:
      case 21:
        trace(scoreIndex, "  ROLLUP_CONST_MULT");
        scores[scoreIndex].setValueNoRound(scores[comprises[0]].getValue(sdesc[comprises[0]], mode, isTc));
        if (sd.getRollUpMethod() == 21) {
          scores[scoreIndex].limit(sd.getScaleValue());
        }
        scores[scoreIndex].multiplyValue(sd.getScaleFactor());
        scores[scoreIndex].round();
        break;

      case 5:
      case 6:
      case 8:
        throw new Error(
            "Internal error:  ScoreDescription has unimplemented rollUpMethod.\n"
                + "Aborting application");

      case 7:
        trace(scoreIndex, "  ROLLUP_LOOKUP_LABEL");
        int labelIndex = pd.getLabelIndex(scores[comprises[0]].getValue());
        if (labelIndex == -1) { // score needed to do this is not yet computed
          return false;
        }
        scores[scoreIndex].setValue(scores[labelIndex].getValue(sdesc[labelIndex],
            mode, isTc));
        break;

      case 9:
        trace(scoreIndex, "  ROLLUP_MAXIMUM");
        scores[scoreIndex].setValue(-99999999.0); // comparison value
        for (int i = 0; i < comprises.length; i++) {
          scores[scoreIndex].computeMaximum(scores[comprises[i]], sdesc[comprises[i]],
              mode, isTc);
        }
        scores[scoreIndex].round();
        break;

      case 10:
        trace(scoreIndex, "  ROLLUP_MINIMUM");
        scores[scoreIndex].setValue(99999999.0); // comparison value
        for (int i = 0; i < comprises.length; i++) {
          scores[scoreIndex].computeMinimum(scores[comprises[i]], sdesc[comprises[i]],
              mode, isTc);
        }
        scores[scoreIndex].round();
        break;

      case 11:
        trace(scoreIndex, "  ROLLUP_MULTIPLY");
        scores[scoreIndex].setValue(1.0);
        for (int i = 0; i < comprises.length; i++) {
          scores[scoreIndex].multiplyValue(scores[comprises[i]].getValue(
              sdesc[comprises[i]], mode, isTc));
        }
        scores[scoreIndex].round();
        break;

      case 12:
        trace(scoreIndex, "  ROLLUP_DIVIDE");
        double divisor = scores[comprises[1]].getValue();
        if (divisor == 0.0) {
          scores[scoreIndex].setValue(0.000);
        } else {
          scores[scoreIndex].setValueNoRound(scores[comprises[0]].getValue(sdesc[comprises[0]],
              mode, isTc));
          scores[scoreIndex].divideValue(divisor);
        }
        scores[scoreIndex].round();
        break;

      case 13:
        trace(scoreIndex, "  ROLLUP_IMPORT");
        scores[scoreIndex].setValue(this.instantScores[comprises[0]].getValue());
        break;

      case 14:
        trace(scoreIndex, "  ROLLUP_CONSTANT");

        throw new Error("ROLLUP_CONSTANT isn't really a rollup method.");

      case 15:
        trace(scoreIndex, "  ROLLUP_LIMIT");
        scores[scoreIndex].setValueNoRound(scores[comprises[0]].getValue(sdesc[comprises[0]], mode, isTc));
        scores[scoreIndex].limit(sd.getScaleValue());
        scores[scoreIndex].round();
        break;

      case 16:
        trace(scoreIndex, "  ROLLUP_ADD_DEDUCTION");
        scores[scoreIndex].initializeForAdd(); // clear for action!

        // no deductions have been set

        if (deductions == null) {
          break;
        }

        for (int i = 0; i < comprises.length; i++) {
          int ci = comprises[i];

          // each deduction is rounded to 2 places before it is added
          BigDecimal bdded = BigDecimal.valueOf(determineDeduction(ci, comprises,
              scores[ci], deductions, sdesc, mode, isTc));
          Double ded = bdded.setScale(2, RoundingMode.HALF_UP)
              .doubleValue();

          scores[scoreIndex].addValue(ded);
        }
        scores[scoreIndex].round();
        break;

      case 17:
        trace(scoreIndex, "  ROLLUP_RANGE_TABLE_LOOKUP");
        double v = scores[comprises[0]].getValue(sdesc[comprises[0]], mode, isTc);
        scores[scoreIndex].setValue(sdesc[scoreIndex].getScoreByRangeLookup(v));
        break;

      case 18:
        trace(scoreIndex, "  ROLLUP_ABSOLUTE_DIFFERENCE");
        // Subtract smaller number from larger number
        if (scores[comprises[0]].getValue(sdesc[comprises[0]], mode, isTc) > scores[comprises[1]]
            .getValue(sdesc[comprises[1]], mode, isTc)) {
          scores[scoreIndex].setValueNoRound(scores[comprises[0]].getValue(sdesc[comprises[0]], mode, isTc));
          scores[scoreIndex].subtractValue(scores[comprises[1]].getValue(sdesc[comprises[1]], mode, isTc));
        } else {
          scores[scoreIndex].setValueNoRound(scores[comprises[1]].getValue(sdesc[comprises[1]], mode, isTc));
          scores[scoreIndex].subtractValue(scores[comprises[0]].getValue(sdesc[comprises[0]], mode, isTc));
        }
        scores[scoreIndex].round();
        break;
      case 19:
      case 22:
        trace(scoreIndex, "  ROLLUP_CONST_DIV");
        scores[scoreIndex].setValueNoRound(scores[comprises[0]].getValue(sdesc[comprises[0]], mode, isTc));
        if (sd.getRollUpMethod() == 22) {
          scores[scoreIndex].limit(sd.getScaleValue());
        }
        scores[scoreIndex].divideValue(sd.getScaleFactor());
        scores[scoreIndex].round();
        break;

      case 20:
        trace(scoreIndex, "  ROLLUP_ADD_ENTERED");
        scores[scoreIndex].initializeForAdd();
        for (int i = 0; i < comprises.length; i++) {
          scores[scoreIndex].addValue(scores[comprises[i]].getValue(sdesc[comprises[i]],
              mode, isTc, false));
        }
        scores[scoreIndex].round();
        break;

      case 23:
        trace(scoreIndex, "  ROLLUP_CONST_ADD");
        scores[scoreIndex].setValueNoRound(scores[comprises[0]].getValue(sdesc[comprises[0]], mode, isTc));
        scores[scoreIndex].addValue(sd.getScaleValue());
        scores[scoreIndex].round();
        break;

      case 24:
        trace(scoreIndex, "  ROLLUP_CONST_SUB");
        scores[scoreIndex].setValueNoRound(scores[comprises[0]].getValue(sdesc[comprises[0]], mode, isTc));
        scores[scoreIndex].subtractValue(sd.getScaleValue());
        scores[scoreIndex].round();
        break;

      default:
        throw new Error("Internal error:  ScoreDescription [" + scoreIndex + "/"
            + sdesc.length + "] has undefined rollUpMethod:"
            + sd.getRollUpMethod() + "\n" + "Aborting application");
    }
    scores[scoreIndex].setEntered(true);
    trace(scoreIndex, "  Leaving " + scoreIndex + " result= "
        + scores[scoreIndex].getDisplayValue());
    return true;
  }

  /**
   * Validate the team's scores. Check for constraint validators and sum validators.
   * 
   * 1) check any score constraints with itself 2) sum any validators range
   * validators
   * 
   * @return StringBuffer containing a description of a team score is invalid or
   *         ""
   */
  public StringBuffer validate() {
    StringBuffer messages = new StringBuffer();

    rollUpAllMainScores();
    rollUpAllInstantScores();

    messages.append(validate(mainSdesc, mainScores, true));
    messages.append(validate(instantSdesc, instantScores, false));
    return messages;
  }

  /**
   * Once an error message has been generated by ScoreDescription.validate, this
   * routine is called to give exception items a consistent appearance. Lines are
   * wrapped and all messages have the team number in front of them.
   * 
   * @param sd the ScoreDescription that emitted the error
   */
  private String formatValidateMessage(ScoreDescription sd, String msg, boolean isTc) {
    return formatValidateMessage(sd, msg, isTc, null);
  }

  private String formatValidateMessage(ScoreDescription sd, String msg, boolean isTc,
      Appraiser appr) {
    StringBuffer newMsg = new StringBuffer();

    newMsg.append("   " + getPassportString());
    newMsg.append(": ");
    newMsg.append(getSchool());
    if (appr != null) {
      newMsg.append(": Appraiser: " + appr.getId());
    }
    newMsg.append("\n");

    // replace all white space before doing anything
    msg = msg.replaceAll("\\s\\s*", " ");

    int start = 0;
    int end = 0;
    String indent = "   ";

    while ((end = msg.indexOf(" ", start + 72)) > 0) {
      newMsg.append(indent + msg.substring(start, end) + "\n");
      indent = "      ";
      start = end + 1;
    }

    newMsg.append(indent + msg.substring(start));
    newMsg.append("\n\n");

    return newMsg.toString();
  }

  private StringBuffer validate(ScoreDescription[] sdesc, Score[] scores,
      boolean isTc) {

    StringBuffer messages = new StringBuffer();

    ProbDiv pd = getProbDiv();
    Problem prob = pd.getProblem(isTc);

    int entryMode = pd.getScoreEntryMode();

    // Perform all field-by-field validations for each appraiser, then the
    // inter-score constraints, then the non-leaf range checks.

    for (int i = 0; i < sdesc.length; i++) {

      ScoreDescription sd = sdesc[i];
      Score score = scores[i];

      if (score instanceof AppraisedScore) { // Validate each appraiser's score

        Appraiser[] apprs = pd.getAppraisers(isTc);
        if (apprs != null) {
          for (int j = 0; j < apprs.length; j++) {
            StringBuffer msg = new StringBuffer();
            Score appScore = ((AppraisedScore) score).getScore(apprs[j]);
            if (appScore != null && appScore.isEntered()) {
              try {
                int status = sd.validate(appScore, i, msg, getProbDiv(),
                    prob.isUssMode() ? entryMode : 1);

                if (status == 3 && msg.length() > 0) {
                  messages.append(formatValidateMessage(sd, msg.toString(), isTc,
                      apprs[j]));
                }
              } catch (Exception e) {
                messages.append(formatValidateMessage(sd, e.toString(), isTc));
              }
            }
          }
        }

      }
    }
    for (int i = 0; i < sdesc.length; i++) {
      try {
        sdesc[i].validateInterScoreConstraint(i, scores, sdesc);
      } catch (InterScoreConstraintException isce) {
        messages.append(formatValidateMessage(sdesc[i], isce.getMessage(), isTc));
      }
    }

    for (int i = 0; i < sdesc.length; i++) {

      if (!sdesc[i].isLeaf(entryMode) && sdesc[i].wantsCheckNonLeafRange()) {
        if (scores[i] instanceof AppraisedScore) {
          throw new Error("Something that is not a leaf can't be an AppraisedScore");
        }
        if (scores[i].isEntered()) {
          StringBuffer msg = new StringBuffer();
          int status = sdesc[i].validate(scores[i], i, msg, getProbDiv(),
              isTc ? entryMode : 1);
          if (status == 3) {
            messages.append(formatValidateMessage(sdesc[i], msg.toString(), isTc));
          }
        }
      }
    }
    return messages;
  }

  /**
   * Return team's status.
   */
  public String getState() {
    return status.toString();
  }

  /**
   * Return team's status for display.
   */
  public String getLongState() {
    return status.toDisplayString();
  }

  /**
   * Set team's issue status.
   */
  public void setIssue(boolean teamChallenge, boolean state) {
    if (teamChallenge) {
      issueTC = state;
      updateField(TeamField.TC_ISSUE);
    } else {
      issueIC = state;
      updateField(TeamField.IC_ISSUE);
    }

    // an issue can also be cleared
    if (state) {
      pd.setIssue();
    } else {
      pd.scanForIssue();
    }
  }

  public final boolean isIssue() {
    return (issueTC || issueIC);
  }

  public boolean isIssue(boolean teamChallenge) {
    return teamChallenge ? issueTC : issueIC;
  }

  /**
   * Is the status OK?
   */
  public boolean statusOK() {
    return status == Status.OK;
  }

  /**
   * Is the status OK, or does the team have an issue?
   */
  private boolean statusEditable() {
    return status == Status.OK || isIssue();
  }

  /**
   * Set team's autoChecked status.
   */
  public void setAutoChecked(boolean v) {
    autoChecked = v;
  }

  /**
   * Return team's autoChecked status.
   */
  public boolean getAutoChecked() {
    return autoChecked;
  }

  /**
   * Compare two Teams by comparing the school, and then if needed, passport.
   * 
   * @param o
   * @return Position of Teams
   */
  @Override
  public int compare(Object o) {

    if (o == null) {
      return 1;
    }

    if (!(o instanceof Team)) {
      return 1;
    }

    Team t = (Team) o;
    String s = t.school;

    if (school == null) {

      if (s != null) {
        return -1;
      }

      // Both had not-yet-defined school names, so compare by team num.

      return Passport.compare(passport, t.passport);
    } else {
      if (s == null) {
        return 1;
      }
      return school.compareTo(s);
    }
  }

  /**
   * Return team's comments.
   */
  public String getComments() {
    if (comments == null) {
      return "";
    }
    return comments.toString();
  }

  /**
   * Append to team's comments
   */
  public void addComment(String msg) {

    if (msg == null) {
      return;
    }

    if (comments == null) {
      comments = new StringBuffer(msg);
      return;
    }

    if (comments.length() > 0) {
      comments.append('\n');
    }

    comments.append(msg);

  }

  /**
   * Replace team's comments
   */
  public void replaceComment(String msg) {

    if (msg == null) {
      return;
    }

    comments = new StringBuffer(msg);

  }

  /**
   * Does this team have any comments?
   */
  public boolean hasComments() {
    return comments != null;
  }

  /**
   * Get unique code for matching against other teams that may be similar
   * 
   * @return passport, problem code and division name combined
   */
  public String getCode() {
    StringBuffer buf = new StringBuffer();
    buf.append(passport.toString());
    buf.append(pd.getProblem().getCode());
    buf.append(pd.getDivision().getName());
    return buf.toString();
  }

  /**
   * Set up TeamKey member from the passport and problem code.
   */
  private final void calcTeamKey() {

    try {
      teamKey = new CTeamKey(passport.toString(), pd.getProblem().getCode());

    } catch (Exception e) {
      Catcher.getInstance().showDialogAndExit(e);
    }
  }

  /**
   * @see #calculateCheckDigits(Score[] scores, DeductionScore deds[], boolean)
   */
  public CRC32[] calculateCheckDigits(boolean isTC) {
    return calculateCheckDigits((isTC) ? mainScores : instantScores,
        (isTC) ? mainDeductions : instantDeductions, isTC);
  }

  /**
   * Calculate check digits for this team. Generates CRC values for all
   * appraiser score lines and the deduction line.
   * 
   * @param isTC true for a TC calculation, false for IC
   * @return CRC32[] CRC values for each appraiser
   */
  public CRC32[] calculateCheckDigits(Score[] scores, DeductionScore[] deds, boolean isTC) {

    int entryMode = pd.getScoreEntryMode();
    boolean isDetail = (entryMode == 2);

    CRC32[] crcs = null; // array of values to add in computing overall value
    if (isDetail) {

      Appraiser[] appraisers = pd.getSortedAppraisers(isTC);
      int appOffset = 2; // first current crc and deduction CRC
      crcs = new CRC32[appraisers.length + appOffset];

      //
      // Compute CRCs across each score line
      //
      if (appraisers.length > 0) {

        for (int i = 0; i < appraisers.length; i++) {

          int k = (i + appOffset);
          crcs[k] = new CRC32();
          for (int j = 0; j < scores.length; j++) {

            if (scores[j] instanceof AppraisedScore) {
              AppraisedScore as = (AppraisedScore) scores[j];
              Score s = as.getScore(appraisers[i]);
              if (s != null) {
                crcs[k].update(s.toCrcString().getBytes());
              }
            }
          }
        }
      }

      //
      // Sum up the deductions
      //
      crcs[1] = new CRC32();
      if (deds != null) {
        for (int j = 0; j < deds.length; j++) {
          if (deds[j] != null && deds[j].getValue() != 0.0) {
            crcs[1].update(deds[j].toCrcString().getBytes());
          }
        }
      }
    } else // not detail entry mode
    {
      crcs = new CRC32[1];
    }

    //
    // Total the scores no matter what scoring mode we are using
    //
    crcs[0] = new CRC32();
    ScoreDescription[] sdesc = isTC ? mainSdesc : instantSdesc;
    for (int i = 0; i < scores.length; i++) {
      if (sdesc[i].isAppraised(entryMode)) {
        crcs[0].update(new String(scores[i].toCrcString()).getBytes());
      }
    }

    //
    // Add up all the crcs
    //
    long crcsTotal = 0;
    for (int i = 0; i < crcs.length; i++) {
      crcsTotal += crcs[i].getValue();
    }

    //
    // Mix in challenge, team num and status in the mix as well.
    //
    crcs[0] = new CRC32();
    crcs[0].update(String.valueOf(crcsTotal).getBytes());
    crcs[0].update(pd.getShortName().getBytes());
    crcs[0].update(getPassport().toDigits().getBytes());
    crcs[0].update(getState().getBytes());
    return crcs;
  }

  /**
   * Check digits of the scores for one phase.
   */
  public String getCheckDigits(boolean isTC) {
    long crcTotal = 0;
    crcTotal = calculateCheckDigits(isTC)[0].getValue();
    CRC32 crc = new CRC32();
    crc.update(String.valueOf(crcTotal).getBytes());
    return Utils.makeCheckDigitsUnpadded(crc.getValue()); // computes check digits
  }

  /**
   * Produce checkdigits of team scores. This is a current representation of the
   * scores. The CRC will change when scores change.
   */
  public String getTeamCheckDigits(boolean pad) {
    long crcTotal = 0;
    crcTotal = calculateCheckDigits(true)[0].getValue();
    crcTotal += calculateCheckDigits(false)[0].getValue();
    CRC32 crc = new CRC32();
    crc.update(String.valueOf(crcTotal).getBytes());
    if (pad) {
      return Utils.makeCheckDigits(crc.getValue()); // computes check digits
    } else {
      return Utils.makeCheckDigitsUnpadded(crc.getValue()); // computes check digits
    }
  }

  /**
   * Produce checkdigits of team scores. This is a current representation of the
   * scores. The CRC will change when scores change.
   */
  public String getTeamCheckDigits() {
    return getTeamCheckDigits(true);
  }

  /**
   * Notify the field's proxy that a field of the team has been updated.
   * 
   * @param field the field that has been updated
   */
  public void updateField(TeamField field) {
    field.getProxy().notify(this, field);
  }

}
