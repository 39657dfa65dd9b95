package org.dalvibex.props;

/**
 * An exception that arises when a property is mistakenly accessed as the wrong
 * type. For example, getInteger is called on a property that is of type STRING.
 *
 */
class PropTypeException extends RuntimeException {
	private PropName name;

	private PropType type;

	/**
	 * No message goes to the superclass, so getMessage is null; toString reports the declared type
	 * and the one requested.
	 */
	public PropTypeException(PropName name, PropType type) {
		this.name = name;
		this.type = type;
	}

	@Override
	public String toString() {
		return "PropTypeException: Property " + name.getIOName()
					+ " type is " + name.getType() + ", tried to parse as/to "
					+ type;
	}
}
