/*
 * Round-trips a small levels document through XMLData. It is parsed from a string, written to a
 * file in a temporary directory and parsed back. Escaped characters stay escaped on disk and come
 * back decoded in attribute and text values. An unclosed tag must make parsing throw.
 */
package org.dalvibex.miniXML;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class XMLDataTest {
	@TempDir
	File dir;

	@Test
	public void levelsFileSurvivesWriteAndReadBack() throws Exception {
		XMLData in = new XMLData();
		in.parseString("<Levels>\n    <level no=\"1\" name=\"Elementary &amp; Primary\" abbr=\"EL\" level=\"E\"/>\n"
				+ "    <level no=\"2\" name=\"Middle\" abbr=\"ML\" level=\"M\" advance=\"false\"/>\n"
				+ "    <note>a &lt; b</note>\n</Levels>");
		File f = new File(dir, "Levels.xml");
		in.setFileName(f);
		in.writeFile();
		// The write leaves no Levels.xml.X file beside the target.
		assertFalse(new File(dir, "Levels.xml.X").exists());
		// On disk the ampersand is still written as &amp;.
		assertTrue(Files.readString(f.toPath()).contains("&amp; Primary"));

		XMLData out = new XMLData(f);
		out.parseFile();
		Tag[] levels = out.getMainTag().getSubTags("level");
		assertEquals(2, levels.length);
		assertEquals("Elementary & Primary", levels[0].getAttribute("name"));
		assertEquals("false", levels[1].getAttribute("advance"));
		assertEquals("a < b", out.getMainTag().getSubTag("note").getDataString());
	}

	@Test
	public void unclosedTagIsAParseError() {
		XMLData in = new XMLData();
		assertThrows(Exception.class, () -> in.parseString("<Levels><level no=\"1\"></Levels>"));
	}
}
