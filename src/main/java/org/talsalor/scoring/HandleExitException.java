/*
 * Checked exception that carries nothing beyond its type.
 */
package org.talsalor.scoring;

class HandleExitException extends Exception {
	private static final long serialVersionUID = 1L;

	public HandleExitException() { super(); }
}
