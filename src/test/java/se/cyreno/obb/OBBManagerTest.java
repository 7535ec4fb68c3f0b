/*
 * Tests OBBManager against expansion zips written under external storage's Android/obb/<package>
 * folder. A patch entry must override the main file's entry of the same name, and absent names
 * must give null or -1. With no expansion file, the descriptor must stay 0. Contents are read back
 * by seeking to the reported offset in the reported file.
 */
package se.cyreno.obb;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OBBManagerTest {
	/** Writes <kind>.0.<package>.obb with stored entries, given as name, content, name, ... */
	public static File writeObb(String kind, String... entries) throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + context.getPackageName());
		dir.mkdirs();
		// Builds the kind.version.package.obb name that the lookup expects, here with version 0.
		File file = new File(dir, kind + ".0." + context.getPackageName() + ".obb");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			// Arguments alternate name and content, so an odd count reads past the end and throws.
			for (int i = 0; i < entries.length; i += 2) {
				byte[] data = entries[i + 1].getBytes(UTF_8);
				ZipEntry entry = new ZipEntry(entries[i]);
				// ZipOutputStream requires size and CRC before putNextEntry for STORED entries.
				// Storing keeps the data raw, so it can be read directly at its offset.
				entry.setMethod(ZipEntry.STORED);
				entry.setSize(data.length);
				CRC32 crc = new CRC32();
				crc.update(data);
				entry.setCrc(crc.getValue());
				// The six-byte extra field in each local header means a correct data offset has to
				// skip past it.
				entry.setExtra(new byte[] {(byte) 0xCA, (byte) 0xFE, 2, 0, 1, 2});
				zip.putNextEntry(entry);
				zip.write(data);
			}
		}
		return file;
	}

	private static String readAsset(OBBManager obb, String name) throws IOException {
		// Reads length bytes from offset in the file named for the entry. This works only because
		// the entries are stored uncompressed.
		try (RandomAccessFile file = new RandomAccessFile(obb.getAssetZipFile(name), "r")) {
			byte[] data = new byte[(int) obb.getAssetLength(name)];
			file.seek(obb.getAssetOffset(name));
			file.readFully(data);
			return new String(data, UTF_8);
		}
	}

	@Test
	public void locatesEntriesWithThePatchOverTheMain() throws Exception {
		File main = writeObb("main", "a.txt", "main a", "b.txt", "main b");
		File patch = writeObb("patch", "b.txt", "patch b");
		OBBManager obb = new OBBManager(RuntimeEnvironment.getApplication());

		assertTrue(obb.assetsFD > 0);
		assertEquals(main.getPath(), obb.getAssetZipFile("a.txt"));
		assertEquals("main a", readAsset(obb, "a.txt"));
		assertEquals(patch.getPath(), obb.getAssetZipFile("b.txt"));
		assertEquals("patch b", readAsset(obb, "b.txt"));
		assertNull(obb.getAssetZipFile("none"));
		assertEquals(-1, obb.getAssetOffset("none"));
		assertEquals(-1, obb.getAssetLength("none"));
	}

	@Test
	public void withoutExpansionFileKeepsNoDescriptor() {
		assertEquals(0, new OBBManager(RuntimeEnvironment.getApplication()).assetsFD);
	}
}
