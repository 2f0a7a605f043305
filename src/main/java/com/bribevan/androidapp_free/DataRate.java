/*
 * Runs a data rate converter that shows one typed value in each of 18 units at once, one result
 * row per unit under linearLayout. Each unit has a multiplier in updateConversions: the value is
 * scaled to the multiplier-1 unit and then divided by every unit's multiplier. The inputValue
 * field is shared between the text watcher, which parses each edit, and updateConversions, which
 * either reads the field again or trusts the value already stored. The chosen unit is saved to and
 * restored from the "convPref" preferences, and the favourites menu and ad handling follow the
 * same pattern as the other calculator screens.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class DataRate extends AppCompatActivity{

    /**
     * Filled in onCreate; its order must match the multipliers array in updateConversions one to
     * one.
     */
    String[] unitNames;

    Spinner unitSpinner;

    /**
     * Null until first assigned, so updateConversions(0) may only run after the text watcher or an
     * earlier updateConversions(1) has stored a value.
     */
    Double inputValue;

    EditText valueInput;

    TextView currentValueView;

    NumberFormatter numberFormatter;

    /**
     * The "convPref" preferences, where the last selected unit position is stored under
     * "datarate".
     */
    SharedPreferences prefs;

    /**
     * With from == 1 the text field is parsed again; with any other value the current inputValue
     * is used as it is. Blank or unparsable text counts as 0.0 in both paths.
     */
    public void updateConversions(int from) {

        // Populate for the unit names array
        double[] multipliers = {1, 8, 1e3, (1024), 8e3, (8 * 1024), 1e6,
                Math.pow(2, 20), 8e6, Math.pow(2, 23), 1e9, Math.pow(2, 30), 8e9,
                Math.pow(2, 33), 1e12, Math.pow(2, 40), 8e12, Math.pow(2, 43)};

        // Unit changes and the first call pass 1 because the field may not have been parsed yet;
        // the text watcher passes 0 because it has just set inputValue.
        if (from == 1) {
            valueInput = findViewById(R.id.txt_v);

            if (valueInput.getText().toString().length() > 0) {
                try {
                    inputValue = Double.parseDouble(valueInput.getText().toString());
                } catch (NumberFormatException e1) {
                    inputValue = 0.0;
                }
            } else {
                inputValue = 0.0;
            }
        }

        unitSpinner = findViewById(R.id.opt_u);

        int selection = unitSpinner.getSelectedItemPosition();
        // Converts to the multiplier-1 unit first. For example 1 at position 8 (multiplier 8e6)
        // gives 8e6, which then shows as 8 at position 6 (1e6) and 1 at position 2 (1e3) as 8000.
        double value = inputValue * multipliers[selection];
        LinearLayout linearView = findViewById(R.id.linearLayout);

        // Loops over all 18 units, including the selected one, which shows the input value
        // unchanged.
        for (int i = 0; i < unitNames.length; ++i) {

            double result = value / multipliers[i];

            // Result rows are looked up by the id i + 1, so ids from 1 to 18 are taken by these
            // rows.
            currentValueView = findViewById(i + 1);

            if(currentValueView!= null) {
                currentValueView.setText(numberFormatter.format(result));
            } else {
                // When no view with that id exists, a new row for index i is built with its unit
                // name and result and appended to linearLayout.
                View v = ResultRowFactory.createRow(getApplicationContext(), i, unitNames[i],
                        numberFormatter.format(result));
                linearView.addView(v);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get locale
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // "0", the default, uses the no-argument formatter, "1" uses en-IN and "2" uses Locale.US.
        String localeString = sharedPref.getString("format", "0");

        switch (localeString) {

            case "0": {
                numberFormatter = new NumberFormatter();
                break;
            }

            case "1": {
                numberFormatter = new NumberFormatter(new Locale("en", "in"));
                break;
            }

            case "2": {
                numberFormatter = new NumberFormatter(Locale.US);
                break;
            }
        }

        prefs = getSharedPreferences("convPref", MODE_PRIVATE);

        // Must run before every findViewById below.
        setContentView(R.layout.activity_unit_converter);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        adRequestBuilder.setContentUrl("http://app-host.example/data-rate-converter/");
        mAdView.loadAd(adRequestBuilder.build());

        Fabric.with(this, new Crashlytics());

        unitSpinner = findViewById(R.id.opt_u);

        // 18 names in the same order as the 18 multipliers; adding a unit needs a matching entry
        // in both arrays.
        unitNames = new String[]{
                getString(R.string.input_datarate_bps),
                getString(R.string.input_datarate_byps),
                getString(R.string.input_datarate_kbps),
                getString(R.string.input_datarate_kibps),
                getString(R.string.input_datarate_kbyps),
                getString(R.string.input_datarate_kibyps),
                getString(R.string.input_datarate_mbps),
                getString(R.string.input_datarate_mibps),
                getString(R.string.input_datarate_mbyps),
                getString(R.string.input_datarate_mibyps),
                getString(R.string.input_datarate_gbps),
                getString(R.string.input_datarate_gibps),
                getString(R.string.input_datarate_gbyps),
                getString(R.string.input_datarate_gibyps),
                getString(R.string.input_datarate_tbps),
                getString(R.string.input_datarate_tibps),
                getString(R.string.input_datarate_tbyps),
                getString(R.string.input_datarate_tibyps)
        };

        ArrayAdapter<String> unitNamesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                unitNames);
        unitNamesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unitSpinner.setAdapter(unitNamesAdapter);

        // Each selection recomputes every row from the text field and saves the position so the
        // screen reopens on the same unit.
        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                updateConversions(1);

                SharedPreferences.Editor editor = prefs.edit();
                // commit writes the position synchronously each time a unit is picked.
                editor.putInt("datarate", position);
                editor.commit();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        // Restores the saved unit; 0 is used when nothing has been saved yet.
        unitSpinner.setSelection(prefs.getInt("datarate", 0));

        valueInput = findViewById(R.id.txt_v);
        valueInput.addTextChangedListener(new TextWatcher() {

            // Recomputes on every edit; blank input and a lone "." are not parsed and give 0.0.
            public void afterTextChanged(Editable s) {

                inputValue = 0.0;

                // A lone "." is skipped so typing a decimal does not begin with an error. Other
                // partial input, such as "-", counts as 0 as well.
                if (s.toString().length() > 0 && !s.toString().equals(".")) {
                    try {
                        inputValue = Double.parseDouble(valueInput.getText().toString());
                    } catch (NumberFormatException e1) {
                        inputValue = 0.0;
                    }
                }

                // Passes 0 so updateConversions uses the value parsed here instead of reading the
                // field again.
                updateConversions(0);
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });

        // This last call in onCreate makes sure inputValue is set and the result rows exist once
        // the layout and adapter are ready.
        updateConversions(1);
    }

    /**
     * Sets the star icon from the same "fav_list_debug" list that the toggle below edits, matching
     * on the class name "DataRate".
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_favorite, menu);

        SharedPreferences sp_favorites = getSharedPreferences("favorites", MODE_PRIVATE);

        String fav_string = sp_favorites.getString("fav_list_debug", null);

        String calcName = DataRate.class.getSimpleName();

        if (fav_string != null) {
            String[] splits = fav_string.split("\n");
            List<String> fav_list = Arrays.asList(splits);

            if (fav_list.contains(calcName)) {
                menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
            } else {
                menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);
            }
        }

        return true;
    }

    /**
     * Adds or removes "DataRate" in the newline-separated favourites string, updates the icon and
     * toast, and stores null when the list becomes empty.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_fav) {
            // Change the fav value
            SharedPreferences sp_favorites = getSharedPreferences("favorites", MODE_PRIVATE);

            String fav_string = sp_favorites.getString("fav_list_debug", null);
            String calcName = DataRate.class.getSimpleName();

            if (fav_string != null) {
                String[] splits = fav_string.split("\n");

                List<String> fav_list = Arrays.asList(splits);

                if (fav_list.contains(calcName)) {
                    // Remove the calcid from fav_string
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < splits.length; i++) {
                        if (!splits[i].equals(calcName)) {
                            sb.append(splits[i]).append("\n");
                        }
                    }
                    fav_string = sb.toString();
                    // Show toast
                    Toast.makeText(getApplicationContext(), getString(R.string.remove_fav),
                            Toast.LENGTH_SHORT).show();
                    // Change icon
                    item.setIcon(R.drawable.baseline_star_border_white_24);

                } else {
                    // Add the calcid to fav_string
                    fav_string += "\n" + calcName;
                    // Show toast
                    Toast.makeText(getApplicationContext(), getString(R.string.add_fav),
                            Toast.LENGTH_SHORT).show();
                    // Change icon
                    item.setIcon(R.drawable.baseline_star_white_24);
                }
            } else {
                fav_string = calcName;
                // Show toast
                Toast.makeText(getApplicationContext(), getString(R.string.add_fav),
                        Toast.LENGTH_SHORT).show();
                // Change icon
                item.setIcon(R.drawable.baseline_star_white_24);
            }

            // The trim removes the trailing "\n" left by a removal; an empty result is stored as
            // null, which removes the key.
            if (!fav_string.equals("")) {
                fav_string = fav_string.trim();
            } else {
                fav_string = null;
            }

            SharedPreferences.Editor editor_favorites = sp_favorites.edit();
            editor_favorites.putString("fav_list_debug", fav_string);
            editor_favorites.commit();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The ad is hidden while the stored "noad_until" time in milliseconds lies in the future and
     * shown when it has passed or was never set.
     */
    @Override
    public void onResume() {
        // Hide the ad while the no-ads period is still running
        SharedPreferences sp = getSharedPreferences("saved_data", 0);
        long noad_until = sp.getLong("noad_until", 0);

        if (noad_until != 0) {
            long now = System.currentTimeMillis();
            // An expiry 30 minutes ahead gives 0.5 hours, which hides the ad.
            double hours = (double) (noad_until - now) / (1000 * 60 * 60);

            if (hours < 0.0) {
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.adView).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }

        // After the ad visibility is set, the view is logged to Answers under the content name
        // "data rate".
        super.onResume();
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("data rate"));
    }
}
