package org.talsalor.scoring;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.dalvibex.calc.CalcEngine;
import org.dalvibex.calc.CalcEntry;
import org.dalvibex.miniXML.Attribute;
import org.dalvibex.miniXML.Tag;
import org.dalvibex.miniXML.XMLException;
import org.dalvibex.swing.Catcher;
import org.dalvibex.text.DFormatCache;
import org.dalvibex.util.ValueParser;

/**
 * The Score is the basic storage element for score data. Values stored in
 * Score may have no entered score among other values. A Score object that does
 * not have a score value entered will report NOT_ENTERED_DISPLAY on its default
 * toString() representation. This is largely to aid in the UI.
 */
public class Score {
   protected double value = 0;
   protected DecimalFormat df = null;
   protected ScoreDetail plugin; // may be null
   /**
    * Packed state: bits 0-3 hold the digit count, bits 4-7 the rounding mode, bits 8-11 the
    * rounding base, and bits 16, 17, 18 and 20 hold the entered, modifiable, plugin and percentage
    * flags.
    */
   private int numDigitsAndFlags = 0;
   private CalcEntry[] calculatorTape = null;

   public enum DeductionType {
      /**
       * Each constant's text is what toString() returns.
       */
      POINTS("Pts"), PERCENT("%");
      
      private String display;
      
      DeductionType(String display) {
         this.display = display;
      }
      
      public String toString() {
         return this.display;
      }
   }
   
   /**
    * Constructs an entered score with 2 digits, half-up rounding (mode 0) and
    * decimal rounding base.
    */
   public Score(double value) {
      // Uses 2 digits, half-up rounding and base 10.
      this(value, 2, 0, 10);
   }
   
   /**
    * @param val
    *           Score value to use
    * @param digits
    *           Number of digits of precision to store
    * @param mode
    *           Rounding method (0 = half up, 1 = floor, 2 = ceiling)
    * @param base
    *           Rounding base (e.g. 10 = decimal, 2 = binary)
    */
   public Score(double val, int digits, int mode, int base) {
      setEntered(true);
      this.df = DFormatCache.getDecimalFormat(digits);
      // Mode and base are stored before setNumDigits because setNumDigits re-rounds an entered
      // value using the stored mode and base.
      setRoundingInfo(mode, base);
      setNumDigits(digits);
      setModifiable(true);
      this.value = round(val, getNumDigits(), mode, base);
      setEntered(true);
   }

   /**
    * Constructs an empty score of the specified precision.
    * 
    * @param digits
    *           Number of digits after decimal point to display
    */
   public Score(int digits, int roundingMode, int roundingBase) {
      this(0.0, digits, roundingMode, roundingBase);
      // Clears the value, tape and plugin that the delegated constructor left.
      setEntered(false);
      setModifiable(true);
   }

   /**
    * Central benefit to this is that the capabilities of Score are never
    * accidentally reduced by accidental use of an empty constructor.
    */
   private Score() {
      throw new Error("Don't EVER use empty Score() constructor!");
   }

   /**
    * Copy constructor
    */
   public Score(Score v) {
      copy(v);
   }

   /**
    * Retrieve the number of digits used when convering this score to a string.
    */
   public final int getNumDigits() {
      return (this.numDigitsAndFlags & NUM_DIGITS_MASK) >> NUM_DIGITS_OFF;
   }

   /**
    * @param v
    *           Set number of digits displayed by toString().
    */
   public void setNumDigits(int v) {
      // Digit counts above 15 do not fit in the 4-bit field.
      if (v > NUM_DIGITS_MASK) {
         throw new Error("Num digits > " + NUM_DIGITS_MASK + " not supported.");
      }
      // The digit bits are cleared first, so adding the shifted value acts as a bitwise OR for
      // 0..15.
      this.numDigitsAndFlags = (this.numDigitsAndFlags & ~NUM_DIGITS_MASK)
            + (v << NUM_DIGITS_OFF);
      this.df = DFormatCache.getDecimalFormat(v);
      // Only an entered value is re-rounded to the new digit count. An unentered value stays 0.
      if (isEntered()) {
         this.value = round(this.value, v, this.getRoundingMode(),
               this.getRoundingBase());
      }
   }

   protected void setRoundingInfo(int roundingMode, int roundingBase) {
      setRoundingMode(roundingMode);
      setRoundingBase(roundingBase);
   }

   /**
    * Rounding base (10 = decimal, 2 = binary) for stored in the score.
    */
   public void setRoundingBase(int v) {
      // Bases above 15 do not fit in the 4-bit field.
      if (v > (ROUNDING_BASE_MASK >> ROUNDING_BASE_OFF)) {
         throw new Error("Rounding base > "
               + (ROUNDING_BASE_MASK >> ROUNDING_BASE_OFF) + " not supported.");
      }
      this.numDigitsAndFlags = (this.numDigitsAndFlags & ~ROUNDING_BASE_MASK)
            + (v << ROUNDING_BASE_OFF);
   }

   /**
    * Rounding mode approach for this score (0 = half up, 1 = floor,
    * 2 = ceiling).
    */
   public void setRoundingMode(int v) {
      // Any mode from 0 to 15 can be stored, but round() accepts only 0, 1 and 2 and throws for
      // the others when it is called.
      if (v > (ROUNDING_MODE_MASK >> ROUNDING_MODE_OFF)) {
         throw new Error("Rounding mode > "
               + (ROUNDING_MODE_MASK >> ROUNDING_MODE_OFF) + " not supported.");
      }
      this.numDigitsAndFlags = (this.numDigitsAndFlags & ~ROUNDING_MODE_MASK)
            + (v << ROUNDING_MODE_OFF);
   }

   public final int getRoundingMode() {
      return (this.numDigitsAndFlags & ROUNDING_MODE_MASK) >> ROUNDING_MODE_OFF;
   }

   public final int getRoundingBase() {
      int p = (this.numDigitsAndFlags & ROUNDING_BASE_MASK) >> ROUNDING_BASE_OFF;
      // A stored base of 0 reads back as 10, so a score whose base bits were never set rounds in
      // decimal.
      if (p == 0) {
         return 10;
      }
      return p;
   }

   /**
    * copy method for score
    * 
    * @param s
    *           Score to copy.
    */
   public void copy(Score s) {
      // setNumDigits also sets df, which a copy-constructed score needs before any formatting.
      this.setNumDigits(s.getNumDigits());
      this.setModifiable(s.isModifiable());
      this.setRoundingInfo(s.getRoundingMode(), s.getRoundingBase());
      this.setPluginFlag(s.isPluginAvailable());
      this.setPercentageFlag(s.isPercentage());
      // The tape takes precedence over a plugin, and a plugin over a plain value. Both setTape and
      // setPluginData recompute the value instead of copying it. Only the plain case copies the
      // value raw, without rounding.
      if (s.calculatorTape != null) {
         this.setTape(s.calculatorTape);
         this.plugin = null;
      } else if (s.plugin != null) {
         this.calculatorTape = null;
         this.setPluginData(s.plugin);
      } else {
         this.calculatorTape = null;
         this.plugin = null;
         this.value = s.value;
      }
      // This runs last. If the source is unentered, setEntered(false) clears the value, tape and
      // plugin that were just set.
      this.setEntered(s.isEntered());
   }

   public boolean equals(Object o) {
      // With no description, the raw stored values are compared.
      return this.equals(o, null, 1, 1, true);
   }

   /**
    * Compares the rounded values of two scores, both scaled by the given score
    * description and entry modes.
    */
   public boolean equals(Object o, ScoreDescription sd, int thisMode,
         int otherMode, boolean isTc) {
      if (!(o instanceof Score)) {
         return false;
      }
      Score s = (Score) o;
      // Two unentered scores are equal whatever their digits or rounding. Otherwise mode and base
      // must match, and each value is rounded to its own digit count before an exact double
      // comparison.
      if (!s.isEntered() && !isEntered()) {
         return true;
      }
      if (s.isEntered() != isEntered()) {
         return false;
      }
      if ((s.getRoundingMode() != this.getRoundingMode())
            || (s.getRoundingBase() != this.getRoundingBase())) {
         return false;
      }
      return (round(s.getValue(sd, otherMode, isTc), s.getNumDigits(),
            s.getRoundingMode(), s.getRoundingBase()) == round(this.getValue(
            sd, thisMode, isTc), this.getNumDigits(), this.getRoundingMode(),
            this.getRoundingBase()));
   }

   /**
    * An empty string marks the score unentered. Non-numeric text throws NumberFormatException from
    * the Double constructor, and a null string throws NullPointerException.
    */
   public void parse(String s) throws Exception {
      if (0 == s.length()) {
         this.setEntered(false); // or set to default?
         return;
      }
      Double v = new Double(s);
      this.setValue(v);
   }

   public double getValue() {
      return value;
   }

   /**
    * This method is the definitive source of values and alllows external
    * controller of how values will be modified.
    */
   public double getValue(ScoreDescription sdesc, int entryMode, boolean isTc) {
      return this.getValue(sdesc, entryMode, isTc, true);
   }

   public double getValue(ScoreDescription sdesc, int entryMode, boolean isTc,
         boolean multiplyDivideNow) {
      if (sdesc == null) {
         return this.getValue();
      }
      return scaleUss(value, sdesc, entryMode, isTc, multiplyDivideNow);
   }

   public static double scaleUss(double value, ScoreDescription sdesc,
         int entryMode, boolean isTc) {
      return scaleUss(value, sdesc, entryMode, isTc, true);
   }

   /**
    * ONLY LEAF SCORE ITEMS SHOULD BE SEEN HERE!!!!!!! static, so allows easy
    * 'what if calculations'. All value adjustment is done in this routine.
    * Values are only adjusted in entry mode 2; other modes return the raw
    * value.
    */
   public static double scaleUss(double value, ScoreDescription sdesc,
         int entryMode, boolean isTc, boolean multiplyDivideNow) {
      // Only entry mode 2 changes the value. Every other mode returns the input unrounded.
      if (entryMode != 2) {
         return value;
      }

      // A zero value returns before any scaling or rounding, so no division is done for it.
      if (value == 0) {
         return 0; // should avoid divide by zero below
      }

      int rollUpMethod = sdesc.getRollUpMethod();

      // Roll-up methods 21 and 22 cap the leaf value at the scale value
      if (multiplyDivideNow) {
         if (sdesc.isLeaf(entryMode)) {
            if (rollUpMethod == 21 || rollUpMethod == 22) {
               value = Math.min(value, sdesc.getScaleValue());
            }

         }
      }

      // Roll-up methods 4 and 21 multiply by the scale factor, 19 and 22
      // divide by it
      if (multiplyDivideNow) {
         if (sdesc.isLeaf(entryMode)) {
            if (rollUpMethod == 4 || rollUpMethod == 21) {
               value *= sdesc.getScaleFactor();
            }
         }

         if (multiplyDivideNow) {
            if (sdesc.isLeaf(entryMode)) {
               if (rollUpMethod == 19 || rollUpMethod == 22) {
                  value /= sdesc.getScaleFactor();
               }
            }
         }
      }
      // if USS, then raw scores must be divided by the uss scale (not for
      // roll-up method 4)
      double maxScore = sdesc.getMaxScore();
      // A max score of -1 means no maximum, and USS scaling is then skipped. The cap is applied
      // after the division by the USS scale.
      if ((maxScore != -1) && (sdesc.getProblem().isUssMode())
            && (rollUpMethod != 4)) {
         // Apply uss scaling; this may divide by zero if the uss scale is 0
         double v = value
               / sdesc.getUssScale(entryMode);
         if (maxScore < v) {
            // Apply cap, so is new max score that uss value
            v = maxScore;
         }

         // Both exits round with the description's digits, mode and base, not the score's own
         // settings.
         return (round(v, sdesc.getFractionalDigits(), sdesc.getRoundingMode(),
               sdesc.getRoundingBase()));
      }

      return (round(value, sdesc.getFractionalDigits(), sdesc.getRoundingMode(),
            sdesc.getRoundingBase()));
   }

   /**
    * Returns this score.
    */
   public Score getScore() {
      return this;
   }

   /**
    * Returns the formatted value of this score, or NOT_ENTERED_DISPLAY if the
    * score has not been entered.
    */
   public String getDisplayValue() {
      return toString();
   }

   public void setValue(double v) {
      this.value = round(v, this.getNumDigits(), this.getRoundingMode(), this
            .getRoundingBase());
      setEntered(true);
   }

   public void setValueNoRound(double v) {
      this.value = v;
      setEntered(true);
   }

   /**
    * Ensure that last stored value is zero and is game to increment.
    */
   public void initializeForAdd() {
      this.setValue(0);
   }

   /**
    * <code>addValue</code> - increment the score
    */
   public void addValue(double v) {
      // Unlike setValue, the arithmetic helpers do not round. An unentered score holds 0, so the
      // first add starts from 0.
      this.value += v;
      setEntered(true);
   }

   /**
    * Decrease this score value, marking it as entered. Not mean to be used a
    * sum that works the other way, but used when a deduction is to be taken off
    * of a value.
    */
   public void subtractValue(double v) {
      this.value -= v;
      setEntered(true);
   }

   public void multiplyValue(double v) {
      this.value *= v;
      setEntered(true);
   }

   public void maximizeIfNotZero(double v) {
      // Only a non-zero value is raised, so a zero or unentered score stays as it is.
      if (this.value != 0 && this.value < v) {
         this.value = v;
         setEntered(true);
      }
   }

   /**
    * Compares the raw values of two scores, returning -1, 0 or 1.
    */
   public int compareTo(Score s) {
      // Compares raw values and ignores the entered state. A NaN difference compares as 0.
      double comp = doubleCompare(s);
      if (comp < 0) {
         return -1;
      }
      if (comp > 0) {
         return 1;
      }
      return 0;
   }

   public double doubleCompare(Score s) {
      return this.value - s.value;
   }

   public int compareTo(double v) {
      double comp = this.value - v;
      if (comp < 0) {
         return -1;
      }
      if (comp > 0) {
         return 1;
      }
      return 0;
   }

   /**
    * <code>computeMaximum</code> Computes the maximum value found between this
    * value and the passed score and then sets that value (replaces).
    */
   public void computeMaximum(Score s) {
      if (!s.isEntered()) { // do nothing
         return;
      }
      if (!this.isEntered()) { // just set
         this.setValue(s.getValue());
         return;
      }
      this.setValue(Math.max(this.value, s.value));
   }

   /**
    * <code>computeMinimum</code> Computes the minimum value found between this
    * value and the passed score and then sets that value (replaces).
    */
   public void computeMinimum(Score s) {
      if (!s.isEntered()) { // do nothing
         return;
      }
      if (!this.isEntered()) { // just set
         this.setValue(s.getValue());
         return;
      }
      this.setValue(Math.min(this.value, s.value));
   }

   /**
    * Computes the maximum value found between this value and the passed score
    * and then sets that value (replaces).
    */
   public void computeMaximum(Score s, ScoreDescription sdesc, int entryMode,
         boolean isTc) {
      if (!s.isEntered()) { // do nothing
         return;
      }
      if (!this.isEntered()) { // just set
         this.setValue(s.getValue(sdesc, entryMode, isTc));
         return;
      }
      // The raw stored value of this score is compared with the scaled value of s.
      this.setValue(Math.max(this.value, s.getValue(sdesc, entryMode, isTc)));
   }

   /**
    * Computes the minimum value found between this value and the passed score
    * and then sets that value (replaces).
    */
   public void computeMinimum(Score s, ScoreDescription sdesc, int entryMode,
         boolean isTc) {
      if (!s.isEntered()) { // do nothing
         return;
      }
      if (!this.isEntered()) { // just set
         this.setValue(s.getValue(sdesc, entryMode, isTc));
         return;
      }
      this.setValue(Math.min(this.value, s.getValue(sdesc, entryMode, isTc)));
   }

   /**
    * Divide the value stored by this divisor (existing value / this arg) and
    * sets the result to entered
    * 
    * @param v
    *           Divisor
    */
   public void divideValue(double v) {
      // A zero divisor follows double rules and gives an infinite or NaN value.
      this.value = this.value / v;
      setEntered(true);
   }

   public void resetDigits(int digits) {
      this.setNumDigits(digits);
   }

   private static final int NUM_DIGITS_MASK = 0xf; // Bottom four bits specify
                                                   // the number of digits
                                                   // after the decimal point.
                                                   // Ranges from 0 to 15.
   private static final int NUM_DIGITS_OFF = 0;
   private static final int ROUNDING_MODE_MASK = 0xf0; // Next four bits
                                                       // specifying rounding
                                                       // method. Ranges
                                                       // from 0-15.
   private static final int ROUNDING_MODE_OFF = 4;
   private static final int ROUNDING_BASE_MASK = 0xf00; // Next four bits for
                                                        // rounding base. Ranges
                                                        // from 0-15.
   private static final int ROUNDING_BASE_OFF = 8;
   private static final int ENTERED_FLAG = 0x10000; // Bit specifying the
                                                    // entered state of the
                                                    // score.
   private static final int MODIFIABLE_FLAG = 0x20000; // Bit specifying the
                                                       // modiable state of the
                                                       // score.
   private static final int PLUGIN_FLAG = 0x40000; // Bit specifying whether
                                                   // this score uses plugins.
   private static final int PERCENTAGE_FLAG = 0x100000; // Bit specifying
                                                        // whether this score's
                                                        // default display is a
                                                        // percentage.
   public static final String NOT_ENTERED_DISPLAY = "";

   public void setEntered(boolean v) {
      if (this.isEntered() == v) { // no change
         return;
      }
      if (v) {
         this.numDigitsAndFlags |= ENTERED_FLAG;
      } else {
         // Leaving the entered state also discards the value, tape and plugin. Setting the same
         // state again returns early and changes nothing.
         this.numDigitsAndFlags &= ~ENTERED_FLAG;
         this.calculatorTape = null;
         this.value = 0.0;
         this.plugin = null;
      }
   }

   public boolean isEntered() {
      return ((this.numDigitsAndFlags & ENTERED_FLAG) == ENTERED_FLAG);
   }

   /**
    * Whether a score has been entered. Subclasses may override this to differ
    * from isEntered, which is used in the Score class internally.
    */
   public boolean hasEnteredScore() {
      return (this.isEntered());
   }

   /**
    * The concept of isDefault() is that, for Score, if not modified, then score
    * item is not marked as defauult, so not flagged to be saved.
    */
   public boolean isDefault(double v) {
      // An unentered score always counts as default, whatever v is.
      return (!this.isEntered() || this.value == v);
   }

   /**
    * Returns String representation of the Score, scaled by the given score
    * description and entry mode.
    */
   public String toString(ScoreDescription sdesc, int entryMode, boolean isTc) {
      if (!this.isEntered()) {
         return NOT_ENTERED_DISPLAY;
      }
      return df.format(getValue(sdesc, entryMode, isTc));
   }

   /**
    * Returns String representation of the score, ignoring the USS modificiations
    * (for printing purposes).
    */
   public String toString() {
      // Unlike toString(ScoreDescription, int, boolean), no USS scaling is applied.
      if (!this.isEntered()) {
         return NOT_ENTERED_DISPLAY;
      }
      return df.format(this.value);
   }

   /**
    * If this score was the product of a calculator or a plugin, then the actual
    * value of the calculator tape or the data from a plugin must be stored.
    * Otherwise, the basic concept is to store the formatted value to the score
    * tag.
    */
   public Object createValue() {
      // A tape is stored as calcentry tags and a plugin as its tag data. Only a plain score stores
      // its formatted text.
      if (this.calculatorTape != null) {
         List<Tag> list = new ArrayList<Tag>();
         for (int i = 0; i < this.calculatorTape.length; i++) {
            list.add(this.calculatorTape[i].createTag());
         }
         return list;
      }
      if (this.plugin != null) {
         return this.plugin.getTagData();
      }
      return toString();
   }

   /**
    * Formats the value with the score's number of digits, plus the entered
    * state.
    */
   public String toCrcString() {
      StringBuffer s = new StringBuffer();
      s.append("Score[");
      // The value is formatted even when unentered, in which case it is 0.
      s.append(this.df.format(this.value));
      s.append("]");
      if (this.isEntered()) {
         s.append(", entered");
      } else {
         s.append("not entered");
      }
      return (s.toString());
   }

   public String toDebugString() {
      StringBuffer s = new StringBuffer(toCrcString());
      if (this.isModifiable()) {
         s.append(", modifiable");
      }
      s.append(", digits: ");
      s.append(this.getNumDigits());
      s.append(", plugin=");
      s.append(String.valueOf(this.plugin));
      return (s.toString());
   }

   public boolean isModifiable() {
      return ((this.numDigitsAndFlags & MODIFIABLE_FLAG) == MODIFIABLE_FLAG);
   }

   public void setModifiable(boolean v) {
      if (v) {
         this.numDigitsAndFlags |= MODIFIABLE_FLAG;
      } else {
         this.numDigitsAndFlags &= ~MODIFIABLE_FLAG;
      }
   }

   /**
    * Set the bit denoting whether this score is automatically populated with
    * plugin data.
    */
   public void setPluginFlag(boolean v) {
      if (v) {
         this.numDigitsAndFlags |= PLUGIN_FLAG;
      } else {
         this.numDigitsAndFlags &= ~PLUGIN_FLAG;
      }
   }

   public boolean isPluginAvailable() {
      return ((this.numDigitsAndFlags & PLUGIN_FLAG) == PLUGIN_FLAG);
   }

   /**
    * Sets whether or not the score should be displayed as a percentage by
    * default.
    */
   public void setPercentageFlag(boolean v) {
      if (v) {
         this.numDigitsAndFlags |= PERCENTAGE_FLAG;
      } else {
         this.numDigitsAndFlags &= ~PERCENTAGE_FLAG;
      }
   }

   public boolean isPercentage() {
      return ((this.numDigitsAndFlags & PERCENTAGE_FLAG) == PERCENTAGE_FLAG);
   }

   /**
    * If the current score is greater than the limit, lower it to the limit.
    */
   public void limit(double limit) {
      if (this.value > limit) {
         this.value = limit;
      }
   }

   /**
    * Round the score, retaining the scoring scheme is currently has.
    */
   public void round() {
      this.value = round(this.value, this.getNumDigits(), this
            .getRoundingMode(), this.getRoundingBase());
   }

   /**
    * Round the score, retaining the rounding scheme is currently has but
    * specifying the number of digits for the rounding. The stored number of
    * digits is left unchanged.
    * 
    * @param digits
    *           Arbitrary number of digits desired
    */
   public void round(int digits) {
      this.value = round(this.value, digits, this.getRoundingMode(), this
            .getRoundingBase());
   }

   /**
    * Rounding method used to round to base and precision settings here.
    * Mode 0 rounds half up, 1 rounds down (floor), 2 rounds up (ceiling).
    */
   public static final double round(double value, int digits, int mode, int base) {
      if (digits < 0) {
         throw new Error("Score.round() called with negative digits");
      }
      // Digits count in the given base. For example base 2 with 2 digits rounds to quarters: 1.3
      // in mode 0 gives 5.2, then 5.7, floors to 5 and gives 1.25. Zero digits multiplies by 1 and
      // rounds to whole units.
      value *= Math.pow(base, digits);
      switch (mode) {
      case 0:
         // The tiny amount above one half lifts a product that lands just below .5 through binary
         // representation error. Half values round toward positive infinity: 1.25 at 1 digit
         // becomes 12.5, then 13.00000000001, floors to 13 and gives 1.3, while -1.25 becomes
         // -11.99999999999, floors to -12 and gives -1.2.
         value += 0.50000000001;
         value = Math.floor(value);
         break;
      case 1:
         value = Math.floor(value);
         break;
      case 2:
         value = Math.ceil(value);
         break;
      default:
         throw new Error("Score.round called with unknown rounding mode.");
      }
      value /= Math.pow(base, digits);
      return (value);
   }

   /**
    * @param num
    *           score number (domId, qId, or dedId)
    * @param tc
    *           true if tc
    * @param dfltScore
    *           default score; if this score equals it, no tag is created
    * @return tag (returned tag could be null, means it was default score)
    */
   public Tag createTag(int num, boolean tc, Score dfltScore) throws Exception {
      // A null default never equals this score, so a tag is then created if the score is entered.
      if (this.equals(dfltScore)) {
         return null;
      }
      return createTag(num, tc, false);
   }

   /**
    * Create a deduction tag from a score that does not have reasoning
    * information. This should never happen at this point and if so,there is
    * some other programming problem.
    */
   public Tag createDeductionTag(int num, boolean tc) throws Exception {
      throw new Error("Attempt to createDeductionTag on non-ReasonedScore");
   }

   /**
    * Get a list of attributes for this score. Applies to both types, so no need
    * for an isDeduction parameter.
    * 
    * @param num
    *           score number (domId, qId, or dedId)
    * @param tc
    *           true if tc
    * @return list of attributes
    */
   public List<Attribute> attributeList(int num, boolean tc, boolean isAppr) throws XMLException {
      List<Attribute> av = new ArrayList<Attribute>();
      av.add(new Attribute("no", String.valueOf(num)));
      av.add(new Attribute("type", tc ? "main" : "inst"));
      av.add(new Attribute("appraised", String.valueOf(isAppr)));
      return av;
   }

   /**
    * Returns a |score| tag for the score, or null if it is not entered.
    * Deduction tags are not supported by this class.
    */
   public Tag createTag(int num, boolean tc, boolean isDeduction)
         throws Exception {
      // This class cannot write deduction tags.
      if (isDeduction) { // should never happen
         throw new Error("Score.createTag(,,true)");
      }
      // An unentered score produces no tag.
      if (!this.isEntered()) {
         return null;
      }
      List<Attribute> av = attributeList(num, tc, false);
      return new Tag("score", av, createValue());
   }

   public String debugString() {
      StringBuffer buf = new StringBuffer();
      buf.append("Score[");
      buf.append("rawValue=");
      buf.append(String.valueOf(this.value));
      buf.append(", formatted=");
      buf.append(toString());
      buf.append(", flags=");
      buf.append(Integer.toHexString(this.numDigitsAndFlags));
      buf.append(", entered=");
      buf.append(String.valueOf(this.isEntered()));
      buf.append(", modifiable=");
      buf.append(String.valueOf(this.isModifiable()));
      buf.append(", calculated=");
      buf.append(String.valueOf(this.isCalculated()));
      buf.append(", plugin=");
      buf.append(String.valueOf(this.plugin));
      buf.append(", decimals=");
      buf.append(this.getNumDigits());
      buf.append(", roundMode=");
      buf.append(this.getRoundingMode());
      buf.append(", roundingBase=");
      buf.append(this.getRoundingBase());
      buf.append(", df=");
      buf.append(this.df.toString());
      return (buf.toString());
   }

   /**
    * parse score from double value
    * 
    * @param s
    *           Score to parse
    * @param v
    *           value to parse
    */
   protected static void parseScore(Score s, double v) {
      // setTape(null) marks the score unentered and zeroes it. setValue then enters v.
      s.setTape(null);
      s.plugin = null;
      s.setValue(v);
   }

   /**
    * parse score from plugin ("score" tag)
    * 
    * @param s
    *           Score to parse
    * @param p
    *           plugin to parse
    */
   protected static void parseScore(Score s, ScoreDetail p) throws Exception {
      s.setPluginFlag(true);
      s.setPluginData(p);
   }

   /**
    * parse score from calculator entries
    * 
    * @param s
    *           Score to parse from
    * @param tags
    *           tags from the calculator to parse
    */
   protected static void parseScore(Score s, Tag[] tags) throws Exception {
      // A missing or empty tape still yields an entered score of 0.
      if (tags == null || tags.length == 0) {
         s.calculatorTape = null;
         s.setValue(0.0);
      } else {
         CalcEntry[] tape = new CalcEntry[tags.length];
         // A parse failure throws before setTape runs, so the score keeps its earlier state.
         for (int i = 0; i < tags.length; i++) {
            // CalcEntry.parseXML can throw an exception
            tape[i] = CalcEntry.parseXML(tags[i]);
         }
         s.setTape(tape);
      }
   }

   /**
    * Parses a |score| or |deduction| tag, delegating appraised scores to
    * AppraisedScore. Stores the score number and tc flag in num[0] and isTC[0].
    */
   protected static Score parseTag(Tag t, ProbDiv pd, int num[],
         boolean isTC[]) throws Exception {
      if (!t.getTag().equals("score") && !t.getTag().equals("deduction")) {
         return null;
      }
      // there are two forms of a score: appraised and unappraised (default)
      String attr = t.getAttribute("appraised");
      // A score is treated as appraised if the attribute is true or an appraiser sub-tag is
      // present. attributeList writes this same attribute.
      if (attr != null && ValueParser.parseBoolean(attr)) { // appraised form of
                                                            // score
         return AppraisedScore.parseTag(t, pd, num, isTC);
      }
      if (t.getSubTag("appraiser") != null) { // appraised form of score
         // appraisers tag is present
         return AppraisedScore.parseTag(t, pd, num, isTC);
      }

      // num and isTC are out-parameters of at least length 1. They are written only when parsing
      // succeeds.
      int no = Integer.parseInt(t.getMandatoryAttribute("no"));
      boolean tc = (t.getMandatoryAttribute("type").equals("main"));
      ScoreDescription sdesc = null;
      if (tc) {
         sdesc = pd.getProblem().getScoreItem(no);
      } else {
         sdesc = pd.getInstantProblem().getScoreItem(no);
      }
      Score s = new Score(sdesc.getDefaultScore()); // copy default score
      if (sdesc.hasPlugin()) { // try to parse with plugin first
         s.setPluginFlag(true);
         ScoreDetail detail = sdesc.createPlugin();
         // If the plugin's own tag is missing, the text data is parsed as a plain number instead.
         Tag sub = t.getSubTag(detail.getMainTag());
         if (sub != null) {
            // The plugin is assigned directly, without the copy that setPluginData makes.
            s.plugin = detail; // plugin will maintain tagData
            s.plugin.setTagData(sub);
            s.setValue(s.plugin.calculateScoreValue());
         } else {
            parseScore(s, ValueParser.parseDouble(t.getData().toString()));
         }
      } else { // try parsing score from calc entries
         Tag[] subtag = t.getSubTags("calcentry");
         // if no calcentry, single value:
         if (subtag == null) {
            parseScore(s, ValueParser.parseDouble(t.getData().toString()));
         } else { // parseXML
            parseScore(s, subtag);
         }
         // A score parsed without a plugin always has its plugin flag cleared, whatever the
         // default score carried.
         s.setPluginFlag(false);
      }
      num[0] = no;
      isTC[0] = tc;
      return s;
   }

   /****************************************************************************
    * InError thumbnail
    ***************************************************************************/

   public boolean isInError() {
      return false;
   }

   public String getErrorMessage() {
      return "";
   }

   /****************************************************************************
    * Tickler notes
    ***************************************************************************/

   public void setTickler(String s) {
      throw new Error("setTickler() called for inappropriate score item");
   }

   public String getTickler() {
      return (null);
   }

   public boolean hasTickler() {
      return (false);
   }

   public boolean canHaveTickler() {
      return (false);
   }

   /****************************************************************************
    * Calculator
    ***************************************************************************/

   /**
    * true if this score has a calculator tape
    */
   public boolean isCalculated() {
      return (this.calculatorTape != null);
   }

   public CalcEntry[] getTape() {
      return (this.calculatorTape);
   }

   public void setTape(CalcEntry[] entry) {
      // A null or empty tape makes the score unentered.
      if ((entry == null) || (entry.length == 0)) {
         this.calculatorTape = null;
         this.value = 0.0;
         this.setEntered(false);
      } else {
         // Each entry is copied, so later changes to the caller's array do not reach this tape.
         this.calculatorTape = new CalcEntry[entry.length];
         for (int i = 0; i < entry.length; i++) {
            this.calculatorTape[i] = new CalcEntry(entry[i]);
         }
         try {
            this.value = CalcEngine.recalculate(this.calculatorTape);
         } catch (Exception e) {
            this.calculatorTape = null;
            this.value = 0.0;
            this.setEntered(false);
            return;
         }
         this.setEntered(true);
      }
   }

   /****************************************************************************
    * Plugins
    ***************************************************************************/

   public boolean hasPluginData() {
      return (this.plugin != null);
   }

   public ScoreDetail getPluginData() {
      return (this.plugin);
   }

   /**
    * A convenience method to reset plugin data.
    */
   private final void setNullPlugin() {
      this.plugin = null;
      this.value = 0.0;
      this.setEntered(false);
   }

   /**
    * passing null will reset plugin data
    */
   public void setPluginData(ScoreDetail plugin) {
      if (plugin == null) {
         setNullPlugin();
      } else {
         try {
            // A fresh instance of the same class receives a copy of the data. The value is taken
            // from the passed plugin and rounded by setValue.
            this.plugin = ScoreDetail.createInstance(plugin.getClass());
            this.plugin.copy(plugin);
            setValue(plugin.calculateScoreValue());
         } catch (Exception e) {
            Catcher.getInstance().showDialog(e);
            setNullPlugin();
         }
      }
   }

   public void removePluginData() {
      // The entered flag is left unchanged, so the score remains entered if it was entered.
      this.plugin = null;
      this.value = 0;
   }
   
   public static void main(String[] args){
      // Prints a positive and a negative half case so the sign asymmetry of mode 0 can be seen.
      System.out.printf("Round 5.555: %f\n", round(5.555, 2, 0, 10));
      System.out.printf("Round -5.555: %f\n", round(-5.555, 2, 0, 10));
   }

}
