package org.dalvibex.calc;

import java.awt.Color;
import java.awt.Graphics;

/**This class provides a simple and convenient API for popping up the calculator.
 *I.e., it acts like a facade for the calculator.
 *
 *<em>EXAMPLE:</em><p>
 *
 *<code>
 *  Calculator.popupCalculator();<br>
 *  double result = Calculator.getTotal();
 *</code>
 *
 *It would also be a good practice to enclose these lines in a try-catch block and do
 *something with InvalidCalculationException, in case it is thrown during the process.
 */

public class Calculator
{
  /**
   * One engine is shared by every caller, so each popup replaces the tape of the one before.
   */
  private static CalcEngine engine = new CalcEngine();
  private static final int TRIANGLE_SIZE=7;

  private Calculator() {}

  public static boolean popupCalculator()
  {
    // Cleared first so entries from an earlier session do not carry into this one.
    engine.clearAll();
    engine.resetTape();

    return engine.showDialog();
  }


  public static CalcEntry[] getTape()
  {
    return engine.getInputArray();
  }

  public static double getTotal() throws InvalidCalculationException
  {
    // Recomputed from the tape on every call; nothing is cached between calls.
    return CalcEngine.recalculate(engine.getInputArray());
  }

  public static void paintCalculator(Graphics g, boolean isCalculated)
  {
    Color c = g.getColor();

    if (isCalculated)
      g.setColor(Color.red);
    else
      g.setColor(Color.blue);

    // Row y runs from x 0 to 6 - y, so row 0 is seven pixels wide and row 6 is one pixel: a
    // triangle in the top-left corner.
    for (int y=0; y < TRIANGLE_SIZE; y++)
      g.drawLine(0, y, TRIANGLE_SIZE - y - 1, y);

    // Restores the caller's colour.
    g.setColor(c);
  }

}
