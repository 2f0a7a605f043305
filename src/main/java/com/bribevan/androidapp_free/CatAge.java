/*
 * Reads a cat's age in years from a text field and shows an equivalent age, recomputed on every
 * edit. It also keeps this screen's simple class name in a newline-separated favorites list in
 * shared preferences, and the star icon in the action bar reflects whether it is listed. An ad
 * banner is shown or hidden in onResume, depending on a stored ad-free end time.
 */
package com.bribevan.androidapp_free;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import io.fabric.sdk.android.Fabric;

import java.util.Arrays;
import java.util.Locale;

public class CatAge extends AppCompatActivity {
    /**
     * Set only by the text watcher and read by updateCatAge; 0 marks blank or unparseable input.
     */
    long age;

    EditText ageInput;

    TextView resultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String dataFormat = sharedPref.getString("format", "0");
        NumberFormatter nf;
        // The chosen formatter is not used anywhere later in onCreate.
        switch (dataFormat) {
            case "0":
                nf = new NumberFormatter(); break;
            case "1":
                nf = new NumberFormatter(new Locale("en", "in")); break;
            case "2":
                nf = new NumberFormatter(Locale.US); break;
        }
        setContentView(R.layout.activity_cat_age);

        // Load an ad into the AdMob banner view.
        AdView mAdView = findViewById(R.id.adView);
        AdRequest.Builder m_adRequestBuilder = new AdRequest.Builder();
        m_adRequestBuilder.setContentUrl("http://calc-site.example/cat-age.php");
        AdRequest m_adRequest = m_adRequestBuilder.build();
        mAdView.loadAd(m_adRequest);
        Fabric.with(this, new Crashlytics());

        ageInput = findViewById(R.id.editText6);

        ageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Empty text, non-digits or a value beyond the long range throw and fall back
                    // to 0. A negative number parses but is rejected later by the range check.
                    age = Long.parseLong(ageInput.getText().toString());
                } catch (NumberFormatException nfe) {
                    age = 0;
                }
                updateCatAge();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_favorite, menu);
        SharedPreferences sharedPref = getSharedPreferences("favorites", Context.MODE_PRIVATE);
        // Favorites are one string of class names, separated by newlines; null means no favorites
        // have been saved.
        String favs = sharedPref.getString("fav_list_debug", null);
        String astr = CatAge.class.getSimpleName();
        // The star menu item is assumed to be item 0. With no saved list, the icon keeps the one
        // from the menu resource.
        if (favs != null) {
            if (Arrays.asList(favs.split("\n")).contains(astr)) {
                menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
            } else {
                menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.action_fav) {
            SharedPreferences sharedPref = getSharedPreferences("favorites", Context.MODE_PRIVATE);
            String favs = sharedPref.getString("fav_list_debug", null);
            String astr = CatAge.class.getSimpleName();
            if (favs != null) {
                // Removing this screen rebuilds the list from every other entry, each followed by
                // a newline. For "A\nCatAge\nB" this gives "A\nB\n".
                String[] favarr = favs.split("\n");
                if (Arrays.asList(favarr).contains(astr)) {
                    String allFav = "";
                    for (int i=0;i<favarr.length;i++) {
                        if (!favarr[i].equals(astr)) { allFav = allFav + favarr[i] + "\n"; }
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.remove_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);
                    astr = allFav;
                } else {
                    // Appends this screen to the end of the existing list.
                    astr = favs + "\n" + astr;
                    Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }
            } else {
                // With no list yet, astr still holds just this screen's name, which becomes the
                // whole new list.
                Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_white_24);
            } // there is no fav yet
            // Trimming drops the trailing newline left by removal. An empty result becomes null,
            // and putString with null removes the key, so a later null read again means no
            // favorites.
            if (!astr.equals("")) {astr = astr.trim();} else { astr = null;}
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("fav_list_debug", astr);
            editor.commit();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // hide/show ad
        SharedPreferences adf = getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        long adtime_until = adf.getLong("noad_until", 0);
        boolean adfree = false;
        // A stored 0 means no ad-free time was ever saved, so ads stay visible.
        if (adtime_until != 0) {
            // Milliseconds are converted to hours. For example, an end time 1,800,000 ms ahead
            // gives 0.5, which hides the ad; any negative value means the period has expired.
            double adhour_left = (adtime_until - System.currentTimeMillis()) / (double) 3600000;
            if (adhour_left < 0.0) {
                adfree = false;
            } else {
                adfree = true;
            }
        }
        if (!adfree) {
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.adView).setVisibility(View.GONE);
        }
        super.onResume();
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("cat age"));
    }

    public void updateCatAge() {
        resultView = findViewById(R.id.textView2);
        String html = "";
        long cat_age = 0;

        // Accepts ages 1 to 21. Age 1 maps to 15 and age 2 maps to 24; from 3 on, each year adds
        // 4. For example, 5 gives 24 + 4*3 = 36, and 21 gives 100.
        if (age > 0 && age <= 21) {
            if (age < 3) {
                if (age == 1) {
                    cat_age = 15;
                } else if (age == 2) {
                    cat_age = 24;
                }
            } else {
                cat_age = 24 + (4*(age-2));
            }
            html = "<font color=#00897b>" + getString(R.string.txt_out_cat_age) + ": </font>" +
                    Long.toString(cat_age);
        } else {
            html = "<font color=#e53935>" + getString(R.string.txt_error_dogcat) + " 1 and 21!</font>";
        }

        // The two-argument fromHtml exists only from API 24; older devices use the one-argument
        // form.
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            resultView.setText(Html.fromHtml(html,Html.FROM_HTML_MODE_LEGACY));
        } else {
            resultView.setText(Html.fromHtml(html));
        }
    }
}
