/*
 * Declares the calls for registering and removing action listeners and for firing action events to
 * them.
 */
package org.dalvibex.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public interface ActionMaker
{
	public void addActionListener(ActionListener listener);

	public void removeActionListener(ActionListener listener);

	public void fireActionPerformed(ActionEvent ev);
}
