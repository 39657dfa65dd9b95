/*
 * Builds tool bar buttons and keeps two static registries: a ToolBarInfo for each added button,
 * and each tool bar passed to addToolBar. Every add method puts a button on the bar, records its
 * ToolBarInfo and styles it through setToolBarInfo using the shared ToolBarInfo settings. After
 * those settings change, resetToolBars shows or hides each registered bar, optionally repacks its
 * window, and restyles every recorded button.
 */
package org.dalvibex.swing;

import java.awt.Font;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class ToolBarUtils
{
	/**
	 * Grows as buttons are added; reinit empties both lists without changing any button or tool
	 * bar.
	 */
	private static List<ToolBarInfo> tbis = new ArrayList<>();
	private static List<JToolBar> toolBars = new ArrayList<>();

	public static void reinit()
	{
		tbis.clear();
		toolBars.clear();
	}

	/**
	 * Applies the shared settings to one button. Text and icon are set to null when their display
	 * is off, the font is set only when one exists, and the text placement is applied last.
	 */
	private static final void setToolBarInfo(ToolBarInfo info)
	{
		AbstractButton b = info.getButton();
		b.setText(ToolBarInfo.getShowText() ? info.getText() : null);
		b.setIcon(ToolBarInfo.getShowIcons() ? info.getIcon() : null);
		Font f = ToolBarInfo.getFont();
		if (f != null)
			b.setFont(f);
		// Check boxes keep their own selected icon, so only other buttons have it replaced.
		if (!(b instanceof JCheckBox))
			b.setSelectedIcon(ToolBarInfo.getShowIcons()
					? info.getSelectedIcon() : null);
		info.resetTextLocation();
	}

	public static JButton addTool(JToolBar tb, String tip,
			String image, String text, String cmd, ActionListener listener)
	{
		// JToolBar.add returns the component it was given, so the cast yields the new JButton.
		JButton b = (JButton) tb.add(new JButton());
		Icon icon = Utils.loadImageIcon(image);

		b.setToolTipText(tip);
		b.setMargin(new Insets(2, 2, 2, 2));
		b.setActionCommand(cmd);
		b.addActionListener(listener);
		b.setFocusable(false);
		// A client property that some look-and-feels read to draw the button in a bevel style;
		// others ignore it.
		b.putClientProperty("JButton.buttonType", "bevel");
		ToolBarInfo tbi = new ToolBarInfo(b, text, icon);
		tbis.add(tbi);
		setToolBarInfo(tbi);
		// Hides the bar when both text and icons are off, so a bar of blank buttons is not shown.
		resetToolBar(tb);
		return b;
	}
	
	/**
	 * Takes the button, tool name and icon from the action, then styles the button like the other
	 * overloads do.
	 */
	public static JButton addTool(JToolBar tb, MainAction a)
	{
		JButton b = a.createJButton();
		ToolBarInfo tbi = new ToolBarInfo(b, a.getToolName(), a.getIcon());
		b.setMargin(new Insets(2, 2, 2, 2));
		tb.add(b);
		b.setFocusable(false);
		b.putClientProperty("JButton.buttonType", "bevel");
		tbis.add(tbi);
		setToolBarInfo(tbi);
		a.register(b);
		resetToolBar(tb);
		return b;
	}
	
	public static JButton addTool(JToolBar tb, VersatileAction a)
	{
		JButton b = (JButton) tb.add(new JButton());
		// Reads the icon, label and tooltip from the action's standard Action keys.
		Icon icon = (Icon) a.getValue(Action.SMALL_ICON);
		String text = (String) a.getValue(Action.NAME);
		String tip = (String) a.getValue(Action.SHORT_DESCRIPTION);
		ToolBarInfo tbi = new ToolBarInfo(b, text, icon);
		b.setToolTipText(tip);
		b.setMargin(new Insets(2, 2, 2, 2));
		b.addActionListener(a);
		b.setFocusable(false);
		b.putClientProperty("JButton.buttonType", "bevel");
		tbis.add(tbi);
		setToolBarInfo(tbi);
		a.register(b);
		resetToolBar(tb);
		return b;
	}
	
	public static JButton addTool(JToolBar tb, String tip, Icon icon,
			String text, String cmd, ActionListener listener)
	{
		JButton b = (JButton) tb.add(new JButton());

		b.setToolTipText(tip);
		b.setMargin(new Insets(2, 2, 2, 2));
		b.setActionCommand(cmd);
		b.addActionListener(listener);
		b.setFocusable(false);
		b.putClientProperty("JButton.buttonType", "bevel");
		ToolBarInfo tbi = new ToolBarInfo(b, text, icon);
		tbis.add(tbi);
		setToolBarInfo(tbi);
		resetToolBar(tb);
		return b;
	}
	
	/**
	 * Loads separate icons for the unselected and selected states; the selected icon appears while
	 * the toggle is pressed.
	 */
	public static JToggleButton addToggleTool(JToolBar tb, String tip,
			String image, String selImage, String text,
			String cmd, ActionListener listener)
	{
		JToggleButton b = (JToggleButton) tb.add(new JToggleButton());
		Icon icon = Utils.loadImageIcon(image);
		Icon selIcon = Utils.loadImageIcon(selImage);

		b.setToolTipText(tip);
		b.setMargin(new Insets(2, 2, 2, 2));
		b.setActionCommand(cmd);
		b.addActionListener(listener);
		ToolBarInfo tbi = new ToolBarInfo(b, text, icon, selIcon);
		tbis.add(tbi);
		setToolBarInfo(tbi);
		return b;
	}
	
	/**
	 * Takes the icons from the action's "UnselectedIcon" and "SelectedIcon" values rather than
	 * SMALL_ICON.
	 */
	public static JToggleButton addToggleTool(JToolBar tb, VersatileAction a)
	{
		JToggleButton b = a.createJToggleButton();
		tb.add(b);
		String text = (String) a.getValue(Action.NAME);
		Icon selIcon = (Icon) a.getValue("SelectedIcon");
		Icon unselIcon = (Icon) a.getValue("UnselectedIcon");

		b.setMargin(new Insets(2, 2, 2, 2));
		ToolBarInfo tbi = new ToolBarInfo(b, text, unselIcon, selIcon);
		tbis.add(tbi);
		setToolBarInfo(tbi);
		return b;
	}
	
	/**
	 * Only bars registered here are updated by resetToolBars.
	 */
	public static void addToolBar(JToolBar tb)
	{
		toolBars.add(tb);
		tb.setFocusable(false);
	}
	
	public static final void resetToolBar(JToolBar tb)
	{
		tb.setVisible(ToolBarInfo.getShowToolBar());
	}
	
	/**
	 * Updates the visibility and layout of every registered bar first; when pack is true, each
	 * bar's enclosing window is repacked, once per bar.
	 */
	public static void resetToolBars(boolean pack)
	{
		int count = toolBars.size();
		for (int i = 0; i < count; i++)
		{
			JToolBar tb = toolBars.get(i);
			Window w = Utils.getWindowParent(tb);
			resetToolBar(tb);
			tb.invalidate();
			if (pack && w != null)
				w.pack();
		}
		// While the bars are hidden, buttons are left unchanged; they are restyled by a later call
		// that shows the bars.
		if (!ToolBarInfo.getShowToolBar())
			return;
		count = tbis.size();
		for (int i = 0; i < count; i++)
			setToolBarInfo(tbis.get(i));
	}
}
