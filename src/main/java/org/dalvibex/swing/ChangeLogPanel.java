package org.dalvibex.swing;

import java.awt.Font;
import java.awt.GridLayout;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;

import org.dalvibex.util.FontFactory;

/**
 * A panel for displaying user-specified change log file information.
 */
public class ChangeLogPanel extends JPanel {

	/**
	 * This creates the panel and loads the change log file in, using the given
	 * JAR resource name.
	 */
	private ChangeLogPanel(String changeLogFile) {
		super(new GridLayout(1, 1));
		JTextArea textArea = new JTextArea();
		JScrollPane sp = new JScrollPane(textArea);
		Font font = FontFactory.getFont(Font.MONOSPACED, Font.PLAIN, 11);
		String eol = System.getProperty("line.separator");
		// fetch the input stream for the change log file
		InputStream istream = Utils.class.getResourceAsStream(changeLogFile);

		textArea.setEditable(false);
		textArea.setFont(font);
		// A successful textArea.read replaces the whole document, so this heading does not survive
		// it.
		textArea.setText("Changes for the latest release:\n\n");

		if (istream == null) {
			textArea.setText("*** ChangeLog not found in jar file ***");
			sp.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			this.add(sp);
			return;
		}
		BufferedReader rdr = null;
		// Read the changes file
		try {
			try {
				rdr = new BufferedReader(new InputStreamReader(istream, "UTF-8"));
				textArea.read(rdr, null);
			} catch (IOException iox) {
				// A read failure appends two line breaks and the exception text to whatever the
				// area already holds.
				textArea.insert(eol, textArea.getText().length());
				textArea.insert(eol, textArea.getText().length());
				textArea.insert(iox.toString(), textArea.getText().length());
			}
		} finally {
			try {
				if (rdr != null)
					rdr.close();
			} catch (Exception ex) {
			}
		}
		sp.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		this.add(sp);
	}

	/**
	 * Single instance of the class.
	 */
	private static ChangeLogPanel instance = null;
	private static String lastChangeLogFile = "";

	/**
	 * Get the instance of this class.
	 * 
	 * @param file
	 *            The name of the changelog file.
	 * @return The ChangeLogPanel.
	 */
	public static ChangeLogPanel getInstance(String file) {
		// Rebuilt only when a different file name is asked for; the same name returns the cached
		// panel.
		if ((instance == null) || (!lastChangeLogFile.equals(file))) {
			lastChangeLogFile = file;
			instance = new ChangeLogPanel(file);
		}
		return instance;
	}
}
