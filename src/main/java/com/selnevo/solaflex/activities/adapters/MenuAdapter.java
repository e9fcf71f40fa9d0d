/*
 * Renders app menu entries as bold button-style rows and builds the label as HTML so the saved
 * text colour can go into a font tag. getView reuses or inflates a list_menu_item row and reads
 * the colour preferences on every call. It sets the text through Html.fromHtml and then recolours
 * the row's state-list background. Positions serve as both items and ids, and setItemList replaces
 * the list that getCount and getView read.
 */
package com.selnevo.solaflex.activities.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnevo.solaflex.R;
import com.selnevo.solaflex.activities.classes.AppMenu;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {

	private ArrayList<AppMenu> menuItems;
	private Context context;
	private LayoutInflater inflater;
	private SharedPreferences prefs;
	private String filename = null;
	
	public MenuAdapter(ArrayList<AppMenu> menuItem, Context context) {
		super();
		this.menuItems = menuItem;
		this.context = context;
		this.inflater = (LayoutInflater) context
			        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return menuItems != null ? menuItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {		
		// Returns the position, not the AppMenu entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return menuItems != null ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = null;

		if (convertView == null)
			rowView = inflater.inflate(R.layout.list_menu_item, parent, false);
		else
			rowView = convertView;
		
		// Same private ".save" preferences file as the other adapters, where a missing key reads
		// as "" and that colour is left unchanged.
		filename = context.getString(R.string.packageName) + ".save"; 
		prefs = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
		
		String AppButtonBorderColor = prefs.getString("AppButtonBorderColor", "");
		String AppButtonClickColor = prefs.getString("AppButtonClickColor", "");
		String AppButtonDisabledColor = prefs.getString("AppButtonDisabledColor", "");
		String AppButtonColor = prefs.getString("AppButtonColor", "");
		String AppTextColor = prefs.getString("AppTextColor", "");
		
		TextView tvMenu = rowView.findViewById(R.id.product);
		
		AppMenu row = menuItems.get(position);
		
        // Html.fromHtml(String) is deprecated from API 24, so newer devices use the two-argument
        // form with FROM_HTML_MODE_LEGACY, and both branches build the same markup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// The colour string goes unquoted into the font tag, so AppTextColor "#336699" with
			// display name "Yoga" gives <font color=#336699><b>Yoga</b></font>.
			if(AppTextColor.length() > 0)
		        tvMenu.setText(Html.fromHtml("<font color=" + AppTextColor + "><b>" + row.getDisplayName() + "</b></font>",Html.FROM_HTML_MODE_LEGACY));
			else
				tvMenu.setText(Html.fromHtml("<b>" + row.getDisplayName() + "</b>",Html.FROM_HTML_MODE_LEGACY));
	    	
        } else {
        	if(AppTextColor.length() > 0)
            	tvMenu.setText(Html.fromHtml("<font color=" + AppTextColor + "><b>" + row.getDisplayName() + "</b></font>"));
			else
				tvMenu.setText(Html.fromHtml("<b>" + row.getDisplayName() + "</b>"));
    	
        }		
		// A non-null background must be a StateListDrawable with at least three GradientDrawable
		// children in its state, or the casts below throw.
		Drawable background = tvMenu.getBackground();

		if (background != null)
		{
			StateListDrawable stateL = (StateListDrawable) background;
			DrawableContainer.DrawableContainerState container = (DrawableContainer.DrawableContainerState) stateL.getConstantState();
			Drawable[] children = container.getChildren();

			GradientDrawable drawDisabled = (GradientDrawable) children[0];
			GradientDrawable drawClick = (GradientDrawable) children[1];
			GradientDrawable drawDefault = (GradientDrawable) children[2];

			if(AppButtonDisabledColor.length() > 0)
				drawDisabled.setColor(Color.parseColor(AppButtonDisabledColor));

			if(AppButtonClickColor.length() > 0)
				drawClick.setColor(Color.parseColor(AppButtonClickColor)); 		// set click color

			if(AppButtonColor.length() > 0)
				drawDefault.setColor(Color.parseColor(AppButtonColor)); 		// set default color

			// All three states share one 1-pixel border colour, and an unparsable value makes
			// Color.parseColor throw IllegalArgumentException.
			if(AppButtonBorderColor.length() > 0)
			{
				drawDisabled.setStroke(1, Color.parseColor(AppButtonBorderColor));
				drawClick.setStroke(1, Color.parseColor(AppButtonBorderColor));
				drawDefault.setStroke(1, Color.parseColor(AppButtonBorderColor));
			}
		}

		return rowView;
	}

	public ArrayList<AppMenu> getItemList() {
		return menuItems;
	}

	public void setItemList(ArrayList<AppMenu> list) {
		// Stores the given list as is, and the list redraws only after notifyDataSetChanged.
		this.menuItems = list;
	}

}
