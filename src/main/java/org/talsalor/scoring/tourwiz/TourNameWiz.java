/*
 * Builds and drives one tournament-wizard step that edits a tournament's name, location, optional
 * type, optional default score entry mode, day count, start date and daily start and end times.
 * reinit fills the widgets from the TournamentWizard's MasterData, and edits to the name and
 * location fields ask the wizard to refresh its buttons, which consults isNextAllowed. checkValues
 * parses and validates the entries and publishes them through setProperty under the PROP_ keys.
 * Which optional rows exist is fixed by preferences read when the panel is built.
 */
package org.talsalor.scoring.tourwiz;

import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import net.miginfocom.swing.MigLayout;

import org.dalvibex.swing.CalendarField;
import org.dalvibex.swing.Wizard;
import org.dalvibex.swing.WizardProxy;
import org.dalvibex.util.UserInputWarning;
import org.talsalor.scoring.Master;
import org.talsalor.scoring.MasterData;
import org.talsalor.scoring.PrefName;
import org.talsalor.scoring.Prefs;
import org.talsalor.scoring.Time;
import org.talsalor.scoring.TournamentWizard;

/**
 * Pane for getting basic tournament data, such as name, location, dates, times.
 *<br><br>
 * This pane must be used inside a TournamentWizard. TourNameWiz
 * gets the basic tournament values from the wizard's MasterData.
 */
public class TourNameWiz extends WizardProxy
{
    /**
     * Choices for the day-count combo; index i means i+1 days, so only 1 to 12 days can be picked.
     */
    private static String nDays[] = {"1","2","3","4","5","6","7","8","9","10","11","12"};
    private JTextField name = new JTextField(30);
    private JTextField loc=new JTextField(30);
    private JComboBox<Master.TournamentType> typeBox=new JComboBox<>(Master.TournamentType.values());
    private JComboBox<String> numDays = new JComboBox<>(nDays);
    private CalendarField sDate = new CalendarField(0,0,0);
    private JTextField sTime = new JTextField(10);
    private JTextField eTime = new JTextField (10);
    private JComboBox<String> scoreEntryMode=new JComboBox<>(Master.entry_modes);
    private TourNamePanel panel=new TourNamePanel();
    /**
     * Holds the 1-based default score entry mode last loaded from MasterData; stays -1 until
     * reinit or revertValues runs.
     */
    private int originalEntryMode=-1;

    class NonEmptyDocument extends PlainDocument
    {
        // Inner document that refreshes the wizard buttons whenever text is inserted.
        private PlainDocument document=new PlainDocument()
        {
            @Override
            public void insertString(int offset, String s, AttributeSet attributeSet) throws BadLocationException
            {
                super.insertString(offset, s, attributeSet);
                // getWizard can be null, as in main, so the button refresh is skipped then.
                Wizard wiz=getWizard();
                if (wiz!=null)
                    wiz.resetButtons();
            }
        };
    }

    class TourNamePanel extends JPanel
    {

        public TourNamePanel()
        {
            // "fillx" lets the panel stretch horizontally; each row is a right-aligned label cell
            // followed by a field added with "wrap", which ends the row.
            super (new MigLayout("fillx",
                    "",
                    ""));
            // One listener is shared by the name and location documents, so every insert, remove
            // or attribute change makes the wizard re-evaluate its buttons and with them
            // isNextAllowed.
            DocumentListener documentListener=new DocumentListener()
            {
                @Override
                public void insertUpdate(DocumentEvent documentEvent)
                {
                    wizard.resetButtons();
                }
                @Override
                public void removeUpdate(DocumentEvent documentEvent)
                {
                    wizard.resetButtons();
                }
                @Override
                public void changedUpdate(DocumentEvent documentEvent)
                {
                    wizard.resetButtons();
                }
            };
            addLabel("Tournament Name: ");
            add (name,"align left, wrap");
            name.getDocument().addDocumentListener(documentListener);
            addLabel("Location: ");
            add (loc, "align left, wrap");

            // The document must be replaced before the listener is attached; a listener added to
            // the field's previous document would stop firing once that document is swapped out.
            loc.setDocument(new NonEmptyDocument());
            loc.getDocument().addDocumentListener(documentListener);
            // Preferences are read only here at construction, so toggling them later does not add
            // or remove the type or entry-mode rows of an existing panel.
            if (Prefs.getBooleanProperty(PrefName.REQUIRE_TOURNAMENT_TYPE))
            {
                addLabel("Type: ");
                add(typeBox,"align left, wrap");
            }
            if (Prefs.getBooleanProperty(PrefName.ALLOW_USE_SUMMARY_MODE))
            {
                add(new JSeparator(SwingConstants.HORIZONTAL),"gaptop 5px, gapbottom 5px, growx, span");
                addLabel("Default Score Entry Mode: ");
                add(scoreEntryMode,"align left, wrap");
            }
            add(new JSeparator(SwingConstants.HORIZONTAL),"gaptop 5px, gapbottom 5px, growx, span");
            addLabel("Number of days: ");
            add(numDays, "align left, wrap");
            addLabel("Tournament Start: ");
            add(sDate, "align left, wrap");
            addLabel("Daily Start Time: ");
            add(sTime, "align left, wrap");
            addLabel("Daily End Time: ");
            add(eTime, "align left, wrap");
        }

        /**
         * The label takes the first cell of a row; the caller's next add fills the second cell and
         * ends the row with "wrap".
         */
        private void addLabel(String text)
        {
            add(new JLabel(text,SwingConstants.RIGHT), "growx, growy, gaptop 5px, align right");
        }
    }


    @Override
    public boolean isNextAllowed()
    {
        // Only emptiness is tested, so whitespace such as " " still counts as filled in.
        return name.getText().length() > 0 && loc.getText().length() > 0;
    }

    public TourNameWiz(Wizard wiz, String stepName)
    {
        super (wiz, stepName);
        setComponent(panel);
        // This step never finishes the wizard on its own.
        setFinishAllowed(false);
    }

    @Override
    public void revertValues()
    {
        // Only the entry mode is restored here; the other fields keep whatever the user typed.
        TournamentWizard tourwiz=(TournamentWizard)getWizard();
        MasterData master=tourwiz.getMasterData();
        if(master!=null)
        {
            originalEntryMode=master.getDefaultScoreEntryMode();
            // Modes are 1-based while combo indexes are 0-based, so mode 2 selects index 1.
            scoreEntryMode.setSelectedIndex(master.getDefaultScoreEntryMode()-1);
        }
    }

    @Override
    public void setValues()
    {

    }

    @Override
    public void reinit()
    {
        // A wrong wizard type fails fast here, before the cast below.
        if(!(getWizard() instanceof TournamentWizard))
            throw new RuntimeException("TourNameWiz called outside TournamentWizard");
        TournamentWizard tourwiz=(TournamentWizard)getWizard();
        MasterData master=tourwiz.getMasterData();
        name.setText(master.getTitle());
        if(Prefs.getBooleanProperty(PrefName.REQUIRE_TOURNAMENT_TYPE))
            typeBox.setSelectedItem(master.getTournamentTypeForCreate());
        loc.setText(master.getLocation());
        // A count of 3 days selects index 2, which displays "3".
        numDays.setSelectedIndex(master.getNumDays()-1);
        sDate.setDate(master.getStartDate().toDate());
        Time t = null;
        // Clearing first means a missing or failing start time leaves the field empty instead of
        // showing text from an earlier visit.
        sTime.setText("");
        try
        {
            t = master.getStartTime();
            if (t != null) sTime.setText(t.display(true));
        }

        catch (Exception e)
        {
            // not terrified.  There's no start time yet.
        }
        // Cleared for the same reason as the start time, before the lookup that may fail.
        eTime.setText("");
        try
        {
            t = master.getEndTime();
            if (t != null) eTime.setText(t.display(true));
        }
        catch (Exception e)
        {
            // not terrified.  There's no end time yet.
        }
        originalEntryMode=master.getDefaultScoreEntryMode();
        scoreEntryMode.setSelectedIndex(master.getDefaultScoreEntryMode()-1);
    }


    @Override
    public void checkValues() throws Exception
    {

        // Checks run in a fixed order: date, start time, end time, then type. The first failure
        // focuses its field and throws. Properties stored before that point stay set; for example,
        // the start date is already stored when the start time fails to parse.
        java.util.Date testDate = sDate.getSelectedDate();
        if (testDate == null)
        {
            sDate.requestFocusInWindow();
            throw new UserInputWarning("Could not parse date: "+sDate.toString());
        }
        Time testTime = new Time(testDate);
        setProperty(PROP_START_DATE, testTime);
        testTime = Time.parseUserInput(sTime.getText(),true);
        if(testTime == null)
        {
            sTime.requestFocusInWindow();
            throw new UserInputWarning("Could not parse start time: "+sTime.getText());
        }
        setProperty(PROP_START_TIME, testTime);
        testTime = Time.parseUserInput(eTime.getText(),true);
        if(testTime == null)
        {
            eTime.requestFocusInWindow();
            throw new UserInputWarning("Could not parse end time: "+eTime.getText());
        }
        setProperty(PROP_END_TIME, testTime);
        setProperty(PROP_TOURNAMENT_NAME, name.getText());
        setProperty(PROP_TOURNAMENT_LOC, loc.getText());
        // Converts the 0-based combo index back to a count, so index 2 stores 3.
        setProperty(PROP_NUM_DAYS, numDays.getSelectedIndex()+1);
        // Stored even when the entry-mode row is hidden; the combo then keeps the selection made
        // by reinit or revertValues.
        setProperty(PROP_ENTRY_MODE, scoreEntryMode.getSelectedIndex()+1);
        if (Prefs.getBooleanProperty(PrefName.REQUIRE_TOURNAMENT_TYPE))
        {
            Master.TournamentType tourType=(Master.TournamentType)typeBox.getSelectedItem();
            // UNSPECIFIED is rejected only when the preference requires a type; otherwise no type
            // property is written.
            if(tourType==Master.TournamentType.UNSPECIFIED)
            {
                typeBox.requestFocusInWindow();
                throw new UserInputWarning("Tournament Type must be specified");
            }
            // Stores the enum constant's name string rather than the enum itself.
            setProperty(PROP_TOURNAMENT_TYPE,tourType.name());
        }
    }
    /**
     * Keys under which checkValues publishes the validated values through setProperty.
     */
    public static final String PROP_START_DATE= "name.startDate";
    public static final String PROP_START_TIME= "name.startTime";
    public static final String PROP_END_TIME= "name.endTime";
    public static final String PROP_TOURNAMENT_NAME= "name.name";
    public static final String PROP_TOURNAMENT_LOC= "name.location";
    public static final String PROP_NUM_DAYS= "name.numDays";
    public static final String PROP_ENTRY_MODE= "name.entryMode";
    public static final String PROP_TOURNAMENT_TYPE= "name.tournamentType";


    /**
     * Shows the panel in a standalone frame with no wizard, so getWizard returns null here.
     */
    public static void main(String[] args)
    {
        JFrame frame=new JFrame("TourNameWiz");
        TourNameWiz wiz=new TourNameWiz(null,"TourNameWiz");
        frame.add(wiz.getComponent());
        frame.pack();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setVisible(true);
    }

}
