/*
 * Calculates the maturity amount and interest of a fixed deposit from a principal, an annual rate
 * in percent and a tenure in years or months. Interest compounds yearly, half-yearly, quarterly or
 * monthly. onCreate must run before calculateFD, because it creates the formatter field from the
 * stored format choice and fills the tenure and frequency spinners that calculateFD maps to
 * compounding periods. Whole periods are compounded, and any leftover fraction of a period earns
 * simple interest on the compounded amount. The menu methods and onResume keep the favourites star
 * and the ad banner in step with shared preferences.
 */
package com.bribevan.androidapp_free;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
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

public class TimeDeposit extends AppCompatActivity {

    EditText principalInput;
    EditText rateInput;
    EditText tenureInput;
    Spinner tenureSpinner;
    Spinner frequencySpinner;

    /**
     * Set in onCreate from the "format" preference and used to print both result values.
     */
    NumberFormatter formatter;

    TextView resultView;

    /**
     * Hides the keyboard, looks up the views again, and writes either the interest and maturity
     * amount or an error message to the output view.
     */
    public void calculateFD(View view) {
        UiUtils.hideKeyboard(this);
        principalInput = findViewById(R.id.txt_p);
        rateInput = findViewById(R.id.txt_r);
        tenureInput = findViewById(R.id.txt_t);
        resultView = findViewById(R.id.tv_out);
        tenureSpinner = findViewById(R.id.opt_t);
        frequencySpinner = findViewById(R.id.opt_f);
        String result = "";
        // Here unitsPerYear is the number of tenure units in a year, and m means the number of
        // compounding periods in one tenure unit.
        double principal = 0f, rate = 0f, tenure = 0f, m = 0f, unitsPerYear = 0f, amount;
        boolean isInputValid = true;

        // Principal and rate share one try, so if either fails to parse, isInputValid is false and
        // no calculation runs.
        try {
            principal = Double.parseDouble(principalInput.getText().toString());
            rate = Double.parseDouble(rateInput.getText().toString());
        } catch (NumberFormatException e) {
            isInputValid = false;
        }

        try {
            tenure = Double.parseDouble(tenureInput.getText().toString());
        } catch (NumberFormatException e) {
            isInputValid = false;
        }

        if (isInputValid) {
            // Tenure position 0 is years and position 1 is months, as filled in onCreate.
            switch (tenureSpinner.getSelectedItemPosition()) {
                case 0:
                    unitsPerYear = 1f;
                    // Frequency positions 0 to 3 mean 1, 2, 4 and 12 compoundings a year, so with
                    // a year as the unit, m is that count.
                    switch (frequencySpinner.getSelectedItemPosition()) {
                        case 0:
                            m = 1f;
                            break;
                        case 1:
                            m = 2f;
                            break;
                        case 2:
                            m = 4f;
                            break;
                        case 3:
                            m = 12f;
                            break;
                    }
                    break;
                case 1:
                    unitsPerYear = 12f;
                    // With a month as the unit, m is the yearly count divided by 12. For example,
                    // quarterly gives 4 / 12 = 1/3 of a period per month.
                    switch (frequencySpinner.getSelectedItemPosition()) {
                        case 0:
                            m = 1.0 / 12;
                            break;
                        case 1:
                            m = 1.0 / 6;
                            break;
                        case 2:
                            m = 1.0 / 3;
                            break;
                        case 3:
                            m = 1f;
                            break;
                    }
                    break;
            }
            // tenure now counts compounding periods. For example, 2 years quarterly is 2 × 4 = 8,
            // and 7 months quarterly is 7 × 1/3 ≈ 2.333.
            tenure = tenure * m;
            // The rate per period is rate / unitsPerYear / 100 / m. For an 8% annual rate
            // compounded quarterly, that is 8/1/100/4 = 0.02, whether the tenure is in years or
            // in months. Only whole periods are compounded.
            amount = principal * Math.pow((1 + rate / unitsPerYear / 100 / m), Math.floor(tenure));
            // The fraction of a period left over; 0 when the tenure is a whole number of periods.
            double partPeriod = tenure - Math.floor(tenure);
            // Simple interest for the remaining part of a compounding period
            if (partPeriod > 0) {
                // For example, with 7 months compounded quarterly, partPeriod is about 0.333 and
                // partPeriod / m = 1 unit. So one month of simple interest at rate / 100 / 12 is
                // added to the compounded amount.
                amount = amount + rate / 100 / unitsPerYear * amount * (partPeriod / m);
            }
            // The interest is the amount minus the principal. For 10000 at 8% for 2 years
            // quarterly, there is no part period, so the amount is 10000 × 1.02^8 ≈ 11716.59 and
            // the interest is about 1716.59.
            result = "<font color=#00897b>"+getString(R.string.txt_r_interest)+": </font>"+formatter.format(amount - principal, 2)+
                    "<br><font color=#00897b>"+getString(R.string.hint_amount)+": </font>"+formatter.format(amount, 2);
        }
        else
            result = "<font color=#e53935>"+getString(R.string.txt_r_invalid_input)+"</font>";
        // The HTML font string goes through UiUtils.toSpanned before it is set on the output view.
        resultView.setText(UiUtils.toSpanned(result));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // "0" uses the no-argument NumberFormatter, "1" English (India) and "2" the US locale, and
        // the result is stored in the formatter field for calculateFD.
        String format = preferences.getString("format", "0");
        switch (format) {
            case "0":
                formatter = new NumberFormatter();
                break;
            case "1":
                formatter = new NumberFormatter(new Locale("en", "in"));
                break;
            case "2":
                formatter = new NumberFormatter(Locale.US);
                break;
        }

        // Show layout
        setContentView(R.layout.activity_time_deposit);
        // Ads
        AdView adView = this.findViewById(R.id.adView);
        AdRequest.Builder adRequest = new AdRequest.Builder();
        // The ad request carries a content URL for the page that matches this calculator.
        adRequest.setContentUrl("http://numbertools.example/fixed-deposit.php");
        adView.loadAd(adRequest.build());
        // Crashlytics
        Crashlytics crashlyticsKit = new Crashlytics();
        // Starts Crashlytics through Fabric for this activity.
        io.fabric.sdk.android.Fabric.with(this, crashlyticsKit);
        // Controls
        Spinner tenureSpinner = findViewById(R.id.opt_t);
        // calculateFD reads position 0 as years and 1 as months, so this order must stay.
        String items[] = new String[]{getString(R.string.dur_years), getString(R.string.dur_months)};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, items);
        // Drop down layout style - list view with radio button
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Attaching data adapter to spinner
        tenureSpinner.setAdapter(adapter);
        Spinner frequencySpinner = findViewById(R.id.opt_f);
        // The order must match the frequency cases in calculateFD: yearly, half-yearly, quarterly,
        // monthly.
        items = new String[]{getString(R.string.interval_yearly), getString(R.string.interval_half_yearly), getString(R.string.interval_quarterly), getString(R.string.interval_monthly)};
        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        frequencySpinner.setAdapter(adapter);
        // Quarterly is selected when the screen opens.
        frequencySpinner.setSelection(2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_favorite, menu);
        // Favourites are a newline-separated list of activity simple names under "fav_list_debug"
        // in the "favorites" file.
        SharedPreferences setting = getSharedPreferences("favorites", MODE_PRIVATE);
        String fav_list = setting.getString("fav_list_debug", null);
        String className = TimeDeposit.class.getSimpleName();
        // With no stored list, the icon is left as the menu resource sets it.
        if (fav_list != null) {
            List<String> fav_arrayList = Arrays.asList(fav_list.split("\n"));
            if (fav_arrayList.contains(className))
                menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
            else
                menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Toggles this activity in the favourites list, and sets the icon and a toast to match.
        if (id == R.id.action_fav) {
            SharedPreferences setting = getSharedPreferences("favorites", MODE_PRIVATE);
            String fav_list = setting.getString("fav_list_debug", null), newList = "";
            String className = TimeDeposit.class.getSimpleName();
            if (fav_list != null) {
                String[] list = fav_list.split("\n");
                List<String> fav_arrayList = Arrays.asList(list);
                if (fav_arrayList.contains(className)) {
                    // Keeps every entry except this class name, each followed by a newline. The
                    // trailing newline is trimmed below.
                    for (int i = 0; i < list.length; i++) {
                        if (!list[i].equals(className)) newList = newList + list[i] + "\n";
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.remove_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);
                } else {
                    newList = fav_list + "\n" + className;
                    Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                newList = className;
                item.setIcon(R.drawable.baseline_star_white_24);
            }
            // A list that ends up empty is written as null, which removes the key.
            newList = newList.equals("") ? null : newList.trim();
            SharedPreferences.Editor editor = setting.edit();
            editor.putString("fav_list_debug", newList);
            // commit saves synchronously before the method returns.
            editor.commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        SharedPreferences preferences = getSharedPreferences("saved_data", 0);
        // A stored value of 0 means no ad-free period, so the banner is shown.
        long noad_until = preferences.getLong("noad_until", 0);
        // Hide ads while the ad-free period has not run out
        if (noad_until != 0) {
            double diff = noad_until - System.currentTimeMillis();
            // Only the sign of diff matters: the banner stays hidden until the stored millisecond
            // time has passed.
            diff = diff / (1000 * 60 * 60);
            if (diff >= 0.0)
                this.findViewById(R.id.adView).setVisibility(View.GONE);
            else
                this.findViewById(R.id.adView).setVisibility(View.VISIBLE);
        } else
            this.findViewById(R.id.adView).setVisibility(View.VISIBLE);
        super.onResume();
        // Logs a content view for this screen on each resume.
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("fd"));
    }
}
