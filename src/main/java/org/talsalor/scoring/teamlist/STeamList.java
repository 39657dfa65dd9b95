/*
 * Shows teams in Swing frames: one main window lists every team across all ProbDivs (curr_pd is
 * null), and one window per ProbDiv, kept in the static clMap, lists only that ProbDiv's teams.
 * initialize creates and syncs the main window, disposes the old per-ProbDiv windows and builds
 * new ones. Each window fills its table from getAllTeams, which refills the shared static tlist,
 * and combines the search box text with the filter panel into one AndFilter in doFilter. The small
 * iterator subclasses give a per-window action to STeamListIterator.iterate. Score entry and team
 * edits refresh the row and then push the change to the counterpart window.
 */
package org.talsalor.scoring.teamlist;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.dalvibex.filter.AndFilter;
import org.dalvibex.filter.SimpleFilter;
import org.dalvibex.filter.TableFilter;
import org.dalvibex.swing.CustomToolTipManager;
import org.dalvibex.swing.SearchBox;
import org.dalvibex.swing.ToolBarUtils;
import org.dalvibex.swing.Utils;
import org.dalvibex.swing.WindowInfo;
import org.dalvibex.swing.WindowResizeListener;
import org.dalvibex.swing.event.SearchEvent;
import org.dalvibex.swing.event.SearchListener;
import org.dalvibex.text.StringUtils;
import org.dalvibex.util.OSXSupport;
import org.talsalor.scoring.CLMenu;
import org.talsalor.scoring.CodedWindow;
import org.talsalor.scoring.LoadingWindow;
import org.talsalor.scoring.MainMenu;
import org.talsalor.scoring.PrefName;
import org.talsalor.scoring.Prefs;
import org.talsalor.scoring.ProbDiv;
import org.talsalor.scoring.ScoringMenuBar;
import org.talsalor.scoring.Team;
import org.talsalor.scoring.TeamEdit;
import org.talsalor.scoring.Tournament;

@SuppressWarnings("serial")
public class STeamList extends JFrame implements CodedWindow {
    private static final int SEARCHBOX_WIDTH = 18;
 
    private SearchBox                 search;
    private STeamListTable            table;
    private JLabel                    status;
    private JScrollPane               sp;
    private ScoringMenuBar            menu;
    private JToolBar                  tbar;
    private JLabel                    pdLabel;
    private CustomToolTipManager      cttm;
    private FilterPanel               filterPanel;
    private TableFilter               fieldValueFilter;
    private boolean                   challengeTabs = false;
    private boolean                   levelTabs = false;
     
    private static int pdCount = 0;
    /**
     * Null for the main all-teams window, otherwise the ProbDiv this window is limited to; it
     * selects the menu type, title, window code, preference keys and the extra challenge and level
     * filters.
     */
    private ProbDiv curr_pd = null;
    /**
     * The all-teams window, created lazily by initialize or getMainInstance and cleared only by
     * reInit.
     */
    private static STeamList           mainInstance = null;
    /**
     * Shared by every window: each getAllTeams call clears and refills it, so it holds the teams
     * of whichever window called last, and updateTeam checks membership against that content.
     */
    private static Vector<TeamInfo>    tlist = new Vector<TeamInfo>();

    /**
     * A single click on the IC_ENTERED or TC_ENTERED column opens score entry; multiple clicks go
     * to score entry, the team's ProbDiv window or the edit dialog, depending on the column and
     * the window.
     */
    private MouseAdapter               doubleClick = new MouseAdapter()
    {
	@Override
	public void mouseClicked(MouseEvent e)
	{
	    // The listener is added through registerTable, so anything other than an STeamListTable
	    // source is ignored.
	    if (!(e.getSource() instanceof STeamListTable))
		return;
	    
	    STeamListTable table = (STeamListTable) e.getSource();
	    Point p = e.getPoint();
	    int row = table.rowAtPoint(p);
	    int column = table.columnAtPoint(p);
	    
	    // rowAtPoint and columnAtPoint return -1 when the click falls outside any cell, for
	    // example below the last row.
	    if (row < 0 || column < 0)
		return;
	    
	    CommonField field = table.getFieldAt(column);
	    
	    if (e.getClickCount() == 1) {
		// field.isTCField() is passed as the tc flag, so the score dialog opened is the one
		// matching the clicked column.
		if (field.equals(ScoringField.IC_ENTERED) ||
		    field.equals(ScoringField.TC_ENTERED)) {
		    doScores(row, field.isTCField());
		    e.consume();
		}
	    } else if (e.getClickCount() > 1) {
		e.consume();
		
		// For level/challenge windows, IC and TC double-clicks are score entry.
		// For all teams, double-clicking on challenge or level opens the corresponding
		// window. For the challenge or level columns in level and challenge windows,
		// double-click also launches a new Edit Team dialog for that team.
		// IC and TC double-clicks are on all windows.
		if (curr_pd == null && field.isChallengeOrLevelField()) {
		    launchChallengeLevel(row);
		    return;
		} else if (field.isICField() || field.isTCField()) {
		    doScores(row, field.isTCField());
		} else {
		    modifyTeam(row);
		}
	    }
	}
    };
    
    /**
     * Removes the saved WindowInfo entries whose code starts with "stl_", which covers every code
     * getWindowCode produces, then resizes the main window to its preferred size capped by
     * Utils.getMaxScreenSize(0.8), keeping its x and y. Example: preferred 1200x900 against a
     * 1000x700 cap gives 1000x700. mainInstance must already exist, since it is dereferenced.
     */
    public static void resetWindowInfo()
    {
        WindowInfo.removeWindowInfoForPattern("^" + WINDOW_CODE);
        
        Rectangle r = mainInstance.getBounds();
        Dimension d = mainInstance.getPreferredSize();
        Dimension max = Utils.getMaxScreenSize(0.8);
        
        r.height = Math.min(d.height, max.height);
        r.width = Math.min(d.width, max.width);
        mainInstance.setBounds(r);
    }

    public static void initialize()
    {
	// The local pdCount hides the static field of the same name; only the local is used here.
	int count = 0;
        int pdCount = ProbDiv.getProbDivCount();
	
	if (mainInstance == null) {
	    mainInstance = new STeamList();
	}
	
	// The progress total is the ProbDiv count, and setCurrent runs from 1 to that count, one step
	// per window built.
	LoadingWindow.setPhase(2, "Processing challenges...");
	LoadingWindow.setTotal(pdCount);
	mainInstance.syncDatabase();
	
	// Old per-ProbDiv windows are disposed before new ones are built, so clMap never holds windows
	// from an earlier load.
	disposeSTL();

	if (pdCount > 0) {
	    ProbDiv[] probdivs = ProbDiv.getAllProbDivs();
	    for (ProbDiv pd: probdivs) {
		++count;
		LoadingWindow.setCurrent(count);
		LoadingWindow.setLoading(pd.getName());
	        STeamList stl = new STeamList(pd);
                // The constructor has already put stl into clMap when pd is non-null; this put
                // stores the same pair again.
                clMap.put(pd, stl);
                stl.syncDatabase();
	    }
	}
	
	// Runs VisibleFieldsIterator, which resets columns and search modifiers on the windows that
	// iterate visits.
	mainInstance.resetVisibleFields();
    }


    private static STeamList createSTL(ProbDiv pd)
    {
        STeamList stl = STeamList.findProbDivWindow(pd);
        if (stl == null) {
            stl = new STeamList(pd);
            clMap.put(pd, stl);
        }
        return stl;
    }
    
    /**
     * Maps each ProbDiv to its own window; the constructor adds entries and disposeSTL empties it,
     * and lookups depend on ProbDiv's equals and hashCode.
     */
    static Map<ProbDiv, STeamList> clMap = new HashMap<ProbDiv, STeamList>();
    public static Map<ProbDiv, STeamList> getCLMap()
    {
        return clMap;
    }
    
    public static STeamList findProbDivWindow(ProbDiv pd)
    {
        return findProbDivWindow(pd, false);
    }
    
    /**
     * The result is never null: when no window is mapped for pd, the main instance is returned,
     * and getMainInstance creates it if it is missing.
     */
    public static STeamList findProbDivWindow(ProbDiv pd, boolean rebuild)
    {
        STeamList stl = findProbDivWindowUnsafe(pd);
        if (rebuild && stl == null) {
            stl = createSTL(pd);
        }
        return stl == null ? STeamList.getMainInstance() : stl;
    }
    
    /**
     * Can return null when pd has no entry in clMap; a null pd means the main window, which is
     * created on demand.
     */
    public static STeamList findProbDivWindowUnsafe(ProbDiv pd)
    {
        if (pd == null) {
            return STeamList.getMainInstance();
        }
        return clMap.get(pd);
    }
	
    /**
     * Menu items and the tooltip delay are refreshed before the frame is shown, and
     * makeFrameCurrent runs only after super.setVisible has made it visible.
     */
    @Override
    public void setVisible(boolean visible)
    {
        if (visible) {
            menu.resetMenuItems();
            
            cttm.setInitialDelay(Prefs.getIntegerProperty(PrefName.TEAM_INFO_DELAY_MS));
            cttm.setEnabled(true);
        }
        super.setVisible(visible);
        if (visible) {
            Utils.makeFrameCurrent(this);
        }
    }
    
    /**
     * Sorts by TC times when isTC is true and by IC times otherwise, then shows the window.
     */
    public static void launchProbDiv(ProbDiv pd, boolean isTC)
    {
	STeamList stl = STeamList.findProbDivWindow(pd);
	if (stl == null) {
	    Utils.showInfoMessage("Cannot find STL window for " + pd.getName());
	} else {
	    stl.sortByTime(isTC);
	    stl.setVisible(true);
	}
    }

    public static void launchProbDiv(ProbDiv pd)
    {
	STeamList stl = STeamList.findProbDivWindow(pd);
	if (stl == null) {
	    Utils.showInfoMessage("Cannot find STL window for " + pd.getName());
	} else {
	    stl.setVisible(true);
	}
    }
    
    private final boolean isChallengeLevel()
    {
	return curr_pd != null;
    }
    
    private STeamList()
    {
        this(null);
    }
    
    /**
     * With a null pd this builds the main window, otherwise a window restricted to pd.
     */
    private STeamList(ProbDiv pd)
    {
        super("Team List");
        // super is called directly because this class's setVisible override uses menu and cttm,
        // which are still null at this point.
        super.setVisible(false);
        setName("STeamList(" + pd + ")");

        curr_pd = pd;
        if (curr_pd != null) {
            // The window is registered before its table and menus exist, so a lookup during
            // construction already finds it.
            clMap.put(curr_pd, this);
        }

	JPanel top = new JPanel(new BorderLayout());
	
        JPanel main = new JPanel(new BorderLayout());
        filterPanel = new FilterPanel(this);
        main.add(filterPanel, BorderLayout.NORTH);
	// getAllTeams refills the shared tlist; the second argument tells the table whether this is a
	// ProbDiv window.
	table = new STeamListTable(getAllTeams(), curr_pd != null);
        registerTable(table);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        ListSelectionModel rowSM = table.getSelectionModel();
        // Passes the first selected row, or -1 when nothing is selected, to fireRowSelected, which
        // enables or disables the scoring menu.
        rowSM.addListSelectionListener(new ListSelectionListener() {
	public void valueChanged(ListSelectionEvent e) {
	    //Ignore extra messages.
	    if (e.getValueIsAdjusting()) return;
	    
	    ListSelectionModel lsm =
		(ListSelectionModel)e.getSource();
	    if (lsm.isSelectionEmpty()) {
		fireRowSelected(-1);
	    } else {
		fireRowSelected(lsm.getMinSelectionIndex());
	    }
	}
	});

	main.add(sp = new JScrollPane(table), BorderLayout.CENTER);
	sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
	
	status = new JLabel(" ", SwingConstants.LEFT);
	status.setBorder(BorderFactory.createLoweredBevelBorder());
	status.setText(table.getStatusLine());
	main.add(status, BorderLayout.SOUTH);
	
        top.add(main, BorderLayout.CENTER);
        // The menu must exist before createToolBar runs, because createToolBar calls
        // menu.populateToolBar.
        if (curr_pd == null)
            menu = new MainMenu(this);
        else
            menu = new CLMenu(this);
        
        top.add(createToolBar(), BorderLayout.NORTH);
        // The toolbar's minimum width, with its height set to -1, is later passed to
        // WindowResizeListener; the width is first lowered to the packed frame's minimum width.
        Dimension minSize = tbar.getMinimumSize();
        minSize.height = -1;
        
        focusOnSearch();
        
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
	// HIDE_ON_CLOSE hides the frame. Unless the application is already quitting, the
	// TEAM_LIST_CLOSING_EXITS preference decides between quitting and showing the Tournament
	// window.
	addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e)
	    {
		if (!Tournament.isQuitting()) {
		    if (Prefs.getBooleanProperty(PrefName.TEAM_LIST_CLOSING_EXITS))
			Tournament.getInstance().handleQuit();
		    else
			Tournament.getInstance().setVisible(true);
		}
	    }
	});
        setContentPane(top);
        setJMenuBar(menu);
        setTitle(getPDName());
	
        cttm = new CustomToolTipManager(this);
        cttm.setInitialDelay(Prefs.getIntegerProperty(PrefName.TEAM_INFO_DELAY_MS));

        // The filter panel starts hidden when it holds no real filter.
        if (!filterPanel.hasAnyRealFilter())
            filterPanel.setVisible(false);
        
        pack(); // pack() is called twice to lay out the filter
        pack(); // panel correctly if the filter panel is visible.

        // Escape clears the search text while focus is anywhere inside the table, scroll pane,
        // toolbar or filter panel.
        registerKey(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clearSearch();
            }
        });

        minSize.width = Math.min(minSize.width, getMinimumSize().width);
        new WindowResizeListener(this, minSize);
        Utils.fixWindow(this, true, true);
        // Restores the saved bounds for this window code when they exist, otherwise centers the
        // window.
        WindowInfo wi = WindowInfo.findEntry(getWindowCode());
        if (wi == null) {
            Utils.centerWindow(this);
        }
        else {
            setBounds(wi.getLocation());
            Utils.fixWindow(this, true, true);
        }
    }
    
    /**
     * Opens the window of the ProbDiv that the team in the given row belongs to; rows out of range
     * are ignored.
     */
    public void launchChallengeLevel(int row)
    {
	if (row < 0 || row >= table.getRowCount())
	    return;

	Team team = table.getTeamAt(row);
	ProbDiv pd = team.getProbDiv();
	
	STeamList.launchProbDiv(pd);
    }
    
    public void doScores(boolean tc) {
        doScores(getCurrentTable().getSelectedRow(), tc);
    }
            
    /**
     * Opens the score dialog for the row's team, then refreshes its TeamInfo and table row. A
     * ProbDiv window pushes the change to the main window and the main window pushes it to the
     * ProbDiv window. A row of -1, meaning no selection, shows a message instead.
     */
    public void doScores(int row, boolean tc)
    {
	STeamListTable table = getCurrentTable();
	if (row >= 0 && row < table.getRowCount()) {
	    Team team = table.getTeamAt(row);
	    ProbDiv pd = table.getProbDivAt(row);
	    TeamInfo tinfo = table.getTeamInfo(row);
	    pd.getScoreDialog(tc).scoreTeam(team, true);
	    tinfo.resyncTeam();
	    table.resyncRow(row);

            if (isChallengeLevel()) {
                STeamList.findProbDivWindow(null).updateTeam(tinfo);
            } else {
                STeamList.findProbDivWindow(pd).updateTeam(tinfo);
            }
            updateFilterValues();
	} else {
	    Utils.showInfoMessage("No row selected for score entry");
	}
    }

    /**
     * The count comes from rebuilding the team list, so each call also refills the shared tlist.
     */
    public int count()
    {
	return getAllTeams().length;
    }
    
    /**
     * Builds a new TeamInfo for every team of every ProbDiv in the main window, or of curr_pd
     * alone in a ProbDiv window. Example: ProbDivs with 3 and 4 teams give the main window 7
     * entries. With no ProbDivs the result is empty.
     */
    public TeamInfo[] getAllTeams()
    {
        List<ProbDiv> list;
	if (curr_pd == null) {
	    if (ProbDiv.getProbDivCount() > 0)
		list = Arrays.asList(ProbDiv.getAllProbDivs());
            else
                list = new ArrayList<ProbDiv>();
	} else {
	    list = new ArrayList<ProbDiv>();
	    list.add(curr_pd);
	}
	tlist.clear();
	for (ProbDiv pd : list) {
	    for (Team team: pd.getAllTeams()) {
		tlist.add(new TeamInfo(pd, team));
	    }
	}
	return tlist.toArray(new TeamInfo[tlist.size()]);
    }
    
    /**
     * Does not create the main window, so the result can be null.
     */
    public static final STeamList getMainInstanceUnsafe()
    {
        return mainInstance;
    }
    
    /**
     * Synchronized so that concurrent callers cannot create two main windows.
     */
    public static synchronized STeamList getMainInstance()
    {
	if (mainInstance == null)
	    mainInstance = new STeamList();
	
	return mainInstance;
    }

    /**
     * Clearing tlist empties the list shared by every window, not only this one.
     */
    public void dispose()
    {
	setVisible(false);
	tlist.clear();

	super.dispose();
    }

    /**
     * Disposes every per-ProbDiv window and empties clMap; the main window is left alone.
     */
    private static final void disposeSTL()
    {
	if (clMap.size() > 0) {
	    for (Map.Entry<ProbDiv, STeamList> entry : clMap.entrySet()) {
		entry.getValue().dispose();
	    }
	}
	clMap.clear();
    }

    /**
     * Also disposes the main window and drops the reference, so the next getMainInstance call
     * builds a fresh one.
     */
    public static void reInit()
    {
	disposeSTL();

	if (mainInstance != null) {
	    mainInstance.dispose();
	    mainInstance = null;
	}
    }

    /**
     * A forced repack packs even a visible window, and the table is told its data changed before
     * the status line is refreshed.
     */
    public void display() 
    {
	repack(true);
        setVisible(true);
	table.dataChanged();
	table.validate();
	status.setText(table.getStatusLine());
        focusOnSearch();
    }
    
    /**
     * Does nothing before the main window exists; otherwise the team is wrapped in a new TeamInfo,
     * which the instance updateTeam finds in tlist through indexOf and so through TeamInfo.equals.
     */
    public static void updateTeam(ProbDiv pd, Team t)
    {
	if (mainInstance == null)
	    return; // Nothing to do
	
	TeamInfo tinfo = new TeamInfo(pd, t);
	mainInstance.updateTeam(tinfo);
    }

    /**
     * Remembers the selected team, reloads all rows, resizes rows and columns, and reselects the
     * team if findTeam still finds it. Row height is the font size plus 4, for example 16 pixels
     * for a 12-point font.
     */
    protected void syncDatabase() 
    {
	TeamInfo team = table.getSelectedTeam();

	table.resyncDatabase(getAllTeams());
	table.setRowHeight(table.getFont().getSize() + 4);
	table.sizeRows();
        table.sizeColumns();
	
	if (team != null) {
	    int row = table.findTeam(team);
	    if (row >= 0) {
		table.setRowSelectionInterval(row, row);
	    }
	}
	
	status.setText(table.getStatusLine());
    }    
     
    /**
     * Reloads the data of each window that STeamListIterator.iterate visits.
     */
    static class ResyncIterator extends STeamListIterator 
    {
	public void doSTL(STeamList stl) {
	    stl.syncDatabase();
	}
    }
    
    public static void resyncDatabase()
    {
	ResyncIterator sync = new ResyncIterator();
	sync.iterate();
    }
	
    /**
     * Reloads only the window that findProbDivWindow returns for pd, which may be the main window.
     */
    public static void resyncProbDiv(ProbDiv pd)
    {
        STeamList.findProbDivWindow(pd, true).syncDatabase();
    }
	
    protected void syncToolTips()
    {
        cttm.setInitialDelay(Prefs.getIntegerProperty(PrefName.TEAM_INFO_DELAY_MS));
    }
    
    static class ToolTipIterator extends STeamListIterator
    {
        public void doSTL(STeamList stl) {
	    stl.syncToolTips();
	}
    }

    public static void resyncToolTips()
    {
        new ToolTipIterator().iterate();
    }
    
    static class HideIterator extends STeamListIterator
    {
	public void doSTL(STeamList stl) {
	    stl.setVisible(false);
	}
    }
    
    public static void hideAllWindows() 
    {
	HideIterator iter = new HideIterator();
	iter.iterate();
    }
    
    
    public void repack()
    {
        repack(false);
    }
    
    /**
     * Invalidates, validates and repaints the window's parts. pack runs only when force is set or
     * the window is hidden, so a normal repack keeps a visible window's size; saved bounds are
     * reapplied when present.
     */
    public void repack(boolean force)
    {
	filterPanel.invalidate();
	sp.invalidate();
	getContentPane().invalidate();
	tbar.invalidate();
	search.invalidate();
	
        setTitle(getPDName());
	filterPanel.validate();
	table.revalidate();
	sp.validate();
	search.validate();
	tbar.validate();
	getContentPane().validate();
	
	filterPanel.repaint();
	sp.repaint();
	tbar.repaint();
	getContentPane().repaint();
	
	table.sizeRows();  // This seems to be needed.
	if (force || !isVisible())
	    pack();
	WindowInfo wi = WindowInfo.findEntry(getWindowCode());
	if (wi != null)
	    setBounds(wi.getLocation());
	Utils.fixWindow(this, true, true);
    }
    
    static class RepackIterator extends STeamListIterator
    {
	public void doSTL(STeamList stl) {
	    stl.repack();
	}
    }

    public static void repackAll()
    {
	RepackIterator pack = new RepackIterator();
	pack.iterate();
    }

    static class RendererIterator extends STeamListIterator
    {
        /**
         * The work is queued on the Swing event thread with invokeLater, which then refreshes the
         * renderers and the look and feel of the whole component tree.
         */
        public void doSTL(final STeamList stl) {
	    SwingUtilities.invokeLater(new Runnable() {
		public void run()
		{
                    stl.table.resyncRenderers();
		    SwingUtilities.updateComponentTreeUI(stl);
		}
	    });
        }
    }

    public static void resyncRenderers()
    {
	RendererIterator sync = new RendererIterator();
	sync.iterate();
    }

    /**
     * A team already in tlist only has its row updated; any other team triggers a full resync of
     * every window.
     */
    protected void updateTeam(TeamInfo tinfo)
    {
	if (tlist.indexOf(tinfo) >= 0)
	    table.updateTeam(tinfo);
	else
	    resyncDatabase();
    }

    static class VisibleFieldsIterator extends STeamListIterator
    {
	public void doSTL(STeamList stl) {
	    stl.table.resetVisibleFields();
	    // resetSearchModifiers dereferences search, so windows whose search box has not been
	    // created are skipped.
	    if (stl.search != null)
		stl.resetSearchModifiers();
	}
    }

    /**
     * Although it is an instance method, it resets every window that the iterator visits, not only
     * this one.
     */
    public void resetVisibleFields()
    {
	VisibleFieldsIterator iter = new VisibleFieldsIterator();
	iter.iterate();
    }
 
    public void registerTable(STeamListTable table)
    {
	table.addMouseListener(doubleClick);
    }
    
    public static void updateToolBars() 
    {
	// Walks clMap only, so the main window's toolbar is not repopulated here.
	for (STeamList stl : clMap.values()) {
	    stl.updateToolBar();
	}
    }
    
    protected void updateToolBar() 
    {
	menu.populateToolBar(tbar);
    }

    /**
     * The order is: menu buttons, a separator and the ProbDiv label, glue, an extra separator and
     * glue in the main window only, and the search box at the right end.
     */
    protected JToolBar createToolBar() 
    {
	tbar = new JToolBar();
	ToolBarUtils.addToolBar(tbar);
	tbar.setFloatable(false);
	if (!OSXSupport.isMacOSXAqua())  // The Aqua toolbar needs no extra border.
	    tbar.setBorder(BorderFactory.createCompoundBorder(
			       BorderFactory.createEtchedBorder(),
			       BorderFactory.createEmptyBorder(2, 5, 2, 5)));

	menu.populateToolBar(tbar);

        tbar.addSeparator();
        tbar.add(pdLabel = new JLabel(getPDName()));
	tbar.add(Box.createGlue());
        if (curr_pd == null) {
            MainMenu m = (MainMenu) menu;
            tbar.addSeparator();
            tbar.add(Box.createGlue());
        }
        
	tbar.add(createSearchBox());
	return tbar;
    }
    
    public ProbDiv getLocalProbDiv()
    {
        return curr_pd;
    }
    
    public boolean isAllTeams()
    {
        return (curr_pd == null);
    }

    
    public String getPDName()
    {
	if (curr_pd == null) {
	    return "All Teams";
	} else {
	    return curr_pd.getWindowName();
	}
    }

    /**
     * Returns the column titles in the current column order; they become the search box's modifier
     * names.
     */
    public String[] getSearchFields()
    {
        String[] ret = new String[table.getColumnCount()];
        
        for (int i=0; i < ret.length; i++)
            ret[i] = table.getFieldAt(i).getTitle();
        
        return ret;
    }
    
    /**
     * Reads a comma-separated list of selected modifiers from TEAM_LIST_CLMODS in ProbDiv windows
     * or TEAM_LIST_MODIFIERS in the main window. Example: "Team,Level" selects two and enables
     * search. A null or empty value disables search, and "," splits to an empty array, which also
     * disables it.
     */
    protected void resetSearchModifiers()
    {
        search.setModifierNames(getSearchFields());
	search.setAllModifiers(true);
	String mod = (isChallengeLevel()
                      ? Prefs.getStringProperty(PrefName.TEAM_LIST_CLMODS)
                      : Prefs.getStringProperty(PrefName.TEAM_LIST_MODIFIERS));
	
	if (mod != null && mod.length() > 0) {
	    String[] batch = mod.split(",");
	    search.setSelectedModifiers(batch);
	    search.enableSearch(batch.length > 0);
	} else {
	    search.enableSearch(false);
	    search.setSelectedModifiers(null);
	}
    }
        
    protected SearchBox createSearchBox() 
    {
	search = new SearchBox(SEARCHBOX_WIDTH);
        search.clearSearch();
        search.enableModifiers(true);
        resetSearchModifiers();
	// A text change filters with the duplicate check. A modifier change first saves the new
	// selection and then filters without the check, so the filter is rebuilt even if the other
	// inputs are unchanged.
	search.addSearchListener(new SearchListener() {
	    public void searchTextChanged(SearchEvent e) {
                doFilter(true);
	    }
	    
	    public void searchModifiersChanged(SearchEvent e) {
                resetModifiers(search.getSelectedModifiers());
                doFilter(true, false);
	    }
	});
	return search;
    }
    
    private void registerKey(KeyStroke key, ActionListener listener)
    {
	registerKey(table, key, listener);
	registerKey(sp, key, listener);
	registerKey(tbar, key, listener);
        registerKey(filterPanel, key, listener);
    }

    /**
     * Any action bound to this key on c is removed first, then the listener is bound for whenever
     * focus is inside c.
     */
    private final void registerKey(JComponent c, KeyStroke key, ActionListener listener)
    {
        c.unregisterKeyboardAction(key);
	c.registerKeyboardAction(listener, key, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    /**
     * Stores the selection as a comma-joined string in the preference for this window type and
     * saves the preferences. An empty or null selection warns, clears and disables the search, and
     * stores an empty string.
     */
    public void resetModifiers(String[] batch)
    {
	String modifiers = "";
	if (batch != null && batch.length > 0) {
	    modifiers = StringUtils.join(batch, ",");
	    search.enableSearch(true);
	} else {
	    Utils.showWarningMessage("No search fields are enabled.\nDisabling the search bar.");
	    search.clearSearch();
	    search.enableSearch(false);
	}

	if (isChallengeLevel())
	    Prefs.setProperty(PrefName.TEAM_LIST_CLMODS, modifiers);
	else
	    Prefs.setProperty(PrefName.TEAM_LIST_MODIFIERS, modifiers);
	Prefs.store();
    }
    
    public final STeamListTable getCurrentTable()
    {
	return table;
    }

    /**
     * These fields hold the inputs of the last applied filter, so doFilter can skip a repeat with
     * identical inputs.
     */
    STeamListTable lastTable = null;
    String lastStringFilter = null;
    TableFilter lastFieldValueFilter = null;
    ProbDiv last_pd = null;
    protected void doFilter(boolean refocusOnSearch)
    {
	doFilter(refocusOnSearch, true);
    }
    
    /**
     * Two null ProbDivs count as equal; a null paired with a non-null one does not.
     */
    private boolean isSameAsLastPD()
    {
        if (curr_pd == null && last_pd == null)
            return true;
        else if (curr_pd == null || last_pd == null)
            return false;
        else
            return curr_pd.equals(last_pd);
    }
    /**
     * Builds an AndFilter from the filter panel's filter, the challenge and level limits of a
     * ProbDiv window, and a string filter over the selected modifiers, then simplifies it and
     * applies it to the table. The panel filter is recorded before it is wrapped, so the next
     * duplicate check compares like with like.
     */
    protected void doFilter(boolean refocusOnSearch, boolean checkIfDup)
    {
	String text = search.getSearchText();
	String encodedFilter = search.getEncodedFilter();
	TableFilter filter = filterPanel.getFilter();
	
	if (checkIfDup && table.equals(lastTable) &&
	    encodedFilter.equals(lastStringFilter) &&
            isSameAsLastPD() &&
	    SimpleFilter.filtersEqual(filter, lastFieldValueFilter)) {
	    // There's no point in costly filtering if nothing has changed
	    return;
	}

	lastTable = table;
	lastStringFilter = encodedFilter;
	lastFieldValueFilter = filter;
        last_pd = curr_pd;

        AndFilter aFilter = new AndFilter(filter);
	// A ProbDiv window matches rows by the problem's display name in T_CHALLENGE and the
	// division's name in LEVEL.
	if (curr_pd != null) {  // Limit to one challenge and level...
	    aFilter.addFilter(new FieldValueFilter(CommonField.T_CHALLENGE,
						   curr_pd.getProblem().getDisplayName()));
	    aFilter.addFilter(new FieldValueFilter(CommonField.LEVEL,
						   curr_pd.getDivision().getName()));
	}
	    
	// One leading brace is dropped, so "{abc" searches for "abc"; text that becomes empty adds no
	// string filter.
	if (text.startsWith("{") || text.startsWith("}"))
	    text = text.substring(1);

	if (text.length() > 0) {
	    aFilter.addFilter(StringFilter.createFilter(text, search.getSelectedModifiers()));
	}

	filter = aFilter.simplify();
	
	table.applyFilter(filter);
	if (refocusOnSearch)
	    focusOnSearch();
	status.setText(table.getStatusLine());
	table.sizeRows();  // This seems to be needed to force re-layout and re-paint
    }
    
    protected void focusOnSearch()
    {
	search.requestFocus();
    }
        
    /**
     * Focus moves on to the search box whenever the frame itself is given focus.
     */
    public void requestFocus()
    {
	super.requestFocus();
	focusOnSearch();
    }

    protected void fireResetFilter()
    {
        filterPanel.validate();
	getContentPane().validate();

	doFilter(false);
    }
    
    public void removeAllFilters()
    {
        filterPanel.removeAllFilters();
    }
    
    public void defaultSort()
    {
	table.defaultSort();
    }

    public void resetMenuItems()
    {
        if (menu != null)
            menu.resetMenuItems();
    }
    
    public void sort()
    {
	table.sort();
    }
    
    public boolean isFilterVisible()
    {
	    return filterPanel.isVisible();
    }

    public void toggleFilterDisplay()
    {
	toggleFilterDisplay(false);
    }
    
    /**
     * Showing a panel that has no filter adds one right away; reset also refreshes the menu items.
     */
    public void toggleFilterDisplay(boolean reset)
    {
	filterPanel.setVisible(!filterPanel.isVisible());
	if (filterPanel.isVisible() && !filterPanel.hasAnyFilter())
	    addFilter();
        if (reset)
            menu.resetMenuItems();
    }

    public void setFilterDisplay(boolean enabled)
    {
	filterPanel.setVisible(enabled);
	menu.resetMenuItems();
    }


    /**
     * When the panel was hidden, toggleFilterDisplay can itself call addFilter and add a subpanel.
     * That is why the warning appears only when the panel was already visible.
     */
    public void addFilter()
    {
	boolean filtersVisible = isFilterVisible();

	if (!filtersVisible)
	    toggleFilterDisplay(true);
	    
	if (filterPanel.canAddFilter()) {
            filterPanel.addFilterSubpanel();
            getContentPane().validate();
	} else if (filtersVisible) {
	    Utils.showWarningMessage("There's an unused filter.\n\nUse it before adding another.");
	}
    }

    /**
     * Rebuilds each filter subpanel's choices from the current data for that subpanel's field;
     * this is skipped while the panel is hidden.
     */
    public void updateFilterValues()
    {
	if (!filterPanel.isVisible())
	    return; // Don't bother if filter panel is not visible
	
	for (FilterSubpanel fPanel : filterPanel.fieldFilters)
	    fPanel.rebuildFilters(fPanel.getField());
    }
    
    public void clearSearch()
    {
	search.clearSearch();
    }

    public void deleteTeam()
    {
	deleteTeam(table.getSelectedRow());
    }

    public void modifyTeam()
    {
	modifyTeam(table.getSelectedRow());
    }
    
    /**
     * Returns null when no row is selected or the selection is out of range.
     */
    public Team getSelectedTeam()
    {
	int row = table.getSelectedRow();
	if (row < 0 || row >= table.getRowCount())
	    return null;

	return table.getTeamAt(row);
    }

    // After the edit dialog closes, the team's info, times and the
    // filter values are refreshed here.
    public void modifyTeam(int row)
    {
	// A row of -1, meaning no selection, or one past the end shows a warning and opens no dialog.
	if (row < 0 || row >= table.getRowCount()) {
	    Utils.showWarningMessage("No team was selected to modify");
	    return;
	}
	
	Team team = table.getTeamAt(row);
	ProbDiv pd = table.getProbDivAt(row);
	TeamEdit.showDialog(this, team, pd, true);
	TeamInfo tinfo = table.getTeamInfo(row);
	if (tinfo != null)
	    tinfo.resyncTeam();
        pd.recalcTimes();
        updateFilterValues();
	pd.warnLocked();
    }

    public void createTeam(JFrame parent)
    {
        createTeam(parent, null);
    }
    
    /**
     * A null team opens the dialog for creating a team; pd may be null.
     */
    public void createTeam(JFrame parent, ProbDiv pd)
    {
	TeamEdit.showDialog(parent, null, pd, true);
    }

    /**
     * After confirmation the team is removed, and its ProbDiv file is written only if removeTeam
     * returns true. All windows are then resynced and the selection moves up to a row that still
     * exists. Example: deleting row 5 of 6 leaves 5 rows, so row 4 is selected; an emptied table
     * selects nothing.
     */
    public void deleteTeam(int row)
    {
	if (row < 0) {
	    Utils.showWarningMessage("No team was selected to delete");
	    return;
	}

	Team team = table.getTeamAt(row);
	ProbDiv pd = table.getProbDivAt(row);
	
	if (Utils.showConfirmDialog(this, "Deleting Team", 
				    "Confirm that you wish to delete:\n\n"
				    + team.getTeamInfo() + 
				    "\n\nThis operation cannot be undone.")) {
	    if (pd.removeTeam(team))
		pd.writeFile();
	    STeamList.resyncDatabase();
	    while (row >= table.getRowCount())
		--row;
	    if (row >= 0)
		table.setRowSelectionInterval(row, row);
	}
    }

    
    /**
     * Windows of the same class are equal when they hold the identical curr_pd object, so two main
     * windows compare equal.
     */
    public boolean equals(Object o)
    {
	if (!o.getClass().equals(getClass()))
	    return false;
	
	STeamList other = (STeamList) o;

        return other.curr_pd == curr_pd;
    }

    public void sortByTime(boolean isTC)
    {
	table.sortByTime(isTC);
    }
        
    /**
     * Produces "stl_all_teams" for the main window or "stl_" plus the ProbDiv's short name; these
     * codes key the saved WindowInfo entries.
     */
    public final String getWindowCode()
    {
        if (curr_pd == null)
            return WINDOW_CODE + "all_teams";
        else
            return WINDOW_CODE + curr_pd.getShortName();
    }
    
    /**
     * Joins the column field names in their current order with commas, for example "A,B,C".
     */
    public String getExtendedInfo()
    {
        int count = table.getColumnCount();
        String[] columns = new String[count];
        
        for (int i=0; i < count; i++)
            columns[i] = table.getFieldAt(i).getName();
        
        return StringUtils.join(columns, ",");
    }
    
    public void setExtendedInfo(String info)
    {
        if (info == null)
            return;
        // Column order is not restored from the stored info.
    }

    private static final String WINDOW_CODE = "stl_";
    
    /**
     * The scoring menu is enabled only while a row is selected (row 0 or above).
     */
    private void fireRowSelected(int row)
    {
        menu.resetScoringMenu(row >= 0);
    }

}
