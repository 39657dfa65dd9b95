/*
 * Imports scores, deductions and team statuses from DIHQ for a set of ProbDivs, either once on a
 * caller-supplied thread or repeatedly on a shared single-thread scheduler. run walks each
 * ProbDiv, merging technical and/or interactive challenge data as typeOptions selects, resyncs the
 * team list, then reconciles team statuses, reporting progress and final text through an
 * ImportScoresFromDIHQCaller. addSchedule clones the instance into a self-reporting copy kept in
 * the static scheduled list, which delete, cancelAllSchedules and isPDAlreadyScheduled consult.
 */
package org.talsalor.scoring.sync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.dalvibex.rest.RestClientHTTPException;
import org.dalvibex.swing.MessageUtils;
import org.dalvibex.swing.MsgType;
import org.dalvibex.util.OperationCancelledException;
import org.talsalor.remoteData.RemoteData;
import org.talsalor.scoring.ProbDiv;
import org.talsalor.scoring.Team;
import org.talsalor.scoring.Tournament;
import org.talsalor.scoring.teamlist.STeamList;

public class ImportScoresFromDIHQ implements Runnable, ImportScoresFromDIHQCaller {
	/**
	 * Starts at -1 so the first instance gets number 0.
	 */
	static int instanceCount = -1;
	private int instance = -1;
	private ProbDiv[] pds = null;
	private long timeInterval = -1;
	private ScheduledFuture sf = null;
	private IcTc typeOptions = null;
	private String name = null;
	private int currentStep = -1;
	private int maxStep = -1;
	private String currentAction = "";
	private ImportScoresFromDIHQCaller callerClass = null;
	/**
	 * Shared by all instances; each new report disposes the previous dialog so only the latest
	 * stays open.
	 */
	private static JDialog mergeMessagesDialog = null;

	/**
	 * A single worker thread, so scheduled imports run one at a time.
	 */
	private static final ScheduledThreadPoolExecutor scheduler =
			(ScheduledThreadPoolExecutor) Executors.newScheduledThreadPool(1);
	private static ArrayList<ImportScoresFromDIHQ> scheduled = new ArrayList<ImportScoresFromDIHQ>();

	public ImportScoresFromDIHQ(ProbDiv[] pds, IcTc typeOptions, ImportScoresFromDIHQCaller callerClass) {
		instanceCount++;
		instance = instanceCount;
		this.pds = pds;
		this.typeOptions = typeOptions;
		this.callerClass = callerClass;
	}

	/**
	 * Shares the same ProbDiv array, type filter and caller; schedule, name and progress start
	 * fresh.
	 */
	public ImportScoresFromDIHQ(ImportScoresFromDIHQ isfd) {
		instanceCount++;
		instance = instanceCount;
		this.pds = isfd.pds;
		this.typeOptions = isfd.typeOptions;
		this.callerClass = isfd.callerClass;
	}
	
	private void showErrorDialog(final String msg) {
		if (mergeMessagesDialog != null) {
			mergeMessagesDialog.dispose();
		}
		// run puts exactly this text in place when nothing else was gathered, so a clean import
		// opens no dialog.
		if (!msg.equals("Import Complete.")) {
			final JFrame parentFrame = new JFrame();
			mergeMessagesDialog = MessageUtils.showMessageDialog(parentFrame,
					MsgType.ERROR, 
					"Import Errors", 
					msg, 
					false); 
		}
	}

	public void setCallerClass(ImportScoresFromDIHQCaller caller) {
		this.callerClass = caller;
	}

	public void setTimeInterval(long timeInterval) {
		this.timeInterval = timeInterval;
	}

	public String getName() {
		return name;
	}

	public int getCurrentStep() {
		return currentStep;
	}

	public void setCurrentStep(int currentStep) {
		this.currentStep = currentStep;
	}

	public int getMaxStep() {
		return maxStep;
	}

	public void setMaxStep(int maxStep) {
		this.maxStep = maxStep;
	}

	public String getCurrentAction() {
		return currentAction;
	}

	public void setCurrentAction(String currentAction) {
		this.currentAction = currentAction;
	}

	public static ArrayList<ImportScoresFromDIHQ> getAllSchedules() {
		return scheduled;
	}

	/**
	 * Passing false lets a run already in progress finish; the list is then emptied and the task
	 * display rebuilt.
	 */
	public static void cancelAllSchedules() {
		for (ImportScoresFromDIHQ s : scheduled) {
			s.sf.cancel(false);
		}
		scheduled.removeAll(scheduled);
		Tournament.getInstance().setupTaskDisplay();
	}

	/**
	 * True if any ProbDiv in pdsToCheck compares equal to one held by any scheduled import, so one
	 * division overlapping an all-challenges schedule already counts.
	 */
	public static boolean isPDAlreadyScheduled(ProbDiv[] pdsToCheck) {
		for (ImportScoresFromDIHQ s : scheduled) {
			for (ProbDiv pd : s.pds) { // Go through the existing schedule
				for (ProbDiv pdToCheck : pdsToCheck) {
					if (pd.compareTo(pdToCheck)==0) {
						return true; // Any overlap with an existing schedule counts
					}
				}
			}
		}
		return false; // No overlap with any existing schedule
	}

	/**
	 * The copy reports to itself rather than to the current caller, so a dialog that started this
	 * import is not driven by later runs. The interval is in minutes: with 10, the first run
	 * starts 10 minutes from now and each later one 10 minutes after the previous run ends.
	 */
	public void addSchedule(long timeInterval) {
		ImportScoresFromDIHQ ri = new ImportScoresFromDIHQ(this);
		ri.setCallerClass(ri);
		ri.setTimeInterval(timeInterval);
		if (ri.pds.length == 1) {
			ri.name = new String(pds[0].getShortName());
		} else {
			ri.name = new String("All Challenges");
		}
		ri.sf = scheduler.scheduleWithFixedDelay(ri, ri.timeInterval, ri.timeInterval, TimeUnit.MINUTES);
		scheduled.add(ri);

		Tournament.getInstance().setupTaskDisplay();
	}

	/**
	 * sf is set only by addSchedule, so this applies only to instances from the scheduled list.
	 */
	public void delete() { // Cancels the schedule and removes it from the scheduled list
		sf.cancel(false);
		scheduled.remove(this);
	}

	public long getDelay(TimeUnit unit) {
		return sf.getDelay(unit);
	}

	@Override
	public void updateImportProgress(int step, int maxStep, String action) {
		currentStep = step;
		this.maxStep = maxStep;
		currentAction = action;
	}

	@Override
	public void finalizeImport(String mergeMessages) {
		currentStep = -1;
		maxStep = -1;
		currentAction = "";
		showErrorDialog(mergeMessages);
	}

	/**
	 * Keys are passport strings: 'competitive' sets any non-OK team to OK, 'dropped' sets only an
	 * OK team to No Show; other statuses, rows missing either key and teams not in teamList are
	 * ignored, and each change is saved and reported.
	 */
	public void updateTeamStatuses(ArrayList<Map<String, String>> teamStatuses, Map<String, Team> teamList,
			StringBuffer mergeMessages) {
		if (teamStatuses == null) {
			return; // if we couldn't get it from DMS we can't do anything
		}
		for (Map<String, String> ts : teamStatuses) {
			String dino = ts.get("di_no");
			String status = ts.get("scoring_status");
			if ((dino != null) && (status != null)) {
				Team team = teamList.get(dino);
				if (team != null) {
					Team.Status currentStatus = team.getStatus();
					if (status.equalsIgnoreCase("competitive")) {
						// A competitive team is marked OK in the scoring program
						if (currentStatus != Team.Status.OK) {
							team.setStatus(Team.Status.OK);
							STeamList.updateTeam(team.getProbDiv(), team);
							mergeMessages.append("Team #" + team.getPassportString()
									+ " status is currently 'competitive' in the DI Resource Area; Team's status in the Scoring Program has been set to 'OK'.\n");
						}
					} else if (status.equalsIgnoreCase("dropped")) {
						// A dropped team is not deleted from the scoring program, only marked No Show and reported
						if (currentStatus == Team.Status.OK) {
							team.setStatus(Team.Status.NO_SHOW);
							STeamList.updateTeam(team.getProbDiv(), team);
							mergeMessages.append("Team #" + team.getPassportString()
									+ " status is currently 'dropped' in the DI Resource Area; Team's status in the Scoring Program has been set to 'No Show'.\n");
						}
					}
				}
			}
		}
	}

	@Override
	public void run() {
		// Holds both the timer's performance lines and the merge reports, and always reaches
		// finalizeImport.
		StringBuffer mergeMessages = new StringBuffer();
		DMSPerformanceTimer timer = new DMSPerformanceTimer(mergeMessages);

		try {
			int i = 0;
			ArrayList<Map<String, String>> scores = null;
			ArrayList<Map<String, String>> deds = null;
			ArrayList<Map<String, String>> teamStatuses = null;
			Map<String, Team> teamList = new HashMap<String, Team>();
			RemoteData rd = new RemoteData();

			// With several ProbDivs, all scores and deductions are fetched once and shared; with
			// one, both are passed down as null.
			if (pds.length > 1) {
				scores = rd.getScores(callerClass);
				deds = rd.getDeductions();
			}
			// teamList gathers teams from every ProbDiv so the single status pass after the loop
			// covers them all.
			for (ProbDiv pd : pds) {
				for (Team t : pd.getTeams()) {
					teamList.put(t.getPassportString(), t);
				}
				++i;
				timer.record(pd, null, "Import Start");
				String name = "Processing scores and deductions for " + pd.getProblem().getName() + " / "
						+ pd.getDivision().getName();
				// Each ProbDiv advances one step out of pds.length + 1: with 3 ProbDivs the bar
				// goes 1/4 to 2/4, 2/4 to 3/4, 3/4 to 4/4, then stays at 4/4 for completion.
				callerClass.updateImportProgress(i, pds.length + 1, name);
				// BOTH runs the TC merge (true) and then the IC merge (false).
				if ((typeOptions == IcTc.BOTH) || (typeOptions == IcTc.TC))
					pd.importScoresFromDIHQ(rd,
							mergeMessages,
							true,
							timer,
							scores,
							deds);
				if ((typeOptions == IcTc.BOTH) || (typeOptions == IcTc.IC))
					pd.importScoresFromDIHQ(rd,
							mergeMessages,
							false,
							timer,
							scores,
							deds);
				callerClass.updateImportProgress(i + 1, pds.length + 1, name);
				timer.record(pd, null, "Merges complete");
				STeamList.resyncProbDiv(pd);
				timer.record(pd, null, "TeamList resync complete");
				timer.record(pd, null, "Import End");
			}
			teamStatuses = rd.getTeamStatuses();
			updateTeamStatuses(teamStatuses, teamList, mergeMessages);
			callerClass.updateImportProgress(i + 1, pds.length + 1, "Import Complete!");
			if (mergeMessages.length() == 0) {
				mergeMessages.append("Import Complete.");
			}
		} catch (RestClientHTTPException x) {
			// These three handlers report on their own and add nothing to mergeMessages, so
			// finalizeImport may get only the lines gathered so far or an empty string.
			MessageUtils.showError("Import Scores operation cancelled due to network error.");
		} catch (OperationCancelledException x) {
			// Nothing to do
		} catch (ProbDiv.MergeCancelledException x) {
			MessageUtils.showInformation("Import cancelled");
		} catch (Exception x) {
			x.printStackTrace();
			mergeMessages.append("Import Scores operation stopped due to an unexpected error: " + x + "\n");
		} finally {
			// Runs after success or any failure, so the caller always gets its final callback and
			// the tournament is refreshed.
			callerClass.finalizeImport(mergeMessages.toString());
			Tournament.getInstance().updateTournament();
		}
	}
}
