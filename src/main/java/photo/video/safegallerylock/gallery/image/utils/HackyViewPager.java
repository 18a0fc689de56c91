/*
 * ViewPager whose touch-interception check swallows IllegalArgumentException: the trace is printed
 * and false is returned, so the event is not intercepted and goes on to the child view.
 */
package photo.video.safegallerylock.gallery.image.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager{

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean b=false;
		try {

			b=super.onInterceptTouchEvent(ev);
		
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return b;
	}
}
