/*
 * Builds a rich row for each wash program: the name, an optional price block, and an optional
 * description converted from HTML. All of these sit on a container whose background states, border
 * and text take colors saved in shared preferences. getView first hides the price and description
 * views, then shows only the ones the current program needs. Prices are drawn at 0.6 size, either
 * as one bold price or, when a differing discount is offered, as the discount beside the regular
 * price.
 */
package com.selnevo.solaflex.activities.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnevo.solaflex.R;
import com.selnevo.solaflex.activities.classes.WashProgram;

import java.util.List;

public class WashProgramAdapter extends ArrayAdapter<WashProgram> {
    private Context context;
    private List<WashProgram> itemList;
    private SharedPreferences prefs;
    private String filename = null;

    /**
     * The simple_list_item_1 layout given to ArrayAdapter goes unused, because getView inflates
     * list_item_washprogram; the overrides read itemList.
     */
    public WashProgramAdapter(List<WashProgram> mItemList, Context getContext) {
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
    public WashProgram getItem(int i) {
        if(itemList != null) {
            return itemList.get(i);
        }
        else {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        if(itemList != null){
            // Ids come from the program's hashCode, so equal hash codes give equal ids.
            return itemList.get(i).hashCode();
        }
        else{
            return 0;
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View rowView = view;
        // A recycled row is reused as it is, and every view inside it is set or hidden again
        // below.
        if(rowView==null){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.list_item_washprogram, viewGroup, false);
        }

        // connects prefs
        filename = context.getString(R.string.packageName) + ".save";
        // The file is named by the packageName string plus ".save". Colors default to an empty
        // string, which skips them.
        prefs = context.getSharedPreferences(filename, Context.MODE_PRIVATE);

        // Recover saved colors
        String border_color=prefs.getString("AppButtonBorderColor", "");
        String click_color=prefs.getString("AppButtonClickColor", "");
        String disabled_color=prefs.getString("AppButtonDisabledColor", "");
        String normal_color=prefs.getString("AppButtonColor", "");
        String text_color=prefs.getString("AppTextColor", "");

        WashProgram currentItem = itemList.get(i);

        // Construct a row button for the list based on the current list item
        LinearLayout ll_wash_program_container = rowView.findViewById(R.id.llWashProgramContainer);
        TextView tv_wash_program_name = rowView.findViewById(R.id.tvWashProgramName);
        TextView tv_wash_program_price_left = rowView.findViewById(R.id.tvWashProgramPriceLeft);
        TextView tv_wash_program_price_right = rowView.findViewById(R.id.tvWashProgramPriceRight);
        TextView tv_wash_program_description = rowView.findViewById(R.id.tvWashProgramDescription);

        // These views are hidden first, because a recycled row may still show the price or
        // description of the program it held before.
        tv_wash_program_price_left.setVisibility(View.GONE);
        tv_wash_program_price_right.setVisibility(View.GONE);
        tv_wash_program_description.setVisibility(View.GONE);

        // A null name leaves the name view's text unchanged.
        if(currentItem.getName()!=null)
            tv_wash_program_name.setText(currentItem.getName());

        // Prices appear only when getShowPrice is true and getIsAbm is false.
        if(currentItem.getShowPrice() && !currentItem.getIsAbm()) {
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            // This branch needs getShowDiscount true and a discount that differs from the price by
            // exact double comparison. For price 120 and discount 99, the left view reads the
            // yourPrice string, then "99 " and the currency, bold from the first "99" to the end.
            // The right view reads "(", the regularPrice string, " 120", the currency string with
            // no space before it, and ")".
            if (currentItem.getShowDiscount() && currentItem.getDiscount()!=currentItem.getPrice()){
                tv_wash_program_price_left.setVisibility(View.VISIBLE);
                Spannable wordtoSpan = new SpannableString(context.getString(R.string.yourPrice) + " " +
                        String.format("%.0f", currentItem.getDiscount()) +
                        " " + context.getString(R.string.currency));
                wordtoSpan.setSpan(boldSpan, wordtoSpan.toString().indexOf(String.format("%.0f", currentItem.getDiscount())),
                        wordtoSpan.length(), 0);
                // The size span covers the whole text, so the price is drawn at 0.6 of the view's
                // text size.
                wordtoSpan.setSpan(new RelativeSizeSpan(0.6f), 0, wordtoSpan.length(), 0);
                tv_wash_program_price_left.setText(wordtoSpan);
                tv_wash_program_price_right.setVisibility(View.VISIBLE);
                wordtoSpan = new SpannableString("("+ context.getString(R.string.regularPrice) + " " +
                        String.format("%.0f", currentItem.getPrice()) + context.getString(R.string.currency) + ")");
                wordtoSpan.setSpan(new RelativeSizeSpan(0.6f), 0, wordtoSpan.length(), 0);
                tv_wash_program_price_right.setText(wordtoSpan);
            }
            else{
                // Without a differing discount, only the left view is shown, holding the rounded
                // price and the currency, all bold and at 0.6 size.
                tv_wash_program_price_left.setVisibility(View.VISIBLE);
                Spannable wordtoSpan = new SpannableString(
                        String.format("%.0f", currentItem.getPrice()) +
                                " " + context.getString(R.string.currency));
                wordtoSpan.setSpan(new RelativeSizeSpan(0.6f), 0, wordtoSpan.length(), 0);
                wordtoSpan.setSpan(boldSpan, 0, wordtoSpan.length(), 0);
                tv_wash_program_price_left.setText(wordtoSpan);
            }
        }

        // An empty description keeps the description view hidden.
        if(currentItem.getDescription().length()>0) {
            tv_wash_program_description.setVisibility(View.VISIBLE);
            String description_converted = "";
            // Only text holding both an opening and a closing div is rewritten; any other text
            // goes to Html.fromHtml as it is.
            if(currentItem.getDescription().contains("<div>") &&
                    currentItem.getDescription().contains("</div>")) {
                description_converted = currentItem.getDescription().replace("<div>", "");
                int startPosition = 0;
                // Put a line break after every closing div, dropping the divs once the last one ends the text
                while (startPosition < description_converted.length()) {
                    // Trace for "<div>A</div><div>B</div>": removing the openers gives
                    // "A</div>B</div>". The first closer, at 1, is not at the end, so "<br/>" goes
                    // after it and the search resumes at 6. The next closer, at 13, ends the
                    // 19-character text, so every "</div>" is removed, leaving "A<br/>B". The loop
                    // then exits, since 13 is not below the new length 7.
                    startPosition = description_converted.indexOf("</div>",startPosition);
                    // When text follows the last closing div, the search runs out here, and the
                    // closing tags stay in the string with a break after each.
                    if (startPosition < 0) {
                        break;
                    }
                    if (startPosition + 6 == description_converted.length()) {
                        description_converted = description_converted.replace("</div>", "");
                        continue;
                    }
                    description_converted = description_converted.substring(0, startPosition + 6) + "<br/>" +
                            description_converted.substring(startPosition + 6, description_converted.length());
                    // The next search starts 5 characters past the start of the closer just
                    // handled, which is inside it, so indexOf does not match that closer again.
                    startPosition+=5;
                }
            }
            else description_converted = currentItem.getDescription();
            Spannable wordtoSpan;
            // From API 24 the compact mode is used, which separates block elements with single
            // line breaks; older versions use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                wordtoSpan = new SpannableString(Html.fromHtml(description_converted,
                        Html.FROM_HTML_MODE_COMPACT));
            }
            else{
                wordtoSpan = new SpannableString(Html.fromHtml(description_converted));
            }
            // The whole description is drawn at 0.6 of the view's text size.
            wordtoSpan.setSpan(new RelativeSizeSpan(0.6f), 0, wordtoSpan.length(), 0);
            tv_wash_program_description.setText(wordtoSpan);
        }

        // Change button background colors
        StateListDrawable stateList = (StateListDrawable)ll_wash_program_container.getBackground();
        // The container's selector is read as disabled, click and normal GradientDrawables, its
        // first three children. Each is refilled only when its saved color is non-empty, and all
        // get a one-pixel stroke when a border color is saved.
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
            if (border_color.length() > 0) {
                options_disabled.setStroke(1, Color.parseColor(border_color));
                options_click.setStroke(1, Color.parseColor(border_color));
                options_normal.setStroke(1, Color.parseColor(border_color));
            }
        }
        // One text color goes to all four text views, including those left hidden.
        if(text_color.length()>0) {
            tv_wash_program_name.setTextColor(Color.parseColor(text_color));
            tv_wash_program_price_left.setTextColor(Color.parseColor(text_color));
            tv_wash_program_price_right.setTextColor(Color.parseColor(text_color));
            tv_wash_program_description.setTextColor(Color.parseColor(text_color));
        }

        return rowView;
    }

    public List<WashProgram> getItemList() {
        return itemList;
    }

    /**
     * Only this field changes, not the superclass's list. The list redraws only after
     * notifyDataSetChanged.
     */
    public void setItemList(List<WashProgram> mItemList) {
        this.itemList = mItemList;
    }
}
