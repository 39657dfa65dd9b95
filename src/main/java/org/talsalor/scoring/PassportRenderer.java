/*
 * Renders Passport cell values by styling and returning each passport's own cached component
 * instead of the renderer's label. Colours set on the renderer are stored rather than applied to
 * it, and they are used for unselected cells; an unset colour is taken from the table on first use
 * and then kept.
 */
package org.talsalor.scoring;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class PassportRenderer extends DefaultTableCellRenderer {

	Passport passport = null ;
	Color background = null ;
	Color foreground = null ;
	

	public void setBackground( Color background ) {
		this.background = background ;
	}

	public void setForeground( Color foreground ) {
		this.foreground = foreground ;
	}

	public Component getTableCellRendererComponent(
		JTable		table,
		Object		value,
		boolean		isSelected,
		boolean		hasFocus,
		int			row,
		int			column
		) {

		// The cell value must be a Passport; any other type throws ClassCastException.
		Passport mbr = (Passport) value ;

		if ( isSelected ) {
			mbr.setForeground( table.getSelectionForeground() ) ;
			mbr.setBackground( table.getSelectionBackground() ) ;
		} else {
			if ( background == null ) {
				background = table.getBackground() ;
			}

			if ( foreground == null ) {
				foreground = table.getForeground() ;
			}

			mbr.setBackground( background ) ;
			mbr.setForeground( foreground ) ;
		}
		mbr.setFont( Prefs.getFontProperty( PrefName.TABLE_CELL_FONT ) ) ;

		return mbr.getComponent() ;
	}
}
