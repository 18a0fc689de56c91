/*
 * Plain holder for a password, a date string and an integer tag, filled field by field through
 * setters or all at once through the three-argument constructor; the no-argument form leaves the
 * strings null and the tag zero.
 */
package photo.video.safegallerylock.gallery.image.datasources;

public class Login {
    String password;
    String date;
    int TAG;

    public Login() {

    }

    public Login(String password, String date, int TAG) {
        this.password = password;
        this.date = date;
        this.TAG = TAG;
    }

    public String getDate() {
        return date;
    }

    public String getPassword() {
        return password;
    }

    public int getTAG() {
        return TAG;

    }

    public void setDate(String date) {
        this.date = date;

    }

    public void setPassword(String password) {
        this.password = password;

    }

    public void setTAG(int TAG) {
        this.TAG = TAG;

    }
}
