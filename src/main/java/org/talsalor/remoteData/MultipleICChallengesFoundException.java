package org.talsalor.remoteData;

/**
 * Exception thrown when multiple IC challenges are found.
 *
 */
class MultipleICChallengesFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries no message; callers distinguish this case by type alone.
	 */
	public MultipleICChallengesFoundException() {
		super();
	}

}
