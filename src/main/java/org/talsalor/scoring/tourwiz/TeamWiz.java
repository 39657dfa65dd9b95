package org.talsalor.scoring.tourwiz;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

import org.dalvibex.rest.RestClientHTTPException;
import org.dalvibex.swing.Catcher;
import org.dalvibex.swing.MessageUtils;
import org.dalvibex.swing.ModalDialog;
import org.dalvibex.swing.TableColumnPacker;
import org.dalvibex.swing.Utils;
import org.dalvibex.swing.Wizard;
import org.dalvibex.swing.WizardProxy;
import org.dalvibex.text.CSVReader;
import org.dalvibex.util.OperationCancelledException;
import org.dalvibex.util.UserInputWarning;
import org.talsalor.remoteData.RemoteData;
import org.talsalor.scoring.LevelInfo;
import org.talsalor.scoring.PrefName;
import org.talsalor.scoring.Prefs;
import org.talsalor.scoring.TournamentWizard;

/**
 * TourWiz Team Import assistant
 *
 */
public class TeamWiz extends WizardProxy {
    File chosenFile=null;
    List<String> columnHeaders=null;
    List<String[]> csvData=null;

    JRadioButton rb_importDMS = new JRadioButton("Import teams from DI website");
    JRadioButton rb_import = new JRadioButton("Import teams from file");
    JRadioButton rb_leaveEmpty = new JRadioButton("Create empty tournament");
    JRadioButton rb_leaveExisting = new JRadioButton("Keep existing teams");
    private static final int RB_LEAVE = 0;
    private static final int RB_IMPORT_FILE = 1;
    private static final int RB_IMPORT_DMS =2;
    /**
     * -1 means this page has not been visited yet. reinit uses it to decide whether to restore the
     * last choice.
     */
    private int lastSelected = -1;
    JCheckBox selectChallengeLevels = new JCheckBox("Add empty challenge/levels");
    JPanel radioPanel = new JPanel(new GridLayout(0,1));
    JTextField tx_file = new JTextField(40);
    JLabel importCountLabel = new JLabel("", JLabel.CENTER);
    ImportTable importTable = new ImportTable();
    JScrollPane sp = new JScrollPane(importTable);
    JButton b_browse = new JButton("Browse");

    JFileChooser chooser = null;
    CSVFilter csvFilter = new CSVFilter();
    int lastImport=-1;

    private boolean debugCheckedPreference = false;
    private boolean debugOutputProgress = false;
    private boolean teamwiz2 = false;
    private boolean DMSActive = false;
    RemoteData rd = null;

    private void debug(String msg)
    {
        // The preference is read once, on the first debug call, and then cached.
        if (! debugCheckedPreference)
        {
            debugCheckedPreference = true;
            debugOutputProgress = Prefs.hasDebugFeature("teamwiz");
        }

        if (debugOutputProgress)
        {
            // Flushed so the timestamped lines appear at once while the dialog blocks.
            System.out.println("TeamWiz: " + new Date() + ": " + msg);
            System.out.flush();
        }
    }

    /**
     * Contruct a TeamWiz object
     *
     * @param wizard The <a href="org.dalvibex.swing.Wizard.html">org.dalvibex.swing.Wizard</a> this object belongs to
     * @param title A title to display 
     */

	public TeamWiz(Wizard wizard, String title)
    {
        super(wizard,title);

        ButtonGroup bg = new ButtonGroup();

        teamwiz2 = Prefs.hasDebugFeature("teamwiz2");
        DMSActive = Prefs.getBooleanProperty(PrefName.DMS_IMPORT_TEAMS_ACTIVE, false);
        
        // The DI option only joins the group, and later the panel, when DI team import is turned
        // on in preferences.
        if(DMSActive == true)
        {
        	bg.add(rb_importDMS);
        }
        
        bg.add(rb_import);
        bg.add(rb_leaveEmpty);
        bg.add(rb_leaveExisting);

        ActionListener importDMSListener = new ActionListener()
        {
        	public void actionPerformed(ActionEvent e)
        	{
        		/* When the user clicks on the 'import Teams from DI' button, get the file information and display it in the table */
        		try{
        			rd = new RemoteData();
        			RemoteData.resetTournamentInfo();
        			importTable = new ImportTable(rd);
        			sp.setViewportView(importTable);
        			importTable.setVisibleRowCount(10);
        			sp.invalidate();
        			sp.validate();
        			getComponent().validate();
        			setImportCount();
        		}catch(Exception ex)
        		{
        			Utils.showWarningMessage(getComponent(), "Import Error", ex.toString());
        		}
        		selectChallengeLevels.setSelected(false);
        		updateNextFinishButtons();

        		/* Keep track of which button was last clicked - this is so we know what to default to if the user goes back to the screen */
        		lastSelected = RB_IMPORT_DMS;
        	}
        };
        
        ActionListener importListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                b_browse.setEnabled(true);
                // Picking file import with no file yet opens the browse dialog straight away.
                if (chosenFile == null)
                {
                    b_browse.doClick(1);
                }
                updateNextFinishButtons();
                selectChallengeLevels.setSelected(false);
                
                // keep track of the last-clicked button, so reinit knows what to default to.
                lastSelected = RB_IMPORT_FILE;
            }
        };

        ActionListener leaveListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                b_browse.setEnabled(false);
                tx_file.setText("");
                chosenFile = null;
                columnHeaders=null;
                importTable = new ImportTable();
                sp.setViewportView(importTable);
                sp.invalidate();
                sp.validate();
                getComponent().validate();
                setImportCount();

                updateNextFinishButtons();

                // A new tournament with no teams defaults to adding empty challenge/levels.
                if (getBooleanProperty("start.newTournament"))
                {
                    selectChallengeLevels.setSelected(true);
                }
                
                // keep track of the last-clicked button, so reinit knows what to default to.
                lastSelected = RB_LEAVE;
            }
        };

        rb_importDMS.addActionListener(importDMSListener);
        rb_import.addActionListener(importListener);
        rb_leaveEmpty.addActionListener(leaveListener);
        rb_leaveExisting.addActionListener(leaveListener);

        importTable.setVisibleRowCount(10);

        JPanel mainPanel = new JPanel(new MigLayout("fillx","",""));

        mainPanel.add(new JLabel("Import Teams? ",JLabel.RIGHT),"growy, gaptop 5px, span, align center, split 2");
        mainPanel.add(radioPanel, "gapleft 15px, align center, wrap");

        mainPanel.add(selectChallengeLevels,"gaptop 10px, span, center, wrap");
        mainPanel.add(new JLabel("File: ", JLabel.RIGHT),"growy, gaptop 15px, span, ax 50%, ay 50%, split 3");
        mainPanel.add(tx_file,"growy, gaptop 15px, ax 50%, ay 50%");
        mainPanel.add(b_browse,"gaptop 15px, ax 50%, ay 50%, wrap");
        mainPanel.add(new JLabel("File contents:", JLabel.CENTER), "growy, gaptop 10px, span, wrap");

        mainPanel.add(sp,"growx, growy, pushy 200, span, wrap");
        mainPanel.add(importCountLabel,"gaptop 5px, growx, span");

        setImportCount();

        tx_file.setEditable(false);
        chosenFile = null;
        columnHeaders=null;

        sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        b_browse.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    chosenFile = getCSVFile();
                    if (chosenFile != null)
                    {
                        tx_file.setText(chosenFile.getAbsolutePath());
                    }
                    updateNextFinishButtons();
                }
            });


        setComponent(mainPanel);
        updateNextFinishButtons();

        setupChooser(new File("."));
    }

    private void setupChooser(File inDir)
    {
        File dir = null;
        if ((inDir.toString().length() == 0) && (!teamwiz2))
        {
            dir = new File(".");
        }
        else
        {
            dir = inDir;
        }

        // A new chooser is made on every call unless teamwiz2 is on, in which case the first one
        // is reused.
        if ((chooser == null) || (! teamwiz2))
        {
            chooser = new JFileChooser();
        }
        else
        {
            debug("Using CACHED JFileChooser!");
        }

        debug("setupChooser 1");
        chooser.setAcceptAllFileFilterUsed(true);
        debug("setupChooser 2");
        chooser.addChoosableFileFilter(csvFilter);
        debug("setupChooser 3");
        chooser.setFileFilter(csvFilter);
        debug("setupChooser 4");
        chooser.setDialogTitle("Select CSV File containing teams");

        debug("setCurrentDirectory");
        // cp is used only for debug output and stays empty if the canonical path cannot be
        // resolved.
        String cp = "";
        try
        {
            cp = dir.getCanonicalPath();
        }
        catch (Exception e)
        {
        	debug("Exception caught trying to get canonical path:\n" + e.getMessage());
        	
        }
        debug("-- Name:        " + dir);
        debug("-- Canonical:   " + cp);
        debug("-- Exists:      " + dir.exists());
        debug("-- isDirectory: " + dir.isDirectory());
        debug("-- isFile:      " + dir.isFile());
        debug("-- isHidden:    " + dir.isHidden());
        debug("-- isAbsolute:  " + dir.isAbsolute());
        debug("-- AWT Thread:  " + SwingUtilities.isEventDispatchThread());

        debug("Calling...");
        // Any failure here is shown in a dialog instead of aborting construction or reinit.
        try
        {
            chooser.setCurrentDirectory(dir);
        }
        catch (Throwable e)
        {
            Catcher.getInstance().showDialog(e);
        }
        debug("leaving setupChooser()");
    }

    private void setImportCount()
    {
        // The label wording covers zero, one and many rows.
        int count = importTable.getRowCount();
        String msg;

        if (count == 0)
        {
            msg = "No teams to be imported.";
        }
        else if (count == 1)
        {
            msg = "One team to be imported.";
        }
        else
        {
            msg = "Total " + count + " teams in import file.";
        }

        importCountLabel.setText(msg);
    }

    public void checkValues() throws Exception
    {
        if (rb_import.isSelected() && (chosenFile == null))
        {
            throw new UserInputWarning("No file selected for import");
        }

        TournamentWizard wiz = (TournamentWizard)getWizard();

        // True only for a file import, not for the DI import.
        setProperty(PROP_IMPORT_TEAMS, rb_import.isSelected());

        if (!(rb_import.isSelected() || rb_importDMS.isSelected()))
        {
            wiz.setTeamHeader(Collections.<String>emptyList());
            wiz.setTeamsToLoad(Collections.<String[]>emptyList());
        }
        else
        {
            // Either import option needs headers and data from a successful load.
            // Collections.unmodifiableList throws NullPointerException on null.
            wiz.setTeamHeader(Collections.unmodifiableList(columnHeaders));
            wiz.setTeamsToLoad(Collections.unmodifiableList(csvData));
        }
        wiz.setSelectChallengeLevels(selectChallengeLevels.isSelected());
    }

    static class CSVFilter extends  FileFilter
    {
        /**
         * Directories are accepted so the user can navigate. Extensions match without regard to
         * case.
         */
        public boolean accept(File f)
        {
            if(f.isDirectory())
                return true;

            String name = f.getName().toLowerCase();

            if(name.endsWith(".txt") || name.endsWith(".csv"))
                return true;

            return false;
        }

        public String getDescription()
        {
            return "Comma-Separated Value files (.csv, .txt)";
        }
    }

    public void reinit()
    {
    	debug("in reinit()");
        String s = getStringProperty("start.tournamentLocation");

        // An empty tournament location falls back to the working directory unless the teamwiz2
        // debug feature is on.
        if ((s.length() == 0) && (! teamwiz2))
        {
            s = ".";
        }

        File dir = new File(s);
        debug("reinit 1: dir is \"" + s + "\"");
        boolean newTournament = getBooleanProperty("start.newTournament");
        debug("reinit 18");
        selectChallengeLevels.setSelected(newTournament);

        debug("reinit 2");
        // The radio panel is rebuilt on every visit because the third option depends on whether
        // this is a new tournament.
        radioPanel.removeAll();
        debug("reinit 3");
        // Add the option to import teams from the DI website
        if(DMSActive == true)
        {
        	radioPanel.add(rb_importDMS);
        }
        // Add the option to import a team file
        if(newTournament)
        {
            debug("reinit 4");
            rb_import.setText("Import teams from file");
        }
        else
        {
            debug("reinit 5");
            rb_import.setText("Import additional teams from file");
        }
        debug("reinit 6");
        radioPanel.add(rb_import);

        // next one could be either keep existing or empty, depending on whether it's a new tournament
        JRadioButton rb_on = null;
        JRadioButton rb_off = null;
        if(newTournament)
        {
            debug("reinit 7");
            rb_on = rb_leaveEmpty;
            rb_off = rb_leaveExisting;
        }
        else
        {
            debug("reinit 8");
            rb_on = rb_leaveExisting;
            rb_off = rb_leaveEmpty;
        }
        debug("reinit 9");
        radioPanel.add(rb_on);

        // if we've already been here, we want to default selection to the selection the last time through.
        // SETTING A RADIO BUTTON GROUP SOMETIMES OMITS REQUIRED EVENTS.  FORCE the desired one to be on.

        // if we haven't been here already, we want 'leave' selected if it's a new tournament, 'import' selected if it's an existing tournament with a selected file
        if (lastSelected > -1)
        {
            // Clear all four first so only the button chosen below ends up on. rb_off is not in
            // the panel this time but is still in the button group.
            rb_on.setSelected(false);
            rb_off.setSelected(false);
            rb_import.setSelected(false);
            rb_importDMS.setSelected(false);
            // Setting a button only changes its state, while doClick also runs its listener, so
            // the file, table and Next/Finish state are rebuilt. Clicking the DI button fetches
            // the remote team data again, and clicking the file button with no chosen file opens
            // the file dialog.
            switch(lastSelected)
            {
                case RB_LEAVE: 			rb_on.setSelected(true); rb_on.doClick(); break;
                case RB_IMPORT_FILE:	rb_import.setSelected(true); rb_import.doClick(); break;
                case RB_IMPORT_DMS: 	rb_importDMS.setSelected(true); rb_importDMS.doClick(); break;
                default:            	rb_on.setSelected(true); rb_on.doClick(); break;
            }

        }
        else
        {
            debug("reinit 10");
            rb_off.setSelected(false);
            debug("reinit 11");
            // On the first visit, file import is preselected only if a file was already chosen;
            // otherwise the "leave" option is.
            rb_import.setSelected(chosenFile != null);
            debug("reinit 12");
            rb_on.setSelected(! rb_import.isSelected());
        }
        debug("reinit 13");
        // Browse is usable only while file import is selected.
        b_browse.setEnabled(rb_import.isSelected());
        debug("reinit 14");
        radioPanel.invalidate();
        debug("reinit 15");
        radioPanel.validate();
        debug("reinit 16");
        getComponent().validate();
        debug("reinit 17");

        setupChooser(dir);
        
        debug("leaving reinit()");
    }

    /**
     * Keeps showing the dialog until a file is chosen or the user cancels. A load error returns
     * null after the warning. The previous table then stays shown, because importTable is only
     * reassigned when the constructor succeeds.
     */
    private File getCSVFile()
    {           
            // reinit ends by building the chooser through setupChooser.
            if(chooser == null)
            {
               reinit();
            }
            File f = null;
            while (f == null)
            {
                if (chooser.showOpenDialog(getComponent()) != JFileChooser.APPROVE_OPTION)
                {
                    return null;
                }
                else
                {
                    f = chooser.getSelectedFile();
                    if (f == null)
                        continue;
                    else
                    {
                    	try
                        {
                        	// Loading happens here, when the file is chosen, so the table shows
                        	// the contents before checkValues runs.
                        	importTable = new ImportTable(f);
                        	sp.setViewportView(importTable);
                        	importTable.setVisibleRowCount(10);
                        	sp.invalidate();
                        	sp.validate();
                        	getComponent().validate();
                        	setImportCount();
                        }
                        catch (Exception e)
                        {
                        	Utils.showWarningMessage(getComponent(), "Import Error", e.toString());
                            return null;
                        }
                    }
                }
            }
            return f;
    }

    class ImportTable extends JTable
    {
        private static final long serialVersionUID = 1L;
        private DefaultTableModel model = null;

        public ImportTable()
        {
            // empty table
            super();
            init();
        }

        public ImportTable(RemoteData rd) throws FileNotFoundException, ImportException, IOException
        {
            loadTable(null, rd);
        }

        public ImportTable(File file) throws FileNotFoundException, ImportException, IOException
        {
            loadTable(file, null);
        }

		private void loadTable(File file, RemoteData rd) throws FileNotFoundException, ImportException, IOException
		{
			CSVReader reader;
			try
			{
				// Cleared up front so a failed load leaves no stale headers. csvData is replaced
				// only after a successful load.
				columnHeaders = null;
				Vector<String> header = null;
				Vector<Vector<String>> dataVec = new Vector<Vector<String>>();
				List<String[]> data = null;
				
				if (file != null)
				{
					reader = new CSVReader(new FileReader(file));
					try
					{
						header = new Vector<String>(Arrays.asList(reader.readHeader()));
						data = reader.readAllData();
					}
					finally
					{
						reader.close();
					}
	
					// A file whose header line yields no columns is rejected.
					if (header.size() == 0)
					{
						throw new ImportException("File does not have CSV header");
					}
				}
				else
				{
					// More than one day switches to the layout with separate TC and IC day
					// columns.
					int numDays = getIntegerProperty("name.numDays");
					data = new ArrayList<String[]>();
					ArrayList<Map<String, Object>> teamData = rd.getTeamData();
					if (teamData == null)
					{
						// The message is shown before the exception so the user learns why the
						// table stays empty.
						MessageUtils.showInformation("No team data was found at DIHQ for this tournament."); 
						throw new RestClientHTTPException(200, "No team data found.");
					}
					if (numDays > 1)
					{
						for (Map<String, Object> team : teamData)
						{
							// Every team is checked before any row is built, so one team without a
							// TC or IC day cancels the whole DI import. Team data is reset and
							// Next/Finish refreshed first.
							if (team.get("tc_day") == null || team.get("ic_day") == null)
							{
								MessageUtils.showError(new Frame(), "A multi-day tournament was specified on the previous 'Tournament Information' screen but the TC Day and/or IC Day data is missing for at least one team (#" + team.get("di_no") + 
																	") in the DI Resource Area.  Add TC Day and IC Day data for all teams in the DI Resource Area or modify the number of days for this tournament to 1 day " + 
																	"on the previous 'Tournament Information' screen.");
								rd.resetTeamData();
								updateNextFinishButtons();
								throw new OperationCancelledException(); 
							}
						}
					}
					
					TournamentWizard wiz = (TournamentWizard)getWizard();
					HashSet<String> definedLevels = new HashSet<String>();
					HashSet<LevelInfo> missingLevels = new HashSet<LevelInfo>();
					
					for (LevelInfo li : wiz.getLevels())
					{
						definedLevels.add(li.getAbbr());
					}
					header = new Vector<String>();
					header.add("Challenge");
					header.add("Level");
					header.add("TeamNum");
					header.add("MembershipName");
					header.add("TeamName");
					header.add("Manager");
					header.add("Town");
					if (numDays > 1)
					{
						header.add("TCDay");
						header.add("TCTime");
						header.add("ICDay");
						header.add("ICTime");
					}
					else
					{
						header.add("TCTime");
						header.add("ICTime");						
					}
					header.add("Competitive");
					
					for (Map<String, Object> team : teamData)
				    {
						// The array length must match the header built above: 7 common columns
						// plus TCDay, TCTime, ICDay, ICTime and Competitive makes 12. For one day
						// it is 7 plus TCTime, ICTime and Competitive, which makes 10.
						String teamInfo[] = null;
						if (numDays > 1)
							teamInfo = new String[12];
						else
							teamInfo = new String[10];
						// Challenge letter "PO" is stored as "P". Any other letter is copied
						// unchanged.
						if (team.get("letter").equals("PO"))
							teamInfo[0] = "P";
						else
							teamInfo[0] = (String) team.get("letter");
						// An empty level for any team cancels the whole import rather than
						// skipping that team.
						if (((String) team.get("sp_level")).length() < 1)
						{
							Utils.showErrorMessage("Missing level for team " + team.get("di_no") + ".\nImport cancelled.\nAdd a level for this team and try again.");
							throw new OperationCancelledException();
						}
						// A level not defined in the wizard becomes a LevelInfo with the level
						// text as both names and, as the third value, the uppercased first letter
						// of "level". For example, a level value of "secondary" gives "S".
						if (! definedLevels.contains(team.get("sp_level")))
						{
							LevelInfo newLevel = new LevelInfo((String)team.get("sp_level"), (String)team.get("sp_level"), ((String)team.get("level")).substring(0, 1).toUpperCase());
							missingLevels.add(newLevel);
						}
						teamInfo[1] = (String) team.get("sp_level");
						teamInfo[2] = (String) team.get("di_no");
						teamInfo[3] = (String) team.get("org");
						teamInfo[4] = (String) team.get("team_name");
						teamInfo[5] = (String) team.get("managers");
						teamInfo[6] = (String) team.get("location");
						
						if (numDays > 1)
						{
							// Day values are read as Long and were checked for null above.
							long tcDay = (Long) team.get("tc_day");
							teamInfo[7] = String.valueOf(tcDay);
							teamInfo[8] = (String) team.get("tc_time");
							long icDay = (Long) team.get("ic_day");
							teamInfo[9] = String.valueOf(icDay);
							teamInfo[10] = (String) team.get("ic_time");
							teamInfo[11] = (String) team.get("competitive");
						}
						else
						{
							teamInfo[7] = (String) team.get("tc_time");
							teamInfo[8] = (String) team.get("ic_time");
							teamInfo[9] = (String) team.get("competitive");
						}
						data.add(teamInfo);
						
				    }
					
					if (!missingLevels.isEmpty())
					{
						StringBuffer msg = new StringBuffer("The following levels were found in the data on DIHQ but not defined in the scoring program:\n\n");
						for (LevelInfo ml : missingLevels)
						{
							msg.append("   " + ml.getLongName() + "\n");
						}
						
						JPanel msgPanel = new JPanel();
						msgPanel.add(new JTextArea(msg.toString()));
						
						String[] buttons = {"Add missing levels", "Skip missing levels"}; 
				        ModalDialog missingLevelDialog = new ModalDialog(wiz.getWizardWindow(), "Missing Levels", msgPanel, buttons);
				        String choice = missingLevelDialog.show();
				        
				        // Closing the dialog without choosing cancels the import. "Skip" keeps the
				        // teams whose levels stay undefined.
				        if (choice == null)
				        {
				        	throw new OperationCancelledException();
				        }
				        
				        if (choice.equalsIgnoreCase("add missing levels"))
				        {
				        	addMissingLevels(missingLevels);
				        }
					}
				}
	
	
				// copy data in CSV format (not a Vector) for later handling
				csvData = data;
	
				// put into the Vector<Vector<String>> format that
				// TableModel expects.
	
				for (String[] sarr : csvData)
				{
					dataVec.add(new Vector<String>(Arrays.asList(sarr)));
				}
	
				// The model is read-only. The table only previews what checkValues hands to the
				// wizard.
				setModel(model = new DefaultTableModel(dataVec, header)
				{
					private static final long serialVersionUID = 1L;
	
					public boolean isCellEditable(int row, int column)
					{
						return false;
					}
				});
				// columnHeaders is set only once the model holds the new data.
				columnHeaders = header;
				revalidate();
	
				model.fireTableStructureChanged();
				model.fireTableDataChanged();
	
				// The following lines will size to the width of the column
				// header if it's too big
				setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);
				TableColumnPacker packer = new TableColumnPacker(this);
				packer.packColumns();
				setAutoResizeMode(AUTO_RESIZE_OFF);
	
				setVisibleRowCount(10);
				scrollRectToVisible(getCellRect(0, 0, true));
	
				changeSelection(0, 0, false, false);
	
				init();
			}
			catch (OperationCancelledException e)
			{
				boolean newTournament = getBooleanProperty("start.newTournament");
				if(newTournament)
				{
					rb_leaveEmpty.setSelected(true);
					lastSelected = RB_LEAVE;
				}
				else
				{
					rb_leaveExisting.setSelected(true);
					lastSelected = RB_LEAVE;
				}
			}
			catch (RestClientHTTPException e)
			{
				boolean newTournament = getBooleanProperty("start.newTournament");
				if(newTournament)
				{
					rb_leaveEmpty.setSelected(true);
					lastSelected = RB_LEAVE;
				}
				else
				{
					rb_leaveExisting.setSelected(true);
					lastSelected = RB_LEAVE;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Every other failure reaches the caller as an ImportException, whose toString
				// gives only the message for the warning dialog.
				throw (e instanceof ImportException) ? (ImportException) e : new ImportException(e.toString());
			}
		}

        private void setVisibleRowCount(int count)
        {
            // The height covers count rows plus margins. For example, a row height of 16 and a
            // margin of 1 give 170 pixels for 10 rows.
            int maxHeight = count * (getRowHeight() + getRowMargin());
            Dimension dim = getPreferredSize();
            dim.height = maxHeight;
            setPreferredScrollableViewportSize(dim);
        }

        /**
         * The table is display-only: disabled and with no selection of any kind.
         */
        private void init()
        {
            setEnabled(false);
            setRowSelectionAllowed(false);
            setColumnSelectionAllowed(false);
            setCellSelectionEnabled(false);
        }
        
        @SuppressWarnings("deprecation")
		private void addMissingLevels(Set<LevelInfo> missingLevels)
        {
        	TournamentWizard tourwiz = (TournamentWizard) getWizard();
			// Wizard pages 4 and 5 must be LevelWiz and AdvanceGUI or these casts fail. Errors
			// from their checkValues are only printed, so the message below still reports the
			// levels as added.
			LevelWiz lw = (LevelWiz)tourwiz.getWizard(4);
			AdvanceGUI aw = (AdvanceGUI)tourwiz.getWizard(5);
			
			for (LevelInfo ml : missingLevels)
			{
				lw.addLevel(ml);
				aw.addLevel(ml);
			}
			
			try
			{
				lw.checkValues();
				aw.checkValues();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			
			MessageUtils.showInformation(tourwiz.getWizardWindow(), missingLevels.size() + " new levels were added.\n\nYou may want to review the advancment rules for these using the '< Back' button.");
        }
        
    }

	@Override
    public boolean mayFinish()
    {
    	return true;
    }
	
	private void updateNextFinishButtons()
	{
		// && binds tighter than ||, so this reads as (file chosen and still on disk) or (remote
		// data loaded and reporting team data). Finish is offered exactly when Next is not, so
		// with nothing to import the wizard can end on this page.
		boolean nextAllowed = ((chosenFile != null) && chosenFile.exists()) || (rd != null) && rd.teamDataExists();
		setNextAllowed( nextAllowed );
		setFinishAllowed( ! nextAllowed );
	}

	class ImportException extends Exception
	{
		private static final long serialVersionUID = 1L;

		private String msg;

        public ImportException(String msg)
        {
        	super(msg);
        	this.msg = msg;
        }

        /**
         * Only the message is returned, without the class name, so it can be shown directly in
         * warning dialogs.
         */
        public String toString()
        {
        	return msg;
        }
	}

	/**
	 * Written by checkValues. It is true only when teams are imported from a file.
	 */
	public static final String PROP_IMPORT_TEAMS = "TeamWiz.importing";
}
