package org.dalvibex.text;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * Writes comma-separated values field by field.  A field holding the
 * separator, the quote or a line break is put in quotes, with its own
 * quotes doubled.  Lines end with CR LF.
 */
public class CSVWriter {
    private PrintWriter out;
    private int quoteLevel;
    private char separator;
    private char quote;
    private boolean trim;
    private boolean atLineStart = true;

    /**
     * A writer of ',' separated, '"' quoted, trimmed fields.
     */
    public CSVWriter(Writer w) {
        this(new PrintWriter(w), 0, ',', '"', true);
    }

    /**
     * @param pw         where to write.
     * @param quoteLevel 0 to quote fields only where needed, more to
     *                   quote every field.
     * @param separator  the field separator.
     * @param quote      the quote character.
     * @param trim       true to strip leading and trailing blanks from
     *                   fields.
     */
    public CSVWriter(PrintWriter pw, int quoteLevel, char separator, char quote, boolean trim) {
        this.out = pw;
        this.quoteLevel = quoteLevel;
        this.separator = separator;
        this.quote = quote;
        this.trim = trim;
    }

    /**
     * Writes a field; null ends the record (as nl() does).
     */
    public void put(String s) {
        if (s == null) {
            nl();
            return;
        }
        if (trim) {
            s = s.trim();
        }
        if (!atLineStart) {
            out.print(separator);
        }
        if (quoteLevel > 0 || s.indexOf(separator) >= 0 || s.indexOf(quote) >= 0
            || s.indexOf('\n') >= 0 || s.indexOf('\r') >= 0) {
            String q = String.valueOf(quote);
            s = q + s.replace(q, q + q) + q;
        }
        out.print(s);
        atLineStart = false;
    }

    /**
     * Ends the current line.
     */
    public void nl() {
        out.print("\r\n");
        atLineStart = true;
    }

    /**
     * Writes a line of column names.
     */
    public void writeHeader(String[] names) {
        for (String name : names) {
            put(name);
        }
        nl();
    }

    public void close() {
        out.close();
    }

    /* end CSVWriter */
}
