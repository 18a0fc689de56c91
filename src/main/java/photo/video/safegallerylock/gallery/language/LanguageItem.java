/*
 * Plain data for one language row: shown name, saved code, checked flag.
 */
package photo.video.safegallerylock.gallery.language;

public class LanguageItem {
	
	public String language = "";
	public String keyLang = "";
	public boolean selected = false;

}
