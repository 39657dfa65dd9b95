/*
 * Writes an awards-announcement spreadsheet: the constructor asks for a target file in a save
 * dialog, writes a header row, then walks every problem/division pairing, scoring and ranking its
 * teams and writing one row per team whose rank is within the configured limit. Within a pairing,
 * rows run from the last kept team in ranking order back to the first. Any high-IC teams are
 * written just before the first rank-1 team reached in that backward walk. outputTeam fills one
 * row whose cell order matches the header list, and needTeamName decides whether a nickname joins
 * the combined column. A pairing with any incomplete score gets a single "Not yet complete" row
 * instead.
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

class AnnouncementCSV {
   private static final String defaultFileName="Announcement_spreadsheet.csv";
   private CSVWriter csvw;
   private int maxRankToInclude;

   private File chooseFile (JFrame parent, File defaultFile) {
      JFileChooser chooser = new JFileChooser();
      FileFilter filter = new CsvFilter();
      chooser.setFileFilter(filter);
      if (defaultFile != null)
         chooser.setSelectedFile(defaultFile);
      chooser.setDialogTitle ("Select CSV File name to be generated");
      int returnVal = chooser.showSaveDialog(parent);
      if (returnVal == JFileChooser.APPROVE_OPTION)
         return chooser.getSelectedFile();
      return null;
   }

   /**
    * Returns the lowercased text after the last dot, or null when there is no dot, the dot is the
    * first character or the dot is the last one. For example "Data.CSV" gives "csv", while ".csv"
    * and "report." give null.
    */
   private static String getExtension(File f) {
      String ext = null;
      String s = f.getName();
      int i = s.lastIndexOf('.');

      if (i > 0 && i < s.length() - 1) {
         ext = s.substring(i + 1).toLowerCase();
      }
      return ext;
   }

   /**
    * Directories are accepted so the user can still navigate folders in the save dialog.
    */
   class CsvFilter extends FileFilter {
      @Override
      public boolean accept(File f) {
         if (f.isDirectory())
            return true;
         String extension = AnnouncementCSV.getExtension(f);
         if (extension != null && extension.equalsIgnoreCase("csv"))
            return true;
         return false;
      }
      @Override
      public String getDescription() {
         return "CSV Files";
      }
   }

   /**
    * Writes the eleven cells of one row, followed by a null put as in the incomplete-pairing row.
    * For a rank-3 tied team the place is "3(T)"; for a high-IC row it is "Hi IC" and the going-on
    * cell stays blank.
    */
   private void  outputTeam( CSVWriter csvw, Team t, ArrayList<Team> teams, String prob, String level, boolean isHighIc) {
      csvw.put(prob);
      csvw.put(level);
      StringBuffer combined = new StringBuffer();
      String place;
      if (isHighIc)
         place = "Hi IC";
      else {
         place = Integer.toString(t.getRank());
         if (t.isTie()) {
            place += "(T)";
         }
      }
      String nick = t.getNickName();
      // A missing or empty nickname becomes a single space, which also keeps it out of the
      // combined column below.
      if (nick == null || "".equals(nick))
         nick = " ";
      // The nickname is prefixed only when another printed team shares the school, e.g. "Blue,
      // Lincoln, <affiliate>", so same-school teams can be told apart.
      if (needTeamName(t, teams) && ! " ".equals(nick)) {
         combined.append(nick).append(", ");
      }
      combined.append(t.getSchool()).append(", ");
      combined.append(Affiliate.getName(t));
      csvw.put(combined.toString());
      csvw.put(place);
      String goOn = (t.isToGoOn() & !isHighIc) ? "G" : " ";
      csvw.put(goOn);
      csvw.put(t.getPassportString());
      csvw.put(t.getSchool());
      csvw.put(nick);
      csvw.put(t.getManagerName());
      csvw.put(t.getTown());
      csvw.put(Affiliate.getName(t));
      csvw.put((String) null);
   }
   public AnnouncementCSV(JFrame parent) {
      PrintWriter out = null;
      // The rank limit is read before the dialog; okToPrintTeam compares every team against it.
      maxRankToInclude = Prefs.getIntegerProperty(PrefName.NUM_SCORES_TO_PRINT);
      File f = chooseFile(parent, new File(Prefs.prependDirectory(PrefName.DATA_DIRECTORY, defaultFileName)));
      // Cancelling the dialog returns without creating a file or a writer.
      if (f == null)
         return;
      try {
         out = new PrintWriter(f);
         csvw = new CSVWriter(out, 0, ',', '"', true);
      } catch (Exception e) {
         Utils.showWarningMessage("Not able to create output file");
         return;
      }
      // The header order must match the put order in outputTeam; TeamNum receives the passport
      // string and MembershipName receives the school.
      ArrayList<String> headers = new ArrayList<String>();
      headers.add("Challenge");
      headers.add("Level");
      headers.add("CombinedInfo");
      headers.add("Place");
      headers.add("GoingOn");
      headers.add("TeamNum");
      headers.add("MembershipName");
      headers.add("TeamName");
      headers.add("Manager");
      headers.add("Location");
      headers.add("Affiliate");
      String[] headerArray = headers.toArray(new String[headers.size()]);
      // A header failure is reported, but the rows are still written.
      try {
         csvw.writeHeader(headerArray);
      } catch (Exception e) {
         Catcher.getInstance().showDialog(e);
      }
      for (ProbDiv pd : ProbDiv.getAllProbDivs()) {
         String prob = pd.getProblem().getName();
         String level = pd.getDivision().getName();
         ArrayList<Team> teams = new ArrayList<Team>();
         if (pd.isAnyIncomplete()) {
            csvw.put(prob);
            csvw.put(level);
            csvw.put("Not yet complete");
            csvw.put((String) null);
         } else {
            // score must run before rank, which fills orderedTeam with team indices in ranking
            // order for the loop below.
            int cnt = pd.getNumTeams();
            int[] orderedTeam = new int[cnt];
            pd.score();
            pd.rank(orderedTeam);
            ArrayList<Team> highIcTeams = null;
            // High-IC teams are looked up only in the modes Master reports; otherwise highIcTeams
            // stays null and no "Hi IC" rows appear.
            if (Master.isHighIC() ||  Master.isGlobals()) {
               highIcTeams = pd.findAndMarkHighestIcTeam();
            }
            for (int i = 0; i < cnt; i++) {
               Team t = pd.getTeam(orderedTeam[i]);
               // Only teams within the rank limit are kept, and needTeamName compares against this
               // filtered list.
               if (okToPrintTeam(t)) {
                  teams.add(t);
               }
            }
            // With kept ranks 1, 2 and 3, the rows come out as 3, 2, then the high-IC teams, then
            // 1.
            for (int n=teams.size()-1; n >= 0; n--) {
               Team t = teams.get(n);
               if (highIcTeams != null  && t.getRank() == 1) {
                  for (int h = highIcTeams.size()-1; h >= 0; h--) {
                     Team hit = highIcTeams.get(h);
                     outputTeam (csvw, hit, teams, prob, level,true);
                  }
                  // Clearing the list stops the high-IC rows from repeating when several teams tie
                  // at rank 1; if no kept team has rank 1, they are not written.
                  highIcTeams = null;
               }
               outputTeam (csvw, t, teams, prob, level, false);
            }
         }
      }
      csvw.close();
   }
   /**
    * Identity comparison skips the team itself, so one team alone never needs its nickname.
    */
   private boolean needTeamName (Team t, ArrayList<Team> teams) {
      String mem = t.getSchool();
      for (Team team : teams) {
         if (team  == t)
            continue;
         if (mem.equals(team.getSchool()))
            return true;
      }
      return false;
   }
   /**
    * With a limit of 3, tied teams at rank 3 are all kept.
    */
   private boolean  okToPrintTeam (Team t) {
      return t.getRank() <= maxRankToInclude;
   }
}
