/*
 * Converts a flow-rate value typed into one field from the unit chosen in a spinner into every
 * unit in the list, showing one result row per unit. onCreate picks a number formatter from the
 * "format" preference, fills the spinner, restores the last chosen unit and attaches a text
 * watcher. Both the spinner listener and the watcher end in updateResults, and they share the
 * parsed number through the value field. The options menu adds or removes this screen's class name
 * in a newline-separated favorites list. onResume hides the ad banner while a stored no-ads
 * deadline is still in the future.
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
import java.util.List;
import java.util.Locale;

public class VolumeFlow extends AppCompatActivity {
    EditText valueInput;
    TextView resultView;
    Spinner unitSpinner;
    /**
     * Last parsed input, in the unit selected in the spinner; written by the text watcher and by
     * updateResults(1), read by every conversion.
     */
    Double value;
    SharedPreferences prefs;
    NumberFormatter formatter;
    /**
     * Display names in the same order as the conversion factors and the spinner entries; its
     * length bounds the result loop, so the two arrays must stay aligned.
     */
    String[] unitNames;

    /**
     * Recomputes every result row. Pass 1 to re-read and parse the input field first; any other
     * value reuses value as the watcher left it. Empty text, or text that fails to parse, becomes
     * 0.
     */
    public void updateResults(int updateValue) {
        // Each factor is the size of one unit expressed in the unit at index 0, whose factor is 1,
        // listed in spinner order; every conversion goes through that base unit.
        double[] conversionFactors = {1,
                1/60d,
                1/3600d,
                1/86400d,
                0.0004719474432,
                0.028316846592,
                2.731177333e-07,
                1.6387064e-05,
                5.261678240740741e-08,
                1.2628027777777779e-06,
                7.576816666666667e-05,
                4.381263638888889e-08,
                1.0515032733333334e-06,
                6.30901964e-05,
                1.1574074074074076e-08,
                2.777777777777778e-07,
                1.6666666666666667e-05,
                0.001
        };

        int selectKey;
        double eachValue;

        // The spinner listener and onCreate pass 1 because they have not parsed the field
        // themselves.
        if (updateValue == 1) {
            valueInput = findViewById(R.id.txt_v);
            if (valueInput.getText().toString().length() > 0) {
                try {
                    value = Double.parseDouble(valueInput.getText().toString());
                } catch (NumberFormatException e) {value = 0.0d;}
            } else {value = 0.0d;}
        }

        //tampilin konversinya di textview
        unitSpinner = findViewById(R.id.opt_u);
        // The spinner position doubles as the index into conversionFactors for the source unit.
        selectKey = unitSpinner.getSelectedItemPosition();

        LinearLayout parentLayout = findViewById(R.id.linearLayout);
        for (int i = 0; i < unitNames.length; i++) {
            // Example: input 120 with the second unit selected (factor 1/60) and i = 0 gives 120 *
            // (1/60) / 1 = 2; multiplying gives the amount in the base unit, and dividing gives it
            // in unit i.
            eachValue = value * conversionFactors[selectKey] / conversionFactors[i];
            // Rows are found by the id i + 1, so result ids follow unit order starting at 1.
            resultView = findViewById(i + 1);

            // Update the existing row for this unit, or create it when it is not there yet
            if (resultView != null) {
                resultView.setText(formatter.format(eachValue));
            }
            else {
                LinearLayout linearLayout = ResultRowFactory.createRow(this.getApplicationContext(), i, unitNames[i]
                        , formatter.format(eachValue));
                parentLayout.addView(linearLayout);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferenceManager = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored format code defaults to "0" when nothing is saved.
        String format = preferenceManager.getString("format", "0");

        // Declare what number format
        int formatIndex = -1;
        // A code other than "0", "1" or "2" leaves formatIndex at -1, which matches no case below.
        switch (format) {
            case "0" : {
                formatIndex = 0;
                break;
            }
            case "1": {
                formatIndex = 1;
                break;
            }
            case "2": {
                formatIndex = 2;
                break;
            }
        }
        switch(formatIndex) {
            case 0:
                formatter = new NumberFormatter();
                break;
            case 1:
                // Code "1" formats with the English-India locale, code "2" with the US locale, and
                // code "0" uses the formatter's no-argument constructor.
                formatter = new NumberFormatter(new Locale("en","in"));
                break;
            case 2:
                formatter = new NumberFormatter(Locale.US);
        }

        //restore converter preferences
        prefs = getSharedPreferences("convPref", Context.MODE_PRIVATE);

        // The layout must be set before any findViewById call; the ad view, spinner, input field
        // and result container all come from it.
        setContentView(R.layout.activity_unit_converter);
        AdView mAdView = findViewById(R.id.adView);
        AdRequest.Builder adRequest = new AdRequest.Builder();
        adRequest.setContentUrl("http://units.example/volume-flow-converter/");
        mAdView.loadAd(adRequest.build());

        // Starts crash reporting before the rest of the screen is wired.
        Fabric.with(this, new Crashlytics());

        //spinner
        Spinner m_unitSpinner = findViewById(R.id.opt_u);
        unitNames  = new String[]{
                getString(R.string.input_flow_m3ps),
                getString(R.string.input_flow_m3pmin),
                getString(R.string.input_flow_m3ph),
                getString(R.string.input_flow_m3pd),
                getString(R.string.input_flow_ft3pmin),
                getString(R.string.input_flow_ft3ps),
                getString(R.string.input_flow_in3pmin),
                getString(R.string.input_flow_in3ps),
                getString(R.string.input_flow_gukpd),
                getString(R.string.input_flow_gukph),
                getString(R.string.input_flow_gukpmin),
                getString(R.string.input_flow_guspd),
                getString(R.string.input_flow_gusph),
                getString(R.string.input_flow_guspmin),
                getString(R.string.input_flow_lpd),
                getString(R.string.input_flow_lph),
                getString((R.string.input_flow_lpmin)),
                getString(R.string.input_flow_lps)
        };
        // The adapter shows unitNames in order, so a spinner position maps directly to a
        // conversion factor index.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout
                .simple_spinner_item, unitNames);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_unitSpinner.setAdapter(spinnerArrayAdapter);
        // Each selection re-reads the field, because only the unit changed, and then stores the
        // position; commit writes it synchronously.
        m_unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                // Recalculate on dropdown change
                updateResults(1);
                // save dropdown position
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("volumeflow", position);
                editor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
                // Nothing to do
            }
        });
        // Load saved dropdown position
        m_unitSpinner.setSelection(prefs.getInt("volumeflow", 0));

        //field
        valueInput = findViewById(R.id.txt_v);
        // Only afterTextChanged does work; the other two callbacks are required by the interface.
        valueInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Blank input, a lone "." and other partial input such as "-" all count as zero.
                value =  0.0;
                if (s.toString().length() > 0) {
                    // A lone "." is skipped here rather than left to the catch; either way value
                    // stays 0.
                    if (!s.toString().equals(".")) {
                        try {
                            value = Double.parseDouble(valueInput.getText().toString());
                        } catch (NumberFormatException e) {value = 0.0d;}
                    }
                }
                // Passes 0 because value was just parsed from this text, so updateResults need not
                // read the field again.
                updateResults(0);
            }
        });
        //end

        updateResults(1);
    }

    //favorite+ADS
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_favorite, menu);

        //check status favorite
        SharedPreferences favSettings =
                getSharedPreferences("favorites", Context.MODE_PRIVATE);
        // Favorites are class simple names joined by newlines; null means nothing has been saved.
        String listFavorites = favSettings.getString("fav_list_debug", null);

        String classname = VolumeFlow.class.getSimpleName();
        if (listFavorites != null) {
            List<String> str_list = Arrays.asList(listFavorites.split("\n"));
            // When no list is stored, the star keeps whatever icon the menu resource gives it.
            if (str_list.contains(classname)) {
                menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
            } else {
                menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);
            }
        }
        //end

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        //start favorite
        if (id == R.id.action_fav) {
            SharedPreferences favSettings =
                    getSharedPreferences("favorites", Context.MODE_PRIVATE);
            String listFavorites = favSettings.getString("fav_list_debug", null);
            String classname = VolumeFlow.class.getSimpleName();
            if (listFavorites != null) {
                String[] string_array = listFavorites.split("\n");
                List<String> str_list = Arrays.asList(string_array);
                // When present, the list is rebuilt without this name; each kept entry gets a
                // trailing newline that the trim below removes.
                if (str_list.contains(classname)) {
                    String strnew = "";
                    for (int i = 0; i < string_array.length; i++) {
                        if (!string_array[i].equals(classname)) {
                            strnew += string_array[i] + "\n";
                        }
                    }
                    listFavorites = strnew;
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.remove_fav),
                            Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);
                } else {
                    // Appending to a stored list always puts a newline before the name; when the
                    // list is missing, the name becomes the whole list.
                    listFavorites += "\n" + classname;
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.add_fav),
                            Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }
            } else {
                //masih kosong
                listFavorites = classname;
                Toast.makeText(getApplicationContext(),
                        getString(R.string.add_fav),
                        Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_white_24);
            }
            // Example: removing "VolumeFlow" from "Weight\nVolumeFlow" leaves "Weight\n", trimmed
            // to "Weight"; removing the only entry leaves "", which becomes null.
            if (!listFavorites.equals("")) {
                listFavorites = listFavorites.trim();
            } else {
                listFavorites = null;
            }
            SharedPreferences.Editor editor = favSettings.edit();
            // Per the SharedPreferences contract, putting null removes the key, so an empty list
            // reads back as null next time.
            editor.putString("fav_list_debug", listFavorites);
            editor.commit();

            return true;
        }
        //end favorite

        return super.onOptionsItemSelected(item);
    }
    //end Adding favorite

    @Override
    public void onResume(){
        SharedPreferences settings = getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        // "noad_until" is a wall-clock time in milliseconds; 0 means no ad-free period was ever
        // stored.
        long prefAds = (long) settings.getLong("noad_until", 0);
        if (prefAds != 0) {
            // Hours left until the deadline; a negative result means it has already passed, so the
            // banner is shown again.
            double diffTimeHours =
                    ((double) (prefAds - System.currentTimeMillis())/(1000.0*60.0*60.0));
            if (diffTimeHours < 0) {
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.adView).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }

        super.onResume();
        // Logs a view of this screen each time it resumes, not only on creation.
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("volume flow"));
    }
}
