package org.dalvibex.swing;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;

/**
 * A list selection model allowing one selected item, which reports each
 * change of the selected index through updateSingleSelection, with the
 * index selected before and the one selected now (-1 for none).
 */
public class SingleSelectionModel extends DefaultListSelectionModel
{
	private int selected = -1;

	public SingleSelectionModel() {
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	/**
	 * Called once whenever the selected index changes.  Override it to
	 * act on the change.
	 */
	public void updateSingleSelection(int oldIndex, int newIndex) {
	}

	protected void fireValueChanged(int firstIndex, int lastIndex, boolean isAdjusting) {
		int now = getMinSelectionIndex();
		if (now != selected) {
			int old = selected;
			selected = now;
			updateSingleSelection(old, now);
		}
		super.fireValueChanged(firstIndex, lastIndex, isAdjusting);
	}
}
