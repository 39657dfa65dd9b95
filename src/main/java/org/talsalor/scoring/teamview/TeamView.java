/*
 * Keeps a registry of named column views over team data, shared through a static map keyed by
 * lowercased name. Each view collects the fields of its proxies, drops the fields tied to the
 * other competition type unless its type is ALL, and registers itself as a side effect of
 * construction. A static block builds five fixed views when the class loads. readAllViews resets
 * the proxies and rebuilds the registry from a bundled XML file through parseXML. createTag writes
 * a view back out in the same tag shape that parseXML reads.
 */
package org.talsalor.scoring.teamview;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dalvibex.miniXML.Attribute;
import org.dalvibex.miniXML.Tag;
import org.dalvibex.miniXML.Taggable;
import org.dalvibex.miniXML.XMLData;
import org.dalvibex.miniXML.XMLException;
import org.dalvibex.swing.Catcher;

public class TeamView extends Taggable {

    /**
     * View names; the static block registers five of these.
     */
    public static final String CHECKIN_IC = "checkin-ic";
    public static final String CHECKIN_TC = "checkin-tc";
    public static final String CHECKIN_ALL = "checkin-all";
    public static final String SCORING_IC = "scoring-ic";
    public static final String SCORING_TC = "scoring-tc";
    public static final String SCORING_ALL = "scoring-all";

    private String viewName;
    private String viewTitle;
    private ViewType viewType;

    // Attribute fields in this view
    private Set<TeamField> availableFields = new LinkedHashSet<TeamField>();

    // Static access to all Views
    public static Map<String,TeamView> allViews = new HashMap<String, TeamView>();

    // XML Fields
    private Set<TeamProxy> proxies = new HashSet<TeamProxy>();

    // method to find a TeamView given its name
    public static TeamView find(String name) {
        // The lookup is case-insensitive because keys are stored lowercased, so "Scoring-IC" finds
        // "scoring-ic"; a null name throws NullPointerException.
        return allViews.get(name.toLowerCase());
    }

    public String getName() {
        return viewName;
    }
    public String getTitle() {
        return viewTitle;
    }
    public ViewType getViewType() {
        return viewType;
    }
    public String getViewTypeString() {
        // ALL gives an empty string and the other types give their constant name, e.g. "TC".
        return viewType == ViewType.ALL ? "" : viewType.toString();
    }

    public Set<TeamField> getAvailableFields() {
        return Collections.unmodifiableSet(availableFields);
    }
    public int getAvailableFieldCount() {
        return availableFields.size();
    }

    public boolean hideEmptyColumns() {
        return true;
    }

    /**
     * Only the static block and parseXML call this.
     */
    private TeamView(String viewName, String viewTitle, ViewType viewType, Set<TeamProxy> proxies) {
        this.viewName = viewName;
        this.viewTitle = viewTitle;
        this.viewType = viewType;
        // The unmodifiable set is a view over the caller's set, not a copy, so the shared proxy
        // sets below back every view built from them.
        this.proxies  = Collections.unmodifiableSet(proxies);

        availableFields.clear();
        for(TeamProxy proxy: proxies)
            availableFields.addAll(proxy.getAllFields());

        // Remove all fields not used in this view
        if( viewType != ViewType.ALL )
            TeamField.removeFields(availableFields, viewType.getAttributeToRemove());

        // Register this view
        allViews.put(viewName.toLowerCase(), this);
    }

    private static final String VIEW_FILENAME = "TeamView.xml";
    private static final String TEAM_VIEW_TAG = "TeamView";
    private static final String VIEW_TAG = "view";
    private static final String NAME_ATTR = "name";
    private static final String TITLE_TAG = "title";
    private static final String TYPE_TAG = "type";
    private static final String PROXY_TAG = "proxy";

    /**
     * Keeps sort keys limited to columns this view actually has.
     */
    private void addSortField(List<TeamField> list, TeamField field) { 
        if( availableFields.contains(field) ) 
            list.add(field);
    }

    /**
     * Fields absent from the view are skipped, so the list can be shorter than the candidates or
     * empty; ALL sorts by challenge, level, team number, the other types by challenge, level and
     * then day and time pairs.
     */
    public List<TeamField> getDefaultSort() {
        // Set up default sort
        List<TeamField> list = new ArrayList<TeamField>();

        if( viewType.equals(ViewType.ALL) ) {
            addSortField(list, TeamField.T_CHALLENGE);
            addSortField(list, TeamField.LEVEL);
            addSortField(list, TeamField.TEAM_NUM);
        } else {
            addSortField(list, TeamField.T_CHALLENGE);
            addSortField(list, TeamField.LEVEL);
            addSortField(list, TeamField.TC_DAY);
            addSortField(list, TeamField.TC_TIME);
            addSortField(list, TeamField.IC_DAY);
            addSortField(list, TeamField.IC_TIME);
        }

        return list;
    }

    // Hard-coded View definitions for Master
    public static Set<TeamProxy>checkinProxies = new HashSet<TeamProxy>();
    public static Set<TeamProxy>scoringProxies = new HashSet<TeamProxy>();
    static {
        // Setup hard-coded views
        checkinProxies.add(TeamProxy.CHECKIN_PROXY);
        checkinProxies.add(TeamProxy.STATIC_PROXY);

        scoringProxies.add(TeamProxy.SCORING_PROXY);
        scoringProxies.add(TeamProxy.STATIC_PROXY);

        new TeamView(CHECKIN_IC, "IC Check In", ViewType.IC, checkinProxies);
        new TeamView(CHECKIN_TC, "TC Check In", ViewType.TC, checkinProxies);
        new TeamView(SCORING_IC, "IC Scoring", ViewType.IC, scoringProxies);
        new TeamView(SCORING_TC, "TC Scoring", ViewType.TC, scoringProxies);
        new TeamView(SCORING_ALL, "Scoring", ViewType.ALL, scoringProxies);
    }

    @Override
    public Tag createTag() {
        // Produces a view tag holding a name attribute, one title, one type and one proxy subtag
        // per proxy, in set iteration order; any failure is rethrown unchecked.
        try {
            List<Attribute> attrs = new ArrayList<Attribute>();
            List<Tag> subtags = new ArrayList<Tag>();

            subtags.add(new Tag(TITLE_TAG, attrs, viewTitle));
            subtags.add(new Tag(TYPE_TAG, viewType.toString()));

            for(TeamProxy tp: proxies)
                subtags.add(new Tag(PROXY_TAG, tp.getName()));

            // attrs is rebuilt so the name attribute goes on the outer view tag and not on the
            // title.
            attrs = new ArrayList<Attribute>();
            attrs.add(new Attribute(NAME_ATTR, viewName));
            return new Tag(VIEW_TAG, attrs, subtags);
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The main tag must be TeamView and must contain view subtags; proxies are reset before any
     * view is built so each view collects refreshed fields.
     */
    public static void readAllViews() {
        XMLData xml = new XMLData(VIEW_FILENAME);
        try {
            xml.parseJarfile(true); // no namespace
            Tag tag = xml.getMainTag();
            if( !tag.getTag().equals(TEAM_VIEW_TAG) )
                throw new TeamViewException(
                        "Unexpected main tag in " + VIEW_FILENAME + ": found " + tag.getTag() + ", expected " + TEAM_VIEW_TAG);

            // Find all view definitions
            Tag viewTag[] = tag.getSubTags(VIEW_TAG);
            if( viewTag == null )
                throw new TeamViewException("No view tags found in " + VIEW_FILENAME);

            // Reset all proxies (refresh fields)
            TeamProxy.resetAllProxies();

            // Create all views
            allViews.clear();
            // The registry is cleared only after the checks above pass; an exception inside this
            // loop leaves only the views parsed so far.
            for(Tag t : viewTag)
                parseXML(t);
        } catch(FileNotFoundException fnf) {
            // A missing view file is silently ignored
        } catch(Exception e) {
            // Errors other than FileNotFoundException are reported in a dialog instead of being
            // thrown.
            Catcher.getInstance().showDialog(e);
        }
    }

    /**
     * Requires exactly one title and at least one proxy; the type text must match a ViewType
     * constant name exactly, e.g. "IC", otherwise Enum.valueOf throws IllegalArgumentException.
     */
    public static TeamView parseXML(Tag tag) throws XMLException, TeamViewException {
        if( !tag.getTag().equals(VIEW_TAG) )
            throw new TeamViewException("Expected TeamView view XML tag; found: " + tag.getTag());

        // Some consistency checks
        if (tag.countSubTags(TITLE_TAG) != 1)
            throw new TeamViewException("Invalid TeamView XML tag: title count incorrect");
        if (tag.countSubTags(PROXY_TAG) == 0)
            throw new TeamViewException("Invalid TeamView XML tag: no proxy tags");

        Tag t_title = tag.getSubTag(TITLE_TAG);
        String viewName = tag.getAttribute(NAME_ATTR);
        ViewType viewType = Enum.valueOf(ViewType.class, tag.getMandatorySubTag(TYPE_TAG).getDataString());
        String viewTitle  = t_title.getDataString();

        Set<TeamProxy> proxySet = new HashSet<TeamProxy>();

        for(Tag t: tag.getSubTags(PROXY_TAG)) {
            TeamProxy proxy = TeamProxy.find(t.getDataString());
            // Each proxy name must already be defined; repeated names collapse into one set entry.
            if( proxy == null )
                throw new TeamViewException("Undefined TeamProxy name: " + t.getDataString());
            proxySet.add(proxy);
        }

        return new TeamView(viewName, viewTitle, viewType, proxySet);
    }

    /**
     * Prints the parsed view file to standard output and then exits the JVM.
     */
    public static void main(String[] args) {

        XMLData xml = new XMLData(VIEW_FILENAME);
        try {
            xml.parseJarfile(true); // no namespace
            System.out.println(xml.getMainTag().toString());
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if( xml != null )
                xml.close();
        }

        System.exit(0);
    } 
}
