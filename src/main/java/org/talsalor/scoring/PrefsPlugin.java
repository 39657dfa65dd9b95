/*
 * Preferences panel with two check boxes, one that enables score detail plugins and one that lets
 * detail scores be overridden. revertValues loads them from PLUGINS_ENABLED and
 * MODIFIABLE_DETAILS, and setValues saves them back. Clicking the enable box calls toggleEnabled
 * to set the second box's enabled state.
 */
package org.talsalor.scoring;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
* Plugin preferences
*/

public class PrefsPlugin extends PrefsPanel {

  private JCheckBox enabledBox = null;
  private JCheckBox detailsModifiableBox = null;
  private JLabel detailsModifiableLabel = null;

  public PrefsPlugin() {
    super("Score Plugins Preferences");
    JPanel panel = new JPanel(new MigLayout("fillx", "", ""));

    enabledBox = new JCheckBox("Score Detail Plugins enabled");
    enabledBox.setToolTipText("If enabled, allows special worksheets to be available during score entry");
    // The listener fires on user clicks, not on the setSelected calls in revertValues, which is
    // why revertValues calls toggleEnabled itself.
    enabledBox.addActionListener(
      new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          toggleEnabled();
        }
    });

    panel.add(enabledBox, "gapleft 10px, split, span, wrap");

    detailsModifiableBox = new JCheckBox("Detail scores modifiable");
    detailsModifiableBox.setToolTipText("If modifiable, details may be overridden by simply entering a new score");
    panel.add(detailsModifiableBox, "gapleft 10px, gaptop 20px, split, span, wrap");


    revertValues();
    addMainPanel(panel);
  }

  public void toggleEnabled() {
    boolean enabled = false;
    detailsModifiableBox.setEnabled(enabled);
  }

  public void revertValues() {
    enabledBox.setSelected(Prefs.getBooleanProperty(PrefName.PLUGINS_ENABLED));
    detailsModifiableBox.setSelected(Prefs.getBooleanProperty(PrefName.MODIFIABLE_DETAILS));

    detailsModifiableBox.setSelected(false);
    detailsModifiableBox.setEnabled(false);

    toggleEnabled();
  }

  public void checkValues() {}

  /**
   * checkValues is empty, so the inherited OK button always reaches this method, which writes both
   * boxes as they stand.
   */
  public void setValues() {
    Prefs.setProperty(PrefName.PLUGINS_ENABLED, enabledBox.isSelected());
    Prefs.setProperty(PrefName.MODIFIABLE_DETAILS, detailsModifiableBox.isSelected());
  }
}
