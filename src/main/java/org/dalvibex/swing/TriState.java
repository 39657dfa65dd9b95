/*
 * Three-valued selection state in which PARTIAL also counts as selected.
 */
package org.dalvibex.swing;

public enum TriState
{
	FULL, PARTIAL, NONE;
	
	public boolean isSelected() { return this != NONE; }
	
	public static TriState convertBoolean(boolean selected)
	{
		return selected ? FULL : NONE;
	}
}
