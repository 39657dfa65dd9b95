package org.dalvibex.props;

/**
 * And for property / properties not being properly set.
 *
 */
public class PropertyException extends Exception {
	private String prop;

	private String dir;

	private String error;

	/**
	 * Create a PropertyException describing a problem with a particular
	 * property.
	 *
	 * @param prop
	 *            an explicit property to blame, or null
	 * @param dir
	 *            a directory in the problem, either that's the root of a value,
	 *            or it's the sole culprit.
	 * @param error
	 *            description of the exact problem.
	 */
	public PropertyException(String prop, String dir, String error) {
		this.prop = prop;
		this.dir = dir;
		this.error = error;
	}

	@Override
	public final String toString() {
		StringBuffer buf = new StringBuffer();

		// A null prop means the directory was tried directly, not read from a system property,
		// giving Directory ".": is not writable, versus Property "user.home" (dir): does not
		// exist.
		if (prop != null) {
			buf.append("Property \"");
			buf.append(prop);
			buf.append("\" (");
			buf.append(dir);
			buf.append("): ");
		} else {
			buf.append("Directory \"");
			buf.append(dir);
			buf.append("\": ");
		}

		buf.append(error);

		return buf.toString();
	}
}
