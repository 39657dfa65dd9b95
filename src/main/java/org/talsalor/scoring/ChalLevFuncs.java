/*
 * Shows modal dialogs that let the user pick challenge-levels from a sorted list, or change the
 * score entry mode of several at once, all from one shared instance. Each public entry point calls
 * setupDialog to reuse the single dialog with a fresh central panel, fills that panel, then shows
 * the dialog modally. The OK and Cancel buttons set okHit and hide the dialog, which returns
 * control to the caller; the caller reads the list selection only if okHit is true. The dialog,
 * its content panel, okHit and visibleRowCount live on the singleton and carry over from one call
 * to the next.
 */
package org.talsalor.scoring;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;

import org.dalvibex.swing.BoxAdapter;
import org.dalvibex.swing.BoxPanel;
import org.dalvibex.swing.ButtonPanel;
import org.dalvibex.swing.Utils;
import org.dalvibex.swing.WrappedLabel;
import org.talsalor.scoring.teamlist.STeamList;

/**
 * A series of dialogs which contain various types of input fields for 
 * choosing either one or multiple challenges and levels.  The selection
 * methods return CLInfo (Challenge-Level Information) structures which 
 * represent the selected information.
 */
public class ChalLevFuncs 
{
    /**
     * The one dialog used by every selection; setupDialog builds it lazily, and after each use it
     * is hidden, not disposed.
     */
    JDialog dialog;
    /**
     * Set true only by the OK button; each entry point clears it before showing the dialog, so
     * Cancel or closing the window leaves it false.
     */
    boolean okHit = false;
    /**
     * contentP holds the button bar at SOUTH and mainP at CENTER; setupDialog replaces both of
     * these initial panels before anything is shown.
     */
    JPanel contentP = new JPanel (new BorderLayout ()),
    	   mainP = new JPanel (new BorderLayout ());
    
    /**
     * Private so that instances come only from getInstance.
     */
    private ChalLevFuncs () { }
    
    private static ChalLevFuncs instance = null;

	/**
	 * Rows shown before the list scrolls; -1, the default, means lists are added without a scroll
	 * pane.
	 */
	private int visibleRowCount = -1;
    
    /**
     * Sets the row count on the shared instance, so it also applies to later getInstance() callers
     * until changed; e.g. after getInstance(10) every list is wrapped in a scroll pane showing ten
     * rows.
     */
    public static ChalLevFuncs getInstance (int visibleRowCount)
    {
    	getInstance ();
    	instance.visibleRowCount = visibleRowCount;
    	return instance;
    }
    	
    
    /**
     * Lazily creates the single shared instance, with no locking.
     */
    public static ChalLevFuncs getInstance ()
    {
        if (instance == null)
            instance = new ChalLevFuncs();
        return instance;
    }
    
    /**
     * Refills the list with one CLInfo per problem division, wrapped with the tc flag, then sorts
     * them by CLInfo's natural ordering. A null entryMode keeps every division. Otherwise a
     * division is kept when its score entry mode equals any value in the array; e.g. {1, -1, 3}
     * keeps modes 1 and 3 and drops mode 2.
     */
    protected void resetPDList (JList list, boolean tc, int [] entryMode) 
    { 
        ProbDiv [] pd = ProbDiv.getAllProbDivs ();
        Vector v = new Vector ();
        for (int i = 0; i < pd.length; i++)
        {
        	if (entryMode != null)
        	{
        		int mode = pd [i].getScoreEntryMode ();
        		boolean found = false;
        		for (int j = 0; j < entryMode.length; j++)
        		{
        			if (entryMode [j] == mode)
        			{
        				// The break stops at the first match, so a division is added at most once
        				// even if entryMode repeats a value.
        				v.add (new CLInfo (pd [i], tc));
        				break;
        			}
        		}
        	}
        	else v.add (new CLInfo (pd [i], tc));
        }
        Collections.sort (v);
        list.setListData (v);
    }
    
    /**
     * Builds a new list filtered as in resetPDList; singleSelection allows one row only, otherwise
     * any set of rows may be chosen.
     */
    protected JList initPDList (boolean tc, 
            boolean singleSelection, int [] entryMode) 
    {
        JList pdList = new JList ();
        resetPDList (pdList, tc, entryMode);
        DefaultListSelectionModel dsm = new DefaultListSelectionModel ();
        if (singleSelection) 
            pdList.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
        else 
            pdList.setSelectionMode (ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        pdList.setBorder (BorderFactory.createEtchedBorder ());
        return pdList;
    }
    
    /**
     * Blocks until the modal dialog is hidden. Returns the chosen challenge-levels in list order
     * after OK, or null after Cancel, after the window is closed, or after OK with nothing
     * selected.
     */
    public CLInfo [] selectChalLev (boolean tc, 
            boolean singleSelection, int [] entryMode) 
    {
        JList pdList = initPDList (tc, singleSelection, entryMode);
        String type = 
            (singleSelection ? "a single challenge-level" : "one or more challenge-levels");
        // setupDialog gives mainP a new empty panel, so nothing from an earlier call remains.
        setupDialog ();
        dialog.setVisible (false);
        okHit = false;
        addListToPanel (mainP, pdList, BorderLayout.CENTER);
        WrappedLabel wl = new WrappedLabel 
            ("Select " + type + "\nfrom the list below:");
        mainP.add (wl, BorderLayout.NORTH);
        dialog.pack ();
        Utils.centerWindow (dialog);
        // show on a modal dialog does not return until OK, Cancel or the close box hides it.
        dialog.show ();
        if (okHit)
            return getSelectedCLs (pdList);
      
        return null;
    }  
    
    /**
     * Returns null rather than an empty array when nothing is selected; the cast holds because the
     * list is filled only with CLInfo objects.
     */
    protected CLInfo [] getSelectedCLs (JList pdList)
    {
        if (pdList.isSelectionEmpty ()) return null;
        Object [] o = pdList.getSelectedValues ();
        CLInfo [] cli = new CLInfo [o.length];
        for (int i = 0; i < o.length; i++)
            cli [i] = (CLInfo) o [i];
        return cli;
    }    
    
    public CLInfo [] selectChalLev (boolean tc) 
    {
        return selectChalLev (tc, false, null);
    }
    
    /**
     * Returns the single chosen entry, or null when the dialog was not confirmed or nothing was
     * picked.
     */
    public CLInfo selectSingleChalLev (boolean tc, int [] entryMode) 
    {
        CLInfo [] cl = selectChalLev (tc, true, entryMode);
        if (cl == null) return null;
        return cl [0];
    }
    
    public final CLInfo selectSingleChalLev (boolean tc) 
    {
        return selectSingleChalLev (tc, null);
    }
    
    /**
     * State for the score-entry-mode dialog: seList lists the divisions, seTC is the tc flag used
     * to build its entries, seLast is the zero-based radio index the list was last filtered for
     * (-1 for none), and bList holds the radio buttons, indexed like Master.entry_modes.
     */
    private JList seList = null;
    private boolean seTC = false;
    private int seLast = -1;
    private JRadioButton [] bList = null;
    
    /**
     * mode is a zero-based radio index, but score entry modes are one-based. So each position i of
     * the filter holds i + 1, except the chosen index, which holds -1. With three modes and mode 1
     * the filter is {1, -1, 3}, which lists only divisions not already in the second mode. The
     * first call builds the list and adds it to mainP; later calls refill it and revalidate the
     * panel.
     */
    private void resetSEList (int mode)
    {
    	// Skips refilling when the already-applied button fires again.
    	if (mode == seLast) return;
    	int [] emList = new int [Master.entry_modes.length];
    	for (int i = 0; i < emList.length; i++)
    		emList [i] = (i == mode) ? -1 : i + 1;
    	seLast = mode;
    	if (seList == null)
    	{
            seList = initPDList (seTC, false, emList);
            addListToPanel (mainP, seList, BorderLayout.CENTER);
    	}
        else {
        	resetPDList (seList, seTC, emList);
        	mainP.validate ();
        	}
    }
    
    /**
     * Refilters the list whenever a radio button fires, using the index of the button now
     * selected.
     */
    protected ActionListener seListener = new ActionListener ()
    {
        public void actionPerformed (ActionEvent e)
        {
            for (int i = 0; i < bList.length; i++)
            {
                if (bList [i].isSelected ())
                {
                    resetSEList (i);
                    break;
                }
            }
        }
    };
    
    /**
     * Lets the user pick challenge-levels and a new score entry mode, then applies the mode to
     * each chosen division after a confirm dialog. The list shows only divisions whose mode
     * differs from the selected radio button, and it follows the buttons as they change.
     */
    public void changeScoreEntryModes (boolean tc)
    {
        seTC = tc;
        // Clearing the shared state makes resetSEList build a new list in this call's fresh mainP,
        // instead of refilling one left from an earlier call.
        seList = null;
        bList = null;
        seLast = -1;
        setupDialog ();
        dialog.setVisible (false);
        dialog.setTitle ("Score Entry Modes");
        okHit = false;
        ButtonGroup bg = new ButtonGroup ();
        // The default mode minus one gives the zero-based index of the button selected at first.
        int i, emode = Master.getDefaultScoreEntryMode () - 1;
        JPanel bp = BoxPanel.createVerticalBox ();
        JPanel p = new JPanel (new GridLayout (0, 1));
        bList = new JRadioButton [Master.entry_modes.length];
        bp.add (Box.createVerticalGlue ());
        bp.add (new BoxAdapter (new WrappedLabel 
                ("New Score Entry Mode\nfor selected challenges:")));
        bp.add (Box.createVerticalStrut (5));
        for (i = 0; i < Master.entry_modes.length; i++)
        {
            bList [i] = new JRadioButton (Master.entry_modes [i]);
            bList [i].setSelected (i == emode);
            bList [i].addActionListener (seListener);
            bg.add (bList [i]);
            p.add (bList [i]);
        }
        bp.add (p);
        bp.add (Box.createVerticalGlue ());
        bp.setBorder (BorderFactory.createEmptyBorder (5, 5, 5, 5));
        mainP.add (bp, BorderLayout.EAST);
        // Must run after bList is built, because resetSEList adds the list to mainP.
        resetSEList (Master.getDefaultScoreEntryMode () - 1);
        WrappedLabel wl = new WrappedLabel 
			("Select one or more challenge-levels to change, and the\n" +
			 "new score entry mode for those challenges:");
        mainP.add (wl, BorderLayout.NORTH);
        dialog.pack ();
        Utils.centerWindow (dialog);
        dialog.show ();
        if (! okHit) return;
        CLInfo [] cl = getSelectedCLs (seList);
        if (cl == null) 
        {
            Utils.showInfoMessage ("No challenge/levels have been affected.");
            return;
        }
        // Reads the mode from the radio group and turns the index back into a one-based mode; the
        // exception is reached only if no button is selected.
        emode = -1;
        for (i = 0; i < bList.length; i++)
        {
            if (bList [i].isSelected ())
            {
                emode = i + 1;
                break;
            }
        }
        if (emode < 1)
            throw new RuntimeException ("emode < 1!");
        String newMode = Master.entry_modes [emode - 1];
        StringBuffer buf = new StringBuffer (
            "Please confirm that you wish to reset\n" +
            "the score entry mode for the following\n" +
            "challenge-levels to " + newMode + ".\n\n" +
            "Doing so will remove any existing scores\n" +
            "already entered for those challenge-levels.\n\n");
        for (i = 0; i < cl.length; i++)
        {
            buf.append ("  ");
            buf.append (cl [i].toString ());
            buf.append ('\n');
        }
        // Nothing changes unless the user confirms. Each chosen division then gets the new mode,
        // its appraisers are updated and its lock warning is shown, and the team list database is
        // resynced after each one.
        if (Utils.showConfirmDialog (null, "Confirm Entry Mode change", buf.toString ()))
        {
            for (i = 0; i < cl.length; i++)
            {
                ProbDiv pd = cl [i].getPd ();
                pd.setScoreEntryMode (emode);
                pd.updateAppraisers ();
                pd.warnLocked ();
                STeamList.getMainInstance ();
                STeamList.resyncDatabase ();
            }
            Utils.showInfoMessage ("Score Entry Mode reset complete");
        }
    }
     
    /**
     * Creates the dialog, its content panel and the OK/Cancel bar on the first call only. Every
     * call then swaps p in as the CENTER panel and makes it the new mainP.
     */
    protected void setupDialog (JPanel p) 
    {
        if (this.dialog == null) {
            this.dialog = new JDialog ((JFrame) null, "Challenge/Level Selector");
            this.dialog.setModal (true);
            this.dialog.setVisible (false);
            // Hiding on close makes show return with okHit still false, the same as Cancel.
            this.dialog.setDefaultCloseOperation 
				(WindowConstants.HIDE_ON_CLOSE);
            this.contentP = new JPanel (new BorderLayout ());

            // Nulling mainP skips removing the field's initial panel, which was never added to the
            // new content panel.
            mainP = null;
            ButtonPanel bp = new ButtonPanel ();
        
            JButton b = new JButton ("OK");
            b.addActionListener (new ActionListener () {
                    public void actionPerformed (ActionEvent e) {
                        okHit = true;
                        dialog.setVisible (false);
                    }
            });
            // Pressing Enter in the dialog activates OK.
            dialog.getRootPane ().setDefaultButton (b);
            bp.add (b);
            b = new JButton ("Cancel");
            b.addActionListener (new ActionListener () {
                    public void actionPerformed (ActionEvent e) {
                        okHit = false;
                        dialog.setVisible (false);
                    }
            });
            bp.add (b);
            bp.setBorder (BorderFactory.createRaisedBevelBorder ());
            this.contentP.add (bp, BorderLayout.SOUTH);
        }
        if (mainP != null) contentP.remove (mainP);
        this.contentP.add (mainP = p, BorderLayout.CENTER);
        this.dialog.setContentPane (this.contentP);
    }
    
    protected final void setupDialog ()
    {
        setupDialog (new JPanel (new BorderLayout ()));
    }
    
    /**
     * Empties p and gives it lm, or a BorderLayout when lm is null.
     */
    protected final void resetPanel (JPanel p, LayoutManager lm)
    {
        if (lm == null)
            lm = new BorderLayout ();
        p.removeAll ();
        p.setLayout (lm);
    }
    
    protected final void addListToPanel (JPanel p, JList list)
    {
        addListToPanel (p, list, null);
    }    
   
    /**
     * With no row count set, the list is added as is. Otherwise the list goes into a scroll pane
     * showing visibleRowCount rows, and the scroll pane is added instead.
     */
    protected final void addListToPanel (JPanel p, JList list, Object cons)
    {
    	if(visibleRowCount < 0)
			addToPanel (p, list, cons);
		else
		{
			JScrollPane sp = new JScrollPane (list);
	    	list.setVisibleRowCount(visibleRowCount);
            addToPanel (p, sp, cons);
		}    	
    }    
    
    /**
     * A null constraint uses the plain add, which in a BorderLayout panel places c at CENTER.
     */
    protected final void addToPanel (JPanel p, Component c, Object cons)
    {
        if (cons == null)
            p.add (c);    
        else 
            p.add (c, cons);    
    }
}
