/*
 * Shows wash programs as a list of check boxes, each labeled with the program's name and its
 * whole-number price followed by the currency string. Rows come from wash_option_menu_item, are
 * inflated only when no recycled row is given, and take no colors from preferences. A null list
 * gives zero rows, a null item and id 0.
 */
package com.selnevo.solaflex.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.selnevo.solaflex.R;
import com.selnevo.solaflex.activities.classes.WashProgram;

import java.util.List;

public class WashOptionAdapter extends ArrayAdapter<WashProgram> {
    private List<WashProgram> itemList;
    private Context context;

    public WashOptionAdapter(List<WashProgram> mItemList, Context getContext) {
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
            // Ids come from hashCode, so programs with equal hash codes share an id.
            return itemList.get(i).hashCode();
        }
        else{
            return 0;
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View inf = view;
        if(inf==null){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inf=inflater.inflate(R.layout.wash_option_menu_item, viewGroup, false);
        }

        WashProgram currentItem = itemList.get(i);
        CheckBox cb_wash_option=inf.findViewById(R.id.cbWashOption);

        // The price is formatted with "%.0f", which rounds half up to a whole number: a program
        // named Wax costing 49.5 reads "Wax - 50 " plus the currency string. Setting the label
        // does not touch the box's checked state.
        cb_wash_option.setText(currentItem.getName() + " - " + String.format("%.0f", currentItem.getPrice()) +
                " " + context.getString(R.string.currency));

        return inf;
    }

    public List<WashProgram> getItemList() {
        return itemList;
    }

    public void setItemList(List<WashProgram> mItemList) {
        this.itemList = mItemList;
    }
}
