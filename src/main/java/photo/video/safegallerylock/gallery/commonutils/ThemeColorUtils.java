/*
 * Reads colors from a context's current theme, one method per attribute, so views can be tinted at
 * run time. On Lollipop and later the button and control colors come from the framework attributes
 * through obtainStyledAttributes. On older systems, and always for the accent, primary, dark
 * primary and switch thumb colors, the app's own attribute from R.attr is resolved instead. A
 * thrown exception gives a neutral gray.
 */
package photo.video.safegallerylock.gallery.commonutils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;

import photo.video.safegallerylock.R;

public class ThemeColorUtils {
	/**
	 * Private, so the class only holds static methods.
	 */
	private ThemeColorUtils() {
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static int getColorButtonNormal(Context context) {
		int color;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The style id is the data field of a new TypedValue, which is 0, so no separate style
			// is named.
			TypedArray a = context.obtainStyledAttributes(new TypedValue().data, new int[] { android.R.attr.colorButtonNormal });
			// getColor falls back to 0, fully transparent, when the attribute is unset.
			color = a.getColor(0, 0);
			// recycle returns the TypedArray to the framework's pool, so it must not be read after
			// this.
			a.recycle();
		} else {
			try {
				TypedValue typedValue = new TypedValue();
				Resources.Theme theme = context.getTheme();
				theme.resolveAttribute(R.attr.colorButtonNormal, typedValue, true);
				// resolveRefs set to true follows a reference to its final value; if the attribute
				// is missing, resolveAttribute returns false and data keeps its initial 0, because
				// only a thrown exception reaches the gray fallback.
				color = typedValue.data;
			} catch (Exception e) {
				e.printStackTrace();
				// Gray 155, 155, 155 at full alpha is the fallback every method here uses.
				color = Color.rgb(155, 155, 155);
			}
		}
		return color;
	}


	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static int getColorAccent(Context context) {
		int color;
		try {
			TypedValue typedValue = new TypedValue();
			Resources.Theme theme = context.getTheme();
			theme.resolveAttribute(R.attr.colorAccent, typedValue, true);
			color = typedValue.data;
		} catch (Exception e) {
			e.printStackTrace();
			color = Color.rgb(155, 155, 155);
		}
		return color;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static int getColorPrimary(Context context) {
		int color;
		try {
			TypedValue typedValue = new TypedValue();
			Resources.Theme theme = context.getTheme();
			theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
			color = typedValue.data;
		} catch (Exception e) {
			e.printStackTrace();
			color = Color.rgb(155, 155, 155);
		}
		return color;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static int getColorPrimaryDark(Context context) {
		int color;
		try {
			TypedValue typedValue = new TypedValue();
			Resources.Theme theme = context.getTheme();
			theme.resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
			color = typedValue.data;
		} catch (Exception e) {
			// Unlike the other methods, this fallback does not print the stack trace.
			color = Color.rgb(155, 155, 155);
		}
		return color;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static int getColorControlNormal(Context context) {
		int color;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Same pattern as the button color: the framework attribute on Lollipop and later, the
			// app attribute before that.
			TypedArray a = context.obtainStyledAttributes(new TypedValue().data, new int[] { android.R.attr.colorControlNormal });
			color = a.getColor(0, 0);
			a.recycle();
		} else {
			try {
				TypedValue typedValue = new TypedValue();
				Resources.Theme theme = context.getTheme();
				theme.resolveAttribute(R.attr.colorControlNormal, typedValue, true);
				color = typedValue.data;
			} catch (Exception e) {
				e.printStackTrace();
				color = Color.rgb(155, 155, 155);
			}
		}
		return color;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static int getColorControlActivated(Context context) {
		int color;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			TypedArray a = context.obtainStyledAttributes(new TypedValue().data, new int[] { android.R.attr.colorControlActivated });
			color = a.getColor(0, 0);
			a.recycle();
		} else {
			try {
				TypedValue typedValue = new TypedValue();
				Resources.Theme theme = context.getTheme();
				theme.resolveAttribute(R.attr.colorControlActivated, typedValue, true);
				color = typedValue.data;
			} catch (Exception e) {
				e.printStackTrace();
				color = Color.rgb(155, 155, 155);
			}
		}
		return color;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static int getColorControlHighlight(Context context) {
		int color;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			TypedArray a = context.obtainStyledAttributes(new TypedValue().data, new int[] { android.R.attr.colorControlHighlight });
			color = a.getColor(0, 0);
			a.recycle();
		} else {
			try {
				TypedValue typedValue = new TypedValue();
				Resources.Theme theme = context.getTheme();
				theme.resolveAttribute(R.attr.colorControlHighlight, typedValue, true);
				color = typedValue.data;
			} catch (Exception e) {
				e.printStackTrace();
				color = Color.rgb(155, 155, 155);
			}
		}
		return color;
	}

	public static int getColorSwitchThumbNormal(Context context) {
		int color;
		try {
			// There is no version check here; the app's attribute is always resolved.
			TypedValue typedValue = new TypedValue();
			Resources.Theme theme = context.getTheme();
			theme.resolveAttribute(R.attr.colorSwitchThumbNormal, typedValue, true);
			color = typedValue.data;
		} catch (Exception e) {
			e.printStackTrace();
			color = Color.rgb(155, 155, 155);
		}
		return color;
	}
}
