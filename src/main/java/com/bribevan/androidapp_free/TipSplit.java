/*
 * Runs a live tip calculator. Three text watchers parse the bill amount, tip percentage and head
 * count into the amount, percent and people fields, and every edit calls updateResult.
 * updateResult rebuilds an HTML result from all three values and shows it in resultView. The
 * formatter chosen in onCreate from the "format" preference is used for every money value. The
 * options menu adds or removes this screen's class name in a newline-separated list kept in the
 * "favorites" preferences, and onResume hides the ad while a stored "noad_until" time lies in the
 * future.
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

public class TipSplit extends AppCompatActivity {

    TextView resultView;
    String resultHtml;
    EditText amountInput;
    EditText percentInput;
    EditText peopleInput;

    /**
     * Bill amount; 0 means nothing usable has been entered, and updateResult then shows an empty
     * result.
     */
    double amount = 0;
    double percent = 0;
    /**
     * Head count starts at 1, so a tip can be shown before the people field is filled; 0 stands
     * for a count that is zero or failed to parse.
     */
    int people = 1;

    /**
     * Set once in onCreate and used by updateResult for the tip, total and per-person values.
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

        // The layout must be set before the findViewById calls below, or those lookups find no
        // views.
        setContentView(R.layout.activity_tip_split);

        com.google.android.gms.ads.AdView mAdView = findViewById(R.id.adView);
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .setContentUrl("http://www.tools.example/tip.php")
                .build();
        mAdView.loadAd(adRequest);

        Fabric.with(this, new Crashlytics());

        amountInput = findViewById(R.id.editText);
        percentInput = findViewById(R.id.editText2);
        peopleInput = findViewById(R.id.editText3);
        resultView = findViewById(R.id.textView2);

        amountInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Reset first, so every path that does not parse leaves 0 rather than the previous
                // amount.
                amount = 0.0;
                // An empty field, a lone "." or any other text that does not parse, such as
                // "1.2.3", counts as 0.
                if (s.toString().length() > 0 && !s.toString().equals(".")) {
                    try {
                        amount = Double.parseDouble(amountInput.getText().toString());
                    } catch (NumberFormatException nfe) {
                        amount = 0.0;
                    }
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

        // Keeps a single "%" after the number by stripping every "%", parsing the rest and writing
        // it back with one sign appended. For example, typing "5" into "1%" before the sign gives
        // "15%", which is cleaned to "15", parsed as 15 and rewritten as "15%".
        percentInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String cleanString = percentInput.getText().toString().replace("%", "");

                // remove listener from editText to prevent a dead loop
                percentInput.removeTextChangedListener(this);

                if (cleanString.length() > 0 && !cleanString.equals(".")) {
                    try {
                        percent = Double.parseDouble(cleanString);
                        String formattedPercent = cleanString + "%";
                        percentInput.setText(formattedPercent);
                        // The cursor goes before the "%", for example at index 2 in "15%", so
                        // further digits land in the number and not after the sign.
                        percentInput.setSelection(formattedPercent.length() - 1);
                    } catch (NumberFormatException nfe) {
                        // Text that does not parse, such as "1.2.3", is cleared like a lone ".".
                        percent = 0.0;
                        percentInput.setText("");
                    }
                } else {
                    percent = 0.0;
                    // Empty text or a lone "." clears the field, which also drops a "%" left
                    // behind once the digits are deleted.
                    percentInput.setText("");
                }

                // Re-attached only after the setText calls above, so the next user edit is watched
                // but this method's own rewrite is not.
                percentInput.addTextChangedListener(this);

                updateResult();
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });

        peopleInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // An empty field (or ".") leaves the count at 1, so clearing the head count
                // divides by one.
                people = 1;

                if (s.toString().length() > 0 && !s.toString().equals(".")) {

                    try {
                        people = Integer.parseInt(peopleInput.getText().toString());
                    }
                    catch(NumberFormatException nfe)
                    {
                        // Text such as "2.5", or a number outside the int range, sets 0, which
                        // updateResult reports as invalid input.
                        people = 0;
                    }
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

    }

    /**
     * Sets the star icon of the first menu item from the favorites list: filled when this class's
     * simple name is one of the newline-separated entries, outlined otherwise. With no list
     * stored, the icon stays as the menu resource defines it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_favorite, menu);

        String current_fav_list = getSharedPreferences("favorites", MODE_PRIVATE).getString("fav_list_debug", null);

        String keyname = TipSplit.class.getSimpleName();

        if (current_fav_list != null) {

            // Matching is by whole entries, so a name that only appears inside a longer entry does
            // not count.
            List items = Arrays.asList(current_fav_list.split("\n"));
            if (items.contains(keyname)) {
                menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
            } else {
                menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);
            }
        }

        return true;
    }

    /**
     * Adds or removes this screen in the favorites list and saves the list. Other item ids go to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        String current_fav_list;
        String new_fav_list = null;
        if (item.getItemId() == R.id.action_fav) {
            SharedPreferences sp = getSharedPreferences("favorites", MODE_PRIVATE);

            current_fav_list = sp.getString("fav_list_debug", null);

            String keyname = TipSplit.class.getSimpleName();

            if (current_fav_list != null) {

                String[] favs_array = current_fav_list.split("\n");
                List items = Arrays.asList(favs_array);
                if (items.contains(keyname)) {

                    // Removal rebuilds the list from every other entry, each followed by "\n"; for
                    // example, "TipSplit\nVAT" becomes "VAT\n", which is trimmed below to "VAT".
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

                    // Appends to an existing list; for example, "VAT" becomes "VAT\nTipSplit".
                    new_fav_list = current_fav_list + '\n' + keyname;
                    Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }
            } else {
                new_fav_list = keyname;
                Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_white_24);
            }

            // Trimming drops the trailing newline left by removal. An empty result becomes null,
            // and putString with null removes the key, so the next read finds no list.
            if (new_fav_list != null && !new_fav_list.equals("")) {
                new_fav_list = new_fav_list.trim();
            } else {
                new_fav_list = null;
            }

            SharedPreferences.Editor editor = sp.edit();
            editor.putString("fav_list_debug", new_fav_list);
            // commit writes synchronously, so the list is stored before the handler returns.
            editor.commit();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {

        SharedPreferences sharedPref = getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        long noad_until = sharedPref.getLong("noad_until", 0);
        // "noad_until" is a time in epoch milliseconds, and 0 (also the default when absent) shows
        // the ad. Otherwise the remaining time is converted to hours: a value 2 hours ahead is
        // 7,200,000 ms, or 2.0 hours, and hides the ad. Once that time has passed the difference
        // is negative and the ad shows again; only the sign matters.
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

        // Logs a content view named "tip" every time the screen resumes.
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("tip"));
    }

    //Updates final result
    public void updateResult()
    {        
        //See if input data is an invalid zero.
        if (people == 0) {
            // The zero head count is checked first, so the invalid-input message appears even
            // while the amount is still empty.
            resultHtml = getString(R.string.txt_r_invalid_input);
        }
        //If can calculate, calculate
        else if (amount != 0.0)
        {
            // For amount 50, percent 15 and people 2: tip 7.5, total 57.5 and 28.75 per person.
            // Each value is formatted with the shared formatter and given a label in the accent
            // colour.
            double tipAmount = percent / 100 * amount;
            double totalAmount = amount + tipAmount;
            double amountPerPerson = totalAmount / people;
            
            resultHtml = "<font color=#00897b>" + getString(R.string.hint_tip) + ": </font>" + formatter.format(tipAmount, 2) + "<br>"
                    + "<font color=#00897b>" + getString(R.string.txt_out_total_amount) + ": </font>" + formatter.format(totalAmount, 2) + "<br>"
                    + "<font color=#00897b>" + getString(R.string.txt_out_amout_per_person) + ": </font>" + formatter.format(amountPerPerson, 2);
        }
        else
        {
            // A zero amount, including an empty field, blanks the result.
            resultHtml = "";
        }

        // The markup string goes through UiUtils.toSpanned before it is set on resultView.
        resultView.setText(UiUtils.toSpanned(resultHtml));
    }
}
