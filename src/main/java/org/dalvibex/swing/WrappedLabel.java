/*
 * JLabel whose UI is a MultiLineLabelUI, so its text can span several lines; the UI gets a maximum
 * width in pixels, either given directly or derived from a character count. setMaximumWidth
 * replaces the UI object and lays the label out again. A watched component can drive that width:
 * setWatchComponent copies its preferred width once, and enableListener attaches a resize listener
 * that applies it again on each resize.
 */
package org.dalvibex.swing;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.dalvibex.text.StringUtils;
import org.dalvibex.util.ValueParser;

/* 
WrappedLabel is a multiline label
*/ 
public class WrappedLabel extends JLabel
{
	protected MultiLineLabelUI multiLineLabelUI;

	public WrappedLabel(String s) {
		super(s);
		setup(-1);
	}
	public WrappedLabel() {
		setup(-1);
	}
	public WrappedLabel(Icon image){
		super(image);
		setup(-1);
	}
	public WrappedLabel(Icon image, int horizontalAlignment){
		super(image, horizontalAlignment);
		setup(-1);
	}
	public WrappedLabel(String text, Icon icon, int horizontalAlignment) {
		this(text,icon,horizontalAlignment,-1);
	}
	public WrappedLabel(String text, int horizontalAlignment) {
		this(text,horizontalAlignment,-1);
	}
	public WrappedLabel(String text, Icon icon, int horizontalAlignment, int maxChars) {
		super(text, icon, horizontalAlignment);
		setup(maxChars);
	}
	public WrappedLabel(String text, int horizontalAlignment, int maxChars) {
		super(text, horizontalAlignment);
		setup(maxChars);
	}
	private final void setup(int maxChars) {
		// A non-positive maxChars, which the shorter constructors pass as -1, uses the UI's
		// no-argument form.
		if (maxChars > 0) multiLineLabelUI = new MultiLineLabelUI(charWidth(maxChars));
		else multiLineLabelUI = new MultiLineLabelUI();

		setUI(multiLineLabelUI);		
	}
	public void setMaximumWidth(int maxWidth) {
		multiLineLabelUI = new MultiLineLabelUI(maxWidth);
		setUI(multiLineLabelUI);
		revalidate();
		repaint();
	}
	public void setMaximumChars(int maxChars)
	{
		setMaximumWidth(charWidth(maxChars));
	}
	/**
	 * Returns the width of maxChars '0' characters in the label's current font; for example, 10
	 * gives the pixel width of "0000000000". Later font changes do not update it.
	 */
	private final int charWidth(int maxChars) {
		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(getFont());
		return fm.stringWidth(StringUtils.stringRepeat(maxChars, '0'));		
	}
	public static void main(String args[]) {
		JFrame frame = new JFrame("WrappedLabel");
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e){
				Window win = e.getWindow();
				win.setVisible(false);
				win.dispose();
				System.exit(0);
			}
		});
      
		frame.getContentPane().setLayout(new FlowLayout());
		boolean wrapped = true;
		if (args.length>0)
			wrapped = ValueParser.parseBoolean(args[0]);

		WrappedLabel l = new WrappedLabel("This is the first line\nThis is the second line.");
		l.setBorder(BorderFactory.createEtchedBorder());
		frame.getContentPane().add(l);

		l = new WrappedLabel("The labels in the pull-down box borders are information the program knows about.  The contents of the pull-down boxes are column names in the table.  Please make them match.");
		// Limits the long text to 100 pixels so that it wraps over several lines.
		l.setMaximumWidth(100);
		l.setBorder(BorderFactory.createEtchedBorder());
		frame.getContentPane().add(l);
                
		frame.pack();
		frame.show();
	}
	public void setText(String s)
	{
		// Invalidating before the change and validating after it makes the container measure the
		// label again for the new number of lines.
		invalidate();
		super.setText(s);
		validate();
		repaint();
	}
	
	public Component watchComponent = null;
	public void setWatchComponent(Component c)
	{
		watchComponent = c;
		// c must be non-null; only its current preferred width is taken, and resizes are followed
		// only after enableListener(true).
		setMaximumWidth(c.getPreferredSize().width);
	}
	public ComponentListener compListener = new ComponentAdapter() {
		public void componentResized(ComponentEvent e) {        		
    		// Does nothing until a watch component is set.
    		if (watchComponent == null) return;
    		
    		invalidate();    		    		
    		setMaximumWidth(watchComponent.getPreferredSize().width);
    		validate();
    		repaint();
    	} 	      	 
    };
    public void enableListener(boolean enabled)
    {
    	// Call this only after setWatchComponent, since watchComponent is dereferenced directly.
    	if (enabled) watchComponent.addComponentListener(compListener);
    	else watchComponent.removeComponentListener(compListener);    	    
    }   
}
