/*
 * Writes a CSV file with one row per listed team. After a file is chosen and the header row is
 * written, each problem division with no incomplete teams is scored and ranked, its highest-IC
 * team is marked, and teams ranked at most 10 or marked high IC are written. Rows within a
 * division come out in reverse rank order. A division's first export time is recorded and written
 * in each of its rows as Printed.
 */
package org.talsalor.scoring;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;

import org.dalvibex.swing.Catcher;
import org.dalvibex.swing.Utils;
import org.dalvibex.text.CSVWriter;

/**
 * Export scores to a CSV file
 *
 * This class is specific to NHDI.
 *
 */
class GlobalExportEMS {
    /**
     * Proposed inside the data directory as the dialog's initial choice.
     */
    private static final String defaultFileName = "EMS_Export.csv";
    private CSVWriter csvw;
    private int maxRankToInclude = 10;

    /**
     * Lets the user choose the CSV file to be generated.
     * @param parent parent component for display
     * @param defaultFile initial value
     * @return the selected file or null if cancelled
     */
    private File chooseFile(JFrame parent, File defaultFile) {
        JFileChooser chooser = new JFileChooser();
        FileFilter filter = new CsvFilter();
        chooser.setFileFilter(filter);
        if (defaultFile != null)
            chooser.setSelectedFile(defaultFile);
        chooser.setDialogTitle("Select CSV File name to be generated");
        final int returnVal = chooser.showSaveDialog(parent);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            return chooser.getSelectedFile();
        }
        return null;
    }

    /*
     * Get the extension of a file.
     */
    private static String getExtension(File f) {
        String ext = null;
        String s = f.getName();
        // 46 is the character code of '.'. A dot at index 0 or at the end gives null, and "a.CSV"
        // gives "csv".
        int i = s.lastIndexOf(46);

        if (i>0 &&  i<s.length()-1) {
            ext = s.substring(i+1).toLowerCase();
        }
        return ext;
    }
    /**
     * Helper class for file selection
     */
    class  CsvFilter extends FileFilter {
        public boolean accept(File f) {
            // Directories are accepted so the user can move through folders in the dialog.
            if (f.isDirectory()) {
                return true;
            }

            String extension = getExtension(f);
            if (extension != null && extension.equalsIgnoreCase("csv")) {
                    return true;
            } else {
                return false;
            }
        }

        public String getDescription() {
            return "CSV Files";
        }
    }

    private void outputTeam(CSVWriter csvw, Team t, String prob, String level, String printed) {
        // The problem code "P" is written as "PO".
        if ("P".equals(prob))
            prob = "PO";
        csvw.put(prob);
        csvw.put(level);
        csvw.put(t.getPassportString());
        String place = "";
        String hiIc = "";

        int rank = t.getRank();

        place = Integer.toString(rank);
        if (t.isHighIc())
            hiIc = "1";

        csvw.put(place);
        csvw.put(hiIc);
        csvw.put(printed);
        csvw.put(null); // indicate end of record
    }

    public GlobalExportEMS(JFrame parent) {
        PrintWriter  out = null;
        File f = chooseFile(parent,
                new File(Prefs.prependDirectory(PrefName.DATA_DIRECTORY, defaultFileName)));
        // Cancelling the dialog writes nothing.
        if (f == null)
            return;

        // Open the output file
        try {
            out = new PrintWriter(f);
            csvw = new CSVWriter(out, 0, ',', '\"', true);
        } catch (Exception e) {
            Utils.showWarningMessage("Not able to create output file");
            return;
        }
        /**
         * Field headings
         */
        ArrayList<String> headers = new  ArrayList<String>();
        headers.add("Challenge");
        headers.add("Level");
        headers.add("TeamNum");
        headers.add("Place");
        headers.add("HighIC");
        headers.add("Printed");
        /**
         * End of field headings
         */
        String[] s = headers.toArray(new String[headers.size()]);
        // A failed header is reported in a dialog, but the rows are still written.
        try {
            csvw.writeHeader(s);
        } catch (Exception csvwe) {
            Catcher.getInstance().showDialog(csvwe);
        }

        // Collect the info
        for (ProbDiv pd : ProbDiv.getAllProbDivs()) {
            pd.getProblem().getName();
            String code = pd.getProblem().getCode();
            String level = pd.getDivision().getName();
            ArrayList<Team> teams = new ArrayList<Team>();

            // Divisions with any incomplete team are left out entirely.
            if (!pd.isAnyIncomplete()) {
                int cnt = pd.getNumTeams();
                int[] orderedTeam = new int[cnt];
                Time exported = pd.getExportedToEms();
                // Compared by identity with Time.noDisplay(). The first export stamps the current
                // time, and later exports reuse that stamp.
                if (exported == Time.noDisplay()) {
                    pd.setExportedToEms(Time.now());
                    exported = pd.getExportedToEms();
                }
                String printed = exported.emit();

                // Scoring, ranking and marking happen in this order so the filter below sees
                // current ranks and the high-IC flag.
                pd.score();
                pd.rank(orderedTeam);
                pd.findAndMarkHighestIcTeam();
                for (int i = 0; i < cnt; i++) {
                    Team t = pd.getTeam(orderedTeam[i]);
                    if (okToPrintTeam(t))
                        teams.add(t);
                }
                String place = null;
                // Runs from last to first, so teams ranked 1, 2, 3 are written as 3, 2, 1.
                for (int n = teams.size() - 1; n >= 0; n--) {
                    Team t = teams.get(n);
                    outputTeam(csvw, t, code, level, printed);
                }
            }
        }
        csvw.close();
    }
    private boolean okToPrintTeam(Team t) {
        // A team ranked 12 is still included when it holds the highest IC.
        return t.getRank() <= maxRankToInclude || t.isHighIc();
    }
}
