/*
 * Writes plain-text check sheets in 80-column pages, with one entry per team listing the team's
 * passport, time, school and town. Each entry has blank labelled boxes for recording that scores
 * were entered and checked. generateAll writes every ProbDiv into one file and generateOne writes
 * a single ProbDiv to its own file; both send their output through generate. generate orders the
 * teams by their instant or long-term time and starts a new page with printHeader every 14 teams.
 */
package org.talsalor.scoring;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.swing.JOptionPane;

import org.talsalor.Version;

public class AsciiCheckSheets {

 private static final int PAGE_WIDTH = 80; 
 /**
  * Eighty spaces, exactly PAGE_WIDTH, used as a blank line to insert text into.
  */
 private static final String spaces = "                                                                                ";
//               1         2         3         4         5         6         7         8
//      12345678901234567890123456789012345678901234567890123456789012345678901234567890

 
 
   AsciiCheckSheets() {  }

   void printHeader(PrintWriter out, String problem, boolean icMode, int pageNo) {
      // Format is: problem name, mode, page number  (Center the title, page on right)
      StringBuffer b = new StringBuffer(spaces);
      StringBuffer m = new StringBuffer(problem);
      String pageStr = "Page: " + pageNo;
      m.append(" ");
      if (icMode)
         m.append("Instant Challenge");
      else m.append("Team Challenge");
      String title = m.toString();
      int titleWidth = title.length();
      int pageNumWidth = pageStr.length();
      // Each insert pushes the padding to the right instead of overwriting it, and setLength then
      // trims the line back to 80. Example: an 18-character title goes in at 40 - 9 = 31; "Page:
      // 1" (7 characters) goes in at 73, which is still padding, so after trimming it fills
      // columns 73 to 79.
      b.insert(PAGE_WIDTH / 2 - (titleWidth/2), title);
      b.insert(PAGE_WIDTH - pageNumWidth, pageStr);
      b.setLength(PAGE_WIDTH);
      out.println(b);
      out.println("--------------------------------------------------------------------------------");
   }
   
   public boolean generateAll(boolean icMode) {
      ProbDiv[] allPds = ProbDiv.getAllProbDivs();
      int numPds = allPds.length;
      try {
         String file;
         if (icMode)
            file = "CheckInstantAll.txt";
         else
            file = "CheckTeamChallengeAll.txt";
         // The name is fixed by mode and placed in the configured data directory; each run
         // overwrites the previous file.
         file = Prefs.prependDirectory(PrefName.DATA_DIRECTORY, file);
         PrintWriter out = new PrintWriter(
                 new BufferedWriter(new OutputStreamWriter(
                         new FileOutputStream(file), "UTF-8")));
         for (int pdIndex = 0; pdIndex < numPds; pdIndex++) {
            generate(icMode, allPds[pdIndex], out);
            // A form feed goes between divisions but not after the last one.
            if (pdIndex < numPds-1)
               out.print("\f");  // eject page
         }

         out.close();

         JOptionPane.showMessageDialog(null, "Created " + file, "File Created", JOptionPane.INFORMATION_MESSAGE);
      } catch (IOException e) {
         // On failure the error goes to standard output, no dialog is shown, and false is
         // returned.
         System.out.println("CheckSheets took an IOException:\n" + e.toString());
         return false;
      }
      return true;
   }

   public boolean generateOne(boolean icMode, ProbDiv pd) {
      // The file name is the division's file name with a mode suffix, such as .Check_IC.
      String filename = Prefs.prependDirectory(PrefName.DATA_DIRECTORY, pd.getFileProbDivName());
      StringBuffer file = new StringBuffer(filename);

      try {
         // inserted .Check_TC for TC mode
         // inserted .Check_IC for IC mode

         if (icMode)
            file.append(".Check_IC");
         else
            file.append(".Check_TC");

         PrintWriter out = new PrintWriter(
                 new BufferedWriter(new OutputStreamWriter(
                         new FileOutputStream(file.toString()), "UTF-8")));
         generate(icMode, pd, out);
         out.close();
      } catch (IOException e) {
         System.out.println("CheckSheets took an IOException:\n" + e.toString());
         return false;
      }      
      javax.swing.JOptionPane.showMessageDialog(null, "Created " + file,
            "File Created", javax.swing.JOptionPane.INFORMATION_MESSAGE);
      return true;
   }

   public boolean generate(boolean icMode, ProbDiv pd, PrintWriter out) {
      int cnt = pd.getNumTeams();
      int [] orderedTeam = new int[cnt];
      int pageNo = 0;
      // orderedTeam is filled with team indexes in time order for the chosen mode.
      pd.sortByTime(orderedTeam, icMode);
      
      for (int i=0; i<cnt; i++) {
         Team t = pd.getTeam(orderedTeam[i]);
         Time time;
         if (icMode)
            time = t.getInstantTime();
         else
            time = t.getLongTermTime();

         // Each team uses four lines, so 14 teams plus the two-line header fill 58 lines per page.
         if (i % 14 == 0) {
            if (i != 0)
               out.print("\f");  // eject page
            pageNo++;
            printHeader(out, pd.getName(), icMode, pageNo);
         }
         
         // The town and its comma are left out when the town is an empty string.
         out.println(t.getPassport().toString() + " (" + time.display() + ") " + t.getSchool()
               + ("".equals(t.getTown()) ? "" : ", " + t.getTown()));
         
         if (icMode) {
            out.println("In            In            Chk           Chk           Initials:");
            out.println("IC:           Ded:          IC:           Ded:");
         }
         else {
            out.println("In         In         In         Chk        Chk        Chk        Initl:");
            out.println("TC:        SD:        Ded:       TC:        SD:        Ded:");
         }
         out.println("--------------------------------------------------------------------------------");
         
      }
      // The footer follows the last team and carries the program version and the current date and
      // time; generate always returns true.
      out.println("\nPrinted by the DI Scoring Program version " + Version.getVersion() + "\n at " + 
            new java.util.Date().toString() + ".\n");
      
      return true;
   }
      
}
