package org.talsalor.scoring;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.dalvibex.swing.ButtonPanel;
import org.dalvibex.swing.Utils;
import org.dalvibex.util.FontFactory;

/**
* Provides a framework for a single preferences panel.  This is
* used by the Preferences screen to display this panel.  Each concrete
* implementation should call the addMainPanel method once it has
* built the appropriate display panel.
*/

public abstract class PrefsPanel extends JPanel {

  /**
  * The title of the panel.
  */

  protected String title;

  /**
  * The master data.  Note that you should ordinarily reset the
  * master at the time that the settings are obtained.
  */

  protected MasterData master = Master.getMasterData();

  /**
  * Resets the values of the data fields to the stored preference values.
  * Must be implemented in subclass.
  */

  public abstract void revertValues();

  /**
  * Sets the values (from the GUI entries) into the preferences.
  * May assume that the data have been validated.  Must be implemented
  * in subclass.
  */

  public abstract void setValues();

  /**
  * Checks the values that were entered.  Throws an exception
  * if there are errors
  */

  public abstract void checkValues() throws Exception;

  /**
  * Resets the master.
  *
  * @param   m   the new master
  */

  public void resetMaster(MasterData m) {
    master = m;
  }

  /**
  * Repopulates the master (generally used when the master changes).
  * Most classes do not need to implement this method.
  *
  * @param    m    the master to repopulate (generally Master.getMasterData())
  */

  public void repopulateMaster(MasterData m) {
  }

  /**
  * Resets the advanced (expert mode) status
  * This should be implemented in subclasses that use it.
  *
  * @param    expertMode   true if expert mode.
  */

  public void resetAdvancedMode(boolean expertMode) {
  }


  /**
  * Sets the title of the panel.  This is
  * called by subclasses.
  *
  * @param   t     the title to display
  */

  public PrefsPanel(String t) {
    // BorderLayout places the title label NORTH and the content CENTER, as addMainPanel builds it.
    super(new BorderLayout());
    title = t;
  }

  /**
  * Alternate constructor for PrefsPanel
  */

  public PrefsPanel() {
    // Placeholder title, shown if a subclass never supplies its own.
    this("*** UNSET ***");
  }

  /**
  * Adds a display component.  Used by subclasses to place their
  * display elements onto the panel.
  *
  * @param  comp   the component to add
  */

  public void addMainPanel(JComponent comp) {
    // The label must be opaque, otherwise the darker background is not painted.
    JLabel l = new JLabel(title, SwingConstants.CENTER);
    l.setOpaque(true);
    l.setBackground(l.getBackground().darker());
    l.setFont(FontFactory.getFont("SansSerif", Font.BOLD, 18));

    // Clearing first means a second call replaces the title and content instead of adding more of
    // them.
    removeAll();
    // The FlowLayout wrapper centres comp at its preferred size instead of stretching it to fill
    // the centre.
    JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
    p.add(comp);
    add(l, BorderLayout.NORTH);
    add(p, BorderLayout.CENTER);
  }

  /**
  * Flag indicating if OK button was pushed.
  */

  public boolean okHit = false;

  /**
  * Shows the dialog for the preferences panel.  Returns true if
  * the OK button was pressed.  This will automatically pack and
  * center the dialog.
  *
  * @param  parent  the dialog parent
  */

  public boolean showDialog(JFrame parent) {

    final JDialog dialog = new JDialog(parent, "Team List Preferences");
    dialog.setVisible(false);
    // Modal, so setVisible(true) below blocks until OK or Cancel hides the dialog.
    dialog.setModal(true);

    // Reset so a result from an earlier showing does not carry over.
    okHit = false;

    JPanel panel = new JPanel(new BorderLayout());
    // Adding this panel moves it into the dialog, since a Swing component has only one parent.
    panel.add(this, BorderLayout.CENTER);

    JButton ok = new JButton("OK");
    JButton revert = new JButton("Revert");
    JButton cancel = new JButton("Cancel");

    ok.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // On a validation failure the message is shown and the dialog stays open; setValues is not
        // called.
        try {
          checkValues();
        } catch (Exception exc) {
          Utils.showWarningMessage(exc.getMessage());
          return;
        }

        setValues();
        okHit = true;
        dialog.setVisible(false);
      }
    });

    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        okHit = false;
        dialog.setVisible(false);
      }
    });

    revert.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Reloads the stored preferences without closing the dialog.
        revertValues();
      }
    });

    ButtonPanel bp = new ButtonPanel(new JButton[] {ok, revert, cancel}, ButtonPanel.RIGHT);
    bp.setBorder(BorderFactory.createRaisedBevelBorder());

    panel.add(bp, BorderLayout.SOUTH);

    dialog.setContentPane(panel);
    dialog.pack();
    Utils.centerWindow(dialog);
    Utils.fixWindow(dialog);

    dialog.setVisible(true);

    // Preferences are persisted only on OK. Cancel or closing the window returns false and stores
    // nothing.
    if (okHit) Prefs.store();
    return okHit;
  }
}
