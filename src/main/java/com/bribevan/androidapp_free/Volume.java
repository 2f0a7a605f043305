/*
 * Converts a volume entered in one unit into every other listed unit and shows one row per unit.
 * onCreate sets the formatter from the "format" preference, builds the unit names, and wires the
 * spinner and the text field so that both call updateConversions. That method scales the input
 * through cubic metres with a factor array whose order must match unitNames. Each result row is
 * reused if found by id, otherwise created, so the first call builds the rows and later calls only
 * update their text. The favourites menu and the ad timer in onResume behave like the other
 * calculator screens.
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

import java.util.Arrays;
import java.util.Locale;

public class Volume extends AppCompatActivity {
    EditText volumeInput;
    Spinner unitSpinner;
    /**
     * Shared between the text watcher and updateConversions: the watcher sets it before calling
     * with 0, while a call with 1 re-reads it from the text field.
     */
    Double inputValue;
    TextView valueView;
    /**
     * Holds the "convPref" file, where the last selected unit is saved under the key "volume".
     */
    SharedPreferences prefs;
    NumberFormatter formatter;
    /**
     * The order of this array is also the order of the spinner entries, the factor array and the
     * result row ids (index + 1).
     */
    String[] unitNames;


    /**
     * originValue 1 makes the method parse the text field itself, as the spinner listener and
     * onCreate do; 0 trusts inputValue as already set by the text watcher. Each result is the
     * input times the selected unit's factor, divided by the row unit's factor.
     */
    public void updateConversions(int originValue) {
        double resultValue;
        // cubic meters per unit, in the order of unitNames
        double[] conversionFactors =
                {  0.028316846592,
                        0.001,
                        1233.48183754752,
                        102.79015312896,
                        0.16365924,
                        0.119240471196,
                        0.000001,
                        0.000016387064,
                        1,
                        0.764554857984,
                        0.00025,
                        0.0002365882365,
                        0.00454609,
                        0.003785411784,
                        0.000001,
                        0.0000284130625,
                        0.0000295735295625,
                        0.00056826125,
                        0.000473176473,
                        0.0011365225,
                        0.000946352946,
                        0.000015,
                        0.0000177581640625,
                        0.0000147867647825,
                        0.000005,
                        0.00000591938802,
                        0.000004928921595,
                };

        // An empty or unparsable field counts as 0, so every row then shows 0.
        if (originValue == 1) {
            volumeInput = findViewById(R.id.txt_v);
            if (volumeInput.getText().toString().length() > 0) {
                try {
                    inputValue = Double.parseDouble(volumeInput.getText().toString());
                } catch (NumberFormatException nfe) {
                    inputValue = 0D;
                }
            } else {
                inputValue = 0D;
            }
        }

        unitSpinner = findViewById(R.id.opt_u);

        int selectedUnit = unitSpinner.getSelectedItemPosition();

        LinearLayout container = findViewById(R.id.linearLayout);

        // Example: with litres selected (index 1, factor 0.001) and input 2, row 8 (cubic metres,
        // factor 1) gets 2 × 0.001 / 1 = 0.002, and row 0 (factor 0.028316846592) gets about
        // 0.0706.
        for (int i=0; i<unitNames.length; i++) {
            resultValue = (inputValue*conversionFactors[selectedUnit])/conversionFactors[i];
            // Rows are looked up by id i + 1; a later call finds and reuses the row only if the
            // created row carries that id, or else another row is appended.
            valueView = findViewById(i+1);
            if (valueView!=null) {
                //use the existing layout
                valueView.setText(formatter.format(resultValue));
            } else {
                //update the layout
                container.addView(ResultRowFactory.createRow(getApplicationContext(), i, unitNames[i], formatter.format(resultValue)));
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //access the preference for format
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String prefFormat = sharedPref.getString("format", "0");
        switch (prefFormat) {
            case "0":
                formatter = new NumberFormatter();
                break;
            case "1":
                //english india
                formatter = new NumberFormatter(new Locale("en", "in"));
                break;
            case "2":
                //english us
                formatter = new NumberFormatter(Locale.US);
                break;
        }



        // Fetched before the spinner listener is attached, because the listener and setSelection
        // below both use prefs.
        prefs = getSharedPreferences("convPref", MODE_PRIVATE);
        // The layout must be set before any findViewById call below, or those lookups would return
        // null.
        setContentView(R.layout.activity_unit_converter);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.setContentUrl("http://app-home.example/volume-converter/");
        AdRequest adRequest = adRequestBuilder.build();
        mAdView.loadAd(adRequest);

        io.fabric.sdk.android.Fabric.with(this, new Crashlytics());

        unitSpinner = findViewById(R.id.opt_u);

        // These 27 names line up index by index with conversionFactors; adding or reordering a
        // unit means changing both arrays together.
        unitNames = new String[]{
                getString(R.string.input_volume_ft3),
                getString(R.string.input_volume_l),
                getString(R.string.input_volume_acft),
                getString(R.string.input_volume_acin),
                getString(R.string.input_volume_buk),
                getString(R.string.input_volume_bus),
                getString(R.string.input_volume_cm3),
                getString(R.string.input_volume_in3),
                getString(R.string.input_volume_m3),
                getString(R.string.input_volume_yd3),
                getString(R.string.input_volume_cp),
                getString(R.string.input_volume_cpus),
                getString(R.string.input_volume_guk),
                getString(R.string.input_volume_gus),
                getString(R.string.input_volume_ml),
                getString(R.string.input_volume_ozuk),
                getString(R.string.input_volume_ozus),
                getString(R.string.input_volume_ptuk),
                getString(R.string.input_volume_ptus),
                getString(R.string.input_volume_qtuk),
                getString(R.string.input_volume_qtus),
                getString(R.string.input_volume_tbsp),
                getString(R.string.input_volume_tbspuk),
                getString(R.string.input_volume_tbspus),
                getString(R.string.input_volume_tsp),
                getString(R.string.input_volume_tspuk),
                getString(R.string.input_volume_tspus)
        };



        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, unitNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unitSpinner.setAdapter(adapter);
        // Selecting a unit recomputes every row from the current text and saves the position so
        // the next launch opens on the same unit.
        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateConversions(1);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("volume", position);
                editor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Restores the saved unit, defaulting to position 0 (the first unit name) when nothing was
        // saved.
        unitSpinner.setSelection(prefs.getInt("volume",0));

        volumeInput = findViewById(R.id.txt_v);

        volumeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                inputValue = 0D;
                // A lone "." would make Double.parseDouble throw, so it is treated like an empty
                // field and gives 0.
                if (s.toString().length() > 0 && !s.toString().equals(".")) {
                    inputValue = Double.parseDouble(volumeInput.getText().toString());
                }
                // Passes 0 because inputValue was just set here, so updateConversions does not
                // parse the field a second time.
                updateConversions(0);
            }
        });

        // Builds the rows right away from the current text, without waiting for the spinner's
        // selection callback.
        updateConversions(1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_favorite, menu);
        //get the current favorite list from shared pref
        SharedPreferences sharedPref = getSharedPreferences("favorites", MODE_PRIVATE);
        // The favourites list is one string of simple class names separated by newlines; null
        // means no favourites are stored.
        String fav = sharedPref.getString("fav_list_debug", null);
        String currentActivity = this.getClass().getSimpleName();
        if(fav != null) {
            String[] favList = fav.split("\n");
            // The star is filled when "Volume" is in the list; with no list, the menu keeps its
            // inflated icon.
            if (Arrays.asList(favList).contains(currentActivity)) {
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
        if (id == R.id.action_fav) {
            //when clicked, add calculator name to shared sharedPref
            SharedPreferences sharedPref = getSharedPreferences("favorites", MODE_PRIVATE);
            String fav = sharedPref.getString("fav_list_debug", null);
            String cName = this.getClass().getSimpleName();
            if(fav != null) {
                //if activity is already in the fav list, it has already been checked
                //so needs to be removed
                String[] favList = fav.split("\n");
                // Removing rebuilds the list without this name, each kept entry followed by a
                // newline. Example: "Volume\nVinylFlooring" becomes "VinylFlooring\n", trimmed
                // below to "VinylFlooring".
                if (Arrays.asList(favList).contains(cName)) {
                    String favRefined = "";
                    for (int i = 0; i<favList.length; i++) {
                        if (!favList[i].equals(cName)) {
                            favRefined = favRefined + favList[i] + "\n";
                        }
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.remove_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);
                    fav = favRefined;
                } else {
                    // Adding appends with a newline separator; a first entry is stored alone in
                    // the else branch.
                    fav = fav + "\n" + cName;
                    Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }

            } else {
                fav = cName;
                Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_white_24);
            }
            // An empty list is stored as null, which removes the key, so later reads get null
            // rather than an empty string.
            if (!fav.equals("")) {
                fav = fav.trim();
            } else {
                fav = null;
            }

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("fav_list_debug", fav);
            editor.commit();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        //show the ad only if the time is up
        SharedPreferences sharedPref = getSharedPreferences("saved_data", MODE_PRIVATE);
        // "noad_until" is an epoch-millisecond deadline; 0 means none was saved, and the ad stays
        // visible.
        long time = sharedPref.getLong("noad_until", 0);
        if (time!=0) {
            // The difference is in hours; only its sign is used, and a negative value means the
            // no-ad time has passed, so the ad is shown again.
            double timeDiff = (double)(time - System.currentTimeMillis())/3600000;
            if (timeDiff<0) {
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.adView).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }
        super.onResume();
        // Logs a content-view event named "volume conv" each time the screen resumes.
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("volume conv"));

    }

}
