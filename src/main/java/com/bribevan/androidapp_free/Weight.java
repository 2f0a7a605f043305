/*
 * Converts a weight typed in the unit chosen in a spinner into every listed unit, with one result
 * row per unit. One unit, stones plus pounds, takes input from two fields and is shown as a
 * whole-stone count and a rounded pound count. onCreate picks a number formatter from the "format"
 * preference, fills the spinner, restores the last chosen unit and attaches watchers to the single
 * field and to both stone and pound fields. Each watcher stores the parsed amount in the shared
 * value field and calls updateResults(0). The spinner listener switches which input group is
 * visible and calls updateResults(1) so the visible fields are re-read. Favorites toggling and the
 * no-ads deadline check in onResume work the same way as on the other converter screens.
 */
package com.bribevan.androidapp_free;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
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

public class Weight extends AppCompatActivity {
    EditText valueInput;
    EditText stonesInput;
    EditText poundsInput;
    TextView resultView;
    Spinner unitSpinner;
    /**
     * Last parsed input, in the selected unit; for the stones-and-pounds unit it holds a
     * fractional stone count.
     */
    Double value;
    SharedPreferences prefs;
    NumberFormatter formatter;
    /**
     * Display names in the same order as the conversion factors and the spinner; index 2 is the
     * combined stones-and-pounds unit.
     */
    String[] unitNames;

    /**
     * Recomputes every result row. Pass 1 to re-read the input fields that match the selected
     * unit; any other value reuses value as a watcher left it. Empty or unparseable text counts as
     * 0.
     */
    public void updateResults(int updateValue) {
        // Each factor is one unit expressed in the unit at index 0 (factor 1). Indices 2 and 9
        // share the same factor because the combined unit is converted as plain stones.
        double[] conversionFactors = {1,
                0.45359237d,
                6.35029318d,
                1E-9,
                1E-6,
                0.0002,
                64.79891E-6,
                0.001,
                0.0283495231250d,
                6.35029318d,
                14.5939029d,
                907.18474d,
                1000,
                1016.0469088d
        };

        int selectKey;
        double eachValue;

        //tampilin konversinya di textview
        unitSpinner = findViewById(R.id.opt_u);
        // The position is read before parsing because it decides which input fields hold the
        // number.
        selectKey = unitSpinner.getSelectedItemPosition();

        if (updateValue == 1) {
            // stone - pound input uses two fields
            if (selectKey == 2) {
                stonesInput = findViewById(R.id.txt_v1);
                if (stonesInput.getText().toString().length() > 0) {
                    try {
                        value = Double.parseDouble(stonesInput.getText().toString());
                    } catch (NumberFormatException e) {value = 0.0d;}
                } else {value = 0.0d;}

                poundsInput = findViewById(R.id.txt_v2);
                if (poundsInput.getText().toString().length() > 0) {
                    try {
                        // A pound field that is empty or fails to parse adds nothing, so the
                        // stones part alone is used.
                        value += Double.parseDouble(poundsInput.getText().toString())/14d;
                    } catch (NumberFormatException e) {value += 0.0d;}
                } else {value += 0.0d;}
            } else {
                valueInput = findViewById(R.id.txt_v);
                if (valueInput.getText().toString().length() > 0) {
                    try {
                        value = Double.parseDouble(valueInput.getText().toString());
                    } catch (NumberFormatException e) {value = 0.0d;}
                } else {value = 0.0d;}
            }
        }

        LinearLayout parentLayout = findViewById(R.id.linearLayout);
        for (int i=0; i < unitNames.length; i++) {
            // Example: 1 in the first unit converted to index 2 gives 1 * 1 / 6.35029318, about
            // 0.157 stones.
            eachValue = value * conversionFactors[selectKey] / conversionFactors[i];
            // Rows are found by the id i + 1; when one exists only its text changes, otherwise
            // createRow builds a row for index i and it is appended to the container.
            resultView = findViewById(i + 1);

            // Splits the fractional stone count into whole stones and pounds, rounding the pounds
            // to the nearest whole.
            if (i == 2) {
                // what about negative numbers?
                double eachValueStones = Math.floor(eachValue);
                double eachValuePounds = Math.floor((eachValue - Math.floor(eachValue))*14d);
                double restValuePounds =  (eachValue - Math.floor(eachValue))*14d - Math
                        .floor((eachValue - Math.floor(eachValue))*14d);
                // Example: 10.99 stones gives a fraction of 0.99 * 14 = 13.86, so 13 pounds with
                // 0.86 left; that rounds up to 14, which carries over to show 11 stones and 0
                // pounds.
                if (restValuePounds*100 >= 50d) {
                    eachValuePounds += 1d;
                    if (eachValuePounds >= 14d) {
                        eachValuePounds = 0d;
                        eachValueStones += 1d;
                    }
                }

                // Built as "stones - pounds" with the same formatter as the other rows.
                String formattedValue = formatter.format(eachValueStones) + " -"
                        + " " + formatter.format(eachValuePounds);

                // Update the existing row for this unit, or create it when it is not there yet
                if (resultView != null) {
                    // fromHtml with a mode flag exists from API 24 on; older systems use the
                    // single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        resultView.setText(Html.fromHtml(formattedValue, Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        resultView.setText(Html.fromHtml(formattedValue));
                    }
                } else {
                    // A newly created row gets the plain string; only an existing row is set
                    // through fromHtml.
                    LinearLayout linearLayout = ResultRowFactory.createRow(this.getApplicationContext(), i, unitNames[i]
                            , formattedValue);
                    parentLayout.addView(linearLayout);
                }
            } else {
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

        // The layout must be set before any findViewById call; it holds the ad view, the spinner,
        // both input groups and the result container.
        setContentView(R.layout.activity_unit_converter);
        AdView mAdView = findViewById(R.id.adView);
        AdRequest.Builder adRequest = new AdRequest.Builder();
        adRequest.setContentUrl("http://units.example/weight-converter/");
        mAdView.loadAd(adRequest.build());

        Fabric.with(this, new Crashlytics());

        //spinner
        Spinner m_unitSpinner = findViewById(R.id.opt_u);
        unitNames  = new String[]{
                getString(R.string.input_weight_kg),
                getString(R.string.input_weight_lb),
                getString(R.string.input_weight_st) + " - " + getString(R.string.input_weight_lb),
                getString(R.string.input_weight_mig),
                getString(R.string.input_weight_mg),
                getString(R.string.input_weight_c),
                getString(R.string.input_weight_gr),
                getString(R.string.input_weight_g),
                getString(R.string.input_weight_oz),
                getString(R.string.input_weight_st),
                getString(R.string.input_weight_s),
                getString(R.string.input_weight_tonus),
                getString(R.string.input_weight_tonne),
                getString(R.string.input_weight_tonuk)
        };
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, android.R.layout
                .simple_spinner_item, unitNames);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The adapter shows unitNames in order, so a spinner position maps directly to a
        // conversion factor index.
        m_unitSpinner.setAdapter(spinnerArrayAdapter);
        m_unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                // Switch between single and stone - pound input on dropdown change
                if (position == 2) {
                    findViewById(R.id.unit_single).setVisibility(View.GONE);
                    findViewById(R.id.unit_double).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.unit_double).setVisibility(View.GONE);
                    findViewById(R.id.unit_single).setVisibility(View.VISIBLE);
                }
                updateResults(1);

                // save dropdown position
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("weight", position);
                // commit writes the position synchronously.
                editor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
                // Nothing to do
            }

        });
        // Load saved dropdown position
        m_unitSpinner.setSelection(prefs.getInt("weight", 0));

        //field
        valueInput = findViewById(R.id.txt_v);
        // Used for every unit except stones-and-pounds; it parses only its own field.
        valueInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                value =  0.0;
                if (s.toString().length() > 0) {
                    if (!s.toString().equals(".")) {
                        try {
                            value = Double.parseDouble(valueInput.getText().toString());
                        } catch (NumberFormatException e) {value = 0.0d;}
                    }
                }
                updateResults(0);
            }
        });
        //end -- field

        //field stones
        stonesInput = findViewById(R.id.txt_v1);
        // Editing either field recomputes the full stone count from both, so value never holds
        // only half of the input.
        stonesInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Blank input, "." and other text that does not parse, such as "-", count as zero,
                // here and in the field read below.
                value =  0.0;
                if (s.toString().length() > 0) {
                    // A lone "." is skipped here rather than left to the catch; either way the
                    // stones part stays 0.
                    if (!s.toString().equals(".")) {
                        try {
                            value = Double.parseDouble(stonesInput.getText().toString());
                        } catch (NumberFormatException e) {value = 0.0d;}
                    }
                }
                //add the pounds part as a fraction of a stone
                if (poundsInput.getText().toString().length() > 0) {
                    try {
                        value += Double.parseDouble(poundsInput.getText().toString())/14d;
                    } catch (NumberFormatException e) {value += 0.0d;}
                }
                updateResults(0);
            }
        });
        //end -- field -- stones

        //field pounds
        poundsInput = findViewById(R.id.txt_v2);
        // Mirror of the stones watcher: this field's pounds are divided by 14, then the stones
        // field is added.
        poundsInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                value =  0.0;
                if (s.toString().length() > 0) {
                    if (!s.toString().equals(".")) {
                        try {
                            // Example: 7 pounds gives 0.5 stone; with 10 in the stones field,
                            // value becomes 10.5.
                            value = Double.parseDouble(poundsInput.getText().toString())/14d;
                        } catch (NumberFormatException e) {value = 0.0d;}
                    }
                }
                //add the stones part
                if (stonesInput.getText().toString().length() > 0) {
                    try {
                        value += Double.parseDouble(stonesInput.getText().toString());
                    } catch (NumberFormatException e) {value += 0.0d;}
                }
                // Passes 0 because value already combines both fields.
                updateResults(0);
            }
        });
        //end -- field -- pounds

        updateResults(1);
    }

    //favorite+ADS
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_favorite, menu);

        //check status favorite
        SharedPreferences favSettings = getSharedPreferences("favorites", Context.MODE_PRIVATE);
        // Favorites are class simple names joined by newlines; null means nothing has been saved.
        String listFavorites = favSettings.getString("fav_list_debug", null);

        String classname = Weight.class.getSimpleName();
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
            SharedPreferences favSettings = getSharedPreferences("favorites", Context.MODE_PRIVATE);
            String listFavorites = favSettings.getString("fav_list_debug", null);
            String classname = Weight.class.getSimpleName();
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
            // Example: removing "Weight" from "VolumeFlow\nWeight" leaves "VolumeFlow\n", trimmed
            // to "VolumeFlow"; removing the only entry leaves "", which becomes null.
            if (!listFavorites.equals("")) {
                listFavorites = listFavorites.trim();
            } else {
                listFavorites = null;
            }
            SharedPreferences.Editor editor = favSettings.edit();
            // Per the SharedPreferences contract, putting null removes the key.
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
            // Hours left until the deadline; a negative result means it has passed and the banner
            // is shown again, while exactly zero still hides it.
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
        // Logs a view of this screen each time it resumes.
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("weight conv"));
    }
}
