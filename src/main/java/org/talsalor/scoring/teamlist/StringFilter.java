/*
 * Keeps a team row only when every whitespace-separated search word appears, ignoring case, in at
 * least one of the named fields. createFilter parses the typed text and picks this class or
 * SimpleStringFilter by word count, and simplify turns a word list of length zero or one into the
 * cheaper equivalent. Equality rests on a key built from the words alone.
 */
package org.talsalor.scoring.teamlist;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.dalvibex.filter.SimpleFilter;
import org.dalvibex.filter.TableFilter;
import org.dalvibex.filter.TrueFilter;
import org.dalvibex.text.StringUtils;

public class StringFilter extends SimpleFilter {
	String[] subs;
	String[] toSearch;
	String match;

	/**
	 * Values are lowercased before matching but the words are not, so callers other than
	 * createFilter must pass lowercase words; the key appends "~~" after each word, e.g.
	 * {"ab","c"} gives "ab~~c~~".
	 */
	public StringFilter(String[] subs, String[] toSearch) {
		super();
		this.subs = subs;
		this.toSearch = toSearch;
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < subs.length; ++i) {
			buf.append(subs[i]);
			buf.append("~~");
		}
		match = buf.toString();
	}

	public TableFilter simplify() {
		switch (subs.length) {
		case 0:
			return TrueFilter.getInstance();
		case 1:
			return new SimpleStringFilter(subs[0], toSearch);
		default:
			return this;
		}
	}

	public static TableFilter createFilter(String string, String[] toSearch) {
		// Only trailing whitespace is stripped: "Red Oak " becomes "red oak", splits into two
		// words and yields a StringFilter, while "Oak " yields a SimpleStringFilter; all-blank
		// input returns null.
		string = string.replaceFirst("\\s+$", "").toLowerCase();
		if (string.length() == 0) return null;
		String[] subs = string.split("\\s+");
		if (subs.length == 1) {
			return new SimpleStringFilter(string, toSearch);
		} else {
			return new StringFilter(subs, toSearch);
		}
	}

	public boolean matches(Object toCheck) {
		TeamInfo info = (TeamInfo) toCheck;

		List list = Arrays.asList(toSearch);
		// Words may be found in different fields, but the first word with no hit in any field
		// rejects the row.
		for (int i = 0; i < subs.length; ++i) {
			boolean filtered = false;

			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				String fieldName = (String) iter.next();
				CommonField field = ScoringField.find(fieldName);
				if (field == null) {
					continue;
				}
				String value = info.getObject(field).toString().toLowerCase();
				if (value.indexOf(subs[i]) >= 0) {
					filtered = true;
					break;
				}
			}
			if (!filtered) return false;
		}
		return true;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof StringFilter)) return false;
		return match.equals(((StringFilter) obj).match);
	}

	public String toString() {
		StringBuffer buf = new StringBuffer(id());
		buf.append("{ fields=");
		buf.append(StringUtils.join(toSearch, ", "));
		buf.append("; values=");
		buf.append(StringUtils.join(subs, ", "));
		buf.append(" }");
		return buf.toString();
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
