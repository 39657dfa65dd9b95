/*
 * Modal editor for one challenge: editChallenge copies a Problem, loads the header fields and
 * score-item list from the original through revert, then shows the dialog in a loop until it is
 * canceled or saved. Selecting a list row opens a copy of that ScoreDescription in the SDescScreen
 * card, and endScoreEdit writes the copy back into scoreItems and listModel, which are kept
 * aligned by index. The Save, Revert and Cancel buttons and the close box only set status and hide
 * the dialog. editChallenge then checks and writes the Problem and every challenge to disk, or
 * shows the dialog again.
 */
package org.talsalor.scoring;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.dalvibex.macosx.OSXApp;
import org.dalvibex.swing.ArrowPanel;
import org.dalvibex.swing.ButtonPanel;
import org.dalvibex.swing.CardPanel;
import org.dalvibex.swing.Catcher;
import org.dalvibex.swing.GridPanel;
import org.dalvibex.swing.TextFocusListener;
import org.dalvibex.swing.Utils;

public class ChallengeEditor extends JDialog
{
	private JList list = null;
	/**
	 * Score items in display order; row i of listModel holds the indented name of item i, and
	 * every change here is mirrored there at the same index.
	 */
	private Vector scoreItems = new Vector();
	private DefaultListModel listModel = new DefaultListModel();
	private JTextField longName = null;
	private JTextField shortName = null;
	private JTextField fileName = null;
	private JTextField letterCode = null;
	private JTextField nextVersion = null;
	private JLabel nextVersionError = null;
	private JComboBox challengeType = null;
	private Problem problem = null;
	private Problem saveProblem = null;
	private boolean insert = false;
	private boolean dataHasBeenSaved = false;
	private JPanel contentPanel;
	private CardPanel cardPanel;
	private JPanel mainp;
	private SDescScreen screen = null;
	/**
	 * Copy of the item open in the screen card and its row; null and -1 when nothing is open.
	 */
	private ScoreDescription editingDesc = null;
	private int editingIndex = -1;
	private static final int EDITING = 0;
	private static final int DATA_SAVED = 1;
	private static final int CANCELED = 2;
	/**
	 * Set by the buttons and the close box, and read by editChallenge after the modal setVisible
	 * returns.
	 */
	private int status = EDITING;
	/**
	 * Next id handed to a new score item; revert sets it from the item count.
	 */
	private int next_id = -1;
	private static String[] typeStrings = { "Central Challenge", "Instant Challenge" };

	/**
	 * Set while the selection listener runs, so the setSelectedIndex calls made by editScoreItem
	 * and endScoreEdit do not re-enter it.
	 */
	boolean listAdjusting = false;

	private ChallengeEditor()
	{
		// A null owner and true make the dialog modal, so setVisible(true) in editChallenge blocks
		// until a button or the close box hides it.
		super((JFrame)null, true);
		OSXApp.initialize(this);
		setVisible(false);
		setModal(true);

		contentPanel = new JPanel(new BorderLayout());
		contentPanel.setDoubleBuffered(true);

		GridPanel grid = new GridPanel();
		Component[] comps = new Component[] { new JLabel("Challenge Name:", SwingConstants.RIGHT),
							longName = new JTextField(24),
							new JLabel("Display Name:", SwingConstants.RIGHT),
							shortName = new JTextField(12),
							new JLabel("Next Version: ", SwingConstants.RIGHT),
							nextVersion = new JTextField(10),
							nextVersionError = new JLabel("", SwingConstants.LEFT) };
		grid.addLine(comps, new boolean[] { true, false, false });
		longName.addFocusListener(TextFocusListener.getInstance());
		shortName.addFocusListener(TextFocusListener.getInstance());
		nextVersion.addFocusListener(TextFocusListener.getInstance());
		nextVersion.setInputVerifier(new versionVerifier());
		comps = new Component[] { new JLabel("Letter Code:", SwingConstants.RIGHT),
							letterCode = new JTextField(2),
							new JLabel("Challenge Type:", SwingConstants.RIGHT),
							challengeType = new JComboBox(typeStrings) };
		grid.addLine(comps, new boolean[] { true, false });
		letterCode.addFocusListener(TextFocusListener.getInstance());
		challengeType.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					// Type codes are 1-based: index 0 gives type 1 and index 1 gives type 2.
					// Exceptions, such as when no Problem is loaded yet, are dropped.
					problem.setType(challengeType.getSelectedIndex() + 1);
				}
				catch (Exception e2)
				{
					// just ignore it
				}
			}
		});

		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p.add(grid);
		p.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		contentPanel.add(p, BorderLayout.NORTH);


		mainp = new JPanel(new BorderLayout());
		mainp.add(new JLabel("Score Description Items", SwingConstants.CENTER), BorderLayout.NORTH);
		list = new JList(listModel);
		JScrollPane sp = new JScrollPane(list);
		list.setVisibleRowCount(8);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				if (listAdjusting) return;
				listAdjusting = true;
				int index = list.getSelectedIndex();
				if (index == -1) endScoreEdit();
				else editScoreItem(index);
				listAdjusting = false;
			}
		});
		mainp.add(sp, BorderLayout.CENTER);


		final ArrowPanel ap = new ArrowPanel()
		{
			public void doCommandAdd()     { newScoreItem(); }
			public void doCommandRemove()
			{
				int ind = list.getSelectedIndex();
				// No selection (-1) and the first row leave the list unchanged.
				if (ind <= 0) return;
				ScoreDescription sdesc = (ScoreDescription)scoreItems.get(ind);
				if (Utils.showConfirmDialog(instance, "Confirm Removal",
							"Are you sure that you wish to remove the score item:\n" +
							sdesc.getName() + "?"))
				{
					// The edit state is cleared first, since the removed item may be the one open,
					// and both collections drop the same index to stay aligned.
					editingDesc = null;
					editingIndex = -1;

					scoreItems.remove(ind);
					listModel.remove(ind);
					ScoreDescription.removeId(sdesc, scoreItems.iterator());

					// Selects the row now at the removed position, or the new last row: removing
					// index 2 of 3 items leaves 2 items, so index 1 is selected.
					if (ind >= scoreItems.size()) ind--;
					if (ind >= 0) list.setSelectedIndex(ind);
				}
			}
			public void doCommandUp()
			{
				int ind = list.getSelectedIndex();
				// Rows 0 and 1 are not moved, so this command never moves an item into row 0.
				if (ind <= 1) return;
				// The open item is written back first, so the objects being swapped carry its
				// changes.
				endScoreEdit();
				ScoreDescription sd1 = (ScoreDescription)scoreItems.get(ind - 1);
				ScoreDescription sd2 = (ScoreDescription)scoreItems.get(ind);
				scoreItems.set(ind - 1, sd2);
				scoreItems.set(ind, sd1);
				listModel.set(ind - 1, sd2.getIndentedName());
				listModel.set(ind, sd1.getIndentedName());
				list.setSelectedIndex(ind - 1);
				list.ensureIndexIsVisible(ind - 1);
			}
			public void doCommandDown()
			{
				int ind = list.getSelectedIndex();
				// The last row, or no selection, cannot move down.
				if ((ind == -1) || (ind == scoreItems.size() - 1)) return;
				endScoreEdit();
				ScoreDescription sd1 = (ScoreDescription)scoreItems.get(ind);
				ScoreDescription sd2 = (ScoreDescription)scoreItems.get(ind + 1);
				scoreItems.set(ind, sd2);
				scoreItems.set(ind + 1, sd1);
				listModel.set(ind, sd2.getIndentedName());
				listModel.set(ind + 1, sd1.getIndentedName());
				list.setSelectedIndex(ind + 1);
				list.ensureIndexIsVisible(ind + 1);
			}
		};
		ap.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		mainp.add(ap, BorderLayout.EAST);
		mainp.setBorder(new CompoundBorder(BorderFactory.createRaisedBevelBorder(),
				BorderFactory.createEmptyBorder(0, 5, 5, 5)));

		cardPanel = new CardPanel();
		cardPanel.add("empty", new JPanel());
		// The screen sits in a scrolled card beside the list; the empty card is shown whenever no
		// item is open.
		screen = new SDescScreen(this);
		sp = new JScrollPane(screen);
		cardPanel.add("screen", sp);
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, mainp, cardPanel);
		splitPane.setOneTouchExpandable(true);
		Dimension minimumSize = new Dimension(300, 50);
		mainp.setMinimumSize(minimumSize);
		cardPanel.setMinimumSize(minimumSize);
		contentPanel.add(splitPane, BorderLayout.CENTER);

		ButtonPanel gp = new ButtonPanel();
		JButton b = new JButton("Save Changes");
		b.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Only marks the result; editChallenge runs the checks and the save once
				// setVisible returns.
				status = DATA_SAVED;
				setVisible(false);
			}
		});
		gp.add(b);
		b = new JButton("Revert");
		b.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Status stays EDITING, so editChallenge shows the dialog again with the original
				// values reloaded.
				revert();
				setVisible(false);
			}
		});
		gp.add(b);
		b = new JButton("Cancel");
		b.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				revert();
				status = CANCELED;
				setVisible(false);
			}
		});
		gp.add(b);
		gp.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

		contentPanel.add(gp, BorderLayout.SOUTH);

		setContentPane(contentPanel);

		// With DO_NOTHING_ON_CLOSE set below, the close box does nothing by itself, and this
		// listener makes it act like Cancel.
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				revert();
				status = CANCELED;
				setVisible(false);
			}
		});

		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	}

	/**
	 * Rejects an invalid Next Version entry by restoring the problem's current next version and
	 * returning false, which keeps focus in the field.
	 */
	private class versionVerifier extends InputVerifier {
		@Override
		public boolean verify ( JComponent input ) {
			String versionText = ((JTextField) input).getText ( );
			if ( UpdatableComponentVersion.validateVersion ( versionText ) ) return true;
			else {
				nextVersion.setText(problem.getLocalComponent().getNextVersion());
				return false;
			}
		}
	}

	private static ChallengeEditor instance = null;

	/**
	 * Lazily builds the single shared dialog; its fields persist between calls and revert reloads
	 * them each time.
	 */
	public static ChallengeEditor getChallengeEditor()
	{
		if (instance == null)
			instance = new ChallengeEditor();

		return instance;
	}

	/**
	 * Made non-repeating by editChallenge. While the dialog is hidden it restarts itself every 50
	 * ms, and once the dialog is visible it repaints the whole content panel once.
	 */
	protected Timer timer = new Timer(50, new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			if (isVisible())
			{
				Rectangle rect = new Rectangle(0, 0, contentPanel.getWidth(),
						contentPanel.getHeight());
				contentPanel.paintImmediately(rect);
			}
			else
				restartTimer();
		}
	});

	public Problem editChallenge(Problem p, boolean insert)
	{
		// problem is the working copy that gets saved, and saveProblem is the original that revert
		// reloads from. If the copy fails, the error is shown and null is returned.
		this.insert = insert;
		try
		{
			problem = new Problem(p);
			saveProblem = p;
		}
		catch (Exception e)
		{
			Catcher.getInstance().showDialog(e);
			return null;
		}
		setTitle("Challenge Editor");
		revert();
		pack();
		Utils.fixWindow(this, true, true);
		status = EDITING;
		timer.setRepeats(false);
		for (;;)
		{
			// The timer has to start before setVisible, because the modal setVisible blocks until
			// the dialog is hidden.
			restartTimer();
			setVisible(true);
			// Cancel returns null. Anything other than a save, or a save whose open score item
			// fails to store, shows the dialog again.
			if (status == CANCELED)
				return null;
			else if ((status != DATA_SAVED) || !endScoreEdit())
				continue;

			try
			{
				// The old problem is removed and the copy inserted before every challenge is
				// written. Any failure shows the error and loops back to the dialog.
				saveData();
				Problem.removeProblem(p);
				problem.insert();
				Challenges.writeAllChallenges();
				Utils.showInfoMessage(problem.getName() + " has been saved.");
				return problem;
			}
			catch (Exception e)
			{
				Catcher.getInstance().showDialog(e);
			}
		}
	}

	private void saveData() throws Exception
	{
		// All three checks run before any field below is set, so a bad name or code throws before
		// those fields change.
		problem.testName(longName.getText(), true);
		problem.testDisplayName(shortName.getText(), true);
		problem.testCode(letterCode.getText(), true);

		ScoreDescription[] sArray = new ScoreDescription[scoreItems.size()];
		scoreItems.toArray(sArray);
		// Indexes are renumbered to match the current list order before the array is stored in the
		// problem.
		ScoreDescription.resetIndexes(sArray);

		problem.setName(longName.getText());
		problem.setDisplayName(shortName.getText());
		problem.setCode(letterCode.getText());
		problem.setType(challengeType.getSelectedIndex() + 1);
		problem.getLocalComponent().setVersion(nextVersion.getText());
		problem.setAllScoreItems(sArray);
		problem.writeScoreDescription();
	}

	public boolean endScoreEdit()
	{
		// Having nothing open counts as success.
		if ((editingDesc == null) || (editingIndex < 0))
			return true;
		try
		{
			// If the screen rejects its data, the item stays open, its row is reselected, a
			// warning is shown and false is returned. Otherwise the copy replaces the stored item
			// and its row text is refreshed.
			screen.saveData();
			cardPanel.show("empty");
			scoreItems.set(editingIndex, editingDesc);
			listModel.setElementAt(editingDesc.getIndentedName(), editingIndex);
			editingDesc = null;
			editingIndex = -1;
		}
		catch (Exception e)
		{
			list.setSelectedIndex(editingIndex);
			Utils.showWarningMessage(e.toString());
			return false;
		}
		return true;
	}

	private void debug(String msg)
	{
		Utils.showInfoMessage(msg);
	}

	public void editScoreItem(int index)
	{
		// Reselecting the row already open does nothing. If the open item cannot be saved, the
		// selection goes back to its row.
		if (index == editingIndex)
			return;
		if (!endScoreEdit())
		{
			list.setSelectedIndex(editingIndex);
			return;
		}
		if (index == -1)
			return;

		ScoreDescription[] sArray = (ScoreDescription[])scoreItems.toArray(
							new ScoreDescription[scoreItems.size()]);
		editingIndex = index;
		// The screen edits a copy with the full array beside it, so changes reach scoreItems only
		// through endScoreEdit, and revert drops them.
		editingDesc = new ScoreDescription(sArray[index]);
		screen.editSDesc(problem, sArray, editingIndex, editingDesc);
		cardPanel.show("screen");
	}

	public void newScoreItem()
	{
		if (!endScoreEdit())
			return;

		// The id is next_id before the increment: with next_id at 5, the new item gets id "5" and
		// next_id becomes 6.
		ScoreDescription sdesc = new ScoreDescription(String.valueOf(next_id++));
		sdesc.setName("New Item");
		// The item is inserted just below the selection. With none selected the index is -1, so it
		// goes to row 0.
		int index = list.getSelectedIndex();
		listModel.add(index + 1, sdesc.getIndentedName());
		scoreItems.insertElementAt(sdesc, index + 1);
		// Selecting fires the listener, which opens the item; the direct call that follows then
		// returns at once because that index is already open.
		list.setSelectedIndex(index + 1);
		editScoreItem(index + 1);
	}

	public void revert()
	{
		// Drops any open edit without saving it and reloads every field and the item list from the
		// original problem.
		cardPanel.show("empty");
		editingDesc = null;
		editingIndex = -1;
		longName.setText(saveProblem.getName());
		shortName.setText(saveProblem.getDisplayName());
		letterCode.setText(saveProblem.getCode());
		challengeType.setSelectedIndex(saveProblem.getType() - 1);
		nextVersion.setText(saveProblem.getLocalComponent().getNextVersion());

		ScoreDescription[] sArray = saveProblem.getAllScoreItems();
		// After the ids are reset, next_id starts one past the item count: 3 items give 4.
		ScoreDescription.resetIds(sArray);
		next_id = sArray.length + 1;
		scoreItems.clear();
		listModel.removeAllElements();
		for (int i = 0; i < sArray.length; i++)
		{
			scoreItems.add(sArray[i]);
			listModel.addElement(sArray[i].getIndentedName());
		}
		// No row stays selected, so the screen card stays empty until the user picks one.
		list.clearSelection();
		validate();
	}

	public void validate()
	{
		// Validates the list panel along with the dialog itself.
		mainp.validate();
		super.validate();
	}

	protected void restartTimer()
	{
		timer.restart();
	}
}
