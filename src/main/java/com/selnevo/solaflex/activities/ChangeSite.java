/*
 * Lets the user replace the server host stored under the "site" key of the app's private
 * preferences, then returns to MainActivity. onCreate colours the action bar, a layout background
 * and the change button from colour strings saved in the same preferences. It also shows the
 * current host, falling back to the siteUrl string resource when none is stored. onClick saves
 * text containing "portal.example" at once and asks for confirmation in a dialog for anything
 * else. Back opens MainActivity as well.
 */
package com.selnevo.solaflex.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.selnevo.solaflex.R;

public class ChangeSite extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Holds both the theme colours read in onCreate and the "site" value written by onClick.
	 */
	private SharedPreferences prefs;
	private String filename = null;

	private TextView tvCurrentSite;
	private EditText etNewSite;
	private Button bChangeSite;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_site);

		Intent intent = getIntent();

		// The name is the packageName string plus ".save", so any activity that builds it the same
		// way shares this store; a packageName of "a.b" gives "a.b.save".
		filename = getString(R.string.packageName) + ".save";
		prefs = getSharedPreferences(filename, MODE_PRIVATE);

		String appColor;
		appColor = prefs.getString("AppTopBarColor", "");
		ActionBar ab = getSupportActionBar();
		String appTextColor;
		appTextColor = prefs.getString("AppTextColor", "");

		if (ab != null) {
			// A missing key yields the empty default, so a colour is applied only once one has
			// been saved; a stored value that Color.parseColor cannot read throws
			// IllegalArgumentException here.
			if (appColor.length() > 0) {
				ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor(appColor)));
			}
			if (appTextColor.length() > 0) {
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					// The title is wrapped in a font tag so the saved text colour reaches the
					// action bar; from API 24 the legacy-mode flag is passed, while older releases
					// use the one-argument overload.
					ab.setTitle(Html.fromHtml("<font color=" + appTextColor + ">" + intent.getStringExtra("title") + "</font>", Html.FROM_HTML_MODE_LEGACY));
				} else {
					ab.setTitle(Html.fromHtml("<font color=" + appTextColor + ">" + intent.getStringExtra("title") + "</font>"));
				}
			} else {
				ab.setTitle(intent.getStringExtra("title"));
			}

		} else {
			// no ab, fallback to old method
			this.setTitle(intent.getStringExtra("title"));
		}

		String appButtonDisabledColor;
		appButtonDisabledColor = prefs.getString("AppButtonDisabledColor", "");
		String appButtonColor;
		appButtonColor = prefs.getString("AppButtonColor", "");
		String appButtonBorderColor;
		appButtonBorderColor = prefs.getString("AppButtonBorderColor", "");
		String appButtonClickColor;
		appButtonClickColor = prefs.getString("AppButtonClickColor", "");

		LinearLayout linearLayout = findViewById(R.id.LinearLayout2);
		// The layout background must be a state list whose first three children are
		// GradientDrawables, taken in the order disabled, pressed, focused; otherwise the casts or
		// the indexing below fail.
		StateListDrawable background = (StateListDrawable) linearLayout.getBackground();
		if (background != null) {
			// A DrawableContainer keeps its child list in its constant state, so the children are
			// reached through it.
			Drawable.ConstantState cs = background.getConstantState();
			DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) cs;
			Drawable[] drawableItems = drawableContainerState.getChildren();
			GradientDrawable gradientDrawableDisabled = (GradientDrawable) drawableItems[0];
			GradientDrawable gradientDrawablePressed = (GradientDrawable) drawableItems[1];
			GradientDrawable gradientDrawableFocused = (GradientDrawable) drawableItems[2];
			if (appButtonDisabledColor.length() > 0) {
				gradientDrawableDisabled.setColor(Color.parseColor(appButtonDisabledColor));
			}
			if (appButtonClickColor.length() > 0) {
				gradientDrawablePressed.setColor(Color.parseColor(appButtonClickColor));
			}
			if (appButtonColor.length() > 0) {
				gradientDrawableFocused.setColor(Color.parseColor(appButtonColor));
			}
			// One border colour is drawn as a 1-pixel stroke on all three states, so the outline
			// stays the same whatever the state.
			if (appButtonBorderColor.length() > 0) {
				gradientDrawableDisabled.setStroke(1, Color.parseColor(appButtonBorderColor));
				gradientDrawablePressed.setStroke(1, Color.parseColor(appButtonBorderColor));
				gradientDrawableFocused.setStroke(1, Color.parseColor(appButtonBorderColor));
			}
		}

		tvCurrentSite = findViewById(R.id.tvCurrentSite);
		etNewSite = findViewById(R.id.etNewSite);

		bChangeSite = findViewById(R.id.bChangeSite);
		bChangeSite.setOnClickListener(this);

		String site;
		site = prefs.getString("site", "");

		// A missing or empty "site" shows the siteUrl resource, the same fallback ChangeUser uses
		// when it builds its request URL.
		if (!(site.length() > 0))
			site = getResources().getString(R.string.siteUrl);
		tvCurrentSite.setText(getResources().getString(R.string.current_site) + " " + site);

		if (appTextColor.length() > 0) {
			bChangeSite.setTextColor(Color.parseColor(appTextColor));
		}

		String appSpecialButtonColor;
		appSpecialButtonColor = prefs.getString("AppSpecialButtonColor", "");
		String appSpecialButtonBorderColor;
		appSpecialButtonBorderColor = prefs.getString("AppSpecialButtonBorderColor", "");
		String appSpecialButtonClickColor;
		appSpecialButtonClickColor = prefs.getString("AppSpecialButtonClickColor", "");

		// Recolours the button in the same way as the layout above, but the pressed, focused and
		// border colours come from the "Special" keys, while the disabled colour still comes from
		// the ordinary button key.
		StateListDrawable background2 = (StateListDrawable) bChangeSite.getBackground();
		if (background2 != null) {
			Drawable.ConstantState cs = background2.getConstantState();
			DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState) cs;
			Drawable[] drawableItems = drawableContainerState.getChildren();
			GradientDrawable gradientDrawableDisabled = (GradientDrawable) drawableItems[0];
			GradientDrawable gradientDrawablePressed = (GradientDrawable) drawableItems[1];
			GradientDrawable gradientDrawableFocused = (GradientDrawable) drawableItems[2];
			if (appButtonDisabledColor.length() > 0) {
				gradientDrawableDisabled.setColor(Color.parseColor(appButtonDisabledColor));
			}
			if (appSpecialButtonClickColor.length() > 0) {
				gradientDrawablePressed.setColor(Color.parseColor(appSpecialButtonClickColor));
			}
			if (appSpecialButtonColor.length() > 0) {
				gradientDrawableFocused.setColor(Color.parseColor(appSpecialButtonColor));
			}
			if (appSpecialButtonBorderColor.length() > 0) {
				gradientDrawableDisabled.setStroke(1, Color.parseColor(appSpecialButtonBorderColor));
				gradientDrawablePressed.setStroke(1, Color.parseColor(appSpecialButtonBorderColor));
				gradientDrawableFocused.setStroke(1, Color.parseColor(appSpecialButtonBorderColor));
			}
		}

		ScrollView sView = findViewById(R.id.ScrollView1);
		// The screen background comes from a colour resource, not from preferences.
		sView.setBackgroundColor(ContextCompat.getColor(this, R.color.appBackgroundcolor));

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bChangeSite:
			// Text containing "portal.example" anywhere is saved straight away. Any other text,
			// including an empty field, goes through the confirmation dialog. The text is stored
			// exactly as typed, without trimming.
			if (etNewSite.getText().toString().contains("portal.example")) {
				// No dialog
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("site", etNewSite.getText().toString());
				// apply updates the in-memory preferences at once and writes to disk later, so the
				// MainActivity started next already reads the new site.
				editor.apply();
				Intent newActivity = new Intent(ChangeSite.this, MainActivity.class);
				startActivity(newActivity);
			} else {
				//Use dialog to ask user
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

				alertDialogBuilder.setTitle(getString(R.string.site_format));
				alertDialogBuilder.setMessage(getString(R.string.are_you_sure));
				// The dialog is not cancelable, so only Yes or No closes it. Yes repeats the
				// save-and-navigate of the direct branch, and No leaves the field as it is for
				// editing.
				alertDialogBuilder.setCancelable(false);
				alertDialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("site", etNewSite.getText().toString());
						editor.apply();
						Intent newActivity = new Intent(ChangeSite.this, MainActivity.class);
						startActivity(newActivity);
					}
				});
				alertDialogBuilder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();

			}

			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// Back starts MainActivity without calling super, so this activity is not finished here.
		Intent myIntent = new Intent(ChangeSite.this, MainActivity.class);
		startActivity(myIntent);
	}

}
