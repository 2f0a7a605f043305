/*
 * Computes body mass index, an estimated body-fat percentage and basal metabolic rate from age,
 * sex, height and weight entered in metric or imperial units, and shows them as colored HTML text.
 * onCreate picks a number formatter from the "format" preference, fills the sex spinner and swaps
 * the metric and imperial input groups whenever the unit radio group changes. calculateBMI, which
 * takes the clicked View, reads the fields of the checked unit, converts imperial values to
 * centimetres and kilograms, then applies the formulas. The star menu item adds or removes this
 * page in a newline-separated favorites list, and onResume hides the ad while a stored
 * "noad_until" time lies in the future.
 */
package com.bribevan.androidapp_free;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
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

public class BMI extends AppCompatActivity {

    TextView resultView;

    RadioGroup unitGroup;
    EditText heightMetric;
    EditText weightMetric;
    EditText heightFeet;
    EditText heightInches;
    EditText weightImperial;
    EditText ageInput;
    Spinner sexSpinner;

    /**
     * Set once in onCreate from the "format" preference and used for every figure calculateBMI
     * prints.
     */
    NumberFormatter formatter;

    /**
     * Any age, height or weight that fails to parse sets error, and the invalid-input message
     * replaces all results. With no unit checked the result view is cleared, since resultText is
     * still empty.
     */
    public void calculateBMI(View view) {

        UiUtils.hideKeyboard(this);

        ageInput = findViewById(R.id.txt_a);
        sexSpinner = findViewById(R.id.opt_s);
        resultView = findViewById(R.id.tv_out);

        int age;
        double height = 0.0;
        double weight = 0.0;
        // Position 0 is female and 1 is male, matching the order of the adapter's content array in
        // onCreate; the value is used as a number in the body-fat formula.
        int sex = sexSpinner.getSelectedItemPosition();

        boolean error = false;
        double bmi;
        double bodyFat;
        double bmr;
        double heightCm;
        double weightKg;
        String resultText = "";

        switch (unitGroup.getCheckedRadioButtonId()) {

            case R.id.rb_i: // imperial
                heightFeet = findViewById(R.id.txt_hft);
                heightInches = findViewById(R.id.txt_hin);
                weightImperial = findViewById(R.id.txt_wlb);

                try {
                    age = Integer.parseInt(ageInput.getText().toString());
                    height = Double.parseDouble(heightFeet.getText().toString());
                    weight = Double.parseDouble(weightImperial.getText().toString());
                } catch (NumberFormatException nfe) {
                    age = 0;
                    error = true;
                }

                // The inches field is optional: an empty or unparsable entry is ignored and height
                // stays in whole feet. For example, 5 feet and 6 inches gives 5 + 6 / 12 = 5.5
                // feet.
                if (!error)
                    try {
                        height += Double.parseDouble(heightInches.getText().toString()) / 12;
                    } catch (NumberFormatException nfe) {
                    }

                // convert pounds and feet to metric units
                weightKg = weight * 0.45359237;
                // 0.45359237 kg per pound and 30.48 cm per foot, so 5.5 ft becomes 167.64 cm and
                // 150 lb about 68.04 kg.
                heightCm = height * 30.48;
                break;

            // Metric fields are taken as centimetres and kilograms with no conversion.
            case R.id.rb_m: // metric
                heightMetric = findViewById(R.id.txt_h);
                weightMetric = findViewById(R.id.txt_w);

                try {
                    age = Integer.parseInt(ageInput.getText().toString());
                    height = Double.parseDouble(heightMetric.getText().toString());
                    weight = Double.parseDouble(weightMetric.getText().toString());
                } catch (NumberFormatException nfe) {
                    // Gives age a value so the compiler sees it as assigned; with error set, none
                    // of the formulas run.
                    age = 0;
                    error = true;
                }

                weightKg = weight;
                heightCm = height;
                break;

            // No radio button is checked, so there is nothing to compute.
            default:
                // no unit selected
                resultView.setText(UiUtils.toSpanned(resultText));
                return;
        }

        if (!error) {
            // Kilograms over metres squared, since heightCm / 100 * heightCm / 100 equals
            // heightCm² / 10000. For 70 kg and 175 cm: 70 / 3.0625 ≈ 22.86. Double division does
            // not throw, so a height of 0 gives Infinity, or NaN if the weight is also 0.
            bmi = weightKg / (heightCm / 100 * heightCm / 100);

            // calculate body fat
            if (age < 15)
                bodyFat = 1.51 * bmi - 0.7 * age - 3.6 * sex + 1.4;
            else
                bodyFat = 1.20 * bmi + 0.23 * age - 10.8 * sex - 5.4;

            // calculate basal metabolic rate
            if (sex == 1)
                sex = 5;
            else
                sex = -161;

            // The body-fat formulas above need sex as 0 or 1, so sex is only replaced by the BMR
            // constant, +5 for male or -161 for female, after body fat is computed. Ages under 15
            // use the child body-fat coefficients. For a 30-year-old male at 70 kg and 175 cm,
            // body fat = 1.2 × 22.86 + 6.9 − 10.8 − 5.4 ≈ 18.13 % and BMR = 700 + 1093.75 − 150 +
            // 5 = 1648.75.
            bmr = 10 * weightKg + 6.25 * heightCm - 5 * age + sex;

            // Each result gets a colored label and a value from formatter, and the lines are
            // separated by br tags; the whole string is turned into styled text only at the end.
            resultText += "<font color=#00897b>" + getString(R.string.txt_out_bmi)
                    + ": </font>" + formatter.format(bmi, 2) + "<br>";

            resultText += "<font color=#26a69a>" + getString(R.string.txt_out_fat)
                    + ": </font>" + formatter.format(bodyFat, 2) + "%<br>";

            resultText += "<font color=#4db6ac>" + getString(R.string.txt_out_bmr)
                    + ": </font>" + formatter.format(bmr, 2) + " " + getString(R.string.txt_out_calories_per_day);

        } else {
            resultText = "<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>";
        }

        resultView.setText(UiUtils.toSpanned(resultText));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // get local setting
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored value defaults to "0", which uses the no-argument formatter; "1" selects
        // Indian English and "2" US formatting.
        String formatPref = sharedPref.getString("format", "0");
        switch (formatPref) {
            case "0":
                formatter = new NumberFormatter();
                break;
            case "1": // indian
                formatter = new NumberFormatter(new Locale("en", "in"));
                break;
            case "2": // US
                formatter = new NumberFormatter(Locale.US);
                break;
        }

        // The layout must be set before any of the findViewById calls below.
        setContentView(R.layout.activity_bmi);

        // Requests a banner ad; whether it shows is decided in onResume.
        AdView mAdView = findViewById(R.id.adView);
        AdRequest.Builder adRequest = new AdRequest.Builder();
        adRequest.setContentUrl("http://app.example/bmi.php");
        mAdView.loadAd(adRequest.build());

        Fabric.with(this, new Crashlytics());


        // content for sex spinner
        Spinner spinner = findViewById(R.id.opt_s);
        // Female first and male second gives the spinner positions 0 and 1 that calculateBMI uses
        // as the sex code.
        String[] content = {getString(R.string.txt_sex_female), getString(R.string.txt_sex_male)};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, content);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        unitGroup = findViewById(R.id.opt_u);
        // Runs only when the checked button changes, so which group shows at first comes from the
        // layout.
        unitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // when the user select metric unit
                if (checkedId == R.id.rb_m) {
                    findViewById(R.id.v_metric).setVisibility(View.VISIBLE);
                    findViewById(R.id.v_imperial).setVisibility(View.GONE);
                }

                // when the user select imperial unit
                else if (checkedId == R.id.rb_i) {
                    findViewById(R.id.v_imperial).setVisibility(View.VISIBLE);
                    findViewById(R.id.v_metric).setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Fills the star when this class's simple name, "BMI", is an exact line of the list stored
     * under "fav_list_debug"; with no list stored, the icon stays as the menu defines it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_favorite, menu);

        String debug = "debug";

        SharedPreferences customSharedPreference = getSharedPreferences(
                "favorites", Context.MODE_PRIVATE);
        String fav_list = customSharedPreference.getString(
                "fav_list_" + debug, null);
        String pageName = getClass().getSimpleName();

        if (fav_list != null) {
            if(Arrays.asList(fav_list.split("\n")).contains(pageName))
                menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
            else
                menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);
        }

        return true;
    }

    /**
     * Toggles this page in the favorites list. Removing rebuilds the list without the page, each
     * kept name followed by a newline; adding appends the page after a newline. For example,
     * "Age\nBMI" minus BMI becomes "Age\n", trimmed to "Age", and adding BMI to "Age" gives
     * "Age\nBMI".
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_fav) {
            String debug = "debug";

            SharedPreferences customSharedPreference = getSharedPreferences(
                    "favorites", Context.MODE_PRIVATE);
            String fav_list = customSharedPreference.getString(
                    "fav_list_" + debug, null);
            String pageName = getClass().getSimpleName();

            if (fav_list != null) {
                String[] array = fav_list.split("\n");

                if(Arrays.asList(array).contains(pageName)) {
                    String mString = "";
                    for (int i = 0; i < array.length; i++)
                        if (!array[i].equals(pageName))
                            mString += array[i] + "\n";
                    Toast.makeText(getApplicationContext(), getString(R.string.remove_fav),
                            Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);
                    pageName = mString;
                }
                else {
                    pageName = fav_list + "\n" + pageName;
                    Toast.makeText(getApplicationContext(), getString(R.string.add_fav),
                            Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }
            } else {
                // No list stored yet, so pageName alone becomes the new list.
                Toast.makeText(getApplicationContext(), getString(R.string.add_fav),
                        Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_white_24);
            }

            String pref;

            // An empty list is saved as null, which removes the key, so the menu later sees no
            // list at all; otherwise trim drops the trailing newline left by a removal.
            if(pageName.equals(""))
                pref = null;
            else
                pref = pageName.trim();

            SharedPreferences.Editor editor = customSharedPreference
                    .edit();
            editor.putString("fav_list_" + debug, pref);
            // commit writes synchronously, so the list is saved before the handler returns.
            editor.commit();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * "noad_until" is a time in milliseconds, and 0 means it was never set, so the ad shows.
     * Otherwise the ad stays hidden until that moment: 2 hours ahead gives 7,200,000 ms, or 2.0
     * hours, which is not negative, so the ad is hidden; at exactly 0 hours it is still hidden.
     */
    @Override
    public void onResume() {
        SharedPreferences customSharedPreference = getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        long noAdUntil = customSharedPreference.getLong("noad_until",0);
        if(noAdUntil != 0){
            long datediff  = noAdUntil - System.currentTimeMillis();
            double hourELapsed = datediff/(3600.0*1000);
            if(hourELapsed < 0){
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            }
            else
                findViewById(R.id.adView).setVisibility(View.GONE);
        }
        else
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        super.onResume();
        // Logs a "bmi" content view on every resume, not only on first launch.
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("bmi"));
    }
}
