/*
 * Shows remote-control items as button-style rows, each with the item's name and its description
 * below in smaller type. getView reuses convertView when one is given and reads the button and
 * text colours from the private preferences file on every call. It then applies them to the row's
 * state-list background and text. The count, item and id methods all read the adapter's own
 * itemList field, which setItemList can replace, and each returns 0 or null when it is null.
 */
package com.selnevo.solaflex.activities.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selnevo.solaflex.R;
import com.selnevo.solaflex.activities.classes.CtrlRemoteItem;

import java.util.List;

public class CtrlRemoteAdapter extends ArrayAdapter<CtrlRemoteItem> {

	private List<CtrlRemoteItem> itemList;
	private Context context;
	private SharedPreferences prefs;
	private String filename = null;
	
	public CtrlRemoteAdapter(List<CtrlRemoteItem> itemList, Context ctx) {
		super(ctx, android.R.layout.simple_list_item_1, itemList);
		this.itemList = itemList;
		this.context = ctx;
	}

	@Override
	public int getCount() {
		return itemList != null ? itemList.size() : 0;
	}

	@Override
	public CtrlRemoteItem getItem(int position) {
		return itemList != null ? itemList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id follows the item's hashCode rather than its position.
		return itemList != null ? itemList.get(position).hashCode() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Preferences are read on every call, so a changed colour shows on the next redraw, and
		// empty values leave the layout's colour.
		filename = context.getString(R.string.packageName) + ".save"; 
		prefs = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
		
		String AppButtonBorderColor = prefs.getString("AppButtonBorderColor", "");
		String AppButtonClickColor = prefs.getString("AppButtonClickColor", "");
		String AppButtonDisabledColor = prefs.getString("AppButtonDisabledColor", "");
		String AppButtonColor = prefs.getString("AppButtonColor", "");
		String AppTextColor = prefs.getString("AppTextColor", "");
		
		// A recycled row is refilled in full below, since its text and background colours are set
		// again on each call.
		View rowView = convertView;

		if (rowView == null) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			rowView = inflater.inflate(R.layout.list_menu_item, parent, false);
		}

		CtrlRemoteItem row = itemList.get(position);

		TextView tvName = rowView.findViewById(R.id.product);

		SpannableString ss = new SpannableString(row.getName() + "\n" + row.getDescription());

		// The description starts after the name and its line break. With name "A" and description
		// "B" the index is 2, and "B" is drawn at 0.6 size; an index of 0 or less adds no span.
		int indexDescription=row.getName().length() + 1;
		if (indexDescription > 0)	ss.setSpan(new RelativeSizeSpan(0.6f), indexDescription, ss.length(), 0);

		tvName.setText(ss);
	
		Drawable background = tvName.getBackground();

		if (background != null)
		{
			StateListDrawable stateL = (StateListDrawable) background;
			DrawableContainer.DrawableContainerState container = (DrawableContainer.DrawableContainerState) stateL.getConstantState();
			
			Drawable[] children = container.getChildren();

			// The selector needs at least three GradientDrawable children: index 0 takes
			// AppButtonDisabledColor, index 1 the click colour and index 2 the default colour.
			GradientDrawable drawDisabled = (GradientDrawable) children[0];
			GradientDrawable drawClick = (GradientDrawable) children[1];
			GradientDrawable drawDefault = (GradientDrawable) children[2];

			if(AppButtonDisabledColor.length() > 0)
				drawDisabled.setColor(Color.parseColor(AppButtonDisabledColor));

			if(AppButtonClickColor.length() > 0)
				drawClick.setColor(Color.parseColor(AppButtonClickColor)); 		// set click color

			if(AppButtonColor.length() > 0)
				drawDefault.setColor(Color.parseColor(AppButtonColor)); 		// set default color

			// One border colour gives all three states a 1-pixel stroke, and a malformed value
			// makes Color.parseColor throw IllegalArgumentException.
			if(AppButtonBorderColor.length() > 0)
			{
				drawDisabled.setStroke(1, Color.parseColor(AppButtonBorderColor));
				drawClick.setStroke(1, Color.parseColor(AppButtonBorderColor));
				drawDefault.setStroke(1, Color.parseColor(AppButtonBorderColor));
			}
		}
	
		// Without AppTextColor the text keeps the colour the row already has, which for a recycled
		// row is the colour from its earlier use.
		if(AppTextColor.length() > 0)
		{
			tvName.setTextColor(Color.parseColor(AppTextColor)); 
		}

		return rowView;
	}

	public List<CtrlRemoteItem> getItemList() {
		return itemList;
	}

	public void setItemList(List<CtrlRemoteItem> list) {
		// Swaps only this field; the list given to the ArrayAdapter constructor stays with the
		// superclass, but the overridden methods here read only this one.
		this.itemList = list;
	}
}
