package org.dalvibex.json;

import java.io.IOException;
import java.io.Writer;

/**
 * Implemented by values that can write their JSON form to a Writer.
 */
public interface JSONStreamAware {
	/**
	 * write JSON string to out.
	 */
	void writeJSONString(Writer out) throws IOException;
}
