package org.dalvibex.props;

public interface PropName {
	/**
	 * Key in the properties file. PropIO maps names by it, so it must be unique.
	 */
	String getIOName();

	PropType getType();

	boolean isRealPreference();

	/**
	 * A list of possible values this property might have.
	 *
	 * @return
	 */
	String[] getPossibleValues();

	boolean isValidValue(String val);
}
