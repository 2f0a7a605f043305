/*
 * Computes a healthy body-weight range from a height, either in centimetres giving kilograms or in
 * feet and inches giving pounds. A button calls calculateWeight, which reads only the fields of
 * the checked unit, applies the BMI bounds 18.5 and 24.99, and writes coloured HTML text to
 * tv_out. onCreate picks the number format from the "format" preference, loads a banner ad, starts
 * Crashlytics and swaps the visible input group when the unit changes. The options menu toggles
 * this screen's class name in a newline-separated favorites list, and onResume hides the ad while
 * a stored no-ad deadline lies in the future.
 */
package com.bribevan.androidapp_free;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import io.fabric.sdk.android.Fabric;

public class IdealWeight extends AppCompatActivity {
    TextView out;
    EditText txt_h, txt_hft, txt_hin;
    RadioGroup opt_u;
    /**
     * Chosen once in onCreate from the "format" preference and used to print both weights with two
     * decimals.
     */
    NumberFormatter nf;

    /**
     * Button handler. It reads only the inputs of the checked unit. If no unit button is checked,
     * result stays empty and the output is cleared.
     */
    public void calculateWeight(View v) {
        UiUtils.hideKeyboard(this);
        // The result view is looked up on every call instead of being cached in onCreate.
        out = findViewById(R.id.tv_out);
        String result = "";
        switch (opt_u.getCheckedRadioButtonId()) {
            case R.id.rb_m:
                txt_h = findViewById(R.id.txt_h);
                double h = 0, minWeight, maxWeight;
                boolean err = false;
                try {
                    // The field holds centimetres, so 170 becomes 1.7 m. Empty or non-numeric text
                    // throws NumberFormatException and marks the input invalid.
                    h = Double.parseDouble(txt_h.getText().toString()) / 100;
                } catch (NumberFormatException e) {
                    err = true;
                }
                if (!err) {
                    // The weight bounds are BMI × h². For h = 1.7, h² = 2.89, so
                    // minWeight = 53.47 kg and maxWeight = 72.22 kg.
                    minWeight = 18.5 * h * h;
                    maxWeight = 24.99 * h * h;
                    // The kilogram label comes from a string resource and is lowercased to fit
                    // inside the sentence.
                    result = "<font color=#00897b>" + getString(R.string.txt_out_healty_weight) + ": </font>" + nf.format(minWeight, 2) + " " + getString(R.string.input_weight_kg).toLowerCase() + " - " + nf.format(maxWeight, 2) + " " + getString(R.string.input_weight_kg).toLowerCase();
                } else {
                    result = "<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>";
                }
                break;
            case R.id.rb_i:
                txt_hft = findViewById(R.id.txt_hft);
                txt_hin = findViewById(R.id.txt_hin);
                // err, minWeight and maxWeight are declared in the metric case and stay in scope
                // here, but Java requires them to be assigned again on this path before they are
                // read.
                err = false;
                double hft = 0, hin = 0, hi = 0;
                try {
                    // Feet are required: a blank or non-numeric feet field makes the whole input
                    // invalid.
                    hft = Double.parseDouble(txt_hft.getText().toString());
                } catch (NumberFormatException e) {
                    err = true;
                }
                if (!err) {
                    try {
                        // Inches are optional. If they don't parse, the empty catch leaves hin at
                        // 0, so 5 feet with a blank inches field is read as exactly 5 ft.
                        hin = Double.parseDouble(txt_hin.getText().toString());
                    } catch (NumberFormatException e) {
                    }
                    // Total height in feet; 5 ft 7 in gives 5 + 7/12 ≈ 5.583.
                    hi = hft + hin / 12;
                    // 0.3048 converts feet to metres and dividing by 0.45359237 converts kg to lb.
                    // For 5 ft 7 in, the height is 1.7018 m, so minWeight = 53.58 kg = 118.12 lb.
                    minWeight = 18.5 * (hi * 0.3048) * (hi * 0.3048) / 0.45359237;
                    maxWeight = 24.99 * (hi * 0.3048) * (hi * 0.3048) / 0.45359237;
                    result = "<font color=#00897b>" + getString(R.string.txt_out_healty_weight) + ": </font>" + nf.format(minWeight, 2) + " " + getString(R.string.input_weight_lb).toLowerCase() + " - " + nf.format(maxWeight, 2) + " " + getString(R.string.input_weight_lb).toLowerCase();
                } else {
                    result = "<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>";
                }
                break;
        }
        // Runs for every outcome, so an earlier result is always replaced.
        out.setText(UiUtils.toSpanned(result));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preference defaults to "0" when unset. "1" formats with an Indian English locale,
        // "2" with the US locale and "0" with the formatter's own default.
        switch (PreferenceManager.getDefaultSharedPreferences(this).getString("format", "0")) {
            case "1":
                nf = new NumberFormatter(new Locale("en", "in"));
                break;
            case "2":
                nf = new NumberFormatter(Locale.US);
                break;
            case "0":
                nf = new NumberFormatter();
                break;
        }
        // The layout must be set before any of the findViewById calls below, or they would return
        // null.
        setContentView(R.layout.activity_ideal_weight);
        AdView adView = this.findViewById(R.id.adView);
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.setContentUrl("http://numbers.example/bmi.php");
        // Starts loading the banner; onResume decides later whether it is shown.
        adView.loadAd(adRequestBuilder.build());
        // Registers Crashlytics crash reporting through Fabric with this activity as context.
        Fabric.with(this, new Crashlytics());
        opt_u = findViewById(R.id.opt_u);
        // The listener fires only on a change, so the first visible input group comes from the
        // layout. It shows the fields of the checked unit and hides the other group, matching the
        // fields calculateWeight reads.
        opt_u.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_m) {
                    findViewById(R.id.v_metric).setVisibility(View.VISIBLE);
                    findViewById(R.id.v_imperial).setVisibility(View.GONE);
                } else if (checkedId == R.id.rb_i) {
                    findViewById(R.id.v_imperial).setVisibility(View.VISIBLE);
                    findViewById(R.id.v_metric).setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Shows a filled star when this screen is in the favorites list. With no stored list, the
     * inflated icon is left unchanged. menu.getItem(0) is taken to be the favorite action from
     * menu_favorite.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.menu_favorite, menu);

        SharedPreferences share = getSharedPreferences("favorites", MODE_PRIVATE);
        String read;
        read = share.getString("fav_list_debug", null);
        // The class's simple name is the entry stored in the list, so renaming the class would
        // make existing favorites stop matching.
        String fav = IdealWeight.class.getSimpleName();
        if (read != null) {
            // Entries are matched whole, so a name that merely contains this one does not count.
            List list = Arrays.asList(read.split("\n"));
            if (list.contains(fav)) {
                menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
            } else {
                menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);
            }
        }
        return true;
    }

    /**
     * Toggles this screen in the favorites list and updates the star. With no stored list, the
     * list becomes just this name. A listed name is removed. Otherwise the name is appended.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_fav) {
            String fav = IdealWeight.class.getSimpleName();
            SharedPreferences share = getSharedPreferences("favorites", MODE_PRIVATE);
            String favList, newList;
            newList = "";
            favList = share.getString("fav_list_debug", null);
            if (favList != null) {
                String[] splitFavList = favList.split("\n");
                if (Arrays.asList(splitFavList).contains(fav)) {
                    for (int i = 0; i < splitFavList.length; i++) {
                        if (!splitFavList[i].equals(fav)) {
                            // Each kept entry gets a trailing newline, and trim below drops the
                            // last one. For "A\nIdealWeight\nB" the loop builds "A\nB\n", which is
                            // stored as "A\nB".
                            newList += splitFavList[i] + "\n";
                        }
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.remove_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);
                } else {
                    // Appends with a newline so the next split sees a separate entry.
                    newList = favList + "\n" + fav;
                    Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }
            } else {
                newList = fav;
                Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_white_24);
            }
            if (!newList.equals("")) {
                newList = newList.trim();
            } else {
                // When this screen was the only favorite, the list ends up empty. putString with
                // null removes the key, so the next read sees null again.
                newList = null;
            }
            SharedPreferences.Editor edit = share.edit();
            edit.putString("fav_list_debug", newList);
            // commit writes synchronously and blocks until the preference is saved.
            edit.commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onResume() {
        // noad_until is an epoch time in milliseconds. The default 0 means it was never set, and
        // the ad is shown.
        long noad = getSharedPreferences("saved_data", MODE_PRIVATE).getLong("noad_until", 0);
        if (noad != 0) {
            // Milliseconds remaining are converted to hours, but only the sign is used. A deadline
            // two hours away gives 2.0 and hides the ad; one already past gives a negative value
            // and shows it.
            double remain = (double) (noad - System.currentTimeMillis()) / (1000 * 60 * 60);
            if (remain < 0) {
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.adView).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }
        super.onResume();
        // Logs a content view on every resume, not only on first creation.
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("ideal weight"));
    }
}
