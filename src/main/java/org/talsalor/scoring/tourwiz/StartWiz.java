package org.talsalor.scoring.tourwiz;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.dalvibex.swing.Catcher;
import org.dalvibex.swing.DirTree;
import org.dalvibex.swing.Utils;
import org.dalvibex.swing.Wizard;
import org.dalvibex.swing.WizardProxy;
import org.dalvibex.util.UserInputWarning;
import org.talsalor.remoteData.RemoteData;
import org.talsalor.scoring.MasterData;
import org.talsalor.scoring.PrefName;
import org.talsalor.scoring.Prefs;
import org.talsalor.scoring.ProbDiv;
import org.talsalor.scoring.TournamentWizard;

/**
 * StartWiz -- the first wizard page: choose what to do and where the
 * tournament lives
 *
 */
public class StartWiz extends WizardProxy
{
	/**
	 * Constructor
	 * 
	 * @param wizard the containing wizard
	 * @param title the title of this wizard page
	 */
	public StartWiz(Wizard wizard, String title)
	{
		super(wizard, title);

		mainPanel.add(
			new JLabel(
				"What do you wish to do?  Select an option below:", 
				JLabel.CENTER),
			"span, center, wrap");
			
		// The lock is checked once, when the page is built. A lock taken or released later does
		// not change the modify button.
		modifyDisabled = ProbDiv.isAnyPdLocked();

		String modifyText;
		if ( modifyDisabled ) {
			modifyText = 
				"Modify current tournament (disabled: there's a lock on the tournament)";
		} else {
			modifyText = "Modify current tournament";
		}
		
		JPanel p = new JPanel(new GridLayout(0,1,2,2));
		p.add(newFromDIHQButton);
		p.add(newButton);
		p.add(modifyButton);
		modifyButton.setEnabled(!modifyDisabled);
		modifyButton.setText(modifyText);
		mainPanel.add(p, 
			"span, center, wrap, shp 0, gapbottom 5px");
		
		ButtonGroup bg = new ButtonGroup();
		bg.add(newFromDIHQButton);
		bg.add(newButton);
		bg.add(modifyButton);
		// The hidden button is never added to a panel. Selecting it is the only way to clear every
		// visible choice, because a ButtonGroup never lets all of its buttons be deselected
		// directly.
		bg.add(hiddenButton);

		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// remember which button triggered the selection so focus can return to it
				if (ae.getSource() instanceof AbstractButton) {
					// This source decides two things when the dialog is cancelled: whether the
					// choice is cleared, and which control gets focus back.
					dirSelectSource = (AbstractButton) ae.getSource();
				} else {
					dirSelectSource = null;
				}
				resetNext();
				dirSelect.setEnabled(functionSelected());
				// The dialog opens only when the choice changes, so clicking the already selected
				// button does nothing. invokeLater runs it after this action event has finished
				// processing.
				if ( currentSel() != currSel ) {
					currSel = currentSel();
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							selectDirectory();
							// Finish is allowed only for the DIHQ choice. Next never is for that
							// choice, because functionSelected() leaves it out.
							if ( currentSel() == SELECTION_NEW_FROM_DIHQ_TOURNAMENT ) {
								setFinishAllowed(true);
							} else {
								setFinishAllowed(false);
							}
							resetNext();
						}
					});
				}
			}
		};

		newFromDIHQButton.addActionListener(al);
		newButton.addActionListener(al);
		modifyButton.addActionListener(al);

		dirLoc.setEditable(false);
		mainPanel.add(new JLabel("Directory: ", JLabel.RIGHT), "gapleft 5px, span, split, shp 0");
		mainPanel.add(dirLoc, "left, growx, shp 0, gapright 5px");
		
		dirSelect.setEnabled(false);
		dirSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				dirSelectSource = dirSelect;
				selectDirectory();
			}
		});
		mainPanel.add(dirSelect, "center, gapright 5px, shp 0, wrap");

		monkeyLabel = 
		    new JLabel(Utils.loadImageIcon("scoring/Monkey-typing.jpg"));
		monkeyLabel.setHorizontalAlignment(JLabel.CENTER);
		monkeyLabel.setVerticalAlignment(JLabel.CENTER);
		JScrollPane sp = new JScrollPane(monkeyLabel);
		mainPanel.add(sp, "center, span, wrap, shp 100");
	
		setComponent(mainPanel);
		setFinishAllowed(false);
		resetNext();
		
		newButton.requestFocusInWindow();
	}

	public boolean mayFinish()
	{
		return (currentSel() == SELECTION_NEW_FROM_DIHQ_TOURNAMENT);
	}

		// instance variables //
	private JLabel monkeyLabel;
	private JRadioButton newFromDIHQButton = new JRadioButton("Create a new tournament from DIHQ");
	private JRadioButton newButton = new JRadioButton("Create a new tournament manually");
	
	private JRadioButton modifyButton = new JRadioButton("Modify current tournament");
	private JRadioButton hiddenButton = new JRadioButton();
	private JTextField dirLoc = new JTextField(40);
	private JButton dirSelect = new JButton("Browse");
	private boolean modifyDisabled = false;
	
	public static final String PROP_NEW_TOURNAMENT_FROM_DIHQ = 
		"start.newTournamentFromDIHQ";
	public static final String PROP_NEW_TOURNAMENT = "start.newTournament";
	public static final String PROP_TOURNAMENT_DATA = "start.tournamentData";
	public static final String PROP_TOURNAMENT_LOC = "start.tournamentLocation";

	private static final int SELECTION_NEW_TOURNAMENT = 0;
	private static final int SELECTION_MODIFY_TOURNAMENT = 1;
	private static final int SELECTION_NEW_FROM_DIHQ_TOURNAMENT = 2;
	private static final int SELECTION_UNKNOWN = -1;
	JPanel mainPanel = new JPanel(new MigLayout("fillx","",""));
	
	/**
	 * What was selected last time
	 */
	int currSel = -1;
	
	/**
	 * Current tournament information
	 */
	MasterData tournamentInfo = new MasterData();
	
	/**
	 * What was the current selection?
	 * @return an integer indicating the detected state
	 */
	private int currentSel()
	{
		if (newButton.isSelected()) 
			return SELECTION_NEW_TOURNAMENT;
		if (modifyButton.isSelected()) 
			return SELECTION_MODIFY_TOURNAMENT;
		if (newFromDIHQButton.isSelected())
			return SELECTION_NEW_FROM_DIHQ_TOURNAMENT;
		return SELECTION_UNKNOWN;
	}

	
	private void selectDirectory() {
	    boolean isNew = newButton.isSelected() || newFromDIHQButton.isSelected();
	    
	    String currentDirectory = dirLoc.getText();
	    
	    dirSelect.setEnabled(isNew);
	    if (isNew) {
	        // new tournament.
	    	if(currentDirectory.length() == 0) { 
			    // at start more logical to have selector pop up in 
			    //  the parent of the data dir, not the current data dir
			    currentDirectory = Prefs.getFileProperty(PrefName.DATA_DIRECTORY);
			    // A trailing separator is dropped first so getParent() yields the folder above the
			    // data directory. For example, "/t/data/" becomes "/t/data" and then "/t".
			    if(currentDirectory.endsWith(File.separator))
			        currentDirectory = currentDirectory.substring(0, currentDirectory.length()-1);
			    currentDirectory = new File(currentDirectory).getParent();
			}
	    	selectDirectory(currentDirectory);
	    	RemoteData.resetTournamentInfo();
	    } else {
	        // modify tournament.  pick up from datadir pref and read it.
	    	String currData = Prefs.getFileProperty(PrefName.DATA_DIRECTORY);
	        dirLoc.setText(currData);
	        try {
	        	tournamentInfo.readTournament(currData);
	        } catch (Exception ex) {
	            // A tournament that cannot be read here ends the application, not just this page.
	            Catcher.getInstance().showDialogAndExit(ex);
	        }
	        resetNext();
	    }
	}
	
	private AbstractButton dirSelectSource = null;
	
	// selectDirectory depends on buttons having full functionality defined above.
	private void selectDirectory(String directory) {
		String[] msg = { "Select the directory to hold the tournament." };

		File tmpFile = DirTree.showDirTreeDialog(getWizard().getWizardWindow(), "Select Tournament Directory", msg, directory);
		// Clearing the choice also sets currSel to -1, so picking the same radio button again
		// reopens the dialog. The Browse button leaves the choice as it is.
		if (tmpFile == null) {
			// dialog cancelled: clear the selection if a radio button started it
			if (dirSelectSource instanceof JRadioButton) {
				hiddenButton.setSelected(true);
				currSel = -1;
			}
			dirLoc.setText("");
			resetNext();
			if (dirSelectSource != null)
				dirSelectSource.requestFocusInWindow();
			return;
		}
		try {
			// If the canonical path cannot be resolved, only the bare folder name is kept, not a
			// full path.
			directory = tmpFile.getCanonicalPath();
		} catch (Exception e) {
			directory = tmpFile.getName();
		}

		tmpFile = new File(tmpFile, "Tournament.ditf");
		String error = null;
		String warning = null;
		if (tmpFile.exists()) {
			// a tournament exists.
			if (newButton.isSelected() || newFromDIHQButton.isSelected()) {
				boolean overwrite =
					Utils.showConfirmDialog(getWizard().getWizardWindow(),
							"Tournament Exists",
							"A tournament exists in this directory.\n\nOverwrite?");
				if (!overwrite) {
					// Declining reopens the dialog at the same directory. Each retry nests another
					// call, and the outer call returns as soon as the inner one has finished.
					selectDirectory(directory);
					return;
				} else {
					// tournament will be overwritten.
					resetTournament();
				}
			} else {
				// no "new" button selected: read the existing tournament.
				if (functionSelected())
					throw new Error("Can't get here: dir sel w/o new");
				resetTournament();
				try {
					tournamentInfo.readTournament(directory);
				} catch (Exception e) {
					Catcher.getInstance().showDialog(e);
					Utils.showWarningMessage(mainPanel, "Invalid Tournament",
							"There was an error reading the selected tournament.\n\nPlease specify another directory.");
					selectDirectory(directory);
					return;
				}
			}
		} else {
			// no tournament exists.  Make sure modify is not selected.
			if (modifyButton.isSelected()) {
				if (functionSelected())
					throw new Error("Can't get here: dir sel w/o new");
				Utils.showWarningMessage(getWizard().getWizardWindow(),
						"No Tournament Here",
						"No tournament exists in the selected directory.\n\nPlease respecify.");
				selectDirectory(directory);
				return;
			} else {
				resetTournament();
			}
		}
		dirLoc.setText(directory);
		resetNext();
	}
	
	/**
	 * Returns a value indicating whether the "new" or "modify" func is selected.
	 */
	private final boolean functionSelected() {
		// newFromDIHQButton is left out on purpose for Next. This is the gate for Next in
		// resetNext() and for the Browse button in the listener.
		return newButton.isSelected() || modifyButton.isSelected();
	}
	
    /** 
	 * Enables "Next" only when a function and a directory are selected.
	 *
	 */
	private void resetNext()
	{
		// Next needs both manual-new or modify and a non-empty directory. The field can only be
		// set by code, because it is not editable.
		setNextAllowed(functionSelected() &&
				dirLoc.getText().length() > 0);
		getWizard().resetButtons();
	}
	
	// wizard revert functionality: clears the selection unless the revert comes
	//  from this page's own call to revertAll().
	
	private boolean internalRevert = false;
	public void revertValues() {
	    if(!internalRevert) { // internal calls to revertAll() must not do things below.
	        newFromDIHQButton.setSelected(false);
	        newButton.setSelected(false);
	        modifyButton.setSelected(false);
	    }
	}
	
	public void setValues() { 
	    // nothing to do; values are stored in checkValues().
	}   
	
	public void checkValues() throws Exception {
	        // A negative value means no visible button is selected, either because none was chosen
	        // or because the hidden one is selected.
	        if(currentSel() < 0)
	            throw new UserInputWarning("Must select New or Existing tournament");
	    	if (dirLoc.getText().length() == 0) {
		        
		        throw new UserInputWarning("Tournament directory was not selected");
		        
	    	}
	    // Only a manual new tournament starts from defaults here. Modify and DIHQ keep whatever
	    // tournamentInfo already holds.
	    if(newButton.isSelected()) {
	        // create tournament - start from defaults.
	        resetTournament();
	    }
	    setProperty(PROP_NEW_TOURNAMENT_FROM_DIHQ, newFromDIHQButton.isSelected());
	    setProperty(PROP_NEW_TOURNAMENT, newButton.isSelected());
	    setProperty(PROP_TOURNAMENT_LOC, dirLoc.getText());
	    
	    // setMasterData and revertAll exist only on TournamentWizard, so any other containing
	    // wizard is rejected.
	    if(!(getWizard() instanceof TournamentWizard))
	        throw new RuntimeException("StartWiz called outside TournamentWizard");
	    TournamentWizard tourwiz = (TournamentWizard)getWizard();
	    tourwiz.setMasterData(tournamentInfo);
	    
	    // we need to propagate revertAll, but don't want to reset this page's selection.
	    
	    internalRevert = true;
	    ((TournamentWizard)getWizard()).revertAll();
	    internalRevert = false;
	}   

	public static void main(String args[]) {
		JFrame f = new JFrame("TourNameWiz");
		TourNameWiz wiz = new TourNameWiz(null, "TourNameWiz");
		f.add(wiz.getComponent());
		f.pack();
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		f.setVisible(true);
	}
	private void resetTournament() {
		tournamentInfo.setDefaults();
	}

}
