package org.talsalor.scoring.sync;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.dalvibex.swing.Catcher;
import org.dalvibex.swing.MessageUtils;
import org.dalvibex.swing.Utils;
import org.dalvibex.text.StringUtils;
import org.talsalor.scoring.GuidFile;
import org.talsalor.scoring.Master;
import org.talsalor.scoring.PrefName;
import org.talsalor.scoring.Prefs;
import org.talsalor.scoring.ProbDiv;
import org.talsalor.scoring.teamlist.STeamList;

/**
 * Implements a GUI for merging information into this chief's database.
 * This class is a fairly straightforward interface to ProbDiv's
 * mergeSelective method, guiding the user through the workflow.
 */
public class MergeGUI extends JDialog
{
	/**
	 * Lazily created single dialog, shared by every caller of getInstance(); the synchronized
	 * getter keeps two callers from each building one.
	 */
	private static MergeGUI instance = null;

	// This is the controlling class in the SyncIO structure.
	// It knows what merge directories are currently configured.
	private static SyncIO sync = SyncIO.getInstance();

	private JTextArea textArea;
	private JButton ok;
	private JProgressBar pbar;
	private JLabel status;

	public static synchronized MergeGUI getInstance()
	{
		if (instance == null)
		{
			instance = new MergeGUI();
		}
		return instance;
	}

	/**
	 * Construct the GUI.
	 * Initializes the visual components.
	 */
	private MergeGUI()
	{
		// No owner frame. Being modal, setVisible(true) in showDialog() blocks its caller until
		// finishMerge() or doCancel() hides the dialog.
		super((JFrame) null, "Merge");
		setVisible(false);
		setModal(true);

		JPanel mainP = new JPanel(new MigLayout("", "", ""));

		mainP.add(new JLabel("Current merge directories:", SwingConstants.LEFT),
				"span, left" + ", gaptop 5px" + ", gapbottom 5px" + ", wrap");

		textArea = new JTextArea(6, 50);
		textArea.setEditable(false);
		textArea.setLineWrap(false);
		textArea.setText("");
		JScrollPane sp = new JScrollPane(textArea);
		mainP.add(sp, "growx, growy" + ", gapright 5px" + ", align left 50%");

		JButton b;
		// Puts up a GUI element used to maintain the list of merge
		// directories from which this chief expects data to merge.
		b = new JButton("Config...");
		b.addActionListener(new ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{
				doConfig();
			}
		});
		mainP.add(b, "align right 50%" + ", wrap");

		mainP.add(new JSeparator(SwingConstants.HORIZONTAL), "span, wrap");

		mainP.add(new JLabel("Merge Progress:", SwingConstants.LEFT),
				"gaptop 5px" + ", gapleft 10px" + ", gapright 10px" + ", span" + ", wrap");
		pbar = new JProgressBar(SwingConstants.HORIZONTAL);
		mainP.add(pbar, "gaptop 5px" + ", gapleft 10px" + ", gapright 10px" + ", span" + ", growx" + ", wrap");

		status = new JLabel(" ", SwingConstants.CENTER);
		mainP.add(status, "gaptop 5px" + ", gapleft 10px" + ", gapright 10px" + ", span" + ", growx" + ", wrap");

		mainP.add(new JSeparator(SwingConstants.HORIZONTAL), "span, wrap");

		String alsGfMergeReminder = "";
		if (Prefs.getBooleanProperty(PrefName.ADVANCED_MODE))
		{
			alsGfMergeReminder = "Use \"File-> Import Teams from Tournament\" to add entire challenge levels";
		}
		mainP.add(new JLabel(alsGfMergeReminder, SwingConstants.LEFT),
				"gaptop 0px" + ", gapleft 0px" + ", gapright 15px" + ", span 2" + ", split 3");
		ok = new JButton("Merge");

		// Make this chief use the above-configured set of merge
		// directories to extract data which is used to amend
		// the current database.
		ok.addActionListener(new ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{
				doMerge();
			}
		});
		mainP.add(ok, "split" + ", sg btn" + ", tag ok");

		b = new JButton("Cancel Merge");

		b.addActionListener(new ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{
				doCancel();
			}
		});
		mainP.add(b, "sg btn" + ", tag cancel");
		setContentPane(mainP);
	}

	/**
	 * Show the dialog.
	 */
	public void showDialog()
	{
		// Refresh before pack() so the dialog is sized for the current directory list.
		reinit();
		pack();
		Utils.fixWindow(this);
		setVisible(true);
	}

	/**
	 * Called every time this dialog is to be presented to the user
	 * so that its content can be reinitialized before it is shown.
	 */
	public void reinit()
	{
		// We maintain a list of the directories from which we import
		// data to merge.  This can be updated via doConfig().
		Set<File> dirs = sync.getDirectories(SyncPref.MERGE_DIRECTORY);

		// With no directories the Merge button is disabled further down, so doMerge() cannot start
		// from this dialog.
		if (dirs.size() == 0)
		{
			textArea.setText("No merge directories defined\n" + "You must configure before you can merge.");
		}
		else
		{
			List<String> list = new ArrayList<String>();

			for (File dir : dirs)
			{
				list.add(SyncUtils.getUniqueFile(dir).toString());
			}
			textArea.setText(StringUtils.join(list, "\n"));
		}

		pbar.setValue(0);
		status.setText("");

		// Merge is enabled only when at least one merge directory is configured.
		ok.setEnabled(dirs.size() > 0);

		textArea.repaint();
	}

	/**
	 * This method allows the user a place to configure the list of
	 * directories from which we can import data for merging.
	 */
	public void doConfig()
	{
		new MergeConfig().showDialog();
		// Runs after MergeConfig's showDialog() returns, so the list and the Merge button reflect
		// any edits.
		reinit();
	}

	/**
	 * This method coordinates the work that the ProbDivs do
	 * for merging.
	 */
	public void doMerge()
	{
		// Disabled so a second click cannot start another worker while this one runs;
		// finishMerge() restores the cursor, and reinit() re-enables the button next time.
		ok.setEnabled(false);
		Utils.setBusyCursor(this);
		
		// The merge runs off the event thread; every Swing update it makes through showProgress()
		// and finishMerge() is posted back with invokeLater.
		Thread worker = new Thread()
		{
			public void run()
			{
				ProbDiv[] pds = ProbDiv.getAllProbDivs();

				if (pds == null)
				{
					Utils.showInfoMessage("No challenge levels to merge.");
					Utils.resetBusyCursor(instance);
					MergeGUI.this.setVisible(false);
					return;
				}

				int numPds = pds.length;
				// i starts at -1 because isTc flips to true on the first step, which advances i to
				// 0. The loop makes two steps per challenge level, TC then IC. With 3 levels, n =
				// 0..5 gives (0,TC) (0,IC) (1,TC) (1,IC) (2,TC) (2,IC).
				int i = -1;
				boolean success = true;
				boolean foundOne = false;
				boolean someNotSet = false;
				boolean isTc = false;
				boolean b;
				int numMergedTc = 0, numMergedIc = 0;
				String failedMergeDir = null;
				StringBuffer successes = new StringBuffer();
				StringBuffer mergeErrors = new StringBuffer("The following errors occurred during the merge:");
				StringBuffer mergeMessages, collectedMergeMessages = new StringBuffer();
				StringBuffer notSet = new StringBuffer(
						"The following challenge levels were not merged because there was no merge directory specified:");
				// When true, collected messages are shown after each IC merge, not once at the
				// end.
				boolean byChalLev = (SyncIO.getInstance().getPopupProperty(SyncPref.MERGE_DIRECTORY) == Popup.CHAL_LEV);

				// For each challenge level that we're tracking, attempt
				// to merge in data (TC and then IC) from the corresponding
				// challenge level within the merge directory.  The
				// ProbDiv.mergeSelective method handles this work.
				challengeLevels:
				for (int n = 0; n < numPds * 2; n++)
				{
					// A fresh buffer for each step, shared by all merge directories of that step.
					mergeMessages = new StringBuffer();
					isTc = !isTc;
					if (isTc)
					{
						i++;
					}
					else
					{
						// Clear any saved dialog answers before merging
						// the IC portion of this challenge-level.
						pds[i].resetDialogs();
					}
					// The maximum is numPds*2-1 so that the last step fills the bar. For example,
					// with 3 levels the maximum is 5 and the final n is 5.
					showProgress(n, numPds * 2 - 1, "Now merging " + pds[i].getProbDivName() + " ("
							+ (isTc ? "TC)" : "IC)"));
					// The following looks for the appropriate
					// merge directory.  If the user has not yet
					// defined one for this particular
					// challenge-level, the list that we get back
					// will be null.
					ArrayList<File> mergeDirList = SyncIO.getMergeDirectories(isTc ? IcTc.TC : IcTc.IC, pds[i]
							.getProblem().getCode(), pds[i].getDivision().getName());
					// An unconfigured level is listed in notSet and does not count as a failure.
					if (mergeDirList == null)
					{
						notSet.append("\n    ");
						notSet.append(pds[i].getProbDivName());
						notSet.append(isTc ? " (TC)" : " (IC)");
						someNotSet = true;
					}
					else
					{
						for (File mergeDir : mergeDirList)
						{
							try
							{
								// Set before any check so that every catch below can name the
								// directory. getCanonicalPath() can itself throw IOException,
								// which is reported as "File not found".
								failedMergeDir = mergeDir.getCanonicalPath();

								if (!mergeDir.exists())
								{
									mergeErrors.append("\nMerge directory \"");
									mergeErrors.append(failedMergeDir);
									mergeErrors.append("\" is not accessible, while merging \"");
									mergeErrors.append(pds[i].getProbDivName() + "\"");
									mergeErrors.append(isTc ? " (TC)" : " (IC)");
									success = false;
									// continue skips message collection and leaves foundOne unset
									// for this directory.
									continue;
								}
								else if (GuidFile.isCurrentTournament(failedMergeDir))
								{
									mergeErrors.append("\nWhile merging \"");
									mergeErrors.append(pds[i].getProbDivName());
									mergeErrors.append(isTc ? " (TC)" : " (IC)");
									mergeErrors
											.append("\n     merge directory may not be the same as the current Tournament directory. Merge failed.");
									success = false;
									continue;
								}
								else
								{
									// 1 merges the TC teams, 2 the IC teams
									b = pds[i].mergeSelective(isTc ? 1 : 2, mergeMessages, mergeDir);
									if (!b)
									{
										// didn't complete successfully
										success = false;
										mergeErrors.append("\n   merge failed for ").append(pds[i].getProbDivName());
										mergeErrors.append(" (").append(isTc ? "TC)" : "IC)");
									}
									else
									{
										successes.append("\n    ");
										successes.append(pds[i].getProbDivName());
										successes.append(isTc ? " (TC)" : " (IC)");
										if (isTc)
										{
											numMergedTc++;
										}
										else
										{
											numMergedIc++;
										}

										if (mergeDirList.size() > 1)
										{
											// The source directory is named only when a level has
											// several, to tell the entries apart.
											successes.append(" from " + mergeDir);
										}
									}
								}
							}
							catch (InterruptedException ie)
							{
								// ignore
							}
							catch (ProbDiv.IncompatibleMergeTournamentException imte)
							{
								mergeErrors.append("\n   a challenge-level without appraisers but ");
								mergeErrors.append("with scores cannot be merged into a tournament ");
								mergeErrors.append("where that challenge-level has appraisers. ");
								mergeErrors.append("Skipping ");
								mergeErrors.append(pds[i].getProbDivName());
								mergeErrors.append(isTc ? " (TC)" : " (IC)");
								mergeErrors.append(" (looking in ");
								mergeErrors.append(failedMergeDir);
								mergeErrors.append(" )");
								success = false;
							}
							catch (IOException fnfe)
							{
								mergeErrors.append("\nFile not found for ");
								mergeErrors.append(pds[i].getProbDivName());
								mergeErrors.append(isTc ? " (TC)" : " (IC)");
								mergeErrors.append(" (looking in ");
								mergeErrors.append(failedMergeDir);
								mergeErrors.append(" )");
								success = false;
							}
							catch (ProbDiv.MergeDirectoryNotSetException mdnse)
							{
								mergeErrors.append("\nMerge directory not set for \"");
								mergeErrors.append(pds[i].getProbDivName());
								mergeErrors.append(isTc ? " (TC)" : " (IC)");
								success = false;
							}
							catch (ProbDiv.MergeDirectoryNotFoundException mdnfe)
							{
								mergeErrors.append("\nMerge directory \"");
								mergeErrors.append(mdnfe.getMessage());
								mergeErrors.append("\"\n  is not accessible, while merging \"");
								mergeErrors.append(pds[i].getProbDivName() + "\"");
								mergeErrors.append(isTc ? " (TC)" : " (IC)");
								success = false;
							}
							catch (ProbDiv.MergeMismatchedModesException mmme)
							{
								mergeErrors.append("\nWhile merging \"");
								mergeErrors.append(pds[i].getProbDivName());
								mergeErrors.append(isTc ? " (TC)" : " (IC)");
								mergeErrors.append("\",\n     the merge directory is being scored in ");
								mergeErrors.append(mmme.getMessage());
								mergeErrors.append(" mode,\n     but the local tournament is being scored in ");
								mergeErrors.append(Master.entry_modes[pds[i].getScoreEntryMode() - 1]);
								mergeErrors.append(" mode.\n     These modes must agree.");
								success = false;
							}
							catch (ProbDiv.MergeMismatchedIcException mmme)
							{
								mergeErrors.append("\nWhile merging \"");
								mergeErrors.append(pds[i].getProbDivName());
								mergeErrors.append(isTc ? " (TC)" : " (IC)");
								mergeErrors.append("\",\n     the merge directory uses IC challenge \"");
								mergeErrors.append(mmme.getMessage());
								mergeErrors.append("\",\n     but the local tournament uses IC challenge \" ");
								mergeErrors.append(pds[i].getInstantProblem().getName());
								mergeErrors.append("\".\n     These must agree.");
								success = false;
							}
							catch (ProbDiv.MergeCancelledException mce)
							{
								// Cancelling ends the whole run, not just this level. success is
								// left unchanged here; these errors reach the user through the
								// warning shown after the loop, because mergeErrors is copied into
								// collectedMergeMessages. foundOne is set so that "No files found"
								// is not shown as well.
								mergeErrors.append("\nWhile merging \"");
								mergeErrors.append(pds[i].getProbDivName());
								mergeErrors.append(isTc ? " (TC)" : " (IC)");
								mergeErrors.append("\",\n     the user cancelled the merge.");
								StringBuffer msgs = mce.getAccumulatedMessages();
								if (msgs.length() != 0)
								{
									mergeErrors
											.append("  Prior to cancelling, these message(s) had been collected:\n");
									mergeErrors.append(msgs);
								}
								// Stop merging the remaining challenge-levels.
								collectedMergeMessages.append(mergeErrors);
								foundOne = true;
								break challengeLevels;
							}
							catch (Exception e)
							{
								mergeErrors.append("\n*****Oops! Shouldn't be here!");
								mergeErrors.append("\n  Unexpected error while merging \"");
								mergeErrors.append(pds[i].getProbDivName());
								mergeErrors.append(isTc ? " (TC)" : " (IC)");
								mergeErrors.append("\"\n");
								mergeErrors.append("The stack trace should have already been displayed.\n");
								mergeErrors.append("Please send it to the Developers.");
								Catcher.getInstance().showDialog(e);
								success = false;
							}
							
							// We collect all the messages for all the merges,
							// and append to what we've seen so far.
							if (mergeMessages.length() != 0)
							{
								if (collectedMergeMessages.length() != 0)
								{
									collectedMergeMessages.append("\n\n");
								}

								collectedMergeMessages.append(mergeMessages);
							}

							// If we're collecting messages on a per-challenge-level basis
							// (as opposed to a function of the entire merge), show the
							// collected messages after the IC portion of a challenge-level
							// has been completed.
							if (!isTc && byChalLev && collectedMergeMessages.length() != 0)
							{
								// Show the message, reinitializing 
								MessageUtils.showWarning(collectedMergeMessages.toString());
								collectedMergeMessages = new StringBuffer();
							}

							// Reached after a merge attempt, including one whose exception was
							// caught above, but not after the continue cases.
							foundOne = true;
						} // end for all merge directories for a challenge-level
					} // if there's at least one merge directory for this challenge-level
				} // for all challenge-levels

				// Resync the team list database
				STeamList.resyncDatabase();

				// If we have messages saved up, show them.
				if (collectedMergeMessages.length() != 0)
				{
					MessageUtils.showWarning(collectedMergeMessages.toString());
				}

				// Shown when no directory got as far as a merge attempt, for example when every
				// level is unconfigured, or every directory is missing or is the current
				// tournament.
				if (!foundOne)
				{
					MessageUtils.showInformation("No files found to merge");
				}

				StringBuffer messages = new StringBuffer();

				// If we encountered any errors, we build some
				// information to show the user.
				if (!success)
				{
					// We failed to merge something, or merged partially
					// and then hit some sort of problem.  Indicate as
					// much to the user.
					messages.append("Merge failure(s) reported:\n" + mergeErrors.toString());
				}

				// If we actually merged in something then we should indicate
				// to the user what was successfully accomplished.
				if (numMergedTc > 0 || numMergedIc > 0)
				{
					if (messages.length() != 0)
					{
						messages.append("\n\n");
					}

					messages.append("Successfully merged " + numMergedTc + " TC challenge-level"
							+ (numMergedTc == 1 ? "" : "s") + " and " + numMergedIc + " IC challenge-level"
							+ (numMergedIc == 1 ? "" : "s") + ":");

					messages.append(successes.toString());
				}

				if (someNotSet)
				{
					if (messages.length() != 0)
					{
						messages.append("\n\n");
					}

					messages.append(notSet.toString());
				}

				// A failure shows an error dialog, otherwise an information dialog. Nothing is
				// shown when nothing merged, nothing failed and no level was unconfigured.
				if (!success || numMergedTc > 0 || numMergedIc > 0 || someNotSet)
				{
					if (!success)
					{
						MessageUtils.showError(messages.toString());
					}
					else
					{
						MessageUtils.showInformation(messages.toString());
					}
				}

				// Posted to the event thread; hiding the dialog there releases the modal
				// showDialog() caller.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						finishMerge();
					}
				});
			} // worker.run
		}; // worker Thread

		// *************************************
		// Start the thread...
		// *************************************

		worker.start();
	}

	/**
	 * Undoes the busy cursor set in doMerge() and closes the dialog.
	 */
	public void finishMerge()
	{
		Utils.resetBusyCursor(this);
		setVisible(false);
	}

	/**
	 * Do whatever is needed to get out of the dialog.
	 */
	public void doCancel()
	{
		// Only hides the dialog; it does not stop a worker that has already started.
		setVisible(false);
	}

	/**
	 * Used to update the progress bar and message line.
	 * 
	 * @param count The current index.
	 * @param total Total number of steps (range is 0..total)
	 * @param message The message to display in the status line.
	 */
	public void showProgress(final int count, final int total, final String message)
	{
		// Called from the worker thread, so the update is posted to the event thread. The maximum
		// is set before the value so the value is not clamped to an older, smaller maximum.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// update the status bar also
				pbar.setMaximum(total);
				pbar.setMinimum(0);
				pbar.setValue(count);
				status.setText(message);
			}
		});
	}

	/**
	 * Keeps the bar's existing minimum and maximum; count should lie within them or the bar clamps
	 * it.
	 */
	public void showProgress(final int count, final String message)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// update the status bar also
				pbar.setValue(count);
				status.setText(message);
			}
		});
	}
}
