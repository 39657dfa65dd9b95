/*
 * Edits the tournament's number of days, its start date and its daily start and end times, all
 * held in static Master settings. revertValues loads the controls, checkValues parses them without
 * saving, and setValues stores them. The day count also switches Time between display modes, using
 * the short one only for a one-day tournament.
 */
package org.talsalor.scoring;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.dalvibex.swing.CalendarField;
import org.dalvibex.util.UserInputException;

public class TourDate extends PrefsPanel {
	
	private JComboBox numDays = null;
	/**
	 * Choice index i stands for i + 1 days, so the combo offers one to six days.
	 */
	private String[] nDays = { "1", "2", "3", "4", "5", "6" };
	private CalendarField sDate = null;
	private JTextField sTime = null;
	private JTextField eTime = null;
	
	public TourDate() {
		
		GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        setLayout(layout);

        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.ipadx = 0;
        c.ipady = 0;
        c.weightx = 0.0d;
        c.weighty = 0.0d;
        c.insets = new Insets(2, 5, 2, 5);
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.EAST;

        c.gridx = 0;
        c.gridy++;
        JLabel l = new JLabel("Number of days:", JLabel.RIGHT);
        layout.setConstraints(l, c);
        add(l);
        
        c.gridx++;
        c.fill = GridBagConstraints.VERTICAL;
        c.anchor = GridBagConstraints.WEST;
        numDays = new JComboBox(nDays);
        layout.setConstraints(numDays, c);
        add(numDays);

        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.EAST;
        c.gridx = 0;
        c.gridy++;
        l = new JLabel("Tournament Start:", JLabel.RIGHT);
        layout.setConstraints(l, c);
        add(l);
        
        c.gridx++;
        sDate = new CalendarField(0, 0, 0);
        layout.setConstraints(sDate, c);
        add(sDate);

        c.gridx = 0;
        c.gridy++;
        l = new JLabel("Daily Start Time:", JLabel.RIGHT);
        layout.setConstraints(l, c);
        add(l);
        
        c.gridx++;
        sTime = new JTextField("");
        layout.setConstraints(sTime, c);
        add(sTime);

        c.gridx = 0;
        c.gridy++;
        l = new JLabel("Daily End Time:", JLabel.RIGHT);
        layout.setConstraints(l, c);
        add(l);
        
        c.gridx++;
        eTime = new JTextField("");
        layout.setConstraints(eTime, c);
        add(eTime);

        revertValues();
		
	}

	public void revertValues() {

		// Master's day count is 1-based, so 3 days selects nDays[2], which is "3".
		numDays.setSelectedItem(nDays[Master.getNumDays() - 1]);
		sDate.setDate(Master.getStartDate().toDate());
		try {
			// Missing times fall back to 00:00 and 23:59. Any exception here is ignored, and the
			// fields not yet reached keep their previous text.
			Time t = Master.getStartTime();
			if ( t == null )
				t = new Time("00:00");
			sTime.setText(t.display(true));
			t = Master.getEndTime();
			if ( t == null)
				t = new Time("23:59");
			eTime.setText(t.display(true));
		} catch (Exception e) {
		}
		
	}

	public void checkValues() throws Exception {

		// Switches Time to the display mode of the selected day count before parsing, so the input
		// is checked in the format setValues will use; the last step restores the mode that
		// matches the saved day count.
		Time.setShortDisplay(numDays.getSelectedIndex() == 0);

		Time testTime = new Time(sDate.getSelectedDate());
		if ( testTime == null )
			throw new UserInputException("Could not parse date:\n    " + sDate.toString());

		// parseUserInput returns null for text it can't read, and that null becomes a
		// UserInputException quoting the input.
		testTime = Time.parseUserInput(sTime.getText(), true);
		if ( testTime == null )
			throw new UserInputException("Could not parse start time:\n    " + sTime.getText());

		testTime = Time.parseUserInput(eTime.getText(), true);
		if ( testTime == null )
			throw new UserInputException("Could not parse end time:\n    " + eTime.getText());

		Time.setShortDisplay(Master.getNumDays() == 1);

	}

	public void setValues() {
		
		// Index 0 stores one day. The display mode is set right after, so the times below are
		// parsed under the new mode.
		Master.setNumDays(numDays.getSelectedIndex() + 1);		
		Time.setShortDisplay(Master.getNumDays() == 1);
		
		Master.setStartDate(new Time(sDate.getSelectedDate()));
		Master.setStartTime(Time.parseUserInput(sTime.getText(), true));
		Master.setEndTime(Time.parseUserInput(eTime.getText(), true));
		
	}

    public static void main(String[] args) {
        JDialog d = new JDialog((JFrame)null, "Test TourDate");
        TourDate tp = new TourDate();
        d.setModal(true);
        d.setContentPane(tp);
        d.pack();
        d.show();
        System.exit(0);
    }

}
