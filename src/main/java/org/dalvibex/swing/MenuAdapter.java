package org.dalvibex.swing;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * An empty MenuListener, so that a listener need only override the
 * menu events it cares about (usually menuSelected, to rebuild or
 * re-enable the items of a menu just before it is shown).
 */
public abstract class MenuAdapter implements MenuListener
{
	public void menuSelected(MenuEvent e) {
	}

	public void menuDeselected(MenuEvent e) {
	}

	public void menuCanceled(MenuEvent e) {
	}
}
