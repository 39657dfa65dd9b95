/*
 * Shows a boolean as a pair of mutually exclusive radio buttons, where the yes button being on
 * means true. Clicks and state changes on either button are passed on to the panel's own
 * listeners, with the panel set as the event source. Action and change listeners share one list,
 * and each fire method picks out its own kind with instanceof. The layout is rebuilt by
 * setOrientation, which reads the gap field, so the gap must be set before that call.
 */
package org.dalvibex.swing;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class YesNoRadioBox extends JPanel {
    public enum Orientation {
        VERTICAL,
        HORIZONTAL,
    }

    private boolean selected = true;

    /**
     * Kept up to date by setOrientation.
     */
    private Orientation orientation = Orientation.HORIZONTAL;

    /**
     * Pixel space between the two buttons. It is horizontal or vertical depending on orientation,
     * and no setter changes it after construction.
     */
    private int gap = 0;

    private JRadioButton yesButton;
    private JRadioButton noButton;

    // Constructors

    public YesNoRadioBox(boolean selected, int gap, Orientation orientation) {
        // Must come before setOrientation at the end of the constructor, because that call builds
        // the GridLayout from this gap.
        this.gap = gap;
        yesButton = new JRadioButton("Yes");
        yesButton.setSelected(selected);
        noButton = new JRadioButton("No");
        noButton.setSelected(!selected);
        // A single listener serves both buttons, so a click on either one goes out to the panel's
        // action listeners.
        ActionListener aListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fireActionListeners(e);
            }
        };
        yesButton.addActionListener(aListener);
        noButton.addActionListener(aListener);
        // A button's change listener fires on any model change, such as armed, pressed, rollover
        // or selected, so one click can produce several change events.
        ChangeListener cListener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                fireChangeListeners();
            }
        };
        yesButton.addChangeListener(cListener);
        noButton.addChangeListener(cListener);
        // The group turns the other button off when one is selected. The two setSelected calls
        // above start it with exactly one button on.
        ButtonGroup bg = new ButtonGroup();
        bg.add(yesButton);
        bg.add(noButton);
        setOrientation(orientation);
    }

    public YesNoRadioBox() {
        // Defaults to yes selected, a 5-pixel gap and the buttons side by side.
        this(true, 5, Orientation.HORIZONTAL);
    }

    // Accessors

    public void setOrientation(Orientation orientation) {
        // Clearing first means repeated calls re-add the pair once under the new layout instead of
        // duplicating it.
        removeAll();
        this.orientation = orientation;
        switch (orientation) {
            case VERTICAL:
                // Zero rows and one column makes a single column that grows as needed, with the
                // gap between rows.
                setLayout(new GridLayout(0, 1, 0, gap));
                break;
            case HORIZONTAL:
                // One row with as many columns as needed, with the gap between columns.
                setLayout(new GridLayout(1, 0, gap, 0));
                break;
        }
        add(yesButton);
        add(noButton);
        revalidate();
    }

    /**
     * isYes picks which button's text to change. The panel is revalidated because new text can
     * change its preferred size.
     */
    public void setLegend(boolean isYes, String legend) {
        if (isYes) {
            yesButton.setText(legend);
        }
        else {
            noButton.setText(legend);
        }
        revalidate();
    }

    public void setLegends(String yesLegend, String noLegend) {
        setLegend(true, yesLegend);
        setLegend(false, noLegend);
    }

    @Override
    public void setEnabled(boolean enabled) {
        yesButton.setEnabled(enabled);
        noButton.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    @Override
    public boolean isEnabled() {
        // Reports enabled only when both buttons and the panel itself are enabled.
        return yesButton.isEnabled() && noButton.isEnabled() && super.isEnabled();
    }

    // ActionListener plumbing

    private Vector<EventListener> listenerList = new Vector<EventListener>();

    public void addActionListener(ActionListener listener) {
        // Adding the same listener twice makes it fire twice. Vector.remove takes out only the
        // first occurrence.
        listenerList.add(listener);
    }

    public void removeActionListener(ActionListener listener) {
        listenerList.remove(listener);
    }

    protected void fireActionListeners(ActionEvent e) {
        ActionEvent myEvent = null;
        for (EventListener l : listenerList) {
            if (l instanceof ActionListener) {
                // we create the event once, since it will be the same for all
                if (myEvent == null) {
                    // Copies the id, command, time and modifiers, but makes the panel the source
                    // so handlers can cast getSource() to this class.
                    myEvent = new ActionEvent(this, e.getID(), e.getActionCommand(), e.getWhen(), e.getModifiers());
                }
                ((ActionListener) l).actionPerformed(myEvent);
            }
        }
    }

    // The "yes" value

    public boolean isSelected() {
        // Only the yes button is read, since the group keeps the no button as its complement.
        return yesButton.isSelected();
    }

    public void setSelected(boolean selected) {
        isSelected();
        // Both buttons are set so the pair stays complementary whichever value is passed.
        yesButton.setSelected(selected);
        noButton.setSelected(!selected);
    }

    // ChangeListener plumbing

    public void addChangeListener(ChangeListener listener) {
        // Shares the list with the action listeners; each fire method filters by type.
        listenerList.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listenerList.remove(listener);
    }

    protected void fireChangeListeners() {
        ChangeEvent myEvent = null;
        for (EventListener l : listenerList) {
            if (l instanceof ChangeListener) {
                // we create the event once, since it will be the same for all
                if (myEvent == null) {
                    // Made only if at least one ChangeListener is registered, and then shared by
                    // all of them.
                    myEvent = new ChangeEvent(this);
                }
                ((ChangeListener) l).stateChanged(myEvent);
            }
        }
    }

    @Override
    public String toString() {
        // Reports both button texts and the yes state.
        return "YesNoPanel[yes=" + yesButton.getText() + "; no=" + noButton.getText() + "; selected=" + isSelected()
                + "]";
    }

    // Test code

    public static void main(String[] args) {
        // Demo with two boxes whose listener prints the clicked panel. The second box has custom
        // texts and a vertical layout, and OK exits.
        JFrame f = new JFrame("Yes No Radio Panel");
        JPanel p = new JPanel(new GridLayout(0, 1, 5, 5));
        YesNoRadioBox yn = new YesNoRadioBox();
        ActionListener al = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // This cast works because fireActionListeners makes the panel the event source.
                YesNoRadioBox panel = (YesNoRadioBox) e.getSource();
                System.out.println("Click!  " + panel);
            }
        };
        yn.addActionListener(al);
        p.add(yn);
        yn = new YesNoRadioBox();
        yn.setLegends("true", "false");
        yn.setOrientation(Orientation.VERTICAL);
        yn.addActionListener(al);
        p.add(yn);
        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                System.exit(0);
            }
        });
        p.add(ok);
        f.setContentPane(p);
        f.pack();
        f.setVisible(true);
    }
}
