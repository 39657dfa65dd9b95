package org.dalvibex.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.dalvibex.util.OSXSupport;
import org.dalvibex.util.QuickSort;

/**
* A component which display a hierarchy view of the directory tree,
* allowing users to traverse the directories rooted at a particular
* directory and select one.  The component is used mostly in dialog
* environments but can often also be used as a stand-alone component
* as well.  The tree is "incremental:" in other words, directories
* not yet traversed will be populated at runtime.
* <p>
*
*/
public class DirTree
   extends JPanel
   implements ActionListener,
              ActionMaker
{
    /**
    * The directory tree itself, as a <code>javax.swing.JTree</code>.
    */
    private JTree tree = null;

    /**
    * The model for the <code>tree</code>.
    */
    private DefaultTreeModel treeModel = null;

    /**
    * The root of the tree itself.
    */
    private DefaultMutableTreeNode root = null;

    /**
    * The combo box which selects the root of the directory tree.
    */
    private JComboBox combo = null;

    /**
    * The directory name displayed at the bottom of this dialog.
    */
    private JLabel dirField = null;

    /**
    * The new root prefix-- the name of the root that should be displayed.
    */
    private String rootPrefix = DirTree.defaultRootPrefix;


    /**
     * While true, the expansion and collapse listeners return at once, so programmatic expansion
     * and selection don't relist or prune nodes that were just filled in.
     */
    private boolean expansionLocked = false;

    /**
    * The name of the open folder icon (within the class path).
    */
    private static final String OPEN_ICON = "amber3/open-folder.gif";

    /**
    * The name of the closed folder icon (within the class path).
    */
    private static final String CLOSED_ICON = "amber3/closed-folder.gif";
    

    /**
     * Shared by all instances and replaced by a fresh listing from getRoots() each time a DirTree
     * is constructed.
     */
    private static Vector<String> roots = null;


    /**
     * Fallback root when the starting directory lies under none of the roots. When it is null, the
     * first entry of roots is used instead.
     */
    private static String defaultRootPrefix = null;

    /**
     * When false, compare() lower-cases both names first, so "Apps" and "apps" compare equal.
     */
    private static boolean fileNamesCaseSensitive = true;

    private static boolean useDiskette = true;


   /*---------------------------------------------------------------*\
                           Static Methods 
   \*---------------------------------------------------------------*/

    private static Vector<String> getRoots()
    {
        // One entry per File.listRoots() result, in that order. On Mac OS X, where that yields at
        // most one root, each visible directory under /Volumes is appended after it, so "/" stays
        // first.
        Vector<String> v = new Vector<String>();

        for (File f : File.listRoots()) v.add(f.toString());

        // On Macintosh we start with "/" but we want to default
        // to the "Volumes", not the root file system:
        if (OSXSupport.isMacOSX() && (v.size() <= 1))
        {
            File vol = new File("/Volumes");
            File[] dirs = vol.listFiles(
                new FilenameFilter()
                {
                    // Names starting with "." are rejected before the file system is queried; only
                    // existing directories are accepted.
                    public boolean accept(File dir, String file)
                    {
                        // Don't include hidden files:
                        if (file.startsWith(".")) return false;

                        File f = new File(dir, file);
                        return (f.exists() && f.isDirectory());
                    }
                } );

            for (File f : dirs) v.add(f.toString());
        }
 
        return v;
    }

    /**
     * Returns a negative, zero or positive result as String.compareTo does, with case ignored when
     * fileNamesCaseSensitive is false.
     */
    private static final int compare(String s1, String s2)
    {
        return (fileNamesCaseSensitive
                    ? s1.compareTo(s2)
                    : s1.toLowerCase().compareTo(s2.toLowerCase()) );

    }



   /*---------------------------------------------------------------*\
                            Constructors 
   \*---------------------------------------------------------------*/

    /**
    * The default constructor is private because it is not used and
    * cannot initialize several important variables.
    */
    private DirTree()
    {
    }

    /**
     * Starts from the process working directory. A null msg shows a default prompt above the tree.
     */
    public DirTree(String[] msg)
    {
        this(msg, System.getProperty("user.dir"));
    }

    /**
     * Order matters: roots are refreshed, the starting directory is checked and canonicalized, a
     * root is chosen that it lies under, then the UI is built and the tree expanded to it. A null
     * or non-directory initial falls back to user.dir.
     */
    public DirTree(String[] msg, String initial)
    {
        roots = getRoots();

        //
        // Make sure the initial directory is valid (at least a directory):
        //
        if (initial != null)
        {
            File f = new File(initial);
            // A path that isn't an existing directory is dropped here so the working-directory
            // fallback below applies.
            if (! f.isDirectory()) initial = null;
        }

        //
        // No-- fall back to the current working directory:
        //
        if (initial == null)
        {
            initial = System.getProperty("user.dir");
        }

        //
        // All we really care about is the canonicalized start dir:
        //
        File f = new File(initial);
        // Checked again because user.dir itself may not be a directory. initial then stays null
        // and the chosen root is used instead.
        if (! f.isDirectory())
        {
            initial = null;
        }
        else
        {
            try
            {
                // Canonical form is required because populateToDirectory splits the path on
                // File.separator and matches each segment exactly against child names. Segments
                // like "." or ".." would match no child.
                initial = f.getCanonicalPath();
            }
            catch (Exception e) { initial = null; }
        }

        //---------------------------------------------------------
        // OK, now let's see what roots are possible for us.  Any
        // of these can be associated with the starting directory:
        //
        // -- On Unix: "/"
        //
        // -- On Windows: "A:\" through "Z:\"
        //
        //---------------------------------------------------------

        rootPrefix = null;
        if (initial != null && roots != null)
        {
            //
            // Does the starting directory reside under any of
            // the canonical "roots" we have?
            //
            for (int i = 0; i < roots.size(); i++) 
            {
                String elem = roots.elementAt(i);

                // The leading part of the path is compared with each root, ignoring case, so
                // "c:\work" matches root "C:\". The first match in list order wins. On Mac OS X
                // "/" is first, so it matches every path before any /Volumes entry.
                String t = initial.substring(0, elem.length());
                if (t.equalsIgnoreCase(elem))
                {
                    rootPrefix = elem;
                    break;
                }
            }
        }

        //
        // We'll use the default root if we still don't have
        // a selection:
        //
        if (rootPrefix == null) rootPrefix = defaultRootPrefix;
        // Last resort: the first listed root.
        if (rootPrefix == null && roots != null && roots.size() > 0)
            rootPrefix = roots.elementAt(0);

        //
        // And if we still don't have one...(!?):
        //
        if (initial == null) initial = rootPrefix;

        //
        // Not kosher, unfortunately:
        //
        if (! initial.startsWith(rootPrefix)) initial = rootPrefix;


        //==========================================================
        // Now let's actually do the ui building....
        //==========================================================

        JPanel mbox = new JPanel();
        mbox.setLayout(new BoxLayout(mbox, BoxLayout.Y_AXIS));

        //
        // First, if we have any displayable messages, we place them
        // at the top so people can know what they're supposed to do:
        //
        if (msg == null)
        {
            msg = new String[] { "Please select the desired directory from the list below:" };
        }

        for (int i = 0; i < msg.length; i++)
        {
            // A null line becomes a single space so its label keeps its height and acts as a blank
            // line.
            if (msg[i] == null) msg[i] = " ";

            BoxAdapter ba = new BoxAdapter();
            ba.add( new JLabel(msg[i], SwingConstants.CENTER) );
            ba.setStretchHorizontal(true);
            mbox.add(ba);
        }

        //
        // Next, the "tool bar" across the top:
        //
        JToolBar tb = new JToolBar(SwingConstants.HORIZONTAL);
        tb.setFloatable(false);

        if (roots != null)
        {
            // Selecting an entry fires the "root" command, which actionPerformed handles by
            // rebuilding the tree at that root.
            combo = new JComboBox(roots);
            combo.setSelectedItem(rootPrefix);
            combo.setActionCommand("root");
            combo.addActionListener(this);

            // Capping the maximum size at the preferred size keeps the box from stretching across
            // the toolbar.
            combo.setMaximumSize(combo.getPreferredSize());
            combo.setAlignmentY(0.5f);

            tb.add(new JLabel("Drive:  "));
            tb.add(combo);
            tb.addSeparator();
        }

        // The glue pushes the following tool buttons to the right end.
        tb.add(Box.createHorizontalGlue());

        // The commands "home", "newf" and "cancel" are dispatched in actionPerformed. Only
        // "cancel" is forwarded to this panel's own listeners.
        ToolBarUtils.addTool(tb, "Home",       "amber3/home.gif",
                                 "Home",       "home", this);

        ToolBarUtils.addTool(tb, "New Folder", "amber3/NewFolder.gif",
                                 "New Folder", "newf", this);

        tb.addSeparator();

        ToolBarUtils.addTool(tb, "Cancel",     "amber3/close.gif",
                                 "Cancel dialog", "cancel", this);

        BoxAdapter ba = new BoxAdapter();
        ba.add(tb);
        ba.setStretchHorizontal(true);
        mbox.add(ba);


        //
        // The text field at the bottom indicating the currently
        // selected directory, and the miniature scrollpane to go
        // with it:
        //
        dirField = new JLabel( (initial == null ? " " : initial) );

        // The horizontal bar is always shown so a long path scrolls instead of widening the
        // dialog.
        JScrollPane sp1 = new JScrollPane(dirField,
                                          JScrollPane.VERTICAL_SCROLLBAR_NEVER,
                                          JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        JViewport vp = new JViewport();
        vp.setView( new JLabel("Directory: ") );
        sp1.setRowHeader(vp);

        //==============================================================
        // Now we actually have to build up the main part of the tree:
        //============================================================== 
        root = createNewNode(null, rootPrefix);

        treeModel = new DefaultTreeModel(root);
        tree = new JTree(treeModel);

        tree.putClientProperty("JTree.lineStyle", "Angled");
        
        // Single selection ties dirField, and so getSelection(), to exactly one directory.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addTreeSelectionListener(
            new TreeSelectionListener()
            {
                public void valueChanged(TreeSelectionEvent e)
                {
                    DefaultMutableTreeNode node =
                        (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();

                    // The node is null when the selection is cleared; dirField then keeps the
                    // previous path.
                    if (node == null) return;

                    dirField.setText( getPathName( node ));
                }
            }
        );



        //---------------------------------------------------------------
        // We define a custom "cell renderer" for the elements of the
        // tree so that we have some icons that at least look a *little*
        // like directory icons:
        //
        tree.setCellRenderer(
            new DefaultTreeCellRenderer() 
            {
                private Icon openIcon =
                    Utils.loadImageIcon(OPEN_ICON);
                private Icon closedIcon =
                    Utils.loadImageIcon(CLOSED_ICON);

                public Component getTreeCellRendererComponent(
                    JTree tree, Object value,
                    boolean sel, boolean expanded, boolean leaf,
                    int row, boolean hasFocus)
                {
                    super.getTreeCellRendererComponent(tree, 
                                                       value, sel,
                                                       expanded, 
                                                       leaf, row,
                                                       hasFocus);
                    // The closed icon is used only for collapsed nodes with children. Every
                    // unexplored directory carries a dummy child, so it shows closed until opened.
                    setIcon( (! expanded && ! leaf) ? closedIcon : openIcon );
                    return this;
                }
            } );
        //-----------------------------------------------------------------

        tree.addTreeExpansionListener(
            new TreeExpansionListener()
            {
                public void treeExpanded(TreeExpansionEvent e)
                {
                }

                public void treeCollapsed(TreeExpansionEvent e)
                {
                    // On collapse the children are discarded and a single dummy is put back, so
                    // the next expansion lists the directory again and picks up changes on disk.
                    if (expansionLocked) return;

                    DefaultMutableTreeNode node =
                        (DefaultMutableTreeNode) e.getPath().getLastPathComponent(); 
                    node.removeAllChildren();
                    node.add(new DefaultMutableTreeNode( new FileNode() ));
                }
            } );

        tree.addTreeWillExpandListener(
            new TreeWillExpandListener()
            {
                public void treeWillExpand(TreeExpansionEvent event)
                {
                    // Filling the node before it opens means the tree already shows the real
                    // children when it is drawn expanded.
                    if (expansionLocked) return;

                    DefaultMutableTreeNode node =
                        (DefaultMutableTreeNode) event.getPath().getLastPathComponent();

                    populateNode(node);
                }

                public void treeWillCollapse(TreeExpansionEvent event)
                {
                }
            } );


        JScrollPane sp = new JScrollPane(tree);

        //
        // If we have a starting directory, we have to fill in the
        // directory tree up to the desired point.
        //
        if (initial != null)
        {
            // Expands to and selects the starting directory. This runs under expansionLocked, so
            // the listeners don't relist what it fills in.
            populateToDirectory(initial);
        }

        //
        // Finally, let's build up the final layout:
        //
        setLayout(new BorderLayout());
        add(mbox, BorderLayout.NORTH);
        add(sp,   BorderLayout.CENTER);
        add(sp1,  BorderLayout.SOUTH);
    }



   /*---------------------------------------------------------------*\
                             Tree Methods 
   \*---------------------------------------------------------------*/

    public Component getComponent()
    {
        return this;
    }


   /*---------------------------------------------------------------*\
                             Tree Methods 
   \*---------------------------------------------------------------*/

    /**
    * Creates a new tree node from a parent and a directory (as a string).
    * @param parent A file name that names the current file's parent, or
    *    <code>null</code> in the case of the root directory itself.
    * @param name A file name that represents the current file itself.
    * @return An new tree node built to contain these elements.
    */
    protected DefaultMutableTreeNode createNewNode(String parent,
                                                   String name)
    {
        //
        // Create the node from the FileNode object passed as an argument:
        //
        DefaultMutableTreeNode n = new DefaultMutableTreeNode(new FileNode(parent, name));

        //
        // The node initially has one child (a "dummy" node):
        //
        n.add(new DefaultMutableTreeNode( new FileNode() ));

        return n;
    }


    /**
    * Finds the name of the path associated with a dialog tree node.
    * @param The dialog node to be queried.
    * @return A <code>String</code> which represents the path for the
    * current node.
    */
    public String getPathName(DefaultMutableTreeNode n)
    {
        //
        // The name is an instance of the inner class <code>FileNode</code>
        // which in fact carries the full path information:
        //
        FileNode f = (FileNode) n.getUserObject();
        // Returns the full path, not the display name. A dummy node gives null.
        return f.getPath();
    }


    /**
    * Responds to a request to expand a <code>DirTree</code> node which did
    * not have any children yet. This method is called whenever the user
    * expands a tree node.
    * @param n The node to be expanded.
    */
    public void populateNode(DefaultMutableTreeNode n)
    {
        // (1) Determine which directory we need to fill in:
        String parent = getPathName(n);

        // (2) Get rid of the children (if any):
        n.removeAllChildren();

        // This path is the same string as parent above. It is also the prefix from which each
        // child's path is built.
        File f = new File (getPathName(n));

        if (f.exists() && f.isDirectory()) 
        {
            // list() returns null when the directory can't be read. The node is then left without
            // children and is redrawn as a leaf.
            String [] ls = f.list();
            if (ls == null)
            {
                // Damned permissions....
                treeModel.nodeStructureChanged(n);
                return;
            }

            // Names are sorted before filtering, so child nodes are added in sorted order.
            QuickSort.sort(ls);

            // Populate the node with actual directories that exist
            // underneath this one:
            for (int i = 0; i < ls.length; i++)
            {
                File child = new File(f, ls[i]);
                // Plain files are skipped. Each directory gets a node with its own dummy child, so
                // it looks expandable.
                if (child.isDirectory()) 
                {
                    DefaultMutableTreeNode n1 = createNewNode(parent, child.getName());
                    n.add(n1);
                    n1.setAllowsChildren(true);
                }
            }

            // Needed after editing nodes directly; without it the JTree keeps showing the old
            // children.
            treeModel.nodeStructureChanged(n);
        } 
        else 
        {
            // The current node points to a non-existent directory:
            treeModel.nodeStructureChanged(n);
        }
    }
    


    /**
     * Returns the first direct child whose display name equals name exactly, with case counted, or
     * null when there is none. Callers list parent first, so no dummy child is compared.
     */
    public DefaultMutableTreeNode findNode(DefaultMutableTreeNode parent, String name)
    {
        //
        // Iterate through the children (in alphabetical order) looking
        // for the one we want:
        //
        for (Enumeration e = parent.children(); e.hasMoreElements(); )
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            FileNode f = (FileNode) node.getUserObject();

            if (f.getFile().equals(name)) return node;
        }

        return null;
    }



    /**
    * Expands directories in the tree to show the specified
    * directory name <code>name</code>. The directory name <b>must</b>
    * be specified in canonical form!
    */
    public void populateToDirectory(String name)
    {
        int pos;
        String dir;

        // Locking stops treeWillExpand from relisting nodes during the expandPath and selection
        // calls below.
        expansionLocked = true;

        if (! name.startsWith(rootPrefix) ) ;

        //
        // The name is expected to start with the name of the
        // root prefix:
        //
        DefaultMutableTreeNode child = null;  

        // For example, root "/" and name "/usr/local" leave "usr/local", which is walked as "usr"
        // then "local". Root "C:\" and "C:\Work\src" leave "Work\src".
        String cname = name.substring(rootPrefix.length());

        //==========================================================
        // Now "populate", one after the other, the components of
        // the directory name:
        //==========================================================
        DefaultMutableTreeNode parent = root;
        pos = 0;

        dir = null;

        //
        // The <code>cname</code> variable holds the name of the directory
        // starting at the current node (the root, initially).  We subdivide
        // it by finding the next separator, and extracting the next-level
        // directory name:
        //
        populateNode(parent);

        // The root is listed first. Each pass finds one segment among the current node's children
        // and lists that child. An unmatched segment makes parent null, ending the loop with
        // nothing selected.
        while (parent != null && cname.length() > 0)
        {
            pos = cname.indexOf(File.separator);
            if (pos == -1)
            {
                dir = cname;
                cname = "";
            }
            else
            {
                dir   = cname.substring(0, pos);
                cname = cname.substring(pos+1);
            }

            parent = findNode(parent, dir);
            if (parent != null) populateNode(parent);
        }

        //
        // OK-- at this point we've reached the desired destination:
        //
        if (parent != null) 
        {
            //-------------------------------------------------------
            // The following incantation shows both the root node
            // and the selected node:
            //
            TreePath tp = new TreePath(parent.getPath());
            // The root is shown, the target is expanded and scrolled into view, then selected. The
            // selection listener copies its path into dirField.
            tree.setRootVisible(true);
            tree.setScrollsOnExpand(true);
            tree.expandPath(tp);
            tree.scrollPathToVisible(tp);
            tree.setSelectionPath(tp);
            tree.treeDidChange();
            //-------------------------------------------------------
        }

        // Unlocked only after all programmatic expansion and selection is done.
        expansionLocked = false;
    }



    /**
     * Replaces the tree with one rooted at r, lists its top level and selects it. Unlike the
     * "root" command, it also updates the combo box.
     */
    private void newRoot(String r)
    {
        rootPrefix = r;
        root.removeAllChildren();

        root = createNewNode(null, rootPrefix);
        populateNode(root);
        // setRoot installs the new root node; the old one is emptied above.
        treeModel.setRoot(root);
        treeModel.nodeStructureChanged(root);

        expansionLocked = true;
        // The selection is made under the lock so the listeners don't act on the freshly built
        // root.
        tree.setSelectionPath(new TreePath(root));
	expansionLocked = false;

        dirField.setText(r);
        combo.setSelectedItem(r);
    }


    /**
     * Returns the first root in list order that name starts with, with case counted, or null if
     * none matches.
     */
    private String findRootOf(String name)
    {
        //
        // We need to find the root that this path represents so
        // we can re-root the tree at that point:
        //
        for (Iterator iter = roots.iterator(); iter.hasNext(); )
        {
            String root = iter.next().toString();
            if (name.startsWith(root)) return root;
        }

        return null; // Shouldn't happen
    }





   /*---------------------------------------------------------------*\
                             Action Methods 
   \*---------------------------------------------------------------*/

    public void actionPerformed(ActionEvent e)
    {
        // "root" comes from the combo box; "home", "newf" and "cancel" come from the toolbar. Any
        // other command is ignored.
        String cmd = e.getActionCommand();

        if (cmd.equals("root"))
        {
            // Same steps as newRoot, except the combo box isn't set, because it is the source of
            // this event.
            rootPrefix = (String) combo.getSelectedItem();

            root.removeAllChildren();

            root = createNewNode(null, rootPrefix);
            populateNode(root);
            treeModel.setRoot(root);
            treeModel.nodeStructureChanged(root);

            expansionLocked = true;
            tree.setSelectionPath(new TreePath(root));
		expansionLocked = false;

            dirField.setText(rootPrefix);
            return;
        }

	if (cmd.equals("cancel"))
	{
            //
            // Pass the actions along--
            //
            fireActionPerformed(e);
            return;
	}

	if (cmd.equals("newf"))
	{
            //
            // Create a new directory in the currently
            // selected location:
            //
            newFolder();
            return;
	}

	if (cmd.equals("home"))
	{
            homeFolder();
            return;
	}
    }


    /**
     * Re-roots only when user.home lies under a different root than the current one, then expands
     * to user.home. The property value is passed as is, without being canonicalized.
     */
    private void homeFolder()
    {
	String home = System.getProperty("user.home");
        String hRoot = findRootOf(home);

        if (! hRoot.equals(rootPrefix) )
        {
            newRoot(hRoot);
	}

        // And now we can expand to the desired point:
        populateToDirectory(System.getProperty("user.home"));
    }


    private void newFolder()
    {
        String folder =
            JOptionPane.showInputDialog(
                this, "Enter the name of the folder you wish to create:");

        // A null result means the input dialog was cancelled.
        if (folder == null) return;

        // The folder is created inside the directory shown in dirField, which is the current
        // selection.
        File parent = new File( dirField.getText() );
        File newf = new File(parent, folder);

        if (newf.exists())
        {
            Utils.showWarningMessage(this,
                "Sorry, that file name already exists.");
            return;
        }

        if (! newf.mkdir())
        {
            Utils.showWarningMessage(this,
                "Unable to create that folder.");
            return;
        }

        //
        // Try to expand the tree at the new point:
        //
        try
        {
            // Expanding to the canonical path selects the new folder, which also updates dirField.
            populateToDirectory( newf.getCanonicalPath() );
        }
        catch (IOException e)
        {
            Utils.showWarningMessage(this,
                "Unable to create that folder.");

            return;
        }
    }


   /*---------------------------------------------------------------*\
                             Inner Classes
   \*---------------------------------------------------------------*/

    /**
    * FileNode is contained as a user object in each node of
    * the dialog tree.  It is similar to a File object, carrying
    * only the display name and the full path of the directory.
    */
    class FileNode
    {
        /**
        * The display name for the current file.
        */
        private String file = null;

        /**
        * The full canonical path to this file or directory.
        */
        private String path = null;

        /**
        * The default constructor represents a "dummy" node.
        */
        public FileNode()
        {
            init(null, null);
        }

        /**
        * Creates a new <code>FileNode</code> from a parent prefix
        * and a file name (without that same prefix).
        * @param parent The parent prefix of this file, which may
        * be null for the root.
        * @param file The file name itself (which is also the display
        * name used for the tree itself).
        */
        public FileNode(String parent, String file)
        {
            init(parent, file);
        }

        /**
         * For example, parent "/" (the root prefix) and "usr" give "/usr", while parent "/usr" and
         * "local" give "/usr/local". No separator is added after the root prefix, since roots such
         * as "/" or "C:\" already end in one. The check uses rootPrefix as it is when the node is
         * built.
         */
        private void init(String parent, String file)
        {
            this.file = file;

            if (parent == null)
            {
                path = file;
            }
            else
            {
                StringBuffer buf = new StringBuffer(200);
                buf.append(parent);

                if (! parent.equals(DirTree.this.rootPrefix))
                    buf.append( File.separator );

                buf.append(file);

                path = buf.toString();
            }
        }

        /**
        * Indicates whether the current <code>FileNode</code>
        * is a "dummy" node(the starting condition for a node).
        * @return <code>true</code> if <code>file</code> is null
        * (indicating a dummy node); <code>false</code> if not.
        */
        public final boolean isDummy()
        {
            return (file == null);
        }

        /**
        * @return A <code>String</code> representing the display name
        * for this node, such as "foo" (rather than the full path name of
        * "/usr/users/foo").
        */
        public final String toString()
        {
            // JTree shows this text, so each node displays its short name.
            return file;
        }

        /**
        * Returns the simple (unqualified) name associated with this file
        * represented by this node.
        * @return A <code>String</code> which contains the short form of
        * the directory represented by this node.
        */
        public final String getFile()
        {
            return file;
        }

        /**
        * Returns the name of the directory represented by this node,
        * in fully qualified form.
        * @return A <code>String</code> containing the full path name for
        * this file.
        */
        public final String getPath()
        {
            return path;
        }
    }




   /*---------------------------------------------------------------*\
                      ActionMaker Methods 
   \*---------------------------------------------------------------*/

    /**
    * Returns the name of the directory which is currently selected
    * by this search panel.
    * @return A directory name (as a canonical file path).
    */
    public final String getSelection()
    {
        // Reflects the last selected node, or the starting directory if nothing has been selected.
        return dirField.getText();
    }

    /**
    * Returns the java.io.File object which is currently selected
    * by this search panel.
    * @return A File representing the current selection.
    */
    public final File getSelectionFile()
    {
        return (new File( dirField.getText() ));
    }



   /*---------------------------------------------------------------*\
                           EventListener Methods
   \*---------------------------------------------------------------*/

   /**
   * Add an ActionListener to this panel. It will be informed
   * of the actions passed along by this panel.
   * @param l The <code>ActionListener</code> to be added to the
   * list of listeners for this object.
   */
   public void addActionListener(ActionListener l)
   {
      listenerList.add(ActionListener.class, l);
   }

   /**
   * Removes an <code>ActionListener</code> from this object's
   * current list of <code>ActionListener</code>'s.
   * @param l The <code>ActionListener</code> which is to be removed
   * from this object's list of listeners.
   */
   public void removeActionListener(ActionListener l)
   {
      listenerList.remove(ActionListener.class, l);
   }

   /**
   * Fires an action event to all registered listeners.
   * @param e The <code>ActionEvent</code> to be fired off to
   * all listeners currently registered with this object.
   */
   public void fireActionPerformed(ActionEvent e)
   {
      Object[] listeners = listenerList.getListenerList();

      // The listener list holds (class, listener) pairs. Walking them backwards notifies the most
      // recently added listener first.
      for (int i = listeners.length - 2; i >= 0; i -= 2)
      {
         if (listeners[i] == ActionListener.class)
            ((ActionListener)listeners[i + 1]).actionPerformed(e);
      }
   }



   /*---------------------------------------------------------------*\
                         Method for Application Behavior
   \*---------------------------------------------------------------*/
    
    public static File showDirTreeDialog(Component parent, String title,
                                         String[] msg, String initial)
    {
        // Returns the selected directory only when the dialog ends with "ok". Any other result,
        // including cancel, gives null.
        DirTree dtree = new DirTree(msg, initial);
        ModalDialog d = new ModalDialog( Utils.getWindowParent(parent),
                                         title, dtree );
        String cmd = d.show();

        if (cmd != null && cmd.equals("ok")) return dtree.getSelectionFile();
        return null;
    }


   /*---------------------------------------------------------------*\
                                Demo 
   \*---------------------------------------------------------------*/

    public static void main(String[] args)
    {
        //==========================================================
        // Attempt to create native window decorations for the
        // window ....
        //==========================================================
        if (args.length > 0)
        {
            try 
            {
                // Any argument switches to the system look and feel. If that fails, the default
                // stays.
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            }
            catch (Exception e) { }
        }

        File dir = DirTree.showDirTreeDialog(null, "DirTree Demo", null, null);

        try
        {
            System.out.println( (dir == null) ? "<nothing>" : dir.getCanonicalPath() );
        }
        catch (Exception e)
        {
            System.out.println( e.toString() );
            e.printStackTrace();
        }

        // Exits explicitly so the Swing event thread doesn't keep the JVM running.
        System.exit(0);
    }
}
