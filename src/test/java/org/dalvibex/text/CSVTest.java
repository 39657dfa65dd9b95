/*
 * Checks CSVWriter and CSVReader against each other. The first test writes a header and rows
 * holding a comma, quotes, a null, a line break and padding, then reads them back. The second
 * builds the writer from explicit arguments and reads field by field: null marks a line end and
 * EOFException the end of input.
 */
package org.dalvibex.text;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.EOFException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import org.junit.jupiter.api.Test;

public class CSVTest {

    @Test
    public void roundTripKeepsCommasQuotesAndLineBreaks() throws Exception {
        StringWriter text = new StringWriter();
        CSVWriter w = new CSVWriter(text);
        w.writeHeader(new String[] { "Team", "Note" });
        w.put("Smith, Jones");
        w.put("the \"Rockets\"");
        // The assertions below expect this null to add no field: the row before ends with two
        // values and the next row starts with the two-line text.
        w.put(null);
        w.put("two\nlines");
        w.put(" padded ");
        w.nl();
        w.close();

        CSVReader r = new CSVReader(new StringReader(text.toString()));
        assertArrayEquals(new String[] { "Team", "Note" }, r.readHeader());
        List<String[]> rows = r.readAllData();
        assertEquals(2, rows.size());
        assertArrayEquals(new String[] { "Smith, Jones", "the \"Rockets\"" }, rows.get(0));
        // The spaces around " padded " are gone on reading.
        assertArrayEquals(new String[] { "two\nlines", "padded" }, rows.get(1));
    }

    /** Untrimmed appraiser sheets read back as the appraiser import expects. */
    @Test
    public void fieldsAreTrimmedAndLinesAndFileEndAsTheImportExpects() throws Exception {
        StringWriter text = new StringWriter();
        CSVWriter w = new CSVWriter(new PrintWriter(text), 0, ',', '"', false);
        w.put("TC ");
        w.put("Balloon");
        w.nl();
        w.put("Appr ");
        w.put("");
        w.put("  X");
        w.nl();
        w.nl();
        w.close();

        CSVReader r = new CSVReader(new StringReader(text.toString()));
        assertEquals("TC", r.get());
        assertEquals("Balloon", r.get());
        // get returns null at the end of each line.
        assertNull(r.get());
        assertArrayEquals(new String[] { "Appr", "", "X" }, r.getAllFieldsInLine());
        // The blank line written by the second nl() reads as one empty field, then a line end.
        assertEquals("", r.get());
        assertNull(r.get());
        // Past the last line get throws EOFException instead of returning null.
        assertThrows(EOFException.class, r::get);
    }
}
