/*
 * Writes a plain-text sheet of the raw entered scores for one ProbDiv, with teams sorted by time.
 * The constructor picks the leaf score items for the current entry mode, records their titles, and
 * sets a column width and page layout from them. printHeader prints the title line and the column
 * titles wrapped over several lines. generate writes each team's name line and then its leaf score
 * values in the same column grid.
 */
package org.talsalor.scoring;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.Date;

import org.talsalor.Version;

public class AsciiRawScoreSheet {

   private ProbDiv pd;
   private Date date = new Date();
   private int numScores, numLeafScores, columnWidth, numColumns, numLines, teamsPerPage;
   /**
    * leafMap[m] is the index in the problem's full score item list of the m-th leaf item; the
    * score lookups in generate rely on this.
    */
   private int[] leafMap;
   private String[] scoreTitle;
   private int headerLines;
   // Create string constants
   private static final int PAGE_WIDTH = 80;
   private static final int PAGE_LENGTH = 60;

   private static DecimalFormat df = new DecimalFormat("###0.00");

   private static final String dashes = "--------------------------------------------------------------------------------";
   private static final String spaces = "                                                                                ";
   //                          1         2         3         4         5         6         7         8
   //                 12345678901234567890123456789012345678901234567890123456789012345678901234567890

   AsciiRawScoreSheet (ProbDiv pd) {
      this.pd = pd;
      Problem p = pd.getProblem();

      numScores = p.getScoreItemCount();
      numLeafScores = pd.getLeafCount();
      leafMap = new int[numLeafScores];
      scoreTitle = new String[numLeafScores];

      ScoreDescription[] s = p.getAllScoreItems();
      int m = 0;

      // Only leaf items in the current entry mode are kept, in problem order; the m counter packs
      // them into the arrays sized by getLeafCount.
      for(int n=0; n < numScores; n++){
         if(s[n].isLeaf(pd.getScoreEntryMode())){
            leafMap[m] = n;
            scoreTitle[m++] = s[n].getReportTitle();
         }
      }
      
      // Columns are at least 8 wide, or the longest title plus one space.
      columnWidth = 8;
      for(int n=0; n < numLeafScores; n++){
         columnWidth = Math.max(columnWidth, scoreTitle[n].length() + 1);
      }
      // Example: 10 leaf items with an 11-character longest title give width 12 and 6 columns. The
      // wrap needs 2 lines (10 / 6 = 1, rounded up), plus 2 equals 4. That gives 4 header lines
      // and (60 - 4) / 4 = 14 teams per page.
      numColumns = PAGE_WIDTH / columnWidth;
      numLines = numLeafScores / numColumns;
      if (numLines * numColumns != numLeafScores)
         numLines++;
      numLines += 2; // leave room for team

      headerLines = numLines; // Header lines

      teamsPerPage = (PAGE_LENGTH - headerLines) / (numLines);
   }

   void printHeader(PrintWriter out, int page) {

      StringBuffer line = new StringBuffer(spaces);
      // Format is: print time, title, page number  (Center the title, page on right)

      String title = pd.getName() + " Entered Scores";
      String pageStr = " Page " + page;
      String timeStr = pd.getPrinted().display() + " ";

      // Centres the title in the space left by the page text; timeStr is inserted at column 0
      // last, which shifts the title and page text right by its length.
      line.insert((PAGE_WIDTH - (pageStr.length() + timeStr.length()) - title.length()) / 2 , title);
      line.insert(PAGE_WIDTH - pageStr.length(), pageStr);
      line.insert(0, timeStr);

      out.println(line);

      line = new StringBuffer(spaces);
      int colPos = 0;
      int tLen;
      for(int n=0; n < numLeafScores; n++){
         tLen  = scoreTitle[n].length();
         int pad = (columnWidth - tLen)/ 2;

         // Each title is centred in its column, and a line is printed after every numColumns
         // titles.
         line.insert(pad + colPos, scoreTitle[n]);
         colPos += columnWidth;
         if (n % numColumns == numColumns - 1){
            out.println(line.toString());
            colPos = 0;
            line = new StringBuffer(spaces);
         }
      }

      // Prints the last, partly filled row of titles.
      out.println(line.toString());

      out.println(dashes);


   }

   public boolean generate() {
      int cnt = pd.getNumTeams();
      int pageNo = 1;

      int[] orderedTeam = new int[cnt];
      pd.sortByTime(orderedTeam, false);

      String file = pd.getFileProbDivName() + "_raw_scores.txt";
      file = Prefs.prependDirectory(PrefName.DATA_DIRECTORY, file);
      try {
         PrintWriter out = new PrintWriter(
                 new BufferedWriter(new OutputStreamWriter(
                         new FileOutputStream(file), "UTF-8")));

         for (int i=0; i<cnt; i++) {
            StringBuffer head = new StringBuffer();
            StringBuffer line = new StringBuffer();
            Team t = pd.getTeam(orderedTeam[i]);

            if (i % teamsPerPage == 0) {
               if (i != 0)
                  out.print("\f");  // eject page
               printHeader(out, pageNo++);
            }

            line.append(t.getSchool());
            line.append("  ");
            line.append(t.getPassport());

            // A team whose status is not OK gets only its name line with its long state, and no
            // score rows.
            if (t.getStatus() != Team.Status.OK) { 
               // Flag a team that is not OK with its long state
               line.append("  ***");
               line.append(t.getLongState());
               line.append("***");               
               out.println(line.toString());
            }
            else {
               out.println(line.toString());

               line = new StringBuffer(spaces);

               int colPos = 0;
               // Values are right-aligned with the gap sized for a seven-character value such as
               // "-555.00". Example: with width 12, pad is 2, so "3.50" starts at column 6 and
               // ends at column 10 of its field.
               int tLen = "-555.00".length();
               int pad = (columnWidth - tLen)/ 2;
               DecimalFormat df = new DecimalFormat("####.00");
               for(int n=0; n < numLeafScores; n++){
                  String ss  = t.getMainScore(leafMap[n]).getDisplayValue(); 
                  line.insert(colPos + columnWidth - (ss.length() + pad), ss);
                  colPos += columnWidth;
                  if (n % numColumns == numColumns - 1){
                     out.println(line.toString());
                     colPos = 0;
                     line = new StringBuffer(spaces);
                  }
               }
               // The added newline together with println leaves a blank line between teams.
               line.append("\n");

               out.println(line.toString());
            }
         }
         out.println("\nPrinted by the DI Scoring Program version " + Version.getVersion() + "\n at " + 
               new java.util.Date().toString() + ".\n");

         out.close();
         javax.swing.JOptionPane.showMessageDialog(null, "Created " + file, 
               "File Created", javax.swing.JOptionPane.INFORMATION_MESSAGE);
      }
      catch (java.io.IOException e){
         // A write error is reported in a dialog, but generate still returns true.
         javax.swing.JOptionPane.showMessageDialog(null, 
               "Error writing raw score file" + file, e.getMessage(), 
               javax.swing.JOptionPane.ERROR_MESSAGE);
      }

      return true;
   }

}
