/*
 * Classifies a file path as image, audio or video by matching its last extension against three
 * fixed lists; anything unmatched is none of them.
 */
package com.velnedor.hiLearningProduct.util;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Tells the kind of an upload file by its extension (case-insensitive).
 */
public class UploadFileExtMatcher
{
	/** Only types BitmapFactory can decode, since image files are previewed */
	private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
	private static final List<String> AUDIO_EXTENSIONS = Arrays.asList("mp3", "wav", "aac", "m4a", "ogg", "amr", "mid", "wma", "flac");
	private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "3gp", "avi", "mov", "mkv", "wmv", "webm", "m4v", "mpg", "mpeg", "flv");

	private UploadFileExtMatcher(){}

	public static boolean isValidImageFileExtension(String path)
	{
		return IMAGE_EXTENSIONS.contains(getExtension(path));
	}

	public static boolean isValidAudioFileExtension(String path)
	{
		return AUDIO_EXTENSIONS.contains(getExtension(path));
	}

	public static boolean isValidVideoFileExtension(String path)
	{
		return VIDEO_EXTENSIONS.contains(getExtension(path));
	}

	/**
	 * @return	the lower-case extension, "" when the path (which may be null) has none
	 */
	private static String getExtension(String path)
	{
		if (path == null)
			return "";
		// Only the part after the last slash is searched, so a dot in a folder name is ignored:
		// "/a.b/readme" has no extension.
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		// Lower-casing with Locale.US keeps the match stable on devices whose locale changes
		// letter case, such as Turkish. Example: "clip.MP4" gives "mp4"; "name." gives "", which
		// no list holds.
		return (dot < 0) ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
	}
}
