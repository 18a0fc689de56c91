/*
 * Serializable record for one image in a list: its file name, file path, thumbnail path, folder
 * name, file id, a selection flag and an integer tag. Each accessor reads or replaces a single
 * field, and toString shows only the folder name.
 */
package photo.video.safegallerylock.gallery.image.datasources;

import java.io.Serializable;

public class ImageListBean implements Serializable {

    private static final long serialVersionUID = 1L;
    String filename;
    String thumbnailpath;
    String filepath;
    String foldername;
    String fileid;
    /**
     * Selection state is kept on the item itself, read through isSelected and changed by
     * setSelected; it is false until set.
     */
    boolean isSelected;
    int TAG;

    public String getFileid() {
        return fileid;
    }

    public String getFilename() {
        return filename;
    }

    public String getFilepath() {
        return filepath;
    }

    public String getFolderName() {
        return foldername;
    }

    public int getTAG() {
        return TAG;
    }

    public String getThumbnailpath() {
        return thumbnailpath;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public void setFolderName(String foldername) {
        this.foldername = foldername;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setTAG(int TAG) {
        this.TAG = TAG;
    }

    public void setThumbnailpath(String thumbnailpath) {
        this.thumbnailpath = thumbnailpath;
    }

    @Override
    public String toString() {
        // Only the folder name follows the fixed prefix, so two items in the same folder print the
        // same text.
        return "@@@@@@@@ " + foldername;
    }
}
