package com.selnevo.solaflex.activities.classes;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selnevo.solaflex.R;
import com.selnevo.solaflex.activities.DisplayUrl;

/**
 * The ways on the site to pay for or start a sunbed when it cannot be started from the balance:
 * direct payment, buying balance, creating an account, logging in and mobile web pay. Each option
 * has the address it leads to, and only the options with an address are shown.
 */
public class ProductsDialog extends Dialog {
    private Context context;
    private String title;
    private String[] urls;

    public ProductsDialog(Context context, String title, String directPayment, String buyBalance, String createAccount, String login, String swishWebPay) {
        super(context);
        this.context = context;
        this.title = title;
        // The order must match the buttons array in onCreate, because address i belongs to button
        // i.
        this.urls = new String[]{directPayment, buyBalance, createAccount, login, swishWebPay};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.products_dialog);

        ((TextView) findViewById(R.id.tvProductsDialogTitle)).setText(title);

        int[] buttons = {R.id.bDirectPayment, R.id.bBuyBalance, R.id.bCreateAccount, R.id.bLogin, R.id.bSwishWebPay};
        for (int i = 0; i < buttons.length; i++) {
            final Button button = findViewById(buttons[i]);
            final String url = urls[i];
            // A null or empty address hides its button, so the dialog can show any subset of the
            // five.
            if (url == null || url.length() <= 0) {
                button.setVisibility(View.GONE);
                continue;
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed first so it does not stay over the page being
                    // opened.
                    dismiss();
                    Intent intent = new Intent(context, DisplayUrl.class);
                    intent.putExtra("url", url);
                    // The page takes its title from the button's own label.
                    intent.putExtra("title", button.getText().toString());
                    context.startActivity(intent);
                }
            });
        }
    }
}
