/*
 * Builds the rows of a slide-out menu from a list of AppMenu entries, each row a TextView showing
 * the entry's display name. getView inflates slide_menu_item when no recycled row is given, then
 * recolors the row from colors saved in the app's shared preferences: the first two states of the
 * row's background selector, and the text color. A null list yields zero rows. setItemList swaps
 * the list in place, and every call reads whatever list is current.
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
import com.selnevo.solaflex.activities.classes.AppMenu;

import java.util.ArrayList;

public class SlideMenuAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<AppMenu> menuItems;
    private LayoutInflater inflater;
    private SharedPreferences prefs;
    private String filename = null;

    /**
     * Keeps the caller's list itself, not a copy, and fetches the layout inflater once for all
     * later getView calls.
     */
    public SlideMenuAdapter(ArrayList<AppMenu> menuItems, Context getContext) {
        this.menuItems = menuItems;
        this.context = getContext;
        inflater = (LayoutInflater)getContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if(menuItems != null) {
            return menuItems.size();
        }
        else {
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    /**
     * Ids are the row positions themselves, or 0 when there is no list.
     */
    @Override
    public long getItemId(int i) {
        if(menuItems != null){
            return i;
        }
        else{
            return 0;
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // connects prefs
        filename=context.getString(R.string.packageName)+".save";
        // The preferences file is named by the packageName string resource plus ".save". Each key
        // read below falls back to an empty string, and an empty value leaves that part of the row
        // as the layout set it.
        prefs=context.getSharedPreferences(filename, Context.MODE_PRIVATE);

        // Recover saved colors
        String border_color=prefs.getString("AppButtonBorderColor", "");
        String click_color=prefs.getString("AppButtonClickColor", "");
        String normal_color=prefs.getString("AppTopBarColor", "");
        String text_color = prefs.getString("AppTextColor", "");

        View inf=view;

        // Only a fresh row is inflated, because a recycled row already holds the layout; the text
        // and colors below are set again either way.
        if(inf==null){
            inf=inflater.inflate(R.layout.slide_menu_item, viewGroup, false);
        }
        TextView tv_product=inf.findViewById(R.id.product);

        AppMenu mMenu = menuItems.get(i);
        tv_product.setText(mMenu.getDisplayName());

        // Change button background colors
        StateListDrawable stateList = (StateListDrawable)tv_product.getBackground();
        // The background must be a StateListDrawable, or null, whose first two children are
        // GradientDrawables. The first child takes the saved button click color and the second the
        // saved top bar color. Color.parseColor throws IllegalArgumentException for a saved value
        // it cannot read.
        if(stateList != null) {
            DrawableContainer.DrawableContainerState drawableContainerState =
                    (DrawableContainer.DrawableContainerState) stateList.getConstantState();
            Drawable[] children = drawableContainerState.getChildren();
            GradientDrawable options = (GradientDrawable) children[0];
            GradientDrawable options_click= (GradientDrawable) children[1];

            if(click_color.length()>0) options.setColor(Color.parseColor(click_color));
            if(normal_color.length()>0) options_click.setColor(Color.parseColor(normal_color));
        }

        if(text_color.length()>0) tv_product.setTextColor(Color.parseColor(text_color));

        return inf;
    }

    public ArrayList<AppMenu> getItemList() {
        return menuItems;
    }

    public void setItemList(ArrayList<AppMenu> mItemList) {
        this.menuItems = mItemList;
    }
}
