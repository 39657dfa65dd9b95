/*
 * Modal dialog that loads or creates the stored DIHQ sync settings for its ProbDivs and lets the
 * user pick the challenge type, the score-change action and, where preferences permit, a repeat
 * interval. showDialog builds the controls and blocks until the dialog is hidden. The Import
 * action saves changed settings and starts an ImportScoresFromDIHQ on its own thread, which calls
 * back updateImportProgress and finalizeImport. finalizeImport shows the messages, registers any
 * repeating schedule and hides the dialog, letting showDialog return whether Import was chosen.
 */
package org.talsalor.scoring.sync;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.dalvibex.json.parser.ParseException;
import org.dalvibex.miniXML.Parser;
import org.dalvibex.miniXML.XMLData;
import org.dalvibex.rest.RestClientHTTPException;
import org.dalvibex.swing.ButtonPanel;
import org.dalvibex.swing.GridPanel;
import org.dalvibex.swing.MessageUtils;
import org.dalvibex.swing.Utils;
import org.dalvibex.swing.VersatileAction;
import org.talsalor.scoring.Division;
import org.talsalor.scoring.PrefName;
import org.talsalor.scoring.Prefs;
import org.talsalor.scoring.ProbDiv;
import org.talsalor.scoring.Problem;

/**
 * Dialog box letting the user choose the options for importing scores from
 * DIHQ, optionally set up a repeating import, and run the import while
 * showing its progress.
 */
public class ImportScoresFromDIHQDialog extends JDialog implements ImportScoresFromDIHQCaller {
	public static String MERGE_DIR = "DIHQ";

	private static final long serialVersionUID = 1L;
	private GridPanel st;
	private JComboBox typeOptions = null;
	private JComboBox actionOptions = null;
	private JProgressBar pbar = null;
	private JLabel status = null;
	private JComboBox repeatDelay = null;
	private JButton importButton = null;
	private JButton cancelButton = null;
	private ButtonPanel bp = new ButtonPanel();

	private SyncIO sync = SyncIO.getInstance();

	private SyncInfo originalInfo = null;
	private SyncInfo newInfo = null;

	/**
	 * Set by the Import or Cancel action and returned by showDialog once the modal dialog closes.
	 */
	private boolean userAction = false;

	private static int importActionIndex = 0;

	private ProbDiv[] pds = null;
	/**
	 * Created by the Import action; finalizeImport schedules repeats through it.
	 */
	private ImportScoresFromDIHQ runner = null;

	public ImportScoresFromDIHQDialog(final ProbDiv pd) {
		super();
		pds = new ProbDiv[1];
		pds[0] = pd;
	}

	public ImportScoresFromDIHQDialog(final ProbDiv[] pds) {
		super();
		this.pds = pds;
	}

	public IcTc getImportFilterType() {
		// Valid only after showDialog has built the combo box.
		return (IcTc) typeOptions.getSelectedItem();
	}

	public Allow getImportAction() {
		return (Allow) actionOptions.getSelectedItem();
	}

	/**
	 * True only if Import was pressed; the import itself may still have failed or been cancelled.
	 */
	public boolean showDialog() throws MalformedURLException, IOException, ParseException, RestClientHTTPException {
		originalInfo = sync.getSyncInfo(SyncPref.IMPORT_FROM_DIHQ, pds);

		// newInfo is always a separate object, so the Import action can compare it with
		// originalInfo to decide whether to save.
		if (originalInfo == null) {
			newInfo = new SyncInfo(SyncPref.IMPORT_FROM_DIHQ, pds);
		} else {
			newInfo = new SyncInfo(originalInfo);
		}

		setModal(true);
		setVisible(false);
		setTitle("Import Scores from DIHQ");

		st = new GridPanel();
		st.setDefaultExpand(false);

		StringBuffer instructions = new StringBuffer("Select Import Options");
		if (pds.length == 1) {
			instructions.append(" for ");
			instructions.append(pds[0].getShortName());
		}
		JLabel instructionsLabel = new JLabel(instructions.toString(), SwingConstants.CENTER);
		Font inf = instructionsLabel.getFont();
		instructionsLabel.setFont(new Font(inf.getFontName(), Font.BOLD, inf.getSize()));
		st.addLine(instructionsLabel); // LABEL:Select Import Options (centered, bold)

		typeOptions = new JComboBox();
		typeOptions.addItem(IcTc.BOTH); // BUTTON SELECT BOX ITEM:Both
		typeOptions.addItem(IcTc.TC); // BUTTON SELECT BOX ITEM:Tech-Challenge
		typeOptions.addItem(IcTc.IC); // BUTTON SELECT BOX ITEM:Interactive Challenge

		Set<SyncPattern> pats = newInfo.getApply();
		Object[] patsArray = pats.toArray();
		// The stored type is preselected only when exactly one pattern exists; otherwise the first
		// item, BOTH, stays selected.
		if (pats.size() == 1) {
			typeOptions.setSelectedItem(((SyncPattern) patsArray[0]).getIcTc());
		}
		addLine("Type: ", typeOptions); // LABEL:Type:

		actionOptions = new JComboBox(Allow.values());

		// A stored value that is not an Allow falls back to index 0, ALLOW.
		if (newInfo.getAllow(SyncPref.TEAM_SCORE_CHANGES) instanceof Allow) {
			actionOptions.setSelectedItem(newInfo.getAllow(SyncPref.TEAM_SCORE_CHANGES));
		} else {
			actionOptions.setSelectedIndex(0);
		}
		addLine("Score change action: ", actionOptions); // LABEL:Score change action:

		if (Prefs.getBooleanProperty(PrefName.DMS_ALLOW_REPEATING_IMPORTS)) {
			// Any overlap with an existing schedule hides the repeat choice and leaves repeatDelay
			// null, so finalizeImport schedules nothing.
			if (ImportScoresFromDIHQ.isPDAlreadyScheduled(pds)) {
				repeatDelay = null;
				JLabel noRepeat = new JLabel("(A repeating import already exists for all or part of this import.)");
				noRepeat.setForeground(Color.GRAY);
				st.addLine(noRepeat);
			} else {
				repeatDelay = new JComboBox();
				// Values are minutes passed to addSchedule; 0 means no repeat.
				repeatDelay.addItem(new RepeatDelayChoice("Never", 0));
				if (Prefs.getBooleanProperty(PrefName.DMS_ALLOW_SHORT_IMPORT_DELAYS)) {
					repeatDelay.addItem(new RepeatDelayChoice("Every 1 minute", 1));
					repeatDelay.addItem(new RepeatDelayChoice("Every 2 minutes", 2));
					repeatDelay.addItem(new RepeatDelayChoice("Every 3 minutes", 3));
					repeatDelay.addItem(new RepeatDelayChoice("Every 4 minutes", 4));
					repeatDelay.addItem(new RepeatDelayChoice("Every 5 minutes", 5));
				}
				repeatDelay.addItem(new RepeatDelayChoice("Every 10 minutes", 10));
				repeatDelay.addItem(new RepeatDelayChoice("Every 20 minutes", 20));
				repeatDelay.addItem(new RepeatDelayChoice("Every 30 minutes", 30));
				addLine("Automatically repeat this import: ", repeatDelay); // LABEL:Automatically repeat this import
			}
		}

		st.addLine(new JLabel("Import Progress:", SwingConstants.LEFT)); // LABEL:Import Progress:

		pbar = new JProgressBar(JProgressBar.HORIZONTAL);
		st.addLine(pbar);
		status = new JLabel(" ", SwingConstants.CENTER);

		st.addLine(status);

		importButton = importAction.createJButton(); // BUTTON
		bp.addButton(importButton);
		cancelButton = cancelAction.createJButton(); // BUTTON
		bp.addButton(cancelButton);
		getRootPane().setDefaultButton(importButton);

		st.addLine(bp);

		setContentPane(st);
		pack();
		Utils.centerWindow(this);
		// Blocks here, since the dialog is modal, until an action hides it.
		setVisible(true);

		return userAction;
	}

	private VersatileAction importAction = new VersatileAction("Import", null, "Import") {
		private static final long serialVersionUID = 1L;

		@Override
		public void doAction(ActionEvent e) {
			// Both buttons stay disabled until finalizeImport hides the dialog, so an import
			// cannot be started twice.
			importButton.setEnabled(false);
			cancelButton.setEnabled(false);
			userAction = true;
			newInfo.addApply(new SyncPattern(
					(IcTc) typeOptions.getSelectedItem(),
					"*",
					"*"));
			newInfo.setAllow(SyncPref.TEAM_SCORE_CHANGES, (Allow) actionOptions.getSelectedItem());

			// Settings are replaced only when new or changed; equal settings leave the stored
			// entries as they were.
			if (originalInfo != null && !originalInfo.equals(newInfo)) {
				sync.removeSyncInfo(originalInfo);
				sync.setSyncInfo(newInfo);
			} else if (originalInfo == null) {
				sync.setSyncInfo(newInfo);
			}
			// The dialog itself is the caller, so progress and the final text come back here from
			// the import thread.
			runner = new ImportScoresFromDIHQ(pds, (IcTc) typeOptions.getSelectedItem(), ImportScoresFromDIHQDialog.this);
			Thread t = new Thread(runner, "Code Executer");
			t.start();
			sync.store();
		}
	};

	@Override
	public void updateImportProgress(final int step, final int maxStep, final String action) {
		final int mdefault = 0;
		pbar.setMaximum(maxStep);
		pbar.setMinimum(mdefault);
		pbar.setValue(step);
		status.setText(action);
	}

	/*
	 * (non-Javadoc)
	 * @see org.talsalor.scoring.sync.ImportScoresFromDIHQCaller#finalizeImport(java.lang.String)
	 */
	@Override
	public void finalizeImport(final String mergeMessages) {
		// A clean import still arrives as 'Import Complete.', so some message is shown whenever
		// the text is non-empty.
		if (mergeMessages.length() > 0) {
			MessageUtils.showInformation(mergeMessages);
		}
		if (runner != null) {
			// With no repeat choice shown or 'Never' (0) selected, nothing is scheduled; otherwise
			// a clone of the runner repeats every chosen number of minutes.
			if (repeatDelay != null) {
				RepeatDelayChoice rpc = (RepeatDelayChoice) repeatDelay.getSelectedItem();
				if (rpc.getValue() > 0) {
					runner.addSchedule(rpc.getValue());
				}
			}
		}
		
		// Hiding the modal dialog lets showDialog return.
		setVisible(false);
		refocusParent();
	}

	private VersatileAction cancelAction = new VersatileAction("Cancel", null, "Cancel") {
		private static final long serialVersionUID = 1L;

		@Override
		public void doAction(ActionEvent e) {
			// showDialog then returns false.
			userAction = false;
			ImportScoresFromDIHQDialog.this.setVisible(false);
			refocusParent();
		}
	};

	/**
	 * Adds a line to the display with a label describing a component and the
	 * component itself.
	 * 
	 * @param desc
	 *            The description of the component (will be displayed on this
	 *            line), can be null
	 * @param c1
	 *            Component to be added to the line, must not be null
	 */
	private void addLine(final String desc, final Component c1) {
		JLabel l = new JLabel(desc, SwingConstants.RIGHT);
		// The description label is right-aligned beside its component on one line.
		st.addLine(new Component[] { l, c1 }, new boolean[] { true, false });
	}

	/**
	 * Queues a task via <code>SwingUtilities.invokeLater</code> after the
	 * current action; the queued task currently does nothing.
	 */
	private final void refocusParent() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	/**
	 * Manual check: builds a TC and an IC problem from XML, pairs them in a ProbDiv with one
	 * division, shows the dialog and prints the chosen options.
	 */
	public static void main(final String[] args) throws Exception {
		String tc = "<challenge shortName=\"TECH\" code=\"A\" type=\"tc\">A: Show &amp; Tech</challenge>";
		Parser tcp = new Parser(new StringReader(tc));

		XMLData tcxml = tcp.parse();

		Problem tcprob = Problem.parse(tcxml.getMainTag(), false);
		tcprob.insert();

		String ic = "<challenge shortName=\"T1\" type=\"ic\">t1</challenge>";
		Parser icp = new Parser(new StringReader(ic));

		XMLData icxml = icp.parse();

		Problem icprob = Problem.parse(icxml.getMainTag(), false);
		icprob.insert();

		ProbDiv pd = new ProbDiv(tcprob, icprob, new Division(1, "Elementary", "EL", true, "E"));

		try {
			ImportScoresFromDIHQDialog isd = new ImportScoresFromDIHQDialog(pd);

			System.out.println("Result:             " + isd.showDialog());
			System.out.println("ImportFilterType:   " + isd.getImportFilterType());
			System.out.println("ImportFilterAction: " + isd.getImportAction());
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.exit(0);
	}
}
