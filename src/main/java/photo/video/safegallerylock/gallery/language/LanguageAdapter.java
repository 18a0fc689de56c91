/*
 * Draws LanguageItem rows with a name label and a checkable layout. The superclass inflates or
 * reuses each row; getView then caches its views in a Holder tag on first inflation, sets the
 * label to the item's language, and checks the layout for selected items.
 */
package photo.video.safegallerylock.gallery.language;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.custom.view.CheckableRelativeLayout;
import com.rey.material.widget.CheckBox;

import photo.video.safegallerylock.R;

public class LanguageAdapter extends ArrayAdapter<LanguageItem> {
	
	public LanguageAdapter(Context context, int rowLayoutId) {
		// Passing R.id.lang_name lets super.getView fill that TextView from the item's toString
		// before getView replaces the text.
		super(context, rowLayoutId, R.id.lang_name);
	}
	
	private class Holder {
		
		TextView langName;
		
		CheckableRelativeLayout checkableLayout;
		
		CheckBox checkBox;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = super.getView(position, convertView, parent);
		
		final Holder holder;
		
		// A null convertView means a new row was inflated, so the Holder is built once and later
		// read back from the tag when the row is recycled.
		if (convertView == null) {
			holder = new Holder();
			
			holder.langName = (TextView) rowView.findViewById(R.id.lang_name);
			holder.checkableLayout = (CheckableRelativeLayout) rowView.findViewById(R.id.checkable);
			holder.checkBox = (CheckBox) rowView.findViewById(R.id.check);
			
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Toggles the row layout on a checkbox tap; the if/else then sets the checkbox
					// to the state it already has.
					holder.checkableLayout.toggle();

					if(holder.checkBox.isChecked()){
						holder.checkBox.setChecked(true);
					} else{
						holder.checkBox.setChecked(false);
					}
				}
			});
			
			rowView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		LanguageItem fItem = getItem(position);
		
		if (fItem.language != null) {	
			holder.langName.setText(fItem.language);
		}
		if (fItem.selected) {
			holder.checkableLayout.setChecked(fItem.selected);
		}
		
		return rowView;
	}
}
