package org.dalvibex.json;

/**
 * Implemented by values that can render themselves as JSON text.
 */
public interface JSONAware {
	/**
	 * @return JSON text
	 */
	String toJSONString();
}
