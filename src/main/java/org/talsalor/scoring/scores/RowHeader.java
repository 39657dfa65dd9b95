package org.talsalor.scoring.scores;

import java.awt.Font;

import org.talsalor.scoring.Score;

/** Contains information about a given score row. */
public class RowHeader {
  private String text = null; // text displayed in row header
  private boolean selectable = false; // row selectable?
  private boolean selected = false; // row selected?
  private ScoreField deduction = null; // deduction amount, if applicable
  private ScoreField scaledDeduction = null; // scaled deduction amount, if applicable
  /**
   * Null until setFont is called.
   */
  private Font font = null;
  /**
   * Points until setDeductionType is called.
   */
  private Score.DeductionType deductionType = Score.DeductionType.POINTS;

  /**
   * Creates a new RowHeader.
   *
   * @param  text  the text to display in the header.
   * @param  selectable  can the header be shown as selectable.
   * @param  selected  is the row selected.
   */
  public RowHeader(final String text, final boolean selectable, final boolean selected) {
    super();
    this.text = text;
    this.selectable = selectable;
    this.selected = selected;
  }

  /**
   * Gets the text of this row header.
   *
   * @return  the text.
   */
  public final String getText() {
    return text;
  }

  /**
   * Sets the text.
   *
   * @param  text  the new text.
   */
  public final void setText(final String text) {
    this.text = text;
  }

  /**
   * Can this header be shown as selectable.
   *
   * @return  true iff it can be shown as selectable.
   */
  public final boolean isSelectable() {
    return selectable;
  }

  /**
   * Sets the selectable flag.
   *
   * @param  selectable  the new state of the flag.
   */
  public final void setSelectable(final boolean selectable) {
    this.selectable = selectable;
  }

  /**
   * Checks to see if the row is marked as selected.
   *
   * @return  true iff this row is selected.
   */
  public final boolean isSelected() {
    return selected;
  }

  /**
   * Sets the "selected" flag of this row.
   *
   * @param  selected  the new value for the selected flag.
   */
  public final void setSelected(final boolean selected) {
    this.selected = selected;
  }

  /**
   * @return  the deduction
   */
  public ScoreField getDeduction() {
    // Returns the stored copy itself, so changes made through it reach this header.
    return deduction;
  }

  /**
   * @param deduction  the deduction to set
   */
  public void setDeduction(final ScoreField deduction) {
    // Keeps a copy, so later changes to the caller's field do not reach this header; the argument
    // must not be null, since the copy constructor reads its fields.
    this.deduction = new ScoreField(deduction);
  }

  /**
   * @return the scaledDeduction
   */
  public ScoreField getScaledDeduction() {
    // Returns the stored copy itself, as getDeduction does.
    return scaledDeduction;
  }

  /**
   * @param scaledDeduction the scaledDeduction to set
   */
  public void setScaledDeduction(final ScoreField scaledDeduction) {
    // Copied the same way as setDeduction, with the same non-null rule.
    this.scaledDeduction = new ScoreField(scaledDeduction);
  }

  /**
   * @param f  the Font to set.
   */
  public void setFont(final Font f) {
    font = f;
  }

  /**
   * @return the font to use to draw text.
   */
  public Font getFont() {
    return font;
  }

  /**
   * @return the deductionType
   */
  public Score.DeductionType getDeductionType() {
    return deductionType;
  }

  /**
   * @param deductionType the deductionType to set
   */
  public void setDeductionType(final Score.DeductionType deductionType) {
    this.deductionType = deductionType;
  }

  public final String toDebugString() {
    // deductionType is not included.
    return "RowHeader[text=" + text + "selectable=" + selectable +
      "selected=" + selected + "deduction=" + deduction +
      "scaledDeduction=" + scaledDeduction + "font=" + font + "]";
  }
}
