/*
 * Builds the date and time preferences section. Each combo box shows sample strings, and a
 * parallel array holds the SimpleDateFormat pattern at the same index. Any change of selection
 * reformats the current moment into the read-only preview fields. revertValues maps the stored
 * patterns back to indices, and setValues saves the pattern at the selected index.
 */
package org.talsalor.scoring;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.dalvibex.swing.GridPanel;

public class PrefsDisplay extends PrefsPanel {
    
    
    private JComboBox cbDateFormat = null;
    private JComboBox cbTimeFormat = null;
    private JTextField today = null;
    private JTextField curTime = null;
    
    /**
     * Display labels only, each showing September 8, 2000. Index i must stay aligned with
     * intDateFormats[i], so a new format has to be added to both arrays at the same position.
     */
    private String[] extDateFormats = new String []
    {
        "8-Sep-2000",
        "08-Sep-2000",
        "8 Sep 2000",
        "08 Sep 2000",
        "Sep 08 2000",
        "Sep 08, 2000",
        "09/08/2000",
        "08/09/2000",
        "2000/09/08",
        "2000-09-08"
    };
    
    /**
     * Patterns actually stored. For example, index 6, "MM/dd/yyyy", formats September 8, 2000 as
     * "09/08/2000", which matches label 6.
     */
    private String[] intDateFormats = new String []
    {
        "d-MMM-yyyy",
        "dd-MMM-yyyy",
        "d MMM yyyy",
        "dd MMM yyyy",
        "MMM dd yyyy",
        "MMM dd, yyyy",
        "MM/dd/yyyy",
        "dd/MM/yyyy",
        "yyyy/MM/dd",
        "yyyy-MM-dd"
    };
    
    /**
     * Labels showing 3:45 PM; these must stay index-aligned with intTimeFormats.
     */
    private String[] extTimeFormats = new String []
    {
        "3:45 PM",
        "03:45 PM",
        "345 PM",
        "0345 PM",
        "15:45",
        "1545"
    };
    
    /**
     * Patterns matching extTimeFormats by index. For example, "hmm a" renders 15:45 as "345 PM"
     * and "HHmm" renders it as "1545".
     */
    private String[] intTimeFormats = new String[]
    {
        "h:mm a",
        "hh:mm a",
        "hmm a",
        "hhmm a",
        "HH:mm",
        "HHmm"
    };
    
    
    
    
    private void debug(String msg)
    {
        System.out.println(msg);
    }
    
    public PrefsDisplay()
    {
        super("Date and Time Preferences");
        
        
        GridPanel p = new GridPanel();
        p.setDefaultExpand(false);
        
        cbDateFormat = new JComboBox(extDateFormats);
        cbDateFormat.setEditable(false);
        cbDateFormat.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        setDateTime();
                    }
                }
        );
        
        cbDateFormat.setToolTipText("Shows September 8, 2000 in various formats");
        
        today = new JTextField(15);
        today.setEditable(false);
        today.setHorizontalAlignment(SwingConstants.LEFT);
        today.setToolTipText("Shows today's date in the selected format");
        
        cbTimeFormat = new JComboBox(extTimeFormats);
        cbTimeFormat.setEditable(false);
        cbTimeFormat.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        setDateTime();
                    }
                }
        );
        
        cbTimeFormat.setToolTipText("Shows 3:45 PM in various formats");
        
        curTime = new JTextField(15);
        curTime.setHorizontalAlignment(SwingConstants.LEFT);
        curTime.setEditable(false);
        curTime.setToolTipText("Shows current time in the selected format");
        
        boolean[] expand = {true, false};
        
        Component[] row1 = {new JLabel("Date Display Format:", SwingConstants.RIGHT), cbDateFormat};
        Component[] row2 = {new JLabel("Today's Date:", SwingConstants.RIGHT), today};
        p.addLine( row1, expand);
        p.addLine( row2, expand);
        
        p.addLine( new JSeparator(SwingConstants.HORIZONTAL), true );
        Component[] row3 = {new JLabel("Time Display Format:", SwingConstants.RIGHT), cbTimeFormat};
        Component[] row4 = {new JLabel("Current Time:", SwingConstants.RIGHT), curTime};
        p.addLine( row3, expand);
        p.addLine( row4, expand);
        
        revertValues();
        
        addMainPanel(p);
    }
    
    /**
     * Formats a single Date instance for both previews, so the date and the time shown come from
     * the same instant. The selected combo index picks the pattern from the parallel array.
     */
    private void setDateTime()
    {
        Date now = new Date();
        int ind = cbDateFormat.getSelectedIndex();
        SimpleDateFormat dfmt = new SimpleDateFormat(intDateFormats[ind]);
        today.setText(dfmt.format(now));
        
        ind = cbTimeFormat.getSelectedIndex();
        dfmt = new SimpleDateFormat(intTimeFormats[ind]);
        curTime.setText(dfmt.format(now));
        
    }
    /**
     * A stored pattern that is not in the list falls back to the first entry through findIndex;
     * setDateTime then refreshes the previews.
     */
    public void revertValues()
    {
        cbDateFormat.setSelectedIndex(findIndex(Prefs.getStringProperty(PrefName.DATE_FORMAT), intDateFormats));
        cbTimeFormat.setSelectedIndex(findIndex(Prefs.getStringProperty(PrefName.TIME_FORMAT), intTimeFormats));
        setDateTime();
    }
    
    /**
     * Linear exact-match search. A missing or null value returns 0, which selects "d-MMM-yyyy" or
     * "h:mm a".
     */
    private int findIndex(String value, String[] items)
    {
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(value)) {
                return i;
            }
        }
        return 0;
    }
    
    public void checkValues()
    {
    }
    
    /**
     * Saves patterns, not display labels; for example, choosing label "2000-09-08" stores
     * "yyyy-MM-dd".
     */
    public void setValues()
    {
        
        Prefs.setProperty(PrefName.DATE_FORMAT, intDateFormats[cbDateFormat.getSelectedIndex()]);
        Prefs.setProperty(PrefName.TIME_FORMAT, intTimeFormats[cbTimeFormat.getSelectedIndex()]);
        
    }
    
    /**
     * Run a quick test for this class
     */
    static public void main(String[] argv)
    {
        // Stand-alone harness: the modal dialog blocks until it is closed, and then the JVM exits.
        JDialog d = new JDialog((JFrame) null, "Test PrefsDisplay");
        PrefsDisplay tp = new PrefsDisplay();
        d.setModal(true);
        d.setContentPane(tp);
        d.pack();
        d.show();
        System.exit(0);
    }
    
}
