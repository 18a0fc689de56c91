/*
 * Shows a help screen of four sections, each a tappable header over a detail panel, and animates
 * the panels open and closed like an accordion. onCreate inflates the layout, binds the views,
 * then registers this activity for each header's ripple-complete callback and for the back
 * button's click. When a header's ripple finishes, onComplete collapses the other three panels and
 * expands the tapped one, or collapses it if it is already showing, so that one panel is open at a
 * time. It then scrolls back to the top. The static collapse and expand helpers animate a view's
 * layout height at about one dp per millisecond.
 */
package photo.video.safegallerylock.gallery.gallerylock;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.custom.view.CheckableRelativeLayout;
import com.rey.material.demo.RippleView;

import photo.video.safegallerylock.R;

public class HelpActivity extends TopParentActivity implements View.OnClickListener,RippleView.OnRippleCompleteListener{
	private RelativeLayout llSubImageInfo, llSubVideoInfo, llSubSetting, llSubSecuritySeeting;
	private ScrollView svScroll;
	private CheckableRelativeLayout llMainImageInfo, llMainVideoInfo, llMainSecuritySetting, llMainSetting;
	
	private void addListener() {
		llMainImageInfo.setOnRippleCompleteListener(this);
		llMainVideoInfo.setOnRippleCompleteListener(this);
		llMainSecuritySetting.setOnRippleCompleteListener(this);
		llMainSetting.setOnRippleCompleteListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
	}
	
	private void bindView() {
		llMainImageInfo = (CheckableRelativeLayout)findViewById(R.id.llMainImageInfo);
		llSubImageInfo = (RelativeLayout)findViewById(R.id.llSubImageInfo);
		llSubVideoInfo = (RelativeLayout)findViewById(R.id.llSubVideoInfo);
		llSubSetting = (RelativeLayout)findViewById(R.id.llSubSetting);
		llSubSecuritySeeting = (RelativeLayout)findViewById(R.id.llSubSecuritySeeting);
		llMainVideoInfo = (CheckableRelativeLayout)findViewById(R.id.llMainVideoInfo);
		llMainSecuritySetting = (CheckableRelativeLayout)findViewById(R.id.llMainSecuritySetting);
		llMainSetting = (CheckableRelativeLayout)findViewById(R.id.llMainSetting);
		svScroll = (ScrollView)findViewById(R.id.svScroll);
	}
	
	/**
	 * Shrinks the view from its current measured height to zero and hides it with GONE on the
	 * final frame. The duration is the height in dp, taken as milliseconds: a 300 px panel at
	 * density 2 takes 150 ms, and a view measured at 0 px gets a zero duration.
	 */
	public static void collapse(final View v) {
	    final int initialHeight = v.getMeasuredHeight();
	    Animation anim = new Animation() {
	        @Override
	        protected void applyTransformation(float interpolatedTime, Transformation t) {
	            if (interpolatedTime == 1) {
	                v.setVisibility(View.GONE);
	            } else {
	                // Height falls linearly, e.g. at time 0.25 a 300 px view is set to 300 - 75 =
	                // 225 px; requestLayout is needed for the changed layout params to take
	                // effect.
	                v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
	                v.requestLayout();
	            }
	        }

	        @Override
	        public boolean willChangeBounds() {
	            return true;
	        }
	    };

	    float density = v.getContext().getResources().getDisplayMetrics().density;
	    anim.setDuration((int) (initialHeight / density));
	    v.startAnimation(anim);
	}

	/**
	 * Measures the view at the parent's exact width with unbounded height to learn its full
	 * content height, then grows it from 1 px to that height. The parent must already be laid out,
	 * since its width is read here.
	 */
	public static void expand(final View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	    final int targetHeight = v.getMeasuredHeight();

	    // Starting from 1 px, rather than from whatever height an earlier collapse left, makes
	    // every expansion begin from closed.
	    v.getLayoutParams().height = 1;
	    v.setVisibility(View.VISIBLE);
	    Animation a = new Animation() {
	        @Override
	        protected void applyTransformation(float interpolatedTime, Transformation t) {
	        	// On the last frame the height becomes WRAP_CONTENT rather than the measured pixel
	        	// value, so the panel follows any later change in its content.
	        	v.getLayoutParams().height = interpolatedTime == 1 
	                    ? ViewGroup.LayoutParams.WRAP_CONTENT
	                    : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
	        }

	        @Override
	        public boolean willChangeBounds() {
	            return true;
	        }
	    };

	    // Expansion speed of 1dp/ms
	    float density = v.getContext().getResources().getDisplayMetrics().density;
	    a.setDuration((int) (targetHeight / density));
	    v.startAnimation(a);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Sets the inherited isLock flag after the default back handling, just as tapping btnBack
		// does.
		isLock = true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			isLock = true;
			break;

		default:
			break;
		}
	}

	@Override
	public void onComplete(RippleView ripple) {
		switch (ripple.getId()) {
		case R.id.llMainImageInfo:
			collapse(llSubImageInfo);
			
			// Visibility decides the direction: a GONE panel is opened after its siblings close,
			// and any other state closes it.
			if(llSubImageInfo.getVisibility() == View.GONE) {
				collapse(llSubSetting);
				collapse(llSubVideoInfo);
				collapse(llSubSecuritySeeting);
				expand(llSubImageInfo);
			}
			
			else
				collapse(llSubImageInfo);
			break;

		case R.id.llMainVideoInfo:
			
			if(llSubVideoInfo.getVisibility() == View.GONE) {
				collapse(llSubSetting);
				collapse(llSubImageInfo);
				collapse(llSubSecuritySeeting);
				expand(llSubVideoInfo);
			}
			else
				collapse(llSubVideoInfo);
			break;

		case R.id.llMainSecuritySetting:
			
			if(llSubSecuritySeeting.getVisibility() == View.GONE) {
				collapse(llSubSetting);
				collapse(llSubImageInfo);
				collapse(llSubVideoInfo);
				expand(llSubSecuritySeeting);
			}
			else
				collapse(llSubSecuritySeeting);
			break;

		case R.id.llMainSetting:
			
			if(llSubSetting.getVisibility() == View.GONE) {
				collapse(llSubVideoInfo);
				collapse(llSubImageInfo);
				collapse(llSubSecuritySeeting);
				expand(llSubSetting);
			}
			else
				collapse(llSubSetting);
			break;
		}
		
		// Posting runs the scroll on a later turn of the UI thread's message queue, after this
		// callback has queued the height animations.
		svScroll.post(new Runnable() {
			@Override
			public void run() {
				svScroll.scrollTo(0, 0);
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_activity);
		bindView();
		addListener();
	}
}
