/*
 * Builds a non-modal About window with three tabs (program details with JVM version and memory
 * figures, system properties, and license text) and an OK button below them that hides and
 * disposes it. Memory is read once while the constructor runs, so the figures don't change while
 * the dialog stays open. The dialog starts hidden, so the caller must make it visible.
 */
package org.dalvibex.swing;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

public class AboutDialog extends JDialog
{
	////////////////////////////////////////////////////////////////////////////////
	// Creates the About dialog box.
	////////////////////////////////////////////////////////////////////////////////
	public AboutDialog(JFrame parent, String title, String programName, String author, String version, String copyright, Icon icon)
	{
		super(parent, title);

		// Built hidden and non-modal, so constructing it shows nothing and, once shown, it doesn't
		// block input to the parent frame.
		setVisible(false);
		setModal(false);

		// Create the main panel
		JPanel main = new JPanel(new BorderLayout());

		// Create the tabs
		JTabbedPane tabs = new JTabbedPane();

		// Create the about panel
		JPanel panel = BoxPanel.createVerticalBox();
		
		panel.add(Box.createVerticalStrut(5));
		JLabel label = new JLabel(programName, SwingConstants.CENTER);
		label.setFont(label.getFont().deriveFont(Font.BOLD, 24.0f));
		panel.add(new BoxAdapter(label));
		label = new JLabel(author, SwingConstants.CENTER);
		label.setFont(label.getFont().deriveFont(Font.PLAIN, 16.0f));
		panel.add(new BoxAdapter(label));
		label = new JLabel(version, SwingConstants.CENTER);
		label.setFont(label.getFont().deriveFont(Font.PLAIN));
		panel.add(new BoxAdapter(label));
		label = new JLabel(copyright, SwingConstants.CENTER);
		label.setFont(label.getFont().deriveFont(Font.PLAIN));
		panel.add(new BoxAdapter(label));
		panel.add(Box.createVerticalStrut(5));
		panel.add(Box.createVerticalGlue());
		if (icon != null)
		{
			label = new JLabel(icon, SwingConstants.CENTER);
			panel.add(new BoxAdapter(label));
			panel.add(Box.createVerticalStrut(5));
			panel.add(Box.createVerticalGlue());
		}
		label = new JLabel("Detected JVM Version " + Utils.getVMVersionString(), SwingConstants.CENTER);
		label.setFont(label.getFont().deriveFont(Font.PLAIN));
		panel.add(new BoxAdapter(label));
		
		// A collection is requested first so that freeMemory is read after garbage has had a
		// chance to be reclaimed.
		Runtime.getRuntime().gc();
		double mem = Runtime.getRuntime().freeMemory();
		label = new JLabel("Free Memory: " + memToString(mem), SwingConstants.CENTER);
		label.setFont(label.getFont().deriveFont(Font.PLAIN));
		panel.add(new BoxAdapter(label));
		
		mem = Runtime.getRuntime().totalMemory();
		label = new JLabel("Total Memory: " + memToString(mem), SwingConstants.CENTER);
		label.setFont(label.getFont().deriveFont(Font.PLAIN));
		panel.add(new BoxAdapter(label));

		tabs.addTab("About",null,panel,"About This Program");

		panel = new SysPropPanel();
		tabs.addTab("Properties", null, panel,"System Properties");

		// The width comes from the tab pane's preferred size at this point, after the About and
		// Properties tabs are added.
		panel = new LicensePanel(copyright, tabs.getPreferredSize().width);
		tabs.addTab("License", null, panel, "Software License");

		tabs.setSelectedIndex(0);

		// Set up the main panel
		main.add(tabs, BorderLayout.CENTER);

		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AboutDialog.this.setVisible(false);
				// The dialog is hidden before it is disposed, which releases its window resources.
				AboutDialog.this.dispose();
			}
		});
		panel = new ButtonPanel(ok);
		panel.setBorder(BorderFactory.createRaisedBevelBorder());
		main.add(panel,BorderLayout.SOUTH);

		setContentPane(main);
		// Sizes the dialog from its contents' preferred sizes, so it must come after the content
		// pane is set.
		pack();

		// Center the window on the screen
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		Utils.centerWindow(this);

	}

	/**
	 * Always prints two decimals and at least one integer digit; for example, 1536.5 becomes
	 * "1536.50".
	 */
	private DecimalFormat dfmt = new DecimalFormat("####0.00");

	/**
	 * Values above 1048576 bytes are shown in Mb and the rest in Kb; for example, 3145728 gives
	 * "3.00Mb" and 512000 gives "500.00Kb", while exactly 1048576 gives "1024.00Kb".
	 */
	private String memToString(double mem) {
		if (mem > (1024 * 1024)) {
			mem /= (1024 * 1024);
			return dfmt.format(mem) + "Mb";
		} else {
			mem /= 1024;
			return dfmt.format(mem) + "Kb";
		}
		
	}
	
}
