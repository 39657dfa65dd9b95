package org.dalvibex.props;

import java.util.regex.Pattern;

/**
 * Each value's text must match its pattern in full. STRING lacks DOTALL, so a line break fails it.
 * DIMENSION takes no negative numbers, while POINT does.
 */
public enum PropType {
	/**
	 * Any sort of String.
	 */
	STRING("^.*$"),
	/**
	 * Any sort of String spanning mulitple lines.
	 */
	MULTI_LINE_STRING("^.*$", Pattern.DOTALL),
	/**
	 * Integer.
	 */
	INTEGER("^-?\\d+$"),
	/**
	 * true/false or on/off.
	 */
	BOOLEAN("^(true|false|on|off)$"),
	/**
	 * A Double.
	 */
	DOUBLE("^-?\\d*(\\.(\\d*))?$"),
	/**
	 * Dimension: <w>,<h>
	 */
	DIMENSION("^\\d+,\\d+$"),
	/**
	 * A font from the font list.
	 */
	FONT("^.*#((bold|italic)#)?\\d+$"),
	/**
	 * POINT: <x>,<y>
	 */
	POINT("^-?\\d+,-?\\d+$"),
	/**
	 * A Color.
	 */
	COLOR("^(\\w+|#[0-9a-zA-Z]+)$"),
	/**
	 * A regular file.
	 */
	FILE("^.*$"),
	/**
	 * COLUMNS <comma separated list of names>
	 */
	COLUMNS("^(\\w+,)+(\\w+)$"),
	/**
	 * keyboard shortcut representation:
	 * <modifier>,<modifiername>,...,<ASCII Key in String>
	 */
	MODIFIERS("^([^,]+,)+[^,]*$"),
	/**
	 * An enumerated value: must be one of the values in getPossibleValues
	 */
	ENUM("^.*$"),
	/**
	 * A Regexp.
	 */
	REGEXP("^.*$"),
	/**
	 * Some other type, the writer will handle it when reading and writing,
	 * unconstrained.
	 */
	UNSPECIFIED("^.*$");

	// The compiled Pattern for this type.
	Pattern vPattern;

	// The regexp pattern string.
	String vRegexp;

	private PropType(String vRegexp) {
		this.vRegexp = vRegexp;
		vPattern = Pattern.compile(vRegexp);
	}

	private PropType(String vRegexp, int flags) {
		this.vRegexp = vRegexp;
		vPattern = Pattern.compile(vRegexp, flags);
	}

	/**
	 * Checks if value matches the PropType regular expression.
	 *
	 * @param value
	 * @return
	 */
	public boolean checkValue(String value) {
		// matches() needs the whole value to fit, so the anchors add nothing. A null value throws.
		return vPattern.matcher(value).matches();
	}

	public String getRegexp() {
		return vRegexp;
	}
}
