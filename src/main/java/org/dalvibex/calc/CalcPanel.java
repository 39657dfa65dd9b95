/*
 * Builds the calculator's keypad panel: a read-only, right-aligned display on top and a grid of
 * buttons, each made from an action that the CalcEngine supplies, so pressing a button runs engine
 * code and not anything here. The panel sets the display to "0" once and never writes to it again;
 * other code reaches it through getDisplay to show results. The constructor also switches the
 * process-wide Swing look and feel before it creates any button.
 */
package org.dalvibex.calc;

import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.dalvibex.swing.VersatileAction;
import org.dalvibex.swing.tablelayout.TableLayout;
import org.dalvibex.util.FontFactory;

/**This class only exists to hide some messiness.  It's not for public consumption*/
class CalcPanel extends JPanel
{
  private JTextField display;
  private CalcEngine engine;

  private Font buttonFont = FontFactory.getFont("SansSerif", Font.BOLD, 10);
  private Font displayFont = FontFactory.getFont("SansSerif", Font.BOLD, 16);

  /**
   * Kept private so that a panel cannot be built without an engine to supply the button actions.
   */
  private CalcPanel() {}

  public CalcPanel(CalcEngine engine)
  {
    super(new TableLayout());
    this.engine = engine;

    setBorder(null);

    display = new JTextField();
    display.setEditable(false);
    display.setHorizontalAlignment(SwingConstants.RIGHT);
    display.setText("0");
    display.setFont(displayFont);
    display.setBorder(null);
    setBorder(null);

    try
    {
      // Changes the look and feel for the whole application, and only components created
      // afterwards pick it up; any failure is ignored.
      UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
    }
    catch (Exception e) {}

    // The display spans all four columns of the first row; further down, equals spans two rows and
    // zero spans two columns.
    add("0 0 1 4", display);

    add("1 0", getButton(engine.CLEAR_ENTRY));
    add("1 1", getButton(engine.CLEAR_ALL));
    add("1 2", getButton(engine.DIVIDE));
    add("1 3", getButton(engine.MULTIPLY));

    add("2 0", getButton(engine.getDigitAction(7)));
    add("2 1", getButton(engine.getDigitAction(8)));
    add("2 2", getButton(engine.getDigitAction(9)));
    add("2 3", getButton(engine.SUBTRACT));

    add("3 0", getButton(engine.getDigitAction(4)));
    add("3 1", getButton(engine.getDigitAction(5)));
    add("3 2", getButton(engine.getDigitAction(6)));
    add("3 3", getButton(engine.ADD));

    add("4 0", getButton(engine.getDigitAction(1)));
    add("4 1", getButton(engine.getDigitAction(2)));
    add("4 2", getButton(engine.getDigitAction(3)));
    add("4 3 2 1", getButton(engine.EQUALS));

    add("5 0 1 2", getButton(engine.getDigitAction(0)));
    add("5 2", getButton(engine.DECIMAL));
  }

  /**
   * Gives every button the shared bold 10-point font.
   */
  private final JButton getButton(VersatileAction action)
  {
    JButton button = action.createJButton();
    button.setFont(buttonFont);
    return button;
  }

  public final JTextField getDisplay()
  {
    return display;
  }

}
