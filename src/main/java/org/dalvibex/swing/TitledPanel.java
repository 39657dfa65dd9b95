/*
 * Panel whose border is a compound border: an outer etched or 5-pixel empty border, titled or not,
 * wrapped around the border the panel had when it was built.
 */
package org.dalvibex.swing;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class TitledPanel extends JPanel
{
	private Border border = null;
	private String title = null;

	public TitledPanel(String title, boolean etched)
	{
		// Keeps the panel's starting border so that each setTitle call wraps this same inner
		// border instead of one built by an earlier call, which would nest borders.
		border = getBorder();
		setTitle(etched, title);
	}

	public final String getTitle()
	{
		return title;
	}

	/**
	 * A null title chooses an untitled outer border; etched chooses an etched line over a blank
	 * 5-pixel margin.
	 */
	public final void setTitle(boolean etched, String title)
	{
		this.title = title;
		if (title == null)
		{
			if (etched)
				setBorder(BorderFactory.createCompoundBorder(
					new javax.swing.border.EtchedBorder(), border));
			else
				setBorder(BorderFactory.createCompoundBorder(
					new javax.swing.border.EmptyBorder(5, 5, 5, 5),
					border));
		}
		else
		{
			if (etched)
				setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder(
							new javax.swing.border.EtchedBorder(), title),
					border));
			else
				setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder(
						new javax.swing.border.EmptyBorder(5, 5, 5, 5), title),
						border));
		}
	}
}
