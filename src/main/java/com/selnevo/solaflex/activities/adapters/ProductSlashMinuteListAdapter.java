/*
 * Renders a list that mixes product rows and minute-package rows, each carrying a full and a
 * discounted price. For every row, getView reads the theme colours from a private preferences
 * file, inflates or reuses the matching layout, and builds the price text, shrinking the regular
 * price to 60% when a discount applies. It then recolours the row's state backgrounds and text.
 * Product rows show the name and the price in two views; minute rows put minutes and price into
 * one view. getCount, getItem, getItemId and getView all read itemList, which setItemList swaps
 * without refreshing the list view.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selnevo.solaflex.R;
import com.selnevo.solaflex.activities.classes.ProductSlashMinute;

import java.util.List;

public class ProductSlashMinuteListAdapter extends ArrayAdapter<ProductSlashMinute> {

    /**
     * Used for string resources, the preferences file and the layout inflater; getView depends on
     * the constructor having set it.
     */
    private Context context;
    private List<ProductSlashMinute> itemList;
    /**
     * filename and prefs are reassigned on each getView call, so they only hold the last row's
     * lookup and carry no state between rows.
     */
    private String filename = null;
    private SharedPreferences prefs;

    public ProductSlashMinuteListAdapter(List<ProductSlashMinute> itemList, Context context) {
        // The getView below inflates its own layouts, so the resource passed here is not used by
        // it; ArrayAdapter keeps this list as its own data even after setItemList replaces the
        // itemList field.
        super(context, android.R.layout.simple_list_item_2, itemList);
        this.itemList = itemList;
        this.context = context;
    }

    /**
     * A null list reports zero rows, so the list view asks getView for no row.
     */
    public int getCount() {
        if (itemList != null) {
            return itemList.size();
        }
        return 0;
    }

    /**
     * Returns null only when the list is null; a position outside the list throws from List.get.
     */
    public ProductSlashMinute getItem(int position) {
        if (itemList != null) {
            return itemList.get(position);
        }
        return null;
    }

    /**
     * The id is the item's hashCode, so equal items share an id and ids are not guaranteed unique.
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
        // Preferences are read on each call, so a colour stored elsewhere shows on the next redraw
        // of a row without rebuilding the adapter.
        filename = context.getString(R.string.packageName) + ".save";
        prefs = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        //read application colors from preferences
        String borderColor = prefs.getString("AppButtonBorderColor", "");
        // Each colour defaults to an empty string for a missing key; below, only non-empty strings
        // are applied, so otherwise the layout's own colour stays.
        String clickColor = prefs.getString("AppButtonClickColor", "");
        String disabledColor = prefs.getString("AppButtonDisabledColor", "");
        String buttonColor = prefs.getString("AppButtonColor", "");
        String textColor = prefs.getString("AppTextColor", "");

        // assign the view we are converting to a local variable
        View view = convertView;
        // itemList is read without a null check; it is non-null here as long as the list view asks
        // only for positions below getCount.
        ProductSlashMinute productSlashMinute = itemList.get(position);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // A recycled convertView is reused only when it came from this row's layout (only the
        // product layout has rlContainer), as a list mixing both kinds hands either to any row.
        if(productSlashMinute.getProductList()) {
            if (view == null || view.findViewById(R.id.rlContainer) == null) {
                view = inflater.inflate(R.layout.product_list_menu_item, parent, false);
            }
        }else{
            if (view == null || view.findViewById(R.id.rlContainer) != null) {
                view = inflater.inflate(R.layout.list_menu_item, parent, false);
            }
        }

        // In the minute-row layout only tvProduct is filled; tvPrice is touched there solely
        // behind the null check at the end.
        tvProduct = view.findViewById(R.id.product);
        tvPrice = view.findViewById(R.id.price);

        SpannableString spanStringTxt;
        // start stays 0 when there is no discount, which the start > 0 tests below treat as
        // nothing to shrink.
        int start = 0;
        // In the minute branch only the first character of design is inspected, and an empty
        // design takes its own branch.
        String design = productSlashMinute.getDesign();

        if(productSlashMinute.getProductList()) {
            // Sizes are in scaled pixels and are set on every bind, because a recycled product
            // view keeps whatever size it had.
            tvPrice.setTextSize(20);
            tvProduct.setTextSize(20);
            // This resource colour is the default; a stored AppTextColor at the end replaces it.
            tvPrice.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.textColor));
            // The prices are compared with equals, so getFullPrice must not return null; when they
            // are equal, one price and the currency are shown.
            if (productSlashMinute.getFullPrice().equals(productSlashMinute.getDiscountedPrice())) {
                spanStringTxt = new SpannableString(productSlashMinute.getFullPrice()
                        + " " + context.getString(R.string.currency));
            } else {
                // With discounted price 8 and full price 10 the text is "8
                // <currency>\n(<regularPrice> 10 <currency>)", with the regular price on the
                // second line.
                spanStringTxt = new SpannableString(productSlashMinute.getDiscountedPrice()
                        + " " + context.getString(R.string.currency)
                        + "\n(" + context.getString(R.string.regularPrice)
                        + " " + productSlashMinute.getFullPrice() + " "
                        + context.getString(R.string.currency) + ")");
                // The search for "(" followed by the regular text finds the second line only while
                // the regularPrice text begins with the regular text; otherwise indexOf gives -1.
                start = spanStringTxt.toString().indexOf("(" + context.getString(R.string.regular));
            }
            // A start of 0 (no discount) or -1 (prefix not found) leaves the text unstyled; a
            // match always follows the first line, so it is positive.
            if (start > 0) {
                spanStringTxt.setSpan(
                        new RelativeSizeSpan(0.60f),
                        start,
                        spanStringTxt.length(),
                        0);
            }
            // The name goes to tvProduct and the styled price to tvPrice.
            tvProduct.setText(productSlashMinute.getEventName());
            tvPrice.setText(spanStringTxt);
        }else {
            // Every branch here yields "<minute> <minutesFor> <price> <currency>", with the
            // regular price on a second line when the two prices differ.
            if (design.length() > 0) {
                String firstLetter = design.substring(0, 1);
                if (firstLetter.equals("1")) {
                    if (!productSlashMinute.getFullPrice().equals(productSlashMinute.getDiscountedPrice())) {
                        // With minute 30, discounted 8 and full 10 the text is "30 <minutesFor> 8
                        // <currency>\n(<regularPrice> 10 <currency>)", and start points at its
                        // "(".
                        spanStringTxt = new SpannableString(productSlashMinute.getMinute()
                                + " " + context.getString(R.string.minutesFor)
                                + " " + productSlashMinute.getDiscountedPrice()
                                + " " + context.getString(R.string.currency)
                                + "\n(" + context.getString(R.string.regularPrice)
                                + " " + productSlashMinute.getFullPrice() + " "
                                + context.getString(R.string.currency) + ")");
                        start = spanStringTxt.toString().indexOf("(" + context.getString(R.string.regular));
                    } else {
                        spanStringTxt = new SpannableString(productSlashMinute.getMinute()
                                + " " + context.getString(R.string.minutesFor)
                                + " " + productSlashMinute.getFullPrice()
                                + " " + context.getString(R.string.currency));
                    }
                } else {
                    if (!productSlashMinute.getFullPrice().equals(productSlashMinute.getDiscountedPrice())) {
                        spanStringTxt = new SpannableString(productSlashMinute.getMinute()
                                + " " + context.getString(R.string.minutesFor)
                                + " " + productSlashMinute.getDiscountedPrice()
                                + " " + context.getString(R.string.currency)
                                + "\n(" + context.getString(R.string.regularPrice)
                                + " " + productSlashMinute.getFullPrice() + " "
                                + context.getString(R.string.currency) + ")");
                        start = spanStringTxt.toString().indexOf("(" + context.getString(R.string.regular));
                    } else {
                        spanStringTxt = new SpannableString(productSlashMinute.getMinute()
                                + " " + context.getString(R.string.minutesFor)
                                + " " + productSlashMinute.getFullPrice()
                                + " " + context.getString(R.string.currency));
                    }
                }
            } else {
                if (!productSlashMinute.getFullPrice().equals(productSlashMinute.getDiscountedPrice())) {
                    spanStringTxt = new SpannableString(productSlashMinute.getMinute()
                            + " " + context.getString(R.string.minutesFor)
                            + " " + productSlashMinute.getDiscountedPrice()
                            + " " + context.getString(R.string.currency)
                            + "\n(" + context.getString(R.string.regularPrice)
                            + " " + productSlashMinute.getFullPrice() + " "
                            + context.getString(R.string.currency) + ")");
                    start = spanStringTxt.toString().indexOf("(" + context.getString(R.string.regular));
                } else {
                    spanStringTxt = new SpannableString(productSlashMinute.getMinute()
                            + " " + context.getString(R.string.minutesFor)
                            + " " + productSlashMinute.getFullPrice()
                            + " " + context.getString(R.string.currency));
                }
            }
            // This is the same 60% shrink of the parenthesised regular price that product rows
            // get.
            if (start > 0) {
                spanStringTxt.setSpan(
                        new RelativeSizeSpan(0.60f),
                        start,
                        spanStringTxt.length(),
                        0);
            }
            // Minute rows carry all their text in tvProduct; tvPrice is not set.
            tvProduct.setText(spanStringTxt);
        }

        if(productSlashMinute.getProductList()) {
            // Product rows take their state background from rlContainer; the cast needs a
            // StateListDrawable and throws on any other drawable, while a missing background skips
            // theming.
            RelativeLayout relLayout = view.findViewById(R.id.rlContainer);
            StateListDrawable gradientStates = (StateListDrawable) relLayout.getBackground();
            if(gradientStates!=null){
                @SuppressLint("DrawAllocation")
                DrawableContainer.DrawableContainerState gradientState = (DrawableContainer.DrawableContainerState) gradientStates.getConstantState();
                // The children come from the drawable's shared constant state, so colour changes
                // reach every drawable sharing it, such as other rows' backgrounds from the same
                // resource; because every row receives the same colours, they agree.
                Drawable[] children = gradientState.getChildren();
                // At least three children must be GradientDrawables, and indices 0, 1 and 2 are
                // used as the disabled, pressed and normal state shapes.
                GradientDrawable gradientDisabled = (GradientDrawable) children[0];
                GradientDrawable gradientClick = (GradientDrawable) children[1];
                GradientDrawable gradientStop = (GradientDrawable) children[2];

                // Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" and some colour
                // names, and throws IllegalArgumentException for anything else, which fails the
                // whole getView.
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
                    // The border colour is drawn as a 1-pixel stroke on all three state shapes.
                    gradientDisabled.setStroke(1, Color.parseColor(borderColor));
                    gradientClick.setStroke(1, Color.parseColor(borderColor));
                    gradientStop.setStroke(1, Color.parseColor(borderColor));
                }
            }
        }else{
            // Minute rows carry the state background on tvProduct itself, with the same
            // three-child structure as product rows.
            StateListDrawable gradientStates = (StateListDrawable) tvProduct.getBackground();
            if(gradientStates!=null){
                @SuppressLint("DrawAllocation")
                DrawableContainer.DrawableContainerState gradientState = (DrawableContainer.DrawableContainerState) gradientStates.getConstantState();
                Drawable[] children = gradientState.getChildren();
                GradientDrawable gradientDisabled = (GradientDrawable) children[0];
                GradientDrawable gradientClick = (GradientDrawable) children[1];
                GradientDrawable gradientStop = (GradientDrawable) children[2];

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
        }
        // A stored text colour overrides the resource colour set for product prices and applies to
        // both kinds of row.
        if(textColor.length() > 0) {
            // findViewById returns null when the inflated layout has no view with the price id,
            // and this check keeps such rows from failing.
            if(tvPrice != null) {
                tvPrice.setTextColor(Color.parseColor(textColor));
            }
            tvProduct.setTextColor(Color.parseColor(textColor));
        }

        return view;
    }

    /**
     * Returns the adapter's own list reference, so changes made through it show after
     * notifyDataSetChanged.
     */
    public List<ProductSlashMinute> getItemList() {
        return itemList;
    }

    /**
     * Only the reference changes; callers must call notifyDataSetChanged for the list view to
     * redraw.
     */
    public void setItemList(List<ProductSlashMinute> itemList) {
        this.itemList = itemList;
    }
}
