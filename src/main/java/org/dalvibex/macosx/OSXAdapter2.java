/*
 * Each setter registers an anonymous java.awt.desktop handler with the shared Desktop, and that
 * handler calls the given Method on the target through the private invoke helper. The About and
 * Preferences handlers only make that call. The Quit handler makes the call and then lets the quit
 * go ahead.
 */
package org.dalvibex.macosx;

import java.awt.Desktop;
import java.awt.desktop.AboutEvent;
import java.awt.desktop.AboutHandler;
import java.awt.desktop.OpenFilesEvent;
import java.awt.desktop.OpenFilesHandler;
import java.awt.desktop.PreferencesEvent;
import java.awt.desktop.PreferencesHandler;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;
import java.io.File;
import java.lang.reflect.Method;

/**
 * Hooks the application's About, Quit, Preferences and Open File
 * handlers into the Mac OS X application menu through java.awt.Desktop
 * (Java 9 and later).
 */
public class OSXAdapter2
{
	public static void setAboutHandler(final Object target, final Method m) {
		Desktop.getDesktop().setAboutHandler(new AboutHandler() {
			public void handleAbout(AboutEvent e) {
				invoke(target, m);
			}
		});
	}

	public static void setQuitHandler(final Object target, final Method m) {
		Desktop.getDesktop().setQuitHandler(new QuitHandler() {
			public void handleQuitRequestWith(QuitEvent e, QuitResponse response) {
				invoke(target, m);
				// This runs only after the target method has returned. It runs even if that method
				// threw, because invoke catches the exception.
				response.performQuit();
			}
		});
	}

	public static void setPreferencesHandler(final Object target, final Method m) {
		Desktop.getDesktop().setPreferencesHandler(new PreferencesHandler() {
			public void handlePreferences(PreferencesEvent e) {
				invoke(target, m);
			}
		});
	}

	/**
	 * The handler is called once for each file to open.
	 */
	public static void setFileHandler(final Object target, final Method m) {
		Desktop.getDesktop().setOpenFileHandler(new OpenFilesHandler() {
			public void openFiles(OpenFilesEvent e) {
				for (File f : e.getFiles()) {
					// Each File is the only argument, so m must take one parameter that a File can
					// be passed to.
					invoke(target, m, f);
				}
			}
		});
	}

	/**
	 * With no extra arguments the varargs array is empty, so m must take no parameters. Any
	 * failure, including one thrown inside m, is printed and not rethrown.
	 */
	private static void invoke(Object target, Method m, Object... args) {
		try {
			m.invoke(target, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
