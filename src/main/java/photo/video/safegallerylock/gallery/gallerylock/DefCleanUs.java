/*
 * Converts between the integer language codes 0 to 6 and their two-letter locale strings in both
 * directions, plus a lookup from a Locale to an integer code.
 */
package photo.video.safegallerylock.gallery.gallerylock;

import java.util.Locale;

public class DefCleanUs
{
	public static final int LANG_ENGLISH = 0;
	public static final int LANG_CATALAN = 1;
	public static final int LANG_DANISH = 2;
	public static final int LANG_FRANCAIS = 3;
	public static final int LANG_HINDI = 4;
	public static final int LANG_INDONESIA = 5;
	public static final int LANG_JAPANESE = 6;

	/**
	 * The codes are listed in numeric order, so each code's index in this array equals its value.
	 */
	public static final int[] LANGS = { LANG_ENGLISH, LANG_CATALAN,	LANG_DANISH, LANG_FRANCAIS,LANG_HINDI, LANG_INDONESIA, LANG_JAPANESE};

	public static final String STR_LANG_ENGLISH = "en";
	public static final String STR_LANG_CATALAN = "ca";
	public static final String STR_LANG_DANISH = "da";
	public static final String STR_LANG_FRANCAIS = "fr";
	public static final String STR_LANG_HINDI = "hi";
	public static final String STR_LANG_INDONESIA = "in";
	public static final String STR_LANG_JAPANESE = "ja";


	// Always resolves to English, whatever the locale
	public static int getLanguage(Locale aLocale)
	{
		if(aLocale.equals(Locale.ENGLISH))
		{
			return LANG_ENGLISH;
		}
		return LANG_ENGLISH;
	}


	/**
	 * Returns null for any int outside 0 to 6, because lang starts as null and the default case
	 * leaves it unchanged. For example, 3 gives "fr" and 7 gives null.
	 */
	public static String getLanguageString(int langInt)
	{
		String lang = null;
		switch(langInt)
		{
		case LANG_ENGLISH:
			lang = STR_LANG_ENGLISH;
			break;
		 
		case LANG_FRANCAIS:
			lang = STR_LANG_FRANCAIS;
			break;
		case LANG_INDONESIA:
			lang = STR_LANG_INDONESIA;
			break;
			
		case LANG_JAPANESE:
			lang = STR_LANG_JAPANESE;
			break;
			
		case LANG_CATALAN:
			lang = STR_LANG_CATALAN;
			break;
		 
		case LANG_HINDI:
			lang = STR_LANG_HINDI;
			break;
			
		case LANG_DANISH:
			lang = STR_LANG_DANISH;
			break;
			 
		default:
			break;
		}
		return lang;
	}
	
	/**
	 * Reverse of getLanguageString: "ja" gives 6, and any string not in the table gives -1. A null
	 * argument throws NullPointerException at the first equals call.
	 */
	public static int getLanguageInt (String lang) {
		if(lang.equals(STR_LANG_ENGLISH)) {
			return LANG_ENGLISH;
		} else if (lang.equals(STR_LANG_FRANCAIS)) {
			return LANG_FRANCAIS;
		}else if (lang.equals(STR_LANG_INDONESIA)) {
			return LANG_INDONESIA;
		}else if (lang.equals(STR_LANG_JAPANESE)) {
			return LANG_JAPANESE;
		}else if (lang.equals(STR_LANG_CATALAN)) {
			return LANG_CATALAN;
		}else if (lang.equals(STR_LANG_HINDI)) {
			return LANG_HINDI;
		}else if (lang.equals(STR_LANG_DANISH)) {
			return LANG_DANISH;
		}
		else
		{
			return -1;

		}

	}
}
