package org.talsalor.scoring.scores;

import java.awt.Graphics;

import javax.swing.JButton;
import javax.swing.SwingConstants;

import org.dalvibex.calc.Calculator;
import org.talsalor.scoring.PrefName;
import org.talsalor.scoring.Prefs;

/**
 * Version of JButton that knows about ScoreField objects. When it is
 * repainted, it adds a calculator indicator to itself if there is one in
 * the ScoreField and if calculators are enabled.
 */
public class JScoreButton extends JButton {
  private ScoreField scoreField = null;

  /** Creates an empty JScoreButton with no ScoreField and no text. */
  public JScoreButton() {
    this(null);
  }

  /**
   * Creates a new JScoreButton for the given score field.
   *
   * @param  scoreField  the ScoreField to store.
   */
  public JScoreButton(final ScoreField scoreField) {
    super();
    setHorizontalAlignment(SwingConstants.RIGHT);
    // Goes through setScore so the text and the stored field stay in step.
    setScore(scoreField);
  }

  /**
   * Gets the ScoreField stored.
   *
   * @return  the ScoreField (can be null).
   */
  public ScoreField getScore() {
    return scoreField;
  }

  /**
   * Sets the ScoreField for this button.
   *
   * @param scoreField  the new ScoreField (can be null).
   */
  public void setScore(final ScoreField scoreField) {
    if (scoreField == null) {
      super.setText("");
    }
    else {
      // The text is the field's display value, so error and not-applicable markers show as text.
      super.setText(scoreField.toString());
    }
    this.scoreField = scoreField;
  }

  /**
   * Paints the button and, if it has a calculator, paints a calculator
   * indicator onto it.
   *
   * @param  g  the Graphics object to paint with.
   */
  @Override
  public void paint(final Graphics g) {
    // Painted after the button so the indicator is drawn on top.
    super.paint(g);
    // Unlike JScoreField, an already calculated value shows no indicator here while the calculator
    // preference is off.
    if (Prefs.getBooleanProperty(PrefName.CALCULATOR_ENABLED) &&
        scoreField != null &&
        (scoreField.canCalculate() || scoreField.isCalculated())) {
      Calculator.paintCalculator(g, scoreField.isCalculated());
    }
  }
}
