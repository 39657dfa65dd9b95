/*
 * Shows a small non-modal "Launching the help browser" dialog, centred on screen, then opens the
 * given file in a browser through SysUtils. Because the dialog is not modal, setVisible returns at
 * once and the browser launch follows immediately. A one-shot Swing timer hides the dialog 15
 * seconds later.
 */
package org.dalvibex.swing;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.Timer;

import org.dalvibex.util.SysUtils;

/**
 * Displays a non-modal information dialog that auto-hides after a few
 * seconds, then fires up the help.
 */
public class HelpLauncher
extends JDialog
implements ActionListener {
    Timer timer = null;
    static HelpLauncher instance = null;

    private HelpLauncher() {
	super((JFrame) null, "Information");

	setVisible(false);
	setModal(false);

	getContentPane().setLayout( new BorderLayout() );

	JLabel label = new JLabel("Launching the help browser");
	getContentPane().add(label,BorderLayout.CENTER);

	setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	pack();
    }

    protected void showMessage() {
	timer = new Timer(0, this);
	timer.setRepeats(false);
	// A 15000 ms initial delay with repeats turned off means actionPerformed runs exactly once for
	// each showMessage call.
	timer.setInitialDelay(15000);
	timer.restart();
	Utils.centerWindow(this);
	setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
	if (timer != null) {
	    if (isVisible()) {
		setVisible(false);
	    }
	}
	timer = null;
    }

    public static void launchHelp(File file) {
	HelpLauncher dialog = new HelpLauncher();
	dialog.showMessage();
	SysUtils.launchBrowser(file);
    }
}
