package org.dalvibex.swing;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingConstants;

/**
 * A menu bar holding a single menu that acts like a combo box: the
 * menu's label shows the current choice, and picking an item from the
 * menu or its submenus makes that item the choice.  The menu is built
 * by a ComboMenuModel; the first choice is the model's default value.
 */
public class ComboMenuBar extends JMenuBar
{
	private ComboMenuModel model;
	private JMenu menu;
	private String selection;

	private ActionListener itemListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			selection = model.findPathString((JMenuItem) e.getSource());
			menu.setText(getSelectionDisplay());
			revalidate();
		}
	};

	public ComboMenuBar(ComboMenuModel model) {
		this.model = model;
		menu = model.getJMenu();
		selection = model.getDefValue();
		listenTo(menu);
		menu.setText(getSelectionDisplay());
		add(menu);
	}

	/**
	 * A menu bar for the given definition (see ComboMenuModel), with
	 * ":" between the levels of each entry.
	 */
	public ComboMenuBar(String[] definition) {
		this(new ComboMenuModel(definition));
	}

	/**
	 * Creates the top menu, which looks like a combo box: its label is
	 * followed by a down arrow.
	 */
	public static JMenu createMenu(String label) {
		JMenu menu = new JMenu(label);
		menu.setBorder(BorderFactory.createEtchedBorder());
		menu.setIcon(new BevelArrowIcon(BevelArrowIcon.DOWN, true, false));
		menu.setHorizontalTextPosition(SwingConstants.LEFT);
		return menu;
	}

	/** Adds the item listener to every item (not submenu) under m */
	private void listenTo(JMenu m) {
		for (Component c : m.getMenuComponents()) {
			if (c instanceof JMenu)
				listenTo((JMenu) c);
			else if (c instanceof JMenuItem)
				((JMenuItem) c).addActionListener(itemListener);
		}
	}

	/**
	 * The current choice as its full path, the levels separated by the
	 * model's delimiter.
	 */
	public String getSelection() {
		return selection;
	}

	/**
	 * The current choice as the model formats it for display.
	 */
	public String getSelectionDisplay() {
		if (selection == null)
			return "";
		return model.formatMenuDisplay(model.stringToPath(selection));
	}
}
