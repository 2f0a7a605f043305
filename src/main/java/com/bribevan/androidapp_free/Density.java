/*
 * Converts a density value typed in one unit into thirteen units and lists every result. onCreate
 * picks the number format, builds the unit spinner, restores the last chosen unit and attaches
 * listeners. The text watcher parses the input itself and calls convertAll(0). The spinner
 * listener calls convertAll(1), so the value is re-read from the field, and then saves the unit
 * position. convertAll goes through kg/m3: it scales the input by the selected unit's factor and
 * divides by each target unit's factor.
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

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import io.fabric.sdk.android.Fabric;

public class Density extends AppCompatActivity {

    EditText valueInput;
    Spinner unitSpinner;
    TextView resultView;
    /**
     * Formatter chosen from the format preference in onCreate; every result value goes through it.
     */
    NumberFormatter nf;
    /**
     * Display names in the same order as the factor array in convertAll; the length of this array
     * sets how many result rows are filled or built.
     */
    String[] unitNames;
    /**
     * Preferences file that keeps the last chosen unit position under the key "density".
     */
    SharedPreferences prefs;
    /**
     * Last parsed input value, shared between the text watcher and convertAll(0).
     */
    Double inputValue;

    public Density() {
        super();
    }

    /**
     * A setInputValue of 1 re-parses the field, with empty or invalid text giving 0; any other
     * value reuses inputValue as the text watcher set it.
     */
    public void convertAll(int setInputValue) {
        //value of one unit in kg/m3, for each unit
        double[] conversionValues;
        // Each factor sits at the same index as its name in unitNames, so a new unit needs its
        // name and its factor at the same position.
        conversionValues = new double[]{1000, 1, 1000, 1.001153961, 1729.994044, 6.236023291, 7.489151707, 16.01846337, 27679.90471, 99.77637266, 119.8264273,515.3788184, 890574.598195};
        if(setInputValue == 1){
            // User pressed spinner key or first time rendering page.  Set input value cell when no keypress
            this.valueInput = this.findViewById(R.id.txt_v);
            if (this.valueInput.getText().toString().length() > 0) {
                try {
                    this.inputValue = Double.parseDouble(this.valueInput.getText().toString());
                } catch (NumberFormatException nfe) {
                    this.inputValue = 0.0;
                }
            } else {
                this.inputValue = 0.0;
            }
        }

        this.unitSpinner = this.findViewById(R.id.opt_u);
        int unit = this.unitSpinner.getSelectedItemPosition();
        // Example: 2 in unit 0 (factor 1000) gives 2000 kg/m3, which shows as 2000 for unit 1
        // (factor 1) and 2 for unit 2 (factor 1000).
        double valueInKgPerM3 = this.inputValue*conversionValues[unit]; //value of input in kg/m3
        double newValue;

        LinearLayout resultLayout = this.findViewById(R.id.linearLayout);

        for (int i = 0; i < unitNames.length; i++) {
            newValue = valueInKgPerM3 / conversionValues[i];
            // Result views are looked up by id i + 1; when none is found, a row for index i is
            // built from the unit name and formatted value and appended to the linear layout.
            this.resultView = this.findViewById(i + 1);
            if(resultView != null){
                this.resultView.setText(this.nf.format(newValue));
            }
            else {
                //no result view exists
                View resultRow = ResultRowFactory.createRow(
                        this.getApplicationContext(),
                        i,
                        unitNames[i],
                        this.nf.format(newValue)
                );
                resultLayout.addView(resultRow);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //determine format from preferences (choice by user)
        String format = PreferenceManager.getDefaultSharedPreferences(this).getString("format", "0");

        // Maps the stored format choice: "0" device default, "1" English-India, "2" US; nf must be
        // set here before the first convertAll call formats anything.
        switch (format){
            case "0":
                this.nf = new NumberFormatter();
                break;
            case "1":
                this.nf = new NumberFormatter(new Locale("en", "in"));
                break;
            case "2":
                this.nf = new NumberFormatter(Locale.US);
                break;
            default: break;
        }
        //get stored "preference" (some object that stores key-value pair)
        this.prefs = this.getSharedPreferences("convPref", MODE_PRIVATE);

        // The layout has to be set before any findViewById call below, including the spinner and
        // the result layout used by convertAll.
        this.setContentView(R.layout.activity_unit_converter);
        // adding AdView to this page
        AdView mAdView = this.findViewById(R.id.adView);
        AdRequest.Builder adRequest = new AdRequest.Builder();
        adRequest.setContentUrl("http://toolsite.example/density-converter/");
        mAdView.loadAd(adRequest.build());

        Fabric.with(this, new Crashlytics());

        // Build up spinner of unit names
        Spinner spinnerUnit = this.findViewById(R.id.opt_u);
        // unitNames is assigned before the first convertAll call, which loops over it.
        unitNames = new String[]{this.getString(R.string.input_density_gpml),
                this.getString(R.string.input_density_kgpm3),
                this.getString(R.string.input_density_kgpl),
                this.getString(R.string.input_density_ozpft3),
                this.getString(R.string.input_density_ozpin3),
                this.getString(R.string.input_density_ozpguk),
                this.getString(R.string.input_density_ozpgus),
                this.getString(R.string.input_density_lbpft3),
                this.getString(R.string.input_density_lbpin3),
                this.getString(R.string.input_density_lbpguk),
                this.getString(R.string.input_density_lbpgus),
                this.getString(R.string.input_density_spft3),
                this.getString(R.string.input_density_spin3)
        };
        ArrayAdapter<String> adapterUnits = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, unitNames);
        adapterUnits.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerUnit.setAdapter(adapterUnits);

        spinnerUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // A unit change does not go through the text watcher, so the value is re-read from
                // the field before converting.
                Density.this.convertAll(1);

                // remember the chosen unit
                SharedPreferences.Editor editor = Density.this.prefs.edit();
                // Stores the position, not the name, so the restore below depends on the unit
                // order staying the same.
                editor.putInt("density", pos);
                editor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //display spinners as pref
        spinnerUnit.setSelection(this.prefs.getInt("density", 0));

        // The watcher is attached after the saved unit has been selected, so it only reacts to
        // text the user types.
        this.valueInput = this.findViewById(R.id.txt_v);
        this.valueInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text and a lone "." both count as 0, so starting a number with a decimal
                // point does not reach Double.parseDouble.
                Density.this.inputValue = 0.0;
                if (s.toString().length() > 0) {
                    if (!s.toString().equals(".")) {
                        // string is not just a dot
                        Density.this.inputValue = Double.parseDouble(Density.this.valueInput.getText().toString());
                    }
                }
                // Passes 0 because inputValue was just set here, so convertAll skips re-reading
                // the field.
                Density.this.convertAll(0);
            }
        });
        // Initial rendering of all results
        this.convertAll(1);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.menu_favorite, menu);

        //set fav icon for this page
        SharedPreferences sharedPref = this.getSharedPreferences("favorites", Context.MODE_PRIVATE);
        // Null means no favourites list is stored, and the icon is then left unchanged.
        String favStr = sharedPref.getString("fav_list_debug",null);
        String currentPage = Density.class.getSimpleName();
        if(favStr != null){
            String[] favArr = favStr.split("\n");
            List<String> favList = Arrays.asList(favArr);
            // Exact entry match on this page's simple class name.
            if (favList.contains(currentPage)){
                menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
            }else {
                menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //add current page to shared pref
        if(id == R.id.action_fav){
            SharedPreferences sharedPref = this.getSharedPreferences("favorites", Context.MODE_PRIVATE);
            String favStr = sharedPref.getString("fav_list_debug",null);
            String currentPage = Density.class.getSimpleName();
            if(favStr != null){
                String[] favArr = favStr.split("\n");
                List<String> favList = Arrays.asList(favArr);
                // Rebuilds the list without this page; each kept entry gets a trailing newline
                // that the later trim removes.
                if (favList.contains(currentPage)){
                    //already in fav, need to remove
                    favStr = "";
                    //reconstruct favList
                    for (int i = 0; i < favArr.length;i++){
                        if(!favArr[i].equals(currentPage)){
                            favStr = favStr + favArr[i] + "\n";
                        }
                    }
                    Toast.makeText(getApplicationContext(), this.getString(R.string.remove_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);
                }else {
                    // Appends this page to the existing list, separated by a newline.
                    favStr = favStr + "\n" + currentPage;
                    Toast.makeText(getApplicationContext(), this.getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }
            }else {
                favStr = currentPage;
                Toast.makeText(getApplicationContext(), this.getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_white_24);
            }
            // An empty result is stored as null, which removes the key.
            if(!favStr.equals("")){
                favStr = favStr.trim();
            } else {
                favStr = null;
            }
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("fav_list_debug",favStr);
            editor.commit();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {

        // check for ad-free period
        long noadUntil = this.getSharedPreferences("saved_data", Context.MODE_PRIVATE).getLong("noad_until", 0L);
        // A deadline of 0 means none was ever stored, so the ad stays visible. Otherwise a
        // negative remaining time shows the ad, and a deadline still ahead hides it.
        if (noadUntil != 0L) {
            if ((noadUntil - System.currentTimeMillis()) / 1000.0 / 60 / 60 < 0) {
                this.findViewById(R.id.adView).setVisibility(View.VISIBLE);
            } else {
                this.findViewById(R.id.adView).setVisibility(View.GONE);
            }
        } else {
            this.findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }

        super.onResume();

        // Logs a content view named "density" to Answers.
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("density"));
    }
}
