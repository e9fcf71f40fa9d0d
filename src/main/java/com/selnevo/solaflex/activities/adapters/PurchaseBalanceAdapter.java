/*
 * Shows balance entries as single-text rows, each built from an item's big and small strings, with
 * the small part on a second line in smaller bold type. The inflater is created once in the
 * constructor, while theme colours are re-read from the private preferences file on each getView
 * call. Those colours are applied to the text view's state background and to its text. getItem and
 * getItemId return the position rather than the entry, so callers reach the data through
 * getItemList.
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
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnevo.solaflex.R;
import com.selnevo.solaflex.activities.classes.ProductDynamic;

import java.util.List;

public class PurchaseBalanceAdapter extends BaseAdapter {

    private Context context;
    private List<ProductDynamic> menuItems;
    private String filename = null;
    private SharedPreferences prefs;
    /**
     * Created once in the constructor and reused by every getView call.
     */
    private LayoutInflater inflater;

    public PurchaseBalanceAdapter(List<ProductDynamic> listItems, Context context) {
        this.menuItems = listItems;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

        /**
         * A null list means zero rows, so getView is not asked for any.
         */
        public int getCount() {
        if(menuItems != null) {
            return menuItems.size();
        }
        return 0;
    }

    /**
     * Returns the position boxed as an Integer, not the entry at that position.
     */
    public Object getItem(int position) {
        return position;
    }

    /**
     * The id is the position itself, so an entry's id changes when entries before it are inserted
     * or removed.
     */
    public long getItemId(int position) {
        if (menuItems!=null) {
            return position;
        }
        return 0;
    }

     @Override
     public View getView(int position, View convertView, ViewGroup parent) {

        Spannable wordtoSpan;
        TextView tvProduct;
        int start = 0;
        filename = context.getString(R.string.packageName) + ".save";
        prefs = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        //read application colors from preferences
        String borderColor = prefs.getString("AppButtonBorderColor", "");
        String clickColor = prefs.getString("AppButtonClickColor", "");
        String disabledColor = prefs.getString("AppButtonDisabledColor", "");
        String buttonColor = prefs.getString("AppButtonColor", "");
        String textColor = prefs.getString("AppTextColor", "");

        View v = convertView;
        // A single row layout is used, so any recycled view can be refilled as is.
        if (v == null) {
            v = inflater.inflate(R.layout.list_menu_item_balance, parent, false);
        }

        tvProduct = v.findViewById(R.id.product);
        // menuItems is non-null here as long as positions stay below getCount.
        ProductDynamic item = menuItems.get(position);
        StyleSpan boldTextStyle = new StyleSpan(android.graphics.Typeface.BOLD);

        // getBig and getSmall must be non-null; four cases follow: big with small, big alone,
        // small alone, and neither.
        if(item.getBig().length() > 0) {
            if(item.getSmall().length() > 0) {
                // With big "12" and small "min" the text is "12\nmin"; start is 3, so the styling
                // covers "min".
                wordtoSpan = new SpannableStringBuilder(item.getBig()
                        + "\n" + item.getSmall());
                // The small text starts after the big text and its line break.
                start = item.getBig().length() + 1;
            }else{
                wordtoSpan = new SpannableStringBuilder(item.getBig());
            }
        }else{
            // With small text alone, indexOf returns 0, so start stays 0 and the text is shown
            // without the smaller bold style.
            if(item.getSmall().length() > 0) {
                wordtoSpan = new SpannableStringBuilder(item.getSmall());
                start = wordtoSpan.toString().indexOf(item.getSmall());
            }else{
                // When both strings are empty, the row text is empty.
                wordtoSpan = new SpannableStringBuilder("");
            }
        }
        // Only text that follows a big line and its line break is styled, at 75% size and in bold.
        if(start > 0) {
            wordtoSpan.setSpan(
                    new RelativeSizeSpan(0.75f),
                    start,
                    wordtoSpan.length(),
                    0);
            // The inclusive flags extend the bold style to text later inserted at either end of
            // the range.
            wordtoSpan.setSpan(
                    boldTextStyle,
                    start,
                    wordtoSpan.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        tvProduct.setText( wordtoSpan );

        // The state background sits on the text view; a background that is not a StateListDrawable
        // throws on the cast, and a missing one skips theming.
        StateListDrawable gradientStates = (StateListDrawable) tvProduct.getBackground();
        if(gradientStates!=null){
            @SuppressLint("DrawAllocation")
            DrawableContainer.DrawableContainerState gradientState = (DrawableContainer.DrawableContainerState) gradientStates.getConstantState();
            // The children come from the shared constant state, so colours set here reach every
            // row from the same resource; indices 0, 1 and 2 must be GradientDrawables.
            Drawable[] children = gradientState.getChildren();
            GradientDrawable gradientDisabled = (GradientDrawable) children[0];
            GradientDrawable gradientClick = (GradientDrawable) children[1];
            GradientDrawable gradientStop = (GradientDrawable) children[2];

            // Each colour is applied only when it is stored as a non-empty string; an unreadable
            // one makes Color.parseColor throw.
            if(disabledColor.length() > 0){
                gradientDisabled.setColor(Color.parseColor(disabledColor));
            }
            if(clickColor.length() > 0){
                gradientClick.setColor(Color.parseColor(clickColor));
            }
            if(buttonColor.length() > 0){
                gradientStop.setColor(Color.parseColor(buttonColor));
            }
            if(borderColor.length() > 0){
                gradientDisabled.setStroke(1, Color.parseColor(borderColor));
                gradientClick.setStroke(1, Color.parseColor(borderColor));
                gradientStop.setStroke(1, Color.parseColor(borderColor));
            }
        }
        // A stored text colour replaces the layout's text colour.
        if(textColor.length() > 0) {
            tvProduct.setTextColor(Color.parseColor(textColor));
        }

    return v;
     }

    /**
     * Returns the list reference that the adapter itself reads.
     */
    public List<ProductDynamic> getItemList() {
        return menuItems;
    }

    /**
     * Only the reference changes; callers must call notifyDataSetChanged for the rows to redraw.
     */
    public void setItemList(List<ProductDynamic> itemList) {
        this.menuItems = itemList;
    }
}
