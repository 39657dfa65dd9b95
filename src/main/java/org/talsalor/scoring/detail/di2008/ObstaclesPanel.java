package org.talsalor.scoring.detail.di2008;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.dalvibex.swing.Utils;
import org.talsalor.scoring.detail.DetailDialog;
import org.talsalor.scoring.detail.PluginComponent;

/**
 * Entry panel for obstacle scores, showing the obstacles and laps
 * in a scrollable table.
 */
public class ObstaclesPanel extends PluginComponent {

	private OTable otable;
	
	public ObstaclesPanel(Obstacles ob, boolean modifiable) {
		super(ob, modifiable);
		// The table edits getCurrData() rather than the ob argument. Clear Laps and revert also
		// act on getCurrData().
		otable = new OTable((Obstacles)getCurrData(), modifiable);
		JScrollPane sp = new JScrollPane(otable);
		
		add(sp, BorderLayout.CENTER);
		if (modifiable) {
			// In modifiable mode, the table selects the first editable cell before it takes focus.
			otable.findFirstModifiable();
			Utils.requestFocus(otable);
		}
	}
	
	
	/**
	 * Add a 'Clear Laps' button to the dialog, which clears all lap
	 * data after confirmation and refreshes the table.
	 */
	@Override
	public void registerDialog(DetailDialog dlg) {
		JButton clear = new JButton("Clear Laps");
		final JPanel mainPanel = dlg.getMainPanel();
		clear.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (Utils.showConfirmDialog(mainPanel, 
						"Clear All Laps", 
						"Are you sure you wish to clear all laps"
						+"\non this screen?"
						+"\n\nNote that this will not clear the obstacles"
						+"\nthat have already been specified.")) {
					((Obstacles)getCurrData()).clearLaps();
					// otable is null-checked the same way as in doRevert.
					if (otable != null) {
						// Both events are fired, so the table rebuilds its layout and then reloads
						// the cleared lap values.
						otable.getOModel().fireTableStructureChanged();
						otable.getOModel().fireTableDataChanged();
					}
				}
			}
		});
		clear.setToolTipText("Clear all lap data");
		mainPanel.add(clear, "tag left, sg button");
	}


	/**
	 * Stop editing if necessary.
	 */
	@Override
	public void doOK() {
		// Stopping the cell editor ends any edit in progress before the dialog closes.
		if (otable.isEditing()) {
			otable.getCellEditor().stopCellEditing();
		}
	}

	
	/**
	 * Stop editing if necessary
	 */
	@Override
	public void doCancel() {
		if (otable.isEditing()) {
			otable.getCellEditor().stopCellEditing();
		}
	}
	
	
	/**
	 * Called by DetailDialog to notify the object to revert
	 * to its original state.  This may be invoked before the
	 * table has been created.
	 */
	@Override
	public void doRevert() {
		// Revert the data, then refresh the table
		super.doRevert();
		// doRevert may run before the constructor has assigned otable, so the refresh is skipped
		// then.
		if (otable != null) {
			otable.getOModel().fireTableStructureChanged();
			otable.getOModel().fireTableDataChanged();
		}
	}
	
}
