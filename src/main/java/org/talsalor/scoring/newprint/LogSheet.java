/*
 * Lays out check-in log sheets for each meeting day and each problem. For a problem, it gathers
 * the problem divisions across all divisions, and each division becomes a level block of one-row
 * team boxes ordered by time. Team Challenge and Instant Challenge columns are drawn side by side,
 * or Instant Challenge alone across the full width. Every problem after the first starts a new
 * page, and a page also breaks when the running row count passes 55. probMap and dayMap store the
 * problem index and day for each page index as pages are laid out. The page header reads them back
 * later, so those entries must be written before the page is rendered.
 */
package org.talsalor.scoring.newprint;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Vector;

import org.dalvibex.print.PageHeader;
import org.dalvibex.print.SingleReport;
import org.dalvibex.swing.Utils;
import org.dalvibex.util.FontFactory;
import org.talsalor.scoring.Division;
import org.talsalor.scoring.Master;
import org.talsalor.scoring.ProbDiv;
import org.talsalor.scoring.Problem;
import org.talsalor.scoring.Team;
import org.talsalor.scoring.Time;

/** Produces the log sheets used to check teams in.
 */
public class LogSheet extends SingleReport {

    private boolean both;
    /**
     * False until the first problem has been laid out, so that problem uses the current page start
     * and each later problem begins on a fresh page.
     */
    private boolean oneOut=false;
    // holds all the divisions
    private Division divs[];

    // holds the left and right position in the page for each output
    // [0 to X] -> column, where left[0] => TC and left[1] => IC
    private int left[]=new int[2];
    /**
     * Filled per problem in print(Problem,int); printTeam and printLevel read column edges from
     * left and right via TC_COL and IC_COL.
     */
    private int right[]=new int[2];

    private Font headerFont=null;
    private FontMetrics headerMetrics=null;
    private Font levelFont=null;
    private FontMetrics levelMetrics;
    private Font teamFont=null;
    private FontMetrics teamMetrics=null;
    private int teamHeight=0;
    private Rectangle pageRect=null;
    private Problem probs[]=null;
    private int day=0;
    private Problem prob=null;
    private int vpos=0;
    private int[] probMap=null;
    private int[] dayMap=null;
    /**
     * Index into probs for the problem being laid out; it is copied into probMap for each page the
     * problem occupies.
     */
    private int probIndex;

    /** Column index for TC team information */
    private static final int TC_COL=0;
    /** Column index for IC team information */
    private static final int IC_COL=1;
    /** Amount of separation between half sheets */
    private static final int HALF_MIDDLE_SEPARATION=8;
    /** Amount of separation between grade levels */
    private static final int LEVEL_SEPARATION=16;
    /** Internal box margin */
    private static final int INSET=0;
    /** Amount of width for box detailing seen (checked?) */
    private static final int BOX_WIDTH=40;

    /** Create the log sheet.
     *  @param both True to print TC & IC side by side, false to print only IC across the sheet
     */
    public LogSheet(boolean both) {
        this.both=both;
        divs = Division.getAllDivisions();
        probs = Problem.getAllProblems();
        // Both maps are indexed by page number and hold one entry per page; the loop zeroes them
        // explicitly.
        probMap = new int[100];
        dayMap = new int[100];
        for(int i=0;i<100;i++){
            probMap[i]=0;
            dayMap[i]=0;
        }
        probIndex=0;
        addPageStructure(pageHeader);
        startPrint("LogSheets");
    }

    /** Produce a one page header for each page */
    PageHeader pageHeader = new PageHeader(true, true) {
        public void print(Graphics2D g2, int pageOffset, int pageNum, int totalPages) {
          int top=pageOffset;
          // Fonts are created lazily on the first header draw, because metrics need the Graphics2D
          // passed in here.
          if(headerFont==null){
              headerFont = FontFactory.getFont(Font.SANS_SERIF, Font.BOLD, 16);
              headerMetrics = g2.getFontMetrics(headerFont);
          }
          g2.setFont(headerFont);
          int pos = headerMetrics.getAscent() + top;
          // The day name appears only for multi-day meets with a recorded day above zero. A
          // failure in the day-name lookup is shown as an error message, and the rest of the
          // header is still drawn.
          if(Master.getNumDays() > 1)try{
              if(dayMap[(pageNum-1)] > 0){
                String dayStr=Time.dayNameFromNum(dayMap[(pageNum-1)]);
                g2.drawString(dayStr,0, pos);
              }
          } catch (Exception e){
        	 Utils.errorMessage(e.getMessage());
          }
          String probStr = null;
          // pageNum is one-based while the maps were filled at currPage, so pageNum-1 finds the
          // problem recorded for this page. The name is right-aligned by starting it at pageWidth
          // minus its width.
          probStr = probs[probMap[(pageNum-1)]].getName();
          int probLen = headerMetrics.stringWidth(probStr);
          g2.drawString(probStr,(pageWidth - probLen), pos);
          height = headerMetrics.getHeight();
        }
      };

    public void doPrint(){
       levelFont = FontFactory.getFont(Font.SANS_SERIF, Font.BOLD, 12);
       levelMetrics = g2.getFontMetrics(levelFont);
       teamFont = FontFactory.getFont(Font.SANS_SERIF, Font.PLAIN, 9);
       teamMetrics = g2.getFontMetrics(teamFont);
       // Each team row is two units shorter than a full line of the 9-point font, keeping the
       // boxes tight.
       teamHeight = teamMetrics.getHeight()-2;

         // print the log sheets for each day
        for(int d=1;d<=Master.getNumDays();d++){
            day=d;
            print();
        }
        // The page count uses the final vpos. The fields are reset afterwards so a later run
        // treats its first problem as starting on the current page again.
        calculatePageCount(vpos);
        prob=probs[0];
        probIndex=0;
        oneOut=false;
    }

    /** Print out the log sheets of every problem for the current day */
    public void print(){
        for(int i=0;i<probs.length;i++){
            probIndex=i;
            prob=probs[i];
            print(prob,day);
        }
    }

    /** Produce log sheets for a level */
    public void print(Problem p, int day){
       Vector temp = new Vector();
       ProbDiv pds[] = null;
       Team teams[]=null;
       ProbDiv pd=null;
       int numTeams=0;
       for(int i=0;i<divs.length;i++){
          pd = ProbDiv.findProbDiv(p,divs[i]);
          if(pd!=null) {
                temp.addElement(pd);
          }
       }
       // A problem with no divisions returns before any page is claimed, so it produces no page.
       if(temp.size() == 0) return;
       // create array of ProbDivs
       pds = new ProbDiv[temp.size()];
       for(int i=0;i<pds.length;i++){
          pds[i] = (ProbDiv)temp.elementAt(i);
       }
       if(oneOut==true){
	      vpos = newPage();
       } else {
       	  vpos = getPageStart(currPage);
       	  oneOut=true;
       }
       Team tcTeams[];
       Team icTeams[];
       // Records which problem and day this page holds so the header can label it.
       probMap[(currPage)] = probIndex;
       dayMap[(currPage)] = day;
       Dimension dims = new Dimension();
       dims.width = pageWidth;
       dims.height = getPageEnd(currPage) - getPageStart(currPage);
       pageRect = new Rectangle(dims);
       left[0] = 0;
       right[1] = dims.width;
       // For example, with pageWidth 540, middle is 270, so the TC column spans 0 to 262 and the
       // IC column spans 278 to 540.
       int middle = dims.width / 2;
       right[0] = middle - HALF_MIDDLE_SEPARATION;
       left[1] = middle + HALF_MIDDLE_SEPARATION;
       if(!both){
          // With a single column, IC starts at 0 and still ends at the full width, so it runs
          // across the whole sheet.
          left[1] = left[0];
       }
       for(int i=0;i<pds.length;i++){
          tcTeams=null;
          icTeams=null;
          teams = pds[i].getAllTeams();
          // Multi-day meets filter teams separately by their TC day and IC day; single-day meets
          // use the same team list for both columns.
          if(Master.getNumDays() > 1){
            Vector tcTemp = new Vector();
            Vector icTemp = new Vector();
            for(int j=0; j< teams.length; j++){
                Team t = teams[j];
                if(t.matchDayTc(day) == true) tcTemp.addElement(t);
                if(t.matchDayIc(day) == true) icTemp.addElement(t);
            }
            tcTeams = new Team[tcTemp.size()];
            icTeams = new Team[icTemp.size()];
            for(int j =0; j<tcTeams.length; j++){
                tcTeams[j] = (Team)tcTemp.elementAt(j);
            }
            for(int j =0; j<icTeams.length; j++){
                icTeams[j] = (Team)icTemp.elementAt(j);
            }
          } else {
            tcTeams = teams;
            icTeams = teams;
          }
          if((tcTeams.length + icTeams.length)==0) continue;
          // The count adds the taller of the two columns. For example, with 40 rows already
          // counted, a 20-team division makes 60, which is over 55. That starts a new page, labels
          // it with the same problem and day, and restarts the count at 20.
          numTeams += Math.max(tcTeams.length,icTeams.length);
          if(numTeams > 55){
             vpos = newPage();
             probMap[(currPage)] = probIndex;
             dayMap[(currPage)] = day;
             numTeams = Math.max(tcTeams.length,icTeams.length);
         	}
          vpos = printLevel(vpos, pds[i], tcTeams, icTeams);
       }
    }



    /**
     * Draws one division's block starting at top. The TC column is drawn only in side-by-side
     * mode, and both columns begin at the same height. sortByTime fills orderedTeam with indices
     * into the team array, so rows are drawn in that order. Each column is closed with a line
     * under its last row. The method returns the lower of the two column bottoms, which becomes
     * the next block's top.
     */
    private int printLevel(int top, ProbDiv pd, Team tcTeams[], Team icTeams[]){
        int tcBottom=0;
        int pos=0;
        int orderedTeam[]=null;
        if(both){
                pos = top + LEVEL_SEPARATION + levelMetrics.getAscent();
                g2.setFont(levelFont);
                g2.drawString("Team Challenge "+ pd.getDivision().getName()+ "  (-"+pd.getProblem().getCode()+pd.getDivision().getName()+")", left[TC_COL], pos);
                pos += levelMetrics.getDescent() + levelMetrics.getLeading();
                g2.setFont(teamFont);
                orderedTeam = new int[tcTeams.length];
                ProbDiv.sortByTime(tcTeams, orderedTeam, false);
                for(int i=0;i<tcTeams.length;i++){
                    pos = printTeam(pos, tcTeams[orderedTeam[i]], true);
                }
                g2.drawLine(left[TC_COL], pos, right[TC_COL], pos);
                tcBottom=pos;
            }
            pos = top + LEVEL_SEPARATION + levelMetrics.getAscent();
            g2.setFont(levelFont);
            g2.drawString("Instant Challenge "+ pd.getDivision().getName()+ "  (-"+pd.getProblem().getCode()+pd.getDivision().getName()+")", left[IC_COL], pos);
            pos += levelMetrics.getDescent() + levelMetrics.getLeading();
            g2.setFont(teamFont);
            orderedTeam = new int[icTeams.length];
            ProbDiv.sortByTime(icTeams, orderedTeam, true);
            for(int i=0;i<icTeams.length;i++){
                pos = printTeam(pos, icTeams[orderedTeam[i]], false);
            }
            g2.drawLine(left[IC_COL], pos, right[IC_COL], pos);
            return Math.max(tcBottom, pos);
    }

    /**
     * Draws a team's top and side edges plus a divider BOX_WIDTH in from the right edge, leaving
     * an empty box for marking. The row's bottom edge comes from the next row's top line or the
     * closing line in printLevel. The text holds the TC or IC time, passport and school, and gets
     * the width up to the divider. The method returns the top of the following row.
     */
    private int printTeam(int top, Team t, boolean isTc){
       int left;
       int right;
       int bottom;
       if(isTc){
            left = this.left[TC_COL];
            right = this.right[TC_COL];
        } else {
            left = this.left[IC_COL];
            right = this.right[IC_COL];
        }
        g2.drawLine(left,top,right,top);
        bottom=top+teamHeight;
        g2.drawLine(left,top,left,bottom);
        g2.drawLine(right,top,right,bottom);
        g2.drawLine(right-BOX_WIDTH,top,right-BOX_WIDTH,bottom);
        StringBuffer sb = new StringBuffer(" ");
        if(isTc){
            sb.append(t.getLongTermTime().display(true));
        } else {
            sb.append(t.getInstantTime().display(true));
        }
        sb.append(" ");
        sb.append(t.getPassport().toString());
        sb.append(" ");
        sb.append(t.getSchool());
        drawText(sb.toString(), left+INSET, top+INSET+teamMetrics.getAscent(), (right-BOX_WIDTH)-left);
        return top+teamHeight;
    }

}
