package org.talsalor.scoring;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.KeyStroke;

import org.dalvibex.swing.Catcher;
import org.dalvibex.swing.MainAction;
import org.dalvibex.swing.Utils;

/**
 * The action behind a menu item of the scoring program's menu bars, and
 * behind the tool bar button made from the same item. Subclasses supply
 * {@link #menuAction(ActionEvent)}, which runs whenever the menu item, its
 * tool bar button or its accelerator key is used. While it runs, the window
 * that owns the menu shows a busy cursor; anything it throws is reported
 * with the {@link Catcher} dialog.
 */
public abstract class MenuAction extends MainAction {

	/** The window that owns the menu, or null if it is not known yet */
	private JFrame owner;

	/**
	 * @param owner the window that owns the menu (may be null)
	 * @param menuName the name used in the menu item and tool bar button
	 */
	public MenuAction(JFrame owner, String menuName) {
		super(menuName);
		this.owner = owner;
	}

	/**
	 * @param owner the window that owns the menu (may be null)
	 * @param menuName the name used in the menu item and tool bar button
	 * @param code the accelerator key code, used with control (Command on the Mac)
	 */
	public MenuAction(JFrame owner, String menuName, int code) {
		super(menuName, code);
		this.owner = owner;
	}

	/**
	 * @param owner the window that owns the menu (may be null)
	 * @param menuName the name used in the menu item
	 * @param icon the icon (or the name of the icon file) for the tool bar button
	 * @param toolName the name used for the tool bar button
	 * @param tipText the tool tip text
	 */
	public MenuAction(JFrame owner, String menuName, Object icon, String toolName, String tipText) {
		super(menuName, icon, toolName, tipText);
		this.owner = owner;
	}

	/**
	 * @param owner the window that owns the menu (may be null)
	 * @param menuName the name used in the menu item
	 * @param icon the icon (or the name of the icon file) for the tool bar button
	 * @param toolName the name used for the tool bar button
	 * @param tipText the tool tip text
	 * @param code the accelerator key code, used with control (Command on the Mac)
	 */
	public MenuAction(JFrame owner, String menuName, Object icon, String toolName, String tipText, int code) {
		super(menuName, icon, toolName, tipText, code);
		this.owner = owner;
	}

	/**
	 * @param owner the window that owns the menu (may be null)
	 * @param menuName the name used in the menu item
	 * @param icon the icon (or the name of the icon file) for the tool bar button
	 * @param toolName the name used for the tool bar button
	 * @param tipText the tool tip text
	 * @param key the accelerator key for the menu item
	 */
	public MenuAction(JFrame owner, String menuName, Object icon, String toolName, String tipText, KeyStroke key) {
		super(menuName, icon, toolName, tipText, key);
		this.owner = owner;
	}

	/**
	 * What the menu item does.
	 *
	 * @param e the event from the menu item, tool bar button or key
	 */
	public abstract void menuAction(ActionEvent e);

	/**
	 * Runs {@link #menuAction(ActionEvent)} with a busy cursor on the owning
	 * window, reporting anything thrown with the {@link Catcher} dialog.
	 */
	public void doAction(ActionEvent e) {
		if (owner != null) {
			Utils.setBusyCursor(owner);
		}
		try {
			menuAction(e);
		} catch (Throwable t) {
			Catcher.getInstance().showDialog(t);
		} finally {
			if (owner != null) {
				Utils.resetBusyCursor(owner);
			}
		}
	}
}
