/*
 * Modal dialog that shows the tournament's title, location, HTML file, dates and data directory in
 * uneditable fields. Labels go in a left column and values in a right column, each a one-column
 * grid, so every label lines up with its value as long as both are added in pairs. OK just closes
 * the dialog. Modify opens the tournament wizard and then closes the dialog whether or not the
 * wizard failed.
 */
package org.talsalor.scoring;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import org.dalvibex.swing.Catcher;
import org.dalvibex.swing.Utils;

/*************************************************************************
**                                                                      **
**          Displays detailed info about this tournament                **
**                                                                      **
*************************************************************************/

public class Info extends JDialog
{
	/*
		Width, in columns, of the read-only text fields.
	*/
    private static final int FIELD_SIZE = 30;

    /*************************************************************************
    **									   **
    **                               Info                                  **
    **                                                                     **
    *************************************************************************/

    public Info(JFrame parent)
    {
	super(parent, "Tournament Information", true);

	// The dialog is built hidden; the caller is the one who shows it.
	setVisible(false);

	JPanel main = new JPanel();
	main.setLayout(new BorderLayout());

	JPanel data = new JPanel();
	data.setLayout(new BorderLayout(20, 2));
	data.setBorder(new EmptyBorder(5, 5, 5, 5));
	
	JPanel lp = new JPanel();
	JPanel rp = new JPanel();
	
	// Zero rows with one column lets each grid grow one row per add, so adding one label and one
	// field together keeps both columns in step.
	lp.setLayout(new GridLayout(0, 1));
	rp.setLayout(new GridLayout(0, 1));

	// An alignment of 4 is SwingConstants.RIGHT, so each label sits flush against its value.
	JLabel l = new JLabel("Title:", 4);
	JTextField r = myTextField(Master.getTitle());
	lp.add(l); rp.add(r);

	l = new JLabel("Location:", 4);
	r = myTextField(Master.getLocation());
	lp.add(l); rp.add(r);

	l = new JLabel("HTML File:", 4);
	r = myTextField(Master.getHtmlFile());
	lp.add(l); rp.add(r);

	// A one-day event shows a single date; longer events show start and end dates.
	if (Master.getNumDays() == 1)
	{
	    l = new JLabel("Tournament Date:", 4);
	    r = myTextField(Master.getStartDate().dateOnlyDisplay());
	    lp.add(l); rp.add(r);
	}
	else
	{
	    l = new JLabel("Start Date:", 4);
	    r = myTextField(Master.getStartDate().dateOnlyDisplay());
	    lp.add(l); rp.add(r);

	    // The start day counts as day one, so for example a three-day event ends afterDays(2) past
	    // the start.
	    Time endDate = Master.getStartDate().afterDays(Master.getNumDays() - 1);
	    l = new JLabel("End Date:", 4);
	    r = myTextField(endDate.dateOnlyDisplay());
	    lp.add(l); rp.add(r);
	}

	l = new JLabel("Directory:", 4);
	// The directory comes from the preferences, not from the tournament itself.
	r = myTextField(Prefs.getFileProperty(PrefName.DATA_DIRECTORY));
	lp.add(l); rp.add(r);

	data.add(lp, BorderLayout.WEST);
	data.add(rp, BorderLayout.CENTER);

	main.add(data, BorderLayout.CENTER);

	JPanel bot = new JPanel();
	bot.setBorder(new EtchedBorder());
	bot.setLayout(new FlowLayout(FlowLayout.CENTER));

	// Columns set to zero put the buttons in one row of equal width. The centred FlowLayout around
	// them keeps that row at its preferred size.
	JPanel g = new JPanel(new GridLayout(1, 0, 5, 5));
	
	JButton ok = new JButton("OK");
	ok.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent e)
	    {
		dispose();
	    }
	});
	g.add(ok);
	
	JButton modify = new JButton("Modify");
	modify.addActionListener(new ActionListener()
	{
	    public void actionPerformed(ActionEvent e)
	    {
		// Any Throwable from building or showing the wizard goes to the shared error dialog
		// instead of escaping the event handler.
		try
		{
		    TournamentWizard wizard = new TournamentWizard();
		    wizard.showWizard();
		}
		catch (Throwable ex)
		{
		    Catcher.getInstance().showDialog(ex);
		}
		dispose();
	    }
	});
	g.add(modify);

	bot.add(g);
	
	main.add(bot, BorderLayout.SOUTH);
	
	setContentPane(main);
	pack();
        DiniUtils.checkWindow( this );
	Utils.centerWindow(this);
	// Enter activates OK, which starts with the focus.
	getRootPane().setDefaultButton(ok);
	ok.requestFocus();

    } // end Info constructor

    /*************************************************************************
    **                                                                      **
    **                              myTextField()                           **
    **                                                                      **
    *************************************************************************/

    private JTextField myTextField(String txt)
    {
	JTextField tf = new JTextField(txt, Info.FIELD_SIZE);
	tf.setEditable(false);
	return tf;
    }

} // end class Info
