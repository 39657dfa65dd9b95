/*
 * Builds the font preferences section, with one FontSelector tab each for score cells, table
 * headers, toolbars and the calculator tape. Every selector starts from its stored font, and
 * revertValues reloads all four. setValues saves the four fonts, applies the toolbar font to
 * ToolBarInfo and rebuilds the toolbars. PrefsCalc calls enableCalcFont to enable or disable the
 * calculator tab.
 */
package org.talsalor.scoring;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.dalvibex.swing.FontSelector;
import org.dalvibex.swing.ToolBarInfo;
import org.dalvibex.swing.ToolBarUtils;

public class PrefsFont extends PrefsPanel
{

    private FontSelector headerFont = null;
    private FontSelector cellFont = null;
    private FontSelector toolbarFont = null;
    private FontSelector calcTapeFont = null;

    private PrefsScreen screen = null;
    private JTabbedPane tab = null;

    private void debug(String msg)
    {
        System.out.println(msg);
    }

    public PrefsFont(PrefsScreen screen)
    {
        super("Font Preferences");

        this.screen = screen;

        JPanel p = new JPanel(new BorderLayout());
        tab = new JTabbedPane();

        cellFont = new FontSelector(Prefs.getFontProperty(PrefName.TABLE_CELL_FONT), 
                "Cell Font:  Used for score entry fields");
        headerFont = new FontSelector(Prefs.getFontProperty(PrefName.TABLE_HEADER_FONT), 
                "Header Font:  Used for table headers");
        toolbarFont = new FontSelector(Prefs.getFontProperty(PrefName.TOOL_BAR_FONT), 
                "Toolbar Font:  Used for toolbars");
        calcTapeFont = new FontSelector(Prefs.getFontProperty(PrefName.CALC_TAPE_FONT), 
                "Calculator Font:  Used for calculator \"tape\"");

        tab.addTab("Cell Font", null, cellFont, "Change font for score cells");
        tab.addTab("Header Font", null, headerFont, "Change font for table headings");
        tab.addTab("Toolbar Font", null, toolbarFont, "Change font for toolbars");
        tab.addTab("Calculator Font", null, calcTapeFont, "Change font for calculator \"tape\"");

        // Opens on the Cell Font tab.
        tab.setSelectedIndex(0);

        revertValues();

        p.add(tab, BorderLayout.CENTER);

        addMainPanel(p);
    }

    public void revertValues()
    {
        headerFont.setSelectedFont(Prefs.getFontProperty(PrefName.TABLE_HEADER_FONT));
        cellFont.setSelectedFont(Prefs.getFontProperty(PrefName.TABLE_CELL_FONT));
        toolbarFont.setSelectedFont(Prefs.getFontProperty(PrefName.TOOL_BAR_FONT));
        calcTapeFont.setSelectedFont(Prefs.getFontProperty(PrefName.CALC_TAPE_FONT));
    }

    public void checkValues()
    {}

    public void setValues() {
        Prefs.setProperty(PrefName.TABLE_HEADER_FONT, headerFont.getSelectedFont());
        Prefs.setProperty(PrefName.TABLE_CELL_FONT, cellFont.getSelectedFont());
        Prefs.setProperty(PrefName.CALC_TAPE_FONT, calcTapeFont.getSelectedFont());
        Prefs.setProperty(PrefName.TOOL_BAR_FONT, toolbarFont.getSelectedFont());
        // Only the toolbar font is applied immediately. The saved font is pushed to ToolBarInfo
        // and the toolbars are rebuilt so that they pick it up.
        ToolBarInfo.setFont(toolbarFont.getSelectedFont());
        ToolBarUtils.resetToolBars(true);
    }

    /**
     * Enables or disables the calculator font tab. If that tab is currently selected, the
     * selection moves to tab 0, so in a 4-tab pane with the calculator tab at index 3 and
     * selected, the Cell Font tab becomes active. This jump happens on enabling as well as
     * disabling.
     */
    public void enableCalcFont(boolean enabled)
    {
        int index = tab.indexOfComponent(calcTapeFont);
        // indexOfComponent returns -1 when the selector is not in the pane, and then nothing
        // changes.
        if (index >= 0) {
            tab.setEnabledAt(index, enabled);
            if (tab.getSelectedIndex() == index) {
                tab.setSelectedIndex(0);
            }
        }
    }

}
