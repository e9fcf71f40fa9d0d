/*
 * Lists Supplier objects in two row styles chosen by supplier id. A supplier whose id is 0 is
 * drawn as an underlined link with a transparent background and the saved marquee text color.
 * Every other supplier is drawn as a button whose background states, border and text take the
 * saved button colors. getItemViewType reports the style, so the list recycles a row only into a
 * row of the same style. getView reads the colors from shared preferences on every call before it
 * fills the row.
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
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selnevo.solaflex.R;
import com.selnevo.solaflex.activities.classes.Supplier;

import java.util.List;

public class SupplierAdapter extends ArrayAdapter<Supplier> {
    private Context context;
    private List<Supplier> itemList;
    private SharedPreferences prefs;
    private String filename = null;

    /**
     * The layout passed to ArrayAdapter goes unused, since getView inflates list_menu_item; the
     * overrides read the itemList field.
     */
    public SupplierAdapter(List<Supplier> mItemList, Context getContext) {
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
    public Supplier getItem(int i) {
        if(itemList != null) {
            return itemList.get(i);
        }
        else {
            return null;
        }
    }

    /**
     * Ids come from the supplier's hashCode, so equal hash codes give equal ids.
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

    // Link rows and button rows are recycled apart, as a link row's background is its own.
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Type 1 marks a link row (id 0) and type 0 a button row. Both values must stay below
     * getViewTypeCount, which is 2 here.
     */
    @Override
    public int getItemViewType(int i) {
        return itemList.get(i).getSupplierID() == 0 ? 1 : 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // connects prefs
        filename = context.getString(R.string.packageName) + ".save";
        // The file name is the packageName string plus ".save". Each color defaults to an empty
        // string, and an empty value leaves that color unchanged.
        prefs = context.getSharedPreferences(filename, Context.MODE_PRIVATE);

        // Recover saved colors
        String border_color=prefs.getString("AppButtonBorderColor", "");
        String click_color=prefs.getString("AppButtonClickColor", "");
        String disabled_color=prefs.getString("AppButtonDisabledColor", "");
        String normal_color=prefs.getString("AppButtonColor", "");
        String marquee_color=prefs.getString("AppMarqueeColor", "");
        String text_color=prefs.getString("AppTextColor", "");

        View inf = view;
        if(inf==null){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inf=inflater.inflate(R.layout.list_menu_item, viewGroup, false);
        }

        Supplier currentItem = itemList.get(i);
        TextView tv_product=inf.findViewById(R.id.product);

        // Change button background colors
        StateListDrawable stateList = (StateListDrawable)tv_product.getBackground();
        // An id of 0 picks the link style.
        if(currentItem.getSupplierID() == 0){
            // Html.fromHtml with a mode flag exists from API 24 (N), and older versions use the
            // one-argument form. Either way, the name is wrapped in <u> tags to underline it, and
            // the name itself is parsed as HTML along with the tags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tv_product.setText(Html.fromHtml("<u>" + currentItem.getName() + "</u>",
                        Html.FROM_HTML_MODE_LEGACY));
            }
            else{
                tv_product.setText(Html.fromHtml("<u>" + currentItem.getName() + "</u>"));
            }
            // Change button background colors
            if(stateList != null) {
                // The row takes its own copy of the drawable state before making it transparent,
                // so the button rows, which share theirs, keep their fill and border.
                stateList.mutate();
                // The first three children are taken as disabled, click and normal shapes. All
                // three get a transparent fill and a transparent one-pixel stroke, so the row
                // shows no box in any state.
                DrawableContainer.DrawableContainerState drawableContainerState =
                        (DrawableContainer.DrawableContainerState) stateList.getConstantState();
                Drawable[] children = drawableContainerState.getChildren();
                GradientDrawable options_disabled = (GradientDrawable) children[0];
                GradientDrawable options_click = (GradientDrawable) children[1];
                GradientDrawable options_normal = (GradientDrawable) children[2];

                options_disabled.setColor(Color.TRANSPARENT);
                options_click.setColor(Color.TRANSPARENT);
                options_normal.setColor(Color.TRANSPARENT);
                options_disabled.setStroke(1, Color.TRANSPARENT);
                options_click.setStroke(1, Color.TRANSPARENT);
                options_normal.setStroke(1, Color.TRANSPARENT);
            }
            // The marquee color replaces the text color here. With none saved, the link keeps the
            // text color the row view already has.
            if(marquee_color.length()>0) tv_product.setTextColor(Color.parseColor(marquee_color));
        }
        else {
            // Button rows show the plain name, with no HTML parsing.
            tv_product.setText(currentItem.getName());

            // Change button background colors
            if (stateList != null) {
                // Here the state is used without mutate. Each saved fill is applied only when
                // non-empty, and the border color goes on all three shapes at one pixel.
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
                if (border_color.length() > 0) {
                    options_disabled.setStroke(1, Color.parseColor(border_color));
                    options_click.setStroke(1, Color.parseColor(border_color));
                    options_normal.setStroke(1, Color.parseColor(border_color));
                }
            }

            // Color.parseColor throws IllegalArgumentException for a saved string it cannot read,
            // for text and background colors alike.
            if (text_color.length() > 0) tv_product.setTextColor(Color.parseColor(text_color));


        }

        return inf;
    }

    public List<Supplier> getItemList() {
        return itemList;
    }

    /**
     * Only this field is replaced, not the superclass's list. The list redraws only after
     * notifyDataSetChanged.
     */
    public void setItemList(List<Supplier> mItemList) {
        this.itemList = mItemList;
    }
}
