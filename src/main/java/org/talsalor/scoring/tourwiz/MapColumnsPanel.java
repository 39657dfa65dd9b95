/*
 * Lets the user pair each column of the loaded spreadsheet with the import field it holds. reinit
 * rebuilds a grid with one titled combo-box panel per import field, lists "-- Unset --" first and
 * then the header names, and pre-selects the first header that CommonField recognises as that
 * field. Each panel is tinted while its box is unset, and this is kept up to date by a listener on
 * the box. checkValues rejects missing required fields and any column chosen for two fields, then
 * stores the column-name-to-field map on the wizard.
 */
package org.talsalor.scoring.tourwiz;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

import org.dalvibex.swing.ScrollableGridPanel;
import org.dalvibex.swing.Wizard;
import org.dalvibex.swing.WizardProxy;
import org.dalvibex.text.StringUtils;
import org.dalvibex.util.UserInputWarning;
import org.talsalor.scoring.TournamentWizard;
import org.talsalor.scoring.teamlist.CommonField;

public class MapColumnsPanel extends WizardProxy
{
    JPanel mainPanel = new JPanel(new MigLayout("nogrid, fillx", "", ""));
    ScrollableGridPanel gridPanel;

    /**
     * panelMap finds a box's panel for tinting; cBoxMap finds a field's box for validation. Both
     * are cleared and refilled by reinit.
     */
    Map<JComboBox, ColumnPanel> panelMap = new HashMap<JComboBox, ColumnPanel>();
    Map<CommonField, JComboBox> cBoxMap = new HashMap<CommonField, JComboBox>();
    List<String> columnHeaders = new ArrayList<String>();
    /**
     * Shared combo contents. Index 0 is always UNSET_STRING, so a selected index of 0 means unset
     * everywhere in this class.
     */
    Vector<String> columnVector = new Vector<String>();


    public static Color unsetColor = new Color(255, 182, 193);

    public static String UNSET_STRING = "-- Unset --";

    /**
     * Outer panel carries the titled border and the label, while the inner panel centres the box.
     * Both are coloured so the whole area tints.
     */
    class ColumnPanel
    {
        public JPanel p = new JPanel(new BorderLayout());
        public JPanel cp = new JPanel(new FlowLayout(FlowLayout.CENTER));

        public ColumnPanel() {
        }
        public void setColor(boolean isSet) {
            Color c = (isSet ? UIManager.getColor("control") : unsetColor);
            p.setBackground(c);
            cp.setBackground(c);
        }
    }

    /**
     * Tints the box's panel when index 0 is selected. The box must already be registered in
     * panelMap, or an Error is thrown.
     */
    private void resetColumnPanel(JComboBox box) {
        ColumnPanel cp = panelMap.get(box);
        if (cp == null) {
            throw new Error("Uh oh!");
        }

        Color c = UIManager.getColor("control");
        cp.setColor(box.getSelectedIndex() > 0);
    }

    /**
     * Builds one field's panel and registers its box in both maps before the initial selection is
     * made.
     */
    private JPanel createColumnPanel(final CommonField field) {
        ColumnPanel cp = new ColumnPanel();
        final JComboBox box = new JComboBox(columnVector);
        JLabel label = new JLabel(field.getDescription());

        box.setEditable(false);
        box.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                resetColumnPanel(box);
            }
        });

        cp.cp.add(box);
        cp.p.add(cp.cp, BorderLayout.CENTER);
        cp.p.add(label, BorderLayout.SOUTH);

        // An asterisk marks required fields, matching the note in the instructions text.
        String title = field.isRequired() ?
                ("* " + field.getTitle()) :
                field.getTitle();
        cp.p.setBorder(BorderFactory.createTitledBorder(title));

        // Both maps are filled before selectComboBox, because selecting an item fires the action
        // listener, which looks the box up in panelMap; that same event applies the initial tint.
        cBoxMap.put(field, box);
        panelMap.put(box, cp);
        selectComboBox(box, field);

        return cp.p;
    }

    /**
     * Chooses the first header that CommonField.findName resolves to this field, or index 0
     * (unset) when none does.
     */
    private void selectComboBox(JComboBox box, CommonField field)
    {
        for (String s : columnHeaders) {
            CommonField f = CommonField.findName(s);
            if (f != null && f.equals(field)) {
                box.setSelectedItem(s);
                return;
            }
        }
        box.setSelectedIndex(0);
    }

    public MapColumnsPanel(Wizard wizard, String title)
    {
        super(wizard, title);
        mainPanel = new JPanel(new MigLayout("nogrid, fillx", "", ""));
        gridPanel = new ScrollableGridPanel(0, 2, 5, 5);

        JTextArea ta = new JTextArea("The labels in the pull-down box" +
                " borders are information the program knows about.  The contents" +
                " of the pull-down boxes are column names in the table.  Please" +
                " make them match.\n\n" +
                "The tinted items are currently unset. (Note: Only the columns" +
                " marked with an asterisk need to be set.)");
        JLabel l = new JLabel(" ");
        ta.setLineWrap(true);
        ta.setWrapStyleWord(true);
        ta.setEditable(false);
        ta.setCaretPosition(0);
        ta.setBackground(l.getBackground());
        ta.setForeground(l.getForeground());
        ta.setBorder(l.getBorder());
        mainPanel.add(ta, "gapleft 10px, gapright 10px, gapbottom 10px, growx, span, wrap");
        JScrollPane sp = new JScrollPane(gridPanel);
        mainPanel.add(sp, "span, wrap, growx");

        setComponent(mainPanel);

        // This page can only move on to the next one; it cannot finish the wizard.
        setFinishAllowed(false);
        setNextAllowed(true);
    }

    /**
     * Clears the old boxes and maps first so nothing from a previous header set remains, then
     * builds one panel per shown import field.
     */
    public void reinit()
    {
        TournamentWizard wiz = (TournamentWizard)getWizard();
        gridPanel.removeAll();
        panelMap.clear();
        cBoxMap.clear();
        columnVector.clear();

        columnHeaders = wiz.getTeamHeader();
        columnVector.add(UNSET_STRING);
        columnVector.addAll(columnHeaders);

        int numDays = getIntegerProperty("name.numDays");
        for (CommonField f : CommonField.getAllImportFields())
        {
            boolean addColumn = true;
            // The challenge field gets no panel here.
            if (f.equals(CommonField.I_CHALLENGE)) {
                addColumn &= false;
            }
            // With a single day, fields flagged as day fields are hidden.
            if (numDays == 1) {
                addColumn &= !f.isDayField();
            }
            if (addColumn) {
                gridPanel.add(createColumnPanel(f));
            }
        }
        gridPanel.revalidate();
        mainPanel.validate();
    }

    @Override
    public void checkValues() throws Exception {
        List<String> msgs = new ArrayList<String>();
        // Collects every problem first so the user sees them all in one warning.
        for (CommonField f : CommonField.getRequiredImportFields())
        {
            JComboBox cbox = cBoxMap.get(f);
            if (cbox.getSelectedIndex() == 0) {
                msgs.add("Field " + f.getTitle() + " is required.  Please set.");
            }
        }

        Map<String, CommonField> colMap = new HashMap();
        for (Map.Entry<CommonField, JComboBox> entry : cBoxMap.entrySet())
        {
            JComboBox box = entry.getValue();
            if (box.getSelectedIndex() == 0) { continue; }

            String s = box.getSelectedItem().toString();
            // Each extra field choosing an already-taken column adds a message; which field holds
            // the column first follows HashMap iteration order.
            if (colMap.get(s) != null) {
                msgs.add("Column \"" + s + "\" maps to multiple fields.  Please correct.");
            } else {
                colMap.put(s, entry.getKey());
            }
        }

        // On any problem, the warning is thrown before the wizard's column map is touched.
        if (msgs.size() > 0) {
            throw new UserInputWarning(StringUtils.join(msgs, "\n"));
        }

        TournamentWizard wiz = (TournamentWizard)getWizard();
        wiz.setColumnMap(colMap);
    }
}
