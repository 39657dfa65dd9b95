package org.dalvibex.swing;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class automates the chore of having components become enabled or
 * disabled based on the state of another component.
 * <p>
 * 
 * Normally components will be enabled <em>if the control is selected</em>. If
 * the <i>negate</i> flag is true, the components will be enabled <em>if the
 * control is <b>not</b> selected</em>.
 */
public class CheckListener implements ChangeListener {
	/**
	 * The button or YesNoRadioBox that determines the state
	 */
	private AbstractButton button;
	/**
	 * Each constructor sets exactly one of button and box; isSelected reads whichever is non-null.
	 */
	private YesNoRadioBox box;

	/**
	 * Negate the usual procedure
	 */
	private boolean negate = false;

	/**
	 * What components to enable or disable when the button's state
	 * changes.
	 */
	private Component[] compList = null;
	
	/**
	 * Construct a CheckListener for the given button.
	 * 
	 * @param button
	 *            The button.
	 * @param comps
	 *            Components to activate when the button is checked, and
	 *            inactive otherwise.
	 */
	public CheckListener(AbstractButton button, Component... comps) {
		this(button, false, comps);
	}

	/**
	 * Construct a CheckListener for the given button.
	 * 
	 * @param button
	 *            The button.
	 * @param negate
	 *            If true, enable the components when the button is <em>not</em>
	 *            checked.
	 * @param comps
	 *            Components to activate when the button is checked, and
	 *            inactive otherwise.
	 */
	public CheckListener(AbstractButton button, boolean negate,
			Component... comps) {
		this.button = button;
		this.negate = negate;
		this.compList = comps;
		// Applied once at construction so the components match the control's initial state.
		button.addChangeListener(this);
		changeState();
	}

	/**
	 * Construct a CheckListener for the given box.
	 * 
	 * @param box
	 *            The box.
	 * @param comps
	 *            Components to activate when the box is checked, and
	 *            inactive otherwise.
	 */
	public CheckListener(YesNoRadioBox box, Component... comps) {
		this(box, false, comps);
	}

	/**
	 * Construct a CheckListener for the given box.
	 * 
	 * @param box
	 *            The box.
	 * @param negate
	 *            If true, enable the components when the box is <em>not</em>
	 *            checked.
	 * @param comps
	 *            Components to activate when the box is checked, and
	 *            inactive otherwise.
	 */
	public CheckListener(YesNoRadioBox box, boolean negate, Component... comps) {
		this.box = box;
		this.negate = negate;
		this.compList = comps;
		box.addChangeListener(this);
		changeState();
	}

	/**
	 * This method returns true if this button's state is currently selected.
	 */
	public boolean isSelected() {
		if (button != null) {
			return button.isSelected();
		}
		if (box != null) {
			return box.isSelected();
		}
		throw new RuntimeException("CheckListener without a button or a box!");
	}
	
	public void changeState() {
		// An explicit null array skips updates; passing no components gives an empty array
		// instead.
		if (this.compList != null) {
			// XOR with negate: enabled equals selected when negate is false, and not selected when
			// it is true.
			boolean shouldEnable = (this.isSelected() ^ this.negate);
			for (Component c : this.compList) {
				c.setEnabled(shouldEnable);
			}
		}
	}

	/**
	 * Button change events also fire on rollover and press, not only on selection. changeState
	 * gives the same result however often it runs.
	 */
	public void stateChanged(ChangeEvent e) {
		changeState();
	}
}
