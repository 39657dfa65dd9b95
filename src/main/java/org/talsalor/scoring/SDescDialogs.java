/*
 * Two modal Swing dialogs for ScoreDescription data: one picks which other items an item
 * comprises, the other edits a ScoreConstraint. Each dialog is built once on first use and kept in
 * static fields, so calls must not overlap. Each show method refills its widgets, clears its OK
 * flag and blocks in the modal dialog. Button handlers set the flag and hide the dialog, and the
 * caller then reads the flag and widget state. For constraints, combo box positions map through
 * listArr to numeric type codes, setFields lays out the value fields for a type, and
 * validateDialog must accept the entries before OK closes the dialog.
 */
package org.talsalor.scoring;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;

import org.dalvibex.swing.ButtonPanel;
import org.dalvibex.swing.Catcher;
import org.dalvibex.swing.TextFocusListener;
import org.dalvibex.swing.Utils;
import org.dalvibex.util.ValueParser;

/**  This class provides GUI dialogs for ScoreDescription components. */

public class SDescDialogs {
    /**
     * State shared by setupCmpDialog and showComprisesDialog; cmpVec holds the names shown in the
     * list and cmpInd holds, at the same positions, each name's index in the caller's array.
     */
    private static JDialog cmpDialog      = null;
    private static JList   cmpList        = null;
	 private static Vector  cmpVec         = null;	
	 private static ArrayList cmpInd        = null;
    private static boolean cmpOkHit       = false;
  
    /**
     * Builds the comprises dialog once; later calls reuse the same widgets and only their contents
     * change.
     */
    private static void setupCmpDialog() {
		 cmpDialog = new JDialog((JFrame) null, true);
		 cmpDialog.addWindowListener(new WindowAdapter() {
			  public void windowClosed(WindowEvent e) {
				  cmpDialog.setVisible(false);
			  }
		 });
	    // Modality makes show() in showComprisesDialog block until one of the handlers below hides
	    // or disposes the dialog.
	    cmpDialog.setModal(true);
		 cmpDialog.setVisible(false);
		 cmpDialog.setTitle("Comprises Selection");

		 cmpVec = new Vector();
		 cmpInd = new ArrayList();
		 cmpList = new JList();
		 cmpList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		 cmpList.setVisibleRowCount(12);
		 JScrollPane sp = new JScrollPane(cmpList);
		 cmpList.addMouseListener(new MouseAdapter() {
		 	      public void mouseClicked(MouseEvent e) {
					    // A double-click replaces any selection with the clicked row and counts as
					    // OK, so the caller gets just that item.
					    if (e.getClickCount() == 2) {
                           int index = cmpList.locationToIndex(e.getPoint());
						     if (index != -1) cmpList.setSelectedIndex(index);
	        				  cmpOkHit = true;
                           cmpDialog.setVisible(false);
						  }
						}
		 });
		 JPanel  p = new JPanel(new BorderLayout());
		 p.add(sp, BorderLayout.CENTER);
       JLabel l = new JLabel("Select scoring item:", SwingConstants.CENTER);
		 p.add(l, BorderLayout.NORTH);
		 
		 JPanel fp = new JPanel(new FlowLayout());
		 JPanel gp = new JPanel(new GridLayout(1,0,5,5));
		 JButton btn = new JButton("OK");
		 btn.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) { 
					cmpOkHit = true;
					cmpDialog.setVisible(false);
				} });
		 gp.add(btn);
		 btn = new JButton("Cancel");
		 btn.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) { 
					// Cancel leaves cmpOkHit false, so showComprisesDialog returns null.
					cmpDialog.dispose(); 
				} });
		 gp.add(btn);
		 
		 cmpOkHit = false;
		 fp.add(gp);
		 p.add(fp, BorderLayout.SOUTH);

		 cmpDialog.setContentPane(p);
	}
	
	/**
	 * Returns the sArray indices the user picked, or null on cancel or an empty selection.
	 * Example: sArray has 4 items, index is 1 and cVec holds 2; items 0 and 3 are offered, cmpInd
	 * is [0,3], and picking list row 1 returns {3}.
	 */
	public static int[] showComprisesDialog(
		ScoreDescription[] sArray, int index, ArrayList cVec) {

		if (cmpDialog == null) setupCmpDialog();	   

		cmpVec.removeAllElements();
		cmpInd.clear();
		for (int i=0; i< sArray.length; ++i) {
		   // An item is never offered as part of itself.
		   if (i == index) continue;
		   Integer ival = new Integer(i);
           /* only items not already in cVec are offered */
			  if (cVec != null && cVec.indexOf(ival) == -1) {
				  cmpVec.addElement(sArray[i].getName());
				  cmpInd.add(ival);
				}
		}
		// Reset before each showing so a flag left from an earlier call cannot turn a cancel into
		// OK.
		cmpOkHit = false;
		cmpList.setListData(cmpVec);
       cmpDialog.pack();
		cmpDialog.show();

		if (!cmpOkHit) return null;
        int[] indices = cmpList.getSelectedIndices();
        if (indices == null || indices.length == 0) {
            Utils.showWarningMessage(cmpDialog,
                "OK button pressed, but no item selected.");
            return null;
        }
        // Converts list positions back to positions in sArray through cmpInd, in place.
        for (int i=0; i< indices.length; ++i)
		   indices[i] = ((Integer) cmpInd.get(indices[i])).intValue();

        return indices;
	}


	private static JDialog     cnsDialog  = null;
   private static JLabel      header     = null;
	private static ArrayList         cnsVec      = null;
	/**
	 * Soft constraints may only be of type 4; the codes index ScoreConstraint.typeNames, matching
	 * softDescArr position by position.
	 */
	private static int[]       softArr    = {4};
	private static String[]    softDescArr = {
		ScoreConstraint.typeNames[4]
	};
	/**
	 * Type codes offered for hard constraints, in combo box order; hardDescArr must keep the same
	 * order.
	 */
	private static int[]       hardArr = {
		6,
		2,
		3,
		5,
		7
	};
	private static String[]    hardDescArr = {
		ScoreConstraint.typeNames[6],
		ScoreConstraint.typeNames[2],
		ScoreConstraint.typeNames[3],
		ScoreConstraint.typeNames[5],
		ScoreConstraint.typeNames[7]
	};
	
	/**
	 * Point at the soft or hard arrays for the current call; a combo box index i means type code
	 * listArr[i].
	 */
	private static int[]       listArr    = null;
	private static String[]    descArr    = null;
	
	private static boolean     cnsOkHit   = false;
	private static JComboBox   cnsType    = null;
	/**
	 * Type whose fields are currently laid out, set by setFields; the combo listener compares
	 * against it so reselecting the same type keeps the user's entries.
	 */
	private static int         lastType   = -1;
	/**
	 * Limits how many values a constraint can show; types 2 and 7 use one field per value.
	 */
	private final static int MAX_FIELDS = 7;
	private static JLabel[]    prompt    = new JLabel[MAX_FIELDS];
	private static JTextField[] value    = new JTextField[MAX_FIELDS];

	/**
	 * Enabled fields use the look-and-feel text background and disabled ones the control
	 * background.
	 */
	private static Color       bgEnabled = UIManager.getColor("text");
	private static Color       bgDisabled = UIManager.getColor("control");
	
	
	private static void setupCnsDialog() {
		cnsDialog = new JDialog((JFrame) null, true);
		cnsDialog.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				cnsDialog.setVisible(false);
			}
		});
		cnsDialog.setModal(true);
		cnsDialog.setVisible(false);
		cnsDialog.setTitle("Constraints");

		cnsVec  = new ArrayList();

		JPanel p = new JPanel(new BorderLayout());
		header = new JLabel(" ", JLabel.CENTER);
		p.add(header, BorderLayout.NORTH);
		
		JPanel grid = new JPanel(new GridLayout(0,2,5,5));
		grid.add(new JLabel("Constraint Type: ", JLabel.RIGHT));
		cnsType  = new JComboBox();
		cnsType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int ind = cnsType.getSelectedIndex();
				if (ind == -1) return;
				// Converts the combo position into a type code before comparing it with lastType.
				ind = listArr[ind];
				if (ind == lastType) return;

				// A fresh ScoreConstraint of the chosen type supplies default values for the new
				// layout.
				setFields( new ScoreConstraint (ind) );
			}
		});
		grid.add(cnsType);
		for (int i=0; i< MAX_FIELDS; ++i) {
			prompt[i] = new JLabel(" ", JLabel.RIGHT);
			grid.add(prompt[i]);
			value[i]  = new JTextField(10);
			grid.add(value[i]);
			value[i].setEnabled(false);
			value[i].addFocusListener(TextFocusListener.getInstance());
		}
		grid.setBorder(
		   new CompoundBorder(
			   BorderFactory.createEtchedBorder(),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		p.add(grid, BorderLayout.CENTER);
				
		ButtonPanel fp = new ButtonPanel();
		JButton btn = new JButton("OK");
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// OK closes the dialog only when validation passes; an exception is shown and
					// the dialog stays open for correction.
					if (validateDialog()) {
						cnsOkHit = true;
						cnsDialog.setVisible(false);
					}
				} catch (Exception exc) { 
					Catcher.getInstance().showDialog(exc);
					cnsOkHit = false;
				}
			}
		});
		fp.addButton(btn);
		// Makes Enter in a text field act as OK.
		cnsDialog.getRootPane().setDefaultButton(btn);
		btn = new JButton("Cancel");
		btn.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent e) { 
				cnsDialog.setVisible(false); 
			} });
		fp.addButton(btn);
		fp.setBorder(BorderFactory.createRaisedBevelBorder());
		cnsOkHit = false;
		p.add(fp, BorderLayout.SOUTH);

		cnsDialog.setContentPane(p);
	}
	
	/**
	 * Sets prompts, values and enabled state of the fields for sc's type and records that type in
	 * lastType. Type 2 enables all seven fields. Types 3 and 4 enable minimum then maximum, type 5
	 * only minimum and type 6 only maximum; unused fields are cleared and disabled. Example, type
	 * 6: next stays 0, so the maximum goes in field 0 and fields 1 to 6 are disabled. Other types
	 * leave the fields unchanged.
	 */
	public static void setFields(ScoreConstraint sc) {
		int i, next;
		double[] dArr;
		String[] sArr;
		lastType = sc.getType();
		
		switch (lastType) {
			case 2:
				dArr = sc.getExact();
				for (i=0; i< MAX_FIELDS; ++i) {
					prompt[i].setText("Exact Match #"+i+":");
					if (i < dArr.length) {
						value[i].setText(String.valueOf(dArr[i]));
					} else {
						value[i].setText("");
					}
					value[i].setBackground(bgEnabled);
					value[i].setEnabled(true);
				}
				break;
			case 3:
			case 4:
			case 5:
			case 6:
				next=0;
				if (lastType != 6) {	
					prompt[next].setText("Minimum value:");
					value[next].setText(String.valueOf(sc.getMinValue()));
					value[next].setBackground(bgEnabled);
					value[next++].setEnabled(true);
				}
				
				if (lastType != 5) {
					prompt[next].setText("Maximum value:");
					value[next].setText(String.valueOf(sc.getMaxValue()));
					value[next].setBackground(bgEnabled);
					value[next++].setEnabled(true);
				}
				
				for (i=next; i< MAX_FIELDS; ++i) {
					prompt[i].setText("");
					value[i].setText("");
					value[i].setBackground(bgDisabled);
					value[i].setEnabled(false);
				}
				break;
			case 7:
				dArr = sc.getMaxByLevel();
				// One field per display level, so Master.display_levels may have at most
				// MAX_FIELDS entries; fields past that length keep their previous state.
				sArr = Master.display_levels;
				for (i=0; i< sArr.length; ++i) {
					prompt[i].setText("Max for Level "+sArr[i]+" :");
					if (i < dArr.length) {
						value[i].setText(String.valueOf(dArr[i]));
					} else {
						value[i].setText("0.0");
					}
					value[i].setBackground(bgEnabled);
					value[i].setEnabled(true);
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Checks the entries for the type chosen in the combo box and throws an Exception with a
	 * message on the first problem; it returns true whenever it does not throw.
	 */
	public static boolean validateDialog() throws Exception {
		int i;
		java.lang.Integer levels;
		
		int type = listArr[cnsType.getSelectedIndex()];
		double min=0.0, max=0.0;
		ArrayList exact=null, maxByLevel=null;
		
		String s;
		switch (type) {
			case 2:
				exact = new ArrayList();
				for (i=0;i< MAX_FIELDS; ++i) {
					s = value[i].getText();
					if (s.length() > 0) {
						exact.add(new Double(ValueParser.parseDouble(s)) );
					}
				}
				if (exact.size() == 0) {
					throw new Exception("You must specify at least one value to match.");
				}
				// Pairwise comparison of the parsed values; for example entries 2, 5, 2 fail with
				// "Duplicate value entered: 2.0".
				for (i=exact.size()-1; i>= 0; --i) {
					min = ((Double) exact.get(i)).doubleValue();
					for (int j=i-1; j >= 0; --j) {
						max = ((Double) exact.get(j)).doubleValue();
						if (min == max) {
							throw new Exception("Duplicate value entered: "+ min);
						}
					}
				}
				break;
			case 6:
				max = ValueParser.parseDouble(value[0].getText());
				break;
			case 5:
				min = ValueParser.parseDouble(value[0].getText());
				break;
			case 3:
			case 4:
				min = ValueParser.parseDouble(value[0].getText());
				max = ValueParser.parseDouble(value[1].getText());
				// Equal bounds are rejected too, for example minimum 5 and maximum 5.
				if (min >= max) {
					throw new Exception("Minimum value may not be greater or equal to maximum value.");
				}
				break;
			case 7:
				maxByLevel = new ArrayList();
				levels = new java.lang.Integer(Master.allowed_levels.length);
				// Reads one field per allowed level, so Master.allowed_levels must not be longer
				// than MAX_FIELDS; blank fields count as zero.
				for (i=0; i < levels.intValue(); ++i) {
					s = value[i].getText();
					if (s.length() > 0) {
						maxByLevel.add(new Double(ValueParser.parseDouble(s)));
					} else {
						maxByLevel.add(new Integer(0));
					}
				}
				break;
		}
		
		return true;
	}
	
	/**
	 * Opens the constraint editor for sc and, on OK, writes the entered values back into sc;
	 * returns true only when OK was accepted.
	 */
	public static boolean showConstraintDialog(ScoreConstraint sc) {
		if (cnsDialog == null) setupCnsDialog();
		
		int i;
		cnsType.removeAllItems();
		
		if (sc.isSoftConstraint()) {
			listArr = softArr;
			descArr = softDescArr;
		} else {
			listArr = hardArr;
			descArr = hardDescArr;
		}

		// Sets lastType before the combo box is filled so the loop below can select the entry for
		// sc's type.
		setFields(sc);
	
		for (i=0; i< listArr.length; ++i) {
			cnsType.insertItemAt(descArr[i], i);
			if (listArr[i] == lastType) {
				cnsType.setSelectedIndex(i);
			}
		}
		
		java.lang.Integer levels;
		double[] dArr;
		switch (lastType) {
			case 2:
				dArr = sc.getExact();
				if (dArr.length == 0) {
					value[0].setText("0");
				} else {
					for (i=Math.min(MAX_FIELDS, dArr.length)-1; i>=0; --i ) {
						value[i].setText(String.valueOf(dArr[i]));
					}
				}
				break;
			// Falls through on purpose: types 3 and 4 fill the maximum in field 1, then share the
			// minimum in field 0 with type 5.
			case 3:
			case 4:
				value[1].setText(String.valueOf(sc.getMaxValue()));
			case 5:
				value[0].setText(String.valueOf(sc.getMinValue()));
				break;
			case 6:
				value[0].setText(String.valueOf(sc.getMaxValue()));
				break;
			case 7:
				dArr = sc.getMaxByLevel();
				if (dArr.length == 0) {
					value[0].setText("0");
				} else {
					for (i=Math.min(MAX_FIELDS, dArr.length)-1; i>= 0; --i) {
						value[i].setText(String.valueOf(dArr[i]));
					}
				}
				break;
			default:
				Utils.showWarningMessage("Cannot edit constraint of type "+
					ScoreConstraint.typeNames[lastType]);
				return false;
		}
		cnsDialog.pack();
		
		boolean haveToRedo = false;
		
		// Shows the dialog again whenever writing the values into sc fails, so the user can
		// correct them; cancel ends the loop.
		while(true) {
			haveToRedo = false;
			cnsOkHit = false;
			cnsDialog.setVisible(true);
			if (!cnsOkHit) break;
			try {
				sc.setType(lastType = listArr[cnsType.getSelectedIndex()]);
				
				switch (lastType) {
					case 2:
						ArrayList v = new ArrayList();
						for (i=0; i< MAX_FIELDS; ++i) {
							String s = value[i].getText();
							if (s.length() > 0) {
								v.add (new Double(ValueParser.parseDouble(s)) );
							}
						}
						double[] exact = new double[v.size()];
						for (i=v.size()-1; i >= 0; --i ) {
							exact[i] = ((Double) v.get(i)).doubleValue();
						}
						// Stored in ascending order whatever order they were typed, for example 3
						// and 1 become [1.0, 3.0].
						Arrays.sort(exact);
						sc.setExact(exact);
						break;
					case 3:
					case 4:
						// Same fall-through as above: types 3 and 4 set the maximum from field 1,
						// then share the minimum from field 0 with type 5.
						sc.setMaxValue( ValueParser.parseDouble(value[1].getText()) );
					case 5:
						sc.setMinValue( ValueParser.parseDouble(value[0].getText()) );
						break;
					case 6:
						sc.setMaxValue( ValueParser.parseDouble(value[0].getText()) );
						break;
					case 7:
						levels = new java.lang.Integer(Master.allowed_levels.length);
						// Always as many entries as allowed levels, with blank fields stored as
						// 0.0.
						dArr = new double[levels.intValue()];
						for (i=0; i< levels.intValue(); ++i) {
							String s = value[i].getText();
							if (s.length() > 0) {
								dArr[i] = new Double(ValueParser.parseDouble(s)).doubleValue();
							} else {
								dArr[i] = 0.0;
							}
						}
						sc.setMaxByLevel(dArr);
						break;
				}
			} catch (Exception e) {
				Catcher.getInstance().showDialog(e);
				haveToRedo = true;
			}
			if (!haveToRedo) break;
		}

		return cnsOkHit;
	}
	
	/**
	 * Opens the editor on a new constraint and prints its tag when OK is pressed.
	 */
	public static void main(String[] args) {
		ScoreConstraint sc = new ScoreConstraint(true);
		if (showConstraintDialog(sc)) {
            System.out.println(sc.createTag().toString());
        }
		System.exit(0);
	}

}
