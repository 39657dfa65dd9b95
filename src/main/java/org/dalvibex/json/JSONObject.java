package org.dalvibex.json;

/**
 * A JSON object: a Map from key to value, that writes itself as JSON
 * text.  JSONParser gives one of these for every object it reads.
 */
public class JSONObject extends org.json.simple.JSONObject implements JSONAware, JSONStreamAware {
	private static final long serialVersionUID = 1L;
}
