/*
 * Checked exception whose message explains a broken score constraint.
 */
package org.talsalor.scoring;

public class InterScoreConstraintException extends Exception {
	public InterScoreConstraintException(String msg) {
		super(msg);
	}
}
