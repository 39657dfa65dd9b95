/*
 * Writes SectionWinners.txt in the data directory, giving for each ProbDiv with teams the teams
 * from its getHighCc, getHighTc and getHighIc lists under Central, Team Choice and Instant labels.
 * generate refuses with an error dialog if any ProbDiv's score() returns true, before any file is
 * opened. It then prints a page header and, per ProbDiv, ranks it, prints its name and hands each
 * team to sendLine. pageNo and lines are shared by generate and sendLine to decide when to emit a
 * form feed and a fresh header.
 */
package org.talsalor.scoring;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JOptionPane;

public class SectionWinners
{
   /**
    * Captured once at construction, so every page header shows the same time.
    */
   private Time now;
   private final static String spaces = "                                                                                ";
   private final static int PAGE_WIDTH = 80;
   private final static int PAGE_NUM_WIDTH = 8;
   private int pageNo = 1;
   /**
    * Body lines printed on the current page; the header and its three note lines are not counted.
    */
   private int lines = 0;
   /**************************************************************************
   **                              constructor                              **
   **************************************************************************/
   SectionWinners()
   {
      now = new Time(Time.now());
   }

   /**
    * Builds an 80-column header by inserting into a line of blanks: date at 0, title centred but
    * never before the date column, then "Page n" ending at column 80. Example: a 20-character
    * title and a 19-character date give an insert point of max(19, 40 - 10) = 30, and "Page 2"
    * goes in at 74.
    */
   void printHeader(PrintWriter out, int page)
   {
      StringBuffer buffer = new StringBuffer(spaces);
      String title = Master.getTitle() + " Results";
      String pageNumStr = "Page " + page;
      int dateWidth = now.display().length();
      int sideColWidth = Math.max(dateWidth, PAGE_NUM_WIDTH);
      int titleWidth = PAGE_WIDTH - (2 * sideColWidth);
      titleWidth = title.length();
      int titleInsertPoint = Math.max(sideColWidth, (PAGE_WIDTH / 2) - (titleWidth / 2));

      // Each insert pushes the blanks after it to the right, so the page number index still lands
      // in blank space as long as the title ends before column 74; setLength then drops the
      // pushed-out blanks.
      buffer.insert(0, now.display());
      buffer.insert(titleInsertPoint, title);
      buffer.insert(PAGE_WIDTH - pageNumStr.length(), pageNumStr);
      buffer.setLength(PAGE_WIDTH);
      out.println(buffer);
      out.println();
      out.println("    Second column is Final Placement.");
      out.println("    \"G\" indicates already going on to next level of competition");
      out.println("    \"T\" indicates team is tied");
   }

   public boolean generate()
   {
      // Declarations
      ProbDiv[]               allPds;
      int                     numPds;
  

      allPds = ProbDiv.getAllProbDivs();
      numPds = allPds.length;

      // Reset so a second call starts again at page 1.
      pageNo = 1;
      lines = 0;

      for (int pdIndex = 0; pdIndex < numPds; pdIndex++){
         if (allPds[pdIndex].score()){
            JOptionPane.showMessageDialog(null,
               "Not all divisions are finished!", "Not Yet!",
               JOptionPane.ERROR_MESSAGE);
             return false;
         }
      }

      try{
         // UTF-8 output that replaces any earlier SectionWinners.txt.
         PrintWriter out = new PrintWriter(
                  new BufferedWriter(new OutputStreamWriter(
            new FileOutputStream(
            Prefs.prependDirectory(PrefName.DATA_DIRECTORY, "SectionWinners.txt")),"UTF-8")));
   
         printHeader(out, pageNo);
   
         for (int pdIndex = 0; pdIndex < numPds; pdIndex++){
            // Print leaderboard for this ProbDiv.
            ProbDiv pd = allPds[pdIndex];
            int cnt = pd.getNumTeams();
            // A ProbDiv with no teams gets no section at all.
            if (cnt == 0) continue;
            int[] orderedTeam = new int[cnt];
            pd.score();
            pd.rank(orderedTeam);
            // A new section starts on a fresh page once more than 48 lines are used, instead of
            // starting just before sendLine's 54-line break.
            if (lines > 48){
               out.print("\f");
               printHeader(out, ++pageNo);
               lines = 0;
            }
   
            out.println();
            out.println(pd.getName());
            lines += 2;
   
            ArrayList<Team> highIcTeams      = null;
            ArrayList<Team> highCcTeams      = null;
            ArrayList<Team> highTcTeams      = null;
            highCcTeams = pd.getHighCc();
            highTcTeams = pd.getHighTc();
            highIcTeams = pd.getHighIc();
            // Lists are printed in the order Central, Team Choice, Instant; a null list is
            // skipped.
            if (highCcTeams != null){
               for (Iterator i = highCcTeams.iterator(); i.hasNext();){
                  sendLine("Central     ", (Team)i.next(), out, pd);
               }
            }
            if (highTcTeams != null){
               for (Iterator i = highTcTeams.iterator(); i.hasNext();){
                  sendLine("Team Choice ", (Team)i.next(), out, pd);
               }
            }
            if (highIcTeams != null){
               for (Iterator i = highIcTeams.iterator(); i.hasNext();){
                  sendLine("Instant     ", (Team)i.next(), out, pd);
               }
            }
         }
         out.close();
         JOptionPane.showMessageDialog(null,
            "File SectionWinners.txt successfully created", "File created",
            JOptionPane.INFORMATION_MESSAGE);
         return true;
      }
      catch (IOException e) {
         // The error goes to standard output only, and false is returned with no dialog.
         System.out.println("SectionWinners took an IOException:\n"+e.toString());
         return false;
      }
   }

   /**
    * Prefixes each team with a 7-character block: rank right-aligned in columns 0 to 2, G at 4 if
    * going on, T at 5 if tied. Example: rank 12, going on, not tied: "12" goes in at 1, G at 4,
    * and trimming to 7 gives " 12 G  ".
    */
   private void sendLine(String lead, Team t, PrintWriter out, ProbDiv pd)
   {
      String rankStr = null;
      StringBuffer buffer = new StringBuffer("            "); // 12
      // A null team prints nothing and uses no line.
      if (t != null){
         rankStr = Integer.toString(t.getRank());
         buffer.insert(3 - rankStr.length(), rankStr);
         if (t.isToGoOn()){
            buffer.insert(4, "G");
         }
         if (t.isTie()){
            buffer.insert(5, "T");
         }
         buffer.setLength(7);
         out.print(lead + buffer);
         // An empty town drops both the town and its comma, giving "School, #passport".
         out.println(t.getSchool() + ("".equals(t.getTown()) ? "" : ", "+t.getTown()) + ", #" + t.getPassport().toString());

         // Counted after printing; at 54 a new page repeats the ProbDiv name with "(cont.)", and
         // lines restarts at 2 for that blank line and heading.
         if (++lines >= 54){
            out.print("\f");
            printHeader(out, ++pageNo);
            out.println();
            out.println(pd.getName() + " (cont.)");
            lines = 2;
         }
      }
   }
}
