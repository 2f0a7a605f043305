/*
 * Converts one acceleration value into every unit of a fixed list and shows all the results at
 * once. onCreate picks the number formatter from the default preferences and builds the unit
 * names. It then wires the unit spinner and the input field, and both listeners feed
 * updateResults, which rescales the shared inputValue through a multiplier table. The chosen unit
 * index is saved in the "convPref" file and restored next time. The options menu toggles this
 * screen in a newline-separated favorites list, and onResume hides the ad while a stored no-ad
 * time still lies ahead.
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

public class Acceleration extends AppCompatActivity {

    EditText inputField;
    Spinner unitSpinner;
    TextView resultView;

    /**
     * Last parsed input, shared between both listeners; updateResults(0) relies on the text
     * watcher having already set it.
     */
    Double inputValue;
    /**
     * Unit labels in the same order as convMultiplierTable; spinner positions and result row
     * indices both index into it, so the two must keep the same length and order.
     */
    String[] unitNames;

    NumberFormatter formatter;
    SharedPreferences prefs;

    /**
     * Recomputes every result row. Mode 1 rereads and parses the input field first; any other mode
     * reuses inputValue as the text watcher left it.
     */
    public void updateResults(int mode) {

        // How many units of index 0 each unit equals; index 0 is 1, so it is the common base, and
        // entries line up with unitNames by position.
        double [] convMultiplierTable = {
                1, 0.00042333333333333334, 25.4e-3, 8.466666666666667e-05, 5.08e-3, 30.48e-2,
                0.2777777777777778, 16.666666666666668, 1e3, 44.704e-2, 2682.24e-2, 1609.344,
                0.514444444, 9.80665
        };

        if (mode == 1) {

            inputField = findViewById(R.id.txt_v);

            // Empty or unparsable text gives 0, so every row then shows zero rather than a stale
            // value.
            if (inputField.getText().toString().length() > 0) {
                try {
                    inputValue = Double.parseDouble(inputField.getText().toString());
                } catch (NumberFormatException e) {
                    inputValue = 0.0;
                }
            } else {
                inputValue = 0.0;
            }

        }

        unitSpinner = findViewById(R.id.opt_u);
        // The selected position picks the source multiplier for every row below.
        int selectedIndex = unitSpinner.getSelectedItemPosition();
        double result;

        //Display results
        LinearLayout resultLayout = findViewById(R.id.linearLayout);

        for (int i = 0; i < unitNames.length; i++) {
            // Converts into the base unit, then out to unit i. For example, input 2 with the last
            // unit selected gives 2 × 9.80665 / 1 = 19.6133 for unit 0, and 2 for the selected
            // unit itself because the factors cancel.
            result = inputValue * convMultiplierTable[selectedIndex] / convMultiplierTable[i];
            // A view with id i+1 is updated in place; when none is found, a new row for index i is
            // created and appended to the layout.
            resultView = findViewById(i+1);
            if(resultView != null)
                resultView.setText(formatter.format(result));
            else{
                LinearLayout resultRow = ResultRowFactory.createRow(getApplicationContext(), i, unitNames[i], formatter.format(result));
                resultLayout.addView(resultRow);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The "format" preference selects number grouping: "0" uses the default constructor, "1"
        // an English-India locale and "2" the US locale.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String format = sharedPref.getString("format", "0");

        switch(format)
        {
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

        // Private file holding the last chosen unit, here under the key "acceleration".
        prefs = getSharedPreferences("convPref", MODE_PRIVATE);

        // The layout must be set before any findViewById below.
        setContentView(R.layout.activity_unit_converter);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().setContentUrl("http://unitapp.example/acceleration-converter/").build();
        mAdView.loadAd(adRequest);

        Fabric.with(this, new Crashlytics());

        Spinner spinner = findViewById(R.id.opt_u);

        // Must be filled before the adapter and listener are set, because selection callbacks call
        // updateResults, which loops over this array.
        unitNames = new String[] {
                getString(R.string.input_acceleration_mps2),
                getString(R.string.input_acceleration_ipmps),
                getString(R.string.input_acceleration_ips2),
                getString(R.string.input_acceleration_fphps),
                getString(R.string.input_acceleration_fpmps),
                getString(R.string.input_acceleration_fps2),
                getString(R.string.input_acceleration_kphps),
                getString(R.string.input_acceleration_kpmps),
                getString(R.string.input_acceleration_kps2),
                getString(R.string.input_acceleration_miphps),
                getString(R.string.input_acceleration_mipmps),
                getString(R.string.input_acceleration_mips2),
                getString(R.string.input_acceleration_knps),
                getString(R.string.input_acceleration_g)
        };


        ArrayAdapter<String> adapter = new ArrayAdapter<String> (this, android.R.layout.simple_spinner_item, unitNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedView, int
                    position, long id) {

                // Recomputes with the new source unit, then saves the position synchronously with
                // commit.
                updateResults(1);
                SharedPreferences.Editor e = prefs.edit();
                e.putInt("acceleration", position);
                e.commit();

            }

            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });

        // Restores the last saved unit, defaulting to position 0.
        spinner.setSelection(prefs.getInt("acceleration", 0));

        //Update results on changed input value
        inputField = findViewById(R.id.txt_v);

        inputField.addTextChangedListener (new TextWatcher() {
            public void  afterTextChanged (Editable s) {

                // Empty text, a lone "." or other partial input, such as "-" or "1e", counts as
                // zero.
                inputValue = 0.0;

                if (s.toString().length() > 0 && !s.toString().equals(".")) {
                    try {
                        inputValue = Double.parseDouble(inputField.getText().toString());
                    } catch (NumberFormatException e) {
                        inputValue = 0.0;
                    }
                }

                // Mode 0 keeps the value just parsed instead of reading the field again.
                updateResults(0);

            }

            public void  beforeTextChanged (CharSequence s, int start, int count, int after) {

            }

            public void  onTextChanged (CharSequence s, int start, int before, int count) {

            }
        });

        //Display results
        updateResults(1);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_favorite, menu);

        // Favorites are one string of simple class names separated by newlines, kept in the
        // "favorites" file under "fav_list_debug"; the star is filled when this class is listed,
        // and with no list stored the icon stays as inflated.
        SharedPreferences favStorage = getSharedPreferences("favorites", Context.MODE_PRIVATE);
        String favList = favStorage.getString("fav_list_debug", null);
        String className = Acceleration.class.getSimpleName();

        if(favList != null)
            if(Arrays.asList(favList.split("\n")).contains(className))
                menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
            else
                menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Toggles this class in the favorites string, then updates the star and shows a toast.
        if (item.getItemId() == R.id.action_fav) {

            SharedPreferences favStorage = getSharedPreferences("favorites", Context.MODE_PRIVATE);
            String favList = favStorage.getString("fav_list_debug", null);
            String className = Acceleration.class.getSimpleName();

            if (favList != null) {

                String favListAll[] = favList.split("\n");

                if (Arrays.asList(favListAll).contains(className)) {
                    // Rebuilds the list without this class, each kept name followed by a newline;
                    // "A\nAcceleration\nB" becomes "A\nB\n" before trimming.
                    favList = "";
                    for (int i = 0; i < favListAll.length;  i++) {
                        if (!favListAll[i].equals(className))
                            favList += favListAll[i] + "\n";
                    }

                    Toast.makeText(getApplicationContext(), getString(R.string.remove_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);
                } else {
                    // Appends after a newline, so "Age" becomes "Age\nAcceleration".
                    favList += "\n" + className;
                    Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }

            } else {
                favList = className;
                Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_white_24);
            }

            // Trimming drops the trailing newline left by removal; an empty list is stored as
            // null, which SharedPreferences treats as removing the key, so the next read sees no
            // list.
            if (!favList.equals(""))
                favList = favList.trim();
            else
                favList = null;

            SharedPreferences.Editor e = favStorage.edit();
            e.putString("fav_list_debug", favList);
            e.commit();

            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {

        SharedPreferences sharedPref = getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        // Epoch milliseconds until which ads stay hidden; 0 means none was stored.
        long noAdUntil = sharedPref.getLong("noad_until", 0);

        if (noAdUntil != 0) {
            // Only the sign matters, since dividing by the milliseconds in an hour cannot change
            // it. One hour ahead gives 1.0 and hides the ad, any past time gives a negative value
            // and shows it, and exactly now gives 0 and still hides it.
            if (((double)(noAdUntil - System.currentTimeMillis()) / (1000.0 * 60.0 * 60.0)) < 0) {
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.adView).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }

        super.onResume();

        // Logs a view event on every resume, not only on creation.
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("acceleration"));

    }

}
