package org.dalvibex.swing;

import org.dalvibex.util.UserInputWarning;

/**
 * An exception whose message is meant for the user, such as a value
 * rejected while checking a dialog or a wizard pane.  Its string form
 * is the message alone, so it can be shown as a warning as it is.
 */
public class MessageException extends UserInputWarning
{
	public MessageException(String message) {
		super(message);
	}
}
