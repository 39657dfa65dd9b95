package org.dalvibex.props;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.InvalidPropertiesFormatException;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.dalvibex.swing.Catcher;
import org.dalvibex.swing.Dialog;
import org.dalvibex.swing.FontList;
import org.dalvibex.swing.Utils;
import org.dalvibex.text.StringUtils;
import org.dalvibex.util.ColorParser;
import org.dalvibex.util.FileUtils;
import org.dalvibex.util.OSXSupport;
import org.dalvibex.util.ValueParser;

/**
 * Layered property store: values in props override those in defs, and props keeps only entries
 * that differ from defs, so the user file holds just the user's changes.
 */
public class PropIO<T extends PropName> {
	/**
	 * Internal preference specifying the preference directory.
	 */
	public static final String DIPREFS_DIR = "diprefs.dir";

	/**
	 * User values. Reload and validateVersion clear this set, and putProperty removes any entry
	 * whose value equals the default.
	 */
	private Properties props = new Properties();

	/** Contains default properties -- user properties and distribution
	 * properties have priority; these just provide defaults for all releveant
	 * properties. */
	private Properties defs = new Properties();

	/** Name of the defaults file to load system defaults from */
	private String defsName = null;

	/** Name of the properties to store user changes to */
	private String propsName = null;

	/**
	 * Set only for user property files. It is set before parsing, so it names the file even if
	 * that load fails.
	 */
	private File lastUserFile = null;

	private T[] names = null;

	/**
	 * Keyed by getIOName. If two names share an IO name, the later one in the array wins. Only
	 * keys present here survive reload and validation.
	 */
	private Map<String, T> nameMap = null;

	private static final int DefaultInteger = 0;

	private static final boolean DefaultBoolean = false;

	private static final double DefaultDouble = 0.0;

	private static final Dimension DefaultDimension = null;

	private static final Font DefaultFont = null;

	private static final Point DefaultPoint = null;


	/** The directory where user properties are loaded from and saved to. */
	private static String propsDirectory = null;

	/**
	 * The directory is static, so every PropIO shares it. Each constructor call searches again and
	 * overwrites it. Nothing is loaded here; call reload to read the files.
	 */
	public PropIO(String defsName, String propsName, T[] names) {
		this.defsName = defsName;
		this.propsName = propsName;
		this.names = names;

		nameMap = new HashMap<String, T>();
		for (T pn : names) {
			nameMap.put(pn.getIOName(), pn);
		}

		findPropsDirectory();
	}

	/**
	 * Tries candidates in this order: diprefs.dir (exits if set but unusable), the working
	 * directory if it already holds a readable and writable prefs file, the OS X preferences
	 * directory, user.home, user.dir, then ".".
	 */
	private void findPropsDirectory() {
		// An initial guess...
		String s = tryProperty(DIPREFS_DIR, true);

		// A last try to use a current directory if user loaded file specified.
		if (null == s) {
			String userDir = tryProperty("user.dir", false);

			if (userDir != null) {
				File f = new File(userDir, getXMLFileName(propsName));

				// The file is tested here, not the directory, so the working directory is used
				// only when this prefs file is already present there.
				if (f.exists() && f.canRead() && f.canWrite())
					s = userDir;
			}
		}

		// The Apple preferred directory, We dunno where java
		// will look for preferences.
		if (null == s) {
			String name = OSXSupport.getPreferencesDirectory();

			if (name != null) {
				s = tryDirectory(null, name, false);
			}
		}

		if (null == s) {
			s = tryProperty("user.home", false);
		}

		if (null == s) {
			s = tryProperty("user.dir", false);
		}
		if (null == s) {
			s = tryDirectory(null, ".", false);
		}

		if (null == s) {
			Utils
					.showWarningMessage("I can't find a place to save your preferences.  Starting with the\n"
								+ "program's internal default preferences.  Any changes you make to\n"
								+ "preferences will be used for this invocation, but will not be saved\n"
								+ "and will be lost when the program exits.");
		}

		// Null keeps preferences in memory only, and store then returns without writing.
		propsDirectory = s;
	}

	/**
	 * Read a property from user or default values.
	 *
	 * @param name
	 * @return the property, or null, if no such property has been set.
	 */
	private final String getProperty(T name) {
		// A user value shadows the default even when it is empty, since only null falls through.
		String val = getProperty(props, name);

		if (val == null) {
			val = getProperty(defs, name);
		}

		return val;
	}

	/**
	 * Read a property from the given properties set.
	 *
	 * @param prop
	 *            the properties set to search in
	 * @param name
	 *            the name to search for
	 * @return the value of the given property, or null, if it wasn't found.
	 */
	private final String getProperty(Properties prop, T name) {
		return prop.getProperty(name.getIOName());
	}

	private final void checkType(T name, PropType ... types) {
		PropType t = name.getType();

		for (PropType type : types) {
			if (t == type) {
				return;
			}
		}

		// Only the first allowed type goes into the exception text, even when several are
		// accepted.
		throw new PropTypeException(name, types[0]);
	}

	/**
	 * Use this getter when the text of the property spans multiple lines.
	 * Returns a list of one line per string.
	 *
	 * @param name
	 * @return
	 */
	public List<String> getMultiLineStringProperty(T name) {
		checkType(name, PropType.MULTI_LINE_STRING);

		String value = getStringProperty(name, "");
		// A missing value gives a one-element list holding "", not an empty list. Split drops
		// trailing empty lines, so "a\n\n" gives [a].
		return Arrays.asList(value.split("\n"));
	}

	public String getStringProperty(T name) {
		return getStringProperty(name, null);
	}

	public String getStringProperty(T name, String def) {
		checkType(name, PropType.STRING, PropType.UNSPECIFIED, PropType.ENUM,
					PropType.REGEXP, PropType.FILE, PropType.MULTI_LINE_STRING);

		String val = getProperty(name);

		return val == null ? def : val;
	}

	public int getIntegerProperty(T name) throws NumberFormatException {
		return getIntegerProperty(name, DefaultInteger);
	}

	public int getIntegerProperty(T name, int def) throws NumberFormatException {
		checkType(name, PropType.INTEGER);
		String val = getProperty(name);

		return val == null ? def : ValueParser.parseInteger(val);
	}

	public boolean getBooleanProperty(T name) {
		return getBooleanProperty(name, DefaultBoolean);
	}

	public boolean getBooleanProperty(T name, boolean def) {
		checkType(name, PropType.BOOLEAN);
		String val = getProperty(name);

		return val == null ? def : ValueParser.parseBoolean(val);
	}

	public double getDoubleProperty(T name) {
		return getDoubleProperty(name, DefaultDouble);
	}

	public double getDoubleProperty(T name, double def) {
		checkType(name, PropType.DOUBLE);
		String val = getProperty(name);

		return val == null ? def : ValueParser.parseDouble(val);
	}

	public Dimension getDimensionProperty(T name) {
		return getDimensionProperty(name, DefaultDimension);
	}

	public Dimension getDimensionProperty(T name, Dimension def) {
		checkType(name, PropType.DIMENSION);
		String val = getProperty(name);

		// Only an absent value yields def. A stored value that parseXCommaY rejects yields null
		// instead.
		return val == null ? def : toDimension(val);
	}

	public Font getFontProperty(T name) {
		return getFontProperty(name, DefaultFont);
	}

	public Font getFontProperty(T name, Font def) {
		checkType(name, PropType.FONT);
		String val = getProperty(name);

		return val == null ? def : toFont(val);
	}

	public Point getPointProperty(T name) {
		checkType(name, PropType.POINT);

		return getPointProperty(name, DefaultPoint);
	}

	public Point getPointProperty(T name, Point def) {
		String val = getProperty(name);

		return val == null ? def : toPoint(val);
	}

	public Color getColorProperty(T name) {
		return getColorProperty(name, null);
	}

	public Color getColorProperty(T name, Color def) {
		checkType(name, PropType.COLOR);
		String val = getProperty(name);

		Color color = def;
		if (val != null) {
			color = ColorParser.parse(val);
		}

		return color;
	}

	public String getFileProperty(T name) {
		checkType(name, PropType.FILE);

		return getProperty(name);
	}

	public String[] getStringArray(T name) {
		checkType(name, PropType.COLUMNS, PropType.MODIFIERS);
		String val = getProperty(name);

		if (val != null) {
			// ",+" treats a run of commas as one separator, and split drops trailing empties:
			// "a,,b," gives [a, b], but ",a" gives ["", a].
			return val.split(",+");
		} else {
			return null;
		}
	}

	public String getEnumProperty(T name) {
		checkType(name, PropType.ENUM);

		return getProperty(name);
	}

	public String getRegexpProperty(T name) {
		checkType(name, PropType.REGEXP);

		return getProperty(name);
	}

	/**
	 * When derived classes know the name of the thing they're getting before
	 * its value, this method may be overridden as a hook for actions when a
	 * certain parameter is to be set to a certain value.
	 *
	 * @param name
	 */
	public void valueChanged(T name) {
	}

	/**
	 * Set the value of a property. If the new value equals the default value,
	 * the property is removed.
	 *
	 * @param name
	 *            property name
	 * @param value
	 *            the property's value in String format.
	 */
	private final void putProperty(T name, String value) {
		putProperty(name.getIOName(), value);
		// The hook runs after the value is stored, so overrides read the new value. removeProperty
		// and reload do not call it.
		valueChanged(name);
	}

	/**
	 * Set the value of a property. If the new value equals the default value,
	 * the property is removed.
	 *
	 * @param ioName
	 *            properties name
	 * @param value
	 *            the property's value in String format.
	 */
	private final void putProperty(String ioName, String value) {
		// A value equal to the default deletes the user entry instead of copying it, so later
		// changes to the default still apply. The comparison is on text, so "1.0" and "1" differ.
		String def = defs.getProperty(ioName);
		if (def != null && value.equals(def)) {
			// value is default anyway
			props.remove(ioName);
		} else {
			props.setProperty(ioName, value);
		}
	}

	public void setDefaultProperty(T name, String value) {
		// Changes only the fallback; a user value in props still takes precedence.
		defs.setProperty(name.getIOName(), value);
	}

	public void removeProperty(T name) {
		String ioName = name.getIOName();
		// Reverts to the default, if there is one; valueChanged is not called.
		props.remove(ioName);
	}

	public void setProperty(T name, String value) {
		checkType(name, PropType.STRING, PropType.MODIFIERS, PropType.ENUM,
					PropType.REGEXP, PropType.MULTI_LINE_STRING,
					PropType.UNSPECIFIED, PropType.FILE);
		// Validation sees the text exactly as it will be stored.
		if (!name.isValidValue(value)) {
			throw new RuntimeException("Invalid value \"" + value
										+ "\" for property " + name);
		}

		putProperty(name, value);
	}

	public void setProperty(T name, int value) {
		checkType(name, PropType.INTEGER);
		if (!name.isValidValue(String.valueOf(value))) {
			throw new RuntimeException("Invalid value \"" + value
										+ "\" for property " + name);
		}

		putProperty(name, ValueParser.format(value));
	}

	public void setProperty(T name, boolean value) {
		checkType(name, PropType.BOOLEAN);

		putProperty(name, ValueParser.format(value));
	}

	public void setProperty(T name, double value) {
		checkType(name, PropType.DOUBLE);
		if (!name.isValidValue(String.valueOf(value))) {
			throw new RuntimeException("Invalid value \"" + value
										+ "\" for property " + name);
		}

		putProperty(name, ValueParser.format(value));
	}

	public void setProperty(T name, Dimension value) {
		checkType(name, PropType.DIMENSION);

		// Null clears the user value so the default applies again.
		if (value == null) {
			removeProperty(name);
		} else {
			putProperty(name, format(value));
		}
	}

	public void setProperty(T name, Point value) {
		checkType(name, PropType.POINT);

		if (value == null) {
			removeProperty(name);
		} else {
			putProperty(name, format(value));
		}
	}

	public void setProperty(T name, Font value) {
		checkType(name, PropType.FONT);

		if (value == null) {
			removeProperty(name);
		} else {
			putProperty(name, format(value));
		}
	}

	public void setProperty(T name, Color value) {
		checkType(name, PropType.COLOR);

		if (value == null) {
			removeProperty(name);
		} else {
			putProperty(name, ColorParser.format(value));
		}
	}

	public void setProperty(T name, File value) {
		checkType(name, PropType.FILE);

		if (value == null) {
			removeProperty(name);
		} else {
			// Stored as an absolute path, so a relative File is resolved against the working
			// directory at the time of the call.
			putProperty(name, value.getAbsolutePath());
		}
	}

	/**
	 * Set a property that is a column list.
	 *
	 * @param name
	 * @param value
	 */
	public void setProperty(T name, String[] value) {
		checkType(name, PropType.COLUMNS, PropType.MODIFIERS);

		if (value == null) {
			removeProperty(name);
		} else {
			// getStringArray splits on commas when reading this back, so an element containing a
			// comma returns as several, and empty elements vanish.
			putProperty(name, org.dalvibex.text.StringUtils.join(value, ","));
		}
	}

	/**
	 * Parse an <x>,<y> point given as a string.
	 *
	 * @param val
	 * @return
	 */
	private static int[] parseXCommaY(String val) {
		// Accepts digits with one comma and an optional '-' at the start of either part. "10,-5"
		// gives [10, -5], while "1,2,3", "1, 2" and "--1,2" give null.
		final int len = val.length();
		int comma_pos = -1;

		for (int ind = 0; ind < len; ind++) {
			char c = val.charAt(ind);

			if (Character.isDigit(c)) {
				continue;
			} else if (c == '-' && ind == comma_pos + 1 && ind + 1 < len
						&& Character.isDigit(val.charAt(ind + 1))) {
				continue;
			} else if (c == ',' && comma_pos == -1) {
				comma_pos = ind;
			} else {
				return null;
			}
		}

		// Rejects an empty part, so ",5" and "5," give null. An empty string also lands here,
		// since both sides are -1.
		if (comma_pos == 0 || comma_pos == (len - 1)) {
			return null;
		}

		int[] ret = new int[2];

		ret[0] = ValueParser.parseInteger(val.substring(0, comma_pos));
		ret[1] = ValueParser.parseInteger(val.substring(comma_pos + 1));

		return ret;
	}

	/*
	 * DIMENSION: (w, h)<br>
	 * DIMENSION <code>&lt;i>,&lt;j></code>;
	 */
	public static Dimension toDimension(String val) {
		int[] parts = parseXCommaY(val);

		return parts == null ? null : new Dimension(parts[0], parts[1]);
	}

	public static String format(Dimension d) {
		StringBuffer buf = new StringBuffer(20);

		buf.append(d.width);
		buf.append(',');
		buf.append(d.height);

		return buf.toString();
	}

	/*
	 * POINT: (x, y)<br>
	 * POINT <code>&lt;i>,&lt;j></code>;
	 */
	public static Point toPoint(String val) {
		int[] parts = parseXCommaY(val);

		return parts == null ? null : new Point(parts[0], parts[1]);
	}

	public static String format(Point p) {
		StringBuffer buf = new StringBuffer(20);

		buf.append(p.x);
		buf.append(',');
		buf.append(p.y);

		return buf.toString();
	}

	/**
	 * Convert a String to a Font by reading its official string representation.
	 *
	 * @param val
	 * @return
	 */
	public static Font toFont(String val) {
		return FontList.stringToFont(val);
	}

	public static String format(Font f) {
		return FontList.fontToString(f);
	}

	/**
	 * Returns the name of the directory where user options are stored.
	 *
	 * @return
	 */
	public static String getPropertyDirectory() {
		return propsDirectory;
	}

	/**
	 * The checks run in this order, and only the first failure is reported.
	 */
	private static void checkGoodDirectory(String property, String dir)
				throws PropertyException {
		File f = new File(dir);

		if (!f.exists()) {
			throw new PropertyException(property, dir, "does not exist");
		} else if (!f.isDirectory()) {
			throw new PropertyException(property, dir, "is not a directory");
		} else if (!f.canRead()) {
			throw new PropertyException(property, dir, "is not readable");
		} else if (!f.canWrite()) {
			throw new PropertyException(property, dir, "is not writable");
		}
	}

	private static final String tryProperty(String property,
				boolean fatalIfBad) {
		String dir = System.getProperty(property);

		// An unset property is not an error, even when fatalIfBad is true.
		if (dir == null) {
			return null;
		}

		return tryDirectory(property, dir, fatalIfBad);
	}

	private static final String tryDirectory(String property, String dir,
				boolean fatalIfBad) {
		try {
			checkGoodDirectory(property, dir);
			return dir;
		} catch (PropertyException e) {
			// Used for diprefs.dir: an explicitly named directory that is unusable ends the
			// process with status 1 rather than being passed over.
			if (fatalIfBad) {
				// Fatal message
				Utils.showFatalMessage(e.toString());
				System.exit(1);
			}
			return null;
		}
	}

	/** Updates the list of possible values for all translated props. */
	public void calculateSystemDefaults() {
	}

	/**
	 * (Re-)load the properties, replacing previously-loaded ones.
	 *
	 */
	public synchronized void reload() {
		// Defaults must be loaded first, because putProperty below compares each user value
		// against defs and drops those equal to it.
		loadAndCatch(defs, defsName, false);
		// Runs between the two loads, so any defaults it adjusts take part in that comparison.
		calculateSystemDefaults();

		// User values are read into a scratch set, and only names in nameMap are copied. They go
		// through putProperty(String), which does not fire valueChanged.
		Properties p = new Properties();
		loadAndCatch(p, propsName, true);

		props.clear();
		Enumeration eiter = p.propertyNames();
		while (eiter.hasMoreElements()) {
			String s = (String) eiter.nextElement();
			if (nameMap.get(s) != null) {
				putProperty(s, p.getProperty(s));
			}
		}
	}

	private void loadAndCatch(Properties p, String name,
				boolean isUserProperties) {
		// Clear our properties, they've been replaced by the new version
		p.clear();

		try {
			// A failure is shown to the user, not thrown; reload carries on with whatever the set
			// holds.
			loadProperties(p, name, isUserProperties);
		} catch (Exception e) {
			Catcher.getInstance().showDialog(
						new PropIOException(e, name, isUserProperties));
		}
	}

	/**
	 * Checks if the properties version contained in the user props is correct.
	 * If it isn't, renames the versionless props into "foo.invalid" and creates
	 * a new set of default properties.
	 *
	 * @param version
	 *            VERSION
	 * @param requiredValue
	 *            the version that is required by the application.
	 */
	public void validateVersion(T version, int requiredValue) {
		// Only the user set is consulted, so a version in the defaults does not count. A user file
		// with no version is moved aside and cleared without a warning.
		checkType(version, PropType.INTEGER);

		String val = getProperty(props, version);

		if (val != null) {
			try {
				int ival = ValueParser.parseInteger(val);

				if (ival == requiredValue) {
					return;
				}
			} catch (NumberFormatException nfe) {
				// treated as an obsolete version below
			}

			Utils
						.showWarningMessage(
									null,
									"Obsolete Preferences",
									"Your current preferences file is out of date.\n\nRebuilding a new default preferences file.\nYou will probably want to reset your preferences\nto ensure you have the correct values set.");
		}

		// Move the old file to 'currentfilename.invalid'
		try {
			// For example, prefs.xml is renamed to prefs.xml.invalid. Any failure here is ignored
			// and the old file stays.
			File newFile = new File(lastUserFile.getCanonicalPath()
										+ ".invalid");
			FileUtils.renameFile(lastUserFile, newFile);
		} catch (Exception e) {
			// Oh well
		}

		// Clear the current properties, which will lead
		// it to revert to our default props
		props.clear();

		// If requiredValue equals the default version, putProperty leaves props empty rather than
		// storing it.
		setProperty(version, requiredValue);
	}

	/**
	 * Replaces the suffix of the name with the given type, or appends the type.
	 *
	 * @param name
	 * @param type
	 * @return
	 */
	private static String getTypedFilename(String name, String type) {
		if (name.matches("\\.\\w+$")) { // already have suffix
			return name.replaceFirst("\\.\\w+$", type);
		} else { // suffix was not specified
			return name + type;
		}
	}

	/**
	 * For example, "prefs" becomes "prefs.xml".
	 */
	private static final String getXMLFileName(String name) {
		return getTypedFilename(name, ".xml");
	}

	/**
	 * Builds a per-thread scratch name; for example, "prefs" from thread 12 becomes
	 * "prefs.xml.12".
	 */
	private static final String getThreadXMLFileName(String name) {
		return getTypedFilename(getXMLFileName(name), "."
									+ Thread.currentThread().getId());
	}

	/**
	 * Saves the properties to disk.
	 *
	 */
	public synchronized void store(String header) {
		if (propsDirectory == null) {
			return;
		}

		// Written to the per-thread scratch file and renamed over the real one only once it has
		// content, so a failed write leaves the previous file in place.
		File file = new File(propsDirectory, getThreadXMLFileName(propsName));
		FileOutputStream fos = null;

		// This is only a warning; the save still goes ahead.
		if (props.size() == 0) {
			Catcher.getInstance().showDialog(
						new Exception("Zero-sized properties found!"));
		}

		try {
			long size = 0;
			final int maxTries = 10;
			int tries;

			// If after the save we get a zero-sized file, we'll save again,
			// up to maxTries times.

			for (tries = 0; size == 0 && tries < maxTries; tries++) {
				fos = new FileOutputStream(file);
				props.storeToXML(fos, header);
				// Closed before measuring, so the length includes everything written.
				fos.close(); // must close to flush/size

				// Cleared so the finally block does not close it a second time.
				fos = null;
				if ((size = file.length()) != 0) {
					FileUtils.renameFile(file, new File(propsDirectory,
								getXMLFileName(propsName)));
				}
			}
		} catch (IOException e) {
			Catcher.getInstance().showDialog(
						"Unable to save preferences.", e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Catcher.getInstance().showDialog(
								"Unable to close preference file.", e);
				}
			}
		}

		// Checks the real file name, not the scratch file.
		checkLength(propsName);
	}

	public static void checkLength(String name) {
		// Make sure the file length is greater than 0
		File checkFile = new File(propsDirectory, getXMLFileName(name));
		// Stays -1 when the file is missing, so only an existing empty file is reported.
		long len = -1;

		try {
			if (checkFile.exists())
				len = checkFile.length();
		} catch (Exception e) {
			Catcher.getInstance().showDialog(
						"Unable to determine the pref file length!", e);
		}

		if (len == 0) {
			Catcher.getInstance().showDialog(
						new Exception("Zero-sized properties file found!"));
			(new Throwable("Prefs size is: " + len + " bytes."))
						.printStackTrace();
		}
	}

	/**
	 * Loads properties from disk.
	 *
	 * @throws InvalidPropertiesFormatException
	 * @throws IOException
	 *             for low level IO problems, including unable to read
	 */
	private void loadProperties(Properties p, String name, boolean isUserProps)
				throws IOException, InvalidPropertiesFormatException {
		// Lookup order: the file in the preferences directory, then a leftover per-thread scratch
		// file, then a classpath resource of the same name. If none exists, p stays empty.
		p.clear();
		File file = new File(propsDirectory, getXMLFileName(name));

		if (file.exists()) { // load directly
			readPropertyFile(p, file, isUserProps);
			// Recorded only when the file is read directly, for defaults and user files alike.
			System.setProperty("DI.userPreferenceFile", file.getAbsolutePath());
			return;
		} else if (!"DefPrefs".equals(name)) {
			// Only a scratch file written by a thread with the same id as this one is found.
			String threadedName = getThreadXMLFileName(name); // retrieve
																// threaded
																// preferences
			File tFile = new File(propsDirectory, threadedName);
			if (tFile.exists()) // there's a threaded file set
			{
				// If the rename fails, the scratch file is read in place.
				FileUtils.renameFile(tFile, file); // replace standard with
													// threaded value
				if (file.exists()) {
					readPropertyFile(p, file, isUserProps);
					return;
				} else if (tFile.exists()) {
					readPropertyFile(p, tFile, isUserProps);
					return;
				}
			}
		}

		InputStream ins = null;
		try {
			String resource = "/" + getXMLFileName(name);
			ins = getClass().getResourceAsStream(resource);

			if (ins == null) { // No distribution properties resource found
				return;
			}
			p.loadFromXML(ins);
			// The null file makes the report name the internal resource.
			validateProperties(p, null);
		} finally {
			if (ins != null)
				ins.close();
		}
	}

	/**
	 * This method will save the name of the last successfully read file name.
	 * We need to set this before the file is actually read, however, because we
	 * need to quickly modify the file if a validation error occurs.
	 *
	 * @param p
	 * @param f
	 * @param isUserProps
	 * @throws IOException
	 * @throws InvalidPropertiesFormatException
	 */
	private void readPropertyFile(Properties p, File f, boolean isUserProps)
				throws IOException, InvalidPropertiesFormatException {
		InputStream is = null;

		// Set before reading, so it is recorded even if the load throws.
		if (isUserProps)
			lastUserFile = f;

		try {
			is = new FileInputStream(f);

			p.loadFromXML(is);
		} finally {
			if (is != null) {
				is.close();
			}
		}

		validateProperties(p, f);
	}

	/**
	 * Removes unknown and invalid entries from p and reports them to the user.
	 *
	 * @param p
	 * @param f
	 *            the file the properties came from, or null for the internal
	 *            resource
	 */
	private void validateProperties(Properties p, File f) {
		List<String> badProps = new ArrayList<String>();

		// propertyNames enumerates a separate copy of the keys, so removing from p inside the loop
		// is allowed.
		Enumeration eiter = p.propertyNames();
		while (eiter.hasMoreElements()) {
			String s = (String) eiter.nextElement();
			T pn = (T) nameMap.get(s);

			if (pn == null) {
				badProps.add("Unknown property name: " + s);
				p.remove(s);
				continue;
			}

			String value = p.getProperty(s);

			// A null value, from a non-string entry, is kept without checking.
			if (value != null && !pn.isValidValue(value)) {
				badProps.add("Invalid property value for " + s + ": "
							+ value);
				p.remove(s);
			}
		}

		// No dialog is shown when nothing was rejected.
		if (badProps.size() == 0) {
			return;
		}

		String file = "";
		if (f == null) {
			file = "internal preferences resource";
		} else {
			file = f.getAbsolutePath();
		}

		String messages = org.dalvibex.text.StringUtils.join(badProps, "\n");

		Dialog.showScrolledDialog(null, "Invalid Properties Encountered",
					"  The following will be ignored from " + file + ":  ",
					messages, "Continue");
	}
}
