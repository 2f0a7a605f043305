/*
 * Converts a data-storage amount between eighteen units, from bit to yobibyte, and shows the value
 * in every unit at once. onCreate picks a number formatter from the "format" preference, fills the
 * unit spinner and restores the last unit from "convPref". It then wires the spinner and the text
 * field to convert, which writes one result row per unit into the layout. The field inputValue is
 * shared: the text watcher parses it and then calls convert(0), while convert(1) parses the field
 * itself. The options menu adds or removes this screen in a newline-separated favorites list, and
 * onResume hides the ad while a stored no-ad time is still ahead.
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

import io.fabric.sdk.android.Fabric;

public class DataStorage extends AppCompatActivity {

    EditText inputField;
    TextView resultView;
    SharedPreferences preferences;
    /**
     * Display names indexed in step with the factors array in convert; its length sets how many
     * result rows are written.
     */
    String[] unitNames;
    /**
     * Last parsed amount, in the selected unit. It is boxed, so convert(0) needs it set
     * beforehand, as afterTextChanged and convert(1) both do.
     */
    Double inputValue;
    Spinner unitSpinner;
    /**
     * Chosen in onCreate from the "format" preference and used for every number shown.
     */
    NumberFormatter formatter;

    //Main calculation
    //1: Read the input value from the text field first
    //0: Use the input value already stored
    public void convert(int flag) {
        // Each entry is the number of bits in one unit, in the same order as unitNames and the
        // spinner, so a conversion is value × factors[from] ÷ factors[to]. Decimal units use
        // powers of 10 and binary ones powers of 2.
        double[] factors = {	1.0, //Bit
                8.0, //Byte
                8.0 * 1e3, //Kilobyte
                8.0 * 1024,  //Kibibyte
                8.0 * 1e6, //Megabyte
                8.0 * Math.pow(2, 20), //Mebibyte
                8.0 * 1e9, //Gigabyte
                8.0 * Math.pow(2, 30), //Gibibyte
                8.0 * 1e12, //Terabyte
                8.0 * Math.pow(2, 40), //Tebibyte
                8.0 * 1e15, //Petabyte
                8.0 * Math.pow(2, 50), //Pebibyte
                8.0 * 1e18, //Exabyte
                8.0 * Math.pow(2, 60), //Exbibyte
                8.0 * 1e21, //Zettabyte
                8.0 * Math.pow(2, 70), //Zebibyte
                8.0 * 1e24, //Yottabyte
                8.0 * Math.pow(2, 80), //Yobibyte
        };

        // Empty or unparsable text counts as 0, so the rows show zero instead of failing.
        if(flag == 1) {
            inputField = findViewById(R.id.txt_v);
            if (inputField.getText().toString().length() > 0) {
                try {
                    inputValue = Double.parseDouble(inputField.getText().toString());
                } catch (NumberFormatException e) { inputValue = 0.00; }
            } else inputValue = 0.00;
        }

        unitSpinner = findViewById(R.id.opt_u);
        // The position indexes factors, so the spinner must hold exactly the unitNames entries in
        // that order.
        int selectedUnit = unitSpinner.getSelectedItemPosition();

        double result;
        // Every new row goes into this layout, appended in unit order.
        LinearLayout resultLayout = findViewById(R.id.linearLayout);

        for(int counter = 0; counter<unitNames.length; counter++) {
            // Example: 1 in Kibibyte (index 3, 8192 bits) gives 8192 / 8 = 1024 for Byte and 8192
            // / 8000 = 1.024 for Kilobyte.
            result = inputValue * factors[selectedUnit] / factors[counter];

            // When a view with id counter + 1 exists, its text is updated in place; otherwise a
            // new row for this unit is built and appended to resultLayout.
            resultView = findViewById(counter + 1) ;

            if(resultView != null)
                resultView.setText(formatter.format(result));
            else
                resultLayout.addView(ResultRowFactory.createRow(getApplicationContext(), counter, unitNames[counter], formatter.format(result)));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference is stored as a string. "0" is the default, "1" selects Indian English
        // grouping and "2" US grouping; any other string leaves format at -1, which matches no
        // case below.
        String strformat = sharedPreferences.getString("format", "0");
        int format = -1;

        switch (strformat) {
            case "0":
                format = 0;
                break;
            case "1":
                format = 1;
                break;
            case "2":
                format = 2;
                break;
        }

        switch(format) {
            case 0: formatter = new NumberFormatter(); break;
            case 1: formatter = new NumberFormatter(new Locale("en", "in")); break;
            case 2: formatter = new NumberFormatter(Locale.US); break;
        }

        // Private store for this screen's last chosen unit, read and written under the key
        // "datastorage".
        preferences = getSharedPreferences ("convPref", MODE_PRIVATE);

        setContentView(R.layout.activity_unit_converter);

        // The ad request is built and loaded once here; onResume only toggles the ad's visibility.
        final AdView mAdView = findViewById(R.id.adView);
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        adBuilder.setContentUrl("http://toolsite.example/data-storage-converter/");
        mAdView.loadAd(adBuilder.build());

        Fabric.with(this, new Crashlytics());

        //Get spinner object
        Spinner unitSpinner = findViewById(R.id.opt_u);

        // Must keep the order of the factors array in convert, since a single spinner position
        // indexes both.
        unitNames = new String[]{
                getString(R.string.input_storage_bit),
                getString(R.string.input_storage_byte),
                getString(R.string.input_storage_kbyte),
                getString(R.string.input_storage_kibyte),
                getString(R.string.input_storage_mbyte),
                getString(R.string.input_storage_mibyte),
                getString(R.string.input_storage_gbyte),
                getString(R.string.input_storage_gibyte),
                getString(R.string.input_storage_tbyte),
                getString(R.string.input_storage_tibyte),
                getString(R.string.input_storage_pbyte),
                getString(R.string.input_storage_pibyte),
                getString(R.string.input_storage_ebyte),
                getString(R.string.input_storage_eibyte),
                getString(R.string.input_storage_zbyte),
                getString(R.string.input_storage_zibyte),
                getString(R.string.input_storage_ybyte),
                getString(R.string.input_storage_yibyte)
        };

        //Setup array adapter
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_spinner_item,
                unitNames
        );
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        //Attach adapter to spinner
        unitSpinner.setAdapter(spinnerArrayAdapter);
        // Each selection recomputes from the field's current text and saves the position, so the
        // next launch restores it.
        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                convert(1);

                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("datastorage", pos);
                // commit writes the value before returning.
                editor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
            }
        });

        // Restores the saved unit, defaulting to position 0 (bit).
        unitSpinner.setSelection(preferences.getInt("datastorage", 0));

        inputField = findViewById(R.id.txt_v);
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged (Editable s) {
                inputValue = 0.00;
                // A lone "." and any other text that Double.parseDouble rejects are treated as 0
                // while the user is typing, as in the guarded parse in convert.
                if(s.toString().length() > 0 && !s.toString().equals(".")) {
                    try {
                        inputValue = Double.parseDouble(inputField.getText().toString());
                    } catch (NumberFormatException e) { inputValue = 0.00; }
                }

                // Passing 0 reuses the inputValue parsed just above instead of reading the field
                // again.
                convert(0);
            }

            @Override
            public void beforeTextChanged (CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged (CharSequence s, int start, int before, int count) {}
        });

        // Fills the result rows once at startup from whatever text the field holds.
        convert(1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_favorite, menu);

        //If saved in favorite list, change icon
        String source = getSharedPreferences("favorites", MODE_PRIVATE).getString("fav_list_debug", null);
        // Favorites are stored as newline-separated simple class names under "fav_list_debug", and
        // this screen's entry is its own class name.
        String activityName = DataStorage.class.getSimpleName();
        // With no saved list the icon stays as inflated. The star is taken to be menu item 0.
        if(source!=null) {
            String[] item = source.split("\n");
            if(Arrays.asList(item).contains(activityName)) {
                MenuItem mi = menu.getItem(0);
                mi.setIcon(R.drawable.baseline_star_white_24);
            } else {
                MenuItem mi = menu.getItem(0);
                mi.setIcon(R.drawable.baseline_star_border_white_24);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toggle this activity in the favorite list
        int id = item.getItemId();
        if(id == R.id.action_fav) {
            SharedPreferences sharedPref = getSharedPreferences ("favorites", MODE_PRIVATE);
            String strSavedFav = sharedPref.getString("fav_list_debug", null);
            String activityName = DataStorage.class.getSimpleName();
            // There are three cases: remove the name from an existing list, append it to an
            // existing list, or start a new list holding only this name.
            if(strSavedFav!=null) {
                String[] item_text = strSavedFav.split("\n");
                if (Arrays.asList(item_text).contains(activityName)) { //If already in fav, remove
                    String butFav = "";
                    for (int i = 0; i < item_text.length; i++) {
                        // Rebuilds the list without this name, with a newline after each entry;
                        // for example "A\nDataStorage\nB" becomes "A\nB\n" before the trim below.
                        if (!item_text[i].equals(activityName)) { butFav += (item_text[i] + "\n"); }
                    }

                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.remove_fav), Toast.LENGTH_SHORT);
                    toast.show();

                    item.setIcon(R.drawable.baseline_star_border_white_24);

                    strSavedFav = butFav;
                } else { //If not
                    // Appends the name as a new last line.
                    strSavedFav += ("\n" + activityName);

                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT);
                    toast.show();

                    item.setIcon(R.drawable.baseline_star_white_24);
                }
            } else {
                strSavedFav = activityName;

                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT);
                toast.show();

                item.setIcon(R.drawable.baseline_star_white_24);
            }

            // The trim drops the trailing newline that removal leaves. An emptied list becomes
            // null, and putString with null removes the key, so the next read finds no list.
            if (!strSavedFav.equals("")) {
                strSavedFav = strSavedFav.trim();
            } else strSavedFav = null;

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("fav_list_debug", strSavedFav);
            editor.commit();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        SharedPreferences sharedPref = getSharedPreferences("saved_data", MODE_PRIVATE);
        // noad_until is a time in epoch milliseconds; the default 0 means none was stored, and
        // then the ad shows.
        if(sharedPref.getLong("noad_until", 0) != 0) { //Not 1970
            // A negative difference means the time has passed, so the ad shows again, while zero
            // or any time still ahead hides it. Dividing by an hour's milliseconds leaves the sign
            // unchanged.
            if(((double)(sharedPref.getLong("noad_until", 0) - System.currentTimeMillis()) / (double)(1000*60*60)) < 0) findViewById(R.id.adView).setVisibility(View.VISIBLE);
            else findViewById(R.id.adView).setVisibility(View.GONE);
        } else {
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }

        super.onResume();
        // Logs a view of this screen to Answers on every resume.
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("data storage"));
    }
}
