/*
 * Finds storage roots from the EXTERNAL_STORAGE and SECONDARY_STORAGE environment variables and
 * scans them recursively for video files. The static helpers cache the roots in sdcards on first
 * use and map a path to its root, to the hidden GalleryLocker folder on a root, or to a removable
 * card. An instance keeps the file and folder lists that getFileList fills and getAllFolders then
 * reads.
 */
package photo.video.safegallerylock.gallery.video.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import photo.video.safegallerylock.gallery.commonutils.Common;

public class GetVideoFiles {
	public static File mSdCard;
	static final String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");
	static String rawSecondaryStoragesStr;
	/**
	 * Cached roots, filled by the first static helper that runs and not refreshed afterwards.
	 */
	private static String[] sdcards;
	ArrayList<String> allFiles;
	ArrayList<String> allFolders;
	ArrayList<String> videoNameList = new ArrayList();

	static {
		mSdCard = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
		rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
	}

	public GetVideoFiles() {
		this.allFiles = new ArrayList();
		this.allFolders = new ArrayList();
		this.allFiles.clear();
		this.allFolders.clear();
		this.videoNameList.add("mp4");
		this.videoNameList.add("3gp");
		this.videoNameList.add("flv");
		this.videoNameList.add("m4v");
		this.videoNameList.add("avi");
		this.videoNameList.add("wmv");
		this.videoNameList.add("mkv");
		this.videoNameList.add("mpeg");
		this.videoNameList.add("vob");
		this.videoNameList.add("mov");
		this.videoNameList.add("mpeg4");
		this.videoNameList.add("divx");
	}

	public static void createParentDirectorys() {
		if (sdcards == null) {
			sdcards = getStorageDirectories();
		}
		for (String sdDir : sdcards) {
			new File(sdDir + "/." + "GalleryLocker" + "/" + "/.thumbnails").mkdirs();
		}
	}

	public static String getFileLocation(String filePath) {
		String fileLocation = "";
		if (sdcards == null) {
			sdcards = getStorageDirectories();
		}
		if (sdcards.length > 1) {
			for (String fileLoc : sdcards) {
				if (filePath.contains(fileLoc)) {
					fileLocation = fileLoc;
					break;
				}
			}
		} else {
			fileLocation = sdcards[0];
		}
		// Fall back to the first storage when no storage root matches
		if (TextUtils.isEmpty(fileLocation)) {
			fileLocation = sdcards[0];
		}
		Log.e("tag", fileLocation);
		return fileLocation;
	}

	public static String getSdcardLocation() {
		String sdloc = "";
		if (sdcards == null) {
			sdcards = getStorageDirectories();
		}
		if (sdcards.length > 1) {
			for (String sdc : sdcards) {
				// With several roots, the first one whose path lacks "emulated" is taken as the
				// removable card; if every root contains that word, the empty string is returned.
				if (!sdc.toLowerCase().contains("emulated")) {
					sdloc = sdc;
					break;
				}
			}
			return sdloc;
		}
		sdloc = sdcards[0];
		return sdloc;
	}

	public static String[] getStorageDirectories() {
		List<File> results = new ArrayList();
		if (rawExternalStorage != null) {
			results.add(new File(rawExternalStorage));
		} else if (mSdCard != null) {
			results.add(mSdCard);
		}
		if (rawSecondaryStoragesStr != null) {
			if (rawSecondaryStoragesStr.contains(":")) {
				// Only the first entry of a colon-separated list is kept, so
				// "/storage/sdcard1:/storage/usb" becomes "/storage/sdcard1"; the static field
				// itself is overwritten.
				rawSecondaryStoragesStr = rawSecondaryStoragesStr.substring(0, rawSecondaryStoragesStr.indexOf(":"));
			}
			results.add(new File(rawSecondaryStoragesStr));
		}
		String[] storageDirectories = new String[results.size()];
		for (int i = 0; i < results.size(); i += 1) {
			storageDirectories[i] = results.get(i).getAbsolutePath();
		}
		return storageDirectories;
	}

	private boolean isAndroidFolder(File file) {
		String newPath = file.toString();
		int index = newPath.lastIndexOf("/") + 1;
		return newPath.substring(index).equals("Android");
	}

	private boolean isHiddenFile(File file) {
		String newPath = file.toString();
		int index = newPath.lastIndexOf("/") + 1;
		return newPath.substring(index).startsWith(".");
	}

	private boolean isVideoFile(String path) {
		// Takes the text after the last dot, so "Clip.MP4" gives "mp4" and matches, while a name
		// with no dot is compared whole.
		return this.videoNameList.contains(path.substring(path.lastIndexOf(".") + 1, path.length())
				.toLowerCase());
	}

	public static String whereFileLocated(String filepath) {
		String fileLocation = "";
		if (sdcards == null) {
			sdcards = getStorageDirectories();
		}
		if (sdcards.length > 1) {
			for (String fileLoc : sdcards) {
				// Picks the first root that already holds this path under its hidden GalleryLocker
				// folder; with only one root no existence check is made.
				if (new File(fileLoc + "/." + "GalleryLocker" + "/" + filepath).exists()) {
					fileLocation = fileLoc;
					break;
				}
			}
		} else {
			fileLocation = sdcards[0];
		}
		if (TextUtils.isEmpty(fileLocation)) {
			fileLocation = sdcards[0];
		}
		return fileLocation;
	}

	public void getAllFiles(File parentDir) {
		try {
			if (parentDir.isFile()) {
				if (isVideoFile(parentDir.getName())) {
					if (!this.allFolders.contains(parentDir.getParent())) {
						this.allFolders.add(parentDir.getParent());
					}
					this.allFiles.add(parentDir.toString());
					return;
				}
				return;
			} else if (!parentDir.isDirectory() || isAndroidFolder(parentDir)
					|| isHiddenFile(parentDir)) {
				return;
			} else {
				// Directories named Android and any dot-prefixed entry were skipped above;
				// listFiles returns null for directories it cannot read, hence the null check.
				File[] files = parentDir.listFiles();
				if (files != null) {
					for (File file : files) {
						getAllFiles(file);
					}
				}
			}
		} catch (Exception e) {
			// Each recursive call has its own catch, so a failure on one entry stops only that
			// branch and the sibling entries are still scanned.
			System.out.println(e);
		}
	}

	public ArrayList<String> getAllFolders() {
		return this.allFolders;
	}

	public ArrayList<String> getFileList() {
		// Both lists are cleared first so that repeated calls rescan instead of appending; the
		// roots come from getStorageDirectories directly, not from the cached sdcards.
		this.allFiles.clear();
		this.allFolders.clear();
		for (String sdcard : getStorageDirectories()) {
			Common.logI("sdcards", "@@@@@@@@ :: " + sdcard);
			getAllFiles(new File(sdcard));
		}
		return this.allFiles;
	}
}
