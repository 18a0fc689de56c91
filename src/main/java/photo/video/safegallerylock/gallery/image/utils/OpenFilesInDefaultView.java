/*
 * Opens a file path in an installed app that handles its kind. openFile lowercases the extension,
 * asks getFileType for a category, builds an ACTION_VIEW intent with a file Uri and a matching
 * wildcard MIME type, and shows a toast when no app can handle it.
 */
package photo.video.safegallerylock.gallery.image.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

import photo.video.safegallerylock.R;

public class OpenFilesInDefaultView {

	public void openFile(Activity activity, String urlString) {
		// With no dot in the path, lastIndexOf gives -1 and the whole path becomes the extension.
		String ext = urlString.substring(urlString.lastIndexOf('.') + 1)
				.trim().toLowerCase();
		int filetype = getFileType(ext);
		Intent myIntent = null;
		Uri myUri = Uri.fromFile(new File(urlString));
		switch (filetype) {
		case 4:
			myIntent = new Intent(Intent.ACTION_VIEW);
			myIntent.setDataAndType(myUri, "text/*");
			break;
		case 2:
			myIntent = new Intent(Intent.ACTION_VIEW);
			myIntent.setDataAndType(myUri, "video/*");
		    break;
		case 3:
			myIntent = new Intent(Intent.ACTION_VIEW);
			myIntent.setDataAndType(myUri, "audio/*");
			break;
		case 1:
			myIntent = new Intent();
			myIntent.setAction(Intent.ACTION_VIEW);
			myIntent.setDataAndType(myUri, "image/*");
			break;
		default:
			break;
		}
		if (myIntent == null) {
			return;
		}
		try {
			activity.startActivity(myIntent);
		} catch (ActivityNotFoundException e) {

			Toast.makeText(activity, activity
					.getResources().getString(R.string.cannot_open_file), Toast.LENGTH_SHORT).show();
           
		}
	}

	// 1 image, 2 video, 3 audio, 4 browsable text, 5 anything else
	public int getFileType(String ext) {
		// Tests use endsWith and text is checked first, so "xhtml" and "myhtml" both give 4; an
		// empty extension falls through to 5.
		if (ext.endsWith("html") || ext.endsWith("HTML") || ext.endsWith("htm")
				|| ext.endsWith("HTM") || ext.endsWith("xhtml")
				|| ext.endsWith("XHTML") || ext.endsWith("xml")
				|| ext.endsWith("XML") || ext.endsWith("txt")
				|| ext.endsWith("TXT") || ext.endsWith("json")
				|| ext.endsWith("JSON")) {
			return 4;
		}
		if (ext.endsWith("jpg") || ext.endsWith("JPG") || ext.endsWith("JPEG")
				|| ext.endsWith("jpeg") || ext.endsWith("png")
				|| ext.endsWith("PNG") || ext.endsWith("gif")
				|| ext.endsWith("gif") || ext.endsWith("bmp")
				|| ext.endsWith("jpeg")) {
			return 1;
		}
		if (ext.endsWith("mp4") || ext.endsWith("MP4") || ext.endsWith("3gp")
				|| ext.endsWith("3GP") || ext.endsWith("3gpp")
				|| ext.endsWith("3GPP") || ext.endsWith("avi")
				|| ext.endsWith("AVI") || ext.endsWith("flv")
				|| ext.endsWith("FLV") || ext.endsWith("ogg")
				|| ext.endsWith("OGG") || ext.endsWith("webm")
				|| ext.endsWith("WEBM") || ext.endsWith("m4v")
				|| ext.endsWith("m4v")) {
			return 2;
		}
		if (ext.endsWith("mp3") || ext.endsWith("MP3")) {
			return 3;
		}
		return 5;
	}
}
