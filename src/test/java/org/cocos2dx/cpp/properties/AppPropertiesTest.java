/*
 * Tests AppProperties' lookup from its default values, then a properties entry inside the
 * installed APK zip, then an explicit file, with each later source overriding the earlier one.
 * Also tests how PropsHelper reads text and XML properties and rewrites one zip entry in place.
 * The @After hook clears every static Properties field of AppProperties, so each test starts as a
 * fresh process would. sourcesInOrder also calls it midway so that a load can be observed. zip()
 * builds throwaway archives from name and text pairs.
 */
package org.cocos2dx.cpp.properties;

import static org.junit.Assert.*;

import java.io.*;
import java.util.*;
import java.util.zip.*;

import org.cocos2dx.cpp.GameTestBase;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

/** AppProperties' sources and order; PropsHelper's formats and zip rewrite. */
public class AppPropertiesTest extends GameTestBase {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void newProcess() throws Exception {
		// Fields are matched by type, not by name, so every static Properties cache is cleared
		// whatever it is called.
		for (var f : AppProperties.class.getDeclaredFields())
			if (f.getType() == Properties.class) {
				f.setAccessible(true);
				f.set(null, null);
			}
	}

	static Properties props(String text) throws IOException {
		var p = new Properties();
		p.load(new StringReader(text));
		return p;
	}

	File file(String text) throws IOException {
		return java.nio.file.Files.writeString(tmp.newFile().toPath(), text).toFile();
	}

	/** A zip of entries: name, text... */
	File zip(String... entries) throws IOException {
		File f = tmp.newFile();
		try (var z = new ZipOutputStream(new FileOutputStream(f))) {
			// Entries alternate name and text, so an odd count makes entries[i + 1] throw on the
			// last name.
			for (int i = 0; i < entries.length; i += 2) {
				z.putNextEntry(new ZipEntry(entries[i]));
				z.write(entries[i + 1].getBytes());
			}
		}
		return f;
	}

	@Test
	public void sourcesInOrder() throws Exception {
		// Before any load, the lookup gives the built-in value for the key.
		assertEquals("VK_APP_ID", AppProperties.getProperty("vk_app_id"));
		File apk = zip("classes.dex", "dex");
		assertTrue(PropsHelper.storePropertiesToZip(apk, "META-INF/app.properties", props("vk_app_id=apk")));
		// Pointing sourceDir at the zip makes loadProperties read META-INF/app.properties from it
		// as the installed APK.
		activity.getApplicationInfo().sourceDir = apk.getPath();
		newProcess();
		AppProperties.loadProperties(activity);
		assertEquals("apk", AppProperties.getProperty("vk_app_id"));
		// A key missing from the APK entry comes back as an empty string, not null.
		assertEquals("", AppProperties.getProperty("ok_app_id"));
		AppProperties.loadPropertiesFromFile(file("vk_app_id=file"));
		assertEquals("file", AppProperties.getProperty("vk_app_id"));
	}

	@Test
	public void formatsMissingEntryAndZipRewrite() throws Exception {
		var xml = new ByteArrayOutputStream();
		props("a=x").storeToXML(xml, null);
		// The same loader accepts the XML form here and the plain key=value form on the next line.
		assertEquals(props("a=x"), PropsHelper.loadPropertiesFromFile(file(xml.toString())));
		assertEquals(props("a=y"), PropsHelper.loadPropertiesFromFile(file("a=y")));
		// The archive starts with two entries, one of them the upper-case properties name. Two
		// entries remain after storing under the lower-case name, so the store replaced the
		// existing entry instead of adding a third.
		File z = zip("res.txt", "kept", "META-INF/APP.PROPERTIES", "a=old");
		// Asking for an absent entry gives an empty Properties object rather than null or an
		// exception.
		assertTrue(PropsHelper.loadPropertiesFromZip(z.getPath(), "none").isEmpty());
		assertTrue(PropsHelper.storePropertiesToZip(z, "META-INF/app.properties", props("a=new")));
		assertEquals(props("a=new"), PropsHelper.loadPropertiesFromZip(z.getPath(), "META-INF/app.properties"));
		try (ZipFile f = new ZipFile(z)) {
			assertEquals(2, f.size());
			assertEquals("kept", new String(f.getInputStream(f.getEntry("res.txt")).readAllBytes()));
		}
	}

	@Test
	public void aFailedRewriteKeepsTheArchive() throws Exception {
		File z = zip("res.txt", "kept");
		byte[] bytes = java.nio.file.Files.readAllBytes(z.toPath());
		for (int i = 0; ; i++) // the entry's data descriptor (PK 7 8): its CRC no longer matches
			if (bytes[i] == 'P' && bytes[i + 1] == 'K' && bytes[i + 2] == 7 && bytes[i + 3] == 8) {
				// Raising one CRC byte makes the entry fail its check when read. The rewrite then
				// returns false and the file keeps exactly the corrupted bytes.
				bytes[i + 4]++;
				break;
			}
		java.nio.file.Files.write(z.toPath(), bytes);
		assertFalse(PropsHelper.storePropertiesToZip(z, "META-INF/app.properties", props("a=new")));
		assertArrayEquals(bytes, java.nio.file.Files.readAllBytes(z.toPath()));
	}
}
