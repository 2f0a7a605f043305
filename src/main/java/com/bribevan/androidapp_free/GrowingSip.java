/*
 * Calculates what a monthly investment grows to when the payment is raised once a year, either by
 * a percentage or by a fixed amount, and shows the total paid in beside the final value. onCreate
 * picks the number format from the "format" preference and fills both spinners, and calculateSIP
 * reads those spinner positions on each button press, so onCreate must run first. The star menu
 * item adds or removes this class's simple name in a newline-separated list in the "favorites"
 * preferences. onResume hides the banner ad while a stored "noad_until" time lies in the future.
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
import java.util.List;
import java.util.Locale;

public class GrowingSip extends AppCompatActivity {

    EditText principalInput; EditText rateInput; EditText durationInput; EditText stepUpInput;
    Spinner stepUpSpinner; Spinner durationSpinner;
    TextView resultView;
    /**
     * Chosen in onCreate from the "format" preference and used by calculateSIP for both printed
     * amounts.
     */
    NumberFormatter numberFormatter;

    /**
     * Button handler. Views are looked up again on every call. Unparseable or empty principal,
     * rate or duration, or an unparseable step-up, shows the invalid-input message instead of a
     * result.
     */
    public void calculateSIP(View view) {

        UiUtils.hideKeyboard(GrowingSip.this);

        principalInput=findViewById(R.id.txt_p);
        rateInput=findViewById(R.id.txt_r);
        durationInput=findViewById(R.id.txt_t);
        stepUpInput=findViewById(R.id.txt_s);
        stepUpSpinner=findViewById(R.id.opt_f);
        durationSpinner=findViewById(R.id.opt_t);
        resultView = findViewById(R.id.tv_out);

        boolean invalidInput = false;
        double p = 0, r = 0, s = 0;
        int t = 0;
        String result;

        try {
            p = Double.parseDouble(principalInput.getText().toString());
            r = Double.parseDouble(rateInput.getText().toString());
            // The duration must be a whole number: "2.5", or a value past the int range, throws
            // here and marks the input invalid.
            t = Integer.parseInt(durationInput.getText().toString());
            // An empty step-up field means no step-up; non-numeric text counts as invalid input.
            if (stepUpInput.getText().toString().length() > 0) {
                s = Double.parseDouble(stepUpInput.getText().toString());
            } else {
                s = 0;
            }
        }
        catch(NumberFormatException e) {
            invalidInput = true;
        }

        if (!invalidInput) {

            double future_value = 0;
            double total_investment = 0;
            // Raising to the power 1 leaves the value unchanged, so this is r/1200. Example: 12%
            // gives 0.01 per month. A rate of 0 makes this 0, and the sums below then take the
            // payments as they are.
            double monthly_interest = Math.pow((r / 100 / 12) + 1, 1) - 1;
            int n;

            // Position 1 is years, following the order the adapter is filled in onCreate. For
            // example, 3 years becomes n = 36 months, while a months entry is used as it is.
            if (durationSpinner.getSelectedItemPosition() == 1) {
                //years to months
                n = t * 12;
            }
            else {
                n = t;
            }

            // Future value of n payments made at the start of each month: ((1+i)^n - 1) / i *
            // (1+i) * p. Example: p = 1000 at 12% for 12 months gives (1.01^12 - 1) / 0.01 * 1.01
            // * 1000, about 12809.33, against 12000 paid in.
            future_value += monthly_interest == 0 ? p * n : (Math.pow(monthly_interest + 1, n)-1) * p / monthly_interest * (monthly_interest + 1);

            total_investment += p * n;

            // The step-up is applied only for a positive amount; zero or a negative value leaves
            // the flat-payment result above.
            if (s > 0) {

                int totalYears = t;   //always years
                int totalMonths ; // month equivalent of time


                // A months duration is rounded up to whole years for the step-up loops, so 30
                // months gives 3 years.
                if (durationSpinner.getSelectedItemPosition() == 0) {
                    //months to years
                    totalYears = (int) Math.ceil((double) n / 12);
                }

                // Position 0 is a percentage step-up and 1 is a fixed amount, matching the adapter
                // order set in onCreate.
                if (stepUpSpinner.getSelectedItemPosition() == 0) {
                    //percent
                    for (int i = 1; i < totalYears; i++) {

                        if (durationSpinner.getSelectedItemPosition() == 0) {
                            //months to years
                            totalMonths = t % 12;
                            // When the months do not fill the last year, the partial year is added
                            // to the remaining full years. Example: t = 30 gives totalYears 3 and
                            // remainder 6, so i = 1 leaves 6 + 12 = 18 months and i = 2 leaves 6.
                            // With t = 24 the else branch gives 12 months for i = 1.
                            if (totalMonths != 0) {
                                if (i != totalYears-1) {
                                    totalMonths = totalMonths + (totalYears-1-i)*12;
                                }
                            }
                            else {
                                totalMonths = (totalYears-i)*12;
                            }
                        }
                        else {
                            //project years only
                            totalMonths = (totalYears - i) * 12;
                        }

                        // The increase is valued with the same start-of-month formula over
                        // totalMonths. Example: p = 1000, s = 10 and 3 years add a stream of 100 a
                        // month for 24 months at i = 1.
                        future_value += monthly_interest == 0 ? (p*s/100) * totalMonths : (Math.pow(monthly_interest + 1, totalMonths)-1) * (p*s/100) / monthly_interest * (monthly_interest + 1);
                        total_investment += (p*s/100) * totalMonths;
                        // Raising p compounds the step-up: with 1000 and 10%, the second year adds
                        // 100 and the third adds 110, so the monthly payment reaches 1210.
                        p+=(p*s/100);
                    }
                }
                else {
                    //fixed
                    for (int i = 1; i < totalYears; i++) {

                        if (durationSpinner.getSelectedItemPosition() == 0) {
                            //months to years
                            totalMonths = t % 12;
                            if (totalMonths != 0) {
                                if (i != totalYears-1) {
                                    totalMonths = totalMonths + (totalYears-1-i)*12;
                                }
                            }
                            else {
                                totalMonths = (totalYears-i)*12;
                            }
                        }
                        else {
                            //project years only
                            totalMonths = (totalYears - i) * 12;
                        }

                        future_value += monthly_interest == 0 ? s * totalMonths : (Math.pow(monthly_interest + 1, totalMonths)-1) * s / monthly_interest * (monthly_interest + 1);
                        total_investment += s * totalMonths;
                    }
                }

            }


            // Both figures are formatted to 2 decimals and wrapped in colored HTML labels; the
            // invalid case below shows only a red message.
            result = "<font color=#00897b>"+ getString(R.string.txt_r_total_investment) +": </font>" + numberFormatter.format(total_investment, 2) + "<br>" +
                    "<font color=#26a69a>"+ getString(R.string.hint_amount) +": </font>" + numberFormatter.format(future_value, 2);

        } else {
            result = "<font color=#e53935>"+getString(R.string.txt_r_invalid_input)+"</font>";
        }

        resultView.setText(UiUtils.toSpanned(result));
    }

    protected void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        String values[] = {"0","1","2"};
        // A missing "format" preference counts as "0", which uses NumberFormatter's no-argument
        // constructor; "1" picks Indian English and "2" picks US formatting.
        String value = sharedPrefs.getString("format", values[0]);
        switch (value) {
            case "0":
                numberFormatter = new NumberFormatter();
                break;
            case "1":
                numberFormatter = new NumberFormatter(new Locale("en", "in"));
                break;
            case "2":
                numberFormatter = new NumberFormatter(Locale.US);
                break;
        }

        // The layout must be set before the findViewById calls below, or they find no views.
        setContentView(R.layout.activity_growing_sip);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.setContentUrl("http://app.example/sip.php");
        AdRequest adRequest = adRequestBuilder.build();
        mAdView.loadAd(adRequest);

        Fabric.with(this, new Crashlytics());

        Spinner stepUpSpinner = findViewById(R.id.opt_f);
        // The order of these entries fixes the positions calculateSIP tests: 0 is percent and 1 is
        // fixed.
        String[] content_list_step_up = {getString(R.string.txt_step_up_percent), getString(R.string.txt_step_up_fixed)};
        ArrayAdapter<String> adapter_step_up = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, content_list_step_up);
        adapter_step_up.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stepUpSpinner.setAdapter(adapter_step_up);

        Spinner durationSpinner = findViewById(R.id.opt_t);
        // Position 0 is months and 1 is years; calculateSIP converts years to months by this
        // position.
        String[] content_list_duration = {getString(R.string.dur_months), getString(R.string.dur_years)};
        ArrayAdapter<String> adapter_duration = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, content_list_duration);
        adapter_duration.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        durationSpinner.setAdapter(adapter_duration);

    }

    /**
     * Shows a filled star when this class's simple name is in the stored favorites list and an
     * outlined one when it is not. With no list stored, the menu's own icon stays.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_favorite, menu);

        SharedPreferences sharedPref = getSharedPreferences("favorites", Context.MODE_PRIVATE);
        String string = sharedPref.getString("fav_list_debug", null);
        final String curr_class = this.getClass().getSimpleName();

        if (string != null) {
            // Entries are whole class names, one per line, so contains matches only an exact name.
            List<String> favList = Arrays.asList(string.split("\n"));
            if(favList.contains(curr_class)) {
                menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
            } else {
                menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Toggles this screen in the favorites list, updates the star and shows a toast, then
        // writes the list back.
        if (id == R.id.action_fav) {

            SharedPreferences sharedPref = getSharedPreferences("favorites", Context.MODE_PRIVATE);
            String string = sharedPref.getString("fav_list_debug", null);
            final String curr_class = this.getClass().getSimpleName();

            if (string != null) {
                final String delims = "\n";
                final String[] favArray = string.split(delims);
                final List<String> favList = Arrays.asList(favArray);
                if (favList.contains(curr_class)) {
                    // Removing rebuilds the list from the other entries, each followed by a
                    // newline; the trailing newline is trimmed below.
                    String updatedFavList = "";
                    for (int i = 0; i < favArray.length; i++) {
                        if (!favArray[i].equals(curr_class)) {
                            updatedFavList += favArray[i]+"\n";
                        }
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.remove_fav) , Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);
                    string = updatedFavList;
                } else {
                    // Appending puts a newline before the name, so the list stays one entry per
                    // line.
                    string += "\n"+curr_class;
                    Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.add_fav) , Toast.LENGTH_SHORT).show();
                string = curr_class;
                item.setIcon(R.drawable.baseline_star_white_24);
            }

            // An empty list, left after removing the only entry, is stored as null; otherwise
            // surrounding whitespace and newlines are trimmed.
            if (!string.equals("")) {
                string = string.trim();
            } else {
                string = null;
            }

            SharedPreferences.Editor editor = sharedPref.edit();
            // Putting null removes the key, so the next read returns null and takes the
            // first-entry branch.
            editor.putString("fav_list_debug", string);
            // commit writes synchronously, so the list is saved before the handler returns true.
            editor.commit();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume(){

        // A stored "noad_until" of 0 means no pause is set. Example: a value two hours ahead gives
        // diffInHours 2 and the ad is hidden; one hour past gives -1 and it shows again.
        SharedPreferences settings = getSharedPreferences("saved_data", 0);
        long nextNoAd= settings.getLong("noad_until", 0);

        if (nextNoAd!=0) {
            double diffInHours = ((double) nextNoAd - (double) System.currentTimeMillis()) / (1000.0 * 60.0 * 60.0);
            if (!(diffInHours < 0)) {
                findViewById(R.id.adView).setVisibility(View.GONE);
            }
            else {
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            }
        }
        else {
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }

        super.onResume();
        // Logs a view of this screen under the name "sip step" each time it resumes.
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("sip step"));
    }

}
