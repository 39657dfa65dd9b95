/*
 * Builds the calculator section of the preferences dialog. A master "Enable Calculator" checkbox
 * controls the dependent options and the calculator font tab that the PrefsScreen's font panel
 * provides. revertValues loads four boolean preferences and then calls doEnable to apply that
 * gating. setValues writes all four checkbox states back.
 */
package org.talsalor.scoring;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PrefsCalc extends PrefsPanel {
    
    private JCheckBox calcEnabledCB = null;
    private JCheckBox keyPopupCB = null;
    private JCheckBox fKeyPopupCB = null;
    private JCheckBox externalCB = null;
    /**
     * May be null; doEnable checks it before reaching the font panel.
     */
    private PrefsScreen screen = null;
    private PrefsFont fontPanel = null;
    
    
    public PrefsCalc(PrefsScreen screen)
    {
        super("Calculator Preferences");
        
        this.screen = screen;
        
        JPanel mainP = new JPanel(new BorderLayout());
        
        JPanel flowP = new JPanel(new FlowLayout(FlowLayout.CENTER));
        JPanel grid = new JPanel(new GridLayout(0, 1));
        
        calcEnabledCB = new JCheckBox("Enable Calculator");
        calcEnabledCB.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        doEnable();
                    }
                }
        );
        
        grid.add(calcEnabledCB);
        grid.add(new JLabel(" "));
        
        keyPopupCB = new JCheckBox("Allow = and + to popup calculator");
        keyPopupCB.setToolTipText("Press = or + as first character in score field to pop up calculator");
        fKeyPopupCB = new JCheckBox("Allow Function Key to popup calculator");
        
        grid.add(new JLabel(" "));
        
        externalCB = new JCheckBox("Calculator in Window Menu");
        externalCB.setToolTipText("Put a free-standing calculator into Window Menu");
        grid.add(externalCB);
        
        grid.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createEtchedBorder(),
        BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        
        flowP.add(grid);
        mainP.add(flowP, BorderLayout.CENTER);
        
        revertValues();
        
        addMainPanel(mainP);
    }
    
    /**
     * Enables or disables the dependent options and the calculator font tab to match the master
     * checkbox. When the calculator is off, every dependent box is also cleared, so setValues
     * saves false for all of them. The two popup boxes are disabled again at the end whatever the
     * state, so only externalCB actually follows the master checkbox.
     */
    private void doEnable()
    {
        boolean enabled = calcEnabledCB.isSelected();
        keyPopupCB.setEnabled(enabled);
        fKeyPopupCB.setEnabled(enabled);
        externalCB.setEnabled(enabled);
        if (screen != null) {
            PrefsFont fontPanel = screen.getFontPanel();
            if (fontPanel != null) {
                fontPanel.enableCalcFont(enabled);
            }
        }
        // Example: loading CALCULATOR_ENABLED=false with EXTERNAL_CALCULATOR_ENABLED=true leaves
        // externalCB unchecked, and the next save stores false.
        if (!enabled) {
            keyPopupCB.setSelected(false);
            fKeyPopupCB.setSelected(false);
            externalCB.setSelected(false);
        }
        // the popup options always stay disabled
        keyPopupCB.setEnabled(false);
        fKeyPopupCB.setEnabled(false);
    }
    public void revertValues()
    {
        calcEnabledCB.setSelected(
                Prefs.getBooleanProperty(PrefName.CALCULATOR_ENABLED)
        );
        keyPopupCB.setSelected(
                Prefs.getBooleanProperty(PrefName.CALC_KEY_POPUP_ENABLED)
        );
        fKeyPopupCB.setSelected(
                Prefs.getBooleanProperty(PrefName.CALC_FKEY_ENABLED)
        );
        externalCB.setSelected(
                Prefs.getBooleanProperty(PrefName.EXTERNAL_CALCULATOR_ENABLED)
        );
        
        // Applies the gating to the freshly loaded values; setSelected does not fire the master
        // box's ActionListener, so this call is needed.
        doEnable();
    }
    
    public void checkValues() throws Exception
    {
    }
    
    public void setValues()
    {
        Prefs.setProperty(PrefName.CALCULATOR_ENABLED, calcEnabledCB.isSelected());
        Prefs.setProperty(PrefName.CALC_KEY_POPUP_ENABLED, keyPopupCB.isSelected());
        Prefs.setProperty(PrefName.CALC_FKEY_ENABLED, fKeyPopupCB.isSelected());
        Prefs.setProperty(PrefName.EXTERNAL_CALCULATOR_ENABLED, externalCB.isSelected());
        
    }
    
}
