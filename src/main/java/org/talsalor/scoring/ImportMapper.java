/*
 * Modal dialog that pairs each needed logical column with one of the column names found in the
 * input. Each needed column gets a combo box of the found names, preselected from the caller's map
 * array. OK writes the chosen indices back into that same array and Cancel fills it with -1, so
 * the caller reads the result from map once the blocking dialog has returned. A selection at index
 * 0 is painted pink as still unset.
 */
package org.talsalor.scoring;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import org.dalvibex.swing.ButtonPanel;
import org.dalvibex.swing.ScrollablePanel;

/**
 *  Dialog window used to map columns from an input datasource
 *  onto logical columns that need to be found there.
 */

public class ImportMapper extends javax.swing.JDialog {

	private String[]     foundNames = null;
	private String[]   logicalNames = null;
	private ImportComboBox[]   choice  = null;
	private ScrollablePanel   upper = new ScrollablePanel(
					  new java.awt.GridLayout(0,2,5,5));
	private ButtonPanel       lower = new ButtonPanel();
	/**
	 * Shared with the caller: read for defaults in the constructor, then overwritten in place by
	 * OK or Cancel.
	 */
	private int[]               map;
	/**
	 * Never shown; it only lends its look-and-feel background, foreground and font to the
	 * directions text.
	 */
	private static JLabel      label = new JLabel(" ");

/**
 * Constructor for ImportMapper.
 */

public ImportMapper(
	JFrame parent,			// GUI parent (might be null)
	String windowTitle,		// title for this window
	String directions,		// directions at top of window
	String[] found,			// columns found in input
	String[] need,			// logical columns needed
	int[] map,			// input: preloaded (defaults)
					// output: actual mappings made
	int numChoices)			// <= map.length and logicalNames.length
{
	// The true flag makes the dialog modal, so showing it blocks the caller until dispose is
	// called.
	super( parent, windowTitle, true );
	setVisible( false );
	java.awt.Container cp = new JPanel();
	((JPanel)cp).setLayout( new BorderLayout() );
	foundNames = found;
	logicalNames = need;
	this.map = map;

	choice = new ImportComboBox[numChoices];
	addWindowListener( new WindowCloser() );

	// add combo boxes, one per logical column

	for ( int n=0; n<numChoices; n++ ) {
		JPanel p = new JPanel( new BorderLayout() );
		choice[n] = new ImportComboBox( foundNames, p );
		// Goes through the overridden setSelectedIndex, so a default of 0 starts out pink.
		choice[n].setSelectedIndex( map[n] );
		setTitleBorder( p, logicalNames[n] );
		p.add( choice[n], BorderLayout.CENTER );
		upper.add(p);
	}

	JTextArea textArea = new JTextArea( directions );
	textArea.setEditable( false );
	textArea.setLineWrap( true );
	textArea.setWrapStyleWord( true );
	// Copying the label's colours and font makes the read-only text area look like a plain label
	// rather than an input field.
	textArea.setBackground( label.getBackground() );
	textArea.setForeground( label.getForeground() );
	textArea.setFont( label.getFont() );
	textArea.setBorder( BorderFactory.createRaisedBevelBorder() );
	((JPanel)cp).add( textArea, BorderLayout.NORTH );

	JScrollPane sp = new JScrollPane( upper );
	sp.setBorder( null );
	
	((JPanel)cp).add( sp, BorderLayout.CENTER );

	lower.addButton( okAction.createJButton() );
	lower.addButton( cancelAction.createJButton() );
	lower.setBorder( BorderFactory.createRaisedBevelBorder() );

	((JPanel)cp).add( lower, BorderLayout.SOUTH );

	setContentPane( cp );
	pack();

	DiniUtils.checkWindow( this );
	org.dalvibex.swing.Utils.positionWindow( parent, this );

} // end constructor

private org.dalvibex.swing.VersatileAction okAction = new org.dalvibex.swing.VersatileAction(
		"OK",
		null,
		"Use the column mappings currently shown") {
	public void doAction( ActionEvent e ) {
		for ( int n=0; n<map.length; n++ ) {
			try {
				map[n] = choice[n].getSelectedIndex();
			} catch ( Exception exc ) {
				System.out.println( "n="+n+" map.length="+map.length+
					" choice.length="+choice.length );
			}
		}
		ImportMapper.this.dispose();
	}
};

private org.dalvibex.swing.VersatileAction cancelAction = new org.dalvibex.swing.VersatileAction(
		"Cancel",
		null,
		"Cancel the team load operation") {
	public void doAction( ActionEvent e ) {
		// Every entry becomes -1, which tells the caller that no mapping was accepted.
		for ( int n=0; n<map.length; n++ ) map[n] = -1;
		ImportMapper.this.dispose();
	}
};

   /**
    * Closing from the window frame only disposes, so map keeps the defaults the caller passed in.
    */
   protected final class WindowCloser extends WindowAdapter {
      public void windowClosing( WindowEvent event ) {
	 try {
		ImportMapper.this.dispose();
	 } catch ( Exception e ) {
		System.out.println( "Close failed:  " + e );
	 }
      }
   } // end class ImportMapper.WindowCloser
   
    /**
     * Wraps the component's current border inside an etched titled border, so any earlier border
     * is kept.
     */
    private void setTitleBorder( JComponent comp, String msg) {
		comp.setBorder(
		      BorderFactory.createCompoundBorder(
			    BorderFactory.createTitledBorder(
				  new javax.swing.border.EtchedBorder(), msg ),
		      comp.getBorder()));
    } // end setTitleBorder()

    /**
     * Pink background marking a choice still left at index 0.
     */
    public static Color unsetColor = new Color( 255, 182, 193 );

    private class ImportComboBox extends javax.swing.JComboBox {
	String[] choices;
	JPanel p;

	public ImportComboBox( String[] choices, JPanel p ) {
		super(choices);
		this.choices = choices;
		this.p = p;
		resetColor( true );
	}

	/**
	 * Colours both the box and its enclosing panel, so the whole titled cell shows the state; true
	 * gives pink, false gives the look-and-feel "control" colour.
	 */
	public void resetColor( boolean isDefault ) {
		Color c = isDefault ? unsetColor
				    : UIManager.getColor("control");
		setBackground( c );
		p.setBackground( c );
	}

	/**
	 * Any selection by index recolours the box, with index 0 treated as unset.
	 */
	public void setSelectedIndex(int index) {
		super.setSelectedIndex( index );
		resetColor( index == 0 );
	}

	public void selectSelectedItem( Object item ) {
		super.setSelectedItem( item );
		// Unset means the item's text equals the first choice.
		resetColor( item.toString().equals(choices[0]) );
	}

    } // end class ImportComboBox

    /**
     * Demo: eight needed columns, nine found names and an identity default map. show blocks
     * because the dialog is modal, and the program exits once it closes.
     */
    public static final void main( String[] args ) {
	String[] needed = new String[8];
	needed[0] = "Challenge";
	needed[1] = "Level";
	needed[2] = "Team name";
	for ( int n=3; n<8; n++ )
		needed[n] = "L"+n;
	String[] found = new String[9];
	for ( int n=0; n<9; n++ )
		found[n] = "F"+n;
	int[] map = new int[8];
	for ( int n=0; n<8; n++ )
		map[n] = n;
	javax.swing.JDialog d = new ImportMapper( null, "Identify Columns",
			  "These are\nthe directions", found, needed, map, 8 );
	d.show();
	System.exit( 0 );
    } // end main

} // end class ImportMapper
