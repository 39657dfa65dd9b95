/*
 * Builds a modal, tabbed About dialog with five tabs: credits and runtime details, license, a
 * sorted table of JVM system properties, a change log, and a table of installed and latest
 * versions of updatable components. The constructor fills the About tab first, then builds the
 * other tabs, then packs and centres the window. While the dialog is open it is registered as a
 * progress listener on UpdatableComponentStatus. statusUpdated reads that shared status to refresh
 * the text, progress bar, update button and the version table's remote columns. The OK button
 * unregisters the listener before disposing.
 */
package org.talsalor.scoring;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.dalvibex.swing.BoxAdapter;
import org.dalvibex.swing.ChangeLogPanel;
import org.dalvibex.swing.Utils;
import org.dalvibex.util.FontFactory;
import org.talsalor.Version;

/**
 * Modal dialog box managing credits, system properties and software version numbers.
 */
public class AboutPanel extends JDialog
		implements UpdatableComponentEvent {
	
	public static final String LOGO = Version.getLogoFile ();
	/**
	 * Shared by every instance; the constructor creates each font only while it is still null, so
	 * later dialogs reuse the first ones.
	 */
	public	static	Font boldFont = null;
	public	static	Font normalFont = null;
	public	static	Font bigFont = null;

	/**
	 * Holds the system-property table after getPropPanel, then is replaced by the versions table
	 * in getVersionsPanel; statusUpdated relies on it being the versions table (columns 1 and 5 to
	 * 7).
	 */
	private	JTable	compTable = null;
	/**
	 * Shows the status text (status index 0) and is also the lock object that serialises
	 * statusUpdated calls.
	 */
	private JTextArea updateStatus = new JTextArea();
	private	JButton updateButton = new JButton("Check for updates");
	private	JProgressBar updateProgressBar = new JProgressBar();

	/**
	 * Appends "label value" for a system property to buf, or nothing when the property is absent;
	 * two spaces separate entries only once buf is non-empty, so the first entry has no leading
	 * gap.
	 */
	private	void appendProperty (String label, String prop, StringBuffer buf)
	{
		StringBuffer str = new StringBuffer( 80 );
		String		 val = System.getProperty( prop );
		if (val == null) return;
		if (buf.length() > 0) buf.append ("  ");
		buf.append (label);
		buf.append (val);
	}
	
	/**
	 * Wraps a component in a BoxAdapter set to stretch horizontally, so each centred label spans
	 * the vertical box's width.
	 */
	private	final BoxAdapter getAdapter (JComponent c)
	{
		BoxAdapter ba = new BoxAdapter ();
		ba.add(c);
		ba.setStretchHorizontal(true);
		return ba;
	}
	
	public AboutPanel (JFrame parent)
	{		
		super (parent, "About The DI Scoring Program");
		setVisible(false);
		setModal(true);

		JPanel  main = new JPanel(new BorderLayout());
		JPanel  about = new JPanel(new BorderLayout());
		JPanel  p = new JPanel();
		JLabel	l = null;
		JButton b = null;
		BoxAdapter ba = null;

		p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
		
		// Lazy initialisation of the shared static fonts; a null check per font lets a caller
		// preset any one of them beforehand.
		if (boldFont == null)
			boldFont = FontFactory.getFont ("SansSerif", Font.BOLD, 12);
		if (normalFont == null)
			normalFont = FontFactory.getFont ("SansSerif", Font.PLAIN, 12);
		if (bigFont == null)
			bigFont = FontFactory.getFont ("SansSerif", Font.BOLD, 18);
		
		// About --------------------------------------------------------------
			
		p.add(Box.createVerticalGlue());
		p.add(Box.createVerticalStrut(5));
		
		l = new JLabel ("Destination Imagination Scoring Program", JLabel.CENTER);
		l.setFont(bigFont);
		p.add(getAdapter (l));
		p.add(Box.createVerticalStrut(5));
		
		l = new JLabel (
			"<html><p align=center><b>By Sam Porter, Tom Reyes, Nick Harlow & Dale Winfield" +
			"<br>Documentation: Rosa Kettle, Paul Ostrow & Glen Marsh" +
			"<br>Testing and Challenge coding: Nora Ferris & Owen Pratt" +
			"<br>Original concept by Carl Whitby" +
			"<br>Contact: contact@mail.example</b></p></html>",
			JLabel.CENTER
		);
		l.setFont(boldFont);
		p.add(getAdapter (l));
		p.add(Box.createVerticalStrut(5));
		
		l = new JLabel ("Version: " + Version.getDispVersion() +
						"    Date: " + Version.getReleaseDate(),
						JLabel.CENTER);
		l.setFont(boldFont);
		p.add(getAdapter (l));
		p.add(Box.createVerticalStrut(5));
		
		l = new JLabel (
			"<html><p align=center>Copyright \u00A9 Tom Reyes, Sam Porter, Nick Harlow, Dale Winfield," +
			"<br>Rosa Kettle, Paul Ostrow and Glen Marsh" +
			"<br>1997, 1999-2026, All Rights Reserved</p></html>",
			JLabel.CENTER
		);
		l.setFont(normalFont);
		p.add(getAdapter (l));
		p.add(Box.createVerticalStrut(10));
		
		// The logo row and its spacing are added only when the image loads; otherwise the layout
		// simply skips it.
		Icon icon = Utils.loadImageIcon (LOGO);
		if (icon != null) {
			l = new JLabel (icon, JLabel.CENTER);
			p.add(getAdapter (l));
			p.add(Box.createVerticalStrut(10));
		}
		
		l = new JLabel ("For: " + Version.getReleasePurpose(), JLabel.CENTER);
		l.setFont(normalFont);
		p.add(getAdapter (l));
		p.add(Box.createVerticalStrut(10));
		
		l = new JLabel ("Detected JVM Version " + Utils.getVMVersionString(), JLabel.CENTER);
		l.setFont(normalFont);
		p.add(getAdapter (l));
		p.add(Box.createVerticalStrut(5));
		
		StringBuffer   myLabel = new StringBuffer( 80 );
		
		appendProperty ("O/S: ",  "os.name", myLabel);
		appendProperty ("Arch: ", "os.arch", myLabel);
		appendProperty ("Ver: ",  "os.version", myLabel);
		l = new JLabel (myLabel.toString(), JLabel.CENTER);
		l.setFont(normalFont);
		p.add(getAdapter (l));
		p.add(Box.createVerticalStrut(5));
		
		myLabel = new StringBuffer (80);
		appendProperty ("Java: ",   "java.version", myLabel);
		appendProperty ("Vendor: ", "java.vendor", myLabel);
		l = new JLabel (myLabel.toString(), JLabel.CENTER);
		l.setFont(normalFont);
		p.add(getAdapter (l));
		p.add(Box.createVerticalStrut(5));
		
		myLabel = new StringBuffer( "Free Memory:  ");
		// A garbage collection is requested first so the free-memory figure reflects reclaimable
		// space as well as unused space.
		Runtime.getRuntime().gc();
		long memAvail = Runtime.getRuntime().freeMemory();
		DecimalFormat dfmt = new DecimalFormat ("####0.00");
		// Values above 1 MiB are shown in megabytes, others in kilobytes, with two decimals from
		// "####0.00"; e.g. 3,145,728 bytes gives 3.00Mb and 524,288 bytes gives 512.00K.
		if (memAvail > (1024 * 1024)) {
			double dval = (double)memAvail / (1024. * 1024.);
			myLabel.append (dfmt.format(dval));
			myLabel.append ("Mb");
		}
		else {
			double dval = (double)memAvail / 1024.;
			myLabel.append (dfmt.format(dval));
			myLabel.append ("K");
		}
		l = new JLabel (myLabel.toString(), JLabel.CENTER);
		l.setFont(normalFont);
		p.add(getAdapter (l));
		
		myLabel = new StringBuffer( "Total Memory:  ");
		long memTotal = Runtime.getRuntime().totalMemory();
		// Same formatting as free memory, applied to the heap size currently reserved by the JVM.
		if (memTotal > (1024 * 1024)) {
			double dval = (double)memTotal / (1024. * 1024.);
			myLabel.append (dfmt.format(dval));
			myLabel.append ("Mb");
		}
		else {
			double dval = (double)memTotal / 1024.;
			myLabel.append (dfmt.format(dval));
			myLabel.append ("K");
		}
		l = new JLabel (myLabel.toString(), JLabel.CENTER);
		l.setFont(normalFont);
		p.add(getAdapter (l));
		p.add(Box.createVerticalStrut(5));
		p.add(Box.createVerticalGlue());

		about.add (p, BorderLayout.CENTER);

		// Controls ------------------------------------------------------------
		
		p = new JPanel(new FlowLayout());

		b = new JButton ("OK");
		b.setActionCommand ("ok");
		
		// Capture "this" to be used by anonymous class events. 
		final	UpdatableComponentEvent aue = this;

		// Closing through OK unregisters the listener added in getVersionsPanel before hiding and
		// disposing, so status updates stop reaching this dialog.
		b.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent e) {
				UpdatableComponentStatus.removeProgressListener(aue);
				setVisible(false);
				dispose();
			}
		});
		p.add(b);
		// Making OK the default button lets Enter close the dialog.
		getRootPane().setDefaultButton(b);
		p.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

		main.add(p, BorderLayout.SOUTH);

		// Display ----------------------------------------------------------------
		JTabbedPane tabs = new JTabbedPane ();
		// getPropPanel must run before getVersionsPanel, because both assign compTable and
		// statusUpdated must find the versions table there.
		JComponent sysPanel = getPropPanel ();
		
		JComponent clPanel = ChangeLogPanel.getInstance (Version.getChangeLogFile());
		
		JComponent versionsPanel = getVersionsPanel();
		
		// The other tabs take the About panel's preferred size, so pack sizes the dialog to the
		// About content rather than to the longer tables.
		sysPanel.setPreferredSize (about.getPreferredSize());
		clPanel.setPreferredSize (about.getPreferredSize());
		versionsPanel.setPreferredSize (about.getPreferredSize());
		
		tabs.addTab ("About", null, about, "About This Program");
		tabs.addTab ("License", null, LicenseDialog.getLicensePanel(), "Software License");
		tabs.addTab ("System", null, sysPanel, "System Properties");
		tabs.addTab ("Changes", null, clPanel, "Change Log");
		tabs.addTab ("Versions", null, versionsPanel, "Component Versions");
		tabs.setSelectedIndex(0);
		
		main.add(tabs, BorderLayout.CENTER);
		setContentPane (main);

		// pack fixes the window size before checkWindow and centerWindow position it, since
		// centring depends on the final size.
		pack();
		DiniUtils.checkWindow (this);
		Utils.centerWindow(this);
		b.requestFocus();
	}

    /**
     * Column headings for the system-property table, filled as a side effect of initTableData.
     */
    protected	Vector		colNames = null;

	private JComponent getPropPanel() {
		// Java evaluates arguments left to right, so initTableData fills colNames before the
		// colNames argument is read; swapping them would pass null headings.
		compTable = new JTable(initTableData(), colNames);
		JScrollPane sp = new JScrollPane(compTable);
		TableColumnModel model = compTable.getColumnModel();
		TableColumn column = model.getColumn(0);
		column.setPreferredWidth(200);
		column = model.getColumn(1);
		column.setPreferredWidth(350);
		// Resizing one column adjusts only those to its right, keeping the 200/350 starting split
		// otherwise.
		compTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		return	sp;
	}


	/**
	 * Returns one two-element row (name, value) per system property, sorted by name, for the
	 * JTable constructor; it also resets colNames.
	 */
	private Vector initTableData() {
		Vector	props = new Vector();
		Properties p = System.getProperties();
		Iterator iter = p.keySet().iterator();
		while (iter.hasNext()) {
			String name = (String)iter.next();
			String value = System.getProperty(name);
			SysProp sp = new SysProp(name, value);
			props.add(sp);
		}
		// Sorting uses SysProp.compareTo, so rows appear in case-sensitive String order of
		// property names.
		Collections.sort(props);
		iter = props.iterator();
		Vector	tableData = new Vector();
		while (iter.hasNext()) {
			SysProp sp = (SysProp)iter.next();
			Vector v = new Vector();
			v.add(sp.name);
			v.add(sp.value);
			tableData.add(v);
		}
		colNames = new Vector();
		colNames.add("Property");
		colNames.add("Value");
		return tableData;
	}


	/**
	 * Pairs a property name with its value so the list can be sorted by name before conversion
	 * into table rows.
	 */
	protected class SysProp implements Comparable {
		public	String name;
		public	Object value;
		
		public SysProp(String name, Object value) {
			this.name = name;
			this.value = value;
		}
		
		/**
		 * Orders by name with String.compareTo, so upper-case names sort before lower-case ones.
		 */
		public int compareTo(Object o) {
			if (!(o instanceof SysProp)) {
				return 0;
			}
			SysProp sp = (SysProp)o;
			return this.name.compareTo(sp.name);
		}
		
		public boolean equals(Object o) {
			return false;
		}
	}

	/**
	 * Generates a panel with component versions and checksums.
	 * @return a component that displays the installed and latest versions of the updatable components.
	 */
	private	JComponent getVersionsPanel() {
		// This local list of eight headings shadows the colNames field, which keeps the
		// property-table headings.
		Vector<String> colNames = new Vector<String>();
		Vector<Vector<String>> problemData = new Vector<Vector<String>>();
		Map<String, UpdatableComponent> allComps = UpdatableComponentManager.getAllComponents();
		// various columns that can get hidden
		boolean[] hidableColumns = new boolean[]{false, false, false, true, true, // local columns
				false, true, true};                // remote columns
		// Create outside container
		JPanel outsideContainer = new JPanel();
		outsideContainer.setLayout(new BoxLayout(outsideContainer, BoxLayout.Y_AXIS));
		outsideContainer.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// Create Update Status Area
		JPanel updateOptionsPanel = new JPanel();
		updateOptionsPanel.setLayout(new BoxLayout(updateOptionsPanel, BoxLayout.X_AXIS));
		updateOptionsPanel.setBackground(Color.white);
		updateOptionsPanel.setBorder(new CompoundBorder(BorderFactory.createLineBorder(Color.black),
				BorderFactory.createEmptyBorder(30, 10, 30, 10)));
		// create the "check for updates" button
		updateOptionsPanel.add(updateButton);
		// Each click creates and starts a new UpdatableComponentManager; statusUpdated disables
		// this button while the status at index 3 reports true.
		updateButton.setActionCommand("ok");
		updateButton.addActionListener(new ActionListener () {
			public void actionPerformed(ActionEvent e) {
				new UpdatableComponentManager().start();
			}
		});
		// create the "update status" text area
		JPanel statusArea = new JPanel();
		statusArea.setLayout(new BoxLayout(statusArea, BoxLayout.Y_AXIS));
		statusArea.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		statusArea.setBackground(Color.white);
		updateStatus.setLineWrap(true);
		// The instance is discarded at once; afterwards only the static get and listener methods
		// of UpdatableComponentStatus are used.
		new UpdatableComponentStatus();
		// The initial text comes from the status value at index 0, before any listener callback
		// arrives.
		updateStatus.setText((String)UpdatableComponentStatus.get(0));
		statusArea.add(updateStatus);
		// create update progress bar
		statusArea.add(updateProgressBar);
		// add all update stuff
		updateOptionsPanel.add(statusArea);
		updateOptionsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		// define how the update area looks
		outsideContainer.add(updateOptionsPanel);
		// Add a padding
		outsideContainer.add(Box.createRigidArea(new Dimension(0, 5)));
		// Create column heading
		colNames.add("Type");
		colNames.add("Description");
		colNames.add("Installed Version");
		colNames.add("Installed Update Date");
		colNames.add("Installed Checksum");
		colNames.add("Latest Version");
		colNames.add("Latest Update Date");
		colNames.add("Latest Checksum");
		// Fill Table and add to outside Container
		ArrayList<UpdatableComponent> comps = new ArrayList<UpdatableComponent>(allComps.values());
		// Sort in the correct order
		Collections.sort(comps);
		// Write as lines as rows
		for (UpdatableComponent ua : comps) {
			// Row order must match colNames: type, description, three installed fields, then three
			// latest fields at indices 5 to 7, which statusUpdated overwrites later.
			Vector<String> rowData = new Vector<String>();
			// put just the file type, unless it's a challenge
			if (ua.getComponentType().equals(UpdatableComponent.CHALLENGE)) {
				// Challenge rows get a "TC " prefix for the team subtype and "IC " for any other
				// subtype, e.g. "TC " plus the type name.
				rowData.add((ua.getComponentSubType() == UpdatableComponent.TEAM_CHALLENGE ? "TC " : "IC ")
						+ ua.getComponentTypeName());
			} else {
				rowData.add(ua.getComponentTypeName());
			}
			rowData.add(ua.getName());
			rowData.add(ua.getLocalComponent().getVersion());
			rowData.add(ua.getLocalComponent().getUpdateDate());
			rowData.add(ua.getLocalComponent().getChecksum());
			// Add information about the remote component
			rowData.add(ua.getRemoteComponentsVersionAsString());
			rowData.add(ua.getRemoteComponentsUpdateDateAsString());
			rowData.add(ua.getRemoteComponentsChecksumAsString());
			problemData.add(rowData);
		}
		// Create table
		compTable = new JTable(problemData, colNames);
		// load column model for manipulating
		TableColumnModel tcm = compTable.getColumnModel();
		// The average column width is taken before any column is hidden and is reused when columns
		// are shown again; e.g. a total of 600 over 8 columns gives 75.
		int columnWidth = tcm.getTotalColumnWidth() / compTable.getColumnCount();
		// Hide some columns by default
		for (int i = 0; i < compTable.getColumnCount(); i++) {
			// hidableColumns has one flag per heading; indices 3, 4, 6 and 7 (installed date and
			// checksum, latest date and checksum) collapse to width 0 by default.
			if (hidableColumns[i]) {
				// Hide column
				TableColumn tc = tcm.getColumn(i);
				tc.setMinWidth(0);
				tc.setMaxWidth(0);
				tc.setPreferredWidth(0);
			}
		}
		// Add Horizontal Scroller
		JScrollPane sp = new JScrollPane(compTable);
		sp.setAlignmentX(Component.LEFT_ALIGNMENT);
		outsideContainer.add(sp);
		// Add control to activate larger column view - off by default
		JCheckBox showDetailsCB = new JCheckBox("Show more details");
		showDetailsCB.setAlignmentX(Component.LEFT_ALIGNMENT);
		outsideContainer.add(showDetailsCB);
		showDetailsCB.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Checked, the hidden columns regain an unlimited maximum and the saved average
				// width; unchecked, they collapse to zero width again, exactly as at start-up.
				if (showDetailsCB.isSelected()) {
					// Show more columns with unlimited maximum size
					for (int i = 0; i < compTable.getColumnCount(); i++) {
						if (hidableColumns[i]) {
							TableColumn tc = tcm.getColumn(i);
							tc.setMinWidth(0);
							tc.setMaxWidth(Integer.MAX_VALUE);
							tc.setPreferredWidth(columnWidth);
						}
					}
				} else {
					// Hide some columns by default
					for (int i = 0; i < compTable.getColumnCount(); i++) {
						if (hidableColumns[i]) {
							// Hide column
							TableColumn tc = tcm.getColumn(i);
							tc.setMinWidth(0);
							tc.setMaxWidth(0);
							tc.setPreferredWidth(0);
						}
					}
				}
			}
		});
		// Activate Status updates
		UpdatableComponentStatus.addProgressListener(this);
		// Calling statusUpdated right after registering brings the panel up to date with any
		// status that changed before registration.
		statusUpdated();
		return outsideContainer;
	}



	/**
	 * Listener callback: index 0 is the text, 1 the progress value, 2 the maximum, 3 a busy flag,
	 * and 4 a component whose remote details have just arrived (or null).
	 */
	public void statusUpdated() {
		synchronized (updateStatus) {
			updateStatus.setText((String) UpdatableComponentStatus.get(0));
			// A negative maximum while busy means the total is unknown, so the bar shows
			// indeterminate motion instead of a value.
			if (((Integer)UpdatableComponentStatus.get(2)).intValue() < 0 &&
				((Boolean)UpdatableComponentStatus.get(3)).booleanValue()) {
				updateProgressBar.setIndeterminate(true);
			} else {
				updateProgressBar.setIndeterminate(false);
				updateProgressBar.setMaximum((Integer) UpdatableComponentStatus.get(2));
				updateProgressBar.setValue((Integer) UpdatableComponentStatus.get(1));
			}
			// While busy the update button is disabled, so a second check cannot be started, and
			// the progress bar is enabled; when idle the reverse holds.
			if (((Boolean)UpdatableComponentStatus.get(3)).booleanValue()) {
				updateButton.setEnabled(false);
				updateProgressBar.setEnabled(true);
			} else {
				updateButton.setEnabled(true);
				updateProgressBar.setEnabled(false);
			}
			UpdatableComponent uc = (UpdatableComponent) UpdatableComponentStatus.get(4);
			if (uc != null) {
				// information about remote version has been retrieved - show it in the table
				for (int row = 0; row < compTable.getRowCount(); row++) {
					// Rows are matched by description (column 1) against the component's name, and
					// every matching row gets the latest version, date and checksum in columns 5
					// to 7.
					if (compTable.getValueAt(row, 1).equals(uc.getName())) {
						compTable.setValueAt(uc.getRemoteComponentsVersionAsString(), row, 5);
						compTable.setValueAt(uc.getRemoteComponentsUpdateDateAsString(), row, 6);
						compTable.setValueAt(uc.getRemoteComponentsChecksumAsString(), row, 7);
					}
				}
			}
		}
		// brief pause after each status update
		try {
			Thread.currentThread();
			// The 10 ms pause happens after the lock is released and any interruption is ignored,
			// so a failed sleep never stops the update.
			Thread.sleep(10);
		} catch (Exception e) {

		}
	}

}
