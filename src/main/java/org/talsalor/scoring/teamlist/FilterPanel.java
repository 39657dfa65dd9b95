/*
 * Builds the filter bar of a team list: a hide button followed by one bordered box per
 * FilterSubpanel. The list of subpanels, together with a map from each subpanel to its box, lets a
 * subpanel's remove button take out exactly its own component. Adding or removing a subpanel
 * relays out this panel and asks the team list to repack and reapply its filter. getFilter ANDs
 * the filters of all subpanels that yield one, and removing the last subpanel turns the filter
 * display off.
 */
package org.talsalor.scoring.teamlist;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.dalvibex.filter.AndFilter;
import org.dalvibex.filter.TableFilter;
import org.dalvibex.swing.BoxPanel;
import org.dalvibex.swing.FlowWrapLayout;
import org.dalvibex.swing.Utils;

public class FilterPanel extends JPanel {

   /**
    * Subpanels in the order they were added; getFilter combines them in this order.
    */
   Vector<FilterSubpanel> fieldFilters = new Vector<FilterSubpanel>();
   /**
    * Maps each subpanel to the wrapper box actually added to this panel, since the subpanel itself
    * is not a component; keyed by the subpanel's serial-number hashCode.
    */
   Hashtable<FilterSubpanel,JPanel> hash = new Hashtable<FilterSubpanel,JPanel>();
   STeamList teamlist = null;

   /**
    * True only while the constructor runs, so the first addFilterSubpanel call skips validatePanel
    * and does not repack the team list before construction finishes.
    */
   boolean initializing = false;

   public FilterPanel(final STeamList teamlist) {
      super(new FlowWrapLayout(FlowLayout.LEFT));
      
      initializing = true;
      
      this.teamlist = teamlist;
      setBorder(BorderFactory.createEtchedBorder());
      
      JButton b = new JButton(null,Utils.loadImageIcon("scoring/check20.png"));
      b.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            teamlist.toggleFilterDisplay(true);
         }
      });
      b.setToolTipText("Hide Filter Panel");
     	b.setVerticalAlignment(SwingConstants.CENTER);
     	b.setHorizontalAlignment(SwingConstants.CENTER);
     	b.setOpaque(false);
      b.setBorder(null);
      add(b);
      
      addFilterSubpanel();
      
      initializing = false;
      
   }
   
   public STeamList getTeamList() { return teamlist; }
   public boolean isAllTeams() { return teamlist.isAllTeams(); }

   /**
    * Takes out the subpanel's box, drops it from the list, relays out and reapplies the filter;
    * once no subpanels remain the filter display is switched off.
    */
   public void fireSubpanelRemoved(FilterSubpanel sub) {
      JPanel subPanel = hash.get(sub);
      if (subPanel != null) {
         remove(subPanel);
      }
      fieldFilters.remove(sub);
      validatePanel();
      teamlist.fireResetFilter();
      if (fieldFilters.size() == 0) {
         teamlist.setFilterDisplay(false);
      }
   }
   
   public void removeAllFilters() {
      removeAll();
      fieldFilters.clear();
      hash.clear();
      validatePanel();
      teamlist.fireResetFilter();
      teamlist.setFilterDisplay(false);
   }

   public void validatePanel() {
      validate();
      teamlist.repack();
   }
   
   public void addFilterSubpanel() {
      // The second argument is true only for the first subpanel added while the list is empty.
      FilterSubpanel filter = new FilterSubpanel(this,fieldFilters.size() == 0);
      JPanel subPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
      subPanel.setBorder(BorderFactory.createLoweredBevelBorder());
      subPanel.add(filter.getHeader());
      subPanel.add(filter.getCBox());
      subPanel.add(filter.getValues());
      JPanel p = BoxPanel.createHorizontalBox();
      p.add(subPanel);
      add(p);
      hash.put(filter,p);
      fieldFilters.add(filter);
      if (!initializing) 
         validatePanel();
   }

   /**
    * True only when every subpanel has a field chosen, and also true when there are no subpanels,
    * since the loop then never runs.
    */
   public boolean canAddFilter() {
      for (FilterSubpanel f : fieldFilters) {
         if (!f.isFiltered())
            return false;
      }
      return true;
   }
   
   public boolean hasAnyFilter() {
      return fieldFilters.size() > 0;
   }
   
   /**
    * Unlike hasAnyFilter, counts only subpanels with a field selected, not placeholders left on
    * "-- none --".
    */
   public boolean hasAnyRealFilter() {
      for (FilterSubpanel f : fieldFilters) {
         if (f.isFiltered()) 
            return true;
      }
      return false;
   }
   
   /**
    * Returns null when no subpanel yields a filter, for example when the only subpanel is on "--
    * none --"; with one subpanel filtering and another unset, the result is an AndFilter wrapping
    * just one filter.
    */
   public TableFilter getFilter() {
      AndFilter filter = null;
      for (FilterSubpanel fPanel : fieldFilters) {
         TableFilter f = fPanel.getFilter();
         if (f != null) {
            if (filter == null) {
               filter = new AndFilter(f);
            } else {
               filter.addFilter(f);
            }
         }
      }
      return filter;
   }
}
