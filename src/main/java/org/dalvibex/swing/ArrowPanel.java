package org.dalvibex.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.dalvibex.util.ValueParser;

/**
 * <code>ArrowPanel</code> is a Java JPanel() container that allows for displaying a collection of panels
 * on the left with a set of standard arrows on the right.  The component can mix and match the
 * buttons it needs, and supports either Plus/Minus for add/delete or Up/Down Arrows for sequence changing.
 * It uses the MigLayout() package to lay out its contents.
 *  
 */


public class ArrowPanel extends JPanel implements ActionListener
{
	private JButton addButton = null;
	private JButton removeButton = null;
	private JButton upButton = null;
	private JButton downButton = null;
	
	public static final int ADD = 0;
	public static final int REMOVE = 1;
	public static final int UP = 2;
	public static final int DOWN = 3;
	
	/**
	 * Custom button numbers start at 4, so they never collide with ADD..DOWN (0..3). Each
	 * addButton() call takes the next number.
	 */
	public int currentCustom = 4;
	
	/**
	 * Maps every created button to its action command; buttons not created here are absent.
	 */
	public Map<JButton, String> map = new HashMap<JButton, String>();
	private Box box = Box.createVerticalBox();
	
	////////////////////////////////////////////////////////////////////////////////
	// Creates an empty panel that can be filled with JComponents
	////////////////////////////////////////////////////////////////////////////////
	/**
	 * Create a new panel with specific arrows enabled
	 * 
	 * @param addYes	TRUE to enable the add/+ button
	 * @param removeYes	TRUE to enable the remove/- button
	 * @param upYes		TRUE to enable the up arrow
	 * @param downYes	TRUE to enable the down arrow
	 */
	public ArrowPanel(boolean addYes, boolean removeYes, boolean upYes, boolean downYes)
	{
		super();
		// The button box docks east and the content components dock west, so the buttons always
		// sit to the right.
		setLayout(new MigLayout("fillx", "",""));
		
		if (addYes) {
	        // Create the plus button
			addButton = new JButton(Utils.loadImageIcon("amber3/plus.gif"));
			addButton.setActionCommand(String.valueOf(ADD));
			addButton.addActionListener(this);
			addButton.setToolTipText("Add entry to list");
			box.add(addButton);
			box.add(Box.createVerticalStrut(5));
			box.add(Box.createVerticalGlue());
			
			map.put(addButton, String.valueOf(ADD));
		}

		if (removeYes) {
	        // Create the minus button
			removeButton = new JButton(Utils.loadImageIcon("amber3/minus.gif"));
			removeButton.setActionCommand(String.valueOf(REMOVE));
			removeButton.addActionListener(this);
			removeButton.setToolTipText("Remove entry from list");
			box.add(removeButton);
			box.add(Box.createVerticalStrut(5));
			box.add(Box.createVerticalGlue());
	
			map.put(removeButton, String.valueOf(REMOVE));
		}

		if (upYes) {
	        // Create the up button
			upButton = new JButton(Utils.loadImageIcon("amber3/up-arrow.png"));
			upButton.setActionCommand(String.valueOf(UP));
			upButton.addActionListener(this);
			upButton.setToolTipText("Move selected entry up");
			box.add(upButton);
			box.add(Box.createVerticalStrut(5));
			box.add(Box.createVerticalGlue());

			map.put(upButton, String.valueOf(UP));
		}

		if (downYes) {
	        // Create the down button
			downButton = new JButton(Utils.loadImageIcon("amber3/down-arrow.png"));
			downButton.setActionCommand(String.valueOf(DOWN));
			downButton.addActionListener(this);
			downButton.setToolTipText("Move selected entry down");
			// The down button gets no trailing strut or glue, unlike the buttons above it.
			box.add(downButton);

			map.put(downButton, String.valueOf(DOWN));
		}

		add(box, "dock east");
	}
	public ArrowPanel()
	{
		// Default: all four buttons.
		this(true, true, true, true);
	}

	public ArrowPanel(boolean upDown)
	{
		// Add and remove are always present; upDown controls only the arrows.
		this(true, true, upDown, upDown);
	}
	
	public void addComponent(JComponent comp) {
		// Example: the default gap of 10 gives "dock west, growx, gapright 10".
		addComponent(comp, 10);
	}
	public void addComponent(JComponent comp, int gap)
	{
		add(comp, "dock west, growx, gapright " + String.valueOf(gap));
	}

	////////////////////////////////////////////////////////////////////////////////
	// Action event listeners
	////////////////////////////////////////////////////////////////////////////////
	/**
	 * Trigger real action
	 *
	 */
	public void actionPerformed(ActionEvent e) {
		// The action command is the button number set at creation, so it parses back to ADD..DOWN
		// or to a custom number.
		int buttonNumber = ValueParser.parseInteger(e.getActionCommand());
		switch (buttonNumber) {
		case ADD:
			doCommandAdd();
			break;
		case REMOVE:
			doCommandRemove();
			break;
		case UP:
			doCommandUp();
			break;
		case DOWN:
			doCommandDown();
			break;
		// Every number not among the four constants is a custom button from addButton().
		default:
			doCommandSpecial(buttonNumber);
			break;
		}
            
	}

	/**
	 * Each handler throws until overridden, so a subclass must override the handler of every
	 * button it enables.
	 */
	public void doCommandAdd() {
		throw new Error("doCommandAdd() must be overridden in ArrowPanel");
	}
	public void doCommandRemove() {
		throw new Error("doCommandRemove() must be overridden in ArrowPanel");
	}
	public void doCommandUp() {
		throw new Error("doCommandUp() must be overridden in ArrowPanel");
	}
	public void doCommandDown() {
		throw new Error("doCommandDown() must be overridden in ArrowPanel");
	}
	public void doCommandSpecial(int buttonNumber) {
		throw new Error("doCommandSpecial() must be overridden in ArrowPanel");
	}
	
    ////////////////////////////////////////////////////////////////////////////////
	// Set components enabled/disabled states
	////////////////////////////////////////////////////////////////////////////////
	/**
	 * Set the enabled state on all buttons of the panel.
	 * 
	 * @param enabled - TRUE to enable all buttons, FALSE to disable them
	 */
	public void setEnabled(boolean enabled)
	{
		// Only the buttons in map change; the panel's own enabled flag is left as is.
		Iterator<JButton> iterator = map.keySet().iterator();
		while (iterator.hasNext()) {
			((JButton)iterator.next()).setEnabled(enabled);
		}
	}

    ////////////////////////////////////////////////////////////////////////////////
	// Set specific buttons on or off
	////////////////////////////////////////////////////////////////////////////////
	/**
	 * Find the specified add, remove, up or down button.  By now, the building of the dialog should be finished,
	 * so if we get called with an invalid constant, then we're going to throw an exception.  This is a programming
	 * error, not a user error!
	 * 
	 * @param which - ADD, REMOVE, UP, or DOWN
	 */
	public final JButton findButton(int which)
	{
		// Returns null for a standard button the constructor did not create; custom buttons cannot
		// be looked up here.
		JButton b = null;
		
		switch (which) {
		case ADD:
			b = addButton;
			break;
		case REMOVE:
			b = removeButton;
			break;
		case UP:
			b = upButton;
			break;
		case DOWN:
			b = downButton;
			break;
		default:
			throw new Error("Unexpected 'which' parameter passed to setEnabled(int, bool)");
		}
		return b;
	}
	////////////////////////////////////////////////////////////////////////////////
	// Set arrow buttons enabled/disabled
	////////////////////////////////////////////////////////////////////////////////
	/**
	 * Set the specific button to enabled or disabled
	 * 
	 * @param which - ADD, REMOVE, UP, or DOWN
	 * @param enabled - TRUE or FALSE, setting/clearing the enabled flag
	 */
	public void setEnabled(int which, boolean enabled)
	{
		// which must name a button that exists, since the result is used without a null check.
		JButton b = findButton(which);
		b.setEnabled(enabled);
	}
	
    ////////////////////////////////////////////////////////////////////////////////
	// Make buttons visible
	////////////////////////////////////////////////////////////////////////////////
	/**
	 * Make a specific button visible or invisible. 
	 * 
	 * @param which - ADD, REMOVE, UP, or DOWN
	 * @param visible - TRUE to make visible, FALSE to make invisible
	 */
	public void setVisible(int which, boolean visible)
	{
		JButton b = findButton(which);
		b.setVisible(visible);
	}
	
    ////////////////////////////////////////////////////////////////////////////////
	// Query if a button is enabled
	////////////////////////////////////////////////////////////////////////////////
	/**
	 * Determine if a button is enabled
	 * 
	 * @param which - ADD, REMOVE, etc
	 * @param enabled - not used
	 * 
	 * @return TRUE if enabled, or FALSE
	 */
	public boolean isEnabled(int which, boolean enabled)
	{
		JButton b = null;
		
		switch (which)
		{
		case ADD:
			b = addButton;
			break;
		case REMOVE:
			b = removeButton;
			break;
		case UP:
			b = upButton;
			break;
		case DOWN:
			b = downButton;
			break;
		default:
			throw new Error("Unexpected 'which' parameter passed to setEnabled(int, bool)");
		}
		// Unlike setEnabled(int, boolean), a button that was never created reports false instead
		// of failing.
		if (b == null)
			return false;
		else
			return b.isEnabled();
	}
	
	////////////////////////////////////////////////////////////////////////////////
	// Add custom button to panel
	////////////////////////////////////////////////////////////////////////////////
	/**
	 * Adds a custom button to the panel.
	 * @param btn	Button to add, fully constructed
	 * @return		Number assigned to the button, passed to doCommandSpecial()
	 */
	public int addButton(JButton btn)
	{
		// Post-increment: the first custom button gets 4, the next 5.
		int buttonNumber = currentCustom++;
		
		btn.setActionCommand(String.valueOf(buttonNumber));
		btn.addActionListener(this);
		box.add(btn);
		box.add(Box.createVerticalStrut(5));
		box.add(Box.createVerticalGlue());

		// Registering it here makes setEnabled(boolean) cover custom buttons too.
		map.put(btn, String.valueOf(buttonNumber));

		return buttonNumber;
	}
	
}
