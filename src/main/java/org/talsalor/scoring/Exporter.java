/*
 * Exports team results to CSV through a save dialog whose option panel sets fields on this object.
 * The constructor does the whole export. It runs the dialog, checks for overwrites, then opens
 * either one file or one file per challenge-level. It writes header lines and one row per team,
 * then shows a summary. chooseFile must run before checkOverwrite and the writing loop, because
 * the option fields it sets decide which files are checked and which columns are written.
 */
package org.talsalor.scoring;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.filechooser.FileFilter;

import org.dalvibex.swing.Catcher;
import org.dalvibex.swing.Utils;

class Exporter
{

	private static final String fileName = "export.csv";
	/**
	 * Static, so the file chosen by one export becomes the starting selection of the next dialog
	 * while the program runs.
	 */
	private static File defaultFile = null;

	/**
	 * Builds the data-directory default only while no file has been chosen; once the constructor
	 * stores a choice, that choice is returned instead.
	 */
	private File getDefaultFile()
	{
		if (defaultFile == null)
		{
			String path = Prefs.prependDirectory(PrefName.DATA_DIRECTORY, fileName);
			defaultFile = new File(path);
		}
		return defaultFile;
	}

	/**
	 * Returns the lower-cased text after the last dot, or null when there is no dot, the dot is
	 * first, or the dot is last. For example "Scores.CSV" gives "csv", while ".csv" and "data."
	 * give null.
	 */
	private static String getExtension(File f)
	{
		String ext = null;
		String name = f.getName();
		int dot = name.lastIndexOf('.');

		if (dot > 0 && dot < name.length() - 1)
		{
			ext = name.substring(dot + 1).toLowerCase();
		}
		return ext;
	}

	/**
	 * Shows directories so the user can still navigate, plus files whose extension is csv in any
	 * letter case.
	 */
	class CsvFilter extends FileFilter
	{
		// Accept all directories and all csv files.
		@Override
		public boolean accept(File f)
		{
			if (f.isDirectory())
			{
				return true;
			}

			String ext = getExtension(f);

			if (ext == null)
			{
				return false;
			}

			return ext.equalsIgnoreCase("csv");
		}

		// The description of this filter
		@Override
		public String getDescription()
		{
			return "CSV Files";
		}
	}

	/**
	 * Inserts an underscore and the level's base file name before the extension, keeping the
	 * extension's case. Example: "export.csv" with base "A1" gives "export_A1.csv", and "export"
	 * gives "export_A1".
	 */
	private String insertPDFile(ProbDiv pd, String name)
	{
		int pos = name.lastIndexOf('.');
		String ext = "";
		if (pos > 0 && pos < name.length() - 1)
		{
			ext = name.substring(pos + 1);
			name = name.substring(0, pos);
		}
		StringBuffer buf = new StringBuffer(name);
		buf.append('_');
		buf.append(pd.getBaseFileName());
		if (ext.length() > 0)
		{
			buf.append('.');
			buf.append(ext);
		}
		return buf.toString();
	}

	/**
	 * Places the per-level file beside the chosen file and records the parent's canonical path in
	 * exportFile. The multi-file summary reports that path as the output folder.
	 */
	private File getPDFile(File f, ProbDiv pd) throws IOException
	{
		File parent = f.getParentFile();
		File pdf = new File(parent, insertPDFile(pd, f.getName()));
		exportFile = parent.getCanonicalPath();
		return pdf;
	}

	/**
	 * Closes the previous writer first, so at most one level file is open at a time. It then
	 * deletes any existing target, opens a buffered UTF-8 writer and counts the new file.
	 */
	private PrintWriter newFile(PrintWriter oldOut, File f, ProbDiv pd) throws IOException
	{
		PrintWriter out = null;
		if (oldOut != null)
		{
			oldOut.close();
		}

		File nf = getPDFile(f, pd);
		nf.delete();
		lastFile = nf;
		
		out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(nf), "UTF-8")));
		numFilesCreated++;
		return out;
	}

	/**
	 * Set to each target before its stream opens.
	 */
	private File lastFile = null;
	private String exportFile = "";
	private int numTeamsExported = 0;

	/**
	 * Decremented again when a skipped level's file is removed, so it counts only files kept.
	 */
	private int numFilesCreated = 0;
	/**
	 * These flags mirror the dialog options; the listeners in chooseFile write them, and
	 * checkOverwrite and the constructor read them.
	 */
	private boolean onlyGoingOn = false;
	private boolean fullExport = false;
	private boolean enteredScores = false;
	private boolean multipleFiles = false;
	private boolean exportTCScores = false;
	private boolean exportICScores = false;

	/**
	 * Lets code run the box's action listeners without a click, which copies a selection made by
	 * setSelected into the matching field.
	 */
	class myCB extends JCheckBox
	{
		public myCB(String text) { super(text); }
		public void doActions()
		{
			this.fireActionPerformed(new java.awt.event.ActionEvent(this,
					java.awt.event.ActionEvent.ACTION_PERFORMED, null));
		}
	}
	
	/**
	 * Same mechanism for the radio buttons.
	 */
	class myRB extends JRadioButton
	{
		public myRB(String text) { super(text); }
		public void doActions()
		{
			this.fireActionPerformed(new java.awt.event.ActionEvent(this,
					java.awt.event.ActionEvent.ACTION_PERFORMED, null));
		}
	}
	
	/**
	 * Returns the approved file, or null when the dialog is closed any other way. The option
	 * fields have been set either way.
	 */
	private File chooseFile()
	{
		final myCB goingOnBox = new myCB("Only export teams going on");
		final myCB fullExportBox = new myCB("Export reported scores");
		final myCB enteredScoresBox = new myCB("Export entered scores");
		final myCB multipleFilesBox = new myCB("New file for each challenge-level");
		final myRB exportBothButton = new myRB("Export both TC and IC scores");
		final myRB exportTCOnlyButton = new myRB("Export only TC scores");
		final myRB exportICOnlyButton = new myRB("Export only IC scores");
		ButtonGroup bGrp = new ButtonGroup();
		bGrp.add(exportBothButton);
		bGrp.add(exportTCOnlyButton);
		bGrp.add(exportICOnlyButton);
		// Selecting "going on" forces off and disables reported scores and multiple files.
		// Clearing it re-enables those boxes and also clears entered scores and multiple files.
		// The dependent boxes are then re-fired, because setSelected alone does not notify action
		// listeners.
		goingOnBox.addActionListener(new ActionListener()
		{@Override
			public void actionPerformed(ActionEvent e)
		{
			onlyGoingOn = goingOnBox.isSelected();
			if (onlyGoingOn)
			{
				// Set directly because fullExportBox is not re-fired below.
				fullExport = false;
				fullExportBox.setSelected(false);
				fullExportBox.setEnabled(false);
				multipleFilesBox.setSelected(false);
				multipleFilesBox.setEnabled(false);
			}
			else
			{
				fullExportBox.setEnabled(true);
				enteredScoresBox.setSelected(false);
				enteredScoresBox.setEnabled(true);
				multipleFilesBox.setSelected(false);
				multipleFilesBox.setEnabled(true);
			}
			enteredScoresBox.doActions();
			multipleFilesBox.doActions();
		}});
		// The three score-type buttons are usable only while entered scores is selected; turning
		// it on reselects the "both" button.
		enteredScoresBox.addActionListener(new ActionListener()
		{@Override
			public void actionPerformed(ActionEvent e)
		{
			enteredScores = enteredScoresBox.isSelected();
			exportBothButton.setEnabled(enteredScores);
			exportTCOnlyButton.setEnabled(enteredScores);
			exportICOnlyButton.setEnabled(enteredScores);
			if (enteredScores) exportBothButton.setSelected(true);
		}});
		fullExportBox.addActionListener(new ActionListener()
		{@Override
			public void actionPerformed(ActionEvent e)
		{
			fullExport = fullExportBox.isSelected();
		}});
		multipleFilesBox.addActionListener(new ActionListener()
		{@Override
			public void actionPerformed(ActionEvent e)
		{
			multipleFiles = multipleFilesBox.isSelected();
		}});
		// Each radio listener changes the flags only when its own button is selected, so firing
		// all three leaves the flags matching the selected button.
		exportBothButton.addActionListener(new ActionListener()
		{@Override
			public void actionPerformed(ActionEvent e)
		{
			if (exportBothButton.isSelected())
			{
				exportTCScores = true;
				exportICScores = true;
			}
		}});
		exportTCOnlyButton.addActionListener(new ActionListener()
		{@Override
			public void actionPerformed(ActionEvent e)
		{
			if (exportTCOnlyButton.isSelected())
			{
				exportTCScores = true;
				exportICScores = false;
			}
		}});
		exportICOnlyButton.addActionListener(new ActionListener()
		{@Override
			public void actionPerformed(ActionEvent e)
		{
			if (exportICOnlyButton.isSelected())
			{
				exportTCScores = false;
				exportICScores = true;
			}
		}});

		JPanel panel = new JPanel(new GridLayout(0, 1));
		// Everything starts cleared, and firing the listeners in this order sets the enabled
		// states. With going-on off, the other boxes are enabled, and with entered scores off, the
		// radio buttons are disabled.
		goingOnBox.setSelected(false);
		panel.add(goingOnBox);
		fullExportBox.setSelected(false);
		panel.add(fullExportBox);
		enteredScoresBox.setSelected(false);
		panel.add(enteredScoresBox);
		multipleFilesBox.setSelected(false);
		panel.add(multipleFilesBox);
		panel.add(exportBothButton);
		panel.add(exportTCOnlyButton);
		panel.add(exportICOnlyButton);
		goingOnBox.doActions();
		fullExportBox.doActions();
		enteredScoresBox.doActions();
		multipleFilesBox.doActions();
		// Selecting "both" before firing the three radio listeners means only its listener acts,
		// leaving both the TC and IC flags true.
		exportBothButton.setSelected(true);
		exportBothButton.doActions();
		exportTCOnlyButton.doActions();
		exportICOnlyButton.doActions();
		
		JFileChooser chooser = new JFileChooser();
		chooser.setSelectedFile(getDefaultFile());
		chooser.setDialogTitle("Export File");
		chooser.setAccessory(panel);

		int returnVal = chooser.showSaveDialog((JFrame)null);
		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			return chooser.getSelectedFile();
		}
		return null;
	}

	/**
	 * Collects every target that already exists: each per-level name in multi-file mode, otherwise
	 * the chosen file. It returns true without asking when none exist; otherwise it asks, worded
	 * for one file or several, and returns the answer. In multi-file mode this also sets
	 * exportFile through getPDFile.
	 */
	private boolean checkOverwrite(File f) throws IOException
	{
		StringBuffer buf = new StringBuffer();
		int count = 0;
		if (multipleFiles)
		{
			Iterator iter = Arrays.asList(ProbDiv.getAllProbDivs()).iterator();
			while (iter.hasNext())
			{
				ProbDiv pd = (ProbDiv)iter.next();
				File pdf = getPDFile(f, pd);
				if (pdf.exists())
				{
					count++;
					buf.append(pdf.getCanonicalPath());
					buf.append(" exists.\n");
				}
			}
		}
		else if (f.exists())
		{
			buf.append(f.getCanonicalPath());
			buf.append(" exists.\n");
			count++;
		}
		if (count == 0)
		{
			return true;
		}
		if (count == 1)
		{
			buf.append("\nDo you wish to overwrite this file?");
		}
		else
		{
			buf.append("\nDo you wish to overwrite these files?");
		}
		return Utils.showConfirmDialog(buf.toString());
	}

	private final void showCancelled()
	{
		Utils.showInfoMessage("Export cancelled by user.");
	}

	
	public Exporter()
	{
		PrintWriter out = null;

		int notIncludedCount = 0;
		StringBuffer notIncluded = new StringBuffer("The following challenge/levels were not included\n"
				                                  + "because they have at least one team without scores:\n");

		// Cancelling either dialog shows a message and returns before the summary.
		try
		{
			File f = chooseFile();
			if (f == null)
			{
				showCancelled();
				return;
			}

			// Stored before the overwrite check, so a cancelled export still offers this file next
			// time.
			defaultFile = f;
			
			if (!checkOverwrite(f))
			{
				showCancelled();
				return;
			}

			// A single file is opened once here; in multi-file mode each level opens its own file
			// inside the loop.
			if (!multipleFiles)
			{
				exportFile = f.getCanonicalPath();
				f.delete();
				lastFile = f;
				out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f), "UTF-8")));
				numFilesCreated++;
			}

			// Indices of the reported score items, rebuilt for each level whose header is written
			// in the loop and read by the row loop when fullExport is set.
			int[] reportedScores = null;
			// Time columns are left out of the going-on list. Day columns appear only when the
			// tournament has more than one day, matching emitCSV(numDays > 1) in the rows.
			String times;
			if (onlyGoingOn)
			{
				times = "";
			}
			else if (Master.getNumDays() > 1)
			{
				times = ", TCday, TCtime, ICday, ICtime";
			}
			else
			{
				times = ", TCtime, ICtime";
			}
			String rank;
			// Same condition as the rank output in each row, so the header and the data columns
			// stay aligned.
			if (onlyGoingOn || fullExport)
			{
				rank = ", Rank";
			}
			else
			{
				rank = "";
			}
			String state;
			if (fullExport)
			{
				state = ", State, Tie, GoingOn";
			}
			else
			{
				state = "";
			}
			
			// The order here must match the print order in the row loop. With no options on a
			// one-day tournament it reads "Competitive, Challenge, Level, Town, MembName, Team
			// Num, TeamName, Manager, TCtime, ICtime".
			String commonTitles = "Competitive" + state
			+ ", Challenge, Level, Town, MembName, Team Num, TeamName, Manager"
			+ times + rank;

			// Any of these options makes the header depend on the level, so it is written per
			// level inside the loop; otherwise one header heads the single file.
			if (fullExport || enteredScores || multipleFiles)
			{
				// Column titles will be done later because they may include individual appraiser columns
				// We've already set commonTitles
			}
			else 
			{
				out.println(commonTitles);
			}

			ProbDiv[] pd = ProbDiv.getAllProbDivs();

			for (int p = 0; p < pd.length; p++)
			{
				Problem prob = pd[p].getProblem();
				// Supplies the items and score descriptions used for the IC columns.
				Problem iprob = pd[p].getProblem(false);
				String problemName = prob.getDisplayName();
				String levelName = pd[p].getDivision().getName();
				ScoreDescription[] sd = prob.getAllScoreItems();
				ScoreDescription[] isd = iprob.getAllScoreItems();
				Appraiser[] appraiser = pd[p].getAppraisers(true);  // may be null
				Appraiser[] iappraiser = pd[p].getAppraisers(false);  // may be null

				if (multipleFiles)
				{
					out = newFile(out, f, pd[p]);
					if (out == null)
					{
						return;
					}
				}

				// When score() returns true and a ranked export is requested, the level is only
				// named in the summary. In multi-file mode its just-opened file is also closed,
				// deleted and uncounted. Setting out to null keeps newFile and the final close
				// from closing that writer twice.
				if (pd[p].score() && (onlyGoingOn || fullExport))
				{
					notIncluded.append("\n    ");
					notIncluded.append(pd[p].getName());
					notIncludedCount++;
					if (multipleFiles)
					{
						File pdf = getPDFile(f, pd[p]);
						out.close();
						out = null;
						pdf.delete();
						numFilesCreated--;
					}
				}
				else
				{
					if (fullExport || enteredScores || multipleFiles)
					{
						int numScores = prob.getScoreItemCount();
						int inumScores = iprob.getScoreItemCount();
						// Sized by the reported count, but filled only when fullExport is set.
						reportedScores = new int[prob.getReportedCount(false)];
						int r = 0;
						StringBuffer titles = new StringBuffer(commonTitles);
						if (fullExport)
						{
							for (int n = 0; n < numScores; n++)
							{
								if (sd[n].isReported())
								{
									reportedScores[r++] = n;
									titles.append(", \"");
									titles.append(sd[n].getReportTitle());
									titles.append("\"");
								}
							}
						}
						if (enteredScores)
						{
							if (exportTCScores)
							{
								for (int n = 0; n < numScores; n++)
								{
									// Only items that can have appraisers in the level's entry
									// mode get columns. With appraisers there is one "item-id"
									// column per appraiser scoring that item, otherwise a single
									// column. The row loop applies the same tests, keeping values
									// under their headers.
									if (sd[n].canHaveAppraisers(pd[p].getScoreEntryMode()))
									{
										String item = sd[n].getReportTitle();
										if (appraiser != null && appraiser.length > 0)
										{
											for (int m = 0; m < appraiser.length; m++)
											{
												if (appraiser[m].getScoring(n))
												{
													titles.append(", \"");
													titles.append(item);
													titles.append("-");
													titles.append(appraiser[m].getId());
													titles.append("\"");
												}
											}
										}
										else
										{
											titles.append(", \"");
											titles.append(item);
											titles.append("\"");
										}
									}
								}	
							}
							if (exportICScores)
							{
								for (int n = 0; n < inumScores; n++)
								{
									if (isd[n].canHaveAppraisers(pd[p].getScoreEntryMode()))
									{
										String item = isd[n].getReportTitle();
										if (iappraiser != null && iappraiser.length > 0)
										{
											for (int m = 0; m < iappraiser.length; m++)
											{
												if (iappraiser[m].getScoring(n))
												{
													titles.append(", \"");
													// A title of a single space gets its index in front,
													// so item 3 with appraiser id X becomes "#3 -X".
													if (" ".equals(item)) titles.append("#"+n);
													titles.append(item);
													titles.append("-");
													titles.append(iappraiser[m].getId());
													titles.append("\"");
												}
											}
										}
										else
										{
											titles.append(", \"");
											titles.append(item);
											titles.append("\"");
										}
									}
								}	
							}
						}
						out.println(titles.toString());
					}

					int cnt = pd[p].getNumTeams();

					// Filled by rank with team indices in rank order.
					int[] orderedTeam = new int[cnt];

					pd[p].score();
					pd[p].rank(orderedTeam);
					pd[p].findAndMarkHighestIcTeam();
					// The high-IC row is looked for only when the tournament is complete.
					boolean findHighIC = !ProbDiv.isTournamentIncomplete();

					for (int n = 0; n < cnt; n++)
					{
						Team t = pd[p].getTeam(orderedTeam[n]);

						boolean rankHighIC;
						// The high-IC team is written twice: first as an extra row marked HighIC
						// with no tie or going-on marks, then at its normal place. Decrementing n
						// revisits the same position, and clearing findHighIC limits this to once
						// per level. Example: if orderedTeam[0] is that team, n=0 writes the
						// HighIC row, then n returns to 0 and writes its ranked row.
						if (findHighIC && Master.isHighIC() && t.isHighIc())
						{
							n--;
							findHighIC = false;
							rankHighIC = true;
						}
						else
						{
							rankHighIC = false;
						}

						// In going-on mode only teams going on are written; otherwise every team
						// is.
						if (t.isToGoOn() || !onlyGoingOn)
						{
							// The Competitive column holds "NO" for any status other than OK.
							if (t.getStatus() != Team.Status.OK)
							{
								out.print("\"NO\"");
							}
							
							else
							{
								out.print("\"\"");
							}

							if (fullExport)
							{
								out.print(", \"" + t.getState() + "\"");
								if (t.isTie() && !rankHighIC)
								{
									out.print(",\"T\"");
								}
								else
								{
									out.print(",\"\"");
								}
								if (t.isToGoOn() && !rankHighIC)
								{
									out.print(",\"G\"");
								}
								else
								{
									out.print(",\"\"");
								}
							}

							out.print(",\"" + problemName + "\"");
							out.print(",\"" + levelName + "\"");
							out.print(",\"" + t.getTownOnly() + "\"");
							out.print(",\"" + t.getSchool() + "\"");
							out.print(",\"" + t.getPassport().toString() + "\"");
							out.print(",\"" + t.getNickName() + "\"");
							out.print(",\"" + t.getManagerName() + "\"");

							if (!onlyGoingOn)
							{
								out.print("," + t.getLongTermTime().emitCSV(Master.getNumDays() > 1));
								out.print("," + t.getInstantTime().emitCSV(Master.getNumDays() > 1));
							}

							if (onlyGoingOn || fullExport)
							{
								if (rankHighIC)
								{
									out.print(",\"HighIC\"");
								}
								else
								{
									out.print(",\"" + t.getRank() + "\"");
								}
							}

							// Reported scores are added only for teams with OK status, so other
							// rows end before these columns.
							if (fullExport && t.getStatus() == Team.Status.OK)
							{
								for (int r = 0; r < reportedScores.length; r++)
								{
									out.print("," + t.getMainScore(reportedScores[r]).getDisplayValue());
								}
							}

							if (enteredScores)
							{
								StringBuffer line = new StringBuffer();
								if (exportTCScores)
								{
									for (int nn = 0; nn < sd.length; nn++)
									{
										if (sd[nn].canHaveAppraisers(pd[p].getScoreEntryMode()))
										{
											Score s = t.getMainScore(nn);
											if (appraiser != null && appraiser.length > 0)
											{
												// Appraiser columns need per-appraiser values. Any
												// other score type throws an Error, which is not an
												// Exception and so is not handled by the catch
												// below.
												if (!(s instanceof AppraisedScore))
												{
													throw new Error("Exported expected AppraisedScore");
												}
												AppraisedScore as = (AppraisedScore)s;
												for (int m = 0; m < appraiser.length; m++)
												{
													if (appraiser[m].getScoring(nn))
													{
														line.append(", ");
														line.append(as.getScore(appraiser[m]).getDisplayValue());
													}
												}
											}
											else
											{
												line.append(", ");
												line.append(s.getDisplayValue());
											}
										}
									}
								}
								if (exportICScores)
								{
									for (int nn = 0; nn < isd.length; nn++)
									{
										if (isd[nn].canHaveAppraisers(pd[p].getScoreEntryMode()))
										{
											Score s = t.getInstantScore(nn);
											if (iappraiser != null && iappraiser.length > 0)
											{
												if (!(s instanceof AppraisedScore))
												{
													throw new Error("Exporter expected AppraisedScore");
												}
												AppraisedScore as = (AppraisedScore)s;
												for (int m = 0; m < iappraiser.length; m++)
												{
													if (iappraiser[m].getScoring(nn))
													{
														line.append(", ");
														line.append(as.getScore(iappraiser[m]).getDisplayValue());
													}
												}
											}
											else
											{
												line.append(", ");
												line.append(s.getDisplayValue());
											}
										}
									}
								}
								out.print(line.toString());
							}

							// Ends the row and counts it toward the summary total.
							out.println();
							numTeamsExported++;
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			String lastFileName = "<none>";
			if (lastFile != null)
			{
				lastFileName = lastFile.getAbsolutePath();
			}
			// An Exception from the dialogs, files or scoring ends the loop, and the summary below
			// still reports the counts reached so far.
			Catcher.getInstance().showDialog(e);
		}

		// Null when nothing was opened, or when the last level's file was already closed as
		// skipped.
		if (out != null)
		{
			out.close();
		}

		// The summary lists skipped levels first. It then gives the file count and folder in
		// multi-file mode, or the single file's path, and ends with the number of team rows
		// written.
		StringBuffer buf = new StringBuffer();
		if (notIncludedCount > 0)
		{
			buf.append(notIncluded);
			buf.append("\n\n");
		}
		if (multipleFiles)
		{
			buf.append(String.valueOf(numFilesCreated));
			buf.append(" files created in ");
			buf.append(exportFile);
			buf.append("\n");
		}
		else
		{
			buf.append("Exported file ");
			buf.append(exportFile);
			buf.append(" successfully.\n");
		}
		buf.append("Total ");
		buf.append(numTeamsExported);
		buf.append(" teams successfully exported.");

		Utils.showInfoMessage(buf.toString());
	}
}
