/*
 * Shows a modal dialog where the user picks another ProbDiv that has the same Problem on the tc or
 * non-tc side (chosen by isTc) and at least one appraiser. It returns copies of that ProbDiv's
 * appraisers, each rebound to the current ProbDiv. The dialog, list, buttons and OK flag are
 * static and reused across calls. The static block wires the buttons once, and each showDialog
 * call resets the flag and list contents before blocking on setVisible(true). It returns null on
 * cancel, when there are no candidates, when nothing is selected, or when the chosen level has no
 * appraisers.
 */
package org.talsalor.scoring;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.dalvibex.swing.GridPanel;
import org.dalvibex.swing.Utils;
import org.dalvibex.swing.WrappedLabel;

public class AppraiserCopy {

	/**
	 * Set true only by the OK listener; showDialog clears it before opening, so Cancel leaves it
	 * false.
	 */
	protected static boolean okHit = false;
	protected static JDialog dialog = new JDialog((Frame)null,
	"Import Appraisers From...",true);
	/**
	 * Parallel to clList: row i of the JList names the ProbDiv at clList index i, so both are
	 * cleared and refilled together.
	 */
	protected static Vector clNames = new Vector();
	protected static ArrayList clList = new ArrayList();
	protected static JList list = new JList();
	protected static JButton okButton = new JButton("OK");
	protected static JButton cancelButton = new JButton("Cancel");

	static
	{
		okButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				okHit = true;
				dialog.setVisible(false);
			}
		});

		cancelButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				dialog.setVisible(false);
			}
		});
	}

	public static Appraiser[] showDialog(ProbDiv cl)
	{
		// Defaults to the tc side.
		return showDialog(cl,true);
	}

	public static Appraiser[] showDialog(ProbDiv cl,boolean isTc)
	{
		dialog.setVisible(false);
		dialog.setModal(true);
		okHit = false;

		JPanel p = new JPanel(new BorderLayout(0,10));
		GridPanel tp = new GridPanel();
		WrappedLabel wl = new WrappedLabel("xxx");
		int wlWidth = 400;

		tp.addLine(Box.createVerticalStrut(5));
		tp.addLine(wl);
		tp.addLine(Box.createVerticalStrut(5));
		JLabel l;
		tp.addLine(l = new JLabel("Import Appraisers From...",0));
		l.setBorder(BorderFactory.createCompoundBorder(
		BorderFactory.createEtchedBorder(),
		BorderFactory.createEmptyBorder(5,5,5,5)));
		wlWidth = Math.max(wlWidth,l.getPreferredSize().width);
		p.add(tp,"North");

		clNames.removeAllElements();
		clList.clear();

		ProbDiv[] cls = ProbDiv.getAllProbDivs();
		Problem clp = cl.getProblem(isTc);

		// Keeps every ProbDiv other than cl whose Problem on the isTc side equals cl's and whose
		// appraiser count on that side is nonzero.
		for (int i=0;i<cls.length;i++)
		{
			// show cls with same problem as us that have appraisers
			if (!cl.equals(cls[i]) && clp.equals(cls[i].getProblem(isTc)))
			{
				int appraisers = cls[i].getAppraiserCount(isTc);

				if (appraisers != 0)
				{
					clNames.addElement(cls[i].getName());
					clList.add(cls[i]);
				}
			}
		}

		// With no candidates the user gets a warning and the dialog is never shown.
		if (clList.size() == 0)
		{
			Utils.showWarningMessage("No other levels of this " +
			"challenge have any appraisers defined.");
			return null;
		}

		list.clearSelection();
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.ensureIndexIsVisible(0);
		list.setListData(clNames);
		// One visible row per division.
		list.setVisibleRowCount(Division.getAllDivisions().length);

		JScrollPane sp = new JScrollPane(list);
		Box b = Box.createVerticalBox();
		WrappedLabel wl1 = new WrappedLabel("XXX");
		b.add(wl1);
		b.add(Box.createVerticalStrut(10));
		b.add(sp);
		p.add(b,"Center");
		// The wrapped labels still hold short placeholders here, so this width comes from the
		// other content; the real texts set below are capped to it and wrap instead of widening
		// the dialog.
		wlWidth = Math.max(wlWidth,p.getPreferredSize().width);

		JPanel fp = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JPanel gp = new JPanel(new GridLayout(1,0,5,5));

		gp.add(okButton);
		gp.add(cancelButton);
		fp.add(gp);
		fp.setBorder(BorderFactory.createEtchedBorder());
		p.add(fp,"South");

		wl.setText("This feature will allow you to copy appraiser " +
		"assignments from another level of the same challenge within " +
		"the current tournament.\n\n" +
		"If you wish to copy appraisers from a different tournament, use the"+
		" \"Import External Appraisers\" feature " +
		"from the Tournament or \"All Teams\" windows instead.");
		wl.setMaximumWidth(wlWidth);
		wl1.setText("Select the level from which you wish to import " +
		"appraisers from the list below:");
		wl1.setMaximumWidth(wlWidth);

		dialog.setContentPane(p);
		dialog.pack();

		DiniUtils.checkWindow(dialog);
		Utils.centerWindow(dialog);

		// Blocks until OK or Cancel hides the modal dialog.
		dialog.setVisible(true);

		if (!okHit) return null;

		if (list.getSelectedIndex() == -1)
		{
			Utils.showWarningMessage("No Level/Challenge selected; ignoring");
			return null;
		}

		// Valid because clList was filled in the same order as the list rows.
		ProbDiv sel = (ProbDiv)clList.get(list.getSelectedIndex());
		Appraiser[] apprs = sel.getAppraisers(isTc);

		if (apprs == null || apprs.length == 0) return null;

		Appraiser[] newApprs = new Appraiser[apprs.length];

		for (int i=0;i<apprs.length;i++)
		{
			// Only the copies are rebound to cl; the returned array is new and holds one copy per
			// source appraiser.
			newApprs[i] = new Appraiser(apprs[i]);
			newApprs[i].setNewProbDiv(cl);
		}

		return newApprs;
	}
}
