package org.talsalor.scoring.scores;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import org.dalvibex.calc.Calculator;
import org.talsalor.scoring.ScoreDocument;

/**
 * Version of JTextField that knows about ScoreField objects. When it is
 * repainted, it adds a calculator indicator to itself if there is one in
 * the ScoreField and if calculators are enabled.
 */
public class JScoreField extends JTextField {
  private ScoreDocument document = null;
  private ScoreField scoreField = null;

  protected Border border = BorderFactory.createLineBorder(Color.black, 2);
  protected Font currFont = null;
  protected Dimension currPref = null;

  /** Creates an empty JScoreField with no ScoreField. */
  public JScoreField() {
    this(null);
  }

  /**
   * Creates a new JScoreField for the given score field.
   *
   * @param  scoreField  the ScoreField to store.
   */
  public JScoreField(final ScoreField scoreField) {
    super();
    setHorizontalAlignment(SwingConstants.RIGHT);
    // The ScoreDocument is set before setScore, which writes text into it.
    setDocument(document = new ScoreDocument());
    setScore(scoreField);
    setBorder(border);
  }

  /**
   * Gets the preferred width for each score field object.
   *
   * @return  The width required for the widest score.
   */
  public int getPreferredWidth() {
    final FontMetrics fm = getFontMetrics(getFont());
    // Sized from the sample text in the current font, whatever field is stored.
    return SwingUtilities.computeStringWidth(fm, "-9999.00");
  }

  /**
   * Overridden to return a sensible preferred size for the field.
   *
   * @return  the preferred size.
   *
   * @override javax.swing.JComponent\#getPreferredSize
   */
  @Override
  public Dimension getPreferredSize() {
    final Dimension orig = super.getPreferredSize();
    final Dimension curr = new Dimension(0, 0);
    final FontMetrics fm = getFontMetrics(getFont());
    // From here on scoreField is not null, so getScore returns this default field instead of null.
    if (scoreField == null) {
      scoreField = new ScoreField();
    }
    // A copy is measured so the real field keeps its value; 99999.0 is printed in the field's own
    // format to size the widest value.
    final ScoreField tmp = new ScoreField(scoreField);
    tmp.setScoreValue(99999.0);
    curr.height = fm.getHeight();
    curr.width = SwingUtilities.computeStringWidth(fm, tmp.getDisplayValue());
    // Never smaller than the text field's own preferred size.
    curr.height = Math.max(orig.height, curr.height);
    curr.width = Math.max(orig.width, curr.width);

    return curr;
  }

  /**
   * Overridden to return the same size as the preferred size.
   *
   * @return  the minimum size.
   *
   * @override javax.swing.JComponent\#getMinimumSize
   */
  @Override
  public Dimension getMinimumSize() {
    // Minimum, preferred and maximum sizes are equal, so layouts neither stretch nor shrink the
    // field.
    return this.getPreferredSize();
  }

  /**
   * Overridden to return the same size as the preferred size.
   *
   * @return the maximum size.
   *
   * @override javax.swing.JComponent\#getMaximumSize
   */
  @Override
  public Dimension getMaximumSize() {
    return this.getPreferredSize();
  }

  /**
   * Overridden to prevent the use of getText().
   *
   * @return  never, throws an Error
   *
   * @override javax.swing.text.JTextComponent\#getText
   *
   * @exception Error  always
   */
  @Override
  public String getText() {
    // Text goes in and out only through getScore and setScore; this class itself uses
    // super.getText and super.setText.
    throw new Error ("JScoreField.getText() not supported");
  }

  /**
   * Overridden to prevent the use of setText(String).
   *
   * @param  newText  the new text. Never set.
   *
   * @override javax.swing.text.JTextComponent\#setText
   *
   * @exception Error always
   */
  @Override
  public void setText(final String newText) {
    throw new Error ("JScoreField.setText(String) not supported");
  }

  /**
   * Gets the ScoreField stored.
   *
   * @return  the ScoreField (can be null).
   */
  public ScoreField getScore() {
    if (scoreField == null) {
      return null;
    }

    // Empty text clears the entered flag and zeroes the value; other text is parsed in the field's
    // format, and text that does not parse leaves the old value.
    if (super.getText().length() == 0) {
      scoreField.setEntered(false);
    }
    else {
      scoreField.setScoreValue(super.getText());
    }

    // The value now comes from typed text, so the tape is dropped and isCalculated becomes false.
    scoreField.setTape(null);
    return scoreField;
  }

  /** Set the text according to the contents of the current ScoreField. */
  private void resetText() {
    if (scoreField == null) {
      super.setText("");
      setEditable(false);
    }
    else {
      super.setText(scoreField.toString());
      // Editable only when the field is both modifiable and applicable.
      setEditable(scoreField.isModifiable() && scoreField.isApplicable());
    }
  }

  /**
   * Sets the entered flag. If this is being turned off, then the text
   * of the field is also removed.
   *
   * @param  entered  the new value of the flag.
   */
  public void setEntered(final boolean entered) {
    if (scoreField == null) {
      super.setText("");
      setEditable(false);
    }
    else {
      // Turning the flag off also zeroes the value, so the text shows the not-entered string
      // unless an error or not-applicable marker takes precedence.
      scoreField.setEntered(entered);
      super.setText(scoreField.toString());
    }
  }

  /**
   * Stores the current text in the ScoreField and redisplays it.
   */
  public void updateScore() {
    // Typed text is stored first, then the text is rewritten from the field in its display format.
    getScore();
    resetText();
  }

  /**
   * Sets the ScoreField for this text field.
   *
   * @param scoreField  the new ScoreField (can be null).
   */
  public void setScore(final ScoreField scoreField) {
    this.scoreField = scoreField;
    resetText();
  }

  /**
   * Paints the text field and, if it has a calculator, paints a
   * calculator indicator onto it.
   *
   * @param  g  the Graphics object to paint with.
   */
  @Override
  public void paint(final Graphics g) {
    super.paint(g);
    // Drawn over the text after the normal paint.
    if (scoreField != null && scoreField.shouldShowIndicator()) {
      Calculator.paintCalculator(g, scoreField.isCalculated());
    }
  }
}
