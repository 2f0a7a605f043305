/*
 * Estimates electricity use in kilowatt-hours for a device of a given wattage run for a set time
 * each day, and scales it to a 30-day month and a 365-day year. calculateUnits is the button
 * handler: watts and hours are required whole numbers and minutes are optional. It builds an
 * HTML-tagged result string and renders it into the output view. onCreate picks the number
 * formatter from the "format" preference before the layout is shown. The options menu toggles this
 * class's name in the shared favorites list, and onResume hides the ad while a stored no-ad time
 * is ahead.
 */
package com.bribevan.androidapp_free;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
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
import java.util.Locale;

import io.fabric.sdk.android.Fabric;

public class EnergyConsumption extends AppCompatActivity {

    EditText watts;
    EditText hours;
    EditText minutes;
    TextView output;
    /**
     * Built in onCreate; calculateUnits uses it for every figure.
     */
    NumberFormatter nf;

    public void calculateUnits(View view) {

        UiUtils.hideKeyboard(this);

        watts = findViewById(R.id.txt_w);
        hours = findViewById(R.id.txt_h);
        minutes = findViewById(R.id.txt_m);
        output = findViewById(R.id.tv_out);

        boolean errorFlag = false;

        int power = 0;
        int hour = 0;
        int minute = 0;

        // A blank or decimal value in watts or hours shows only the invalid-input message.
        try {
            power = Integer.parseInt(watts.getText().toString());
            hour = Integer.parseInt(hours.getText().toString());
        } catch (NumberFormatException e) {
            errorFlag = true;
        }

        String toAdd = "";

        if (!errorFlag) {

            // minutes are optional
            try {
                // A blank or unparsable minutes box is ignored, and minute stays 0.
                minute = Integer.parseInt(minutes.getText().toString());
            } catch (NumberFormatException e) {

            }

            // Watts become kilowatts and the time is taken in minutes, then divided by 60 for
            // hours; 100 W for 2 h 30 min gives 0.1 × 150 / 60 = 0.25 kWh a day.
            double result = (((double) power / 1000) * ((hour * 60) + (minute))) / 60;
            toAdd += getString(R.string.txt_out_energy_consumed) + ":<br>";

            String key_daily = getString(R.string.interval_daily);
            // Rounded to two decimals by scaling by 100, rounding and dividing; the cast keeps the
            // division in floating point, so 0.254 shows as 0.25.
            toAdd += "<font color=#00897b>" + key_daily + ": </font>" + nf.format(((double)Math.round(result * 100) /100)) + "<br>";

            String key_monthly = getString(R.string.interval_monthly);
            // A month is 30 days, so the example gives 7.5; the yearly line uses 365 days and
            // gives 91.25.
            toAdd += "<font color=#26a69a>" + key_monthly + ": </font>" + nf.format((Math.round(result * 30 * 100) / (double)100)) + "<br>";

            String key_yearly = getString(R.string.interval_yearly);
            toAdd += "<font color=#4db6ac>" + key_yearly + ": </font>" + nf.format(((double)Math.round(result * 365 * 100) / 100)) + "<br>";

        } else {
            toAdd += "<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>";
        }

        // API 24 and later use the overload with flags set to 0, the legacy mode; older versions
        // only have the one-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            output.setText(Html.fromHtml(toAdd,0));
        } else {
            output.setText(Html.fromHtml(toAdd));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // "0", "1" or "2" picks the plain NumberFormatter, one for en-IN or one for Locale.US.
        String fmt = pref.getString("format", "0");
        int value;
        switch(fmt) {
            case "0":
                value = 0;
                break;
            case "1":
                value = 1;
                break;
            case "2":
                value = 2;
                break;
            default:
                value = -1;
        }
        switch (value) {
            case 0: nf = new NumberFormatter(); break;
            case 1: nf = new NumberFormatter(new Locale("en","in")); break;
            case 2: nf = new NumberFormatter(Locale.US); break;
        }
        // Set before findViewById, since the ad view comes from this layout.
        setContentView(R.layout.activity_energy_consumption);

        /* AdMob settings */
        AdView mAdView = findViewById(R.id.adView);
        AdRequest.Builder adRequest = new AdRequest.Builder();
        adRequest.setContentUrl("http://tools.example/energy-consumption.php");
        mAdView.loadAd(adRequest.build());

        /* Fabric settings */
        Fabric.with(this, new Crashlytics());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The star icon reflects whether this class's simple name is in the stored favorites list.
        getMenuInflater().inflate(R.menu.menu_favorite, menu);
        SharedPreferences fav_list = getSharedPreferences("favorites", MODE_PRIVATE);
        String list = fav_list.getString("fav_list_debug", null);
        String menu_entry = EnergyConsumption.class.getSimpleName();
        if (list != null) {
            String[] entries = list.split("\n");
            if (Arrays.asList(entries).contains(menu_entry)) {
                menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
            } else {
                menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toggles this class's name in the newline-separated favorites list, or starts the list
        // with it.
        if (item.getItemId() == R.id.action_fav) {
            SharedPreferences fav_list = getSharedPreferences("favorites", MODE_PRIVATE);
            String list = fav_list.getString("fav_list_debug", null);
            String menu_entry = EnergyConsumption.class.getSimpleName();
            if (list != null) {
                String[] entries = list.split("\n");
                if (Arrays.asList(entries).contains(menu_entry)) {
                    // remove entry
                    String result = "";
                    for (int i = 0; i < entries.length; i++) {
                        if (!entries[i].equals(menu_entry)) {
                            result += entries[i] + "\n";
                        }
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.remove_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);
                    list = result;
                } else {
                    // add entry
                    list += "\n" + menu_entry;
                    Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }
            } else {
                list = menu_entry;
                Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_white_24);
            }
            // Trimming removes the leftover newline; an empty list is stored as null, which
            // removes the key.
            if (!list.equals("")) {
                list = list.trim();
            } else {
                list = null;
            }
            SharedPreferences.Editor editor = fav_list.edit();
            editor.putString("fav_list_debug", list);
            editor.commit();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        SharedPreferences pref = getSharedPreferences("saved_data",MODE_PRIVATE);
        long noadUntil = pref.getLong("noad_until",0);
        // Hidden while noad_until, in milliseconds, is set and not yet past.
        if ((noadUntil != 0) && !((double)(noadUntil - System.currentTimeMillis())/3600000 < 0)) {
            findViewById(R.id.adView).setVisibility(View.GONE);
        } else {
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }
        super.onResume();
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("energy consume"));
    }

}
