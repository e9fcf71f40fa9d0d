/*
 * Shows payment options as rows that hold either a logo or the option's name. getView keeps the
 * row's two views in a PaymentOptionAdapterItem stored as the row's tag. It then starts an
 * AsyncDownloadImage for the option's image URL, or picks a bundled drawable or a plain title by
 * name. The download task reads the shared po field when it is built, so it has to be created
 * right after po is set for the same position. Its result is dropped if the logo's tag no longer
 * names its URL.
 */
package com.selnevo.solaflex.activities.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnevo.solaflex.R;
import com.selnevo.solaflex.activities.classes.PaymentOption;
import com.selnevo.solaflex.activities.classes.PaymentOptionAdapterItem;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class PaymentOptionAdapter extends ArrayAdapter<PaymentOption> {

	private List<PaymentOption> itemList;
	private Context context;
	/**
	 * Holds the option from the latest getView call, which AsyncDownloadImage's field initialisers
	 * read when the task is constructed.
	 */
	private PaymentOption po;
	
	public PaymentOptionAdapter(List<PaymentOption> itemList, Context ctx) {
		super(ctx, android.R.layout.simple_list_item_1, itemList);
		this.itemList = itemList;
		this.context = ctx;
	}

	@Override
	public int getCount() {
		return itemList != null ? itemList.size() : 0;
	}

	@Override
	public PaymentOption getItem(int position) {
		return itemList != null ? itemList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return itemList != null ? itemList.get(position).hashCode() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// findViewById runs only when a row is inflated, and recycled rows get their two views
		// back from the tag.
		PaymentOptionAdapterItem paymentRow;

		if (convertView == null) 
		{
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.payment_option_item, parent, false);
			
			paymentRow = new PaymentOptionAdapterItem();
			
			paymentRow.ivIcon = convertView.findViewById(R.id.ivLogo);
			paymentRow.tvTitle = convertView.findViewById(R.id.product);
			
			convertView.setTag(paymentRow);
		} else
			paymentRow = (PaymentOptionAdapterItem) convertView.getTag();
		
		po = itemList.get(position);
		// A recycled row drops what it showed for its former option; its logo tag names the image this row waits for.
		paymentRow.ivIcon.setVisibility(View.GONE);
		paymentRow.tvTitle.setVisibility(View.GONE);
		paymentRow.ivIcon.setTag(po.getImageUrl());

		// An empty URL falls back to matching the name, ignoring case: "Swish" uses the swish
		// drawable, "Nets" or "Netaxept" uses visa_master, and any other name is shown as text.
		if(po.getImageUrl().length() > 0)
		{
			// The holder and URL travel as untyped params that doInBackground casts back, so their
			// order must stay holder first, then URL.
			new AsyncDownloadImage().execute(paymentRow, po.getImageUrl());
		}
		else
		{
			if(po.getName().equalsIgnoreCase("Swish"))
			{
				// getIdentifier finds the drawable by name at run time and returns 0 when no
				// resource has that name.
				paymentRow.ivIcon.setImageResource(context.getResources().getIdentifier("swish", "drawable", context.getPackageName()));
				paymentRow.ivIcon.setVisibility(View.VISIBLE);
			}
			else
			{
				if(po.getName().equalsIgnoreCase("Nets") || po.getName().equalsIgnoreCase("Netaxept") )
				{
					paymentRow.ivIcon.setImageResource(context.getResources().getIdentifier("visa_master", "drawable", context.getPackageName()));
					paymentRow.ivIcon.setVisibility(View.VISIBLE);					
				}
				else
				{
					paymentRow.tvTitle.setText(po.getName());
					paymentRow.tvTitle.setVisibility(View.VISIBLE);
				}
			}
		}
		
		return convertView;
	}

	public List<PaymentOption> getItemList() {
		return itemList;
	}

	public void setItemList(List<PaymentOption> list) {
		this.itemList = list;
	}
	
    private class AsyncDownloadImage extends AsyncTask<Object, Void, Bitmap> 
	{
    	/**
    	 * Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on the
    	 * main thread.
    	 */
    	private PaymentOptionAdapterItem paymentRow;
    	// name of the option this task was started for
    	private final String name = po.getName();
    	/**
    	 * The URL this task was started for, compared with the logo's tag when the download ends.
    	 */
    	private final String imageUrl = po.getImageUrl();
    	
        @Override
        protected Bitmap doInBackground(Object... params) 
        {
            Bitmap bitmap = null;
            HttpURLConnection connection = null;
            
            paymentRow = (PaymentOptionAdapterItem)params[0];
            try
            {
            	 // A malformed URL raises MalformedURLException, which is an IOException, so it
            	 // ends in the catch block like a network failure and leaves the bitmap null.
            	 URL url = new URL((String)(params[1]));
                 connection = (HttpURLConnection) url.openConnection();
                 connection.connect();
                 InputStream is = connection.getInputStream();
                 BufferedInputStream bufferedInputStream = new BufferedInputStream(is);
                 // decodeStream returns null for data it cannot decode, and that too leads to the
                 // name being shown.
                 bitmap = BitmapFactory.decodeStream(bufferedInputStream);
            } 
            catch (IOException e) 
            {
				e.printStackTrace();

            } 
            finally 
            {
                if (connection != null)
                {
                    // The connection is released on success and on failure alike.
                    connection.disconnect();
                }
            }
            return bitmap;
        }
        
        @Override
        protected void onPostExecute(Bitmap bitmap) 
        {
			// The row was recycled for another option while the image downloaded.
			if (!imageUrl.equals(paymentRow.ivIcon.getTag()))
				return;
			// A null bitmap, from a failed request or undecodable data, shows the option's name in
			// place of a logo.
			if (bitmap != null) 
			{
				paymentRow.ivIcon.setImageBitmap(bitmap);
				paymentRow.ivIcon.setVisibility(View.VISIBLE);
			}
			else
			{
				paymentRow.tvTitle.setText(name);
				paymentRow.tvTitle.setVisibility(View.VISIBLE);
			}
        }
    }
}
