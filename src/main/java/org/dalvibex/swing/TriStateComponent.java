package org.dalvibex.swing;

/**
 * A component whose state is one of the three TriState values instead of a plain boolean.
 */
public interface TriStateComponent
{
	/** Gets the TriState value for this component.  Components
	extending this interface must implement this method. */
	public TriState getTriState();
	
	/** Sets the TriState value for this component.  Components
	extending this interface must implement this method.
	@param ts The new TriState.  Must not be null. */
	public void setTriState(TriState ts);
}
