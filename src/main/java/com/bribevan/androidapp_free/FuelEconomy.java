/*
 * Converts one fuel-economy figure into all five supported units at once and lists each result in
 * its own row under the input. updateResults does the work: it turns the entered value and the
 * selected unit into km per litre or litres per 100 km, then into each listed unit, updating a row
 * if its view exists and creating it otherwise. onCreate wires the unit spinner, whose choice is
 * remembered in shared preferences, and a text watcher so that both a unit change and every edit
 * re-run the conversion. The favourites menu and the ad visibility in onResume follow the same
 * shared-preference scheme as the other tool screens.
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
import java.util.Locale;

public class FuelEconomy extends AppCompatActivity {
    NumberFormatter formatter;
    Spinner unitSpinner;
    EditText valueInput;
    /**
     * Display names in spinner order; their count sets how many result rows updateResults
     * produces.
     */
    String[] unitNames;

    TextView resultView;
    /**
     * Last parsed input; updateResults reads it and, when passed 1, refreshes it from the text
     * field first.
     */
    Double inputValue;

    SharedPreferences prefs;

    /**
     * changeForm 1 re-reads and parses the text field, falling back to 0 on empty or bad text; any
     * other value reuses inputValue as already set by the text watcher.
     */
    public void updateResults(int changeForm) {
        // conversion factor of each unit
        final double _KPL_TO_KPL = 1;
        final double _KPL_TO_G100M = 42.51437074302721;
        final double _MPG_TO_KPL = 0.425143707430272;
        final double _MPGUK_TO_KPL = 0.3540061899346471;
        final double _KPL_TO_L100KM = 100;

        // Indexes 0 to 2 are distance-per-volume factors to km/L; indexes 3 and 4 are
        // volume-per-distance factors paired with km/L, and the order matches unitNames.
        double[] unitVal = {_KPL_TO_KPL, _MPG_TO_KPL, _MPGUK_TO_KPL,
                _KPL_TO_L100KM, _KPL_TO_G100M};

        if (changeForm == 1) {

            valueInput = findViewById(R.id.txt_v);

            if (valueInput.getText().toString().length() > 0) {
                try {
                    inputValue = Double.parseDouble(valueInput.getText().toString());
                } catch (NumberFormatException nfe) {
                    inputValue = 0.0;
                }
            } else {
                inputValue = 0.0;
            }
        }

        double valueRaw;

        unitSpinner = findViewById(R.id.opt_u);
        final int unitSelected = unitSpinner.getSelectedItemPosition();

        LinearLayout linearLayout = findViewById(R.id.linearLayout);

        // Each target unit is computed directly from the selected one by scaling through km/L,
        // inverting when the two sit on opposite sides of index 3.
        for (int i = 0; i < unitNames.length; ++i) {

            // the first three units are distance per volume, the others volume per distance
            if (unitSelected < 3) {
                if (i < 3) {
                    // Example: 20 mpg US (index 1) to mpg UK gives 20 × 0.4251 / 0.3540 ≈ 24.02,
                    // while index 3 gives 100 / (20 × 0.4251) ≈ 11.76 L/100 km; an input of 0
                    // makes the inverted units infinite.
                    valueRaw = (inputValue * unitVal[unitSelected]) / unitVal[i];
                } else {
                    valueRaw = unitVal[i] / (inputValue * unitVal[unitSelected]);
                }
            } else {
                if (i < 3) {
                    // Example: 10 L/100 km (index 3) gives 100 / (10 × 1) = 10 km/L, and 100 / (10
                    // × 0.4251) ≈ 23.52 mpg US.
                    valueRaw = unitVal[unitSelected] / (inputValue * unitVal[i]);
                } else {
                    // Between the two volume-per-distance units only scaling is needed, for
                    // example 10 L/100 km gives (10 / 100) × 42.51 ≈ 4.25.
                    valueRaw = (inputValue / unitVal[unitSelected]) * unitVal[i];
                }
            }

            // Rows are found by id i + 1; when no such view exists, a new row is appended to the
            // layout instead of updating one.
            resultView = findViewById(i + 1);
            if (resultView != null) {
                resultView.setText(formatter.format(valueRaw));
            } else {
                linearLayout.addView(ResultRowFactory.createRow(getApplicationContext(), i, unitNames[i], formatter.format(valueRaw)));
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String pref = settings.getString("format", "0");
        switch (pref) {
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

        // Holds the last selected unit under "fueleconomy" so the screen reopens on it.
        prefs = getSharedPreferences("convPref", Context.MODE_PRIVATE);

        setContentView(R.layout.activity_unit_converter);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().setContentUrl("http://tools.example/fuel-economy-converter/").build();
        mAdView.loadAd(adRequest);

        Fabric.with(this, new Crashlytics());

        final Spinner spinner = findViewById(R.id.opt_u);
        this.unitNames = new String[]{getString(R.string.input_mileage_kpl),
                getString(R.string.input_mileage_mpgus),
                getString(R.string.input_mileage_mpguk),
                getString(R.string.input_mileage_lp100km),
                getString(R.string.input_mileage_gp100m)};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, this.unitNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // A selection re-runs the conversion with a fresh read of the field, then saves the
        // position.
        spinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        updateResults(1);
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putInt("fueleconomy", position);
                        edit.commit();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

        // Restores the saved unit; unitNames and formatter are already set above, which
        // updateResults needs when the listener fires.
        spinner.setSelection(prefs.getInt("fueleconomy", 0));

        valueInput = findViewById(R.id.txt_v);

        valueInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                inputValue = 0.0;

                // An empty field or a lone "." counts as 0 rather than being parsed.
                if ((editable.toString().length() > 0) && (!editable.toString().equals("."))) {
                    inputValue = Double.parseDouble(valueInput.getText().toString());
                }

                // Passes 0 because inputValue was just set from the edited text.
                updateResults(0);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
        });

        // Produces the first set of rows before the user types anything.
        updateResults(1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_favorite, menu);
        // Same newline-separated favourites string as the other tool screens, keyed by this
        // class's simple name.
        String favorites = getSharedPreferences("favorites", Context.MODE_PRIVATE).getString("fav_list_debug", null);
        String theClass = FuelEconomy.class.getSimpleName();
        if (favorites != null && Arrays.asList(favorites.split("\n")).contains(theClass)) {
            menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
        } else {
            if (favorites != null) {
                menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_fav) {
            String favorites;

            String newFav = "";

            SharedPreferences sharedPref = getSharedPreferences("favorites", Context.MODE_PRIVATE);

            favorites = sharedPref.getString("fav_list_debug", null);

            String theClass = FuelEconomy.class.getSimpleName();

            // Removing keeps every other name in order; adding appends this one after the existing
            // list.
            if (favorites != null) {
                String[] favList = favorites.split("\n");
                if (Arrays.asList(favList).contains(theClass)) {
                    for (int i = 0; i < favList.length; i++) {
                        if (!favList[i].equals(theClass)) {
                            newFav += favList[i] + "\n";
                        }
                    }

                    Toast.makeText(getApplicationContext(), getString(R.string.remove_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);
                } else {
                    newFav = favorites + "\n" + theClass;

                    Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }

            } else {
                newFav = theClass;

                Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_white_24);
            }

            // Trimming strips the trailing newline; an empty result is stored as null so the key
            // is removed.
            if (!newFav.equals("")) {
                newFav = newFav.trim();
            } else {
                newFav = null;
            }

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("fav_list_debug", newFav);
            editor.commit();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        SharedPreferences prefs = getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        // Restore preferences
        long noAdUntil = prefs.getLong("noad_until", 0); // milliseconds

        // Ads stay hidden until the saved millisecond deadline has passed; no deadline shows them.
        if (noAdUntil != 0) {
            if ((noAdUntil - System.currentTimeMillis()) / (1000.0 * 60 * 60) < 0) {
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.adView).setVisibility(View.GONE);
            }

        } else {
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }

        super.onResume();

        // Logs this screen as a content view in the analytics library on each resume.
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("fuel conv"));
    }
}
