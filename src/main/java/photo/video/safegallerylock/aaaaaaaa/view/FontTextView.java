/*
 * A TextView that sets its typeface from the asset font PTN57F.ttf in every constructor. Views
 * built in code and views inflated from XML get the same font, and each instance loads the asset
 * anew.
 */
package photo.video.safegallerylock.aaaaaaaa.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontTextView extends TextView {
    public FontTextView(Context context) {
        super(context);
        // createFromAsset throws if the asset is absent, so the font file must ship in assets.
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), "PTN57F.ttf"));
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), "PTN57F.ttf"));
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), "PTN57F.ttf"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
