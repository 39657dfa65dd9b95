/*
 * Shows text in one shared, non-modal dialog with a wrapped, non-editable text area and a Close
 * button. The dialog and text area are created on the first showMessage call and reused after
 * that. Closing only hides the dialog, so later calls refill and reshow the same window.
 */
package org.dalvibex.swing;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class TextDisplay
{
	/**
	 * Both fields stay null until init runs; closeWindow checks dialog for null so that it can be
	 * called before any message has been shown.
	 */
	private static JDialog dialog = null;
	private static JTextArea textArea = null;

	private TextDisplay()
	{
	}

	private static void init()
	{
		dialog = new JDialog((JFrame) null, "TextDisplay");
		dialog.setModal(false);
		dialog.setVisible(false);
		textArea = new JTextArea(20, 60);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setEditable(false);
		JScrollPane sp = new JScrollPane(textArea);
		sp.setVerticalScrollBarPolicy(
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(sp, BorderLayout.CENTER);
		JButton btn = new JButton("Close");
		// Hides rather than disposes, so the shared dialog survives for the next showMessage.
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				dialog.setVisible(false);
			}
		});
		ButtonPanel bp = new ButtonPanel();
		bp.add(btn);
		panel.add(bp, BorderLayout.SOUTH);
		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e)
			{
				dialog.setVisible(false);
			}
		});

		dialog.setContentPane(panel);
	}

	public static void showMessage(String title, String msg)
	{
		if (dialog == null)
			init();
		// Hiding first, then packing and centering, resizes the dialog to fit the new text before
		// it reappears.
		dialog.setVisible(false);
		dialog.setTitle(title);
		textArea.setText(msg);
		dialog.pack();
		Utils.centerWindow(dialog);
		dialog.setVisible(true);
	}

	public static void closeWindow()
	{
		if (dialog != null && dialog.isVisible())
			dialog.setVisible(false);
	}

	public static void main(String[] args)
	{
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < 40; i += 1)
		{
			buf.append("Line ");
			buf.append(i);
			buf.append(":  The quick brown fox jumps over the lazy dog.");
			buf.append('\n');
		}
		TextDisplay.showMessage("TestDisplay", buf.toString());
		// Polls every 100 ms and exits the VM once the dialog has been hidden, either by Close or
		// by the window's close box.
		while (true)
		{
			if (! dialog.isVisible())
				System.exit(0);
			try
			{
				Thread.currentThread().sleep(100);
			}
			catch (Exception e)
			{
			}
		}
	}
}
