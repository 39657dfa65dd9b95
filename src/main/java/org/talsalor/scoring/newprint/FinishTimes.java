/*
 * Prints a list of finish times for every entry the finish-times core supplies. Each entry shows a
 * day, a right-aligned time, then a name and type, with a blank line between days. After the rows
 * are placed, it works out the page count and puts the program credit one line above the bottom of
 * the last page.
 */
package org.talsalor.scoring.newprint;

import java.awt.Font;
import java.awt.FontMetrics;

import org.dalvibex.print.SingleReport;
import org.dalvibex.swing.Catcher;
import org.dalvibex.util.FontFactory;
import org.talsalor.Version;
import org.talsalor.scoring.FinishTimesCore;
import org.talsalor.scoring.Master;

public class FinishTimes extends SingleReport{
  public FinishTimes(){
    try{
      startPrint("FinishTimesReport");
    }catch(Exception e){
      Catcher.getInstance().showDialog(e);
    }
  }

  // no separate page header for this report
  public void printHeader(int page){
  }

  public void doPrint(){
    FinishTimesCore core = new FinishTimesCore();
    
    int left = 0;
    // set up base font/fontMetrics
    Font f = FontFactory.getFont("SansSerif",Font.PLAIN,12);
    FontMetrics fm = g2.getFontMetrics(f);
    int height = fm.getHeight();
    // set up positions of aligned columns
    int timeRightPos = left + fm.stringWidth("WED 99:99 AM");
    int probPos = timeRightPos + fm.stringWidth("  ");

    // report title and note
    String lastDay = core.getDay(0);
    int yPos = getPageStart(currPage);
    yPos += height;
    g2.drawString(Master.getTitle()+" Finish Times Report",left,yPos);
    g2.drawString("Note: Times shown are 30 minutes after start of Presentation",left,yPos+height);
    yPos += 3 * height;

    for(int i=0;i<core.getNumTimes();i++){
      // leave a blank line between days
      String dayStr = core.getDay(i);
      if(!dayStr.equals(lastDay)){
        yPos += height;
        lastDay = dayStr;
      }
      g2.drawString(dayStr,left,yPos);

      String timeStr = core.getTime(i);
      g2.drawString(timeStr,timeRightPos-fm.stringWidth(timeStr),yPos);

      g2.drawString(core.getName(i)+"  "+core.getType(i),probPos,yPos);
      yPos += height;
    }
    calculatePageCount(yPos);
    // This runs after calculatePageCount, so it can place the credit near the end of the last
    // page.
    yPos = getPageEnd(pageCount-1)-height;
    g2.drawString("Destination Imagination scoring program ("+Version.getVersion()+")",left,yPos);
  }
}
