package org.dalvibex.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

import org.dalvibex.util.ValueParser;

/** This panel displays right and left buttons (each optional) with arrows
 * to be used to (for instance) move sets of items from one list to another.
 *
 * Subclasses must override doCommandRight() and doCommandLeft().  These
 * methods are called whenever the associated button is pressed.
 */
abstract public class LRArrowPanel extends JPanel implements ActionListener {

    /** The arrow button for moving one set to another */
    private JButton rightButton = null;

    /** The arrow button for moving one set from another */
    private JButton leftButton = null;

    /** Constant for all "move right" buttons on all instances of this class */
    public static final int RIGHT = 0;

    /** Constant for all "move left" buttons on all instances of this class */
    public static final int LEFT = 1;

    /**
     * This constructor constructs a panel with left-arrow/right-arrow buttons.
     * Used for moving items from one set to another.  Whether or not
     * each arrow is displayed is controlled by the 'rightYes' and
     * 'leftYes' arguments.
     *
     * @param rightYes 'true' to display the right-arrow button
     * @param leftYes 'true' to display the left-arrow button
    */
    public LRArrowPanel(boolean rightYes, boolean leftYes) {

        // Buttons stack top to bottom, so the right arrow, when present, sits above the left
        // arrow.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        JButton comp = null;

        if (rightYes) {
            // The button is kept in rightButton so setEnabled and setToolTipText can reach it
            // later; comp is only a local handle.
            comp = rightButton =
                new JButton(Utils.loadImageIcon("amber3/right-arrow.png"));
            // The action command is the String form of RIGHT, which actionPerformed parses back to
            // pick the handler.
            rightButton.setActionCommand(String.valueOf(RIGHT));
            comp.addActionListener(this);
            comp.setToolTipText("Move right");
            add(comp);

            // The strut and glue are added only with the right button, so they separate it from
            // the left button below.
            add(Box.createVerticalStrut(5));
            add(Box.createVerticalGlue());
        }

        if (leftYes) {
            comp = leftButton =
                new JButton(Utils.loadImageIcon("amber3/left-arrow.png"));
            comp.setActionCommand(String.valueOf(LEFT));
            comp.addActionListener(this);
            comp.setToolTipText("Move left");
            add(comp);
        }
    }

    /**
     * This creates both left and right arrows.
     * If you want suppress either, use the two arg version.
     */
    public LRArrowPanel() {
        this(true, true);
    }

    /**
     * Process the ActionEvents from the right/left arrow buttons.
     * ActionCommand is set to the constants seen in this class.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Commands are only the String forms of RIGHT or LEFT set in the constructor; any other
        // value reaches the default case and throws Error.
        switch (ValueParser.parseInteger(e.getActionCommand())) {
            case RIGHT:
                doCommandRight();
                break;
            case LEFT:
                doCommandLeft();
                break;
            default:
                throw new Error("Unexpected action event: " + e);
        }
    }

    /**
     * The doCommandRight() method should do whatever it is the code wants
     * to do when the right arrow is pressed.  This method must be overridden.
     */
    public void doCommandRight() {
        // Throwing here makes a subclass that forgets to override fail on the first click rather
        // than ignore it.
        throw new Error("doCommandRight() must be overridden in LRArrowPanel");
    }

    /**
     * The doCommandLeft() method should do whatever it is the code wants
     * to do when the left arrow is pressed.  This method must be overridden.
     */
    public void doCommandLeft() {
        throw new Error("doCommandLeft() must be overridden in LRArrowPanel");
    }

    /**
     * Only the buttons change state; super.setEnabled is not called, so the panel's own
     * isEnabled() keeps its value.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        if (rightButton != null) {
            rightButton.setEnabled(enabled);
        }

        if (leftButton != null) {
            leftButton.setEnabled(enabled);
        }
    }

    /**
     * which must be RIGHT or LEFT, or an Error is thrown; a button the constructor did not create
     * is skipped.
     */
    public void setEnabled(int which, boolean enabled)
    {
        JButton b = null;

        switch (which) {
            case RIGHT: b = rightButton; break;
            case LEFT:  b = leftButton; break;
            default:
                throw new Error ("Unexpected 'which' parameter passed to setEnabled(int, bool)");
        }

        if (b != null) {
            b.setEnabled(enabled);
        }
    }

    /**
     * A button the constructor did not create reports false.
     */
    public boolean isEnabled (int which, boolean enabled)
    {
        JButton b = null;

        switch (which) {
            case RIGHT: b = rightButton; break;
            case LEFT:  b = leftButton; break;
            default:
                throw new Error ("Unexpected 'which' parameter passed to setEnabled(int, bool)");
        }

        if (b == null) {
            return false;
        }

        return b.isEnabled();
    }


    /**
     * The chosen button must have been created by the constructor, since it is used without a null
     * check.
     */
    public void setToolTipText (int which, String tip)
    {
        switch (which) {
            case RIGHT: rightButton.setToolTipText(tip); break;
            case LEFT:  leftButton.setToolTipText(tip); break;
            default:
                throw new Error ("Unexpected 'which' parameter passed to setToolTimeText(int, String)");
        }
    }

}
