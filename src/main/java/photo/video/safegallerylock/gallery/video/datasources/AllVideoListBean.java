/*
 * Holds one folder's entry in a video listing: a folder name, a name string and the VideoListBean
 * items inside it, all Serializable so the whole group can be passed along at once.
 */
package photo.video.safegallerylock.gallery.video.datasources;

import java.io.Serializable;
import java.util.ArrayList;

public class AllVideoListBean implements Serializable {

	private static final long serialVersionUID = 1L;
	int ALLIMGTAG;
	String foldername;
	String videoname;
	/**
	 * Starts as an empty list, so getChildList returns null only after setChildList has been given
	 * null.
	 */
	ArrayList<VideoListBean> childList = new ArrayList<VideoListBean>();

	public int getALLIMGTAG() {
		return this.ALLIMGTAG;
	}

	public ArrayList<VideoListBean> getChildList() {
		return this.childList;
	}

	public String getFoldername() {
		return this.foldername;
	}

	public String getImagename() {
		return this.videoname;
	}

	public void setALLIMGTAG(int aLLIMGTAG) {
		this.ALLIMGTAG = aLLIMGTAG;
	}

	public void setChildList(ArrayList<VideoListBean> childList) {
		this.childList = childList;
	}

	public void setFoldername(String foldername) {
		this.foldername = foldername;
	}

	public void setImagename(String videoname) {
		this.videoname = videoname;
	}
}
