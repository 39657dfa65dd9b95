/*
 * Edits the preferred maximum window size and its on-screen location through four text fields.
 * Values are loaded from Prefs into the working copies maxWindow and maxWindowLoc, copied into the
 * fields by doSetLocations, parsed back by checkValues, and stored by setValues. The manual-size
 * button opens a shared modal sample dialog at the parsed geometry, then adopts whatever size and
 * position the user leaves it at. The max button reloads the stored preferences the same way
 * revertValues does.
 */
package org.talsalor.scoring;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.dalvibex.swing.GridPanel;
import org.dalvibex.swing.Utils;
import org.dalvibex.util.ValueParser;

public class PrefsWindow extends PrefsPanel
{
    
    private JTextField maxWindowHeight = null;
    private JTextField maxWindowWidth = null;
    private JTextField maxWindowLocX = null;
    private JTextField maxWindowLocY = null;
    
    private JButton sizeButton = null;
    private JButton maxButton = null;
    
    /**
     * Working copies that checkValues changes in place; they are built with new Dimension and new
     * Point, so those edits never touch the objects Prefs returned.
     */
    private Dimension maxWindow = null;
    private Point maxWindowLoc = null;

    public PrefsWindow ()
    {
	super ("Window Preferences");
	setLayout (new FlowLayout (FlowLayout.CENTER));
	GridPanel p = new GridPanel ();

	maxWindowWidth = new JTextField (5);
	maxWindowWidth.setHorizontalAlignment (JTextField.RIGHT);
	maxWindowHeight = new JTextField (5);
	maxWindowHeight.setHorizontalAlignment (JTextField.RIGHT);
	maxWindowLocX = new JTextField (5);
	maxWindowLocX.setHorizontalAlignment (JTextField.RIGHT);
	maxWindowLocY = new JTextField (5);
	maxWindowLocY.setHorizontalAlignment (JTextField.RIGHT);

	sizeButton = new JButton ("Size Window Manually...");
	sizeButton.addActionListener (new ActionListener ()
	    {
		public void actionPerformed (ActionEvent e)
		{
		    doLaunchWindow ();
		}
	    }
	    );
	maxButton = new JButton ("Set to Maximum");
	maxButton.addActionListener (new ActionListener ()
	    {
		public void actionPerformed (ActionEvent e)
		{
		    // Discards any unsaved edits by reloading the stored preferences and refreshing the
		    // fields, the same steps revertValues takes.
		    maxWindow = new Dimension (Prefs.getDimensionProperty (PrefName.MAX_WINDOW_SIZE));
		    maxWindowLoc = new Point (Prefs.getPointProperty (PrefName.MAX_WINDOW_LOC));
		    doSetLocations ();
		}
	    }
	    );

	
	Component[] row1 = { new JLabel ("Maximum Window Width:", JLabel.RIGHT), maxWindowWidth, GridPanel.SPACER };
	Component[] row2 = { new JLabel ("Maximum Window Height:", JLabel.RIGHT), maxWindowHeight };
	Component[] row3 = { new JLabel ("Maximum Window Location (x):", JLabel.RIGHT), maxWindowLocX };
	Component[] row4 = { GridPanel.SPACER, new JLabel ("(When window size = maximum size)", JLabel.LEFT) };
	Component[] row5 = { new JLabel ("Maximum Window Location (y):", JLabel.RIGHT), maxWindowLocY };
	Component[] row6 = { GridPanel.SPACER, sizeButton };
	Component[] row7 = { GridPanel.SPACER, maxButton };
	Component[] row8 = { GridPanel.SPACER, new JLabel ("(80% of available screen)", JLabel.LEFT) };

	p.addLine (row1, new boolean[] { true, false });
	p.addLine (row2, new boolean[] { true, false });
	p.addSeparator ();
	p.addLine (row3, new boolean[] { true, false });
	p.addLine (row4, new boolean[] { true, false });
	p.addSeparator ();
	p.addLine (row5, new boolean[] { true, false });
	p.addSeparator ();
	p.addLine (row6, new boolean[] { false, false });
	p.addSeparator ();
	p.addLine (row7, new boolean[] { false, false });
	p.addLine (row8, new boolean[] { false, true });

	// Fills the working copies before any button can use them, so doSetLocations and checkValues
	// never see them null.
	revertValues ();
	addMainPanel (p);
    }

    public void revertValues ()
    {
	maxWindow = new Dimension (Prefs.getDimensionProperty (PrefName.MAX_WINDOW_SIZE));
	maxWindowLoc = new Point (Prefs.getPointProperty (PrefName.MAX_WINDOW_LOC));
	doSetLocations ();
    }

    /**
     * Needs maxWindow and maxWindowLoc to be non-null; from the constructor on, revertValues
     * ensures this.
     */
    private void doSetLocations ()
    {
	maxWindowHeight.setText (String.valueOf (maxWindow.height));
	maxWindowWidth.setText (String.valueOf (maxWindow.width));
	maxWindowLocX.setText (String.valueOf (maxWindowLoc.x));
	maxWindowLocY.setText (String.valueOf (maxWindowLoc.y));
    }


    /**
     * Static, so a single sample dialog is built on first use and reused by every PrefsWindow
     * afterwards.
     */
    private static JDialog dialog = null;
    private static JPanel windowPane = null;

    private void setupDialog ()
    {
	dialog = new JDialog ((JFrame)null, "SAMPLE WINDOW");
	// Modal, so show() in doLaunchWindow blocks until the dialog is hidden, and the size read
	// after it is the user's final choice.
	dialog.setModal (true);
	dialog.setVisible (false);
	dialog.setResizable (true);
	dialog.addWindowListener (new WindowAdapter ()
	    {
		public void windowClosed (WindowEvent e)
		{
		    dialog.setVisible (false);
		}
	    }
	    );
	windowPane = new JPanel (new BorderLayout ());
	JPanel p = new JPanel (new GridLayout (0, 1, 0, 0));
	JPanel fp = new JPanel (new FlowLayout (FlowLayout.CENTER));
	p.add (new JLabel ("Resize this window to be"));
	p.add (new JLabel ("the largest window that this"));
	p.add (new JLabel ("program should ever create"));
	p.add (new JLabel ("automatically."));
	p.add (new JLabel ("Also, position this window"));
	p.add (new JLabel ("to the location where you want"));
	p.add (new JLabel ("such \"maximized\" windows"));
	p.add (new JLabel ("to be placed.  To finish this"));
	p.add (new JLabel ("operation, simply close the window"));
	p.add (new JLabel ("(or push the \"close\" button above)."));
	fp.add (p);
	windowPane.add (fp, BorderLayout.CENTER);
	JButton b = new JButton ("Close");
	b.addActionListener (new ActionListener ()
	    {
		public void actionPerformed (ActionEvent e)
		{
		    dialog.setVisible (false);
		}
	    }
	    );
	fp = new JPanel (new FlowLayout (FlowLayout.CENTER));
	fp.add (b);
	windowPane.add (fp, BorderLayout.NORTH);
	dialog.setContentPane (windowPane);
    }

    private void doLaunchWindow ()
    {
	if (dialog == null)
	    setupDialog ();

	// Parses the fields first so the dialog opens at what the user typed rather than at older
	// values; if parsing throws, its message is shown and the dialog is not opened.
	try
	{
	    checkValues ();
	}
	catch (Exception e)
	{
	    Utils.showWarningMessage (e.getMessage ());
	    return;
	}

	dialog.setSize (maxWindow);
	dialog.setLocation (maxWindowLoc);
	dialog.show ();
	// The hidden dialog's last geometry becomes the new working values and is echoed into the
	// fields. For example, if it is left at 800 by 600 at (40, 30), the fields show width 800,
	// height 600, x 40 and y 30. Nothing is stored in Prefs until setValues runs.
	maxWindow = dialog.getSize ();
	maxWindowLoc = dialog.getLocation ();
	doSetLocations ();
    }

    /**
     * Fields are parsed in the order height, width, x, then y, each written straight into the
     * working copies; if a later field throws, the earlier ones are already applied.
     */
    public void checkValues ()
    {
	maxWindow.height= ValueParser.parseInteger (maxWindowHeight.getText ());
	maxWindow.width = ValueParser.parseInteger (maxWindowWidth.getText ());
	maxWindowLoc.x = ValueParser.parseInteger (maxWindowLocX.getText ());
	maxWindowLoc.y = ValueParser.parseInteger (maxWindowLocY.getText ());
    }

    /**
     * Saves the working copies as they stand without reading the fields, so checkValues has to run
     * first for typed edits to be stored.
     */
    public void setValues ()
    {
	Prefs.setProperty (PrefName.MAX_WINDOW_SIZE, maxWindow);
	Prefs.setProperty (PrefName.MAX_WINDOW_LOC, maxWindowLoc);
    }

    /**
     * Standalone harness that shows the panel in a modal dialog and exits once that dialog is
     * closed.
     */
    public static void main (String[] args)
    {
	JDialog d = new JDialog ((JFrame)null, "Test PrefsWindow");
	PrefsWindow tp = new PrefsWindow ();
	d.setModal (true);
	d.setContentPane (tp);
	d.pack ();
	d.show ();
	System.exit (0);
    }
}
