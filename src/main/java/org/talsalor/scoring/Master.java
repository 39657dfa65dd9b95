/*
 * Exposes one shared MasterData instance, the tournament description, through static getters and
 * setters, and loads and saves the tournament file. readMaster uses the explicit file if one is
 * given, or else the standard file in the data directory. It falls back to readDefaultMaster when
 * that file is missing or fails to parse. The fallback stamps the current time as the start date
 * and writes the result back to the data directory. isGlobals infers the type from the start date
 * when none is set, and wantsSuppressCountingScores is always false for Globals.
 */
package org.talsalor.scoring;

import java.awt.Color;
import java.io.File;

import javax.swing.UIManager;

import org.dalvibex.swing.Catcher;
import org.dalvibex.swing.Utils;

public class Master
{
  public static final String MASTER_FILE = "Tournament.ditf";
  public static final String DEFAULT_MASTER_FILE 
	= "Default" + MASTER_FILE;

  /**
   * Declared before the static block, so it already exists when reinit runs during class
   * initialization; resetMasterData can swap it.
   */
  private static MasterData master = new MasterData();

  public static final int ENTRY_MODE_DEFAULT = -1;
  public static final int ENTRY_MODE_INVALID = 0;
  public static final int ENTRY_MODE_SUMMARY = 1;
  public static final int ENTRY_MODE_DETAIL  = 2;
  /**
   * Listed in the order of modes 1 and 2, so mode m sits at index m - 1.
   */
  public static final String entry_modes[] = { "Summary", "Detail" };

  public static final String allowed_levels[] =    { "R", "E", "M", "S", "U" };
  /**
   * Parallel to allowed_levels: both hold five entries, matched by index.
   */
  public static final String display_levels [] =   { "RS", "EL", "ML", "SL", "UL" };

  /**
   * Read once when the class loads, so they reflect the look and feel installed at that moment.
   */
  public static Color defForeground = UIManager.getColor("controlText");
  public static Color defBackground = UIManager.getColor("control");

  static {
      reinit();
  }

  public enum TournamentType {
      UNSPECIFIED("Please select", ""),
      REGIONAL("Regional", "R"),
      AFFILIATE("Affiliate", "A"),
      GLOBALS("Globals", "GF");

      private String desc;
      private String abbr;
      TournamentType(String desc, String abbr) {
          this.desc = desc;
          this.abbr = abbr;
      }
      @Override
      public String toString() {
          return desc;
      }
      public String getAbbr() {
          return abbr;
      }
  }

  public static void reinit() {
      master.setDefaults(); // also called from static {}
  }
  /**
   * Same effect as reinit.
   */
  public static void setDefaultValues() {
      master.setDefaults();
  }
  
  
  public static boolean validTournamentFile(File file) {
      // Only the bare file name is compared, case-sensitively, so any directory passes if the name
      // matches exactly.
      return(file.getName().equals(MASTER_FILE));
  }
  
  public static void readMaster(File tournamentFile) throws Exception {
      File file;
      // if there is an explicitly-specified tournament file, use that one; else use the standard file
      if (tournamentFile == null)  {
          file = new File(Prefs.getFileProperty(PrefName.DATA_DIRECTORY), MASTER_FILE);
      } else {
          file = tournamentFile;
      }
      // if it doesn't exist or can't be parsed, show a message and fall back to the default
      if (!file.exists()) {
          Utils.showInfoMessage("No tournament description file:\n\n" +
                                file.getCanonicalPath() + 
                                "\n\nUsing the default tournament description file.");
          readDefaultMaster();
      } else {
          try {
              master.readTournament(file);
          } catch (Exception e) {
              Utils.showInfoMessage("Unable to parse tournament description file:\n\n" + 
                                    file.getCanonicalPath() + "\n\nError:  " + 
                                    e.toString() + "\n\nUsing the default tournament description file.");
              // A fallback triggered by an explicit file still writes its result to the data
              // directory, not to that file.
              readDefaultMaster();
          }
      }
  }

  public static void readDefaultMaster() throws Exception {
      try {
          master.readDefaultTournament();
      } catch(Exception exc) {
          // A missing or unreadable default file is reported and replaced by built-in defaults, so
          // this path still yields usable data.
          Catcher.getInstance().showDialog(exc);
          setDefaultValues();
      }
      master.setStartDate(Time.now());
      // Writes to the standard location, overwriting any file already there.
      writeMaster();
  }
  
  
  public static boolean isGlobals() {
      if (getTournamentType() == TournamentType.UNSPECIFIED) {
	  // automatically decide based on startDate
          Time t = getStartDate();
          return t.inGlobalsPeriod();
      }
      return getTournamentType() == TournamentType.GLOBALS;
  }
  

  public static String getTitle()  {
    return(master.getTitle());
  }

  public static void     setTitle(String v)        { master.setTitle(v); }
  
  public static TournamentType getTournamentType() {
      return master.getTournamentType();
  }

  public static void setTournamentType(TournamentType tt) {
      master.setTournamentType(tt);
  }

  public static String getLocation()        { return(master.getLocation()); }
  public static void   setLocation(String v){ master.setLocation(v); }


  /**
   * The String overloads return a boolean from MasterData, while the Time overloads return
   * nothing.
   */
  public static boolean setStartTime(String v)  { return(master.setStartTime(v)); }
  public static void    setStartTime(Time v)    { master.setStartTime(v); }
  public static Time    getStartTime()          { return(master.getStartTime()); }
  public static void    setEndTime(Time v)      { master.setEndTime(v);   }
  public static boolean setEndTime(String v)    { return(master.setEndTime(v)); }
  public static Time    getEndTime()            { return(master.getEndTime()  ); }

  public static String  getHtmlFile()           { return( master.getHtmlFile() ); }
  public static void    setHtmlFile(String v)   {  master.setHtmlFile(v); }

  public static boolean getScoresInSummary()    { return(master.getScoresInSummary()); }
  public static void setScoresInSummary(boolean scoresInSummary) {
      master.setScoresInSummary(scoresInSummary);
  }
  
  public static Time    getStartDate()          {
      // master is null only after resetMasterData was given null; the current time is then
      // returned instead of failing.
      if (master == null) return Time.now();
      return(master.getStartDate()); 
  }
  public static void    setStartDate(Time v)    { master.setStartDate(v); }

  public static boolean isSplitHtmlOutput()	    { return master.isSplitHtmlOutput(); }
  public static void	setSplitHtmlOutput( boolean v )	{ master.setSplitHtmlOutput(v); }
  public static boolean	isHighIC()	    { return master.isHighIC(); }
  public static void	setHighIC( boolean highIC ) { master.setHighIC(highIC); }
  public static boolean getNoDoubleRound() {    return master.getNoDoubleRound(); }
  public static void	 setNoDoubleRound( boolean noDoubleRound )
  {
      master.setNoDoubleRound(noDoubleRound);
  }
  public static boolean wantsSuppressCountingScores() {
      // Globals overrides the stored flag, so suppression is reported off whatever was set.
      if (isGlobals()) {
          return false;
      }
      return master.wantsSuppressCountingScores();
  }
  public static void setSuppressCountingScores(boolean b) {
      master.setSuppressCountingScores(b);
  }

  public static void writeMaster()  {
      writeMaster(null/*directory*/);
  }


  public static void writeMaster(File backupDirectory) 
  {
      File file;
      // Write failures are shown in a dialog and not rethrown, so callers cannot tell whether the
      // save succeeded.
      if (backupDirectory == null)  {
          file = new File(Prefs.prependDirectory(PrefName.DATA_DIRECTORY, MASTER_FILE));
      } else {
          file = new File(backupDirectory, MASTER_FILE);
      }
      try {
          master.writeTournament(file);
      } catch (Exception e)  {
          Catcher.getInstance().showDialog(e);
      }
  }


  public static int getNumDays()             { return( master.getNumDays()     ); }
  public static void setNumDays(int v)       {         master.setNumDays(v);     }

  public static int getNbrTeamsToRank()      { return(master.getNbrTeamsToRank()); }
  public static void setNbrTeamsToRank(int v){        master.setNbrTeamsToRank(v); }

  public static int getDefaultScoreEntryMode() {return(master.getDefaultScoreEntryMode()); }

  public static void setDefaultScoreEntryMode(int v)
  {
    master.setDefaultScoreEntryMode(v);
  }

  public static String getAffiliateId() { return(master.getAffiliateId()); }
  public static void setAffiliateId(String affiliateId) {
      master.setAffiliateId(affiliateId);
  }  
  
  public static String getTournamentId() { return(master.getTournamentId()); }
  public static void setTournamentId(String tournamentId) {
      master.setTournamentId(tournamentId);
  } 

  public static Color getForeground(Problem problem, Color def)  {
      return(master.getForeground(problem, def));
  }


  public static Color getBackground(Problem problem, Color def)  {
      return(master.getBackground(problem, def));
  }


  public static String[] getDayPatterns()  {
    // Index i holds the pattern for day number i + 1, from 1 to 7, and no entry is left null.
    String dayPatterns[] = new String[7];
    for (int i=0; i<7; i++)  {
      try  {
		dayPatterns[i] = Time.dayPatternFromNum(i+1);
      } catch(Exception e)  {
		dayPatterns[i] = "^\\uffff$";   // unmatchable pattern
      }
    }
    return(dayPatterns);
  }

  public static MasterData getMasterData() {
      return master;
  }
  
  public static void resetMasterData(MasterData master) {
      // No defaults are applied to the new instance; every static accessor uses it from now on.
      Master.master = master;
  }
  
}
