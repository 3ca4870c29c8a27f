/*
 * Asserts which file kind each static extension check reports for a path: the extension's letter
 * case is ignored, and a null path gives false instead of throwing.
 */
package com.velnedor.hiLearningProduct.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UploadFileExtMatcherTest {

	/** The upload dialog previews images, and shows sound, video or text icons for the rest. */
	@Test
	public void extensionDecidesTheFileKind() {
		assertTrue(UploadFileExtMatcher.isValidImageFileExtension("/sdcard/DCIM/a.JPG"));
		assertTrue(UploadFileExtMatcher.isValidImageFileExtension("/sdcard/b.png"));
		assertFalse(UploadFileExtMatcher.isValidImageFileExtension("/sdcard/c.pdf"));
		assertTrue(UploadFileExtMatcher.isValidAudioFileExtension("/sdcard/song.Mp3"));
		assertTrue(UploadFileExtMatcher.isValidVideoFileExtension("/sdcard/clip.mp4"));
		// Here mp4 is part of a directory name and the file itself has no extension, so the video
		// check must fail.
		assertFalse(UploadFileExtMatcher.isValidVideoFileExtension("/sdcard/mp4.dir/readme"));
		assertFalse(UploadFileExtMatcher.isValidImageFileExtension(null));
	}
}
