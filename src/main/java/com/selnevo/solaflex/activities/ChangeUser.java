/*
 * Lets the user replace the "number" value in the shared preferences, records the change with a
 * GET request to the site's mobile.php endpoint, and returns to MainActivity. onCreate applies the
 * same preference-driven colours as ChangeSite and captures the current number in oldMobile before
 * anything can be edited. onClick saves the new number first and builds the request URL from the
 * stored site, or from the siteUrl resource. It URL-encodes both the old and the new number into
 * it and then starts MainActivity without waiting for the request. AsyncSimpleLoggingRequest runs
 * the request off the main thread and only writes the response body to the debug log.
 */
package com.selnevo.solaflex.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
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
import com.selnevo.solaflex.activities.classes.InputStreamToString;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class ChangeUser extends AppCompatActivity implements View.OnClickListener {
	private SharedPreferences prefs;
	private String filename = null;

	private TextView tvCurrentUser;
	private EditText etNewUser;
	private Button bChangeUser;
	/**
	 * The number as it was when the screen opened; it is read once in onCreate, so the log message
	 * can still name the previous user after onClick has overwritten the stored value.
	 */
	private String oldMobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_user);

		Intent intent = getIntent();

		// Same ".save" preferences file as ChangeSite, which is where the "site" value used in
		// onClick comes from.
		filename = getString(R.string.packageName) + ".save";
		prefs = getSharedPreferences(filename, MODE_PRIVATE);

		String appColor;
		appColor = prefs.getString("AppTopBarColor", "");
		ActionBar ab = getSupportActionBar();
		String appTextColor;
		appTextColor = prefs.getString("AppTextColor", "");

		if (ab != null) {
			if (appColor.length() > 0) {
				ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor(appColor)));
			}
			if (appTextColor.length() > 0) {
				// A font tag carries the saved text colour into the title; API 24 and later need
				// the legacy-mode flag.
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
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
		// The layout background must be a state list with at least three GradientDrawable
		// children, in the order disabled, pressed, focused, or the casts and indexing fail.
		StateListDrawable background = (StateListDrawable) linearLayout.getBackground();
		if (background != null) {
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
			// The border colour becomes a 1-pixel stroke on every state.
			if (appButtonBorderColor.length() > 0) {
				gradientDrawableDisabled.setStroke(1, Color.parseColor(appButtonBorderColor));
				gradientDrawablePressed.setStroke(1, Color.parseColor(appButtonBorderColor));
				gradientDrawableFocused.setStroke(1, Color.parseColor(appButtonBorderColor));
			}
		}

		tvCurrentUser = findViewById(R.id.tvCurrentUser);
		etNewUser = findViewById(R.id.etNewUser);

		bChangeUser = findViewById(R.id.bChangeUser);
		bChangeUser.setOnClickListener(this);

		// Empty when no number has been stored; the label then shows only the prefix, and the log
		// request sends an empty mobile parameter.
		oldMobile = prefs.getString("number", "");

		tvCurrentUser.setText(getResources().getString(R.string.current_user) + " " + oldMobile);

		if (appTextColor.length() > 0) {
			bChangeUser.setTextColor(Color.parseColor(appTextColor));
		}

		String appSpecialButtonColor;
		appSpecialButtonColor = prefs.getString("AppSpecialButtonColor", "");
		String appSpecialButtonBorderColor;
		appSpecialButtonBorderColor = prefs.getString("AppSpecialButtonBorderColor", "");
		String appSpecialButtonClickColor;
		appSpecialButtonClickColor = prefs.getString("AppSpecialButtonClickColor", "");

		// The button uses the "Special" click, face and border colours but the ordinary disabled
		// colour.
		StateListDrawable background2 = (StateListDrawable) bChangeUser.getBackground();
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
		sView.setBackgroundColor(ContextCompat.getColor(this, R.color.appBackgroundcolor));

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bChangeUser:
			// Any text is accepted, including an empty string, and it is stored unchanged without
			// the confirmation step ChangeSite has.
			String newUser = etNewUser.getText().toString();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("number", newUser);
			editor.apply();

			String preset_site;
			preset_site = prefs.getString("site", "");
			// An empty stored site falls back to the siteUrl resource, matching what ChangeSite
			// displays.
			if (!(preset_site.length() > 0))
				preset_site = getResources().getString(R.string.siteUrl);

			//simple log that change of user is done
			AsyncSimpleLoggingRequest setAsyncSimpleLoggingRequest = new AsyncSimpleLoggingRequest();
			setAsyncSimpleLoggingRequest.execute("https://" + preset_site + "/api/mobile.php?resource=simplelogging&mobile=" + Uri.encode(oldMobile) + "&message=Changing_user_to_" + Uri.encode(newUser));
			Intent newActivity = new Intent(ChangeUser.this, MainActivity.class);
			startActivity(newActivity);

			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		Intent myIntent = new Intent(ChangeUser.this, MainActivity.class);
		// Back starts MainActivity without calling super, so this activity is not finished here.
		startActivity(myIntent);
	}

	/**
	 * Its single parameter is the full request URL, and its result is the response body or null.
	 */
	private class AsyncSimpleLoggingRequest extends AsyncTask<String, Void, String> {
		protected String doInBackground(String... params) {

			InputStream in = null;

			// A null or empty URL skips the request and yields null; only params[0] is ever read.
			if (params[0] != null && params[0].length() >= 1) {
				try {
					URL url = new URL(params[0]);
					// For an https URL this is an HTTP GET with default settings; getInputStream
					// sends the request and throws IOException if the connection fails or the
					// server returns an error status.
					URLConnection connection = url.openConnection();
					in = new BufferedInputStream(connection.getInputStream());

					String result = null;
					try {
						// Any exception while reading the body is printed and ends the task with
						// null, so nothing is logged.
						result = new InputStreamToString().convertStreamToString(in);
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}

					if (result != null) {
						return result;
					}

				} catch (MalformedURLException e) {
					// A malformed URL or an I/O failure is only printed; control falls through to
					// return null.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread once the request is done.
			super.onPostExecute(result);

			// Null marks a skipped or failed request and is not logged; any body, even an empty
			// one, is written under the tag "simple logging".
			if (result != null) {
				Log.d("simple logging", result);
			}
		}
	}


}
