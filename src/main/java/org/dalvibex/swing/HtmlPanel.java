package org.dalvibex.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.EventObject;
import java.util.Stack;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

public class HtmlPanel
    extends JPanel
    implements HyperlinkListener, ActionListener {

    private JScrollPane scroller = null;
    private JEditorPane html;

	// stack of EventObjects.  On startup, only has a single ActionEvent value
    private Stack urls = new Stack();

    private JToolBar tb = new JToolBar();
    private JButton prev = null;
    private JButton contents = null;
    private JButton close = null;

    /**
     * The status label is static, so every HtmlPanel shares it and setLabel reaches all of them;
     * the static block below replaces this first instance with a bordered one.
     */
    private static JLabel label = new JLabel(" ", SwingConstants.LEFT);

    static {
	label = new JLabel(" ", SwingConstants.LEFT);
	label.setBorder(new CompoundBorder(new EmptyBorder(2, 2, 2 , 2),
					   new SoftBevelBorder(BevelBorder.LOWERED)));
    }

    public HtmlPanel(String fname) {
	setLayout(new BorderLayout());
	getAccessibleContext().setAccessibleName("HTML panel");
	getAccessibleContext().setAccessibleDescription("A panel for viewing HTML documents, and following their links");

	prev = ToolBarUtils.addTool(tb, "Previous page", "amber3/Left.gif", "Back", "back", this);
	contents = ToolBarUtils.addTool(tb, "Table of contents", "amber3/Help2.gif", "Contents", "contents", this);

	tb.addSeparator();
	close = ToolBarUtils.addTool(tb, "Close window", "amber3/close.gif", "Close", "close", this);
	add(tb,BorderLayout.NORTH);

	add(label,BorderLayout.SOUTH);
	ToolBarUtils.addToolBar(tb);

	// Preferred size is two thirds of the screen in each direction, e.g. a 1920x1080 screen gives
	// 1280x720.
	Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
	d.width = d.width * 2 / 3;
        d.height = d.height * 2 / 3;
	setPreferredSize(d);
	setHTML(fname);
	// scroller is created inside setHTML, so it can only be added after that call.
	add(scroller,BorderLayout.CENTER);
	html.requestFocus();
    }

    /**
     * Builds a "file:" URL from fname and makes a new editor pane on every call; on later calls
     * the pane is swapped into the existing scroller's viewport. Load failures go to the Catcher
     * dialog. The reset event is pushed after loading so Back can return here.
     */
    private void setHTML(String fname) {
	try {
	    URL url = null;
            String prefix = "file:";
            url = new URL(prefix + fname);

	    PatchedHTMLEditorKit.registerMe();

	    html = new JEditorPane();
	    html.setEditable(false);
	    html.addHyperlinkListener(this);
	    html.setContentType("text/html");
	    if (scroller == null) {
		scroller = new JScrollPane(html);
	    } else {
		JViewport vp = scroller.getViewport();
		vp.setView(html);
	    }
	    html.setPage(url);
	    urls.push(new ActionEvent(html,0,"reset " + fname));
	} catch (Exception e) {
	    Catcher.getInstance().showDialog(e);
        }

	html.addKeyListener(new KeyAdapter() {
		public void keyPressed(KeyEvent e) {
		    // Alt+Left clicks Back, and Alt+C or Alt+W clicks Close; F1 clicks Contents with no
		    // modifier needed. Clicking the buttons routes each key through actionPerformed.
		    if ((e.getModifiers() & InputEvent.ALT_MASK) != 0) {
			// Different alt keys we can use
			if (e.getKeyCode() == KeyEvent.VK_LEFT) {
			    prev.doClick();
			    e.consume();
			    return;
			} else if ((e.getKeyCode() == KeyEvent.VK_C) || (e.getKeyCode() == KeyEvent.VK_W)) {
			    close.doClick();
			    e.consume();
			    return;
			}
		    }

		    // Key codes that aren't dependent on alt!
		    if (e.getKeyCode() == KeyEvent.VK_F1) {
			contents.doClick();
			e.consume();
			return;
		    }
		}
	    });

	setButtons();
	html.requestFocus();
    }

    public void reset(String fname) {
	setHTML(fname);
    }

    public static void setLabel(String msg) {
	label.setText(msg);
    }

    public void hyperlinkUpdate(HyperlinkEvent e) {
	HyperlinkEvent.EventType type = e.getEventType();
	// An activated link is pushed only after the page loads without throwing, so a failed link
	// leaves the history as it was. Frame links are handled by the document itself rather than by
	// replacing the page.
	if (type == HyperlinkEvent.EventType.ACTIVATED) {
            JEditorPane pane = (JEditorPane) e.getSource();
	    label.setText(" ");
            if (e instanceof HTMLFrameHyperlinkEvent) {
		HTMLFrameHyperlinkEvent  evt = (HTMLFrameHyperlinkEvent)e;
		HTMLDocument doc = (HTMLDocument)pane.getDocument();
		doc.processHTMLFrameHyperlinkEvent(evt);
		urls.push(evt);
		setButtons();
	    } else {
		try {
		    pane.setPage(e.getURL());
		    urls.push(e);
		    setButtons();
		} catch (Throwable t) {
		    Catcher.getInstance().showDialog(t);
		}
            }
	} else if (type == HyperlinkEvent.EventType.ENTERED) {
	    label.setText(e.getURL().toString());
	} else if (type == HyperlinkEvent.EventType.EXITED) {
	    label.setText(" ");
	} else {
	    label.setText(type.toString());
	}
    }

    private void setButtons() {
	prev.setEnabled(urls.size() > 1);
	contents.setEnabled(urls.size() > 1);
    }

    private void goBack() {
	if (urls.empty()) {
	    setButtons();
	    return;
	}
	// The top entry is the page now shown and the one beneath it is the page to return to; with a
	// single entry, that entry is replayed, reloading the first page. Replaying pushes the event
	// back, e.g. [reset, A, B] becomes [reset] after popping B and A, then [reset, A] once A is
	// replayed.
	EventObject e = (EventObject)urls.pop();
	if (!urls.empty()) {
	    e = (EventObject)urls.pop();
	}
	setButtons();
	if (e instanceof ActionEvent) {
	    actionPerformed((ActionEvent)e);
	} else if (e instanceof HyperlinkEvent) {
	    hyperlinkUpdate((HyperlinkEvent)e);
	} else {
	    System.out.println("Unexpected event in stack: " + e);
	}
    }

    public void actionPerformed(ActionEvent e) {
	String cmd = e.getActionCommand();
	if (cmd.equals("back")) {
	    goBack();
	    return;
	} else if (cmd.equals("contents")) {
	    // Dropping all but the bottom entry makes goBack replay the initial reset event, reloading
	    // the first page and leaving one entry.
	    while (urls.size() > 1) {
		urls.pop();
	    }
	    goBack();
	    return;
	} else if (cmd.startsWith("reset ")) {
	    // 6 is the length of the "reset " prefix, leaving just the file name.
	    String fname = cmd.substring(6);
	    reset(fname);
	    return;
	} else if (cmd.equals("close")) {
	    Window w = Utils.getWindowParent(this);
	    w.dispose();
	    return;
	}

	System.out.println("Unexpected HTML Command: " + cmd);
    }

    public static void main(String[] args) {
	if (args.length == 1) {
	    JFrame f = new JFrame("HTML Panel Demo");
	    f.setContentPane(new HtmlPanel(args[0]));
	    f.addWindowListener(new WindowAdapter() {
		    public void windowClosing(WindowEvent e) {
			System.exit(0);
		    }
		});
	    f.pack();
	    f.show();
	} else {
	    System.out.println("No file name entered on command line");
	    System.exit(0);
	}
    }

}
