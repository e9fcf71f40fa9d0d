/*
 * Lists nearby studios in rows that show the studio name and its distance, themed from the saved
 * app colours. getView reuses convertView or inflates list_item, then fills both texts from the
 * NearStudio at that position. Unlike the menu adapters, it recolours the background of the whole
 * row view rather than that of a TextView. The count, item and id methods all read the adapter's
 * own itemList, which setItemList can replace.
 */
package com.selnevo.solaflex.activities.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selnevo.solaflex.R;
import com.selnevo.solaflex.activities.classes.NearStudio;

import java.util.List;

public class NearStudioAdapter extends ArrayAdapter<NearStudio> {

	private List<NearStudio> itemList;
	private Context context;
	private SharedPreferences prefs;
	private String filename = null;
	
	public NearStudioAdapter(List<NearStudio> itemList, Context ctx) {
		super(ctx, android.R.layout.simple_list_item_1, itemList);
		this.itemList = itemList;
		this.context = ctx;
	}

	@Override
	public int getCount() {
		return itemList != null ? itemList.size() : 0;
	}

	@Override
	public NearStudio getItem(int position) {
		return itemList != null ? itemList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the item's hashCode, not its position.
		return itemList != null ? itemList.get(position).hashCode() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Colours are reread from the private ".save" preferences file on each call, and empty
		// values leave the layout's colours.
		filename = context.getString(R.string.packageName) + ".save"; 
		prefs = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
		
		String AppButtonBorderColor = prefs.getString("AppButtonBorderColor", "");
		String AppButtonClickColor = prefs.getString("AppButtonClickColor", "");
		String AppButtonDisabledColor = prefs.getString("AppButtonDisabledColor", "");
		String AppButtonColor = prefs.getString("AppButtonColor", "");
		String AppTextColor = prefs.getString("AppTextColor", "");
		
		View rowView = convertView;

		if (rowView == null) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			rowView = inflater.inflate(R.layout.list_item, parent, false);
		}

		NearStudio row = itemList.get(position);

		TextView tvStudio = rowView.findViewById(R.id.studio);
		TextView tvDistance = rowView.findViewById(R.id.distance);

		tvStudio.setText(row.getStudioName());
		tvDistance.setText(row.getDistance());

		// Here the row's root view carries the state-list background, so list_item needs one with
		// three GradientDrawable children, or none at all, in which case recolouring is skipped.
		Drawable background = rowView.getBackground();

		if (background != null)
		{
			StateListDrawable stateL = (StateListDrawable) background;
			DrawableContainer.DrawableContainerState container = (DrawableContainer.DrawableContainerState) stateL.getConstantState();
			
			Drawable[] children = container.getChildren();

			GradientDrawable drawDisabled = (GradientDrawable) children[0];
			GradientDrawable drawClick = (GradientDrawable) children[1];
			GradientDrawable drawDefault = (GradientDrawable) children[2];

			// Index 0 takes AppButtonDisabledColor, index 1 the click colour and index 2 the
			// default colour.
			if(AppButtonDisabledColor.length() > 0)
				drawDisabled.setColor(Color.parseColor(AppButtonDisabledColor));

			if(AppButtonClickColor.length() > 0)
				drawClick.setColor(Color.parseColor(AppButtonClickColor)); 		// set click color

			if(AppButtonColor.length() > 0)
				drawDefault.setColor(Color.parseColor(AppButtonColor)); 		// set default color

			if(AppButtonBorderColor.length() > 0)
			{
				drawDisabled.setStroke(1, Color.parseColor(AppButtonBorderColor));
				drawClick.setStroke(1, Color.parseColor(AppButtonBorderColor));
				drawDefault.setStroke(1, Color.parseColor(AppButtonBorderColor));
			}
		}
	
		// Both texts share AppTextColor, and without it a recycled row keeps the colours from its
		// earlier use.
		if(AppTextColor.length() > 0)
		{
			tvStudio.setTextColor(Color.parseColor(AppTextColor)); 
			tvDistance.setTextColor(Color.parseColor(AppTextColor)); 
		}

		return rowView;
	}

	public List<NearStudio> getItemList() {
		return itemList;
	}

	public void setItemList(List<NearStudio> list) {
		// Replaces only this field, which is the one the overridden count, item and view methods
		// read.
		this.itemList = list;
	}
}
