/*
 * Opens help in one of two ways, sharing static state between them. getHelp() starts the system
 * browser on the help index from a worker thread and shows a brief non-modal notice that closes
 * itself. getHelp(page) shows a single shared frame holding an HtmlPanel with File and Go menus.
 * Later calls to getHelp(page) reuse that frame and only reset its page.
 */
package org.talsalor.scoring;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.CompoundBorder;

import org.dalvibex.swing.ButtonPanel;
import org.dalvibex.swing.Catcher;
import org.dalvibex.swing.HtmlPanel;
import org.dalvibex.swing.PatchedHTMLEditorKit;
import org.dalvibex.swing.Utils;
import org.dalvibex.util.SysUtils;

public class HelpFrame extends JFrame implements ActionListener {
	
	public static HelpFrame me = null;
	public static HtmlPanel html = null;
	public static final String INDEX_FILE="index.htm";
	public static String index_file = null;
	/**
	 * Builds the index path from the help location, the platform separator and index.htm, and
	 * caches it in index_file so it is built only once.
	 */
	private static final String getIndexFile()  {
		if (index_file == null)
			index_file = DiniUtils.getHelpFileLocation() + System.getProperty("file.separator") + INDEX_FILE;
		return index_file;
	}
	
	private HelpFrame() {
		super("DINI Help");
		setVisible(false);
		setContentPane(new HtmlPanel(getIndexFile()));
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				setVisible(false);
			}
		});
		pack();
		DiniUtils.checkWindow(this);
	}

	private static JDialog lwin = null;
	private static Timer timer = null;
	
	private static void showHelpLoadingWindow() {
		// If the notice is already on screen it is not shown again. The dialog is built only on
		// the first call and reused after that.
		if (lwin != null && lwin.isVisible()) return;
		if (lwin == null) {
			lwin = new JDialog((JFrame)null, "Loading help");
			lwin.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent w) {
					lwin.setVisible(false);
				}
			});
			lwin.setVisible(false);
			lwin.setModal(false);
			JPanel p = new JPanel(new BorderLayout());
			JLabel l = new JLabel("Launching default browser for help display", SwingUtilities.CENTER);
			l.setBorder(new CompoundBorder(
				BorderFactory.createEtchedBorder(),
				BorderFactory.createEmptyBorder(20, 20, 20, 20)));
			JButton dismiss = new JButton("Close");
			dismiss.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					lwin.dispose();
				}
			});
			ButtonPanel bp = new ButtonPanel();
			bp.addButton(dismiss);
			bp.setBorder(new CompoundBorder(
				BorderFactory.createEtchedBorder(),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
			p.add(l, BorderLayout.CENTER);
			p.add(bp, BorderLayout.SOUTH);
			lwin.setContentPane(p);
			lwin.pack();
			Utils.centerWindow(lwin);
		}
		try {
			// Shows the notice on the event thread and waits until that is done. The worker thread
			// in getHelp is the caller here.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					lwin.setVisible(true);
					// The repeat delay of 0 is never used, because repeats are turned off. The
					// timer fires once, 15000 ms after restart, and disposes the notice. Each call
					// creates a new timer.
					timer = new Timer(0, new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							lwin.dispose();
						}
					});
					timer.setRepeats(false);
					timer.setInitialDelay(15000);
					timer.restart();
				}
			});
		} catch (Exception e) {
			Catcher.getInstance().showDialog(e);
		}
	}
	
	public static void getHelp() {
		final File f = new File(getIndexFile());
		// When the index file is missing, only a warning is shown and no worker thread is started.
		if (!f.exists()) {
			Utils.showWarningMessage("Help file: " + getIndexFile() + " does not exist.");
			return;
		}
		Thread t = new Thread(new Runnable() {
			public void run() {
				File f = new File(getIndexFile());
				showHelpLoadingWindow();
				SysUtils.launchBrowser(f);
			}
		});
		t.start();
		try {
			// The caller pauses for two seconds after starting the worker. An interruption during
			// the pause is ignored.
			Thread.currentThread().sleep(2000);
		} catch (Exception e1) {}
	}
	
	public static HelpFrame getHelp(String page) {
		// Only the first call builds the frame and its menus. Later calls just reset the existing
		// panel to the new page.
		if (me == null) {
			PatchedHTMLEditorKit.registerMe();
			me = new HelpFrame();
			html = new HtmlPanel(page);
			me.setContentPane(html);
			me.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					me.setVisible(false);
				}
			});
			JMenuBar mbar = new JMenuBar();
			JMenu m = new JMenu("File");
			m.setMnemonic('F');
			mbar.add(m);
			JMenuItem item = new JMenuItem("Close");
			item.setActionCommand("close");
			item.addActionListener(me);
			m.add(item);
			m = new JMenu("Go");
			m.setMnemonic('G');
			mbar.add(m);
			item = new JMenuItem("Back");
			item.setActionCommand("back");
			// Back and Contents send the commands back and contents to the HtmlPanel. Close goes
			// to this frame's actionPerformed instead.
			item.addActionListener(html);
			m.add(item);
			item = new JMenuItem("Contents");
			item.setActionCommand("contents");
			item.addActionListener(html);
			m.add(item);
			me.setJMenuBar(mbar);
		} else {
			html.reset(page);
		}
		// Every call repacks the frame, runs the window check, restores it if minimised, and
		// brings it to the front.
		me.pack();
		DiniUtils.checkWindow(me);
		Utils.deiconify(me);
		me.show();
		me.toFront();
		me.requestFocus();
		return me;
	}
	
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		// Only close is handled; any other command is ignored.
		if (cmd.equals("close")) {
			setVisible(false);
			return;
		}
	}
}
