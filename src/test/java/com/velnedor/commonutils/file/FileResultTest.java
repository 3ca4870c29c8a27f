/*
 * Robolectric tests of the file helpers' result codes, read back through
 * FileUtils.getStaticMessageID and FileProcess.getMessageID after each call. They also test
 * FileItemAdapterBuilder's folder listing: its return code for empty and non-empty folders, and
 * the order and icons of the items in the adapter. Each test works in a fresh temporary folder.
 */
package com.velnedor.commonutils.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileResultTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Folder creation, copy and delete report the codes the synchronizers and threads test. */
	@Test
	public void folderAndFileOperationsReportTheirCodes() throws Exception {
		String root = tmp.getRoot().getPath();
		// Both "user" and "meta" are missing, so this creates parent folders too.
		FileUtils.createFolder(root + "/user/meta/");
		assertEquals(51000, FileUtils.getStaticMessageID());
		File plain = tmp.newFile("plain");
		// A folder cannot be made under a plain file, and this gives a different code from
		// success.
		FileUtils.createFolder(plain.getPath() + "/sub");
		assertEquals(51014, FileUtils.getStaticMessageID());

		FileProcess fp = FileProcess.getInstance();
		File src = tmp.newFile("page.png");
		Files.write(src.toPath(), "image".getBytes(StandardCharsets.UTF_8));
		// The target folder was created above.
		fp.copyFile(src.getPath(), root + "/user/meta/page.png");
		assertEquals(51007, fp.getMessageID());
		assertEquals("image", new String(Files.readAllBytes(new File(root + "/user/meta/page.png").toPath()), StandardCharsets.UTF_8));
		// A missing source gives a failure code in the 4xxxx range instead of a 5xxxx one.
		fp.copyFile(root + "/missing.png", root + "/user/copy.png");
		assertEquals(41004, fp.getMessageID());

		// The folder still holds page.png here, so this delete fails with its own code.
		FileUtils.deleteFile(root + "/user/meta/");
		assertEquals(51010, FileUtils.getStaticMessageID());
		fp.deleteFile(root + "/user/meta/page.png");
		assertEquals(51009, fp.getMessageID());
		// Once empty, the folder deletes with the same code as a file delete.
		FileUtils.deleteFile(root + "/user/meta/");
		assertEquals(51009, FileUtils.getStaticMessageID());
		assertFalse(new File(root + "/user/meta").exists());

		Set<String> names = new HashSet<String>();
		// Fifty calls in a tight loop must still give fifty different names.
		for (int i = 0; i < 50; i++)
			assertTrue(names.add(FileUtils.getTimeStampFileName(".png")));
	}

	/** The browser list: 31004 for an empty folder; "Up" below the second level, then folders, then files. */
	@Test
	public void fileItemListOffersUpThenFoldersThenFiles() throws Exception {
		FileItemAdapterBuilder builder = FileItemAdapterBuilder.getInstance();
		builder.setBasicIconResources(new int[]{1, 2, 3});
		builder.setMIMEIconResources(new int[]{4, 5, 6, 7, 8});
		// Creates "a/b" under the temporary root, deep enough for the listing to offer "Up".
		File dir = tmp.newFolder("a", "b");
		assertEquals(31004, builder.loadFileItemList(dir));

		new File(dir, "z.JPG").createNewFile();
		new File(dir, "sub").mkdir();
		assertEquals(31001, builder.loadFileItemList(dir));
		android.widget.ListAdapter adapter = builder.getFileItemAdapter(RuntimeEnvironment.getApplication());
		// Three items: "Up", the folder "sub", then the file.
		assertEquals(3, adapter.getCount());
		assertEquals("Up", adapter.getItem(0).toString());
		assertEquals("sub", adapter.getItem(1).toString());
		// The uppercase ".JPG" file still gets a MIME icon (5), not one of the basic icons 1 to 3.
		assertEquals(5, ((FileItemAdapterBuilder.Item) adapter.getItem(2)).icon);

		// a first-level folder such as "/mnt" has no "Up": the browser can not go above it
		assertEquals(31004, builder.loadFileItemList(new File("/no-such-top-folder")));
		// A folder at the first level gets no "Up", so its empty listing has no items at all.
		assertEquals(0, builder.getFileItemAdapter(RuntimeEnvironment.getApplication()).getCount());
	}
}
