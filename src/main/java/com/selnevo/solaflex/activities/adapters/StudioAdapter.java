/*
 * Shows a list of Studio objects as button-like rows, each a TextView from list_menu_item holding
 * the studio name. On every getView the adapter reads saved button and text colors from the app's
 * shared preferences and applies them to the row. These are fill colors for the three states of
 * the background selector, a one-pixel border in the saved border color, and the text color. A
 * null list gives zero rows, a null item and id 0.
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
import com.selnevo.solaflex.activities.classes.Studio;

import java.util.List;

public class StudioAdapter extends ArrayAdapter<Studio> {
    private Context context;
    private List<Studio> itemList;
    private SharedPreferences prefs;
    private String filename = null;

    /**
     * The layout handed to ArrayAdapter goes unused, because getView inflates list_menu_item
     * itself. The same list goes to the superclass and to the itemList field, and the overrides
     * below read the field.
     */
    public StudioAdapter(List<Studio> mItemList, Context getContext) {
        super(getContext,android.R.layout.simple_list_item_1,mItemList);
        this.itemList = mItemList;
        this.context = getContext;
    }

    @Override
    public int getCount() {
        if(itemList != null) {
            return itemList.size();
        }
        else {
            return 0;
        }
    }

    @Override
    public Studio getItem(int i) {
        if(itemList != null) {
            return itemList.get(i);
        }
        else {
            return null;
        }
    }

    /**
     * Ids come from the studio's hashCode, so two items with equal hash codes share an id.
     */
    @Override
    public long getItemId(int i) {
        if(itemList != null){
            return itemList.get(i).hashCode();
        }
        else{
            return 0;
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // connects prefs
        filename=context.getString(R.string.packageName)+".save";
        // Preferences come from the file named by the packageName string plus ".save". Every color
        // key defaults to an empty string, and an empty value skips that color.
        prefs=context.getSharedPreferences(filename, Context.MODE_PRIVATE);

        // Recover saved colors
        String border_color=prefs.getString("AppButtonBorderColor", "");
        String click_color=prefs.getString("AppButtonClickColor", "");
        String disabled_color=prefs.getString("AppButtonDisabledColor", "");
        String normal_color=prefs.getString("AppButtonColor", "");
        String text_color=prefs.getString("AppTextColor", "");

        View inf = view;
        if(inf==null){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inf=inflater.inflate(R.layout.list_menu_item, viewGroup, false);
        }

        Studio currentItem = itemList.get(i);
        TextView tv_product=inf.findViewById(R.id.product);

        tv_product.setText(currentItem.getStudioName());

        // Change button background colors
        StateListDrawable stateList = (StateListDrawable)tv_product.getBackground();
        // The selector's children are taken as disabled, click and normal shapes in that order, so
        // it needs at least three GradientDrawable children. For example, with only AppButtonColor
        // saved, just the third child is refilled, and the border and text stay as the layout set
        // them.
        if(stateList != null) {
            DrawableContainer.DrawableContainerState drawableContainerState =
                    (DrawableContainer.DrawableContainerState) stateList.getConstantState();
            Drawable[] children = drawableContainerState.getChildren();
            GradientDrawable options_disabled = (GradientDrawable) children[0];
            GradientDrawable options_click = (GradientDrawable) children[1];
            GradientDrawable options_normal = (GradientDrawable) children[2];

            if (disabled_color.length() > 0)
                options_disabled.setColor(Color.parseColor(disabled_color));
            if (click_color.length() > 0)
                options_click.setColor(Color.parseColor(click_color));
            if (normal_color.length() > 0)
                options_normal.setColor(Color.parseColor(normal_color));
            // One border color is drawn on all three shapes with a stroke width of one pixel.
            if (border_color.length() > 0) {
                options_disabled.setStroke(1, Color.parseColor(border_color));
                options_click.setStroke(1, Color.parseColor(border_color));
                options_normal.setStroke(1, Color.parseColor(border_color));
            }
        }

        if (text_color.length() > 0) tv_product.setTextColor(Color.parseColor(text_color));

        return inf;
    }

    public List<Studio> getItemList() {
        return itemList;
    }

    /**
     * Only this field changes, while the superclass keeps the list given to the constructor. The
     * list view redraws only after notifyDataSetChanged.
     */
    public void setItemList(List<Studio> mItemList) {
        this.itemList = mItemList;
    }
}
