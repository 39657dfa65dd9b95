/*
 * One filter row: a remove button, a combo box of filterable fields, and a panel of value
 * controls. Choosing a field calls rebuildFilters, which fills the value panel with one checkbox
 * per distinct value in the current table, or, for the "TC Time" and "IC Time" fields, a minutes
 * spinner plus an on/off checkbox. Every change to these controls calls the team list's
 * fireResetFilter. getFilter turns the current selection into an OrFilter of field-value matches
 * or a single time-based match, and a static counter gives each instance the serial number used by
 * toString and hashCode.
 */
package org.talsalor.scoring.teamlist;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.dalvibex.filter.FalseFilter;
import org.dalvibex.filter.OrFilter;
import org.dalvibex.filter.TableFilter;
import org.dalvibex.filter.TrueFilter;
import org.dalvibex.swing.Utils;
import org.talsalor.scoring.Master;
import org.talsalor.scoring.Time;

public class FilterSubpanel {
   
   private JButton header;
   private JComboBox cbox;
   private JPanel values;
   
   /**
    * Shared by all instances; each constructor takes the next value, so serial numbers differ
    * within one run.
    */
   private static int globalSerialNumber = 0;
   
   public JComponent getHeader() { return header; }
   public JComboBox getCBox() { return cbox; }
   public JPanel getValues() { return values; }
   
   private CommonField filterField;
   private String[] filterValues;
   private JCheckBox[] filterChecks;
   private JSpinner filterSpin;
   private int serialNumber;
   private FilterPanel parent;
   
   public FilterSubpanel(FilterPanel parent,boolean first) {
      this.serialNumber = globalSerialNumber++;
      this.parent = parent;
      
      
      header = new JButton(Utils.loadImageIcon("scoring/remove.gif"));
      header.setToolTipText("Remove filter");
     	header.setVerticalAlignment(SwingConstants.CENTER);
     	header.setHorizontalAlignment(SwingConstants.CENTER);
     	header.setOpaque(false);
     	header.setBorder(null);
      header.addActionListener(new ActionListener () {
         public void actionPerformed(ActionEvent e) {
            parent.fireSubpanelRemoved(FilterSubpanel.this);
         }
      });
     	
     	// Index 0 is the "-- none --" placeholder; the remaining entries come from
     	// ScoringField.getFilterableFields.
     	Vector vector = new Vector<Object>(Arrays.asList(ScoringField.getFilterableFields()));
     	vector.insertElementAt("-- none --",0);
     	// When the team list is not showing all teams, the two challenge fields and the level
     	// field are removed from the choices.
     	if (!parent.isAllTeams()) {
     	   vector.remove(ScoringField.T_CHALLENGE);
         vector.remove(ScoringField.I_CHALLENGE);
         vector.remove(ScoringField.LEVEL);
     	}
     	
      cbox = new JComboBox(vector);
      cbox.setToolTipText("Select field to filter");
      cbox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               // Choosing the placeholder passes null, which makes isFiltered false and getFilter
               // return null.
               if (cbox.getSelectedIndex() == 0) {
                  rebuildFilters(null);
               } else {
                  CommonField field;
                  if (cbox.getSelectedIndex()==0) {
                     field = null;
                  } else {
                     field = (CommonField)cbox.getSelectedItem();
                  }
                  rebuildFilters(field);
               }
            }
      });
      filterField = null;
      filterValues = null;
      values = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
   }

   Vector listeners = new Vector();

   public void addActionListener(ActionListener listener) {
      listeners.add(listener);
   }

   public void removeActionListener(ActionListener listener) {
      listeners.remove(listener);
   }

   /**
    * Each registered listener receives the same ActionEvent, with id 0 and the given command, in
    * registration order.
    */
   public void fireAction(Object source, String command) {
      ActionEvent e = new ActionEvent(source, 0,
         command);
      Iterator iter = listeners.iterator();
      while (iter.hasNext()) {
         ActionListener listener = (ActionListener) iter.next();
         listener.actionPerformed(e);
      }
   }
   
   // Listener for the value check boxes: re-applies the filter
   private ActionListener fieldValueFilterListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         parent.getTeamList().fireResetFilter();
      }
   };
   
// Listener for the minutes spinner of the time filters
   private ChangeListener changeFilterListener = new ChangeListener() {
             public void stateChanged(ChangeEvent e) {
               parent.getTeamList().fireResetFilter();
            }
         };
   
   /**
    * A null field clears only the chosen field and leaves the value panel's components as they
    * are; in every case the panel is relaid out and the team list's filter reapplied.
    */
   public void rebuildFilters(CommonField field) {
      STeamList tl = parent.getTeamList();
      filterField = field;
      if (field != null) {
         if(field.getTitle().equals("TC Time") | field.getTitle().equals("IC Time" )) {
            
               values.removeAll();
               filterValues = null;
               
               // The spinner starts at 60 minutes, within -999 to 999 in steps of 1; filterValues
               // is set to a non-null array so getFilter does not return null early.
               int sNum = 60;
               String[] stVal = new String[] { String.valueOf(sNum),""};
               filterValues = stVal;
           
               SpinnerNumberModel spinNum = new SpinnerNumberModel(sNum, -999, 999,1);
               filterSpin = new JSpinner(spinNum);
               filterSpin.setToolTipText("Minutes before Now");
               
               filterSpin.addChangeListener(changeFilterListener);
               
               values.add(filterSpin);
               
               values.add(new JLabel(" Minutes"));
            
               // The single checkbox switches the time filter on and off; when it is unchecked,
               // getFilter returns TrueFilter.getInstance().
               filterChecks = new JCheckBox[1];
                  String[] cbFilter = new String[] {" Filter",""};
                  values.add(filterChecks[0] = new JCheckBox(cbFilter[0]));
                  filterChecks[0].addActionListener(fieldValueFilterListener);
                  filterChecks[0].setSelected(true);
                  
         } else {
            filterValues = null;
            values.removeAll();
            // Distinct values of the field in the current table, sorted, one checkbox each and all
            // initially checked, so a new filter starts by accepting every listed value.
            filterValues = tl.getCurrentTable().getUniqueValues(field);
            Arrays.sort(filterValues);
            filterChecks = new JCheckBox[filterValues.length];
            for (int i = 0;i < filterValues.length;i++) {
               values.add(filterChecks[i] = new JCheckBox(filterValues[i]));
               filterChecks[i].addActionListener(fieldValueFilterListener);
               filterChecks[i].setSelected(true);
            }
         }
      }
      values.validate();
      parent.validatePanel();
      
      tl.fireResetFilter();
   }
   
   public CommonField getField() { return filterField; }
   
   public TableFilter getFilter() {
      // With no field chosen or no values built yet, this subpanel contributes nothing to
      // FilterPanel's AND.
      if (filterField == null || filterValues == null) 
         return null;
      
        
      OrFilter filter = null;
      
      Time timeNow = Time.now();
      
      if(filterField.getTitle().equals("TC Time") | filterField.getTitle().equals("IC Time") ) {
      
         // The spinner value is parsed from its text; with 60, timeNow moves 60 minutes earlier,
         // and with -15 it moves 15 minutes later.
         Integer minDiff = Integer.valueOf(filterSpin.getValue().toString());
                
            timeNow.addMinutes(-minDiff);

            String[] stVal = new String[] { String.valueOf(minDiff),""};
            filterValues = stVal;

            if(!filterChecks[0].isSelected()) {
               return TrueFilter.getInstance(); 
            }
            
         // For a one-day event the date part is set with setDateFromNum(1); any exception is
         // ignored, keeping the date from Time.now.
         if (Master.getNumDays() == 1) {
            try {
               timeNow.setDateFromNum(1);
            } catch (Exception e) {}
         }
         
          // A single time match, wrapped in an OrFilter only so it goes through the same simplify
          // step as the value filters.
          FieldValueFilter f = new FieldValueFilter(filterField,timeNow.toDate());          
          filter = new OrFilter(f);
         
         return filter.simplify();
         
      } else {
         
         // ORs one match per checked value: with values A, B, C and B unchecked, the result is A
         // or C; with none checked, FalseFilter.getInstance() is returned instead of null, so the
         // subpanel still takes part in FilterPanel's AND.
         for (int i = 0;i < filterValues.length;i++) {
            if (filterChecks[i].isSelected()) {
            
               FieldValueFilter f = new FieldValueFilter(filterField,filterValues[i]);
               
               if (filter == null) {
                  filter = new OrFilter(f);
               } else {
                  filter.addFilter(f);
               }
            }
         }
         
         if (filter != null)
            return filter.simplify();
         else
            return FalseFilter.getInstance();
      }
   }
   
   public String toString() { return "FilterSubpanel[" + serialNumber + "]"; }
   /**
    * The serial number serves as the key hash in FilterPanel's map from subpanels to boxes.
    */
   public int hashCode() { return serialNumber; }
   
   /**
    * True as soon as a real field is chosen, even if none of its value checkboxes are checked.
    */
   public boolean isFiltered() {
      return filterField != null;
   }
}
