/*
 * Builds the modal preferences dialog. Each PrefsPanel is registered in panelInfo with its tab
 * name, tip and icon, and that one list drives the tab bar and all three buttons. OK runs
 * checkValues on each panel in list order and stops at the first failure, showing its message and
 * selecting that panel's tab; only when all pass does it call setValues on each panel and store
 * the preferences. Revert reloads each panel from Prefs. The Advanced tab is added only when
 * ADVANCED_MODE is set at construction.
 */
package org.talsalor.scoring;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import org.dalvibex.swing.GUIConsole;
import org.dalvibex.swing.Utils;
import org.talsalor.scoring.teamlist.PrefsFind;

@SuppressWarnings( { "serial", "unchecked" })
public class PrefsScreen extends JDialog
{
    private void debug(String msg)
    {
        System.out.println(msg);
    }
    
    // Pairs a panel with the label, tool tip and icon of its tab.
    public class PanelInfo
    {
        public PrefsPanel panel;
        public String name;
        public String tip;
        public Icon icon;
        
        public PanelInfo(PrefsPanel panel, String name, String tip, Icon icon)
        {
            this.panel=panel;
            this.name=name;
            this.tip=tip;
            this.icon=icon;
        }
    }
    
    // Panels in tab order; OK relies on this order to turn a failing panel into its tab index.
    private ArrayList<PanelInfo> panelInfo = new ArrayList<PanelInfo>();
    
    private PrefsTabs tab = new PrefsTabs();
    protected PrefsLandF l_and_f = new PrefsLandF();
    protected PrefsFind findPrefs = new PrefsFind();
    protected PrefsExpert advanced = new PrefsExpert(this);
    protected boolean advancedMode = false;
    
    // Kept in fields so other code can reach them through getScorePanel and getFontPanel.
    PrefsScore scorePanel = new PrefsScore(this);
    PrefsFont fontPanel = new PrefsFont(this);
    
    public PrefsScreen()
    {
        super((Frame)null, "Preferences Editor", true);
        
        setVisible(false);

        panelInfo.clear();
        panelInfo.add(new PanelInfo(new PrefsDisplay(), "Dates & Time", "Date and Time formatting", Utils.loadImageIcon("scoring/calendar.png")));
        panelInfo.add(new PanelInfo(fontPanel, "Fonts", "Change program fonts", Utils.loadImageIcon("scoring/fonts.png")));
        panelInfo.add(new PanelInfo(l_and_f, "Look & Feel", "Look and Feel and Toolbars", Utils.loadImageIcon("scoring/lk+fl.png")));
        panelInfo.add(new PanelInfo(new PrefsPrint(), "Printing", "Printing (report) output", Utils.loadImageIcon("scoring/printer.png")));
        panelInfo.add(new PanelInfo(findPrefs, "Team List", "Team List window", Utils.loadImageIcon("scoring/find48.png")));
        panelInfo.add(new PanelInfo(scorePanel, "Scoring", "Scoring preferences", Utils.loadImageIcon("scoring/calculator.png")));
        panelInfo.add(new PanelInfo(new PrefsBackup(this), "Backups", "Backup directory, frequency, number of copies", Utils.loadImageIcon("scoring/safe.png")));
        
        if (Prefs.getBooleanProperty(PrefName.ADVANCED_MODE)) {
            panelInfo.add(new PanelInfo(advanced, "Advanced", "Things better left to experts", Utils.loadImageIcon("scoring/expert.png")));
        }
        
        // Setting the flag here means toggleAdvanced below acts only when the preference is off,
        // pushing resetAdvancedMode(false) to each panel; when it is on, the call returns at once
        // and the panels keep their initial state.
        advancedMode = true;
        
        JPanel p=new JPanel(new BorderLayout());
        
        tab = new PrefsTabs();
        
        for (PrefsScreen.PanelInfo pi: panelInfo)
            tab.addTab(pi.name, pi.icon, pi.panel, pi.tip);
        
        tab.setSelectedIndex(0);
        p.add(tab, BorderLayout.CENTER);
        
        JPanel p1=new JPanel(new FlowLayout());
        JPanel p2=new JPanel(new GridLayout(1, 0, 10, 5));
        
        JButton b=new JButton("OK");
        b.setActionCommand("ok");
        b.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // index of the panel being checked; tabs are added in the same order
                    int i=0;
                    try
                    {
                        // Every panel is checked before any is written, so one failure leaves all
                        // preferences unchanged.
                        for (PrefsScreen.PanelInfo pi: panelInfo)
                        {
                            pi.panel.checkValues();
                            i++;
                        }
                    }
                    catch (Exception exc)
                    {
                        Utils.showWarningMessage(exc.getMessage());
                        tab.setSelectedIndex(i);
                        return;
                    }
                    // Runs only after all checks pass. Page setup is reset and the preferences are
                    // stored once, then the GUI console's modality is refreshed from the debug
                    // features.
                    for (PrefsScreen.PanelInfo pi: panelInfo)
                        pi.panel.setValues();
                    Prefs.resetPageSetup();
                    Prefs.store();
                    GUIConsole.setDebugModality(Prefs.hasDebugFeature("guiconsole"));
                    dispose();
                }
            });
        p2.add(b);
        
        b=new JButton("Cancel");
        b.setActionCommand("cancel");
        b.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Cancel writes nothing; it only resets the page setup.
                    Prefs.resetPageSetup();
                    dispose();
                }
            });
        p2.add(b);
        
        b=new JButton("Revert");
        b.setActionCommand("revert");
        b.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    for (PrefsScreen.PanelInfo pi: panelInfo)
                        pi.panel.revertValues();
                }
            });
        p2.add(b);
        
        p1.add(p2);
        p.add(p1, BorderLayout.SOUTH);
        
        // Loads each panel from Prefs before the dialog is first shown.
        for (PrefsScreen.PanelInfo pi: panelInfo)
            pi.panel.revertValues();

        toggleAdvanced(Prefs.getBooleanProperty(PrefName.ADVANCED_MODE));
        
        setContentPane(p);
        // Resets the page setup whenever the dialog is disposed, which both OK and Cancel do.
        addWindowListener(new WindowAdapter()
            {
                public void windowClosed(WindowEvent e)
                {
                    Prefs.resetPageSetup();
                }
            });
        
        // Packing first gives checkWindow and centering the dialog's final size to work with.
        pack();
        DiniUtils.checkWindow(this);
        Utils.centerWindow(this);
    }
    
    public boolean isAdvanced()
    {
        return advancedMode;
    }
    
    // Does nothing when the mode is unchanged; otherwise records the new mode and passes it to
    // each registered panel.
    public void toggleAdvanced(boolean advancedMode)
    {
        if (advancedMode == this.advancedMode)
            return;
        
        this.advancedMode = advancedMode;
    
        for (PrefsScreen.PanelInfo pi: panelInfo)
            pi.panel.resetAdvancedMode(advancedMode);
    }
    
    private static final boolean ENABLE_PLUGINS = false;
    
    public PrefsScore getScorePanel()
    {
        return scorePanel;
    }
    
    public PrefsFont getFontPanel()
    {
	return fontPanel;
    }
}
