package org.talsalor.scoring.scores;

import java.text.DecimalFormat;
import java.util.BitSet;

import org.dalvibex.calc.CalcEntry;
import org.dalvibex.swing.Catcher;
import org.dalvibex.text.DFormatCache;
import org.talsalor.scoring.AppraisedScore;
import org.talsalor.scoring.PrefName;
import org.talsalor.scoring.Prefs;
import org.talsalor.scoring.Score;
import org.talsalor.scoring.ScoreDescription;
import org.talsalor.scoring.ScoreDetail;

/**
 * This class contains a score value, its formatting and status, plus a
 * calculator tape if necessary. Each table cell contains a ScoreField with
 * the same information as the Score; they are separate objects.
 */
public class ScoreField {
  /**
   * Indexed by the bit constants below; isModifiableByUser reads bits 0 and 1 by number, so
   * renumbering MODIFIABLE or APPLICABLE must change it too.
   */
  private BitSet flags = new BitSet();
  private double scoreValue = -1;
  /**
   * Comes from DFormatCache; copies share the same instance.
   */
  private DecimalFormat dfmt = null;

  private Score score = null;
  private CalcEntry[] tape = null; // calculator tape if available
  private ScoreDetail detail = null; // score detail if available

  static final String NOT_APPL_STRING = "--";
  static final String NOT_ENTERED_STRING = "";
  static final String NO_APPR_STRING = "*NO APPR*";
  static final String MUST_MATCH_STRING = "*MUST EQ*";
  static final String INCOMPLETE_STRING = "*INC*";

  // Allowable values for the flags member
  private static final int MODIFIABLE = 0;
  private static final int APPLICABLE = 1;
  private static final int ENTERED = 2;
  private static final int ERROR_NO_APPR = 3;
  private static final int ERROR_MUST_MATCH = 4;
  private static final int ERROR_INCOMPLETE = 5;
  private static final int RENDER_BOLD = 6;
  private static final int CAN_CALCULATE = 7;
  private static final int HAS_PLUGIN = 8;
  private static final int IS_PERCENTAGE = 9;

  /** Creates an empty ScoreField with a value of 0. */
  public ScoreField() {
    // With every flag off the field is not applicable, so it shows NOT_APPL_STRING until flags are
    // set.
    flags.clear();
    scoreValue = 0;
    dfmt = DFormatCache.getDecimalFormat(4);
  }

  /**
   * Creates a new ScoreField for the given Score.
   *
   * @param  s  which Score to create the field for.
   */
  public ScoreField(final Score s) {
    flags.clear();
    // The format is set before setScore; s must not be null.
    dfmt = DFormatCache.getDecimalFormat(s.getNumDigits());
    setScore(s);
  }

  /**
   * Creates a new ScoreField for the given Score.
   *
   * @param  s  which Score to create the field for.
   * @param  numDigits  what format for the Score.
   */
  public ScoreField(final Score s, final int numDigits) {
    flags.clear();
    dfmt = DFormatCache.getDecimalFormat(numDigits);
    setScore(s);
  }

  /**
   * Creates a new ScoreField for the given value.
   *
   * @param  scoreValue  the value to store.
   * @param  nbrDecimals  how many decimals of precision.
   */
  public ScoreField(final double scoreValue, final int nbrDecimals) {
    flags.clear();
    this.scoreValue = scoreValue;
    dfmt = DFormatCache.getDecimalFormat(nbrDecimals);
  }

  /**
   * Creates a new ScoreField for the given value.
   *
   * @param  nbrDecimals  how many decimals of precision.
   */
  public ScoreField(final int nbrDecimals) {
    flags.clear();
    scoreValue = 0;
    dfmt = DFormatCache.getDecimalFormat(nbrDecimals);
  }

  /**
   * Copy constructor.
   *
   * @param  sf  the original.
   */
  public ScoreField(final ScoreField sf) {
    copy(sf);
  }

  /**
   * Is this value modifiable? The actual modifiablity is determined
   * by <code>isModifiable() && isApplicable()</code>.
   *
   * @return  <code>true</code> if the field is modifiable, otherwise
   *        <code>false</code>.
   */
  public final boolean isModifiable() {
    return flags.get(MODIFIABLE);
  }

  /**
   * Sets the modifiable flag.
   *
   * @param  modifiable  the new state of the flag.
   */
  public final void setModifiable(final boolean modifiable) {
    flags.set(MODIFIABLE, modifiable);
  }

  /**
   * Should this field be rendered with bold text?
   *
   * @return  <code>true</code> if it should be rendered bold.
   */
  public final boolean shouldRenderBold() {
    return flags.get(RENDER_BOLD);
  }

  /**
   * Sets the rendering bold flag.
   *
   * @param  bold  the new state of the flag.
   */
  public final void setRenderBold(final boolean bold) {
    flags.set(RENDER_BOLD, bold);
  }

  /**
   * Is the field applicable? A field is applicable if it can possibly
   * contain a number.
   *
   * @return  <code>true</code> if the field is applicable.
   */
  public final boolean isApplicable() {
    return flags.get(APPLICABLE);
  }

  /**
   * Sets the applicability flag.
   *
   * @param  applicable  the new state of the flag.
   */
  public final void setApplicable(final boolean applicable) {
    flags.set(APPLICABLE, applicable);
  }

  /**
   * Has the field been entered? A field is entered if it currently
   * contains something besides <code>NOT_ENTERED_STRING</code>.
   *
   * @return  <code>true</code> if the field has been entered.
   */
  public final boolean isEntered() {
    return flags.get(ENTERED);
  }

  /**
   * Sets the 'entered' flag. If the value is set to <code>false</code>
   * the numerical value of the field is also set to 0.
   *
   * @param  entered  the new state of the flag.
   */
  public final void setEntered(final boolean entered) {
    flags.set(ENTERED, entered);
    if (!entered) {
      scoreValue = 0;
    }
  }

  /**
   * Has the calculator been used for this field. A field is calculated
   * iff <code>tape != null</code>
   *
   * @return  <code>true</code> if the field has been calculated.
   */
  public final boolean isCalculated() {
    return (tape != null);
  }

  /**
   * Gets the tape.
   *
   * @return  the tape
   */
  public CalcEntry[] getTape() {
    return tape;
  }

  /**
   * Sets the tape.
   *
   * @param  entries  the new tape
   */
  public void setTape(final CalcEntry[] entries) {
    tape = entries;
  }

  /**
   * Can this field have a calculation done on it?
   *
   * @return  <code>true</code> if the field can be calculated.
   */
  public final boolean canCalculate() {
    return flags.get(CAN_CALCULATE);
  }

  /**
   * Sets the can-calculate flag.
   *
   * @param  calculated  the new state of the flag.
   */
  public final void setCanCalculate(final boolean calculated) {
    flags.set(CAN_CALCULATE, calculated);
  }

  /**
   * Is this a percentage value?
   *
   * @return  <code>true</code> if the value is a percentage.
   */
  public final boolean isPercentage() {
    return flags.get(IS_PERCENTAGE);
  }

  /**
   * Sets the percentage flag.
   *
   * @param  percentage  the new state of the flag.
   */
  public final void setPercentage(final boolean percentage) {
    flags.set(IS_PERCENTAGE, percentage);
  }

  /**
   * Does the criteria have a plugin available?
   *
   * @return  <code>true</code> if there is a plugin available.
   */
  public final boolean hasPlugin() {
    return flags.get(HAS_PLUGIN);
  }

  /**
   * Sets the plugin flag.
   *
   * @param  hasPlugin  the new state of the flag.
   */
  public final void setPlugin(final boolean hasPlugin) {
    flags.set(HAS_PLUGIN, hasPlugin);
  }

  /**
   * Is the score value incomplete? The argument is not used.
   *
   * @param  incomplete  ignored.
   *
   * @return  <code>true</code> if the incomplete flag is set.
   */
  public final boolean isIncomplete(final boolean incomplete) {
    return flags.get(ERROR_INCOMPLETE);
  }

  /**
   * Sets the incomplete flag.
   *
   * @param  incomplete  the new state of the flag.
   */
  public final void setIncomplete(final boolean incomplete) {
    flags.set(ERROR_INCOMPLETE, incomplete);
  }

  /**
   * Get the score value.
   *
   * @return the score value.
   */
  public double getScoreValue() {
    return scoreValue;
  }

  /**
   * Sets the score value.
   *
   * @param  num  the new value.
   */
  public void setScoreValue(final double num) {
    // Clears detail so the value is no longer tied to plugin data; error flags stay as they are.
    scoreValue = num;
    setEntered(true);
    detail = null;
  }

  /**
   * Sets the score value.
   *
   * @param  str  the new value.
   */
  public void setScoreValue(final String str) {
    try {
      // parse reads the longest leading number, so "12abc" stores 12; empty or non-numeric text
      // throws and is ignored, leaving value, flags and detail unchanged.
      scoreValue = dfmt.parse(str).doubleValue();
      setEntered(true);
      detail = null;
    }
    catch (final Exception e) {
      // unparsable input is ignored
    }
  }

  /**
   * Sets the Score value.
   *
   * @param  s  the new Score.
   */
  public void setScore(final Score s) {
    // Only percentage, entered, incomplete and the two appraisal error flags change here;
    // modifiable, applicable, bold, can-calculate and plugin flags keep their earlier state.
    score = s;
    scoreValue = s.getValue();
    tape = s.getTape();
    setPercentage(s.isPercentage());
    // Order matters: a score not entered zeroes the value just read, and plugin data below then
    // replaces it with its calculated value.
    setEntered(s.isEntered());
    if (s.getPluginData() != null) {
      setPluginData(s.getPluginData());
    }
    else {
      detail = null;
      setIncomplete(false);
    }

    if (s instanceof AppraisedScore) {
      final AppraisedScore as = (AppraisedScore)s;
      if (as.hasError()) {
        final int asError = as.getErrorType();

        // Error type 1 sets only MUST_MATCH and 0 only NO_APPR; any other type clears both.
        if (asError == 1) {
          flags.set(ERROR_MUST_MATCH);
        }
        else {
          flags.clear(ERROR_MUST_MATCH);
        }

        if (asError == 0) {
          flags.set(ERROR_NO_APPR);
        }
        else {
          flags.clear(ERROR_NO_APPR);
        }
      }
      else {
        flags.clear(ERROR_NO_APPR);
        flags.clear(ERROR_MUST_MATCH);
        // Scaling applies only when isTc is false. With value 8 and scale factor 2.5, method 4
        // gives 20 and method 19 gives 3.2; updateScore writes this scaled value back to a Score.
        if (!as.isTc()) {
          final ScoreDescription sdesc = as.getSdesc();
          if (sdesc.getRollUpMethod() == 4) {
            scoreValue *= sdesc.getScaleFactor();
          }
          else if (sdesc.getRollUpMethod() == 19) {
            scoreValue /= sdesc.getScaleFactor();
          }
        }
      }
    }
    else {
      flags.clear(ERROR_NO_APPR);
      flags.clear(ERROR_MUST_MATCH);
    }
  }

  /**
   * Determines if this entry is modifiable by the user. This is true iff:
   * <ol>
   *   <li><code>flags.get(MODIFIABLE) == true</code></li>
   *   <li><code>flags.get(APPLICABLE) == true</code></li>
   *   <li><code>tape == null</code></li>
   *   <li><code>detail == null</code></li>
   * </ol>
   *
   * @return  <code>true</code> iff the score field is modifiable.
   */
  public final boolean isModifiableByUser() {
    // Bits 0 and 1 are MODIFIABLE and APPLICABLE.
    return flags.get(0) && flags.get(1) && (tape == null) && (detail == null);
  }

  /**
   * Copies all fields from another ScoreField.
   *
   * @param  sf  the ScoreField to copy from.
   */
   public void copy(final ScoreField sf) {
    // Without this check, clearing the flags would wipe the bits a self-copy is about to read.
    if (this != sf) {
      flags.clear();
      // or() after clear() gives an exact copy of the bits without sharing the BitSet.
      flags.or(sf.flags);
      scoreValue = sf.scoreValue;
      dfmt = sf.dfmt;
      // The tape array is shared, not copied; the Score reference is not copied at all.
      tape = sf.tape;
      if (sf.detail == null) {
        detail = null;
      }
      else {
        // setPluginData recomputes value, entered and incomplete from the detail, overriding what
        // was copied above.
        setPluginData(sf.detail);
      }
    }
  }

  /**
   * Copies it's information back into the Score.
   *
   * @param  s  the Score to update with data from this object.
   */
  public void updateScore(final Score s) {
    // Tape, detail, applicability and error flags are not written back.
    s.setValue(this.scoreValue);
    s.setEntered(isEntered());
    s.setModifiable(this.isModifiable());
    s.setPercentageFlag(this.isPercentage());
  }

  /**
   * Returns the score value, formated correctly, as a string.
   *
   * @return  the string.
   */
  public String getDisplayValue() {
    // Checked in this order, so an incomplete field shows INCOMPLETE_STRING even when it is also
    // not applicable or not entered.
    if (flags.get(ERROR_INCOMPLETE)) {
      return ScoreField.INCOMPLETE_STRING;
    }
    if (flags.get(ERROR_MUST_MATCH)) {
      return ScoreField.MUST_MATCH_STRING;
    }
    if (flags.get(ERROR_NO_APPR)) {
      return ScoreField.NO_APPR_STRING;
    }
    if (!isApplicable()) {
      return ScoreField.NOT_APPL_STRING;
    }
    if (!isEntered()) {
      return ScoreField.NOT_ENTERED_STRING;
    }
    return dfmt.format(scoreValue);
  }

  /**
   * Formats the score value according to the internal DecimalFormat object.
   *
   * @param  value  the score value to format.
   *
   * @return  a string containing the formated value.
   */
  public String formatValue(final double value) {
    return dfmt.format(value);
  }

  /**
   * Return the score value, formatted for the magic number of decimals.
   *
   * @return  the value as a string.
   */
  @Override
  public String toString() {
    return getDisplayValue();
  }

  /** @return  the fields of the ScoreField formatted in a human readable form. */
  public String toDebugString() {
    final StringBuffer buf = new StringBuffer("ScoreField[");
    buf.append("scoreValue=");
    buf.append(dfmt.format(scoreValue));
    buf.append(", mod=");
    buf.append(String.valueOf(isModifiable()));
    buf.append(", appl=");
    buf.append(String.valueOf(isApplicable()));
    buf.append(", entered=");
    buf.append(String.valueOf(isEntered()));
    buf.append(", bold=");
    buf.append(String.valueOf(shouldRenderBold()));
    buf.append(", calc=");
    buf.append(String.valueOf(canCalculate()));
    buf.append(", plugin=");
    buf.append(String.valueOf(hasPlugin()));
    buf.append(", percentage=");
    buf.append(String.valueOf(isPercentage()));
    buf.append(']');
    return buf.toString();
  }

  @Override
  public int hashCode() {
    // Built from toDebugString, which covers the value and seven flags but not the error flags,
    // tape or detail.
    return toDebugString().hashCode();
  }

  /**
   * Checks to see if two ScoreField objects are the same.
   *
   * @param  f  the field to compare with.
   *
   * @return  <code>true</code> iff the two fields are equal.
   */
  public boolean equals(final ScoreField f) {
    // Compares flags and value only; format, tape, detail and Score are ignored.
    return flags.equals(f.flags) && scoreValue == f.scoreValue;
  }

  /**
   * Should we display the calculator or plugin indicator? Indicator exists
   * iff:
   * <ul>
   *   <li><code>isCalculated() == true</code></li>
   *   <li><code>canCalculate() == true</code> &amp;&amp;
   *       <code>Prefs.getBooleanProperty(PrefName.CALCULATOR_ENABLED)
   *       == true</code></li>
   *   <li><code>hasPluginData() == true</code></li>
   *   <li><code>hasPlugin() == true</code> &amp;&amp;
   *       <code>Prefs.getBooleanProperty(PrefName.PLUGINS_ENABLED) == true</code></li>
   * </ul>
   *
   * @return  <code>true</code> if there's an indicator to show.
   */
  public boolean shouldShowIndicator() {
    // A tape or plugin data shows the indicator whatever the preferences say; the preferences only
    // gate fields that can calculate or have a plugin but have not used it.
    return this.isCalculated() ||
           (this.canCalculate() &&
            Prefs.getBooleanProperty(PrefName.CALCULATOR_ENABLED)) ||
           this.hasPluginData() ||
           (this.hasPlugin() &&
            Prefs.getBooleanProperty(PrefName.PLUGINS_ENABLED));
  }

  /**
   * Does this field have detailed scoring information.
   *
   * @return  <code>true</code> iff it has detail.
   */
  public boolean hasPluginData() {
    return detail != null;
  }

  /**
   * Gets the plugin data for this field.
   *
   * @return  the data.
   */
  public ScoreDetail getPluginData() {
    return detail;
  }

  /**
   * Sets the plugin data for this field.
   *
   * @param  sd  the data.
   */
  public void setPluginData(final ScoreDetail sd) {
    // Null or empty data clears the entry: value 0, not entered, not incomplete.
    if (sd == null || sd.isEmpty()) {
      detail = null;
      scoreValue = 0;
      setEntered(false);
      setIncomplete(false);
    }
    else {
      try {
        // A fresh instance of the same class gets a copy, so later changes to sd do not reach this
        // field.
        detail = ScoreDetail.createInstance(sd.getClass());
        detail.copy(sd);
        scoreValue = sd.calculateScoreValue();
        setEntered(true);
        // Incomplete data still counts as entered, but displays INCOMPLETE_STRING.
        setIncomplete(!sd.isValidAndComplete());
      }
      catch (final Exception e) {
        // On failure the error dialog is shown and the field is reset as for empty data.
        Catcher.getInstance().showDialog(e);
        detail = null;
        scoreValue = 0;
        setIncomplete(false);
        setEntered(false);
      }
    }
  }
}
