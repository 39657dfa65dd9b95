/*
 * Wizard page where the user edits the ordered list of competition levels for a tournament.
 * levelVec holds the LevelInfo entries and is pushed into the JList after each change. Selecting a
 * row copies that entry into the name, abbreviation and level editors, and edits in those editors
 * are written back into lastInfo through updateLevelInfo. Two flags keep programmatic field
 * changes from being written back: updating while the editors are filled from an entry, and
 * autoUpdate while a corrected abbreviation is inserted. revertValues loads the list and
 * checkValues hands a read-only copy to the TournamentWizard.
 */
package org.talsalor.scoring.tourwiz;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

import org.dalvibex.swing.ArrowPanel;
import org.dalvibex.swing.Utils;
import org.dalvibex.swing.Wizard;
import org.dalvibex.swing.WizardProxy;
import org.talsalor.scoring.Advancement;
import org.talsalor.scoring.Division;
import org.talsalor.scoring.LevelInfo;
import org.talsalor.scoring.Master;
import org.talsalor.scoring.TournamentWizard;

public class LevelWiz extends WizardProxy
{
    public final static String TITLE = "Levels";
    public final static String PROP_LEVELS = "Levels.list";
    
    /**
     * Raised only while lazySetAbbr rewrites the abbreviation field, so the listeners ignore that
     * change instead of running setAbbr on it again.
     */
    protected boolean autoUpdate = false;

    JTextField longName;
    JTextField shortName;

    JComboBox compLevel;

    JList list;
    JScrollPane sp;
    
    DivSorter           sorter      =  new DivSorter();
    LevelPanel          panel;
    ArrowPanel          upDownPanel;
    
    /**
     * Backing store for the list; every add, remove or move edits this vector and then resets the
     * list data from it, so both keep the same order.
     */
    Vector<LevelInfo>   levelVec;

    public LevelWiz(Wizard wizard, String title)
    {
        super(wizard, title);
    	
    	panel = new LevelPanel();
    	levelVec = new Vector<LevelInfo>();
    	setComponent(panel);
    	setFinishAllowed(false);
    }
    
    class LevelPanel extends JPanel
    {
    	public LevelPanel()
    	{
            super(new MigLayout("nogrid, fillx", "", ""));
    		
    		// One listener serves both text fields: any edit first lets setLevel guess the
    		// competition level from the long name, then stores all editor values into the
    		// selected entry.
    		DocumentListener listener = new DocumentListener()
    		{
				public void insertUpdate(DocumentEvent e)
				{
					if (!autoUpdate)
					{
						setLevel(longName.getText());
						updateLevelInfo();
					}
				}
				public void removeUpdate(DocumentEvent e)
				{
					if (!autoUpdate)
					{
						setLevel(longName.getText());
						updateLevelInfo();
					}
				}
				public void changedUpdate(DocumentEvent e)
				{
					if (!autoUpdate)
					{
						setLevel(longName.getText());
						updateLevelInfo();
					}
				}
    		};
    		
    		
    		longName = new JTextField(16);
    		longName.setEnabled(false);
            longName.getDocument().addDocumentListener(listener);

            shortName = new JTextField(4);
            shortName.setEnabled(false);
            shortName.getDocument().addDocumentListener(listener);

            compLevel = new JComboBox(Master.display_levels);
            compLevel.addItemListener(new ItemListener() {
                @Override public void itemStateChanged(ItemEvent e)
                {
                	if (!autoUpdate)
                		updateLevelInfo();
                }
            });
			compLevel.setEnabled(false);
    		
            list = new JList();
            list.setVisibleRowCount(10);
            list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            list.addListSelectionListener(new ListSelectionListener() {
                @Override public void valueChanged(ListSelectionEvent e)
                {
                    // selectionChanged ignores this index and reads the selected value itself.
                    selectionChanged(e.getFirstIndex());
                }
            });
            
            sp = new JScrollPane(list);
            upDownPanel = new ArrowPanel()
    		{
				@Override public void doCommandAdd() {
					addLevel();
				}
				@Override public void doCommandRemove() {
					removeLevel();
				}
				@Override public void doCommandUp() {
					moveLevels(-1);
				}
				@Override public void doCommandDown() {
					moveLevels(1);
				}
    		};

    		add(new JLabel("Competition Levels used in this tournament:", JLabel.CENTER), "north, growx, growy, gapbottom 10px, align center, wrap");

            add(new JLabel(" ", JLabel.CENTER), "width 40px");
            add(new JLabel("Levels: ", JLabel.RIGHT), "gapright 10px, growy");
            add(sp, "span, align center, growx, sgy list");
            add(upDownPanel, "gapleft 10px, sgy list");
            add(new JLabel(" ", JLabel.CENTER), "width 40px, wrap");
            add(new JSeparator(JSeparator.HORIZONTAL), "gaptop 5px, gapbottom 5px, growx, wrap");
            add(new JLabel("Name: "), "gapleft 10px, split, span, right");
            add(longName, "gapleft 10px, growx, left");
            add(new JLabel("Abbr: "), "gapleft 20px");
            add(shortName, "gapright 10px, growx, left");
            add(new JLabel("Level: "), "gapleft 20px");
            add(compLevel, "gapright 10px, align left, wrap");
    	}
    }

    /**
     * Entry currently shown in the editors; while it is null, updateLevelInfo does nothing.
     */
    private LevelInfo lastInfo = null;
    /**
     * Set while code fills the editors from an entry; updateLevelInfo returns early while it is
     * set, so those fills are not written back.
     */
    private boolean updating = false;
    public void selectionChanged(int index)
    {
    	lastInfo = (LevelInfo)list.getSelectedValue();
    	if (lastInfo == null)
    		return;
    	
    	updating = true;
    	
        longName.setText(lastInfo.getLongName());
        longName.setEnabled(true);
        
        shortName.setText(lastInfo.getAbbr());
        shortName.setEnabled(true);
        
        compLevel.setSelectedIndex(lastInfo.getCompLevelNum());
        compLevel.setEnabled(true);
    	
    	// Special levels are shown but locked: their fields become non-editable and
    	// updateLevelInfo refuses to change them.
    	boolean special = lastInfo.isSpecialLevel();

    	longName.setEditable(!special);
        shortName.setEditable(!special);
        compLevel.setEditable(!special);

    	updating = false;
    	
    	// button 1 of the arrow panel
    	if (special)
    	{
    		upDownPanel.setEnabled(1, false);
    	}
    	else
    	{
    		Utils.requestFocus(longName);
    		upDownPanel.setEnabled(1, true);
    	}
    }
    
    public void updateLevelInfo()
    {
    	if (lastInfo == null || updating)
    		return;
    	
    	if (lastInfo.isSpecialLevel())
    		return;
    	
    	lastInfo.setLongName(longName.getText());
    	// setAbbr may store a different abbreviation than the one typed when the typed one is
    	// already in use.
    	setAbbr();
    	lastInfo.setCompetitionLevel(compLevel.getSelectedIndex());
    	
    	// Re-selects the edited entry and scrolls to it so the row stays in view after its
    	// contents change.
    	list.setSelectedValue(lastInfo, true);
    }
    
    /**
     * Reports whether any unselected row already uses abbr; the selected row is skipped so the
     * entry being edited never collides with its own abbreviation.
     */
    private boolean findAbbr(String abbr)
    {
	    ListModel model = list.getModel();
    	int count = model.getSize();

    	for (int i = 0; i < count; i++)
    	{
    		if (list.isSelectedIndex(i))
    			continue;
    		
    		LevelInfo info = (LevelInfo)model.getElementAt(i);
    		
    		if (info.getAbbr().equals(abbr))
    			return true;
    	}
    	
    	return false;
    }

    /**
     * The text is applied later on the event thread because setAbbr runs inside a document
     * notification, and Swing does not allow a document to be changed during its own notification;
     * autoUpdate hides this change from the listeners.
     */
    private void lazySetAbbr(final String abbr)
    {
    	SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() 
			{
				autoUpdate = true;
				shortName.setText(abbr);
				shortName.setCaretPosition(abbr.length());
				autoUpdate = false;
			}
    	});
    }
    
    /**
     * Matches an abbreviation ending in a dash and digits, with at least one character before the
     * dash, and captures the digits.
     */
    private static Pattern pattern = Pattern.compile("^.+-(\\d+)$");
    
    /**
     * Stores the typed abbreviation if it is not a special level abbreviation and no other row
     * uses it; otherwise numbers it. A trailing -N is stripped and counting resumes after N:
     * typing NL-2 while another row has NL-2 gives NL-3 if free, and a taken plain NL gives NL-1.
     */
    private void setAbbr()
    {
    	String abbr = shortName.getText();
    	int count = 0;
    	
    	if (!org.talsalor.scoring.LevelInfo.isSpecialLevel(abbr) && !findAbbr(abbr))
    	{
    		lastInfo.setAbbr(abbr);
    		return;
    	}
    	
    	String found;
    	Matcher matcher = pattern.matcher(abbr);
    	if (matcher.matches())
    	{
    		found = matcher.group(1);
    		
    		System.out.println("MATCH: " + abbr + ":   Found=" + found);
    		
    		try
    		{
    			// The suffix is removed before parsing, so if the digits overflow an int the parse
    			// fails, count stays 0 and numbering restarts at -1 on the stripped base.
    			abbr = abbr.replaceFirst("-\\d+$", "");
    			count = Integer.parseInt(found);

    		} catch (Exception e) { }
    	}

    	// append the first free numeric suffix
    	do
    	{
    		count++;
    		found = abbr + "-" + count;
    	}
    	while (findAbbr(found));
    	
		lastInfo.setAbbr(found);
		// Puts the stored abbreviation back into the field so the user sees the renamed value.
		lazySetAbbr(found);
    }
    
    /**
     * Guesses the competition level from the long name, but only while the combo is still at index
     * 0. The first entry of Master.allowed_levels that starts the name selects the combo item at
     * the same index; with no match the combo is left alone.
     */
    private void setLevel(String name)
    {
    	Integer i = 0;
    	
    	if (compLevel.getSelectedIndex() != 0)
    		return;
    	
    	for (String level : org.talsalor.scoring.Master.allowed_levels)
    	{
    		if (name.startsWith(level))
    		{
    			compLevel.setSelectedIndex(i);
    			return;
    		}
    		
    		i++;
    	}
    }
    
    class DivSorter implements Comparator<Division>
    {
        @Override public int compare(Division d1, Division d2)
        {
            // Orders divisions by ascending sort integer.
            return d1.getSortInteger() - d2.getSortInteger();
        }
        
        @Override public boolean equals(Object o)
        {
            return true;
        }
    }
    
    /**
     * Copies the list model's entries, in display order, into a new vector.
     */
    private Vector<LevelInfo> getListData(JList list)
    {
        Vector<LevelInfo> v = new Vector<LevelInfo>();
        
        ListModel lm = list.getModel();
        
        for (int i = 0; i < lm.getSize(); i++)
        	v.add((LevelInfo)lm.getElementAt(i));
        
        return v;
    }
    
    // convenience functions for getting a starting level name
    private final String tryName(int level) { return level == 0 ? "New Level" : "New Level " + level; }
    private final String tryAbbr(int level) { return level == 0 ? "NL" : "NL-" + level; }
    /**
     * The argument is ignored; every new level starts at the first allowed level.
     */
    private final String tryCompLevel(int level) { return org.talsalor.scoring.Master.allowed_levels[0]; }
    
    /**
     * Returns false only if an existing entry has both the generated name and abbreviation for
     * this number: with New Level/NL present, 0 fails and 1 is tried next.
     */
    private boolean tryLevel(int level)
    {
    	String name = tryName(level);
    	String abbr = tryAbbr(level);
    	
    	for (LevelInfo li : levelVec)
    	{
    		if (li.getLongName().equals(name)
    		 && li.getAbbr().equals(abbr))
    			return false;
    	}
    	
    	return true;
    }

    // inserts the level after the first one with the same competition level
    public void addLevel(LevelInfo level)
    {
    	int row = 0;
    	// If no entry shares the level, the loop ends with row equal to the size and the entry is
    	// appended; with levels A, B, B a new B lands at index 2, just after the first B.
    	for (row = 0; row < levelVec.size(); row++)
    	{
    		if (levelVec.get(row).getCompetitionLevel().equals(level.getCompetitionLevel()))
    		{
    			row++;
    			break;
    		}
    	}
    	
    	levelVec.add(row, level);
        list.setListData(levelVec);
        // Advancement is refreshed with the whole updated vector after each insert.
        Advancement.resetLevels(levelVec);
    }
    
    /**
     * Appends a default entry numbered with the first count that tryLevel accepts, then selects
     * it, scrolls to it and fills the editors from it. Unlike addLevel(LevelInfo) it always adds
     * at the end.
     */
    protected void addLevel()
    {
    	int level;
    	
    	for (level = 0; !tryLevel(level); level++) { } // this finds a level to use that won't need editing
    	
    	// set up default LevelInfo to add to list
    	updating = true;
    	lastInfo = new LevelInfo(tryName(level), tryAbbr(level), tryCompLevel(level));
        levelVec.add(lastInfo);
        list.setListData(levelVec);
        
        // pre-select the item and make sure it's visible for the user
        int item = levelVec.size() - 1;
        list.setSelectedIndex(item);
        list.ensureIndexIsVisible(item);
        
        longName.setText(lastInfo.getLongName());
        longName.setEnabled(true);
        
        shortName.setText(lastInfo.getAbbr());
        shortName.setEnabled(true);
        
        compLevel.setSelectedIndex(lastInfo.getCompLevelNum());
        compLevel.setEnabled(true);
    	
    	updating = false;

    	// make sure the user sees what's there
        longName.selectAll();
        shortName.selectAll();

        // Focus goes to the long name so the highlighted default text can be typed over.
        Utils.requestFocus(longName);
    }
    
    /**
     * Deletes the selected entry unless it is special, then selects the row above it, or row 0
     * when the first row was removed: removing row 2 of 4 selects row 1. When nothing is left or
     * nothing was selected, the editors are cleared and disabled.
     */
    public void removeLevel()
    {
    	int index = list.getSelectedIndex();
    	
    	updating = true;
    	
    	if (index >= 0)
    	{
        	if (levelVec.get(index).isSpecialLevel())
        	{
        		Utils.showWarningMessage("Not allowed to remove standard DI levels");
        		updating = false;
        		return;
        	}
        
	    	levelVec.remove(index);
	        list.setListData(levelVec);
	        if (levelVec.size() == 0)
	        	lastInfo = null;
	        else
	        {
	        	if (index > 0)
	        		index--;
	        	
	        	list.setSelectedIndex(index);
	        	lastInfo = levelVec.get(index);
	        }
    	}
        else
        	lastInfo = null;

        if (lastInfo == null)
        {
        	longName.setText("");
        	longName.setEnabled(false);
        	
        	shortName.setText("");
        	shortName.setEnabled(false);
        	
        	// With the combo at index 1, setLevel leaves it unchanged on later name edits.
        	compLevel.setSelectedIndex(1);
        	compLevel.setEnabled(false);
        }
        else
        {
        	longName.setText(lastInfo.getLongName());
        	longName.setEnabled(true);
        	
        	shortName.setText(lastInfo.getAbbr());
        	shortName.setEnabled(true);
        	
        	compLevel.setSelectedIndex(lastInfo.getCompLevelNum());
        	compLevel.setEnabled(true);
        }
    	
    	updating = false;
    }
    
    /**
     * Swaps the selected entry with its neighbour one step in direction (-1 up, 1 down) and keeps
     * it selected. Lists with fewer than two entries are left alone, a move past either end does
     * nothing, and with no selection the editors are cleared and disabled instead.
     */
    public void moveLevels(int direction)
    {
    	int size = levelVec.size();
    
    	if (size < 2)
    		return;
    	
    	int index = list.getSelectedIndex();

    	if (index < 0)
    	{
        	longName.setText("");
        	longName.setEnabled(false);
        	
        	shortName.setText("");
        	shortName.setEnabled(false);
        	
        	compLevel.setSelectedIndex(1);
        	compLevel.setEnabled(false);
    		
    		return;
    	}
    	
    	int newIndex = index + direction;

    	if (newIndex < 0 || newIndex > size - 1)
    		return;
    	
    	updating = true;

    	// swap the selected level with its neighbour
    	LevelInfo obj1 = levelVec.get(index);
    	LevelInfo obj2 = levelVec.get(newIndex);
    	
    	levelVec.set(newIndex, obj1);
    	levelVec.set(index, obj2);

        list.setListData(levelVec);
        list.setSelectedIndex(newIndex);
        
        lastInfo = levelVec.get(newIndex);

    	longName.setText(lastInfo.getLongName());
    	longName.setEnabled(true);
    	
    	shortName.setText(lastInfo.getAbbr());
    	shortName.setEnabled(true);
    	
    	compLevel.setSelectedIndex(lastInfo.getCompLevelNum());
    	compLevel.setEnabled(true);
    	
    	updating = false;
    }
    
    /**
     * When the wizard property start.newTournament is true, the list starts from LevelInfo's
     * default levels; otherwise levels are derived from all existing divisions after sorting them
     * by sort integer.
     */
    public void revertValues()
    {
        TournamentWizard tourwiz = (TournamentWizard)getWizard();
        Division[] divs = Division.getAllDivisions();
        
        if (tourwiz.hasProperty("start.newTournament")
                && tourwiz.getBooleanProperty("start.newTournament"))
        {
    		// This replaces levelVec itself, so the list and all later edits use the new vector.
    		levelVec = LevelInfo.getDefaultLevels();
        }
        else
        {
            Arrays.sort(divs, sorter);
    		LevelInfo.convert(divs, levelVec);
        }
        
        list.setListData(levelVec);
    }

    public void setValues()
    {
    }

    public void checkValues() throws Exception
    {
    	TournamentWizard wiz = (TournamentWizard)getWizard();
    	
    	// The wizard receives a read-only copy, so later edits on this page do not change the list
    	// it already holds.
    	wiz.setLevels(Collections.unmodifiableList(new ArrayList<LevelInfo>(levelVec)));
    }

    
    // Unit Test
    public static void main(String[] args)
    {
        final JFrame frame = new JFrame("LevelWiz");
        
        // Builds the page with no wizard and shows its component alone in a frame.
        LevelWiz wiz = new LevelWiz(null, "LevelWiz");
        frame.add(wiz.getComponent());
        frame.pack();
        
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);
    }
}
