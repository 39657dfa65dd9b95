/*
 * Lays out and prints one team's block on a check sheet. A row of right-aligned cells sits beside
 * the team's passport, time, school and town. The owning sheet sets cells, titles, rowsLabel, rows
 * and the mode flags, and must call init so the cell lines are computed. print draws the column
 * titles before the first team only. It returns false without drawing the team when the sheet
 * reports that the block will not fit.
 */
package org.talsalor.scoring.newprint;

import java.awt.Font;
import java.awt.Graphics2D;

import org.dalvibex.swing.Utils;
import org.talsalor.scoring.Team;

class CheckSheetTeam extends PTeam {
  /**
   * These hold cells+1 x positions: the left edge of each cell plus the final right edge.
   */
  int lines[];
  int rows;
  String titles[];
  String rowsLabel[];
  /**
   * This stays false until the column titles have been drawn, and init resets it.
   */
  boolean onePrinted;
  int cells;
  int cellWidth;
  boolean tcMode;
  boolean landscape;
  boolean mergeTown = false;
  PSheet sheet;
  
  CheckSheetTeam (Graphics2D g, int r, PSheet s) {
    super(g, r);
    sheet = s;
    landscape = false;
  }

  void init() {
    init(14);
  }
  
  /**
   * cells must be set before this call, because it sizes lines from it.
   */
  void init(int size) {
    
    sheet.getWidth();
    if (landscape)
      cellWidth = 55;
    else
      cellWidth = 65;
    lines = new int[cells+1];
    // cells are right-aligned
    lines[0] = right-cells*cellWidth;
    for (int i=1; i<=cells; i++) {
      lines[i] = lines[i-1]+cellWidth;
    }
    onePrinted = false;
    
    setUpFont(Font.PLAIN,size);
    
  }
  
  public void setMergeTown() {
    mergeTown = true;
  }
  
  public boolean print (Team team, int startPos) {
    int usedHeight;
    g2.setFont(f);
    if (onePrinted==false) {
      int base = startPos+fontAscent;
      for (int i=0; i<cells; i++) {
        g2.drawString(titles[i],lines[i]+(cellWidth-fm.stringWidth(titles[i])) / 2,base);
      }
      startPos+=fontHeight+5;
      g2.drawLine(0,startPos,lines[cells],startPos);
      if (landscape)
        ;
      else
        g2.drawLine(0,startPos+1,lines[cells],startPos+1);
      
      sheet.willItFit(fontHeight + 5);
      
      onePrinted = true;
    }
    // The portrait layout without a merged town needs three text lines and gets 3.5 font heights;
    // for example, a font height of 16 gives 56. The other layouts get 2.5 heights, which is 40.
    if (!landscape && !mergeTown)
      usedHeight = (int)(3.5*fontHeight);
    else
      usedHeight = (int)(2.5*fontHeight);
    
    // A false return leaves this team undrawn, so the caller can start a new page and try again.
    if(!sheet.willItFit(usedHeight))
      return false;
    
    int curPos=startPos+fontAscent+5;
    
    String timeString;
    
    // In long-term mode the team's long-term time is shown; otherwise its instant time is shown.
    if(tcMode)
      timeString = team.getLongTermTime().display();
    else
      timeString = team.getInstantTime().display();
    
    if (landscape || mergeTown) {
      g2.drawString(team.getSchool(),0,curPos);
      g2.drawString("#"+team.getPassport().toString()+"  (" + timeString + ")  " + team.getTown(),0,curPos+fontHeight);
    } else {
      g2.drawString("#"+team.getPassport().toString()+"  (" + timeString + ")",0,curPos);
      g2.drawString(rowsLabel[0],lines[0]-(fm.stringWidth("in")+5),curPos);
      g2.drawString(team.getSchool(),0,curPos+fontHeight);
      // The town line is skipped when the town is an empty string.
      if(!"".equals(team.getTown()))
        g2.drawString(team.getTown(),0,curPos+2*fontHeight);
      if (rows > 1)
        g2.drawString(rowsLabel[1],lines[0]-(fm.stringWidth("check")+5),curPos+2*fontHeight);
    }
    
    g2.drawLine(0,startPos+usedHeight,lines[cells],startPos+usedHeight);
    if (landscape)
      ;
    else
      g2.drawLine(0,startPos+usedHeight+1,lines[cells],startPos+usedHeight+1);
    
    
    for (int i=0; i<=cells; i++) {
      g2.drawLine(lines[i],startPos,lines[i],startPos+usedHeight);
      if (i==0 || i==cells)
        g2.drawLine(lines[i]+1,startPos,lines[i]+1,startPos+usedHeight);
      if (landscape)
        if (i==cells/2) {
          g2.drawLine(lines[i]+1,startPos,lines[i]+1,startPos+usedHeight);
          g2.drawLine(lines[i]-1,startPos,lines[i]-1,startPos+usedHeight);
        }
    }
    if (landscape)
      ;
    else
      switch(rows) {
        case 1:
          
          break;
        case 2:
          // With two rows, a line halfway down the block splits the cells into two check rows.
          g2.drawLine(lines[0],startPos+usedHeight / 2,lines[cells],startPos+usedHeight / 2);
          break;
        default:
          Utils.showErrorMessage("CheckSheetTeam; hit default case.");
          break;
      }
    
    return true;
  }
}
