/*
 * Checked exception whose toString shows only its message, without the class name.
 */
package org.talsalor.data;

class PaperEntryException extends Exception {

  public PaperEntryException(String msg) {
    super(msg);
  }

	public String toString() {
    return getMessage();
	}
}
