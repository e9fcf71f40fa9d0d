/*
 * Lists bay status items in one of two layouts. Items with right text get a two-column row showing
 * the left and right texts; all others get a single-text row that shows the left text in its
 * middle view. A new view is inflated on every getView call and convertView is ignored, so a
 * recycled row of the other layout never appears. No colours from preferences are applied.
 */
package com.selnevo.solaflex.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selnevo.solaflex.R;
import com.selnevo.solaflex.activities.classes.SelectBayStatusItem;

import java.util.List;

public class SelectBayStatusAdapter extends ArrayAdapter<SelectBayStatusItem> {

    private Context context;
    private List<SelectBayStatusItem> itemList;

    /**
     * getView inflates its own layouts, so the resource given to ArrayAdapter is not used by it.
     */
    public SelectBayStatusAdapter(List<SelectBayStatusItem> itemList, Context context) {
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

    public SelectBayStatusItem getItem(int position) {
        if (itemList != null) {
            return itemList.get(position);
        }
        return null;
    }

    /**
     * Ids come from hashCode, so equal items share one.
     */
    public long getItemId(int position) {
        if (itemList != null) {
            return itemList.get(position).hashCode();
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView txtLeft, txtMiddle, txtRight;

        // itemList is non-null here as long as positions stay below getCount.
        SelectBayStatusItem selectBayStatusItem = itemList.get(position);

        View v = null;
        // getRightText must be non-null; an empty right text selects the single-text layout.
        if(selectBayStatusItem.getRightText().length() > 0) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.list_select_bay_status_item, parent, false);
            txtLeft = v.findViewById(R.id.tvLeftText);
            txtRight = v.findViewById(R.id.tvRightText);
            txtLeft.setText(selectBayStatusItem.getLeftText());
            txtRight.setText(selectBayStatusItem.getRightText());
        }else{
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.list_select_bay_status_item_single, parent, false);
            txtMiddle = v.findViewById(R.id.tvMiddleText);
            // The single-text layout shows the left text, since there is no right text to pair it
            // with.
            txtMiddle.setText(selectBayStatusItem.getLeftText());
        }

        return v;
    }

    public List<SelectBayStatusItem> getItemList() {
        return itemList;
    }

    /**
     * Only the reference changes; callers must call notifyDataSetChanged for the rows to redraw.
     */
    public void setItemList(List<SelectBayStatusItem> itemList) {
        this.itemList = itemList;
    }
}
