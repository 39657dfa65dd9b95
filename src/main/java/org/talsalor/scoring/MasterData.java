/*
 * Holds a tournament's settings (title, location, dates and times, HTML output options, flags,
 * scoring entry mode, type, ids and per-challenge colors) and converts them to and from an XML
 * tournament file. Each public reader parses a file or jar resource and passes it to the private
 * readTournament(XMLData), which calls parseXML; parseXML first resets every field through
 * setDefaults, so a read replaces earlier state rather than merging into it. Writing builds a tag
 * tree with createTag and writes it with a doctype and a version header. tournamentFile is shared
 * between reading and writing: the readers set it, and parseXML writes back to it when it reverts
 * a Summary entry mode.
 */
package org.talsalor.scoring;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.UIManager;

import org.dalvibex.miniXML.DocType;
import org.dalvibex.miniXML.Header;
import org.dalvibex.miniXML.Tag;
import org.dalvibex.miniXML.XMLData;
import org.dalvibex.swing.Catcher;
import org.dalvibex.swing.Utils;
import org.dalvibex.util.ColorParser;
import org.dalvibex.util.Pair;
import org.dalvibex.util.ValueParser;
import org.talsalor.Version;

public class MasterData
{
    private String          title;
    private String          location;
    private String          htmlFile;
    private boolean         scoresInSummary;
    private int             nbrTeamsToRank; // Max Number of teams to place
    private boolean         splitHtmlOutput;
    private boolean         highIC;
    private Time            startDate;
    private int             numDays;
    private Time            startTime;
    private Time            endTime;

    /**
     * Stays null until one of the readers runs; setDefaults leaves it alone, so a later default
     * reset keeps the file the settings came from.
     */
    private File            tournamentFile = null;

    /**
     * Keyed by the challenge name from the XML or by Problem.getCode(); a pair may have either
     * side null, and the getters fall back to a caller-supplied default in that case.
     */
    private HashMap<String, ColorPair>  colors;

    private boolean                     noDoubleRound;
    private boolean                     suppressCountingScores;
    private int                         scoreEntryMode; // 1-based index into Master.entry_modes, 0 if not set
    private Master.TournamentType       tournamentType = Master.TournamentType.UNSPECIFIED;

    /**
     * Read once at class load from the current Swing look and feel; UIManager.getColor returns
     * null if the key is absent, and a null default then leaves that colour out of the written
     * file.
     */
    private static Color    defForeground = UIManager.getColor("controlText");
    private static Color    defBackground = UIManager.getColor("control");

    private String affiliateId;
    private String tournamentId;

    /**
     * Only this constructor leaves the instance with defaults; the file constructor gets them
     * through parseXML before the file's values are applied.
     */
    public MasterData()
    {
        this.setDefaults();
    }

    /**
     * Any parse failure or missing mandatory tag propagates out, so no half-read instance is
     * returned.
     */
    public MasterData(File masterFile)
    throws Exception
    {
        this.readTournament(masterFile);
    }

    /**
     * The Time constructor can throw, so failures here show a dialog and exit rather than
     * returning. Note the default entry mode here is 2, but parseXML resets it to 0 whenever the
     * scoring tag has no entryMode attribute.
     */
    public final void setDefaults()
    {
        try
        {
            this.title = "Destination Imagination Tournament";
            this.location = "(No Location)";
            this.startDate = Time.now();
            this.numDays = 1;
            this.startTime = new Time("0700");
            this.endTime = new Time("1900");
            this.htmlFile = "TournamentResults.html";
            this.scoresInSummary = false;
            this.nbrTeamsToRank = 9999;
            this.splitHtmlOutput = false;
            this.highIC = false;

            // don't set the tournament file here, it was either set in readTournament,
            // or never set at all

            this.colors = new HashMap<>();
            this.setNoDoubleRound(false);
            this.setSuppressCountingScores(false);
            this.scoreEntryMode = 2;
            this.tournamentType = Master.TournamentType.UNSPECIFIED;
            this.affiliateId = null;
            this.tournamentId = null;
        }
        catch(Exception _e)
        {
            Catcher.getInstance().showDialogAndExit(_e);
        }
    }

    /**
     * tournamentFile is recorded before parsing so that a rewrite triggered inside parseXML
     * targets this same file.
     */
    public void readTournament(File file)
    throws
        Exception
    {
        XMLData         xml_file;

        xml_file = new XMLData(file);
        tournamentFile = file;

        xml_file.parseFile();

        this.readTournament(xml_file);
    }

    /**
     * The assignment inside the argument sets tournamentFile, and the File overload sets it again
     * to the same value.
     */
    public void readTournament(String directory)
    throws
        Exception
    {
        File file = new File(directory,"Tournament.ditf");
        this.readTournament(this.tournamentFile = file);
    }

    /**
     * The settings come from a resource inside the jar, but tournamentFile is set to the relative
     * path "DefaultTournament.ditf", so a rewrite from parseXML would go to that path in the
     * working directory.
     */
    public void readDefaultTournament()
    throws
        Exception
    {
        XMLData     xml_file;

        this.tournamentFile = new File("DefaultTournament.ditf");
        xml_file = new XMLData(this.tournamentFile.getPath());
        xml_file.parseJarfile(true);

        this.readTournament(xml_file);
    }

    /**
     * The finally block closes the XML source whether parseXML succeeds or throws.
     */
    private void readTournament(XMLData xml_file)
    throws Exception
    {

        try
        {
           this.parseXML(xml_file.getMainTag());
        }
        finally
        {
            if (xml_file != null)
            {
                xml_file.close();
            }
        }
    }

    public void writeTournament(File file)
    throws Exception
    {
        XMLData     xml_file;

        xml_file = new XMLData(file);
        // Doctype, header comment and main tag are all set on the XMLData before writeFile runs.
        xml_file.setDocType(new DocType("<!DOCTYPE Tournament SYSTEM \"Tournament.dtd\">"));
        xml_file.setComment(new Header(1, Version.getXMLComment()));
        xml_file.setMainTag(this.createTag());
        xml_file.writeFile();
        xml_file.close();
    }

    /**
     * Parse an XML tag and collect up all the information
     *
     * @param  tag     The tag to parse
     * @throws Exception
     */
    private void parseXML(Tag tag)
    throws Exception
    {
        Tag             t;
        String          str;
        Tag[]           tags;
        // Set only when a Summary entry mode is reverted; the file is then rewritten once all tags
        // have been read.
        Boolean         reWriteFile = false;

        // Resetting first means any optional tag or attribute that is absent keeps its default
        // instead of a value from an earlier read.
        this.setDefaults();

        if (!tag.getTag().equals("tournament"))
        {
            throw new Exception("Main tag in tournament description file must be <tournament>");
        }

        this.title = tag.getMandatorySubTag("title").getData().toString();
        this.location = tag.getMandatorySubTag("location").getData().toString();

        // This tag is optional
        t = tag.getSubTag("type");
        if (t == null)
        {
            this.tournamentType = Master.TournamentType.UNSPECIFIED;
        }
        else
        {
            // Enum.valueOf throws IllegalArgumentException when the text is not exactly a constant
            // name, which aborts the whole read.
            this.setTournamentType(Enum.valueOf(Master.TournamentType.class, t.getData().toString()));
        }

        t = tag.getMandatorySubTag("dateTime");
        // All four dateTime attributes are mandatory; a non-numeric numDays throws
        // NumberFormatException from Integer.parseInt.
        this.startDate = new Time(t.getMandatoryAttribute("startDate"));
        this.numDays = Integer.parseInt(t.getMandatoryAttribute("numDays"));
        this.startTime = new Time(t.getMandatoryAttribute("startTime"));
        this.endTime = new Time(t.getMandatoryAttribute("endTime"));

        t = tag.getMandatorySubTag("htmlFile");
        this.htmlFile = t.getMandatoryAttribute("name");
        str = t.getMandatoryAttribute("showScores");
        this.scoresInSummary = ValueParser.parseBoolean(str);


        // When placeOrder is absent the default of 9999 from setDefaults stays in force.
        str = t.getAttribute("placeOrder");
        if (str != null)
        {
            this.nbrTeamsToRank = Integer.parseInt(str);
        }

        str = t.getAttribute("splitFile");
        if (str != null)
        {
            this.splitHtmlOutput = ValueParser.parseBoolean(str);
        }

        str = t.getAttribute("reportHighIC");
        if (str != null)
        {
            this.highIC = ValueParser.parseBoolean(str);
        }

        // These flags are presence-only: the tag's content is ignored, and absence leaves the
        // false set by setDefaults.
        t = tag.getSubTag("noDoubleRound");
        if (t != null)
        {
            this.setNoDoubleRound(true);
        }

        t = tag.getSubTag("suppressCountingScores");
        if (t != null)
        {
            this.setSuppressCountingScores(true);
        }

        t = tag.getSubTag("affiliateId");
        if (t != null)
        {
            this.setAffiliateId(t.getDataString());
        }

        t = tag.getSubTag("tournamentId");
        if (t != null)
        {
            this.setTournamentId(t.getDataString());
        }

        t = tag.getMandatorySubTag("scoring");
        str = t.getAttribute("entryMode");
        // Stays 0 if the attribute is missing or matches no entry in Master.entry_modes.
        this.scoreEntryMode = 0; // not set
        if (str != null)
        {
            // The replacement happens only when the preference disallows Summary mode; the
            // rewritten file then stores Detail.
            if (!Prefs.getBooleanProperty(PrefName.ALLOW_USE_SUMMARY_MODE) && str.equals("Summary"))
            {
                Utils.showWarningMessage("Summary Mode set in the Tournament File.\nSummary mode has been depriciated. This tournament is reverted to Detail Mode." );
                str = "Detail";
                reWriteFile = true;
            }
            // The loop index is 1-based to fit the field's encoding: if str equals the second
            // entry, i is 2 and scoreEntryMode becomes 2.
            for(int i=1;i<= Master.entry_modes.length;i++)
            {
                if (str.equals(Master.entry_modes[i-1]))
                {
                    this.scoreEntryMode = i;
                    break;
                }
            }
        }

        // fg and bg must be present, but if ColorParser yields null the look-and-feel default is
        // used; a later challenge with the same name replaces the earlier one in the map.
        tags = tag.getSubTags("challenge");
        if (tags != null)
        {
            for(Tag tt : tags)
            {
                String  name = tt.getMandatoryAttribute("name");
                Color   fg   = ColorParser.parse(tt.getMandatoryAttribute("fg"));
                Color   bg   = ColorParser.parse(tt.getMandatoryAttribute("bg"));

                if (fg == null)
                {
                    fg = defForeground;
                }

                if (bg == null)
                {
                    bg = defBackground;
                }

                this.setColor(name,fg,bg);
            }
        }
        // Runs last so the rewritten file holds every value just parsed, with the entry mode
        // already switched to Detail.
        if(reWriteFile)
        {
            this.writeTournament(tournamentFile);
        }
    }

    /**
     *
     * Create an XML tag from this
     *
     * @return  The tag
     */
    public Tag createTag()
    {
        Tag             tag;
        List<Tag>       list;

        // Starts as null so the method can return null when an exception has been handled by the
        // catch block below.
        tag = null;
        list = new ArrayList<Tag>();

        try
        {
            list.add(new Tag("title",this.title));
            list.add(new Tag("location", this.location));
            // The type is always written, UNSPECIFIED included, using the constant name that
            // parseXML passes back to Enum.valueOf.
            list.add(new Tag("type", this.tournamentType.name()));

            tag = new Tag("dateTime");
            tag.addAttribute("startDate",this.startDate.emit(true));
            tag.addAttribute("numDays",String.valueOf(this.numDays));
            tag.addAttribute("startTime",this.startTime.emit(false));
            tag.addAttribute("endTime",this.endTime.emit(false));

            list.add(tag);

            tag = new Tag("htmlFile");
            tag.addAttribute("name",this.htmlFile);
            tag.addAttribute("showScores", String.valueOf(this.scoresInSummary));
            // placeOrder, splitFile and reportHighIC are always written, even when they hold
            // defaults, so a reread gives the same values.
            tag.addAttribute("placeOrder", String.valueOf(this.nbrTeamsToRank));
            tag.addAttribute("splitFile", String.valueOf(this.splitHtmlOutput));
            tag.addAttribute("reportHighIC", String.valueOf(this.highIC));
            list.add(tag);
            if (this.wantsSuppressCountingScores())
            {
                list.add(new Tag("suppressCountingScores"));
            }
            if (this.noDoubleRound)
            {
                list.add(new Tag("noDoubleRound"));
            }
            if (this.getAffiliateId() != null)
            {
                list.add(new Tag("affiliateId", this.getAffiliateId()));
            }
            if (this.getTournamentId() != null)
            {
                list.add(new Tag("tournamentId", this.getTournamentId()));
            }

            tag = new Tag("scoring");
            // Mode 0 (not set) writes no attribute, which parseXML reads back as 0; values above 0
            // index entry_modes as value minus one.
            if (this.scoreEntryMode > 0)
            {
                tag.addAttribute("entryMode",Master.entry_modes[this.scoreEntryMode-1]);
            }
            list.add(tag);

            // HashMap iteration order is unspecified, so the order of challenge tags in the file
            // can vary. Pairs with both sides null are skipped, and a single null side is written
            // as the look-and-feel default, so after a reread that side is no longer null.
            for(String name : colors.keySet())
            {
                ColorPair       p = this.colors.get(name);

                if ((p != null) && ((p.getForeground() != null) || (p.getBackground() != null)))
                {
                    Color       fg;
                    Color       bg;

                    tag = new Tag("challenge");
                    tag.addAttribute("name",name);

                    fg = p.getForeground();
                    bg = p.getBackground();

                    if (fg == null)
                    {
                        fg = defForeground;
                    }

                    if (bg == null)
                    {
                        bg = defBackground;
                    }

                    this.addColorAttribute(tag, "fg", fg);
                    this.addColorAttribute(tag, "bg", bg);

                    list.add(tag);
                }
            }

            return new Tag("tournament", list);
        }
        catch(Exception _e)
        {
            // Failures show a dialog and exit; the return null below is reached only if that call
            // returns.
            Catcher.getInstance().showDialogAndExit(_e);
        }

        return null;
    }

    /**
     * Omits the attribute entirely when the colour is null, which occurs when the look-and-feel
     * default was null.
     */
    private final void addColorAttribute(Tag tag, String name, Color color)
    throws Exception
    {
        if (color != null)
        {
            tag.addAttribute(name, ColorParser.format(color));
        }
    }

    private void setColor(String name, Color fg, Color bg)
    {
        this.colors.put(name, new ColorPair(fg, bg));
    }

    /**
     * Looks up by problem code and returns defColor when there is no pair or its foreground is
     * null.
     */
    public Color getForeground(Problem p, Color defColor)
    {
        ColorPair   pair = this.colors.get(p.getCode());
        Color       c;

        c = (pair== null) ? null : pair.getForeground();

        return (c == null) ? defColor : c;
    }

    /**
     * Same lookup as getForeground, applied to the background side.
     */
    public Color getBackground(Problem p, Color defColor)
    {
        ColorPair   pair = this.colors.get(p.getCode());
        Color       c;

        c = (pair== null) ? null : pair.getBackground();

        return (c == null) ? defColor : c;
    }

    /**
     * A pair is created on first use so the other side stays null until set separately.
     */
    public void setForeground(Problem p, Color c)
    {
        String name = p.getCode();
        ColorPair       cp = this.colors.get(name);

        if (cp == null)
        {
            cp = new ColorPair();
            this.colors.put(name, cp);
        }

        cp.setForeground(c);
    }

    public void setBackground(Problem p, Color c)
    {
        String name = p.getCode();
        ColorPair       cp = this.colors.get(name);

        if (cp == null)
        {
            cp = new ColorPair();
            this.colors.put(name, cp);
        }

        cp.setBackground(c);
    }

    /**
     * Replaces any existing pair outright, unlike setForeground and setBackground, which keep the
     * other side.
     */
    public void setColors(Problem p, Color fg, Color bg)
    {
        this.colors.put(p.getCode(), new ColorPair(fg,bg));
    }

    /**
     * Stores the caller's map itself, and getAllColors returns the live map, so changes through
     * either reference alter what createTag writes.
     */
    public void setAllColors(HashMap<String, ColorPair> c)
    {
        this.colors = c;
    }

    public HashMap<String,ColorPair> getAllColors()
    {
        return colors;
    }

    public String getTitle()             { return this.title;          }
    public void   setTitle(String v)     { this.title = v;             }
    /**
     * Returns the stored type with no preference check and no warning, unlike getTournamentType.
     */
    public Master.TournamentType getTournamentTypeForCreate() { return tournamentType; }
    /**
     * When the preference requires a type, an UNSPECIFIED value is changed to REGIONAL in the
     * field after a warning, so the warning appears only on the first call. Without the preference
     * the result is always UNSPECIFIED, whatever is stored.
     */
    public Master.TournamentType getTournamentType()
    {
        if (Prefs.getBooleanProperty(PrefName.REQUIRE_TOURNAMENT_TYPE))
        {
            if(this.tournamentType == Master.TournamentType.UNSPECIFIED)
            {
                Utils.showWarningMessage("This appears to be an old tournament, the Tournament type is unset.\n"
                        + "Assuming this is a Regional Tournament.\n"
                        + "If this is incorrect, use the Tournament Wizard to fix it.");
                tournamentType = Master.TournamentType.REGIONAL;
            }
            return tournamentType;
        }
        else
        {
            return Master.TournamentType.UNSPECIFIED;
        }
    }
    public void setTournamentType(Master.TournamentType tournamentType) { this.tournamentType = tournamentType; }
    public String getLocation()          { return this.location;       }
    public void   setLocation(String v)  { this.location = v;          }
    /**
     * Returns false and keeps the previous start time when the Time constructor rejects the
     * string.
     */
    public boolean setStartTime(String v)
    {
        try
        {
            this.startTime = new Time(v);
            return true;
        }
        catch(Exception _e)
        {

        }

        return false;
    }

    public void setStartTime(Time v)      { this.startTime = v;         }
    public Time getStartTime()            { return this.startTime;      }
    public void setEndTime(Time v)        { this.endTime = v;           }
    /**
     * Returns false and keeps the previous end time when the string cannot be parsed.
     */
    public boolean setEndTime(String v)
    {
        try
        {
            this.endTime = new Time(v);
            return true;
        }
        catch(Exception _e)
        {

        }

        return false;
    }
    public Time getEndTime()             { return this.endTime;        }
    public String getHtmlFile()          { return this.htmlFile;       }
    public void setHtmlFile(String v)    { this.htmlFile = v;          }
    public boolean getScoresInSummary()          { return this.scoresInSummary;       }
    public void setScoresInSummary(boolean v)    { this.scoresInSummary = v;          }
    public Time getStartDate()           { return this.startDate;      }
    public void setStartDate(Time v)     { this.startDate = v;         }
    public boolean isSplitHtmlOutput()        { return this.splitHtmlOutput;}
    public void setSplitHtmlOutput(boolean v) { this.splitHtmlOutput = v;   }
    public boolean isHighIC()                 { return this.highIC;         }
    public void setHighIC(boolean v)          { this.highIC = v;            }
    public boolean getNoDoubleRound()    { return this.noDoubleRound;  }
    public void setNoDoubleRound(boolean v)
                                         { this.noDoubleRound = v; }
    public boolean wantsSuppressCountingScores() { return suppressCountingScores; }
    public void setSuppressCountingScores(boolean v) { suppressCountingScores = v; }
    public int getNumDays()              { return this.numDays;        }
    public void setNumDays(int v)        { this.numDays = v;           }

    public int getNbrTeamsToRank()       { return this.nbrTeamsToRank; }
    public void setNbrTeamsToRank(int v) { this.nbrTeamsToRank = v;    }

    public int getDefaultScoreEntryMode() { return this.scoreEntryMode; }
    /**
     * Only 1 and 2 are accepted; 0, the not-set value that parseXML can produce, cannot be
     * restored through this setter.
     */
    public void setDefaultScoreEntryMode(int v)
    {
        switch(v)
        {
            case 1:
            case 2:
            this.scoreEntryMode = v;
            break;

            default:
            throw new RuntimeException("Invalid ENTRY_MODE value: " + v);
        }
    }

    public String getAffiliateId() { return this.affiliateId; }
    public void setAffiliateId(String affiliateId) { this.affiliateId = affiliateId; }

    public String getTournamentId() { return this.tournamentId; }
    public void setTournamentId(String tournamentId) { this.tournamentId = tournamentId; }

    /**
     * Wraps a Pair whose first element is the foreground and second the background; equality and
     * hashing are delegated to that pair.
     */
    class ColorPair
    {
        private Pair<Color,Color>       pair = new Pair<Color,Color>();

        public ColorPair(Color fg, Color bg)
        {
            this.pair.setFirst(fg);
            this.pair.setSecond(bg);
        }

        /**
         * Both sides start null, which createTag treats as nothing to write.
         */
        public ColorPair()
        {
            this(null, null);
        }

        public final Color getForeground()
        {
            return pair.getFirst();
        }

        public final Color getBackground()
        {
            return pair.getSecond();
        }

        public final void setForeground(Color c)
        {
            pair.setFirst(c);
        }

        public final void setBackground(Color c)
        {
            pair.setSecond(c);
        }

        /* (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public final boolean equals(Object o)
        {
            // instanceof is false for null, so equals(null) returns false here.
            if (!(o instanceof ColorPair))
            {
                return false;
            }

            return ((ColorPair)o).pair.equals(this.pair);
        }

        /* (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */
        @Override
        public final int hashCode()
        {
            return this.pair.hashCode();
        }
    }
}
