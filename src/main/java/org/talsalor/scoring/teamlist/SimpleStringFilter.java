/*
 * Keeps a team row when one lowercased search string occurs as a substring of the lowercased text
 * of any listed field, so matching ignores case on both sides.
 */
package org.talsalor.scoring.teamlist;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.dalvibex.filter.SimpleFilter;
import org.dalvibex.filter.TableFilter;
import org.dalvibex.filter.TrueFilter;
import org.dalvibex.text.StringUtils;

public class SimpleStringFilter extends SimpleFilter {
	String string;
	String[] toMatch;

	public SimpleStringFilter(String string, String[] toMatch) {
		super();
		this.string = string.toLowerCase();
		this.toMatch = toMatch;
	}

	/**
	 * Names that ScoringField.find cannot resolve are skipped; the first field containing the
	 * string accepts the row, and no hit (or an empty name list) rejects it.
	 */
	public boolean matches(Object toCheck) {
		TeamInfo info = (TeamInfo) toCheck;

		List list = Arrays.asList(toMatch);
		Iterator iter = list.iterator();
		while (iter.hasNext()) {
			String fieldName = (String) iter.next();
			CommonField field = ScoringField.find(fieldName);
			if (field == null) {
				continue;
			}
			String value = info.getObject(field).toString().toLowerCase();
			if (value.indexOf(string) >= 0) {
				return true;
			}
		}
		return false;
	}

	public TableFilter simplify() {
		// An empty string is a substring of every value, so the shared always-true filter stands
		// in for it.
		if (string.length() == 0) return TrueFilter.getInstance();
		return this;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof SimpleStringFilter)) return false;
		return string.equals(((SimpleStringFilter) obj).string);
	}

	public String toString() {
		StringBuffer buf = new StringBuffer(id());
		buf.append("{ fields=");
		buf.append(StringUtils.join(toMatch, ", "));
		buf.append("; value=");
		buf.append(string);
		buf.append(" }");
		return buf.toString();
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
