/*
 * Renders product rows in one layout: the description goes to one view and the price text to
 * another, with the regular price in smaller type below a discounted price. Theme colours are read
 * from the private preferences file on every getView call and applied to the row's state
 * backgrounds and text. getCount, getItem, getItemId and getView all read itemList, which
 * setItemList replaces without refreshing the list view.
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
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selnevo.solaflex.R;
import com.selnevo.solaflex.activities.classes.Product;

import java.util.List;

public class ProductsListAdapter extends ArrayAdapter<Product> {

    /**
     * Used for string resources, the preferences file and the inflater inside getView.
     */
    private Context context;
    private List<Product> itemList;
    private String filename = null;
    private SharedPreferences prefs;

    public ProductsListAdapter(List<Product> itemList, Context context) {
        // getView inflates its own layout, so the resource given to ArrayAdapter is not used by
        // it.
        super(context, android.R.layout.simple_list_item_2, itemList);
        this.itemList = itemList;
        this.context = context;
    }

    public int getCount() {
        if (itemList != null) {
            return itemList.size();
        }
        return 0;
    }

    public Product getItem(int position) {
        if (itemList != null) {
            return itemList.get(position);
        }
        return null;
    }

    /**
     * Ids come from the item's hashCode, so equal products share an id.
     */
    public long getItemId(int position) {
        if (itemList != null) {
            return itemList.get(position).hashCode();
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TextView tvProduct, tvPrice;
        filename = context.getString(R.string.packageName) + ".save";
        prefs = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        //read application colors from preferences
        String borderColor = prefs.getString("AppButtonBorderColor", "");
        String clickColor = prefs.getString("AppButtonClickColor", "");
        String disabledColor = prefs.getString("AppButtonDisabledColor", "");
        String buttonColor = prefs.getString("AppButtonColor", "");
        String textColor = prefs.getString("AppTextColor", "");

        // assign the view we are converting to a local variable
        View v = convertView;
        // itemList is non-null here as long as positions stay below getCount.
        Product product = itemList.get(position);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // With a single row layout any recycled view fits, so it is reused as is and all of its
        // fields are set again below.
        if (v == null) {
            v = inflater.inflate(R.layout.product_list_menu_item, parent, false);
        }

        tvProduct = v.findViewById(R.id.product);
        tvPrice = v.findViewById(R.id.price);

        SpannableString spanStringTxt;
        int start = 0;
        // Sizes are set in scaled pixels on every bind.
        tvProduct.setTextSize(16);
        tvPrice.setTextSize(16);
        // When the two prices compare equal, a single price and the currency are shown and start
        // stays 0.
        if (product.getPrice() == product.getDiscountedPrice()) {
            spanStringTxt = new SpannableString(product.getPrice()
                    + " " + context.getString(R.string.currency));
        } else {
            // Otherwise the discounted price comes first, with the regular price on a second line
            // in parentheses.
            spanStringTxt = new SpannableString(product.getDiscountedPrice()
                    + " " + context.getString(R.string.currency)
                    + "\n(" + context.getString(R.string.regularPrice)
                    + product.getPrice() + " "
                    + context.getString(R.string.currency) + ")");
            // start is the index of "(" followed by the regular text, or -1 when the regularPrice
            // text does not begin with it; any match is positive because the first line precedes
            // it.
            start = spanStringTxt.toString().indexOf("(" + context.getString(R.string.regular));
        }
        // Only the parenthesised second line is shrunk, to 60% of the view's text size.
        if (start > 0) {
            spanStringTxt.setSpan(
                    new RelativeSizeSpan(0.60f),
                    start,
                    spanStringTxt.length(),
                    0);
        }
        tvProduct.setText(product.getDescription());
        tvPrice.setText(spanStringTxt);

        // Here the state background is the root view's; a background that is not a
        // StateListDrawable throws on the cast, and a missing one skips theming.
        StateListDrawable gradientStates = (StateListDrawable) v.getBackground();
        if(gradientStates!=null){
            @SuppressLint("DrawAllocation")
            DrawableContainer.DrawableContainerState gradientState = (DrawableContainer.DrawableContainerState) gradientStates.getConstantState();
            // The children come from the shared constant state, so all rows drawn from the same
            // resource receive these colours together; indices 0, 1 and 2 must be
            // GradientDrawables for the disabled, pressed and normal states.
            Drawable[] children = gradientState.getChildren();
            GradientDrawable gradientDisabled = (GradientDrawable) children[0];
            GradientDrawable gradientClick = (GradientDrawable) children[1];
            GradientDrawable gradientStop = (GradientDrawable) children[2];

            // An empty string means no stored colour and leaves the drawable unchanged; a
            // non-empty string that Color.parseColor cannot read throws.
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
        // A stored text colour replaces the layout's colour for both the description and the
        // price.
        if(textColor.length() > 0) {
            tvProduct.setTextColor(Color.parseColor(textColor));
            tvPrice.setTextColor(Color.parseColor(textColor));
        }

        return v;
    }

    public List<Product> getItemList() {
        return itemList;
    }

    public void setItemList(List<Product> itemList) {
        this.itemList = itemList;
    }
}
