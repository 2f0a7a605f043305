/*
 * Runs a live VAT calculator. Text watchers parse the amount and the rate into fields, and each
 * edit, like each change of the tax-type radio group, calls updateResult. updateResult either adds
 * tax to a net amount or extracts it from a gross amount, then shows the result as HTML. The
 * formatter comes from the "format" preference in onCreate. The options menu keeps this class's
 * name in a newline-separated "favorites" list, and onResume hides the ad until a stored
 * "noad_until" time has passed.
 */
package com.bribevan.androidapp_free;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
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

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import io.fabric.sdk.android.Fabric;

public class VAT extends AppCompatActivity {

    String resultHtml;
    TextView resultView;
    RadioGroup taxTypeGroup;
    EditText amountInput;
    EditText rateInput;

    /**
     * A value of 0 in either amount or rate blanks the result in updateResult.
     */
    double amount = 0;
    double rate = 0;

    /**
     * Set once in onCreate and used for both output values.
     */
    NumberFormatter formatter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String formatPref = sharedPref.getString("format", "0");

        // The "format" preference picks the locale: "0" uses the no-argument constructor, "1" an
        // English locale for India and "2" the US locale.
        switch (formatPref) {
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

        // Must precede the findViewById calls below.
        setContentView(R.layout.activity_vat);

        com.google.android.gms.ads.AdView mAdView = findViewById(R.id.adView);
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .setContentUrl("http://www.tools.example/vat.php")
                .build();
        mAdView.loadAd(adRequest);

        Fabric.with(this, new Crashlytics());

        amountInput = findViewById(R.id.editText);
        rateInput = findViewById(R.id.editText2);
        resultView = findViewById(R.id.textView2);
        taxTypeGroup = findViewById(R.id.opt_c);

        amountInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Empty text or a lone "." gives 0; anything else is parsed as a double.
                if (s.toString().length() > 0 && !s.toString().equals(".")) {
                    amount = Double.parseDouble(amountInput.getText().toString());
                } else {
                    amount = 0.0;
                }

                updateResult();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });

        rateInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                // Every "%" is stripped before parsing, so the rewritten text ends with exactly
                // one sign after the number.
                String cleanString = rateInput.getText().toString().replace("%", "");

                // remove listener from editText to prevent a dead loop
                rateInput.removeTextChangedListener(this);

                if (cleanString.length() > 0 && !cleanString.equals(".")) {
                    rate = Double.parseDouble(cleanString);
                    String formattedRate = cleanString + "%";
                    rateInput.setText(formattedRate);
                    // For example, "7" becomes "7%" with the cursor at index 1, before the sign,
                    // so further digits extend the number.
                    rateInput.setSelection(formattedRate.length() - 1);
                } else {
                    // A lone "." stays, so a rate can start with the decimal point
                    rate = 0.0;
                    // Writing back the clean string also removes a "%" left alone after the digits
                    // are deleted.
                    rateInput.setText(cleanString);
                    rateInput.setSelection(cleanString.length());
                }

                // Add back listener
                rateInput.addTextChangedListener(this);

                updateResult();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });


        // Switching between adding and excluding tax recomputes at once with the current amount
        // and rate.
        taxTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updateResult();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_favorite, menu);

        // The star is filled when "VAT" is one of the newline-separated favorites and outlined
        // otherwise; with no list stored, the menu's own icon stays.
        String current_fav_list = getSharedPreferences("favorites", MODE_PRIVATE).getString("fav_list_debug", null);

        String keyname = VAT.class.getSimpleName();

        if (current_fav_list != null) {

            List items = Arrays.asList(current_fav_list.split("\n"));
            if (items.contains(keyname)) {
                menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
            } else {
                menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        String current_fav_list;
        String new_fav_list = null;
        if (item.getItemId() == R.id.action_fav) {
            SharedPreferences sp = getSharedPreferences("favorites", MODE_PRIVATE);

            current_fav_list = sp.getString("fav_list_debug", null);

            String keyname = VAT.class.getSimpleName();

            if (current_fav_list != null) {

                String[] favs_array = current_fav_list.split("\n");
                List items = Arrays.asList(favs_array);
                if (items.contains(keyname)) {

                    // Rebuilds the list without this entry; for example, "TipSplit\nVAT" becomes
                    // "TipSplit\n" and is trimmed to "TipSplit" below.
                    new_fav_list = "";
                    for (int i = 0; i < favs_array.length; i++) {

                        if (!favs_array[i].equals(keyname)) {
                            new_fav_list += favs_array[i];
                            new_fav_list += "\n";
                        }
                    }

                    Toast.makeText(getApplicationContext(), getString(R.string.remove_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);
                } else {

                    // Appends to an existing list; for example, "TipSplit" becomes
                    // "TipSplit\nVAT".
                    new_fav_list = current_fav_list + '\n' + keyname;
                    Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }
            } else {
                new_fav_list = keyname;
                Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_white_24);
            }

            // An empty list becomes null, and putString with null removes the key.
            if (new_fav_list != null && !new_fav_list.equals("")) {
                new_fav_list = new_fav_list.trim();
            } else {
                new_fav_list = null;
            }

            SharedPreferences.Editor editor = sp.edit();
            editor.putString("fav_list_debug", new_fav_list);
            editor.commit();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {

        SharedPreferences sharedPref = getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        long noad_until = sharedPref.getLong("noad_until", 0);
        // "noad_until" holds epoch milliseconds, and 0 or absent shows the ad. A time still ahead
        // gives positive hours and hides the ad, while a past time gives negative hours and shows
        // it.
        if (noad_until != 0) {

            double diff_until_now = (double) (noad_until - System.currentTimeMillis());
            diff_until_now = diff_until_now / 1000 / 60 / 60;

            if (diff_until_now < 0.0) {
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.adView).setVisibility(View.GONE);
            }


        } else {

            findViewById(R.id.adView).setVisibility(View.VISIBLE);

        }
        super.onResume();

        // Logs a content view named "tax" on every resume.
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("tax"));
    }

    public void updateResult() {
        // Either value at 0, including an empty or "." field, blanks the result.
        if (amount == 0.0 || rate == 0.0) {
            resultHtml = "";
        } else {
            double taxAmount;
            double totalAmount;
            int checkedId = taxTypeGroup.getCheckedRadioButtonId();
            // With no option checked the previous result is kept
            if (checkedId == R.id.rb_add) {
                // Add mode treats the amount as net: 100 at 20% gives tax 20 and total 120.
                taxAmount = amount * rate / 100;
                totalAmount = amount + taxAmount;
                resultHtml = "<font color=#00897b>" + getString(R.string.hint_tax) + ": </font>" + formatter.format(taxAmount, 2) + "<br>"
                        + "<font color=#00897b>" + getString(R.string.txt_out_tax_add) + ": </font>" + formatter.format(totalAmount, 2);
            } else if (checkedId == R.id.rb_exc) {
                // Exclude mode treats the amount as gross and divides out the rate: 120 at 20%
                // gives 120 / 1.2 = 100 net and 20 tax.
                totalAmount = amount / (1 + rate / 100);
                taxAmount = amount - totalAmount;
                resultHtml = "<font color=#00897b>" + getString(R.string.hint_tax) + ": </font>" + formatter.format(taxAmount, 2) + "<br>"
                        + "<font color=#00897b>" + getString(R.string.txt_out_tax_exclude) + ": </font>" + formatter.format(totalAmount, 2);
            }
        }
        // The markup string goes through UiUtils.toSpanned before it is set on resultView.
        resultView.setText(UiUtils.toSpanned(resultHtml));
    }

}
