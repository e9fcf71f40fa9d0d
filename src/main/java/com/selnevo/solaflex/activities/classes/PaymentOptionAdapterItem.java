package com.selnevo.solaflex.activities.classes;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one payment option row, kept as the row's tag.
 */
public class PaymentOptionAdapterItem {
    /**
     * Both fields are null until assigned. Nothing in this class looks the views up.
     */
    public ImageView ivIcon;
    public TextView tvTitle;
}
