/*
 * Converts an energy figure to battery capacity in ampere hours at a given voltage, updating live
 * as either field is edited. Two TextWatchers parse their own field into the shared fields v and
 * wh and then call click_r, which divides wh by v and writes coloured HTML to tv_out. onCreate
 * sets up the number format from the "format" preference, the banner ad and Crashlytics. The
 * options menu toggles this screen in the newline-separated favorites list, and onResume hides the
 * ad while the stored no-ad deadline is in the future.
 */
package com.bribevan.androidapp_free;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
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

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import io.fabric.sdk.android.Fabric;

public class KwhAh extends AppCompatActivity
{
    /**
     * The last parsed inputs, shared by both watchers and click_r. Each watcher updates only its
     * own value and recomputes with the other's latest one. v starts at 12 and wh at 0 before any
     * edit.
     */
    double v = 12, wh = 0;
    TextView out;
    EditText txt_v, txt_w;
    /**
     * Chosen in onCreate and used by click_r to print the rounded capacity as an integer.
     */
    NumberFormatter nf;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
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
        // setContentView must run before the findViewById calls that follow.
        setContentView(R.layout.activity_kwh_ah);
        AdView adView = this.findViewById(R.id.adView);
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.setContentUrl("http://numbers.example/kwh-ah.php");
        adView.loadAd(adRequestBuilder.build());
        Fabric.with(this, new Crashlytics());
        txt_v = findViewById(R.id.txt_v);
        // Reparses the whole field after each edit rather than using the changed range.
        txt_v.addTextChangedListener(new TextWatcher()
        {
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            public void afterTextChanged(Editable s)
            {
                try {
                    v = Double.parseDouble(txt_v.getText().toString());
                } catch (NumberFormatException e) {
                    // A blank or non-numeric voltage falls back to 12, so a result stays visible:
                    // with wh at 600 and the voltage cleared, the output is 50. Only an explicit 0
                    // or a negative value reaches the invalid branch of click_r.
                    v = 12;//default value
                }
                click_r();
            }
        });
        // The second input is the field with id txt_w. Its value goes into wh, which is treated as
        // the numerator of the division.
        txt_w = findViewById(R.id.txt_w);
        txt_w.addTextChangedListener(new TextWatcher()
        {
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            public void afterTextChanged(Editable s)
            {
                try {
                    wh = Double.parseDouble(txt_w.getText().toString());
                } catch (NumberFormatException e) {
                    // An unreadable value counts as 0, which shows a capacity of 0 rather than an
                    // error.
                    wh = 0;
                }
                click_r();
            }
        });

    }

    /**
     * Shows a filled star when this class's simple name is an exact entry in the stored favorites
     * list. With no list stored, the inflated icon stays as it is.
     */
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.menu_favorite, menu);

        SharedPreferences share = getSharedPreferences("favorites", MODE_PRIVATE);
        String read;
        read = share.getString("fav_list_debug", null);
        String fav = KwhAh.class.getSimpleName();
        if (read != null) {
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
     * Toggles this screen's entry in the favorites list. A missing list becomes just this name, a
     * listed name is removed, and otherwise the name is appended after a newline.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.action_fav) {
            String fav = KwhAh.class.getSimpleName();
            SharedPreferences share = getSharedPreferences("favorites", MODE_PRIVATE);
            String favList, newList;
            newList = "";
            favList = share.getString("fav_list_debug", null);
            if (favList != null) {
                String[] splitFavList = favList.split("\n");
                if (Arrays.asList(splitFavList).contains(fav)) {
                    for (int i = 0; i < splitFavList.length; i++) {
                        if (!splitFavList[i].equals(fav)) {
                            // Kept entries each get a trailing newline that trim removes below.
                            // Removing the only entry leaves "", which is stored as null and so
                            // drops the key.
                            newList += splitFavList[i] + "\n";
                        }
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.remove_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);
                } else {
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
                newList = null;
            }
            SharedPreferences.Editor edit = share.edit();
            edit.putString("fav_list_debug", newList);
            // commit saves synchronously before the handler returns.
            edit.commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onResume()
    {
        long noad = getSharedPreferences("saved_data", MODE_PRIVATE).getLong("noad_until", 0);
        if (noad != 0) {
            // Hours left until the noad_until deadline, given in epoch milliseconds. A negative
            // value means the deadline has passed and the ad is shown again. A stored 0 means it
            // was never set.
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
        // Logs a content view on every resume.
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("kwh ah"));
    }

    /**
     * Capacity is wh / v, rounded to a whole number. For example, 1200 / 12 gives 100. A voltage of
     * zero or below is reported as invalid input, which also avoids dividing by zero.
     */
    public void click_r()
    {
        out = findViewById(R.id.tv_out);
        String res = "";
        if (v > 0) {
            double r = wh / v;
            // Math.round rounds halves up, so 1206 / 12 = 100.5 prints as 101.
            res = "<font color=#00897b>" + getString(R.string.txt_out_battery_capacity) + ": </font>" + nf.formatInteger(Math.round(r)) + " " + getString(R.string.txt_ampere_hour);

        } else {
            res = "<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>";
        }
        // Runs for both branches, so each edit replaces the previous text.
        out.setText(UiUtils.toSpanned(res));
    }
}
