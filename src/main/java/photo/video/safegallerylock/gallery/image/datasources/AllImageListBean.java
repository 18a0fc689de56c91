/*
 * Serializable holder for one folder entry in an image list: a folder name, an image name, an
 * integer tag and the ImageListBean items inside that folder. Each accessor only reads or replaces
 * one field.
 */
package photo.video.safegallerylock.gallery.image.datasources;

import java.io.Serializable;
import java.util.ArrayList;

public class AllImageListBean implements Serializable {
    private static final long serialVersionUID = 1L;
    String foldername;
    String imagename;
    ArrayList<ImageListBean> childList;
    int ALLIMGTAG;

    /**
     * The child list starts empty rather than null, so callers can add to it at once; setChildList
     * may later replace it with any list.
     */
    public AllImageListBean() {
        this.childList = new ArrayList<>();
    }

    public int getALLIMGTAG() {
        return ALLIMGTAG;
    }

    public ArrayList<ImageListBean> getChildList() {
        return childList;
    }

    public String getFoldername() {
        return foldername;
    }

    public String getImagename() {
        return imagename;
    }

    public void setALLIMGTAG(int ALLIMGTAG) {
        this.ALLIMGTAG = ALLIMGTAG;
    }

    public void setChildList(ArrayList<ImageListBean> childList) {
        this.childList = childList;
    }

    public void setFoldername(String foldername) {
        this.foldername = foldername;
    }

    public void setImagename(String imagename) {
        this.imagename = imagename;
    }
}
