/*
 * Holds the styling for a text element as a map of two keys, a bounding-box stroke and padding.
 * Setting a value checks its type, and any unknown key or wrong type goes to Catcher's
 * showDialogAndExit. When no padding is set, it is derived from whether a stroke is present.
 */
package org.dalvibex.print;

import java.awt.BasicStroke;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import org.dalvibex.swing.Catcher;

/**
 * Attributes which can be set for text/paragraph
 * elements.
 */
public class TextStyle {

	public static final String BOUNDINGBOXSTROKE = "boundingBoxStroke";
	public static final String PADDING = "padding";
	private Map<String, Object> attributes;

	public TextStyle() {
		attributes = new HashMap<String, Object>();
		attributes.put(BOUNDINGBOXSTROKE, null);
		attributes.put(PADDING, null);
	}

	/**
	 * The given map is used as is, and its contents are not checked.
	 */
	public TextStyle(Map<String, Object> attributes) {
		this.attributes = attributes;
	}

	public Object getAttribute(String key) {
		// With no padding set, a fresh Insets is returned on each call: zero when there is no
		// stroke, otherwise top 0, left 3, bottom 1, right 3.
		if (key.equals(PADDING) && attributes.get(PADDING)==null) {
				if (attributes.get(BOUNDINGBOXSTROKE)==null)
					return new Insets(0, 0, 0, 0);
				else
					return new Insets(0, 3, 1, 3);
		}
		return attributes.get(key);
	}

	public void setAttribute(String key, Object value) {
		if (key.equals(BOUNDINGBOXSTROKE)) {
			if (value != null && !(value instanceof BasicStroke))
				Catcher
						.getInstance()
						.showDialogAndExit(
								new Exception(
										"Invalid BOUNDINGBOXSTOKE value type - expecting BasicStroke"));
		} else if (key.equals(PADDING)) {
			if (value != null && !(value instanceof Insets))
				Catcher
						.getInstance()
						.showDialogAndExit(
								new Exception(
										"Invalid PADDING value type - expecting Insets"));
		} else {
			Catcher.getInstance().showDialogAndExit(
					new Exception("Unrecognized TextStyle attribute: " + key));
		}
		// A null value is accepted for either key and makes getAttribute fall back to the derived
		// padding.
		attributes.put(key, value);
	}

}
