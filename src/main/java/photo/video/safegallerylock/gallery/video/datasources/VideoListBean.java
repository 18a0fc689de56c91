/*
 * Describes one video file as plain strings (name, id, path, size, duration, folder, thumbnail
 * path) plus an int tag and a selection flag; it only stores values and does no parsing or file
 * access.
 */
package photo.video.safegallerylock.gallery.video.datasources;

import java.io.Serializable;

public class VideoListBean implements Serializable {

	private static final long serialVersionUID = 1L;
	int TAG;
	/**
	 * Selection state changed through setSelected; like every other non-static field here it is
	 * part of the serialized form.
	 */
	boolean isSelected;
	String duration;
	String filename;
	String fileid;
	String filepath;
	String filesize;
	String foldername;
	String thumbnailpath;

	public String getDuration() {
		return this.duration;
	}

	public String getFileid() {
		return this.fileid;
	}

	public String getFilename() {
		return this.filename;
	}

	public String getFilesize() {
		return this.filesize;
	}

	public String getFolderName() {
		return this.foldername;
	}

	public int getTAG() {
		return this.TAG;
	}

	public String getThumbnailpath() {
		return this.thumbnailpath;
	}

	public boolean isSelected() {
		return this.isSelected;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setFileid(String fileid) {
		this.fileid = fileid;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public void setFolderName(String foldername) {
		this.foldername = foldername;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public void setTAG(int tAG) {
		this.TAG = tAG;
	}

	public void setThumbnailpath(String thumbnailpath) {
		this.thumbnailpath = thumbnailpath;
	}

	/**
	 * Returns a fixed marker followed by the folder name, so two videos from the same folder print
	 * the same text.
	 */
	public String toString() {
		return "@@@@@@@@ " + this.foldername;
	}
}
