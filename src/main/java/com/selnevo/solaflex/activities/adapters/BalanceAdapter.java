/*
 * Supplies rows for a list of balance entries and picks one of two layouts for each entry. Each
 * getView call takes the entry at its position. If the entry's headline matches the
 * purchaseBalance string resource (ignoring case), it inflates a button-style row coloured from
 * saved preferences. Every other entry gets a text row with a headline and up to five lines, and
 * each of these is hidden when empty. getCount and getView both read menuItems, which setItemList
 * can replace, and a null list reports zero rows.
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
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnevo.solaflex.R;
import com.selnevo.solaflex.activities.classes.BalanceItem;

import java.util.ArrayList;
import java.util.List;

public class BalanceAdapter extends BaseAdapter {

	private List<BalanceItem> menuItems;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Both are set afresh on every purchase row and are only read within that same call.
	 */
	private SharedPreferences prefs;
	private String filename = null;
	
	public BalanceAdapter(ArrayList<BalanceItem> item, Context context) {
		super();
		this.menuItems = item;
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
		// Returns the position boxed as an Integer, not the BalanceItem, so callers that need the
		// entry read it from getItemList at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so an entry's id shifts when entries are inserted before it.
		return menuItems != null ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is ignored and a new row is inflated on every call, so a recycled view from
		// the other layout is never handed back with the wrong child ids.
		View rowView = null;
		BalanceItem row = menuItems.get(position);
		
		// An empty headline always takes the text-row branch without comparing against the
		// resource string.
		if(row.getHeadline().length() > 0 && row.getHeadline().equalsIgnoreCase(context.getString(R.string.purchaseBalance)))
		{
			// Colours come from the private preferences file named by the packageName string
			// resource plus ".save". A missing key reads as "" and leaves the layout's own colour
			// in place.
			filename = context.getString(R.string.packageName) + ".save"; 
			prefs = context.getSharedPreferences(filename, Context.MODE_PRIVATE);

			String AppButtonBorderColor = prefs.getString("AppButtonBorderColor", "");
			String AppButtonClickColor = prefs.getString("AppButtonClickColor", "");
			String AppButtonColor = prefs.getString("AppButtonColor", "");
			String AppTextColor = prefs.getString("AppTextColor", "");

			rowView = inflater.inflate(R.layout.list_menu_item, parent, false);
			
			TextView tvHeadline = rowView.findViewById(R.id.product);
			tvHeadline.setText(row.getHeadline());
			
			// A non-null background must be a StateListDrawable whose constant state holds
			// GradientDrawable children at indexes 1 and 2, or the casts below throw; index 0 is
			// not recoloured in this adapter.
			Drawable background = tvHeadline.getBackground();

			if (background != null)
			{
				StateListDrawable stateL = (StateListDrawable) background;
				DrawableContainer.DrawableContainerState container = (DrawableContainer.DrawableContainerState) stateL.getConstantState();
					
				Drawable[] children = container.getChildren();

				GradientDrawable drawClick = (GradientDrawable) children[1]; //pressed
				GradientDrawable drawDefault = (GradientDrawable) children[2]; //default
				
				// Color.parseColor accepts forms such as "#RRGGBB", so "#00FF00" gives opaque
				// green, while an unparsable value throws IllegalArgumentException out of getView.
				if(AppButtonClickColor.length() > 0)
					drawClick.setColor(Color.parseColor(AppButtonClickColor)); 		// set click color

				if(AppButtonColor.length() > 0)
					drawDefault.setColor(Color.parseColor(AppButtonColor)); 		// set default color

				if(AppButtonBorderColor.length() > 0)
				{
					// The pressed and default states both get a 1-pixel border in the same colour.
					drawClick.setStroke(1, Color.parseColor(AppButtonBorderColor));
					drawDefault.setStroke(1, Color.parseColor(AppButtonBorderColor));
				}
			}
			
			if(AppTextColor.length() > 0)
			{
				tvHeadline.setTextColor(Color.parseColor(AppTextColor)); 
			}
		}
		else
		{
			rowView = inflater.inflate(R.layout.list_item_account_balance, parent, false);
						
			TextView tvHeadline = rowView.findViewById(R.id.tvHeadline);
			// All six text fields are forced to black, and AppTextColor is used only by the
			// purchase row.
			tvHeadline.setTextColor(Color.BLACK);
			
			TextView tvRow1 = rowView.findViewById(R.id.tvRow1);
			tvRow1.setTextColor(Color.BLACK);
			
			TextView tvRow2 = rowView.findViewById(R.id.tvRow2);
			tvRow2.setTextColor(Color.BLACK);
			
			TextView tvRow3 = rowView.findViewById(R.id.tvRow3);
			tvRow3.setTextColor(Color.BLACK);
			
			TextView tvRow4 = rowView.findViewById(R.id.tvRow4);
			tvRow4.setTextColor(Color.BLACK);

			TextView tvRow5 = rowView.findViewById(R.id.tvRow5);
			tvRow5.setTextColor(Color.BLACK);
			
			// The headline is only ever hidden, never set visible, which is enough because each
			// row here is freshly inflated.
			if(row.getHeadline().length() > 0)
				tvHeadline.setText(row.getHeadline());
			else
				tvHeadline.setVisibility(View.GONE);
		
			// For an entry with row1 "100" and rows 2 to 5 empty, the row shows the headline and
			// one line, and the other four fields are GONE so they take no space.
			if(row.getRow1().length() > 0)
			{
				tvRow1.setText(row.getRow1());
				tvRow1.setVisibility(View.VISIBLE);
			}
			else
				tvRow1.setVisibility(View.GONE);
			
			if(row.getRow2().length() > 0)
			{
				tvRow2.setText(row.getRow2());
				tvRow2.setVisibility(View.VISIBLE);
			}
			else
				tvRow2.setVisibility(View.GONE);
		
			if(row.getRow3().length() > 0)
			{
				tvRow3.setText(row.getRow3());
				tvRow3.setVisibility(View.VISIBLE);
			}
			else
				tvRow3.setVisibility(View.GONE);
			
			if(row.getRow4().length() > 0)
			{
				tvRow4.setText(row.getRow4());
				tvRow4.setVisibility(View.VISIBLE);
			}
			else
				tvRow4.setVisibility(View.GONE);
		
			if(row.getRow5().length() > 0)
			{
				tvRow5.setText(row.getRow5());
				tvRow5.setVisibility(View.VISIBLE);
			}
			else
				tvRow5.setVisibility(View.GONE);
		}

		return rowView;
	}

	public List<BalanceItem> getItemList() {
		return menuItems;
	}

	public void setItemList(List<BalanceItem> list) {
		// Stores the given list without copying it, and the list redraws only after
		// notifyDataSetChanged.
		this.menuItems = list;
	}
}
