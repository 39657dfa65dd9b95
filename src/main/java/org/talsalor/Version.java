/*
 * Supplies fixed release details through static getters and builds a few derived strings once. The
 * version and display version are built on first request and cached in static fields. The release
 * date text is built in the static initializer, so each getter returns the same text for the life
 * of the JVM. staticToString joins the version, release date and purpose into one sentence, and
 * toString on an instance hands off to it.
 */
package org.talsalor;

public class Version {
  private static final String verNum = "2026 (Release)";
  private static final String buildNum = "20260112";
  private static final String releaseDate;

  static {
    // Builds the release date text: a colon goes in at index 2 of the four-digit time, between
    // hours and minutes. Then the day prefix is inserted in front and a closing parenthesis is
    // appended.
    StringBuffer x = new StringBuffer("0913");
    x.insert(2, ':');
    x.insert(0, "January 12 2026 (");
    x.append(')');
    releaseDate = x.toString();
  }

  private static final int tournamentSeason=2026;
  private static final String logoFile = "di/dilogo_new.png";
  private static final String releasePurpose = "Release 2026";
  private static final String changeLogFile="/ChangeSummary2026.txt";
  private static final String developerEmail = "devteam@tournament-app.example";
  private static final String xmlComment =
    "\n\nPlease don't edit this file...\n\n" +
    "The developers have worked very hard on the scoring program and don't\n" +
    "think you should be editing this file.\n\n" +
    "If you really really think that you need to edit this file, please\n" +
    "send email to the development team describing the situation that could only be\n" +
    "resolved by editing this file so that we can add some new\n" +
    "functionality to the program such that you won't need to edit the\n" +
    "file ever again.\n\n" +
    "Thank you.\n\n" +
    "Pat & Robin" +
    "\n\n";

  private static String version = null;
  private static String dispVersion = null;
  private static String build = null;

  public static String getVersion() {
    if (build == null) {
      // The second whitespace-separated token is taken only when there are more than two tokens.
      // buildNum has no whitespace, so split gives one element and build stays equal to buildNum.
      String [] pat = buildNum.split("\\s+");
      build = (pat.length > 2) ? pat[1] : buildNum;
    }
    if (version == null) {
      // Joins with a hyphen, whereas getDispVersion joins the same parts with "  Build ".
      version = verNum + "-" + build;
    }
    return version;
  }

  public static String getDispVersion() {
    if (dispVersion == null) {
      dispVersion = verNum + "  Build " + buildNum;
    }
    return dispVersion;
  }

  public static String getReleaseDate() {
    return releaseDate;
  }

  public static String getReleasePurpose(){
    return releasePurpose;
  }

  public static int getTournamentSeason(){
    return tournamentSeason;
  }

  public static String getLogoFile(){
    return logoFile;
  }

  public String toString()
  {
    return staticToString();
  }

  public static String staticToString()
  {
    return "Version "+getVersion()+" released on "+releaseDate+" for "+releasePurpose;
  }

  public static void main(String[] args) {
    System.out.println(getVersion());
  }

  public static String getChangeLogFile(){
    return changeLogFile;
  }

  public static String getDeveloperEmail(){
    return developerEmail;
  }
  
  public static String getXMLComment () {
    return xmlComment;
  }
}
