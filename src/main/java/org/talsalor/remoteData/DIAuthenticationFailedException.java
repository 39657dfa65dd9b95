package org.talsalor.remoteData;

/**
 * Exception thrown when a user fails to authenticate with DI servers.
 *
 */
class DIAuthenticationFailedException extends Exception {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Carries no message; callers tell this failure apart by type alone.
	 */
	public DIAuthenticationFailedException() {
		super();
	}

}
