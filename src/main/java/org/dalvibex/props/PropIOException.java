package org.dalvibex.props;

/**
 * A container for an exception that occurs while reading or saving properties.
 *
 */
class PropIOException extends Exception {
	private Exception exc;

	private String name;

	private boolean isUserProperties;

	public PropIOException(Exception e, String name, boolean isUserProperties) {
		exc = e;
		this.name = name;
		this.isUserProperties = isUserProperties;
	}

	@Override
	public String toString() {
		// No message reaches Exception, so getMessage returns null; toString carries the name, the
		// source and the cause.
		return "Name: " + name
					+ ((isUserProperties) ? "(user)" : "(system)") + ": "
					+ exc;
	}
}
