/*
 * Builds the advanced preferences section, with an advanced-mode checkbox and a free-text debug
 * features field. Clicking the checkbox passes the new state to the PrefsScreen at once and
 * enables or disables the debug field. setValues shows a restart notice when advanced mode differs
 * from the stored value, and then saves both settings.
 */
package org.talsalor.scoring;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.dalvibex.swing.Utils;
import org.dalvibex.swing.WrappedLabel;

public class PrefsExpert extends PrefsPanel {

    private JCheckBox advancedMode;
    private PrefsScreen prefsScreen;
    private JTextField debugField;
    
    public PrefsExpert(PrefsScreen prefsScreen) {
        super("Advanced Preferences");
        
        this.prefsScreen = prefsScreen;
        
        
        JPanel mainP  = new JPanel(new MigLayout("center", "", ""));
        
        advancedMode = new JCheckBox("Enable Advanced Options (careful)");
        advancedMode.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Applied live, before any save, so the PrefsScreen shows or hides its advanced
                // parts as soon as the box is clicked.
                toggleAdvanced(advancedMode.isSelected());
            }
            
        });
        mainP.add(advancedMode, "span, gaptop 10, align left base, wrap");
        
        WrappedLabel wl = new  WrappedLabel("", SwingConstants.LEFT);
        wl.setMaximumWidth(org.dalvibex.swing.Utils.oneThirdScreenWidth() - 10);
        wl.setText("Advanced mode is only for special purposes " +
                "and is not intended for normal use.");
        
        wl.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        mainP.add(wl, "span, gaptop 10, align left base, gapbottom 10px, wrap");
        
        mainP.add(new JLabel("Debug features: ", SwingConstants.LEFT), 
                "split, span, align left 50%, gapright 10px");
        debugField = new JTextField(20);
        mainP.add(debugField, "align left 50%, wrap");
        
        // setSelected in revertValues does not fire ActionListeners, so loading values does not
        // call toggleAdvanced.
        revertValues();
        
        addMainPanel(mainP);
    }

    /**
     * Forwards the mode to the owning PrefsScreen and ties the debug field's editability to the
     * mode.
     */
    public void toggleAdvanced(boolean isAdvanced) {
        prefsScreen.toggleAdvanced(isAdvanced);
        debugField.setEnabled(isAdvanced);
    }
    /* (non-Javadoc)
     * @see org.talsalor.scoring.PrefsPanel#revertValues()
     */
    public void revertValues() {
        advancedMode.setSelected(Prefs.getBooleanProperty(PrefName.ADVANCED_MODE));
        debugField.setText(Prefs.getStringProperty(PrefName.DEBUG_FEATURES));
    }

    /* (non-Javadoc)
     * @see org.talsalor.scoring.PrefsPanel#checkValues()
     */
    public void checkValues() throws Exception {
        if (advancedMode.isSelected()) {
        }

    }

    /* (non-Javadoc)
     * @see org.talsalor.scoring.PrefsPanel#setValues()
     */
    public void setValues() {
        // Compares against the stored value before overwriting it. If the comparison ran after the
        // setProperty call, it would always find the values equal and the restart notice would
        // never appear.
        if (advancedMode.isSelected() != Prefs.getBooleanProperty(PrefName.ADVANCED_MODE)) {
            Utils.showInfoMessage("The program must be restarted because\n" +
                    "you have changed an advanced setting.");
        }
        Prefs.setProperty(PrefName.ADVANCED_MODE, advancedMode.isSelected());
        Prefs.setProperty(PrefName.DEBUG_FEATURES, debugField.getText());
    }
}
