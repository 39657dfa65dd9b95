/*
 * Lets the user pick how many digits each of the two parts of a team number has and previews the
 * resulting format. Both spinners share one change listener that rebuilds the sample label.
 * revertValues loads the two PASSPORT_DIGITS properties, and setValues stores the spinner values
 * back.
 */
package org.talsalor.scoring;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

import org.dalvibex.swing.Utils;

/**
* Displays the passport number characteristics.
*/

public class PrefsPassport extends PrefsPanel {

  private JSpinner passportPart1 = null;
  private JSpinner passportPart2 = null;
  private JLabel samplePassport = new JLabel("", SwingConstants.LEFT);

  public PrefsPassport() {
    super("Team Number Preferences");
    JPanel p = new JPanel(new MigLayout("align center top", "", ""));

    ChangeListener cListener =
      new ChangeListener() {
        public void stateChanged(ChangeEvent ce) {
          resetSample();
        }
      };


    // Part 1 allows 0 to 3 digits, starting at 0, and part 2 allows 3 to 5; the model bounds are
    // the only limits, which is why checkValues has nothing to test.
    passportPart1 = new JSpinner(new SpinnerNumberModel(0, 0, 3, 1));
    passportPart1.addChangeListener(cListener);
    p.add(new JLabel("Team Number Digits (part 1): ", SwingConstants.RIGHT),
      "sg label, align left 50%, gapright 5px");
    p.add(passportPart1, "sg pass, align left 50%, wmin 30, wrap");

    passportPart2 = new JSpinner(new SpinnerNumberModel(3, 3, 5, 1));
    passportPart2.addChangeListener(cListener);
    p.add(new JLabel("Team Number Digits (part 2): ", SwingConstants.RIGHT),
      "sg label, align left 50%, gapright 5px");
    p.add(passportPart2, "sg pass, align left 50%, wmin 30, wrap");

    p.add(Box.createVerticalStrut(20), "span, wrap");

    p.add(new JLabel("Team Numbers will be displayed like this: ", SwingConstants.RIGHT),
        "sg label, align left 50%, gapright 5px");
    p.add(samplePassport, "wmin 60, align left 50%, wrap");

        revertValues();
        addMainPanel(p);
    }

    /**
     * Builds a placeholder by counting digits from 1: part 1 = 2 and part 2 = 4 give 12-1234,
     * while part 1 = 0 and part 2 = 3 give just 123, with no hyphen.
     */
    public void resetSample() {
        StringBuffer buf = new StringBuffer();
        int p1Index = Utils.getSpinnerNumber(passportPart1);
        int p2Index = Utils.getSpinnerNumber(passportPart2);

        for (int i = 0; i < p1Index; i++) {
            buf.append(String.valueOf(i + 1));
        }

        if (p1Index > 0) buf.append("-");

        for (int i = 0; i < p2Index; i++) {
            buf.append(String.valueOf(i + 1));
        }

        samplePassport.setText(buf.toString());
  }

  public void revertValues() {
    passportPart1.setValue(Prefs.getIntegerProperty(PrefName.PASSPORT_DIGITS1));
    passportPart2.setValue(Prefs.getIntegerProperty(PrefName.PASSPORT_DIGITS2));
    // setValue fires the change listener only when the value differs, so this explicit call keeps
    // the sample current when a stored value equals the spinner's current one.
    resetSample();
  }

  public void checkValues() {
    // Nothing to check here
  }

  public void setValues() {
    Prefs.setProperty(PrefName.PASSPORT_DIGITS1, Utils.getSpinnerNumber(passportPart1));
    Prefs.setProperty(PrefName.PASSPORT_DIGITS2, Utils.getSpinnerNumber(passportPart2));
  }
}
