package org.talsalor.scoring.scores;

import java.awt.Font;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.dalvibex.calc.CalcEntry;
import org.dalvibex.swing.MessageUtils;
import org.dalvibex.swing.Utils;
import org.dalvibex.util.UserInputException;
import org.dalvibex.util.UserInputMustMatchWarning;
import org.dalvibex.util.UserInputWarning;
import org.talsalor.scoring.AppraisedScore;
import org.talsalor.scoring.Appraiser;
import org.talsalor.scoring.CrossCheckStatus;
import org.talsalor.scoring.DeductionScore;
import org.talsalor.scoring.InterScoreConstraintException;
import org.talsalor.scoring.Master;
import org.talsalor.scoring.PrefName;
import org.talsalor.scoring.Prefs;
import org.talsalor.scoring.ProbDiv;
import org.talsalor.scoring.ReasonDialog;
import org.talsalor.scoring.Score;
import org.talsalor.scoring.ScoreDescription;
import org.talsalor.scoring.ScoreDetail;
import org.talsalor.scoring.Team;
import org.talsalor.scoring.newprint.AppFeedbackSheet;
import org.talsalor.scoring.sync.IcTc;
import org.talsalor.scoring.sync.ImportScoresFromDIHQ;

/**
 * Runs the score entry of one challenge-level, for either its team challenge
 * or its instant challenge. The ScoreDialog shows one team at a time; for that
 * team ScoreCalc builds the score table (one row per score item shown in the
 * entry mode, one column per appraiser in Detail mode or a single score column
 * otherwise), checks every score as it is entered and keeps the entries in a
 * copy of the team until they are saved, so that they can be reverted or
 * abandoned.
 */
public class ScoreCalc {
	private ScoreDialog dialog = null;
	private ProbDiv pd = null;
	private boolean isTC = false;

	// the team being scored, and the copy that holds the entries until saved
	private Team team = null;
	private Team workTeam = null;
	private DeductionScore[] deds = null;

	private ScoreDescription[] sdesc = null;
	private int mode = Master.ENTRY_MODE_SUMMARY;

	// score item shown on each table row
	private int[] rowToItem = null;

	// appraiser of each column in Detail mode, null with a single score column
	private Appraiser[] appraisers = null;

	private ScoreTableModel model = null;
	private ScoreTable table = null;

	private boolean dirty = false;
	private boolean normalChecks = true;
	private boolean autoPrint = false;
	private boolean allowDeductions = true;
	private boolean showingDeductions = false;

	public ScoreCalc(ScoreDialog dialog, ProbDiv pd, boolean isTC) {
		this.dialog = dialog;
		this.pd = pd;
		this.isTC = isTC;
		normalChecks = Prefs.getBooleanProperty(PrefName.NORMAL_RANGE_CHECKS);
		autoPrint = Prefs.getBooleanProperty(PrefName.AUTO_PRINT_SCORES);
		allowDeductions = !Prefs.getBooleanProperty(PrefName.SAFE_DEDUCTIONS);
		showingDeductions = Prefs.getBooleanProperty(PrefName.ALWAYS_DISPLAY_DETAIL_DEDUCTIONS);
	}

	/**
	 * Shows a team. A new table is built for it, except while the window is
	 * showing, where the team's scores are reloaded into the current table.
	 */
	public void setTeam(Team t) {
		team = t;
		workTeam = new Team(pd, team);
		deds = workTeam.getDeductions(isTC);
		if (table != null && dialog.isVisible()) {
			showScores();
		} else {
			buildTable();
		}
		setDirty(false);
	}

	public ScoreTable getTable() {
		return table;
	}

	/**
	 * The appraisers, the entry mode or the score items have changed: the
	 * table is built anew for the next team shown.
	 */
	public void reset() {
		team = null;
		workTeam = null;
		model = null;
		table = null;
		dirty = false;
	}

	private void buildTable() {
		sdesc = pd.getProblem(isTC).getAllScoreItems();
		mode = pd.getScoreEntryMode();

		int count = 0;
		for (int i = 0; i < sdesc.length; i++) {
			if (sdesc[i].isDisplayable(mode)) {
				count++;
			}
		}
		rowToItem = new int[count];
		RowHeader[] headers = new RowHeader[count];
		int[] nbrDecs = new int[count];
		Font font = Prefs.getFontProperty(PrefName.TABLE_HEADER_FONT);
		boolean showRanges = Prefs.getBooleanProperty(PrefName.SHOW_RANGES);
		for (int i = 0, row = 0; i < sdesc.length; i++) {
			ScoreDescription sd = sdesc[i];
			if (!sd.isDisplayable(mode)) {
				continue;
			}
			rowToItem[row] = i;
			boolean leaf = sd.isLeaf(mode);
			nbrDecs[row] = leaf ? sd.getEntryFractionalDigits() : sd.getFractionalDigits();
			String text = sd.getIndentedName();
			if (showRanges) {
				text += sd.constraintsToString(pd);
			}
			headers[row] = new RowHeader(text, leaf && !sd.isConstant(), false);
			if (sd.getTitleAttribute() == ScoreDescription.TITLE_ATTRIBUTE_STRONG) {
				headers[row].setFont(font.deriveFont(Font.BOLD));
			} else if (sd.getTitleAttribute() == ScoreDescription.TITLE_ATTRIBUTE_EMPHASIS) {
				headers[row].setFont(font.deriveFont(Font.ITALIC));
			}
			row++;
		}

		String[] colNames;
		if (isDetail() && pd.hasAppraiser(isTC)) {
			appraisers = pd.getSortedAppraisers(isTC);
			colNames = new String[appraisers.length];
			for (int col = 0; col < appraisers.length; col++) {
				colNames[col] = appraisers[col].getId();
			}
		} else {
			appraisers = null;
			colNames = new String[] { "Score" };
		}

		model = new ScoreTableModel(headers, colNames, nbrDecs);
		loadScores();
		table = new ScoreTable(model, this);
		table.rowHeadersChanged();
	}

	// Rolls up the working copy and loads it into the cells and row headers.
	private void loadScores() {
		rollUp(workTeam, isTC);
		for (int row = 0; row < rowToItem.length; row++) {
			loadRow(row);
			loadDeduction(row);
		}
	}

	private void showScores() {
		loadScores();
		model.fireTableRowsUpdated(0, rowToItem.length - 1);
		table.getScoreRowHeader().init();
	}

	private void loadRow(int row) {
		int item = rowToItem[row];
		ScoreDescription sd = sdesc[item];
		Score score = workTeam.getScore(item, isTC);
		boolean leaf = sd.isLeaf(mode);
		boolean modifiable = leaf && !sd.isConstant() && (!sd.isDeduction() || allowDeductions);

		for (int col = 0; col < model.getColumnCount(); col++) {
			ScoreField f = model.getFieldAt(row, col);
			Score s = null;
			if (score instanceof AppraisedScore) {
				s = ((AppraisedScore) score).getScore(appraisers[col]);
			} else if (col == 0) {
				s = score;
			}
			f.setApplicable(s != null);
			f.setModifiable(modifiable);
			f.setRenderBold(!leaf);
			f.setCanCalculate(s != null && modifiable && sd.canCalculate(mode));
			f.setPlugin(s != null && modifiable && sd.hasPlugin(mode));
			if (s != null) {
				f.setScore(s);
			} else {
				f.setTape(null);
				f.setPluginData(null);
			}
		}
	}

	private void loadDeduction(int row) {
		int item = rowToItem[row];
		DeductionScore ds = deds[item];
		RowHeader header = model.getRowHeader(row);
		ScoreField ded = new ScoreField(0., ds.getNumDigits());
		ded.setApplicable(true);
		if (ds.isEntered()) {
			ded.setScoreValue(ds.getValue());
		}
		ded.setPercentage(ds.isPercentage());
		header.setDeduction(ded);
		header.setDeductionType(ds.isPercentage() ? Score.DeductionType.PERCENT : Score.DeductionType.POINTS);
		header.setScaledDeduction(scaleDeduction(ded, row));
		header.setSelected(ds.hasReason() || ds.isEntered());
	}

	/**
	 * Rolls up the totals of one phase of a team.
	 */
	private void rollUp(Team t, boolean tc) {
		if (tc) {
			t.rollUpAllMainScores();
		} else {
			t.rollUpAllInstantScores();
		}
	}

	// The score behind a cell: in Detail mode, the appraiser's own score.
	private Score getScore(int row, int col) {
		Score score = workTeam.getAllScores(isTC)[rowToItem[row]];
		if (score instanceof AppraisedScore) {
			return ((AppraisedScore) score).getScore(appraisers[col]);
		}
		return score;
	}

	// A cell's score has changed: recompute the totals and show them.
	private void scoreChanged(int row, int col) {
		Score total = workTeam.getAllScores(isTC)[rowToItem[row]];
		if (total instanceof AppraisedScore) {
			((AppraisedScore) total).computeTotal();
		}
		model.getFieldAt(row, col).setScore(getScore(row, col));
		model.fireTableCellUpdated(row, col);
		showTotals();
		loadDeduction(row);
		table.getScoreRowHeader().updateRow(row);
	}

	private void showTotals() {
		rollUp(workTeam, isTC);
		for (int row = 0; row < rowToItem.length; row++) {
			if (!sdesc[rowToItem[row]].isLeaf(mode)) {
				loadRow(row);
				model.fireTableRowsUpdated(row, row);
			}
		}
	}

	private void setDirty(boolean dirty) {
		this.dirty = dirty;
		dialog.resetMbar();
	}

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Checks a score entered in a cell and keeps it in the working copy. An
	 * empty entry is always accepted. Unchanged entries are not checked again.
	 *
	 * @param f the entry
	 * @param checkNormal whether scores out of the normal range are reported
	 * @throws UserInputException if the score is not allowed
	 * @throws UserInputWarning if the score is unusual
	 */
	public void validate(ScoreField f, int row, int col, boolean checkNormal)
			throws UserInputWarning, UserInputException {
		ScoreField cell = model.getFieldAt(row, col);
		if (!cell.isModifiable() || !cell.isApplicable()) {
			return;
		}
		Score score = getScore(row, col);
		if (f.isEntered() == score.isEntered() && (!f.isEntered() || f.getScoreValue() == score.getValue())) {
			return;
		}

		int item = rowToItem[row];
		ScoreDescription sd = sdesc[item];
		boolean check = f.isEntered() && !Prefs.getBooleanProperty(PrefName.DELAYED_VALIDATION);
		if (check) {
			Score entry = new Score(sd.getDefaultScore());
			entry.setValue(f.getScoreValue());
			StringBuffer msg = new StringBuffer();
			int status = sd.validate(entry, item, msg, pd, pd.getProblem(isTC).isUssMode() ? mode : Master.ENTRY_MODE_SUMMARY);
			if (status == ScoreDescription.ERROR) {
				throw new UserInputException(msg.toString());
			}
			if (status == ScoreDescription.WARNING && checkNormal) {
				throw new UserInputWarning(msg.toString());
			}
			if (status == ScoreDescription.WARNING_ZERO && checkNormal && !agreesOnZero(row, col)) {
				throw new UserInputWarning(msg.toString());
			}
		}

		if ((f.getTape() == null && score.isCalculated()) || (!f.hasPluginData() && score.hasPluginData())) {
			// a typed score replaces a calculation or a score detail
			score.setEntered(false);
		}
		f.updateScore(score);
		scoreChanged(row, col);
		setDirty(true);

		if (check) {
			try {
				sd.validateInterScoreConstraint(item, workTeam.getAllScores(isTC), sdesc);
			} catch (InterScoreConstraintException e) {
				throw new UserInputException(e.getMessage());
			}
		}
	}

	// Would a zero in this cell agree with another appraiser's zero?
	private boolean agreesOnZero(int row, int col) {
		Score score = workTeam.getAllScores(isTC)[rowToItem[row]];
		if (!(score instanceof AppraisedScore)) {
			return false;
		}
		AppraisedScore trial = new AppraisedScore(score);
		trial.setValue(appraisers[col], 0.);
		return trial.hasZero();
	}

	public void markNotEntered(int row, int col) {
		markNotEntered(row, col, false);
	}

	/**
	 * Blanks a cell and its score.
	 *
	 * @param quiet true if blanking the cell does not count as a change
	 */
	public void markNotEntered(int row, int col, boolean quiet) {
		ScoreField cell = model.getFieldAt(row, col);
		if (!cell.isModifiable() || !cell.isApplicable()) {
			return;
		}
		Score score = getScore(row, col);
		boolean changed = score.isEntered();
		score.setEntered(false);
		scoreChanged(row, col);
		if (changed && !quiet) {
			setDirty(true);
		}
	}

	/**
	 * Keeps a calculator tape in the score of a cell; its value has already
	 * been checked.
	 */
	public void setTape(CalcEntry[] tape, int row, int col) {
		Score score = getScore(row, col);
		if (tape == score.getTape()) {
			return;
		}
		if (tape != null) {
			score.setTape(tape);
		}
		scoreChanged(row, col);
		setDirty(true);
	}

	/** Keeps the details entered through a score plug-in in the score of a cell. */
	public void setPluginData(ScoreDetail detail, int row, int col) {
		getScore(row, col).setPluginData(detail);
		scoreChanged(row, col);
		setDirty(true);
	}

	/**
	 * Saves the entries to the team and writes the challenge-level file.
	 * Missing scores and appraisers that disagree are listed in the error pane
	 * first, and the user may return to editing. After a save the scores are
	 * cross-checked and printed when those preferences are on, except when
	 * checking, which cross-checks by itself.
	 *
	 * @param checking true when saving before a cross-check
	 * @param windowIsClosing true when the window is being closed: problems are
	 *        then saved without asking
	 */
	public void saveData(boolean checking, boolean windowIsClosing) throws Exception {
		if (table.isEditing()) {
			table.doValidate(table.getEditingRow(), table.getEditingColumn());
		}
		if (!dirty) {
			return;
		}

		StringBuffer msgs = workTeam.validate();
		boolean disagree = false;
		for (int row = 0; row < rowToItem.length; row++) {
			ScoreDescription sd = sdesc[rowToItem[row]];
			for (int col = 0; col < model.getColumnCount(); col++) {
				ScoreField f = model.getFieldAt(row, col);
				if (f.isModifiable() && f.isApplicable() && !f.isEntered()) {
					msgs.append(sd.getName().trim());
					msgs.append(": no score entered");
					if (appraisers != null) {
						msgs.append(" by appraiser ");
						msgs.append(appraisers[col].getId());
					}
					msgs.append('\n');
				}
			}
			Score score = workTeam.getAllScores(isTC)[rowToItem[row]];
			if (score instanceof AppraisedScore
					&& ((AppraisedScore) score).getErrorType() == AppraisedScore.ERROR_MUST_MATCH) {
				msgs.append(sd.getName().trim());
				msgs.append(((AppraisedScore) score).isMustEq() ? ": the appraisers' scores must be equal\n"
						: ": all appraisers must agree on a zero score\n");
				disagree = true;
			}
		}
		if (dialog.displayErrorMessages(msgs) && !windowIsClosing
				&& 0 != Utils.showComplexDialog(dialog, "Problems found",
						"The scores have the problems listed below them.\nDo you want to save them anyway?",
						new String[] { "Save anyway", "Return to editing" })) {
			if (disagree) {
				throw new UserInputMustMatchWarning("Appraisers must agree.");
			}
			throw new Exception("Return to editing");
		}

		// the team takes the working scores; editing goes on with a new copy
		team.setScores(workTeam.getAllScores(isTC), isTC);
		team.setDeductions(deds, isTC);
		rollUp(team, isTC);
		if (!isTC) {
			// the team challenge imports the instant challenge score
			rollUp(team, true);
		}
		workTeam = new Team(pd, team);
		deds = workTeam.getDeductions(isTC);
		pd.setNotPrinted();
		pd.calcIncomplete();
		pd.update();
		setDirty(false);

		if (checking) {
			return;
		}
		if (Prefs.getBooleanProperty(PrefName.AUTO_CHECK_SCORES)) {
			StringBuffer buf = new StringBuffer();
			pd.doCrossCheck(buf, team, isTC, !isTC, new CrossCheckStatus());
			if (dialog.displayErrorMessages(buf)) {
				// saved; the window stays open to show the differences
				throw new Exception("Do not show this message.");
			}
		}
		if (autoPrint) {
			HashMap<ProbDiv, Set<Team>> teams = new HashMap<ProbDiv, Set<Team>>();
			teams.put(pd, new HashSet<Team>());
			teams.get(pd).add(team);
			Team.doAutoPrint(teams, isTC);
		}
	}

	public void saveData(boolean checking) throws Exception {
		saveData(checking, false);
	}

	/** Goes back to the team's saved scores. */
	public void revert() {
		workTeam = new Team(pd, team);
		deds = workTeam.getDeductions(isTC);
		showScores();
		setDirty(false);
	}

	/** Clears all the scores and deductions of the phase; they can be reverted. */
	public void clearScores() {
		workTeam.setInitialScoreState(isTC);
		deds = workTeam.getDeductions(isTC);
		showScores();
		setDirty(true);
	}

	/** Fills every missing appraiser score with a high, low or random value. */
	public void fillInAllScoreFields() {
		int choice = Utils.showComplexDialog(dialog, "Fill in all scores",
				"Fill in the missing scores with high, low or random values?",
				new String[] { "High", "Low", "Random", "Cancel" });
		if (choice < 0 || choice > 2) {
			return;
		}
		workTeam.fillInAllScores(isTC, choice + 1);
		showScores();
		setDirty(true);
	}

	/**
	 * Imports this challenge-level's scores for the phase from DIHQ, then
	 * shows the team's scores as imported.
	 */
	public void importScoresFromDIHQ() {
		if (dirty && Utils.showConfirmDialog("Do you want to save your changes first?\n"
				+ "Otherwise the import replaces them.")) {
			try {
				saveData(false);
			} catch (Exception e) {
				if (!(e instanceof UserInputMustMatchWarning) && !"Return to editing".equals(e.getMessage())
						&& !"Do not show this message.".equals(e.getMessage())) {
					MessageUtils.showError(e.toString());
				}
				return;
			}
		}
		ImportScoresFromDIHQ runner = new ImportScoresFromDIHQ(new ProbDiv[] { pd }, isTC ? IcTc.TC : IcTc.IC, null);
		runner.setCallerClass(runner);
		runner.run();
		revert();
	}

	/** Prints the appraisers' feedback, with the comments as entered. */
	public void printAppFeedback() {
		new AppFeedbackSheet(team, deds, isTC);
	}

	public void setAutoPrint(boolean on) {
		setAutoPrint(on, false);
	}

	/**
	 * @param userAction true when the user switched it: the choice is then
	 *        kept in the preferences
	 */
	public void setAutoPrint(boolean on, boolean userAction) {
		autoPrint = on;
		if (userAction) {
			Prefs.setProperty(PrefName.AUTO_PRINT_SCORES, on);
			Prefs.store();
		}
	}

	public boolean autoPrintEnabled() {
		return autoPrint;
	}

	/** Allows or forbids changing the deduction items (e.g. conduct deductions). */
	public void setDeductions(boolean allow) {
		allowDeductions = allow;
		for (int row = 0; row < rowToItem.length; row++) {
			loadRow(row);
		}
		model.fireTableRowsUpdated(0, rowToItem.length - 1);
	}

	public boolean isModifiable() {
		return allowDeductions;
	}

	public void setNormalChecks(boolean on) {
		normalChecks = on;
	}

	public boolean getNormalChecks() {
		return normalChecks;
	}

	/** Shows or hides the item deductions next to the row names. */
	public void setShowingDeductions(boolean on) {
		showingDeductions = on;
		ScoreRowHeader header = table.getScoreRowHeader();
		header.computeColumns(true);
		header.setPreferredScrollableViewportSize(header.getPreferredSize());
		header.revalidate();
	}

	public boolean isShowingDeductions() {
		return showingDeductions;
	}

	public ScoreDescription getSDesc(int row) {
		return sdesc[rowToItem[row]];
	}

	/**
	 * Opens the comments and deduction of a row.
	 *
	 * @return true if the row header needs repainting
	 */
	public boolean rowHeaderSelected(int row) {
		int item = rowToItem[row];
		RowHeader header = model.getRowHeader(row);
		String reason = deds[item].getReason();
		ReasonDialog.doDialog(dialog, team, pd.getProblem(isTC), header, deds[item], this, row, row);
		if (!ReasonDialog.wasOKHit()) {
			return false;
		}
		workTeam.setDeductions(deds, isTC);
		header.setSelected(deds[item].hasReason() || deds[item].isEntered());
		if (reason == null ? deds[item].getReason() != null : !reason.equals(deds[item].getReason())) {
			setDirty(true);
		}
		return true;
	}

	/** Takes the deduction of a row, as entered in its row header. */
	public void updateDeduction(RowHeader header, int row) {
		int item = rowToItem[row];
		ScoreField ded = header.getDeduction();
		double value = ded.isEntered() ? ded.getScoreValue() : 0.;
		boolean percent = header.getDeductionType() == Score.DeductionType.PERCENT;
		if (value != deds[item].getValue() || percent != deds[item].isPercentage()) {
			deds[item].setValue(value);
			deds[item].setPercentageFlag(percent);
			setDirty(true);
		}
		workTeam.setDeductions(deds, isTC);
		showTotals();
		header.setSelected(deds[item].hasReason() || deds[item].isEntered());
		table.getScoreRowHeader().updateRow(row);
	}

	/**
	 * The deduction of a row in points, as it counts in the score: a
	 * percentage of the row's score, or the points scaled as the score is.
	 */
	public ScoreField scaleDeduction(ScoreField ded, int row) {
		int item = rowToItem[row];
		ScoreDescription sd = sdesc[item];
		ScoreField scaled = new ScoreField(0., sd.getFractionalDigits());
		scaled.setApplicable(true);
		if (ded.isEntered() && ded.getScoreValue() != 0) {
			if (ded.isPercentage()) {
				scaled.setScoreValue(ded.getScoreValue() * workTeam.getScore(item, isTC).getValue(sd, mode, isTC) / 100);
			} else {
				scaled.setScoreValue(Score.scaleUss(ded.getScoreValue(), sd, mode, isTC));
			}
		}
		return scaled;
	}

	public boolean canHaveDeduction(int row) {
		ScoreDescription sd = getSDesc(row);
		return isDetail() && sd.canHaveDeduction() && sd.isAppraised(mode) && !mustMatch(row);
	}

	public boolean mustMatch(int row) {
		return getSDesc(row).getCombineAppraisers() == AppraisedScore.CALC_MUST_EQUAL;
	}

	public boolean isDetail() {
		return pd.getIndividualScores();
	}

	public boolean isTc() {
		return isTC;
	}

	public boolean isUssMode() {
		return isDetail() && isTc();
	}
}
