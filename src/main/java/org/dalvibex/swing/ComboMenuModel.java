package org.dalvibex.swing;

import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * This class creates a JMenu (menus, submenus and menuitems) from a table of
 * strings, arranged by their delim tokens. An example string array
 * definition is:
 * <p>
 * {<br>
 * "name:red", // Red <br>
 * "name:blue", // Blue<br>
 * null, // separator<br>
 * "number:255,0,0", // Red<br>
 * "number:0,0,255", // Blue <br>
 * null, // separator<br>
 * "system:control:controlHighlight",// Control highlight color <br>
 * "system:text" // text color <br>
 * }
 * <p>
 * This produces the menus "name", "number" and "system", with the items
 * "red" and "blue" under "name", a submenu "control" under "system" holding
 * the item "controlHighlight", and so on. Null or empty entries become
 * separators.
 * <p>
 * The model keeps a map from each menu item to its delimited path and a
 * reverse map from each delimited path to its menu item.
 */
public class ComboMenuModel {

	// Internal definitional data structures
	protected String[] definition; // Menu definition
	/**
	 * The delimiter is joined literally by combinePath but passed to String.split as a regular
	 * expression. It must mean the same in both, so ":" works but "." or "|" would not.
	 */
	protected String delim; // Delimiter string
	protected String defValue; // Default value of the menu

	// internal working data structures
	protected HashMap map;
	/**
	 * map goes from each item to its delimited path and rMap the reverse way. Submenus are stored
	 * too, since JMenu extends JMenuItem.
	 */
	protected HashMap rMap;

	// the displayed menu
	protected JMenu menu;
	// This indicates that the current menu needs to be rebuilt.
	protected boolean menuDirty = true;

	/**
	 * Create a model of the menu.
	 */
	public ComboMenuModel(String[] definition, String delim, String defValue) {
		this.definition = definition;
		this.delim = delim;
		this.defValue = defValue;
		menuDirty = true;
		// definition and delim must be set before this call, since constructMenu reads both.
		constructMenu();
	}

	/**
	 * Create a model of the menu.
	 * 
	 * @param definition
	 *            The menu definition
	 * @param delim
	 *            Delimiter string; the default is a colon (":").
	 */
	public ComboMenuModel(String[] definition, String delim) {
		this(definition, delim, "");
	}

	/**
	 * Construct a menu model using a colon (":") as a delimiter. An empty string
	 * is chosen as the default value of the menu.
	 */
	public ComboMenuModel(String[] definition) {
		this(definition, ":", "");
	}

	/**
	 * Gets the last item of a string array
	 */
	protected static String getLastItem(String[] path) {
		// An empty path gives "". Note that "".split gives {""}, not an empty array.
		if (path.length == 0)
			return "";
		return path[path.length - 1];
	}

	/**
	 * This combines an array of Strings into a single String separated by a
	 * given delimiter string. At most <i>limit</i> items are used.
	 * 
	 * @param path
	 *            The array of items
	 * @param combine
	 *            The delimiter string.
	 * @param limit
	 *            The number of items to use (max). No delimiters will follow
	 *            this item, but it could be the last one in the array.
	 */
	protected static String combinePath(String[] path, String combine, int limit) {
		// limit is clamped to the array length, and a limit of zero or less gives "". For example,
		// {"system","control","x"} with ":" and 2 gives "system:control".
		limit = Math.min(path.length, limit);
		if (limit == 0)
			return "";
		StringBuffer buf = new StringBuffer(path[0]);
		for (int i = 1; i < limit; i++) {
			buf.append(combine);
			buf.append(path[i]);
		}
		return buf.toString();
	}

	/**
	 * Combines an array of Strings into a single String separated by a given
	 * delimiter string.
	 * 
	 * @param path
	 *            The array of items
	 * @param combine
	 *            The delimiter string.
	 */
	protected static String combinePath(String[] path, String combine) {
		return combinePath(path, combine, path.length);
	}

	/**
	 * The default method for formatting the last item on a menu in an selector.
	 * This can be over-ridden for other purposes.
	 */
	public String formatMenuDisplay(String[] path) {
		return combinePath(path, delim);
	}

	/**
	 * Convert a path array of menu indices to a string using a delimiter.
	 */
	public static String pathToString(String[] path, String delim) {
		return combinePath(path, delim);
	}

	/**
	 * Convert a path array of menu indices to a string using this menu
	 * model's delimiter.
	 */
	public String pathToString(String[] path) {
		return pathToString(path, delim);
	}

	/**
	 * Takes a delimited path and converts it to a path
	 */
	public static String[] stringToPath(String str, String delim) {
		// split keeps inner empty items, so "a::b" gives {"a","","b"}, but it drops trailing ones.
		return str.split(delim);
	}

	/**
	 * Takes a delimited path and converts it to a path using this delimiter.
	 */
	public String[] stringToPath(String str) {
		return stringToPath(str, delim);
	}

	public String[] getDefinition() {
		return definition;
	}

	/**
	 * Set the definition of the ComboMenu. This forces it to reconstruct its
	 * menu on the next call to getJMenu(). Components that use this model
	 * should call getJMenu() to get the new menu.
	 */
	public void setDefinition(String[] definition) {
		this.definition = definition;
		// The setters only mark the menu dirty; the rebuild happens in getJMenu.
		menuDirty = true;
	}

	public String getDelim() {
		return delim;
	}

	public void setDelim(String delim) {
		this.delim = delim;
		menuDirty = true;
	}

	public String getDefValue() {
		return defValue;
	}

	public void setDefValue(String defValue) {
		this.defValue = defValue;
		menuDirty = true;
	}

	/**
	 * Adds the given menu item to the given parent menu with path
	 * <strong>path</strong>, in delimited form.
	 */
	private void addMenuItem(JMenu menu, JMenuItem mi, String[] path) {
		String pathStr = pathToString(path);
		// With a duplicate path both items are added and kept in map, but rMap keeps only the last
		// one.
		map.put(mi, pathStr);
		rMap.put(pathStr, mi);
		menu.add(mi);
	}

	/**
	 * Find the given menu at the given path.
	 * 
	 * @param path
	 *            The path of the menu.
	 * @result JMenu obtained from given path, if present in the menu model. If
	 *         not present in the path, returns null.
	 */
	private JMenu findMenu(String[] path) {
		// If a leaf's path is also used as a submenu prefix, the cast throws ClassCastException.
		// An example is "a" followed by "a:b".
		return (JMenu) rMap.get(pathToString(path));
	}

	/**
	 * Find the given menu item at the given path.
	 * 
	 * @param pathStr
	 *            The delimited path to look for.
	 * @result The JMenuItem corresponding to the path, or null if not present.
	 */
	protected JMenuItem findMenuItem(String pathStr) {
		return (JMenuItem) rMap.get(pathStr);
	}

	/**
	 * Find the String representation of the path to the given JMenuItem
	 * 
	 * @param mi
	 *            &mdash; the JMenuItem to search for.
	 * @result String name of the menu path for the JMenuItem. This is a
	 *         delimited path.
	 */
	protected String findPathString(JMenuItem mi) {
		// Throws NullPointerException for an item that was not built by this model.
		return map.get(mi).toString();
	}

	/**
	 * Find the path to the given JMenuItem
	 * 
	 * @param mi
	 *            The JMenuItem to search for.
	 * @result Path corresponding to the given menu item
	 */
	protected String[] findPath(JMenuItem mi) {
		return stringToPath(findPathString(mi));
	}

	/**
	 * Removes the last item of a path.
	 */
	private static String[] popPath(String[] path) {
		// An empty path gives null, not an empty array.
		if (path.length < 1)
			return null;
		String[] retString = new String[path.length - 1];
		for (int i = 0; i < path.length - 1; i++) {
			retString[i] = path[i];
		}
		return retString;
	}

	/**
	 * Get the JMenu associated with this ComboMenuModel It is reconstructed
	 * only if the definition is changed.
	 */
	protected JMenu getJMenu() {
		if (menuDirty) {
			constructMenu();
		}
		return menu;
	}

	/**
	 * This creates the JMenu from the definition. If the defValue String is
	 * null or empty when called, it is set to the first non-empty definition.
	 * In the constructor, the default value may not have been set yet. As
	 * such, constructMenu may need to be called again when the menu is
	 * displayed in order to resolve the selection.
	 */
	protected void constructMenu() {
		String firstNonEmpty = null;
		map = new HashMap();
		rMap = new HashMap();

		// Create the top-level menu
		if ((defValue != null) && (defValue.length() == 0)) {
			defValue = null;
		}
		// The title uses defValue as it is now. When it started empty the title is "", and only a
		// later rebuild shows the first entry.
		menu = ComboMenuBar.createMenu(defValue == null ? "" : defValue);

		// Construct menu from the definitions
		ComboMenuBar.createMenu(defValue);
		for (int i = 0; i < definition.length; i++) {
			// Separators are only ever added to the top-level menu.
			if ((definition[i] == null) || (definition[i].length() == 0)) {
				menu.addSeparator();
				// A null item in the definition is a separator. Ignore
				// further processing...
				continue;
			}
			// save the first non-empty item here
			if (firstNonEmpty == null) {
				// This keeps the full delimited entry, for example "name:red", not just the last
				// item.
				firstNonEmpty = definition[i];
			}
			// Create the menu item
			String[] def = definition[i].split(delim);
			JMenu parent = menu;
			for (int j = 0; j < def.length - 1; j++) {
				JMenu curr;
				// path of the submenu def[j]: its first j + 1 items
				String[] pPath = stringToPath(combinePath(def, delim, j + 1));
				curr = findMenu(pPath);
				if (curr == null) {
					curr = new JMenu(def[j]);
					addMenuItem(parent, curr, pPath);
				}
				parent = curr;
			}
			// The leaf is keyed by its full path, for example "system:text".
			addMenuItem(parent, new JMenuItem(getLastItem(def)), def);
		}
		if (defValue == null) {
			defValue = firstNonEmpty;
		}
		menuDirty = false;
	}

	/**
	 * Formats an array as a String (debugging).
	 * 
	 * @param name
	 *            Name of the array.
	 * @param arr
	 *            The array to print items for.
	 * @result String representation of the array.
	 */
	public static String printArr(String name, String[] arr) {
		// A null array gives "name = null" and does not throw.
		if (arr == null) {
			name += " = null";
			return name;
		}
		StringBuffer buf = new StringBuffer();
		buf.append(name);
		buf.append(" = array {");
		for (int i = 0; i < arr.length; i++) {
			buf.append(" [" + i + "] = \"" + arr[i] + "\",");
		}
		buf.append('}');
		return buf.toString();
	}

	/**
	 * Test application. The selection is printed when the window is closed.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame("ComboMenuBar Example");

		String[] testDefinition = {
				"name:red", // Red
				"name:blue", // Blue
				null, // separator
				"number:255,0,0", // Red
				"number:0,0,255", // Blue
				null, // separator
				"system:control:controlHighlight", // Control highlight color
				"system:control:controlShadow", "system:text" // text color
		};

		ComboMenuModel model = new ComboMenuModel(testDefinition);
		ComboMenuBar mbar = new ComboMenuBar(model);
		frame.getContentPane().setLayout(new FlowLayout());
		frame.getContentPane().add(new ComboPanel("Fake ComboBox", mbar));
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.out.println("Selected: " + mbar.getSelectionDisplay());
				System.exit(0);
			}
		});
		frame.setSize(370, 100);
		frame.setVisible(true);
	}

	/**
	 * A panel with a titled border holding a single component.
	 */
	static class ComboPanel extends JPanel {
		ComboPanel(String title, JComponent c) {
			this.setLayout(new FlowLayout());
			this.setBorder(new TitledBorder(title));
			this.add(c);
		}
	}
}
