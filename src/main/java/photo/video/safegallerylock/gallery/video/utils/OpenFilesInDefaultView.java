/*
 * Sorts a file name by its suffix into an int code: 1 for image, 2 for video, 3 for mp3 audio, 4
 * for text or markup, and 5 for anything else.
 */
package photo.video.safegallerylock.gallery.video.utils;

import android.app.Activity;

public class OpenFilesInDefaultView {
	public int getFileType(String fileName) {
		// Suffixes are matched without a dot and only in the cases listed, so "a.Jpg" does not
		// count as an image; the groups are tried in order and the first match wins.
		if (fileName.endsWith("jpg") || fileName.endsWith("JPG") || fileName.endsWith("JPEG")
				|| fileName.endsWith("jpeg") || fileName.endsWith("png") || fileName.endsWith("PNG")
				|| fileName.endsWith("gif") || fileName.endsWith("gif") || fileName.endsWith("bmp")
				|| fileName.endsWith("jpeg")) {
			return 1;
		}
		if (fileName.endsWith("mp4") || fileName.endsWith("MP4") || fileName.endsWith("3gp")
				|| fileName.endsWith("3GP") || fileName.endsWith("3gpp") || fileName.endsWith("3GPP")
				|| fileName.endsWith("avi") || fileName.endsWith("AVI") || fileName.endsWith("flv")
				|| fileName.endsWith("FLV") || fileName.endsWith("ogg") || fileName.endsWith("OGG")
				|| fileName.endsWith("webm") || fileName.endsWith("WEBM") || fileName.endsWith("m4v")
				|| fileName.endsWith("m4v")) {
			return 2;
		}
		if (fileName.endsWith("mp3") || fileName.endsWith("MP3")) {
			return 3;
		}
		// A name that reaches this point and is not a listed text type returns 5, as "a.pdf" does,
		// while "notes.txt" falls through to 4.
		if (!(fileName.endsWith("html") || fileName.endsWith("HTML") || fileName.endsWith("htm")
				|| fileName.endsWith("HTM") || fileName.endsWith("xhtml")
				|| fileName.endsWith("XHTML") || fileName.endsWith("xml") || fileName.endsWith("XML")
				|| fileName.endsWith("txt") || fileName.endsWith("TXT") || fileName.endsWith("json") || fileName
				.endsWith("JSON"))) {
			return 5;
		}
		return 4;
	}

	public void openFile(Activity activity, String filePath) {
	}
}
