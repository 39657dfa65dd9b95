/*
 * Represents a penalty on one scored item of a problem, marked as a percentage by default, with an
 * optional free-text reason. Its rounding settings come from the problem's score item. It
 * round-trips through a "deduction" tag: createTag writes the item number, the main or instant
 * type, a nonzero value, the percent flag and a reason subtag, and parseTag rebuilds a score from
 * that tag.
 */
package org.talsalor.scoring;

import java.util.ArrayList;
import java.util.List;

import org.dalvibex.miniXML.Attribute;
import org.dalvibex.miniXML.Tag;
import org.dalvibex.util.ValueParser;

public class DeductionScore extends Score {
  private String reason = null;

  /**
   * Rounding mode and base come from the score item at index of the main (tc true) or instant
   * problem, so pd must already define that item.
   */
  public DeductionScore(int numDigits, ProbDiv pd, boolean tc, int index) {
    super(numDigits, pd.getProblem(tc).getScoreItem(index).getRoundingMode(),
            pd.getProblem(tc).getScoreItem(index).getRoundingBase());
    super.setPercentageFlag(true);
  }

  public DeductionScore(double value) {
    super(value, 2, 0, 10);
    super.setPercentageFlag(true);
  }

  public DeductionScore(DeductionScore ds) {
    super(ds.getValue());
    copy(ds);
  }

  public void copy(Score s) {
    if (!(s instanceof DeductionScore))
      throw new Error("Attempt to copy wrong type of Score to DeductionScore");
    super.copy(s);
    DeductionScore ds = (DeductionScore) s;
    // A null reason in the source keeps this object's current reason rather than clearing it.
    if (ds.reason != null)
      reason = ds.reason;
  }

  public String getReason() {
    return reason;
  }

  /**
   * An empty string counts as no reason here, yet createTag still writes a reason subtag for it
   * because it tests only for null.
   */
  public boolean hasReason() {
    return reason != null && reason.length() > 0;
  }

  public void setReason(String v) {
    reason = v;
  }

  public boolean canHaveReason() {
    return true;
  }

  public boolean isEntered() {
    return value != 0;
  }

  public Tag createDeductionTag(int index, boolean tc) throws Exception {
    return createTag(index, tc, true);
  }

  // Only deduction tags can be built here; call createDeductionTag().
  public Tag createTag(int index, boolean tc, boolean isDeduction)
          throws Exception {
    if (!isDeduction)
      throw new Error("DeductionScore.createTag(,,false)");
    // Returns null when the value is zero and reason is null, so callers must handle a missing tag
    // for such items.
    if (!isEntered() && reason == null)
      return null;

    List<Attribute> av = new ArrayList<Attribute>();
    av.add(new Attribute("no", String.valueOf(index)));
    av.add(new Attribute("type", tc ? "main" : "inst"));
    if (isEntered() && getValue() != 0)
      av.add(new Attribute("value", super.toString()));
    if (isPercentage())
      av.add(new Attribute("deductionType", "Percent"));

    // If there is a reason member, then create a subtag out of it
    Tag rt = null;                 // Reason tag
    if (reason != null)            // Reason given
      rt = new Tag("reason", (ArrayList<Attribute>) null, reason);

    return new Tag("deduction", av, rt);
  }

  // Builds a DeductionScore from a "deduction" tag; the item number and
  // main/instant flag are returned through n[0] and isTC[0].
  public static Score parseTag(Tag t, ProbDiv pd, int n[], boolean isTC[])
          throws Exception {
    if (!t.getTag().equals("deduction"))
      throw new Error("Can't get here...");

    // A non-numeric no makes Integer.parseInt throw NumberFormatException; a missing value
    // attribute leaves the score at 0.
    int index = Integer.parseInt(t.getMandatoryAttribute("no"));
    boolean tc = t.getMandatoryAttribute("type").equals("main");
    String valueString = t.getAttribute("value");
    double sval = 0;
    Object o = null;
    Tag reasonTag = null;
    if (valueString != null)
      sval = ValueParser.parseDouble(valueString);
    DeductionScore ds = new DeductionScore(2, pd, tc, index);
    ds.setValue(sval);
    n[0] = index;
    isTC[0] = tc;

    String deductionType = t.getAttribute("deductionType");
    // Overrides the constructor's default: any deductionType other than exactly Percent, including
    // none, yields a non-percentage score.
    ds.setPercentageFlag("Percent".equals(deductionType));
    reasonTag = t.getSubTag("reason");
    if (reasonTag != null)
      ds.reason = reasonTag.getData().toString();
    return ds;
  }

  public String deductionSuffix() {
    return isPercentage() ? "%" : "";
  }
}
