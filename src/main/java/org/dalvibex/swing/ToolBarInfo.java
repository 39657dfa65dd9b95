/*
 * Holds one tool bar button with its label text and icons. Static settings are shared by every
 * button: whether text and icons show, the font, and where the text sits relative to the icon.
 * ToolBarUtils reads these settings to restyle buttons.
 */
package org.dalvibex.swing;

import java.awt.Font;

import javax.swing.AbstractButton;
import javax.swing.Icon;

public class ToolBarInfo
{
	private AbstractButton button = null;
	private String text = null;
	private Icon icon = null;
	private Icon selIcon = null;

	private static Font font = null;
	private static boolean showText = true;
	private static boolean showIcons = true;
	private static ToolBarLocation textLocation = ToolBarLocation.BOTTOM;

	/**
	 * The tool bar counts as shown unless both text and icons are turned off.
	 */
	public static boolean getShowToolBar()
	{
		return showIcons || showText;
	}

	public static boolean getShowText()
	{
		return showText;
	}

	public static void setShowText(boolean v)
	{
		showText = v;
	}

	public static Font getFont()
	{
		return font;
	}

	public static void setFont(Font v)
	{
		font = v;
	}

	public static boolean getShowIcons()
	{
		return showIcons;
	}

	public static void setShowIcons(boolean v)
	{
		showIcons = v;
	}

	private ToolBarInfo()
	{
	}

	/**
	 * Applies the current shared text location to the button at once.
	 */
	public ToolBarInfo(AbstractButton b, String text, Icon icon, Icon selIcon)
	{
		button = b;
		this.text = text;
		this.icon = icon;
		this.selIcon = selIcon;
		resetTextLocation();
	}

	public ToolBarInfo(AbstractButton b, String text, Icon icon)
	{
		this(b, text, icon, null);
	}

	public final AbstractButton getButton()
	{
		return button;
	}

	public final String getText()
	{
		return text;
	}

	public final Icon getSelectedIcon()
	{
		return selIcon;
	}

	public final Icon getIcon()
	{
		return icon;
	}

	public final void resetTextLocation()
	{
		textLocation.setTextAlignment(button);
	}

	public static final String getTextLocation()
	{
		return textLocation.toString();
	}

	/**
	 * Throws an Error for any name other than the four in ToolBarLocation; existing buttons keep
	 * their old placement until resetTextLocation runs on them.
	 */
	public static final void setTextLocation(String s)
	{
		textLocation = ToolBarLocation.getByName(s);
	}
}
