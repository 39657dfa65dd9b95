package org.dalvibex.swing;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.dalvibex.text.StringUtils;

/**
 * This dialog pops up to notify a user that an Exception has been thrown and
 * has not been handled by any other Exception handler.
 */
public class Catcher extends JDialog {

	/**
	 * Static; single instance of this Catcher dialog.
	 */
	public static Catcher instance = null;

	// the top panel holds the error message, the bottom panel the buttons
	/**
	 * The top panel of the dialog. This contains the top label and the error
	 * message.
	 */
	private JPanel topPanel;
	/**
	 * The {@link BoxPanel} which holds the notification message, trace dump
	 * holder file name and associated browse button.
	 */
	private BoxPanel centerPanel;
	/**
	 * The button panel at the bottom of the window.
	 */
	private ButtonPanel bottomPanel;

	/**
	 * The JFileChooser used when browsing for a file to save the trace dump in.
	 */
	private JFileChooser chooser;
	/** The JTextField where the filename of the trace dump holder file appears. */
	private JTextField saveFile;
	/** The label box containing notification messages for the user. */
	private WrappedLabel marea;

	/** The default name of the file for the trace dump */
	private File defaultFilename;

	/** The button that saves the trace dump to a file */
	private JButton saveDumpBtn;
	/**
	 * The button that dismisses the dialog.
	 */
	private JButton dismissBtn;

	/** The JLabel which contains the error message */
	private JLabel exceptionMessage;

	/**
	 * The current trace dump. This is set by
	 * {@link #showDialog(String, String)}.
	 */
	private String[] traceDumpMessage;

	/** The JDialog that displays the trace dump */
	private JDialog dumpDialog;
	/**
	 * The text area which displays the trace dump output
	 */
	private JTextArea dumpArea;

	/**
	 * The email address or other contact of the developers of the program.
	 */
	private static String developerInfo = "the program's developers.";
	/**
	 * The build number of the program to display in the trace dump file. This
	 * should be set using {@link #setBuildNumber(String)}.
	 */
	private static String buildNumber = "";

	/**
	 * Get the global instance of the Catcher.
	 * 
	 * @return The Catcher dialog.
	 */
	public static Catcher getInstance() {
		// Created on first call and reused after that. exitAfterDialog is never cleared once
		// showDialogAndExit sets it, so every later showing of this instance also exits.
		if (instance == null) {
			instance = new Catcher();
		}
		return instance;
	}

	/**
	 * Sets the current build number of the program.
	 * 
	 * @param version
	 *            The version of the program.
	 */
	public static void setBuildNumber(String version) {
		// This text goes in front of every trace in showDialog. The trailing blank line separates
		// it from the dump. Until this is called the prefix is "", which adds nothing.
		buildNumber = "Build: " + version + "\n\n";
	}

	/**
	 * Sets the email, mailing address, or other contact information for
	 * delivering trace dump information to the developers.
	 * 
	 * @param msg
	 *            The message to display
	 */
	public static void setDeveloperInfo(String msg) {
		developerInfo = msg;
		// Before the first getInstance only the static field changes; the constructor reads it
		// when it builds the message area.
		if (instance != null) {
			instance.setMessageArea();
		}
	}

	/**
	 * Fill in the message describing what to do with the trace dump message.
	 * The text in the marea label should be something such as:<br>
	 * 
	 * <pre>
	 * You should report this error to developerInfo.
	 * 
	 * You can help us diagnose this problem by creating a trace
	 * dump file and sending it to the address displayed above.
	 * 
	 * You can display the contents of this file using the Show 
	 * Dump button below.
	 * 
	 * You may create the trace dump file by pressing the
	 * Save Dump button below.
	 * </pre>
	 * 
	 */
	private void setMessageArea() {
		if (marea == null) {
			marea = new WrappedLabel();

		}
		marea.setText("You should report this error to " + developerInfo
				+ ".\n\n" + "You can help us diagnose this problem by "
				+ "creating a trace dump file and sending it to the address "
				+ "displayed above.\n\n"
				+ "You can display the contents of this file using the "
				+ "\"Show Dump\" button below.\n\n"
				+ "You may create the trace dump file by pressing the "
				+ "\"Save Dump\" button below.\n\n");
	}

	/**
	 * Creates and does basic GUI initialization of the Catcher interface.
	 */
	private Catcher() {
		super((JFrame) null, "Problem Occurred");
		// Being modal, setVisible(true) in showDialog blocks until the dialog is hidden. That is
		// why the exit check after it runs only after dismissal.
		setModal(true);
		setVisible(false);

		JPanel main = new JPanel(new BorderLayout());

		// set up the top panel
		topPanel = new JPanel(new GridLayout(0, 1));
		topPanel.add(new JLabel("An unexpected error has occurred.",
				SwingConstants.CENTER));
		topPanel.add(new JLabel("The error message is shown below:",
				SwingConstants.CENTER));

		// A single space rather than "" keeps the label's height non-zero when the dialog is
		// packed before any message is set.
		exceptionMessage = new JLabel(" ", SwingConstants.CENTER);
		exceptionMessage.setFont(exceptionMessage.getFont().deriveFont(
				Font.BOLD, 14.f));
		exceptionMessage.setBorder(BorderFactory.createLoweredBevelBorder());
		topPanel.add(exceptionMessage);
		topPanel.add(Box.createVerticalStrut(3));

		// set up the center panel -- first the message area
		centerPanel = BoxPanel.createVerticalBox();
		setMessageArea();
		centerPanel.add(new BoxAdapter(marea));
		centerPanel.add(Box.createVerticalStrut(5));
		centerPanel.add(new JSeparator(SwingConstants.HORIZONTAL));
		centerPanel.add(Box.createVerticalStrut(5));
		centerPanel.add(Box.createVerticalGlue());

		// add the file selection for trace dump file
		BoxPanel hBox = BoxPanel.createHorizontalBox();
		JLabel l = new JLabel("Trace dump file: ", SwingConstants.LEFT);
		saveFile = new JTextField(20);
		chooser = new JFileChooser();
		// chooser and saveFile must both exist before this call, since setSaveFile writes to both.
		setSaveFile();
		JButton b = new JButton("Browse...");
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// An empty field falls back to the time-stamped default name.
					if (saveFile.getText().length() == 0) {
						// use the default savefile name
						chooser.setSelectedFile(defaultFilename);
					} else {
						// use the name that's already here
						chooser.setSelectedFile(new File(saveFile.getText()));
					}
					// getCanonicalPath can throw IOException; the catch below reports it and
					// leaves the field unchanged.
					if (chooser.showSaveDialog(Catcher.this) == JFileChooser.APPROVE_OPTION) {
						saveFile.setText(chooser.getSelectedFile()
								.getCanonicalPath());
					}
				} catch (Exception exc) {
					Utils.showErrorMessage(exc.getMessage());
				}
			}
		});
		hBox.add(Box.createHorizontalGlue());
		hBox.add(l);
		hBox.add(saveFile);
		hBox.add(Box.createHorizontalGlue());
		hBox.add(b);
		hBox.add(Box.createHorizontalGlue());
		centerPanel.add(new BoxAdapter(hBox));
		centerPanel.add(Box.createVerticalStrut(5));
		centerPanel.add(Box.createVerticalGlue());

		// set up the bottom button panel
		bottomPanel = new ButtonPanel();
		b = new JButton("Show Dump");
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showDump();
			}
		});
		bottomPanel.addButton(b);
		saveDumpBtn = new JButton("Save dump and close");
		saveDumpBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveDump();
			}
		});
		bottomPanel.addButton(saveDumpBtn);
		dismissBtn = new JButton("Close without saving dump");
		dismissBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (exitAfterDialog) {
					System.exit(1);
				} else {
					Catcher.this.setVisible(false);
				}
			}
		});
		bottomPanel.addButton(dismissBtn);

		topPanel.setBorder(BorderFactory.createRaisedBevelBorder());
		centerPanel.setBorder(BorderFactory.createRaisedBevelBorder());

		main.add(topPanel, BorderLayout.NORTH);
		main.add(centerPanel, BorderLayout.CENTER);
		main.add(bottomPanel, BorderLayout.SOUTH);

		this.setContentPane(main);

		// In exit mode the close box ends the program. Otherwise the JDialog default close
		// operation hides it.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if (exitAfterDialog) {
					System.exit(1);
				}
			}
		});

		// create the dumpDialog
		dumpDialog = new JDialog((JFrame) null, "Trace Dump Output");
		dumpDialog.setVisible(false);
		dumpDialog.setModal(true);

		dumpArea = new JTextArea(40, 60);
		dumpArea.setLineWrap(false);
		dumpArea.setEditable(false);
		// Label colors make the read-only dump look like text, not an input field.
		dumpArea.setBackground(l.getBackground());
		dumpArea.setForeground(l.getForeground());
		dumpArea.setBorder(BorderFactory.createLoweredBevelBorder());

		JScrollPane sp = new JScrollPane(dumpArea);
		JPanel p = new JPanel(new BorderLayout());
		p.add(sp, BorderLayout.CENTER);

		b = new JButton("Close");
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dumpDialog.setVisible(false);
			}
		});
		ButtonPanel bp = new ButtonPanel(b);
		bp.setBorder(BorderFactory.createRaisedBevelBorder());
		p.add(bp, BorderLayout.SOUTH);
		dumpDialog.setContentPane(p);

		dumpDialog.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
	}

	/**
	 * Invalidate and re-draw a particular component.
	 * 
	 * @param c
	 *            The component.
	 */
	private final void invalidate(JComponent c) {
		c.invalidate();
		c.repaint();
	}

	/**
	 * Boolean value of whether the program should exit or not after this
	 * window shuts down.
	 */
	private boolean exitAfterDialog = false;

	/**
	 * Shows the dialog with given message and trace dump. The dialog is laid
	 * out twice so the message area wraps to the width of the center panel.
	 * 
	 * @param msg
	 *            The error message.
	 * @param trace
	 *            The trace dump, which can be multi-line.
	 */
	private void showDialog(String msg, String trace) {
		// Two layout passes. The first packs with a blank message so the center panel's width
		// comes from the other components and not the unwrapped long text. The second caps the
		// message at that width and repacks so it wraps.
		String saveMsg = marea.getText();
		marea.setText(" ");
		exceptionMessage.setText(msg);
		// String.split drops trailing empty strings. For example, "Build: 7\n\nException..." gives
		// {"Build: 7", "", "Exception..."}.
		traceDumpMessage = (buildNumber + trace).split("\n");
		invalidate(exceptionMessage);
		invalidate(topPanel);
		invalidate(centerPanel);
		invalidate(marea);
		pack();
		marea.setText(saveMsg);
		marea.setMaximumWidth(centerPanel.getSize().width);
		invalidate(marea);
		pack();
		// A fresh time-stamped default name each time the dialog is shown.
		setSaveFile();
		Utils.centerWindow(Catcher.this);
		setVisible(true);
		// Reached only after the modal dialog is hidden. This covers a hide that did not go
		// through a button that already exits.
		if (exitAfterDialog)
			System.exit(1);
	}

	/**
	 * Show the dialog and exit the program after the dialog is dismissed.
	 * 
	 * @param e
	 *            The throwable to report.
	 */
	public void showDialogAndExit(Throwable e) {
		exitAfterDialog = true;
		saveDumpBtn.setText("Save Dump and Exit");
		dismissBtn.setText("Exit Without Saving Dump");
		this.showDialog(e);
	}

	/**
	 * Show the dialog, as normal. Does not exit the program after dialog is
	 * dismissed
	 * 
	 * @param e
	 *            The throwable to report.
	 */
	public void showDialog(Throwable e) {
		// A null message adds no header to the dump.
		showDialog(null, e);
	}

	/**
	 * Build a trace dump for the given throwable and show the dialog.
	 * 
	 * @param msg
	 *            Optional message placed at the top of the trace dump.
	 * @param e
	 *            The throwable to report.
	 */
	public void showDialog(String msg, Throwable e) {
		StringBuffer buf = new StringBuffer();
		StackTraceElement[] trc = e.getStackTrace();
		if (msg != null && msg.length() > 0) {
			buf.append(msg);
			buf.append("\n\n");
		}
		buf.append("Exception occurred:  ");
		buf.append(e.toString());
		buf.append("\n\nOccurred: ");
		buf.append((new Date()).toString());
		buf.append("\n\nStack Trace:\n\n");
		for (int i = 0; i < trc.length; i++) {
			buf.append("    ");
			// Frame numbers are 1-based. Each line is four spaces, the padded number, ".  ", then
			// the frame.
			buf.append(StringUtils.pad(String.valueOf(i + 1), 4, true));
			buf.append(".  ");
			buf.append(trc[i].toString());
			buf.append('\n');
		}
		// The bold label shows e.toString(); msg appears only at the top of the dump.
		showDialog(e.toString(), buf.toString());
	}

	/**
	 * Show the trace dump in a scrollable dialog.
	 */
	public void showDump() {
		// traceDumpMessage is null until showDialog has run. The area is rebuilt from it on every
		// call, with no trailing newline.
		dumpArea.setText("");
		for (int i = 0; i < traceDumpMessage.length; i++) {
			if (i > 0) {
				dumpArea.append("\n");
			}
			dumpArea.append(traceDumpMessage[i]);
		}
		// Scrolls back to the top of the dump.
		dumpArea.setCaretPosition(0);
		dumpDialog.pack();
		Utils.centerWindow(dumpDialog);
		dumpDialog.setVisible(true);
	}

	/**
	 * This method saves the trace dump to the file named in the save file
	 * field, then hides the dialog or exits the program.
	 */
	public void saveDump() {
		PrintWriter out = null;
		// With no file named the dialog stays open.
		if (saveFile.getText().length() == 0) {
			Utils.showWarningMessage("No dump file specified");
			return;
		}
		File f = new File(saveFile.getText());
		try {
			if (f.exists()) {
				// Declining returns with the dialog still open and nothing written.
				if (!Utils.showConfirmDialog("Dump file already exists.  Replace?")) {
					return;
				} else {
					f.delete();
				}
			}
			// Create new file
			out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(f), "UTF-8")));
			for (int i = 0; i < traceDumpMessage.length; i++) {
				out.println(traceDumpMessage[i]);
			}
			Utils.showInfoMessage(saveFile.getText()
					+ " has been created.");
		} catch (Exception e) {
			// A failed write still falls through to the hide or exit below.
			Utils.showFatalMessage("Could not write file: " + e.getMessage());
		} finally {
			if (out != null) {
				out.close();
			}
		}
		if (exitAfterDialog) {
			System.exit(1);
		} else {
			setVisible(false);
		}
	}

	/**
	 * Set the value of the current save file to a default, time-stamped name.
	 */
	private void setSaveFile() {
		// "kk" is the 1–24 hour field, so the hour just after midnight reads 24. The name is
		// relative, so it resolves against the current directory.
		SimpleDateFormat df = new SimpleDateFormat(
				"yyyyMMdd-kkmmss'.dump'");
		defaultFilename = new File(df.format(new Date()));
		try {
			// On failure the field keeps its previous text.
			saveFile.setText(defaultFilename.getCanonicalPath());
		} catch (Exception ex) {
		}
		chooser.setSelectedFile(defaultFilename);
	}
}
