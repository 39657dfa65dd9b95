/*
 * Edits ScoreField cells of a JTable with one of two components: a JScoreField text field for
 * plain scores, or a JScoreButton for scores that have a tape. getTableCellEditorComponent picks
 * the component and its matching EditorDelegate for each cell, and the public CellEditor methods
 * all forward to whichever delegate was picked last. Pressing Enter in the text field or clicking
 * the button stops editing. When editing stops, the delegate copies the edited score back into the
 * cell's own ScoreField object. A button click also fires the listeners registered through
 * addButtonListener.
 */
package org.talsalor.scoring.scores;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;

public class ScoreFieldEditor extends AbstractCellEditor implements TableCellEditor {
	protected JScoreField textField;
	protected JScoreButton button;
	protected JComponent editorComponent;
	protected EditorDelegate textDelegate;
	protected EditorDelegate buttonDelegate;
	/**
	 * The delegate in use for the current cell; setComponentForScore sets it before every edit,
	 * and every forwarding method below reads it.
	 */
	protected EditorDelegate delegate;
	/**
	 * Number of mouse clicks needed to start editing; EditorDelegate.isCellEditable checks it.
	 */
	protected int clickCountToStart = 1;

	public ScoreFieldEditor() {
		editorComponent = null;
		this.textField = new JScoreField();
		this.button = new JScoreButton();
		this.clickCountToStart = 1;
		
		textDelegate = new EditorDelegate() {
			public void setValue(ScoreField value) {
				score = value;
				textField.setScore(value);
			}

			// Writes the edited value into the original ScoreField and returns that same object,
			// so the model's cell changes in place; a score that is not user-modifiable comes back
			// untouched.
			public ScoreField getCellEditorValue() {
				if (score != null && score.isModifiableByUser()) {
					score.copy(textField.getScore());
				}				
				return score;
			}

		};
		// Enter in the text field triggers actionPerformed, which stops editing.
		textField.addActionListener(textDelegate);
		delegate = textDelegate;
		
		editorComponent = textField;
		
		buttonDelegate = new EditorDelegate() {

			public void setValue(ScoreField value) {
				score = value;
				button.setScore(value);
			}

			public ScoreField getCellEditorValue() {
				if (score != null && score.isModifiableByUser()) {
					score.copy(button.getScore());
				}
				return score;
			}

		};
		// delegate still refers to textDelegate here, but its actionPerformed only calls the outer
		// stopCellEditing, so a button press ends editing through whichever delegate is current at
		// that moment.
		button.addActionListener(delegate);
		
		
        // Lets listeners added with addButtonListener hear every press of the button as well.
        button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fireButtonListeners();
			}
        });
        
	}

	public Component getComponent() {
		return editorComponent;
	}
	
	public void setClickCountToStart(int count) {
		clickCountToStart = count;
	}

	public int getClickCountToStart() {
		return clickCountToStart;
	}

	public Object getCellEditorValue() {
		return delegate.getCellEditorValue();
	}

	public boolean isCellEditable(EventObject anEvent) {
		return delegate.isCellEditable(anEvent);
	}

	public boolean shouldSelectCell(EventObject anEvent) {
		return delegate.shouldSelectCell(anEvent);
	}

	public boolean stopCellEditing() {
		return delegate.stopCellEditing();
	}

	public void cancelCellEditing() {
		delegate.cancelCellEditing();
	}

	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		// value must be a ScoreField or null; any other type fails the cast.
		ScoreField field = (ScoreField)value;
		
		setComponentForScore(field);

		// setComponentForScore has to run first because it decides which delegate receives the
		// value.
		delegate.setValue(field);
		if (editorComponent == textField) {
			textField.selectAll();
		}
		else if (editorComponent == button) {
			button.setFocusPainted(true);
			button.setBackground(UIManager.getColor("Table.selectionBackground"));
	        String t = "Details";
	        String s = field.toString();
	        // An empty text falls back to the label Details; any non-empty toString() result is
	        // shown as it is.
	        if (s.length() != 0) {
	        	t = s;
	        }
			button.setText(t);
		}
		return editorComponent;
	}
	
	/**
	 * Routes null and tape-less scores to the text field and scores with a tape to the button;
	 * only the text field is loaded here, while the button gets its score from
	 * buttonDelegate.setValue.
	 */
	private void setComponentForScore(ScoreField score) {
		if (score==null) {
			editorComponent = textField;
			delegate = textDelegate;
			textField.setScore(score);
		}
		else if (score.getTape() != null) {
			editorComponent = button;
			delegate = buttonDelegate;
		}
		else {
			editorComponent = textField;
			delegate = textDelegate;
			textField.setScore(score);
		}		
	}
	
	/**
	 * A <code>EventListenerList</code> for the button listeners.
	 */
	protected EventListenerList buttonListeners = new EventListenerList();

	
	/**
	 * Adds a button action listener to the <code>JScoreButton</code>.
	 * @param l the {@link ActionListener}
	 */
	public void addButtonListener(ActionListener l) {
		buttonListeners.add(ActionListener.class, l);
	}

	/**
	 * Removes an action listener from this button.
	 * @param l the {@link ActionListener}
	 */
	public void removeButtonListener(ActionListener l) {
		if (l != null) {
			buttonListeners.remove(ActionListener.class, l);
		}
	}
    
    /**
     * Walks the listener list backwards in type/listener pairs, the layout EventListenerList uses.
     * It builds a single ActionEvent, with the button as its source, at the first ActionListener
     * found, and hands that same event to every ActionListener.
     */
    public void fireButtonListeners() {
        // Fire the listeners
        Object[] listeners = buttonListeners.getListenerList();
        ActionEvent e=null;
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==ActionListener.class) {
                if (e == null) {
                    String actionCommand = "Plonk!";
                    e = new ActionEvent(button, ActionEvent.ACTION_PERFORMED,
                                actionCommand, 0);
                }
                ((ActionListener)listeners[i+1]).actionPerformed(e);
            }
        }
    }
    protected void fireEditingStopped() {
    	super.fireEditingStopped();
    }
    
    protected void fireEditingCanceled() {
    	super.fireEditingCanceled();
    }
	
	protected class EditorDelegate implements ActionListener, ItemListener {
		protected ScoreField score;

		public ScoreField getCellEditorValue() {
			return score;
		}

		public void setValue(ScoreField value) {
			score = value;
		}

		/**
		 * Mouse events start editing only at clickCountToStart clicks or more, so with the default
		 * of 1 a single click does it; keyboard and other events always start it.
		 */
		public boolean isCellEditable(EventObject anEvent) {
			if (anEvent instanceof MouseEvent) {
				return ((MouseEvent)anEvent).getClickCount()>=clickCountToStart;
			}	
			return true;
		}
		
		public boolean shouldSelectCell(EventObject anEvent) {
			return true;
		}

		public boolean startCellEditing(EventObject anEvent) {
			return true;
		}

		/**
		 * Always succeeds without any check; JTable's editing listener then reads
		 * getCellEditorValue.
		 */
		public boolean stopCellEditing() {
			fireEditingStopped();
			return true;
		}

		public void cancelCellEditing() {
			fireEditingCanceled();
		}

		public void actionPerformed(ActionEvent e) {
				ScoreFieldEditor.this.stopCellEditing();
		}

		public void itemStateChanged(ItemEvent e) {
			ScoreFieldEditor.this.stopCellEditing();
		}
		public ScoreField getScoreField() {
			return score;
		}
	}
}
