/*
 * Keeps one static progress record for the component update (message, current step, total steps,
 * active flag, last updated component) and notifies registered listeners after each change.
 * setStatus writes the fields together under statusLock, while get reads them without the lock.
 * The shorter setStatus overloads fill in the active flag or step count from the current state and
 * clear the component.
 */
package org.talsalor.scoring;

import java.util.concurrent.ConcurrentLinkedQueue;

public class UpdatableComponentStatus {
   
	public static final int STATUS_MESSAGE = 0;
	public static final int CURRENT_ACTION_COUNT = 1;
	public static final int TOTAL_ACTION_COUNT = 2;
	public static final int ACTIVE = 3;
	public static final int UPDATED_COMPONENT = 4;
	
	private static String statusMessage = "";
	/**
	 * Never changed in this class; the manager reports steps 0 to 4.
	 */
	private static int totalActionCount = 5;
	private static int currentActionCount = 0;
	private static boolean active = false;
	private static UpdatableComponent updatedComponent = null;
	private static ConcurrentLinkedQueue<UpdatableComponentEvent> progressActionListeners = new ConcurrentLinkedQueue<UpdatableComponentEvent>();
	private static final Object statusLock = new Object();
	
	/**
	 * Ints and the boolean are returned boxed, so callers cast, as start does with ACTIVE; an
	 * unknown attribute gives null.
	 */
	public static Object get(int attribute) {
		switch (attribute) {
		    case STATUS_MESSAGE:       return statusMessage;
		    case CURRENT_ACTION_COUNT: return currentActionCount;
		    case TOTAL_ACTION_COUNT:   return totalActionCount;
		    case ACTIVE:               return active;
		    case UPDATED_COMPONENT:    return updatedComponent;
		    default:                   return null;
		}
	}

	public static void setStatus(String newStatusMessage) {
		boolean currentActive;
		
		synchronized (statusLock) {
			currentActive = active;
		}
		setStatus(newStatusMessage, currentActive);
	}
	
	public static void setStatus(String newStatusMessage, boolean newActive) {
		int currentCount = 0;
		
		synchronized (statusLock) {
			currentCount = currentActionCount;
		}
		setStatus(newStatusMessage, newActive, currentCount, null);
	}

	public static void setStatus(String newStatusMessage, boolean newActive, int newCurrentActionCount) {
		setStatus(newStatusMessage, newActive, newCurrentActionCount, null);
	}
	
	public static void setStatus(String newStatusMessage, boolean newActive, int newCurrentActionCount, UpdatableComponent uc) {
		synchronized (statusLock) {
			statusMessage = newStatusMessage;
			active = newActive;
			currentActionCount = newCurrentActionCount;
			updatedComponent = uc;
		}
		// Listeners run on the caller's thread, outside the lock; the concurrent queue allows
		// adding or removing listeners during this loop.
		for (UpdatableComponentEvent listener : progressActionListeners) {
			listener.statusUpdated();
		}
	}
	
	public static void addProgressListener(UpdatableComponentEvent eventListner) {
		progressActionListeners.add(eventListner);
	}
	
	public static void removeProgressListener(UpdatableComponentEvent eventListner) {
		progressActionListeners.remove(eventListner);
	}
}
