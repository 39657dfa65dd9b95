/*
 * Selects all text in a text component when it gains focus and clears the selection when focus
 * leaves; one shared instance can be added to many fields.
 */
package org.dalvibex.swing;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.text.JTextComponent;

public class TextFocusListener extends FocusAdapter
{
	public void focusGained(FocusEvent e)
	{
		if (e.getComponent() instanceof JTextComponent)
		{
			JTextComponent tf = (JTextComponent) e.getComponent();
			tf.selectAll();
		}
	}
	public void focusLost(FocusEvent e)
	{
		if (e.getComponent() instanceof JTextComponent)
		{
			JTextComponent tf = (JTextComponent) e.getComponent();
			// A start and end of -1 collapse the selection, so no highlight stays behind.
			tf.select(-1, -1);
		}
	}
	static TextFocusListener instance = new TextFocusListener();
	public static TextFocusListener getInstance()
	{
		return instance;
	}
}
