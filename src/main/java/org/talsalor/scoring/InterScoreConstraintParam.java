/*
 * Holds one named constraint parameter: a declared type name, a required flag and an optional
 * value kept as a string and parsed to a number only when asked.
 */
package org.talsalor.scoring;

class InterScoreConstraintParam {
	private String type = null;
	private boolean required = false;
	private String value = null;	// Stored as a string; parsed on demand.

	public InterScoreConstraintParam(String type, boolean required) {
		this.type = type;
		this.required = required;
	}
	
	/**
	 * Copies the type and required flag but not the value, so every clone starts with a null
	 * value.
	 */
	public InterScoreConstraintParam(InterScoreConstraintParam iscp) {
		this.type = iscp.getType();
		this.required = iscp.isRequired();
	}
	
	public String getType() {
		return type;
	}
	
	public boolean isRequired() {
		return required;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	public double getValueDouble() {
		return Double.parseDouble(value);
	}
	
	public int getValueInt() {
		return Integer.parseInt(value);
	}
	
	public String getValue() {
		return value;
	}
	
	@Override
	public InterScoreConstraintParam clone() {
		return new InterScoreConstraintParam(this);
	}
	
	
}
