/*
 * Checked exception carrying the advancement text that failed to parse.
 */
package org.talsalor.scoring;

public class AdvancementException extends Exception {

	public AdvancementException(String msg) {
		super(msg);
	}
	
}
