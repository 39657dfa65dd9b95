/*
 * Builds a preferences panel for the look and feel, challenge colors, the appraiser grouping
 * choice, table row styling and the direction of the score-entry TAB key. revertValues copies the
 * stored Prefs values into the controls and also runs at the end of the constructor. setValues
 * writes the controls back and reapplies the look and feel, and it refreshes colors and team list
 * renderers only when colors or stripes changed. The inherited dialog calls these methods from its
 * OK and Revert buttons.
 */
package org.talsalor.scoring;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.dalvibex.swing.ZebraReporter;
import org.talsalor.scoring.teamlist.STeamList;

/**
* Preferences for Look and Feel.
*/
  
public class PrefsLandF extends PrefsPanel {
  
    private JCheckBox colorButton = null;
    private JRadioButton javaLFbutton = null;
    private JRadioButton systemLFbutton = null;
    private JComboBox zebraBox = null;
    private JRadioButton tsBoxY = null;
    private JRadioButton tsBoxN = null;
    /**
     * Ancestor PrefsScreen cached by findPrefsScreen; stays null until a search succeeds.
     */
    private PrefsScreen prefsScreen = null;
  
    private JRadioButton tabGoesRight = null;
    private JRadioButton tabGoesDown = null;
  
    public PrefsLandF() {
      super("Look and Feel Preferences");
  
      // Titled sub-panels are added in pairs: those sized with sgx lpanel fill the left column and
      // those with sgx rpanel end the row with wrap, so each column shares one width.
      JPanel p = new JPanel(new MigLayout("", "", ""));
      
      JPanel tp;
      systemLFbutton = new JRadioButton("System (" + System.getProperty("os.name") + ") Look and Feel");
      javaLFbutton = new JRadioButton("Java (Metal) Look and Feel");
      
      tp = createTitlePanel("Look and Feel");
      tp.add(systemLFbutton, "align left 50%, sg lf, wrap");
      tp.add(javaLFbutton, "align left 50%, sg lf, wrap");

      p.add(tp, "sgx lpanel, growy, gaptop 10px, align 50% 50%, gapright 10px");

      // Each pair of radio buttons gets its own ButtonGroup so selecting one clears its partner;
      // bg is reassigned for each later pair.
      ButtonGroup bg = new ButtonGroup(); 
      bg.add(systemLFbutton); 
      bg.add(javaLFbutton);
      
      // revertValues selects an item by reporter description, and setValues casts the selection to
      // String before looking it up with ZebraList.findDescription.
      zebraBox = new JComboBox(ZebraList.zebraList);
      zebraBox.setEditable(false);
      
      tp = createTitlePanel("Appraiser Selection");
      tp.add(new JLabel("Group items: ", SwingConstants.LEFT), "align lef 50%, gapright 5px");
      tp.add(zebraBox, "align left 50%, wrap");
      
      p.add(tp, "sgx rpanel, growy, gaptop 10px, gapright 10px, align 50% 50%, wrap");
      
      tp = createTitlePanel("Challenge Colors");      
      colorButton = new JCheckBox("Use challenge colors");

      tp.add(colorButton, "align left, base, wrap");

      p.add(tp, "sgx lpanel, growy, gaptop 10px, align 50% 50%, growx, gapright 10px");
      
      tp = createTitlePanel("Summary and Challenge/Level Windows");      
      tsBoxY = new JRadioButton("Use faint \"stripes\" on rows");
      tsBoxN = new JRadioButton("Use table \"grid\"");
      bg = new ButtonGroup(); 
      bg.add(tsBoxY); 
      bg.add(tsBoxN);
      
      tp.add(tsBoxY, "align left, growx, base, wrap");
      tp.add(tsBoxN, "align left, growx, base, wrap");
  
      p.add(tp, "sgx rpanel, growy, gaptop 10px, align left 50%, wrap");

      tabGoesRight = new JRadioButton("TAB moves to right");
      tabGoesDown = new JRadioButton("TAB goes down");

      bg = new ButtonGroup(); 
      bg.add(tabGoesRight); 
      bg.add(tabGoesDown);

      tp = createTitlePanel("Score Entry TAB Key");
      tp.add(tabGoesRight, "growx, sg tab, align left 50%, wrap");
      tp.add(tabGoesDown, "growx, sg tab, align left 50%, wrap");

      p.add(tp, "growx, sgx lpanel, growy, gaptop 10px, align 50% 50%, gapright 10px");

      p.add(new JLabel(" "), "span, sgx rpanel, growy, gaptop 10px, align 50% 50%, wrap");

      // Controls are loaded before addMainPanel wraps the panel under the title passed to super.
      revertValues();
      addMainPanel(p);
    }
    
    private JPanel createTitlePanel(String title) {
      JPanel p = new JPanel(new MigLayout("fillx", "", ""));
      p.setBorder(BorderFactory.createTitledBorder(title));
      return p;
    }
    
    /**
     * Walks up the container chain and caches the first PrefsScreen ancestor; once cached it
     * returns at once, and if no ancestor matches the field stays null so a later call searches
     * again.
     */
    public void findPrefsScreen() {
      if (prefsScreen != null) {
        return;
      }

      Component parent = getParent(); 
      while (parent != null) {
        if (parent instanceof PrefsScreen) {
          prefsScreen = (PrefsScreen) parent;
          return;
        }
        
        parent = parent.getParent();
      }
    }
    
    public void resetOutlook() {}
    
    public void revertValues() {
      // Each radio pair is driven by one boolean that selects one button and its complement, so
      // exactly one stays selected; a stored false here selects the Java (Metal) button.
      boolean bVal = Prefs.getBooleanProperty(PrefName.USE_SYSTEM_LOOK_AND_FEEL);
      javaLFbutton.setSelected(! bVal);
      systemLFbutton.setSelected(bVal);
  
      colorButton.setSelected(Prefs.getBooleanProperty(PrefName.USE_CHALLENGE_COLORS));
  
      zebraBox.setSelectedItem(getReporter().getDescription());
  
      bVal = Prefs.getBooleanProperty(PrefName.TABLE_STRIPES);
      tsBoxY.setSelected(bVal);
      tsBoxN.setSelected(! bVal);
  
      resetOutlook();
  
      tabGoesRight.setSelected(! Prefs.getBooleanProperty(PrefName.TAB_GOES_DOWN));
      tabGoesDown.setSelected(Prefs.getBooleanProperty(PrefName.TAB_GOES_DOWN));     
    }
  
    public void checkValues() {}
  
    public void setValues() {
      // Set only when challenge colors or table stripes change; a change in either one is enough
      // to refresh colors and renderers once all properties are stored.
      boolean resync = false;
  
      Prefs.setProperty(PrefName.USE_SYSTEM_LOOK_AND_FEEL,
                        systemLFbutton.isSelected());
  
      boolean newColors = colorButton.isSelected();
      boolean oldColors = Prefs.getBooleanProperty(PrefName.USE_CHALLENGE_COLORS);
  
      if (newColors != oldColors) {
        Prefs.setProperty(PrefName.USE_CHALLENGE_COLORS, newColors);
        resync = true;
      }
  
      // The combo box shows descriptions, but the preference stores the string form of the
      // reporter found for that description, which getReporter later resolves by name.
      Prefs.setProperty(PrefName.APPRAISER_ZEBRA,
          ZebraList.findDescription((String) zebraBox.getSelectedItem()).toString());
  
      boolean newStripes = tsBoxY.isSelected();
      boolean oldStripes = Prefs.getBooleanProperty(PrefName.TABLE_STRIPES);
  
      if (newStripes != oldStripes) {
        Prefs.setProperty(PrefName.TABLE_STRIPES, newStripes);
        resync = true;
      }
  
      Prefs.setProperty(PrefName.TAB_GOES_DOWN, tabGoesDown.isSelected());
  
      // Called on every save, after all properties are written, whether or not the look and feel
      // choice changed.
      DiniUtils.setLookAndFeel();
  
      if (resync) {
        Tournament.getInstance().setColors();
        STeamList.resyncRenderers();
      }
    }
  
    /**
     * Standalone harness: the modal dialog blocks in setVisible until it is closed, then the JVM
     * exits; nothing is saved because setValues is never called.
     */
    public static void main(String args[]) {
      JDialog d = new JDialog((JFrame) null, "Test PrefsLandF");
      PrefsLandF tp = new PrefsLandF();
      d.setModal(true);
      d.setContentPane(tp);
      d.pack();
      d.setVisible(true);
      System.exit(0);
    }
    
    private ZebraReporter getReporter() {
        String zebra = Prefs.getEnumProperty(PrefName.APPRAISER_ZEBRA);
        return ZebraList.findName(zebra);
    }
}
