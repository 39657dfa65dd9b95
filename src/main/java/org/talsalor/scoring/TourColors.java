/*
 * Lets the user pick a foreground and background color for each challenge returned by
 * Problem.getAllProblems, preview each pair on a sample label, and import a whole color set from
 * another tournament directory. Three arrays, fgColors, bgColors and exLabels, share row numbers
 * with problems. Each row's buttons carry that row number as their action command, so the shared
 * listeners can find the row. revertValues fills the arrays and labels from master, and the
 * listeners edit them in place. setValues writes them back through repopulateMaster, then asks the
 * tournament and the team list to refresh. Importing writes straight into master and then calls
 * revertValues to reload the panel.
 */
package org.talsalor.scoring;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import org.dalvibex.swing.FlexGridLayout;
import org.dalvibex.swing.Utils;
import org.dalvibex.util.ValueParser;
import org.talsalor.scoring.teamlist.STeamList;

public class TourColors extends PrefsPanel {

    /**
     * Row-aligned with fgColors, bgColors and exLabels; assigned once in the constructor.
     */
    private Problem[] problems = null;
    /**
     * Working copies that the dialogs edit. Every revertValues call replaces them with fresh
     * arrays, so the listeners read the field at click time rather than keeping an older array.
     */
    private Color[] fgColors = null;
    private Color[] bgColors = null;
    private JLabel[] exLabels = null;
    /**
     * The padding spaces widen the opaque sample label, so a band of background shows around the
     * word.
     */
    private final static String SAMPLE = "  Sample  ";

    private static JColorChooser chooser = new JColorChooser();

    public TourColors() {
        setLayout(new FlowLayout(FlowLayout.CENTER));

        problems = Problem.getAllProblems();

        JPanel p = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        // Two rows: the color grid above, the usage text below.
        JPanel fgp = new JPanel();
        FlexGridLayout fgl = new FlexGridLayout(2, 1);
        fgp.setLayout(fgl);

        p.setLayout(layout);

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

        ActionListener fgAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JLabel label;
                Color color;

                // The action command is the row index given when the button was built, so a
                // command of "3" selects problems[3], fgColors[3] and exLabels[3].
                int ind = ValueParser.parseInteger(e.getActionCommand());
                String name = problems[ind].getDisplayName();
                // showDialog returns null when the user cancels, which leaves the stored color and
                // the sample untouched.
                color = JColorChooser.showDialog(null, name + " FG Selector", fgColors[ind]);
                if (color != null) {
                    label = exLabels[ind];
                    fgColors[ind] = color;
                    label.setForeground(color);
                }

            }
        };

        ActionListener bgAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JLabel label;
                Color color;

                int ind = ValueParser.parseInteger(e.getActionCommand());
                String name = problems[ind].getDisplayName();
                // Same flow as the foreground listener, but for the background; the sample label
                // is opaque, so the new background shows at once.
                color = JColorChooser.showDialog(null, name + " BG Selector", bgColors[ind]);
                if (color != null) {
                    label = exLabels[ind];
                    bgColors[ind] = color;
                    label.setBackground(color);
                }

            }
        };

        ActionListener resetAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                int ind = ValueParser.parseInteger(e.getActionCommand());
                // Takes the look-and-feel's control colors. repopulateMaster stores null only for
                // a color equal to Master.defBackground or Master.defForeground, so these count as
                // defaults only if they match those values.
                bgColors[ind] = UIManager.getColor("control");
                fgColors[ind] = UIManager.getColor("controlText");
                exLabels[ind].setBackground(bgColors[ind]);
                exLabels[ind].setForeground(fgColors[ind]);

            }
        };

        ActionListener importAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // setColorFromFile changes master directly, so revertValues must follow to reload
                // the arrays and samples from it; the divisions are not recolored until setValues
                // calls Tournament.setColors.
                setColorFromFile();
                revertValues();
            }
        };

        
        c.gridx = 0;
        c.gridy = 0;
        JLabel l = new JLabel("Challenge", JLabel.CENTER);
        layout.setConstraints(l, c);
        p.add(l);

        c.gridx++;
        l = new JLabel("Set Colors", JLabel.CENTER);
        layout.setConstraints(l, c);
        p.add(l);

        c.gridx++;
        l = new JLabel(SAMPLE, JLabel.CENTER);
        layout.setConstraints(l, c);
        p.add(l);

        // Must be filled before revertValues runs, because revertValues indexes every entry.
        exLabels = new JLabel[problems.length];
        for (int i = 0; i < problems.length; i++) {

            c.gridx = 0;
            c.gridy++;

            l = new JLabel(problems[i].getCode() + ":" + problems[i].getDisplayName(), SwingConstants.LEFT);
            layout.setConstraints(l, c);
            p.add(l);

            Box box = Box.createHorizontalBox();

            JButton b = new JButton("BG", Utils.loadImageIcon("scoring/colors.gif"));
            b.setToolTipText("Edit background color");
            // Each of the row's three buttons carries the row number as its command, and the
            // listeners parse it back into an index.
            b.setActionCommand(String.valueOf(i));
            b.addActionListener(bgAction);
            box.add(b);

            box.add(Box.createHorizontalStrut(5));

            b = new JButton("FG", Utils.loadImageIcon("scoring/colors.gif"));
            b.setToolTipText("Edit foreground color");
            b.setActionCommand(String.valueOf(i));
            b.addActionListener(fgAction);
            box.add(b);

            box.add(Box.createHorizontalStrut(5));
                
            b  = new JButton("Reset");
            b.setToolTipText("Reset to default (gray/black) colors");
            b.setActionCommand(String.valueOf(i));
            b.addActionListener(resetAction);
            box.add(b);
            

            c.gridx++;
            layout.setConstraints(box, c);
            p.add(box);

            exLabels[i] = new JLabel(SAMPLE, JLabel.CENTER);
            // Without opacity the label would not paint its background color, since JLabel is
            // transparent by default.
            exLabels[i].setOpaque(true);

            c.gridx++;
            layout.setConstraints(exLabels[i], c);
            p.add(exLabels[i]);

        }

        // Called only after the loop, because it sets colors on every exLabels entry.
        revertValues();
        
        // Empty Line for clarity.
        c.gridx = 0;
        c.gridy++;
        l = new JLabel("", SwingConstants.LEFT);
        layout.setConstraints(l, c);
        p.add(l);
        
        // Import information.
        c.gridy++;
        l = new JLabel("Import Colors", SwingConstants.LEFT);
        layout.setConstraints(l, c);
        p.add(l);
        
        // Puts the import button in column 1, beneath the rows of color buttons.
        c.gridx++;
        
        Box box = Box.createHorizontalBox();
        JButton b = new JButton("Import");
        b.setToolTipText("Import Colors from 2016 or later Tournament");
        b.addActionListener(importAction);
        
        // Spacer as wide as the button, placed before it.
        box.add(Box.createRigidArea(new Dimension(b.getPreferredSize().width + 2 , 0)));
        box.add(b);
        
        layout.setConstraints(box, c);
        p.add(box);
        
        fgp.add(p);
        
        JTextArea usage = new JTextArea("The colors associated with each challenge are selected here.\n"
                + "Whether or not a data entry person wishes to display the\n"
                + "colors is controlled in the Preferences "
                + "\"Look & Feel\" tab.\n\nYou can import colors from a 2016 or later tournament only");
        
        usage.setBorder(new EmptyBorder(new Insets(20, 20, 20, 20)));
        usage.setOpaque(false);
        usage.setEditable(false);
        fgp.add(usage);
        
        add(fgp);

    }

    /**
     * Reloads every row from master, calling master.getBackground and getForeground with the
     * Master defaults passed along, and shows the result on the sample labels. Fresh arrays are
     * allocated, so any unsaved edits are dropped.
     */
    public void revertValues() {

        fgColors = new Color[problems.length];
        bgColors = new Color[problems.length];

        for (int i = 0; i < problems.length; i++) {
            exLabels[i].setBackground(bgColors[i] = master.getBackground(problems[i], Master.defBackground));
            exLabels[i].setForeground(fgColors[i] = master.getForeground(problems[i], Master.defForeground));
        }

    }

    public void checkValues() {
    }

    /**
     * Master must be updated first, because the divisions and the team-list renderers re-read it
     * afterwards.
     */
    public void setValues() {

        repopulateMaster(master);

        // Each Problem Division will have now reset itself against the
        // default and problem-specific color settings.
        Tournament.getInstance().setColors();

        // We also have to tell the team list to 
        // reset its renderers.
        STeamList.resyncRenderers();

    }

/**
 * Asks for a tournament directory, reads its colors into a separate MasterData, and installs them
 * in master. One-character keys are taken as challenge codes. Longer keys are known challenge
 * names that are translated to codes, and any unknown name ends the import with a message, leaving
 * master unchanged.
 */
private void setColorFromFile(){
    
            MasterData oldMaster = new MasterData();
         // colors keyed by challenge code
    HashMap<String, MasterData.ColorPair> tempC = new HashMap<>();
    
    String currentDirectory = Prefs.getFileProperty(PrefName.DATA_DIRECTORY);
        // Strips a trailing separator before taking the parent: "/data/tour1/" becomes
        // "/data/tour1", and its parent "/data" is what goes to Tournament.getDirectory.
        if (currentDirectory.endsWith(File.separator)) {
            currentDirectory = currentDirectory.substring(0, currentDirectory.length() - 1);
        }

        String parentDirectory = new File(currentDirectory).getParent();
        String[] msg = {"Select a 2016 or later tournament directory."};
        //directory to import
        String d = Tournament.getDirectory(false, msg, parentDirectory);
        // A null result means no directory was chosen, so nothing changes.
        if (d == null) {
            return;
        }
            try {
                // An exception of any kind while reading is reported as an invalid tournament and
                // ends the import.
                oldMaster.readTournament(d);
            } catch (Exception e) {
                Utils.showWarningMessage("Invalid Tournament");
                return;
            }
            
            
            
             // Colors stored under challenge names are mapped to challenge codes.
            
            HashMap<String, MasterData.ColorPair> oldC = oldMaster.getAllColors();
            
            // An empty map means there is nothing to import, so master keeps its colors.
            if (oldC.size() == 0){
                Utils.showInfoMessage("No colors found in that Tournament");
                return;                
            }
            
            // Colors of the current tournament.
            HashMap<String, MasterData.ColorPair> newC = master.getAllColors();
            
            // For example, a key "SIGHT" puts its pair under "B", while a key "C" is skipped here
            // because it is already a code.
            for (String name : oldC.keySet()) {
                // Keys longer than one character are challenge names, not codes.
                if (name.length() != 1) {
                    if (name.equals("PACE")) {
                        tempC.put("A", oldC.get(name));
                    } else if (name.equals("SIGHT")) {
                        tempC.put("B", oldC.get(name));
                    } else if (name.equals("CLUE")) {
                        tempC.put("C", oldC.get(name));
                    } else if (name.equals("ENCOUNTERS")) {
                        tempC.put("D", oldC.get(name));
                    } else if (name.equals("MASHUP")) {
                        tempC.put("E", oldC.get(name));
                    } else if (name.equals("MEME")) {
                        tempC.put("P", oldC.get(name));
                    } else if (name.equals("REMIX") || name.equals("EXTRADITION")) {
                        // Both names map to code X. If both occur, whichever comes later in the
                        // iteration wins, and HashMap iteration order is unspecified.
                        tempC.put("X", oldC.get(name));
                    } else {
                        Utils.showInfoMessage("We can't map Challenge Names from Years before 2016.\n\n"
                                + "The program now saves the colors with Challenge Codes\n"
                                + "to allow this mapping for furture years.\n\n"
                                + name.toString() + " not recognized.");
                        // Returning here leaves master untouched, even if other names were already
                        // mapped into tempC.
                        return;
                    }
                }
            }

            // tempC is empty only when every key was already a one-character code, so oldC goes in
            // unchanged; otherwise only the translated entries in tempC are installed.
            if (tempC.size() == 0) {
                // use as is.
                master.setAllColors(oldC);
            } else {
                // use result hash map code based.
                master.setAllColors(tempC);
            }                       
        }

    /**
     * Writes the working colors into the given MasterData and stores null in place of any color
     * equal to the Master default; for example, a background equal to Master.defBackground is
     * saved as null. The arrays must already have been filled by revertValues.
     */
    public void repopulateMaster(MasterData master) {
        for (int i = 0; i < problems.length; i++) {
            master.setBackground(problems[i], bgColors[i].equals(Master.defBackground) ? null : bgColors[i]);
            master.setForeground(problems[i], fgColors[i].equals(Master.defForeground) ? null : fgColors[i]);
        }
        
    }
    /**
     * The modal dialog blocks until it is closed, and then the JVM exits.
     */
    public static void main(String[] args) {
        JDialog d = new JDialog((JFrame) null, "Test TourColors");
        TourColors tp = new TourColors();
        d.setModal(true);
        d.setContentPane(tp);
        d.pack();
        d.show();
        System.exit(0);
    }

}
