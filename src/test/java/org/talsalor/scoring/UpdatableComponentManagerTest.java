/*
 * Publishes a manifest from two local challenges, then makes one local copy older and runs the
 * update check against that manifest, expecting only the changed challenge to be offered. The
 * manifest path and the check method are private statics, so they are reached by reflection. The
 * manifest is reached through a local index file given as the index URL pattern.
 */
package org.talsalor.scoring;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;

import org.dalvibex.miniXML.XMLData;
import org.dalvibex.props.PropIO;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class UpdatableComponentManagerTest {
	@TempDir
	File dir;

	/**
	 * Creates any parent folders, so names such as "old/Tech.xml" work.
	 */
	private File write(String name, String text) throws Exception {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text);
		return f;
	}

	// a challenge as Challenges.xml lists it, whose score description is the given file
	private Problem challenge(String tag, File scoreDescription, String version) throws Exception {
		XMLData data = new XMLData();
		data.parseString(tag);
		Problem p = Problem.parse(data.getMainTag());
		p.setFilename(scoreDescription.getPath());
		p.getLocalComponent().setVersion(version);
		p.getLocalComponent().setChecksum(scoreDescription, true);
		return p;
	}

	@AfterEach
	public void forgetChallenges() {
		Problem.reinit();
		UpdatableComponentManager.reinit();
		// Clears the preferences directory so later tests do not inherit the temporary one.
		System.clearProperty(PropIO.DIPREFS_DIR);
	}

	@Test
	public void publishedManifestShowsAChangedChallengeAsNewer() throws Exception {
		// the update check reads the ProblemSet preference
		System.setProperty(PropIO.DIPREFS_DIR, dir.getPath());
		Prefs.initialize();

		// the administrator's copies: Tech.xml has a new version
		Problem tech = challenge("<challenge shortName=\"Tech\" code=\"A\" type=\"tc\">Technical Challenge</challenge>",
				write("Tech.xml", "<ScoreDescription version=\"2026-03-01\"/>"), "2026-03-01");
		Problem ic = challenge("<challenge shortName=\"GenericIC\" type=\"ic\" generic=\"true\">Generic Instant Challenge</challenge>",
				write("GenericIC.xml", "<ScoreDescription version=\"2026-01-12\"/>"), "2026-01-12");
		File manifest = new File(dir, "2026.manifest");
		// The manifest name is a private static. It is redirected to the temporary file and
		// restored in finally, even if writing fails, so other tests see "Components.manifest"
		// again.
		Field manifestFilename = UpdatableComponentManager.class.getDeclaredField("manifestFilename");
		manifestFilename.setAccessible(true);
		manifestFilename.set(null, manifest.getPath());
		try {
			UpdatableComponentManager.writeManifests();
		} finally {
			manifestFilename.set(null, "Components.manifest");
		}

		// this machine still has the older Tech.xml
		tech.getLocalComponent().setVersion("2026-01-12");
		// Different file content gives a checksum that no longer matches the published one.
		tech.getLocalComponent().setChecksum(write("old/Tech.xml", "<ScoreDescription version=\"2026-01-12\"/>"), true);
		// The index holds one line, the manifest's file URI, and the index's own URI is passed as
		// the pattern.
		UpdatableComponentManager.setManifestIndexURLPattern(write("2026.index", manifest.toURI() + "\n").toURI().toString());
		Method check = UpdatableComponentManager.class.getDeclaredMethod("getAllUpdatableComponents");
		check.setAccessible(true);
		// The check method is static, so it is invoked with a null receiver.
		List<?> updates = (List<?>) check.invoke(null);

		assertTrue(updates.contains(tech));
		assertEquals("2026-03-01", tech.getRemoteComponentsVersionAsString());
		// GenericIC's version and file are unchanged, so it is not offered and reports UP_TO_DATE.
		assertFalse(updates.contains(ic));
		assertEquals(UpdatableComponent.UP_TO_DATE, ic.getStatus());
	}
}
