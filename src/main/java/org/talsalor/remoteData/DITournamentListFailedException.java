package org.talsalor.remoteData;

/**
 * Exception thrown when a user fails to load a tournament list from DI servers.
 *
 */
class DITournamentListFailedException extends Exception {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Carries no message; callers recognise this failure by its type alone.
	 */
	public DITournamentListFailedException() {
		super();
	}

}
