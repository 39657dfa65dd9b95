/*
 * Callback pair an import uses to report progress steps and then its final message text.
 */
package org.talsalor.scoring.sync;

public interface ImportScoresFromDIHQCaller {
	public void updateImportProgress(final int step, final int maxStep, final String action);
	public void finalizeImport(final String mergeMessages);
}
