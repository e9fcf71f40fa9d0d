/*
 * Lists readers by name, using the list_menu_item_disabled layout for occupied readers and a
 * themed list_menu_item row for free ones. Each getView call inflates a fresh view and sets the
 * name. For free readers only, it also applies the theme colours from the private preferences file
 * to the text view's state background and text. getCount, getItem, getItemId and getView read
 * itemList, which setItemList replaces without refreshing the list view.
 */
package com.selnevo.solaflex.activities.adapters;

import android.annotation.SuppressLint;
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
import com.selnevo.solaflex.activities.classes.Reader;

import java.util.List;

public class ReaderAdapter extends ArrayAdapter<Reader> {

    private Context context;
    private List<Reader> itemList;
    private String filename = null;
    private SharedPreferences prefs;

    public ReaderAdapter(List<Reader> itemList, Context context) {
        // The resource passed to ArrayAdapter is not used by the getView below, which inflates its
        // own layouts.
        super(context, android.R.layout.simple_list_item_1, itemList);
        this.itemList = itemList;
        this.context = context;
    }

    public int getCount() {
        if (itemList != null) {
            return itemList.size();
        }
        return 0;
    }

    public Reader getItem(int position) {
        if (itemList != null) {
            return itemList.get(position);
        }
        return null;
    }

    /**
     * Ids come from hashCode, so equal readers share an id.
     */
    public long getItemId(int position) {
        if (itemList != null) {
            return itemList.get(position).hashCode();
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TextView tvProduct;
        filename = context.getString(R.string.packageName) + ".save";
        prefs = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        //read application colors from preferences
        String borderColor = prefs.getString("AppButtonBorderColor", "");
        String clickColor = prefs.getString("AppButtonClickColor", "");
        String disabledColor = prefs.getString("AppButtonDisabledColor", "");
        String buttonColor = prefs.getString("AppButtonColor", "");
        String textColor = prefs.getString("AppTextColor", "");

        // convertView is never reused; every call inflates a new row, so a recycled row of the
        // other kind is never shown.
        View v;
        Reader reader = itemList.get(position);

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        v = inflater.inflate(R.layout.list_menu_item, parent, false);
        // Occupied readers get the disabled layout and free ones the normal layout.
        if(reader.getOccupied()) {
            v = inflater.inflate(R.layout.list_menu_item_disabled, parent, false);
        }else{
            v = inflater.inflate(R.layout.list_menu_item, parent, false);
        }

        tvProduct = v.findViewById(R.id.product);
        // The name is set for both kinds of row.
        tvProduct.setText(reader.getName());

        // Occupied rows skip theming and keep the colours of their disabled layout, text included.
        if(!reader.getOccupied()) {
            // The cast needs a StateListDrawable background on the text view; a null background
            // skips the state colours.
            StateListDrawable gradientStates = (StateListDrawable) tvProduct.getBackground();
            if (gradientStates != null) {
                @SuppressLint("DrawAllocation")
                DrawableContainer.DrawableContainerState gradientState = (DrawableContainer.DrawableContainerState) gradientStates.getConstantState();
                // The children come from the shared constant state, so changes reach every row
                // from the same resource; indices 0, 1 and 2 must be GradientDrawables.
                Drawable[] children = gradientState.getChildren();
                GradientDrawable gradientDisabled = (GradientDrawable) children[0];
                GradientDrawable gradientClick = (GradientDrawable) children[1];
                GradientDrawable gradientStop = (GradientDrawable) children[2];

                // An empty string keeps the drawable's colour; a non-empty string that
                // Color.parseColor cannot read throws.
                if (disabledColor.length() > 0) {
                    gradientDisabled.setColor(Color.parseColor(disabledColor));
                }
                if (clickColor.length() > 0) {
                    gradientClick.setColor(Color.parseColor(clickColor));
                }
                if (buttonColor.length() > 0) {
                    gradientStop.setColor(Color.parseColor(buttonColor));
                }
                if (borderColor.length() > 0) {
                    gradientDisabled.setStroke(1, Color.parseColor(borderColor));
                    gradientClick.setStroke(1, Color.parseColor(borderColor));
                    gradientStop.setStroke(1, Color.parseColor(borderColor));
                }
            }
            if (textColor.length() > 0) {
                tvProduct.setTextColor(Color.parseColor(textColor));
            }
        }

        return v;
    }

    public List<Reader> getItemList() {
        return itemList;
    }

    /**
     * Only the reference changes; callers must call notifyDataSetChanged for the rows to redraw.
     */
    public void setItemList(List<Reader> itemList) {
        this.itemList = itemList;
    }
}
