package org.talsalor.scoring.sync;

/**
 * Combination indication of importing either or both interactive challenge and technical challenge data from DMS.
 */
public enum IcTc {
	/**
	 * With BOTH, the importer runs the TC pass and then the IC pass.
	 */
	BOTH, TC, IC
}
