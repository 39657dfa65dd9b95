package org.talsalor.scoring;

/**
 * Implemented by whatever must react when a component's update status changes.
 */
public interface UpdatableComponentEvent
{
	/**
	 * Called when the status has been updated
	 */
	public abstract void statusUpdated();
}

/* public interface UpdatableComponentEvent */
