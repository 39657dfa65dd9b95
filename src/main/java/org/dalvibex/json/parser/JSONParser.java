package org.dalvibex.json.parser;

import java.util.List;
import java.util.Map;

import org.dalvibex.json.JSONObject;
import org.json.simple.JSONArray;

/**
 * Parses JSON text.  Objects become JSONObjects, arrays become Lists
 * (json-simple JSONArrays), numbers become Long or Double, and the rest
 * String, Boolean or null.
 */
public class JSONParser {
	private static final org.json.simple.parser.ContainerFactory containers =
		new org.json.simple.parser.ContainerFactory() {
			public Map createObjectContainer() {
				return new JSONObject();
			}

			public List creatArrayContainer() {
				return new JSONArray();
			}
		};

	private org.json.simple.parser.JSONParser parser = new org.json.simple.parser.JSONParser();

	/**
	 * @param s	JSON text
	 * @return the value it holds
	 * @throws ParseException if s is not valid JSON
	 */
	public Object parse(String s) throws ParseException {
		try {
			return parser.parse(s, containers);
		} catch (org.json.simple.parser.ParseException e) {
			throw new ParseException(e.toString(), e);
		}
	}
}
