/*
 * Runs a multi-step wizard in a JFrame or a modal, ownerless JDialog, showing one WizardProxy pane
 * at a time in a CardLayout keyed by the proxy's index in the list. Proxies are added first;
 * showWizard then builds the panels, buttons and cards and shows the window, and the layout fields
 * stay null until it runs. Navigation skips proxies that are not enabled. doNext and doFinish run
 * the current proxy's checkValues before moving on, and doCancel reverts the enabled proxies.
 * Subclasses can override finished, localCancel, doHelp, isHelpAllowed and addOtherButtons; the
 * property map lets panes share values.
 */
package org.dalvibex.swing;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.border.BevelBorder;

import net.miginfocom.swing.MigLayout;

import org.dalvibex.util.UserInputWarning;

public class Wizard 
{
    private JFrame frame = null;
    private JDialog dialog = null;
    /**
     * Whichever of frame or dialog is in use; the other one stays null.
     */
    private Window currWin = null;

    private JLabel titleLabel = new JLabel (" ", JLabel.CENTER);
    /**
     * Values shared between panes; hasProperty treats a key mapped to null the same as a missing
     * key.
     */
    private Map<String, Object> props = new HashMap<String, Object>();

    private boolean useFrame = false;

    private List<WizardProxy> proxies = null;
    private Map<String,WizardProxy> titleMap = new HashMap<String, WizardProxy>();

    private JPanel mainPanel, imagePanel, emptyPanel;
    private CardLayout wLayout;
    private JPanel wizardPane;

    private JButton previous = new JButton("< Back");
    private JButton next = new JButton("Next >");
    private JButton finish = new JButton("Finish");
    private JButton cancel = new JButton("Cancel");
    private JButton help = new JButton("Help");

    /**
     * Index in proxies of the pane on screen; String.valueOf of it is also that pane's card key.
     */
    private int currPane = 0;

    public Wizard(String title) {
        this(title, false);
    }

    public Window getWizardWindow () {
        return currWin;
    }

    public Map<String, Object> getProps() {
        return props;
    }

    public boolean hasProperty(String name) {
        return props.get(name) != null;
    }

    public Object getProperty(String name) {
        return props.get(name);
    }

    /**
     * A missing or null property makes this throw NullPointerException.
     */
    public String getStringProperty(String name) {
        return getProperty(name).toString();
    }

    public void setProperty(String name, Object value) {
        props.put(name, value);
    }

    public boolean getBooleanProperty(String name) {
        // Unboxing throws NullPointerException for a missing property and ClassCastException for a
        // non-Boolean value.
        return (Boolean) getProperty(name);
    }

    /**
     * if useFrame is true a JFrame is used for the display
     * otherwise a JDialog (with no parent) is used.
     */
    public Wizard(String title, boolean useFrame) {
        this.useFrame = useFrame;
        if (useFrame) {
            currWin = frame = new JFrame (title);
            // The close box goes through the windowClosing handler to doCancel, which localCancel
            // can veto.
            frame.setDefaultCloseOperation (JFrame.DO_NOTHING_ON_CLOSE);
        }
        else {
            // Modal, so setVisible(true) in showWizard blocks until the wizard hides the dialog.
            dialog = new JDialog ((JFrame)null, title);
            dialog.setModal(true);
            dialog.setDefaultCloseOperation (JDialog.DO_NOTHING_ON_CLOSE);
            currWin = dialog;
        }

        currWin.setVisible (false);

        currWin.addWindowListener(new WindowAdapter() {
                    public void windowClosing (WindowEvent e) {
                        doCancel();
                    }
                });

        proxies = new ArrayList<WizardProxy>();
    }

    public Wizard () {
        this("Wizard");
    }


    /**
     * Needs showWizard to have created wizardPane first.
     */
    protected void addNewPane (Component c, String key) {
        wizardPane.add(c, key);
    }

    protected void showPane (String key) {
        wLayout.show(wizardPane, key);
    }


    /**
     * Revert the values of all the proxies
     */
    public void revertAll () {
        // Reverts every proxy, enabled or not, unlike doCancel, which reverts only the enabled
        // ones.
        for (int i = proxies.size() - 1; i >= 0; i--) {
            WizardProxy wp = getProxy(i);
            wp.revertValues();
        }
    }


    public void showWizard () {

        mainPanel = new JPanel(new MigLayout("fillx", "", ""));
    	
        wizardPane = new JPanel (wLayout = new CardLayout());
        
        // Card keys are list indexes, matching the keys that showWizardPane shows, so proxies
        // added or inserted after this call get no card.
        for (int i = proxies.size() - 1; i >= 0; i--) {
            // construct the key name
            String key = String.valueOf (i);
            
            WizardProxy wp = getProxy(i);

            JPanel p = null;
            wizardPane.add(wp.getComponent(), key);
            
            // the proxy will already have created the panel, we just need to tell it to revert the values
            wp.revertValues ();
        }
          
        
        wizardPane.setBorder (BorderFactory.createBevelBorder(BevelBorder.RAISED));
        previous.addActionListener (new ActionListener () { 
                public void actionPerformed (ActionEvent e) { doPrevious();}});
        next.addActionListener (new ActionListener() { 
                public void actionPerformed (ActionEvent e) {doNext();}});
        finish.addActionListener (new ActionListener () {
                public void actionPerformed (ActionEvent e) {doFinish();}});
        cancel.addActionListener (new ActionListener () {
                public void actionPerformed (ActionEvent e) {doCancel();}});
        help.addActionListener (new ActionListener () {
                public void actionPerformed (ActionEvent e) {doHelp();}});

        currPane = 0; // the first one
        
        mainPanel.add(titleLabel, "span, align center, shp 0, wrap");
        mainPanel.add(wizardPane, "growx, align 50% 50%, shp 100, wrap");

        JPanel buttonPanel = new JPanel(new MigLayout("", "", ""));
            
        // the buttons go directly into the main panel
        mainPanel.add(previous, "span, split, growx 100, sg x, tag back, shp 0");
        mainPanel.add(next, "tag next, sg x, shp 0");
        mainPanel.add(cancel, "tag cancel, sg x, shp 0");
        mainPanel.add(finish, "tag ok, sg x, shp 0");
        mainPanel.add(help, "tag help, sg x, shp 0");

        addOtherButtons (mainPanel);
        
        // Each proxy gets a chance to adjust the card panel once all cards and buttons are in
        // place.
        for (int i=proxies.size() - 1; i >= 0; i--){
            WizardProxy wp = getProxy (i);
            wp.reformatPanel (wizardPane);
        }
        
        if (useFrame)
            frame.setContentPane (mainPanel);
        else
            dialog.setContentPane (mainPanel);

        // we have to iterate over all the proxies to find out which is the
        // first enabled pane
        currPane = 0; // the panes are zero based
        
        if (proxies.size() == 0)
            throw new Error ("No proxies defined for this wizard!");
        
        // the first pane should be displayed, so lets give it a look
        if (!getProxy(currPane).isEnabled())
            currPane = nextPane (currPane);

        if (currPane < 0)
            throw new Error ("No panes defined for this wizard!");
 
        // forward is true so that the first pane's reinit runs before it is shown.
        showWizardPane (currPane, true);
        
        if (useFrame)
            frame.pack ();
        else
            dialog.pack ();
        
        Utils.fixWindow (currWin);
        Utils.centerWindow (currWin);

        // For the dialog variant this call blocks until doFinish or doCancel hides the window.
        currWin.setVisible (true);
    }


    public JPanel getMainPanel () {
        return mainPanel;
    }


    /**
     * Positional lookup used for navigation; an index out of range throws.
     */
    private final WizardProxy getProxy (int index) {
        return proxies.get (index);
    }


    /**
     * Retrieve the wizard proxy by name.
     */
    public final WizardProxy getProxy (String title) {
        // If two proxies share a title, the one added last is returned.
        return titleMap.get(title);
    }


    public final void addProxy (WizardProxy proxy) {
        proxies.add (proxy);
        titleMap.put (proxy.getTitle(), proxy);
    }

    /**
     * Inserting shifts the indexes of later proxies, and with them their card keys.
     */
    public final void addProxy (int index, WizardProxy proxy) {
        proxies.add (index, proxy);
        titleMap.put (proxy.getTitle (), proxy);
    }


    /**
     * Visibility comes from the enabled neighbours, and enabled state from the current proxy's
     * permissions. On pane 2 of panes 0 to 4, with 3 and 4 disabled, Next is hidden and Finish is
     * shown even when mayFinish is false.
     */
    public void resetButtons () {
        // check if we even have proxies.
        if (proxies.size() == 0) return;

        // get the current pane
        WizardProxy proxy = getProxy (currPane);

        previous.setVisible (hasPreviousPane (currPane));
        next.setVisible (hasNextPane (currPane));
        cancel.setVisible (true);
        help.setVisible (true);
        finish.setVisible (!hasNextPane (currPane) || proxy.mayFinish());

        previous.setEnabled (proxy.isPreviousAllowed());
        next.setEnabled (proxy.isNextAllowed());
        finish.setEnabled (proxy.isFinishAllowed());
        cancel.setEnabled (proxy.isCancelAllowed());
        help.setEnabled (isHelpAllowed());

        // Runs after visibility and enabled state are set, because setDefaultButton reads both.
        setDefaultButton ();
    }


    protected void unsetAllButtons () {
        previous.setVisible (false);
        next.setVisible (false);
        cancel.setVisible (false);
        finish.setVisible (false);
        // Help stays visible only when the subclass allows it.
        help.setVisible (isHelpAllowed());
        setDefaultButton ();
    }



    /**
     * Scans backward for the nearest enabled proxy: from pos 3, with 2 disabled and 1 enabled, it
     * returns 1. It returns -1 when none is found.
     */
    private int prevousPane (int pos) {
        for (int i = pos - 1; i >= 0; i--) {
            if (getProxy(i).isEnabled()) return i;
        }
        return -1;
    }

    protected JRootPane getRootPane () {
        return useFrame 
            ? frame.getRootPane()
            : dialog.getRootPane();
    }


    /**
     * Enter triggers Next when it is usable, otherwise Finish, otherwise nothing.
     */
    protected void setDefaultButton () {
        if (next.isVisible() && next.isEnabled()) 
            getRootPane ().setDefaultButton (next);
        else if (finish.isVisible() && finish.isEnabled())
            getRootPane ().setDefaultButton (finish);
        else
            getRootPane().setDefaultButton(null);
    }

    /**
     * Forward counterpart of prevousPane; returns -1 when no later proxy is enabled.
     */
    private int nextPane (int pos) {
        int max = proxies.size();
        for (int i = pos + 1; i < max; i++) {
            if (getProxy(i).isEnabled()) return i;
        }
        return -1;
    }

    private boolean hasNextPane (int pos) {
        int next = nextPane (pos);
        return next >= 0;
    }


    /**
     * Return true if there is a previous pane
     */
    private boolean hasPreviousPane (int pos) {
        int prev = prevousPane(pos);
        return prev >= 0;
    }


    /**
     * Show the pane at the given index; when moving forward the proxy
     * is reinitialized first.
     */
    private void showWizardPane (int index, boolean forward) {
        // currPane is updated first because resetButtons reads it.
        currPane = index;
        WizardProxy proxy = getProxy (index);
        String key = String.valueOf(index);

        // reinit runs only when moving forward, so going back keeps the state the earlier pane was
        // left in.
        if (forward) proxy.reinit();

        wLayout.show(wizardPane, key);
        titleLabel.setText(proxy.getTitle());

        resetButtons();
        // showPanel is called last, after the card, title and buttons are updated.
        proxy.showPanel();
    }

    /**
     * Returns null when no proxy has this title.
     */
    public Object getProxyData (String title) {
        WizardProxy proxy = getProxy (title);
        if (proxy == null) return null;
        return proxy.getProxyData();
    }


    /**
     * Going back skips validation of the current pane.
     */
    public void doPrevious () {
        if (!hasPreviousPane(currPane)) return;

        showWizardPane (prevousPane (currPane), false);
    }

    /**
     * Moves on only when the proxy allows it, a later enabled pane exists and the current pane
     * passes checkValues.
     */
    public void doNext () {
        if (!getProxy(currPane).isNextAllowed()
            || !hasNextPane(currPane)) return;

        if (!validatePane()) return;

        // jump to the next visual pane, and reinit
        showWizardPane (nextPane(currPane), true);
    }


    /**
     * A UserInputWarning only shows its message. Any other exception also goes to the Catcher
     * dialog. Both cases return false, which keeps the user on the current pane.
     */
    private boolean validatePane () {
        // check the values of this pane.
        WizardProxy wp = getProxy(currPane);
        try {
            wp.checkValues();
            return true;
        }
        catch (UserInputWarning uiw) {
            Utils.showWarningMessage (uiw.toString());
            return false; 
        }
        catch (Exception e) {
            Catcher.getInstance().showDialog (e);
            Utils.showWarningMessage (e.toString());
            return false;
        }
    }

    public void doFinish () {
        int max = proxies.size();
        List problems = new ArrayList();

        // Only the current pane is checked here; earlier panes were checked as Next left them.
        if (!validatePane()) return;

        // The window is closed only if finished returns true; a subclass can return false to keep
        // it open.
        if (finished (false)) {
            getWizardWindow().dispose ();
            currWin.setVisible (false);
        }
    }

    public void doCancel () {
        // cancel not allowed if false is returned
        if (!localCancel()) return;

        int max = proxies.size();
        // Reverts only the enabled proxies, in list order, after localCancel has allowed the
        // cancel.
        for (int i = 0; i < max; i++) {
            WizardProxy wp = getProxy(i);
            if (wp.isEnabled())
                wp.revertValues ();
        }

        // The return value is ignored, so the window is hidden after cancel whatever finished
        // returns.
        finished (true);
        currWin.setVisible (false);
    }



    /**
     * Hook for subclasses; the Help button stays disabled unless isHelpAllowed is overridden to
     * return true.
     */
    public void doHelp () {
    }

    public boolean isHelpAllowed () { return false; }

    /**
     * By default shows a message and allows the window to close; cancelled tells a cancel apart
     * from a finish.
     */
    public boolean finished (boolean cancelled) {
        if (cancelled)
            Utils.showInfoMessage ("Wizard has cancelled");
        else
            Utils.showInfoMessage ("Wizard is complete");
        return true;
    }
  

    /**
     * Return false to prevent the wizard from being cancelled.
     */
    protected boolean localCancel() {
        return true;
    }
    
    /**
     * Called after the standard buttons are added to the main panel and before the proxies
     * reformat the card panel.
     */
    protected void addOtherButtons (JPanel p) {
    }
}
