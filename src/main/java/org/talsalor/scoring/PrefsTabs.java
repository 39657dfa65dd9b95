/*
 * Wraps an OBarPane tab bar in a centered panel and records each tab added through the public
 * addTab, so init can drop the pane and replay the recorded tabs onto a new one. reset rebuilds
 * with the same tabs; removeAll forgets them first and rebuilds an empty bar.
 */
package org.talsalor.scoring;

import java.awt.Component;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPanel;

import org.dalvibex.swing.OBarPane;

@SuppressWarnings("serial")
public class PrefsTabs extends JPanel {
	protected OBarPane obarPane = null;
	List<TabItem> alist = new ArrayList<TabItem>();

	public PrefsTabs() {
		super(new FlowLayout(FlowLayout.CENTER));
		init();
	}

	protected void init() {
		// super.removeAll clears only the Swing children; the overridden removeAll would clear the
		// tab list and call init again.
		super.removeAll();
		obarPane = new OBarPane();
		add(obarPane);
		for (TabItem item : alist) {
			addTab(item);
		}
	}

	/**
	 * Adds to the pane without recording, so init can replay tabs without adding them to alist a
	 * second time.
	 */
	protected final void addTab(TabItem item) {
		obarPane.addTab(item.name, item.icon, item.component, item.tip);
	}

	/**
	 * Returns the position in the recorded list of the first tab with that name, or -1.
	 */
	public int findTab(String name) {
		for (int i = 0; i < alist.size(); i++) {
			TabItem ti = alist.get(i);
			if (ti.name.equals(name))
				return i;
		}

		return -1;
	}

	public void reset() {
		init();
	}

	public void addTab(String name, Icon icon, Component component, String tip) {
		TabItem item = new TabItem(name, icon, component, tip);
		alist.add(item);

		addTab(item);
	}

	public int getSelectedIndex() {
		return obarPane.getSelectedIndex();
	}

	public void setSelectedIndex(int index) {
		obarPane.setSelectedIndex(index);
	}

	/**
	 * Removes only from the pane, not from the recorded list, so a later reset brings the tab
	 * back.
	 */
	public void remove(Component comp) {
		obarPane.remove(comp);
	}

	public void remove(int index) {
		obarPane.remove(index);
	}

	public void removeAll() {
		alist.clear();
		init();
	}

	protected class TabItem {
		public String name;
		public Icon icon;
		public Component component;
		public String tip;

		public TabItem(String name, Icon icon, Component component, String tip) {
			this.name = name;
			this.icon = icon;
			this.component = component;
			this.tip = tip;
		}
	}
}
