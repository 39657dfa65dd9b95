/*
 * Sets up the Instant Challenge check sheet title from a single problem/division or from the first
 * of several. When printing, it supplies a per-team layout object and sorts the teams by time
 * before handing off to the base sheet.
 */
package org.talsalor.scoring.newprint;

import org.talsalor.scoring.ProbDiv;

/** 
Instant Challenge check sheet listing the teams, sorted by time
 */
public class ICCheckSheet extends PSheet {
  
  public ICCheckSheet (ProbDiv pd) {
    super(pd,false);
    init();
  }
  
  public ICCheckSheet (ProbDiv pds[]) {
    super(pds, false);
    init();
  }
  
  private void init() {
    title = new String[2];
    title[0] = "Instant Challenge Check Sheet";
    // With several divisions, the subtitle uses the first one's name; if no division was given at
    // all, an Error is thrown.
    if (pds!=null)
      title[1] = pds[0].getName();
    else if (pd!=null)
      title[1] = pd.getName();
    else
      throw new Error("called with no pd to report!");
    
    headerTitleSize = 18;
  }
  
  boolean ready() {
    return true;
  }
  
  public void doPrint() {
    // A new team layout is made on each print, so it picks up the current graphics and page width.
    pt = new ICCheckSheetTeam(g2,pageWidth, this);
    super.doPrint();
  }
 
  public void print() {
    // update in case we re-use objects
    title[1] = pd.getName();
    super.print();
  }
  
  void sortTeams(int[] orderedTeam) {
    // The teams are ordered by their time, with the sort flag set to true.
    pd.sortByTime(orderedTeam, true);
  }
  
}
