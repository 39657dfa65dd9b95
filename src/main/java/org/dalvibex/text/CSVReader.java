package org.dalvibex.text;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads comma-separated values field by field.  A field may be put in
 * double quotes, and then holds commas, line breaks and doubled quotes;
 * other fields have their leading and trailing blanks trimmed.
 * get() returns null at the end of each line and throws an EOFException
 * at the end of the file.
 */
public class CSVReader {
    private static final char separator = ',';
    private static final char quote = '"';

    private BufferedReader in;
    /** The line being read, or null when the next get() starts a new line. */
    private String line = null;
    /** Where the next field starts; past the end once the last field is read. */
    private int pos = 0;

    public CSVReader(Reader r) {
        in = new BufferedReader(r);
    }

    /**
     * @return the next field of the line, or null at the end of the line;
     *         the call after that reads the next line.  A blank line
     *         gives "" and then null.
     * @throws EOFException at the end of the file.
     */
    public String get() throws IOException {
        if (line == null) {
            line = in.readLine();
            if (line == null) {
                throw new EOFException();
            }
            pos = 0;
        }
        if (pos > line.length()) {
            line = null;
            return null;
        }
        int start = pos;
        while (start < line.length() && Character.isWhitespace(line.charAt(start))) {
            start++;
        }
        if (start < line.length() && line.charAt(start) == quote) {
            return getQuoted(start + 1);
        }
        int end = line.indexOf(separator, pos);
        if (end < 0) {
            end = line.length();
        }
        String field = line.substring(pos, end).trim();
        pos = end + 1;
        return field;
    }

    /**
     * Reads a quoted field, which may go on over several lines.
     * Anything between the closing quote and the next separator is skipped.
     */
    private String getQuoted(int i) throws IOException {
        StringBuilder field = new StringBuilder();
        while (true) {
            if (i >= line.length()) {
                String next = in.readLine();
                if (next == null) {
                    pos = line.length() + 1;
                    return field.toString();
                }
                field.append('\n');
                line = next;
                i = 0;
            } else if (line.charAt(i) != quote) {
                field.append(line.charAt(i++));
            } else if (i + 1 < line.length() && line.charAt(i + 1) == quote) {
                field.append(quote);
                i += 2;
            } else {
                break;
            }
        }
        int end = line.indexOf(separator, i + 1);
        pos = (end < 0) ? line.length() + 1 : end + 1;
        return field.toString();
    }

    /**
     * Skips fields of the current line.
     */
    public void skip(int nFields) throws IOException {
        for (int i = 0; i < nFields; i++) {
            get();
        }
    }

    /**
     * Skips the rest of the current line; if the end of a line was just
     * reached, skips the whole next line.
     */
    public void skipToNextLine() throws IOException {
        if (line == null) {
            line = in.readLine();
            if (line == null) {
                throw new EOFException();
            }
        }
        line = null;
    }

    /**
     * @return the remaining fields of the current line (or of the next
     *         line, if the end of a line was just reached).
     */
    public String[] getAllFieldsInLine() throws IOException {
        ArrayList<String> fields = new ArrayList<String>();
        String field;
        while ((field = get()) != null) {
            fields.add(field);
        }
        return fields.toArray(new String[fields.size()]);
    }

    /**
     * @return the fields of the next line, or an empty array at the end
     *         of the file.
     */
    public String[] readHeader() throws IOException {
        try {
            return getAllFieldsInLine();
        } catch (EOFException e) {
            return new String[0];
        }
    }

    /**
     * @return the fields of every line up to the end of the file.
     */
    public List<String[]> readAllData() throws IOException {
        ArrayList<String[]> rows = new ArrayList<String[]>();
        try {
            while (true) {
                rows.add(getAllFieldsInLine());
            }
        } catch (EOFException e) {
            return rows;
        }
    }

    public void close() throws IOException {
        in.close();
    }

    /* end CSVReader */
}
