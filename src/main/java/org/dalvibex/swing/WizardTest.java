/*
 * Demo wizard built from four WizardProxy pages, each wrapping its own JPanel. The constructor
 * adds the pages in order, and main shows the wizard and exits the JVM once showWizard returns.
 * Each page fills its fields in revertValues and prints them to standard output in setValues, and
 * finished reports Cancel or Finished in an info message. Panel1 ties Next to live input, Panel3
 * starts with its enabled flag cleared, and Panel4 is the only page that allows Finish.
 */
package org.dalvibex.swing;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class WizardTest extends Wizard
{
	class Panel1 extends WizardProxy {
	    private JTextField text1 = new JTextField(20);
	    private JCheckBox chkbox = new JCheckBox("Check this if you want to proceed!");
	    private boolean allowNext = false;
	    private JPanel panel = new JPanel();
	    
	    public Panel1(Wizard parent) {
	       super(parent,"Panel1");
	       panel.setLayout(new FlowLayout());
	       GridPanel gp = new GridPanel();
	       gp.setDefaultExpand(false);
	       Component[] comp = { new JLabel("Type something here: ",SwingConstants.RIGHT), text1 };
	       gp.addLine(comp);
	       comp = new Component[] { GridPanel.SPACER, chkbox };
	       gp.addLine(comp); 
	       // Asks the wizard to reset its buttons on every click, because Next depends on the
	       // checkbox state through isNextAllowed below.
	       chkbox.addActionListener(new ActionListener() 
				   { public void actionPerformed(ActionEvent e) { getWizard().resetButtons(); }});
	       panel.add(gp);

	       setComponent(panel);
	    }
	  
	    /**
	     * Overrides the flag-based default, so Next follows the checkbox rather than the BitSet,
	     * and setNextAllowed has no effect on this page.
	     */
	    public boolean isNextAllowed() {
	    	return chkbox.isSelected();
	    }

        public void revertValues() { 
        	text1.setText("Initial");
        	chkbox.setSelected(false);

        }
        public void setValues() { 
        	System.out.println("SET: " + title); 
        	System.out.println("text1 = " + text1.getText());
            System.out.println("chkbox = " + chkbox.isSelected());
            System.out.println("---");
        }
        /**
         * When the box is unchecked, throws a MessageException carrying the prompt text, so the
         * page fails its value check.
         */
        public void checkValues() throws MessageException {        	
            if (!chkbox.isSelected()) throw new MessageException("Please select the check box!"); 
        }
	}

	class Panel2 extends WizardProxy
	{
		JTextField text1 = new JTextField(30);
		JTextField text2 = new JTextField(40);
	    JPanel panel = new JPanel();

		
		public Panel2(Wizard parent)
		{
			super(parent,"Panel2");
			panel.setLayout(new FlowLayout());
			GridPanel gp = new GridPanel();
			gp.setDefaultExpand(false);
			Component[] comp = { new JLabel("Line 1: ",SwingConstants.RIGHT), text1 };
			gp.addLine(comp);
			comp = new Component[] { new JLabel("Line 2: ",SwingConstants.RIGHT), text2 };
			gp.addLine(comp);
			panel.add(gp);

			setComponent(panel);
		}

        public void revertValues() { 
        	text1.setText("foo");
        	text2.setText("bar");
        }
        
        public void setValues() { 
        	System.out.println("SET: " + title);
            System.out.println("text1 = " + text1.getText());
            System.out.println("text2 = " + text2.getText());
            System.out.println("---"); 
        }

        public void checkValues() {
        }
    }

	class Panel3 extends WizardProxy
	{
		JTextArea area = new JTextArea(5,40);
	    JPanel panel = new JPanel();

		public Panel3(Wizard parent)
		{
			super(parent,"Panel3");
			panel.setLayout(new FlowLayout());
			panel.add(area);
			// Clears the enabled flag after super has set the defaults; because this goes through
			// setEnabled, it calls resetButtons on the parent before addProxy has added this page.
			setEnabled(false);
            setComponent(panel);
		}
		
		public boolean isPanelEnabled() { return false; }
		
        public void revertValues() { 
        	area.setText("THE QUICK BROWN FOX JUMPS OVER THE LAZY DOG\n" +
        			     "THE QUICK BROWN FOX JUMPS OVER THE LAZY DOG");
        }
        
        public void setValues() { 
        	System.out.println("SET: " + title); 
        	System.out.println("area:"); System.out.println(area.getText());
            System.out.println("---"); 
        }

        public void checkValues() {
        }
	}

	class Panel4 extends WizardProxy
	{
		JTextArea area = new JTextArea(5,40);
	    JPanel panel = new JPanel();

		public Panel4(Wizard parent)
		{
			super(parent,"Panel4");
			panel.setLayout(new FlowLayout());
			// Finish defaults to false in WizardProxy, so this page has to turn it on explicitly.
			setFinishAllowed(true);
			panel.add(area);
            setComponent(panel);
		}

        public void revertValues() { 
        	area.setText("The quick brown fox jumps over the lazy dog\n" +
        			     "The quick brown fox jumps over the lazy dog");
        }

        public void setValues() { 
        	System.out.println("SET: " + title); 
        	System.out.println("area:"); System.out.println(area.getText());
            System.out.println("---"); 
        }

        public void checkValues() {
        }
	}

	public void localInit() {
	}
	
    public WizardTest() { 
	   super("WizardTest");
	   addProxy(new Panel1(this));
	   addProxy(new Panel2(this));
	   addProxy(new Panel3(this));
	   addProxy(new Panel4(this));	   
   }

	public boolean finished(boolean cancelled)
	{
		if (cancelled) Utils.showInfoMessage("Cancel!"); 
		else Utils.showInfoMessage("Finished!");
		// Returns true for both cancel and finish.
		return true;
	}	
	
    public static void main(String[] args)
    {
    	WizardTest test = new WizardTest();

    	test.showWizard();
    	
        System.exit(0);
    }
}
