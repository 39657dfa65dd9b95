package org.dalvibex.swing;

import java.awt.BorderLayout;
import java.awt.Dialog.ModalExclusionType;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Stack;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.dalvibex.props.PropIO;
import org.dalvibex.util.ConsolePipe;
import org.dalvibex.util.ConsoleReader;

/**
 * The program's console.  Once made (getInstance()), it captures
 * everything printed to System.out and System.err and keeps it in a
 * console window, which View &gt; Console Window brings up
 * (showConsole()).  The lines still go to the original streams as well.
 * <p>
 * Three settings govern what happens to a line:
 * <ul>
 * <li>using the console: the window pops up when a line arrives;</li>
 * <li>logging errors: the line is also appended to the error log file,
 * errors.log in the preferences directory;</li>
 * <li>disabled: the window does not pop up, whatever the first setting
 * says; used while a modal dialog is up.</li>
 * </ul>
 * The settings are static, and may be changed for a while between
 * saveState() and restoreState(); these pairs nest.
 * <p>
 * The window is only made when first needed (never when there is no
 * display).
 */
public class GUIConsole implements ConsoleReader
{
	/** Name of the error log file */
	private static final String ERROR_LOG = "errors.log";

	private static final int STDOUT = 1;
	private static final int STDERR = 2;

	private static GUIConsole instance = null;

	private static boolean usingConsole = false;
	private static boolean loggingErrors = false;
	private static boolean disabled = false;
	private static boolean debugModality = false;
	private static Stack<boolean[]> savedStates = new Stack<boolean[]>();

	/** The standard output in place before the streams were captured */
	private PrintStream terminal;
	private ConsolePipe outPipe = null;
	private ConsolePipe errPipe = null;
	private boolean closed = false;

	// made on the event thread when first needed
	private JTextArea text = null;
	private JFrame frame = null;

	private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private GUIConsole() {
		terminal = System.out;
		captureStreams();
	}

	public static synchronized GUIConsole getInstance() {
		if (instance == null)
			instance = new GUIConsole();
		return instance;
	}

	/**
	 * Sets whether the console window pops up when a line arrives.
	 */
	public static synchronized void setUsingConsole(boolean using) {
		usingConsole = using;
	}

	/**
	 * Sets whether lines are also written to the error log file.
	 */
	public static synchronized void setLoggingErrors(boolean logging) {
		loggingErrors = logging;
	}

	/**
	 * Stops the window popping up until the next restoreState().
	 */
	public static synchronized void disable() {
		disabled = true;
	}

	/**
	 * Saves the present settings, to be put back by restoreState().
	 */
	public static synchronized void saveState() {
		savedStates.push(new boolean[] {usingConsole, loggingErrors, disabled});
	}

	/**
	 * Puts back the settings of the matching saveState().
	 */
	public static synchronized void restoreState() {
		if (savedStates.isEmpty())
			return;
		boolean[] state = savedStates.pop();
		usingConsole = state[0];
		loggingErrors = state[1];
		disabled = state[2];
	}

	/**
	 * When on, the console window is left out of modal blocking, so it
	 * can be looked at and scrolled while a modal dialog is up.
	 */
	public static void setDebugModality(final boolean on) {
		synchronized (GUIConsole.class) {
			debugModality = on;
		}
		if (instance != null) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					instance.applyModality();
				}
			});
		}
	}

	/**
	 * Captures System.out and System.err, so that what is printed to them
	 * comes to the console.  Called again if a capture is lost.
	 */
	public synchronized void captureStreams() {
		if (closed)
			return;
		try {
			outPipe = new ConsolePipe(this, STDOUT);
			errPipe = new ConsolePipe(this, STDERR);
		} catch (IOException e) {
			terminal.println("Unable to capture output for the console: " + e);
		}
	}

	/**
	 * A line printed to System.out or System.err.
	 */
	public void println(String s) {
		if (s == null)
			return;
		terminal.println(s);
		println(s, true);
	}

	/**
	 * Adds a line to the console (and the error log if logging errors).
	 *
	 * @param msg the line
	 * @param show true if the line may pop up the console window (when
	 *            using the console and not disabled)
	 */
	public void println(final String msg, boolean show) {
		final boolean pop;
		boolean log;
		synchronized (GUIConsole.class) {
			pop = show && usingConsole && !disabled;
			log = loggingErrors;
		}
		if (log)
			writeLog(msg);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				append(msg);
				if (pop)
					openWindow(false);
			}
		});
	}

	/**
	 * Shows a fatal error: it is logged, and the console comes up with it.
	 */
	public void fatal(final String msg) {
		writeLog("Fatal: " + msg);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				append("Fatal: " + msg);
				openWindow(true);
			}
		});
	}

	/**
	 * Brings the console window up and to the front.
	 */
	public void showConsole() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				openWindow(true);
			}
		});
	}

	/**
	 * Gives System.out and System.err back and closes the window.
	 */
	public void close() {
		synchronized (this) {
			if (closed)
				return;
			closed = true;
		}
		if (outPipe != null)
			outPipe.close();
		if (errPipe != null)
			errPipe.close();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (frame != null)
					frame.dispose();
			}
		});
	}

	/** The text kept by the console, made when first needed (event thread) */
	private JTextArea getText() {
		if (text == null) {
			text = new JTextArea(24, 80);
			text.setEditable(false);
			text.setFont(new Font("Monospaced", Font.PLAIN, 12));
		}
		return text;
	}

	/** Appends a line to the text kept by the console (event thread) */
	private void append(String msg) {
		JTextArea t = getText();
		t.append(msg + "\n");
		t.setCaretPosition(t.getDocument().getLength());
	}

	/**
	 * Shows the window, making it first if need be (event thread).
	 *
	 * @param toFront true to bring it in front of the other windows
	 */
	private void openWindow(boolean toFront) {
		if (GraphicsEnvironment.isHeadless())
			return;
		if (frame == null) {
			frame = new JFrame("Console");
			frame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
			frame.getContentPane().add(new JScrollPane(getText()), BorderLayout.CENTER);
			frame.pack();
			applyModality();
			Utils.fixWindow(frame, true, true);
		}
		if (!frame.isVisible())
			frame.setVisible(true);
		if (toFront) {
			if ((frame.getExtendedState() & Frame.ICONIFIED) != 0)
				frame.setExtendedState(frame.getExtendedState() & ~Frame.ICONIFIED);
			frame.toFront();
		}
	}

	private void applyModality() {
		if (frame == null)
			return;
		boolean on;
		synchronized (GUIConsole.class) {
			on = debugModality;
		}
		frame.setModalExclusionType(on ? ModalExclusionType.APPLICATION_EXCLUDE
				: ModalExclusionType.NO_EXCLUDE);
	}

	/** Appends a line, with the time, to the error log file */
	private synchronized void writeLog(String msg) {
		String dir = PropIO.getPropertyDirectory();
		if (dir == null)
			dir = System.getProperty("user.home");
		PrintWriter out = null;
		try {
			out = new PrintWriter(new FileWriter(new File(dir, ERROR_LOG), true));
			out.println(timeFormat.format(new Date()) + " " + msg);
		} catch (IOException e) {
			terminal.println("Unable to write the error log: " + e);
		} finally {
			if (out != null)
				out.close();
		}
	}
}
