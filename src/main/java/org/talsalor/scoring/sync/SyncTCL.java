package org.talsalor.scoring.sync;

import org.talsalor.scoring.Division;
import org.talsalor.scoring.Problem;

/**
 * A SyncTCL contains a Traditional/International + Challenge + Level
 */
public class SyncTCL {
	private IcTc icTc;
	private String challenge;
	private String level;
	
	public SyncTCL(IcTc icTc, String challenge, String level) {
		this.icTc      = icTc;
		this.challenge = challenge;
		this.level     = level;
	}
	
	public IcTc getIcTc() {
		return icTc;
	}
	
	public boolean isTc() {
		return icTc == IcTc.TC;
	}
	
	/**
	 * Get the IC/TC challenge code (such as SL or BB)
	 */
	public String getChallengeCode() {
		return challenge;
	}
	
	/**
	 * Get the IC/TC level code (such as E or E1)
	 */
	public String getLevelCode() {
		return level;
	}

	/**
	 * Get the IC/TC challenge for this pattern
	 */
	public Problem getChallenge() {
		return Problem.findCode(challenge);
	}
	
	/**
	 * Get the IC/TC level for this pattern
	 */
	public Division getLevel() {
		return Division.findDivision(level);
	}
	
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(icTc.name());
		buf.append('-');
		buf.append(challenge);
		buf.append('-');
		buf.append(level);
		return buf.toString();
	}

	/**
	 * @return true if obj is SyncTCL with the same contents as this
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof SyncTCL) {
			return this.toString().equals(obj.toString());
		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
}
