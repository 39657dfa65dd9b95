package org.talsalor.scoring.detail;

import java.awt.Component;

import org.dalvibex.swing.Utils;
import org.dalvibex.util.Stringable;

/**
 * Thrown when the detail data of a score (a plug-in's data) is wrong or
 * differs from the data it is compared with.
 *
 * @see CompoundDetailException
 */
public class DetailException extends Exception implements Stringable {
	/** The text describing the problem */
	protected String message;

	public DetailException() {
		super();
	}

	public DetailException(String msg) {
		super(msg);
		message = msg;
	}

	/**
	 * Show a warning dialog about the problem this DetailException
	 * refers to.
	 *
	 * @param parent
	 *            the Component to have as a parent of the dialog (may be
	 *            null). It is used as the parent by Utils.showWarningMessage().
	 */
	public void showDialog(Component parent) {
		Utils.showWarningMessage(parent, "Warning", message);
	}

	/** The text of this exception, as joined by CompoundDetailException */
	public String createString() {
		return getMessage();
	}
}
