/*
 * Provides the main window of the challenge editor, a modal dialog that lists every challenge by
 * name. From it the user opens the challenge editor on a double-clicked entry, creates a new
 * challenge or a copy of the selected one, writes manifests or ends the program. pList holds the
 * challenges in sorted order and nameList their names in the same order, so a row index in cList
 * is also an index into pList. resetPlist rebuilds both after each change and selects the affected
 * challenge; main reads the data files, then shows a new dialog and exits once it is hidden.
 */
package org.talsalor.scoring;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;

import org.dalvibex.miniXML.Attribute;
import org.dalvibex.miniXML.Tag;
import org.dalvibex.swing.ArrowPanel;
import org.dalvibex.swing.Catcher;
import org.dalvibex.swing.GUIConsole;
import org.dalvibex.swing.MessageUtils;
import org.dalvibex.swing.Utils;

public class ChallengeDialog extends JDialog
{
    /**
     * Displays nameList; a row index here matches the same index in pList.
     */
    private JList cList = null;
    private String defaultType = null;
    /**
     * Challenges sorted by their natural ordering; set by resetPlist and null before its first
     * call.
     */
    private List pList = null;
    
    private Vector nameList = new Vector ();
    private JButton copyButton = null;
    
    private ChallengeDialog ()
    {
    	// Modal, with no owner frame.
    	super ((JFrame) null, true);
        setVisible (false);
        setModal (true);
        setTitle ("Challenge Selector");
        // Closing the window only hides it, which lets the modal show in editChallengeList return.
        addWindowListener (new WindowAdapter ()
        {
            public void windowClosing (WindowEvent e) 
            { 
                setVisible (false); 
            }
        });

        cList = new JList ();
       	JScrollPane sp = new JScrollPane (cList);
        cList.setVisibleRowCount (8);
        cList.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
        cList.addMouseListener (
            new MouseAdapter () 
            {
                public void mouseClicked (MouseEvent e) 
                {
                    if (e.getClickCount () == 2) 
                    {
                        // locationToIndex gives the row nearest the click, or -1 when the list is
                        // empty.
                        int index = cList.locationToIndex (e.getPoint ());
                        // empty list: nothing to edit
                        if (index < 0) return;
                        Problem p = (Problem) pList.get (index);
                        Problem newp = ChallengeEditor.getChallengeEditor ()
                            .editChallenge (p, true);
                        // Rebuilds the list and reselects the edited challenge, or the original
                        // one when the editor returns null.
                        resetPlist (newp == null ? p : newp);
                    }
                }
            });

		ArrowPanel ap = new ArrowPanel (false)
		{
			// Starts a new blank challenge.
			public void doCommandAdd ()
			{
				addProblem (null);
			}
				
			// Copies the score items of the selected challenge into a new challenge; warns and
			// stops when nothing is selected.
			public void doCommandSpecial (int num)
			{
				int index = cList.getSelectedIndex ();
				if (index == -1)
				{
					Utils.showWarningMessage (
							"To copy a challenge, you must first\n" +
							"select the challenge to be copied.");
					return;
				}
				addProblem ((Problem) pList.get (index));
			}
		};
		
		ap.setVisible (1, false);
		copyButton = new JButton ("Copy");
		copyButton.setToolTipText ("Copy challenge items to a new challenge");
		ap.addButton (copyButton);

			
        JPanel mainp = new JPanel (new BorderLayout ());
        JLabel l = new JLabel ("Select Challenge from list below:");
        l.setBorder (new CompoundBorder (
            BorderFactory.createBevelBorder (BevelBorder.RAISED),
            BorderFactory.createEmptyBorder (5, 5, 5, 5)));
        mainp.add (l, BorderLayout.NORTH);
        
        JPanel mid = new JPanel (new BorderLayout ());
        JPanel p = new JPanel ();
		p.setBorder (BorderFactory.createEmptyBorder (5, 5, 5, 5));
		mid.add (p, BorderLayout.WEST);
		mid.add (sp, BorderLayout.CENTER);
		ap.setBorder (BorderFactory.createEmptyBorder (0, 5, 0, 5));
		mid.add (ap, BorderLayout.EAST);
		mid.setBorder (BorderFactory.createBevelBorder (BevelBorder.RAISED));
		mainp.add (mid, BorderLayout.CENTER);
       
        JPanel fp = new JPanel (new FlowLayout (FlowLayout.CENTER));
        JButton b = new JButton ("End Program"); 
        JButton buildManifest = new JButton("Write Manifest");
        b.addActionListener (new ActionListener ()
		{
			public void actionPerformed (ActionEvent e)
			{
				setVisible (false);
				System.exit (0);
			}
		});
		
		// An exception from writing the manifests is shown with its message instead of
		// propagating.
		buildManifest.addActionListener (new ActionListener (){
			public void actionPerformed(ActionEvent e){
				try{
					UpdatableComponentManager.writeManifests();
					MessageUtils.showInformation("Manifest written successfully");
				}
				catch(Exception e1){
					MessageUtils.showError("Error writing manifest", e1.getMessage());
				}
			}
			
		});
	
		
        fp.add (buildManifest);
        fp.add (b);
		fp.setBorder (new CompoundBorder 
			(BorderFactory.createBevelBorder (BevelBorder.RAISED),
			 BorderFactory.createEmptyBorder (5, 5, 5, 5)));
        mainp.add (fp, BorderLayout.SOUTH);   
		setContentPane (mainp);
    }
    
    private static ChallengeDialog instance = null;
    
    public static ChallengeDialog getChallengeDialog () 
    {
        if (instance == null)
            instance = new ChallengeDialog ();
        return instance;
    }
    
    /**
     * Whether the last added challenge was a team challenge. New blank challenges take this type,
     * which starts as team challenge.
     */
    static boolean lastFlag = true;
    /**
     * Builds a challenge from a "challenge" tag of the right type with placeholder names, gives it
     * copies of oldProblem's score items when copying, then opens the editor. A null result from
     * the editor ends the loop without refreshing the list. If the refresh throws, the error is
     * shown and the editor opens again on the same problem.
     */
    public void addProblem (Problem oldProblem)
    {
		ArrayList attrs = new ArrayList ();
		Tag tag = null;
		Problem problem = null;
		try
		{
			boolean tcFlag = (oldProblem == null) ? lastFlag :
								oldProblem.isTeamChallenge ();
			attrs.add (new Attribute ("type", tcFlag ? "tc" : "ic"));
			attrs.add (new Attribute ("shortName", "Problem"));
			attrs.add (new Attribute ("code", "P"));
			tag = new Tag ("challenge", attrs, "New Problem");
			problem = Problem.parse (tag, false);
						
			if (oldProblem != null)
			{
				ScoreDescription [] desc = oldProblem.getAllScoreItems ();
				// Each item is replaced by a new object made with the ScoreDescription copy
				// constructor.
				for (int i = 0; i < desc.length; i++)
					desc [i] = new ScoreDescription (desc [i]);
				problem.setAllScoreItems (desc);
			}
			while (ChallengeEditor.getChallengeEditor ().editChallenge 
					(problem, false) != null)
			{
				try 
	            {
	                resetPlist (problem);
	                lastFlag = problem.isTeamChallenge ();
	                break;
	            }
				catch (Throwable e)
				{
					Catcher.getInstance ().showDialog (e);
				}
			}
		}
		catch (Exception e)
		{
			Catcher.getInstance ().showDialog (e);
			return;
		}
    }
    
    /**
     * Rebuilds pList and the name list from every challenge. When p is given, binarySearch finds
     * it with the same ordering the sort used and selects it; if it is not found, this method
     * selects nothing. With p null, the first row is selected when the list is not empty.
     */
    private void resetPlist (Problem p)
    {
        nameList.removeAllElements ();
        pList = Problem.getEveryChallenge ();
        Collections.sort (pList); 
        int max = pList.size ();
        for (int i = 0; i < max; i++)
            nameList.addElement (((Problem) pList.get (i)).getName ());
        cList.setListData (nameList);
        if (p != null)
        {
            int index = Collections.binarySearch (pList, p);
            if (index >= 0)
            {
                cList.setSelectedIndex (index);
                cList.ensureIndexIsVisible (index);
            }
        }
        else if (pList.size () > 0)
        {
            cList.setSelectedIndex (0);
            cList.ensureIndexIsVisible (0);
        }
    }
    
    /**
     * Refreshes the list with the first challenge selected, hides the loading window, then blocks
     * in the modal show until the dialog is hidden.
     */
    public void editChallengeList ()
    {
        resetPlist (null);
        pack ();
        Utils.centerWindow (this);
        LoadingWindow.hideLoadingWindow ();
        show ();
    }
    
    /**
     * Standalone entry point: sets up the console, preferences and loading window, reads the data
     * files, then runs the editor window. Any failure is shown and ends the program; a normal
     * return exits with status 0.
     */
    public static void main (String [] args)
    {
        GUIConsole.getInstance ();
		GUIConsole.setUsingConsole (true); 
		GUIConsole.setLoggingErrors (true);
        Prefs.initialize ();
        LoadingWindow.showLoadingWindow 
            ("DI Challenge Editor", "Reading Challenge Descriptions");
		try 
        {
            IO.readDataFiles (null);
            // Uses a new instance, not the shared one from getChallengeDialog.
            ChallengeDialog dialog = new ChallengeDialog ();
            dialog.editChallengeList ();
        }
        catch (Throwable e)
        {
            Catcher.getInstance ().showDialogAndExit (e);
        }
        System.exit (0);
    }

}
