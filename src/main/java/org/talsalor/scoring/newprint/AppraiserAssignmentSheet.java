/*
 * Prints a landscape grid of the scorable items for a problem and division. Each row shows the
 * item name, whether it is subjective or objective, and its maximum. When appraisers are shown,
 * each column heads with an appraiser's id, with markers under the items that appraiser scores.
 * Otherwise the columns are left blank for the head appraiser to fill in. doPrint sets the column
 * positions in shared fields, then calls doPrint(int) once for each group of eight appraisers,
 * each group on a new page. That method draws rows, breaks pages when space runs out and closes
 * each grid with finishGrids.
 */
package org.talsalor.scoring.newprint;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

import org.dalvibex.print.PageFooter;
import org.dalvibex.print.PageHeader;
import org.dalvibex.print.SingleReport;
import org.dalvibex.util.FontFactory;
import org.dalvibex.util.FontInfo;
import org.talsalor.Version;
import org.talsalor.scoring.Appraiser;
import org.talsalor.scoring.ProbDiv;
import org.talsalor.scoring.ScoreDescription;

/** 
Prints a report showing which appraisers are scoring which items
*/
public class AppraiserAssignmentSheet extends SingleReport {
  private static final int EXTRA_LEADING = 2;
  private static final int SUBJ_OBJ_COL = 0;
  private static final int MAX_COL = 1;
  private static final int NUM_APPRAISER_COLUMNS = 8;
  /**
   * The name column takes 30% of the width; on a page 720 units wide the S/O column starts at 216.
   */
  private static final double PORTION_OF_PAGE_FOR_TITLES = 0.3;

  /**
   * These are static, so every instance shares them; numColumns is recomputed on each doPrint.
   */
  private static int maxSpecialCol = MAX_COL;

  private static int numColumns;


  private ProbDiv pd = null;
  private ScoreDescription[] sdesc = null;
  private boolean isTC = false;
  /**
   * When true the sheet lists the score room's appraisers and their assignments; when false it
   * prints an empty form.
   */
  private boolean showApprs = false;

  private FontInfo head = null;
  private FontInfo normal = null;
  /**
   * This is the font used for rows; it is set to head in the header and back to normal in doPrint.
   */
  private FontInfo fi = null;

  private int vpos = 0;
  private int margin = 0;
  /**
   * These are x positions: index 0 starts the S/O column, 1 starts the Max column, and 2 onward
   * start each appraiser cell.
   */
  private int[] column = null;
  private int top = 0;
  private int left = 0;
  private int right = 0;
  private int cellWidth = 0;
  private Appraiser[] apprs = null;


  public AppraiserAssignmentSheet(ProbDiv pd, boolean isTC, boolean showApprs) {
    this.pd = pd;
    this.isTC = isTC;
    this.showApprs = showApprs;

    sdesc = this.pd.getProblem(isTC).getAllScoreItems();

    head = new FontInfo( FontFactory.getFont("SansSerif", Font.ITALIC, 16) );
    normal = new FontInfo( FontFactory.getFont ("SansSerif", Font.PLAIN, 10) );

    addPageStructure(pageHeader);
    addPageStructure(pageFooter);
  }

  /**
   * This is the blank-form variant with no appraiser names or markers.
   */
  public AppraiserAssignmentSheet(ProbDiv pd, boolean isTC) {
    this(pd, isTC, false);
  }

  private PageHeader pageHeader = new PageHeader(true, true) {
    public void print(Graphics2D g2, int pageOffset, int pageNo, int totalPages) {
      int vpos = pageOffset;
      fi = head;
      fi.setGraphics(g2);
      vpos += fi.getAscent()+2;
      g2.setFont(fi.getFont());
      drawText(pd.getName(isTC) + "    Appraising assignments", 0, vpos);

      g2.setFont(normal.getFont());
      normal.setGraphics(g2);
      if (showApprs) {
        Date date = new Date();
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT);
        String printedDate = "Printed " + df.format(date);
        // The date is right-aligned against the page width and printed only when appraisers are
        // shown.
        drawText(printedDate, pageWidth - normal.width(printedDate), vpos);
      }

      vpos += fi.getHeight();
      height = vpos-pageOffset;
    }
  };

  PageFooter pageFooter = new PageFooter(true,true){
    public void print(Graphics2D g2, int pageOffset, int pageNum, int totalPages) {
      Font footer = FontFactory.getFont("SansSerif",Font.PLAIN,12);
      g2.setFont(footer);
      FontMetrics fm = g2.getFontMetrics(footer);
      int fontDescent = fm.getMaxDescent();
      int fontAscent = fm.getMaxAscent();
      int fontHeight = fontAscent+fontDescent;
      int vpos = pageOffset+fontAscent;

      String creditStr = "Printed by the Destination Imagination Scoring Program "+Version.getVersion() +".";
      Font credit = FontFactory.getFont("SansSerif",Font.PLAIN,8);
      g2.setFont(credit);
      fm = g2.getFontMetrics(credit);
      g2.drawString(creditStr,0,vpos);

      vpos += fontDescent;
      height = vpos-pageOffset;
    }
  };

  public void doPrint() {
    margin = 0;

    // start in middle of page at "height"
    vpos = getPageStart(0);
    top = 0;
    left = 0;
    right = pageWidth;

    if(showApprs) {
      apprs = pd.getAppraisers(isTC);
      // The appraisers are sorted into their natural order, so their columns have a stable order
      // across the page groups.
      Arrays.sort(apprs);
    }

    head.setGraphics(g2);
    normal.setGraphics(g2);

    numColumns = maxSpecialCol + NUM_APPRAISER_COLUMNS +1; // +1 for a final right line

    column = new int[numColumns];

    // The S/O column is as wide as the wider of its two labels plus 4 units of padding.
    int subjObjWidth = Math.max( normal.width(" Subj "), normal.width(" Obj ") ) + 4;
    column[SUBJ_OBJ_COL] = margin+(int)((right - margin)*PORTION_OF_PAGE_FOR_TITLES);
    column[MAX_COL] = column[SUBJ_OBJ_COL] + subjObjWidth;

    column[2] =  column[MAX_COL] + Math.max( normal.width(" 999 "), normal.width(" Max ") ); // wide enough for a three-digit max or the heading

    // For example, right 720 and column[2] 300 give cells 52 wide; any remainder left by integer
    // division goes to the last cell, which ends at the right border.
    cellWidth = (right - column[2])/NUM_APPRAISER_COLUMNS;

    for(int i=3;i<column.length;i++)
      column[i] = column[i-1]+cellWidth;

    top = vpos;
    fi = normal;
    g2.setFont(fi.getFont());
    boolean onePrinted = false;

    if(showApprs) {
      // For example, 11 appraisers give two groups, starting at 0 and 8, and the second page holds
      // 3 columns.
      for(int apprStart=0;apprStart<apprs.length;apprStart+=NUM_APPRAISER_COLUMNS) {
        if (onePrinted){
          // Every group after the first starts on a fresh page, and top is reset so the grid
          // outline begins there.
          vpos = newPage();
          top = vpos;
        }
        doPrint(apprStart);
        onePrinted = true;
      }
    } else {
      doPrint(0); 
    }
    calculatePageCount(vpos);
  }

  /**
   * Prints the grid for up to eight appraisers starting at startAppr, followed by the closing
   * instructions. It relies on doPrint having set column, cellWidth, fi and apprs first.
   */
  public void doPrint(int startAppr) {
    firstRowOnPage(startAppr);   
    int previousAttr = -1;

    String markerString = "XXXX";
    int markerWidth = fi.getMetrics().stringWidth(markerString);
    // If the four-character marker is wider than a cell, it drops to two characters.
    if(markerWidth > cellWidth) {
        markerString = "XX";
        markerWidth = fi.getMetrics().stringWidth(markerString);
    }

    int cellOffset = (cellWidth-markerWidth)/2;
    
    for (int i=0;i<sdesc.length;i++) {    
      ScoreDescription sd = sdesc[i];

      // Parent items and deductions get no row, but i still counts them, so getScoring(i) refers
      // to the item's position in sdesc.
      if (!sd.isLeaf(pd.getScoreEntryMode()) || sd.isDeduction()) continue;

      // draw a horizontal line between each score item
      g2.drawLine(left, vpos, right, vpos);
      vpos += fi.getAscent()+EXTRA_LEADING;
      drawText(sd.getName(),left+2,vpos, column[SUBJ_OBJ_COL]-left);

      // print subj or obj
      String subjObj;
      // A combine-appraisers value of 0 is shown as subjective; any other value is shown as
      // objective.
      if (sd.getCombineAppraisers()==0) {
        subjObj = " Subj";
      } else {
        subjObj = " Obj";
      }
      drawText(subjObj, column[SUBJ_OBJ_COL]+2, vpos);

      // print maximum score
      double max = sd.getMaxForDisplay(pd);
      String s;
      // A maximum of 0 or Double.MIN_VALUE leaves the cell blank; otherwise the value is cut to an
      // integer, so 12.5 shows as " 12".
      if (max == 0 || max == Double.MIN_VALUE ) {
        s = " ";
      } else {
        s = " " + (int) max;
      }
      fi.width(s);
      drawText(s, column[MAX_COL], vpos);
      
      if(showApprs) {
          // marked appraisers who are scoring this item
          for(int j=0;(j<apprs.length-startAppr)&&(j<NUM_APPRAISER_COLUMNS);j++) {
            if(apprs[j+startAppr].getScoring(i)) {
                drawText(markerString, column[j+maxSpecialCol+1] + cellOffset, vpos);
            }
          }
      }
         
      vpos += fi.getAdjust();
      
      // start new page -- split headings and stuff across pages
      if (getPageEndFromPosition(vpos) - vpos < fi.getAdjust()) {

        // finish off the grids before page break
        finishGrids();
        
        vpos = newPage();
        top = vpos;
        // The column headings are drawn again on the new page unless i is the last index of sdesc.
        if (i!=sdesc.length-1) {
          firstRowOnPage(startAppr);
        }
      } 
    }
    // This closes the last grid section before the notes are wrapped below it.
    finishGrids();
    vpos+=5;
    
    vpos = wrapText("Attention, Head Appraiser:", left, vpos, right-left);
    vpos += 5;
    
    
    if(showApprs == false) {
        String s = "Please enter your appraisers' names, as they will be identified on the score sheets, "+
            "in the top row of boxes. In the column under each appraiser's name, place a check mark in the "+
            "appropriate row for each item he or she will be scoring.  ";
        vpos = wrapText(s, left, vpos, right-left);
        vpos += normal.getAscent();
        s = "Please be prepared to give this form to the score room first thing in the morning on tournament day.";
        vpos = wrapText(s, left, vpos, right-left);
        vpos += normal.getAscent();
        s = "Deductions will be taken from the \"Deductions Worksheet.\"";
        vpos = wrapText(s, left, vpos, right-left);
    } else {
        String s = "These are the appraiser assignments as the score room has them.  Please notify us"
            +" immediately if this is incorrect.\n\nRemember that the Deductions will be taken from the \"Deductions Worksheet.\"";
        vpos = wrapText(s, left, vpos, right-left);
    }
  }

  /**
   * Draws the outer frame and every column divider from top down to the current vpos. It returns
   * early when nothing was drawn since top, so an empty section gets no box.
   */
  private void finishGrids(){

    // if it's the very first item on the page, then it would not have the top line drawn across
    if(top == vpos) return;

    g2.drawLine(left, top, right, top);
    g2.drawLine(left, top, left, vpos);
    g2.drawLine(left, vpos, right, vpos);

    g2.drawLine(right, top, right, vpos);

    // draw vertical dividers between columns
    for(int i=0;i<=numColumns-1;i++){
      g2.drawLine(column[i] , top , column[i] , vpos);
    }
  }

  private void firstRowOnPage(int startAppr) {
    vpos += fi.getAscent()+2;
    drawText(" Appraiser name", left+2, vpos);

    drawText(" Max ", column[MAX_COL], vpos);

    drawText(" S/O ", column[SUBJ_OBJ_COL], vpos);

    if(showApprs) {
      for(int i=0;(i<apprs.length-startAppr)&&(i<NUM_APPRAISER_COLUMNS);i++) {

        String id = apprs[i+startAppr].getId();

        int nameWidth = fi.getMetrics().stringWidth(id);

        // An id that fits is centered in its cell; a wider one starts 1 unit in and gets the cell
        // width as its limit.
        int centering =  cellWidth > nameWidth ? (cellWidth-nameWidth)/2 : 1;

        drawText(id, column[i+maxSpecialCol+1]+centering, vpos, cellWidth);
      }
    }
    vpos += fi.getAdjust();
  }
  public int getOrientation() {
    return PageFormat.LANDSCAPE;    
  }
}
