/*
 * Converts a length typed in one unit into eleven units at once, using metres as the common base.
 * The unit spinner picks the input unit and switches between a single value field and a
 * feet-plus-inches pair. Text watchers on those fields parse the entry into the shared baseValue
 * and call updateConversions(0); spinner changes and startup call updateConversions(1), which
 * re-reads the fields itself. The chosen unit is remembered across launches, and the action bar
 * star adds or removes this screen in a newline-separated favourites list. onResume hides the
 * banner ad while a stored no-ad deadline is still in the future.
 */
package com.bribevan.androidapp_free;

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

import java.util.Arrays;
import java.util.Locale;

import io.fabric.sdk.android.Fabric;

public class Length extends AppCompatActivity {

    EditText valueInput;
    EditText feetInchesInput;
    EditText inchesInput;
    Spinner unitSpinner;
    NumberFormatter numberFormatter;
    /**
     * Spinner labels. The index of each entry must match the same index in the to_m table inside
     * updateConversions, and index 1 is the combined feet-and-inches unit.
     */
    String unitNames[];
    TextView resultView;
    /**
     * Entered value in the input unit. For the feet-and-inches unit it holds feet, with the inches
     * added as twelfths. It is set either by the text watchers or by updateConversions(1), and
     * every conversion pass reads it.
     */
    Double baseValue;
    SharedPreferences preferences;


    /**
     * Recomputes every result from baseValue. A flag of 1 first reparses the visible input fields;
     * any other flag uses baseValue as the watchers left it, and empty or unparsable text counts
     * as 0. Each result is baseValue times the input unit's metre factor, divided by the target
     * unit's factor. For example, 2 km gives 2 × 1000 / 0.3048 ≈ 6561.68 ft. The ft-in entry uses
     * the foot factor because baseValue for that unit is in feet.
     */
    public void updateConversions(int flag) {


        //Convert all to base unit (m)
        double to_m[] = {1.0,                   //m
                0.3048,                         //ft-in
                0.3048,                         //ft
                0.001,                          //mm
                0.01,                           //cm
                0.0254,                         //in
                0.9144,                         //yd
                201.168,                        //fur
                1000.0,                         //km
                1609.344,                       //mi
                1852.0                          //N-mi
        };


        //Reading selected input unit
        unitSpinner = findViewById(R.id.opt_u);

        // The spinner position is used both as the index into to_m and to choose which fields to
        // read; position 1 is feet and inches.
        int inputUnit = unitSpinner.getSelectedItemPosition();

        if(flag==1) {    //Read input values from the text fields

            //reading input from single unit edittext
            if(inputUnit != 1) {
                valueInput = findViewById(R.id.txt_v);

                if(valueInput.getText().toString().length()>0) {

                    try {  //Parsing error
                        baseValue = Double.parseDouble(valueInput.getText().toString());
                    }
                    catch (NumberFormatException e) {
                        baseValue = 0.0;
                    }
                }
                else {
                    baseValue = 0.0;
                }
            }

            //reading input from double unit edittext
            else {

                // Feet field of the pair. Its value becomes the whole of baseValue before the
                // inches are added.
                feetInchesInput = findViewById(R.id.txt_v1);

                if(feetInchesInput.getText().toString().length()>0) { //Prevents empty input warning from system
                    try {
                        baseValue = Double.parseDouble(feetInchesInput.getText().toString());
                    }
                    catch (NumberFormatException e) {
                        baseValue = 0.0;
                    }
                }
                else baseValue = 0.0;


                inchesInput = findViewById(R.id.txt_v2);

                if(inchesInput.getText().toString().length()>0) { //Prevents empty input exception

                    try {  //Parsing error
                        // For example, 5 in the feet field and 6 in the inches field give 5 + 6/12
                        // = 5.5 ft.
                        baseValue += (Double.parseDouble(inchesInput.getText().toString()))/12.0; //Convert inches to feet and add
                    }
                    catch (NumberFormatException e) {
                        baseValue += 0.0;
                    }
                }
                else baseValue += 0.0;
            }
        }

        // Container that receives a new row for any unit whose result view is not found.
        LinearLayout resultLayout = findViewById(R.id.linearLayout);



        //Convert base value to m and then convert to all units

        for(int i=0; i<unitNames.length; i++) {

            //First line converts user input to base unit, while the second does the conversion
            double outputValue = (baseValue * to_m[inputUnit]);
            // Dividing by the target factor finishes the conversion. When i equals inputUnit, the
            // two factors cancel and the input comes back unchanged.
            outputValue = outputValue / to_m[i];

            // Result views are looked up by the id i + 1; when none is found, a new row is
            // appended to resultLayout instead.
            resultView = findViewById(i + 1);

            // Index 1 shows whole feet plus inches, with the leftover part of an inch rounded up
            // to the next quarter.
            if (i == 1) { //Feet and inches

                double feet = Math.floor(outputValue);
                // Fraction of a foot left after the whole feet, turned into inches on the next
                // line.
                double frac1 = outputValue - Math.floor(outputValue);
                double inches = frac1 * 12.0;
                double frac2 = inches - Math.floor(inches);
                // frac2 is now the leftover fraction of an inch as a percentage, from 0 to under
                // 100, and it picks the quarter shown below.
                frac2 *= 100;
                String result;
                String inches_text = "";

                // From 75% up, the inch is rounded up to the next whole one with no fraction
                // shown. For example, 11.8 in becomes 12, which the check below carries into one
                // more foot and 0 inches.
                if(frac2>=75) {    //75%
                    inches = Math.floor(inches);
                    inches += 1;

                    if(inches>=12) {
                        feet += 1;
                        inches = 0;
                    }
                }
                else if(frac2>=50) {    //50%
                    // 50% to under 75% rounds up to three quarters above the whole inch.
                    inches = Math.floor(inches);
                    inches_text = " <sup>3</sup>/<sub>4</sub>";
                }
                else if(frac2>=25) {    //25%
                    // 25% to under 50% rounds up to two quarters. For example, 1 m is 3.28084 ft,
                    // leaving 0.28084 × 12 = 3.37008 in; frac2 is about 37, so the result shows 3
                    // feet and 3 2/4 inches.
                    inches = Math.floor(inches);
                    inches_text = " <sup>2</sup>/<sub>4</sub>";
                }
                else { //fraction of inch insignificant
                    // Under 25% rounds up to one quarter. A remainder of 0.01% of an inch or less
                    // is shown as the whole inch with no fraction.
                    inches = Math.floor(inches);
                    if(frac2>0.01)    //Prevent infinite decimal for numbers like 0.3 (i.e.0.2999)
                        inches_text = " <sup>1</sup>/<sub>4</sub>";

                }

                // The quarter fraction is HTML superscript and subscript markup, so this text goes
                // through Html.fromHtml below rather than being set directly.
                result = numberFormatter.format(feet) + " - " + numberFormatter.format(inches) + inches_text;

                if (resultView != null) { //If place holders are present
                    // Html.fromHtml with a mode flag exists from Android N on; older releases use
                    // the one-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        resultView.setText(Html.fromHtml(result, Html.FROM_HTML_MODE_LEGACY));
                    else
                        resultView.setText(Html.fromHtml(result));
                } else {
                    resultLayout.addView(ResultRowFactory.createRow(getApplicationContext(), i,
                            unitNames[i], result));
                }
            }

            else {

                // All other units show the plain formatted number.
                if (resultView != null) //If place holders are present
                    resultView.setText(numberFormatter.format(outputValue));
                else
                    resultLayout.addView(ResultRowFactory.createRow(getApplicationContext(), i, unitNames[i],
                            numberFormatter.format(outputValue)));
            }

        }    //for

    }   //updateConversions()


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        final String key = "format";
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Stored number-format choice, defaulting to "0". "0" uses NumberFormatter's no-argument
        // constructor, "1" the English (India) locale and "2" the US locale. It is read before any
        // conversion runs, because updateConversions formats with numberFormatter.
        String value = defaultPreferences.getString(key, "0");

        switch (value){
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


        // Private store that keeps the last chosen input unit under the key "length".
        preferences = getSharedPreferences("convPref", MODE_PRIVATE);
        // The layout must be set before any findViewById below, since each lookup searches it.
        setContentView(R.layout.activity_unit_converter);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().setContentUrl("http://tools.example/length-converter/").build();
        mAdView.loadAd(adRequest);

        //For Crashlytics (report to Fabric)
        Fabric.with(this, new Crashlytics());

        Spinner spinner = findViewById(R.id.opt_u);

        // Order matches the to_m factors in updateConversions; index 1 joins the foot and inch
        // labels for the combined unit.
        unitNames = new String[]{
                getString(R.string.input_length_m),
                getString(R.string.input_length_ft) + " - " + getString(R.string.input_length_in),
                getString(R.string.input_length_ft),
                getString(R.string.input_length_mm),
                getString(R.string.input_length_cm),
                getString(R.string.input_length_in),
                getString(R.string.input_length_yd),
                getString(R.string.input_length_fur),
                getString(R.string.input_length_km),
                getString(R.string.input_length_mi),
                getString(R.string.input_length_kn)
        };

        //Populating spinner options
        ArrayAdapter spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, unitNames);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);

        //Handling drop down action

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Picking feet and inches swaps the single field for the two-field layout; every
                // other unit shows the single field.
                if(position==1) {
                    findViewById(R.id.unit_single).setVisibility(View.GONE);
                    findViewById(R.id.unit_double).setVisibility(View.VISIBLE);
                }
                else {
                    findViewById(R.id.unit_double).setVisibility(View.GONE);
                    findViewById(R.id.unit_single).setVisibility(View.VISIBLE);
                }

                // Flag 1 makes the conversion re-read the fields now visible, since baseValue may
                // still hold the value parsed for the previous layout.
                updateConversions(1);

                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("length", position);
                // commit writes synchronously, so the choice is stored before the call returns.
                editor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Restores the saved unit, defaulting to position 0, metres.
        spinner.setSelection(preferences.getInt("length", 0));



        //Sets up listener for single unit txt_v
        valueInput = findViewById(R.id.txt_v);

        valueInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {

                // Empty text, a lone "." and other text that does not parse, such as "-", read as
                // 0. updateConversions(0) keeps this value rather than re-reading the field.
                baseValue = 0.0;

                // A lone "." is skipped here before parsing, so it leaves baseValue at 0 just like
                // empty text.
                if((s.toString().length()>0) && !(s.toString().equals("."))) { //Prevents empty input warning from system
                    try {
                        baseValue = Double.parseDouble(valueInput.getText().toString());
                    }
                    catch (NumberFormatException e) {
                        baseValue = 0.0;
                    }
                }

                updateConversions(0);
            }

        }); //listener


        //Sets up listeners for double unit txt_v
        feetInchesInput = findViewById(R.id.txt_v1);
        inchesInput = findViewById(R.id.txt_v2);

        feetInchesInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {

                // Rebuilds baseValue from both fields on every change, so editing the feet keeps
                // the inches already typed. For example, feet 5 with inches 6 gives 5.5.
                baseValue = 0.0;

                if(s.toString().length() > 0 && !(s.toString().equals("."))) {  //Prevents empty input warning from system
                    try {
                        baseValue = Double.parseDouble(feetInchesInput.getText().toString());
                    }
                    catch (NumberFormatException e) {
                        baseValue = 0.0;
                    }
                }

                if(inchesInput.getText().toString().length() > 0) {
                    try {
                        baseValue += (Double.parseDouble(inchesInput.getText().toString()))/12.0; //inches to fraction of feet
                    }
                    catch (NumberFormatException e) {
                        baseValue += 0.0;
                    }
                }

                // Flag 0 keeps the combined value built here instead of reparsing.
                updateConversions(0);

            }

        }); //feetInchesInput

        inchesInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {

                // Mirrors the feet watcher with the order swapped: inches are converted to feet
                // first, then the feet field is added. The sum is the same whichever field
                // changed.
                baseValue = 0.0;

                if(s.toString().length()>0 && !(s.toString().equals("."))) {

                    try {
                        baseValue = (Double.parseDouble(inchesInput.getText().toString()))/12.0; //inches to fraction of feet
                    }
                    catch (NumberFormatException e) {
                        baseValue = 0.0;
                    }
                }

                if(feetInchesInput.getText().toString().length() > 0) {
                    try {
                        baseValue += Double.parseDouble(feetInchesInput.getText().toString());
                    }
                    catch (NumberFormatException e) {
                        baseValue += 0.0;
                    }
                }

                updateConversions(0);

            }

        }); //inchesInput

        // First pass reads whatever the fields hold and fills in the results for the restored
        // unit.
        updateConversions(1);

    }

    //For Options Menu (ActionBar)
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_favorite, menu);

        //Set icon based on bookmark status
        SharedPreferences preferences = getSharedPreferences("favorites", MODE_PRIVATE);
        // Favourites are stored in the "favorites" file as simple class names joined by newlines;
        // null means no list has been saved.
        String fav_list = preferences.getString("fav_list_debug", null);
        String fav_item = Length.class.getSimpleName();

        // With no saved list, the icon from the menu resource is left as it is.
        if(fav_list != null) {
            String[] fav_items = fav_list.split("\n");
            boolean status = Arrays.asList(fav_items).contains(fav_item);

            // A filled star means this screen is listed; an outline star means it is not.
            if(status) menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
            else menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);
        }

        return true;
    }

    //Handles actionbar item click
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_fav) {

            //Add item to bookmarks
            String fav_item = Length.class.getSimpleName();
            String fav_list;
            String text_toast;

            SharedPreferences preferences = getSharedPreferences("favorites", MODE_PRIVATE);
            SharedPreferences.Editor editor;
            fav_list = preferences.getString("fav_list_debug", null);

            if(fav_list != null) {

                boolean status;
                String fav_items[] = fav_list.split("\n");

                //Remove item from bookmarks if exists
                status = Arrays.asList(fav_items).contains(fav_item);
                if(status) {
                    // Rebuilds the list without this screen's name. Each kept entry is followed by
                    // a newline, which the trim below removes from the end.
                    fav_list = "";
                    for(int i=0; i<fav_items.length; i++) {
                        if(!fav_items[i].equals(fav_item)) fav_list += fav_items[i] + "\n";
                    }
                    text_toast = getString(R.string.remove_fav);
                    Toast.makeText(getApplicationContext(), text_toast, Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);

                }
                else {
                    // Appends this screen on a new line after the existing entries.
                    fav_list += "\n" + fav_item;
                    text_toast = getString(R.string.add_fav);
                    Toast.makeText(getApplicationContext(), text_toast, Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }
            }

            else {
                // First favourite: the list is just this screen's name.
                fav_list = Length.class.getSimpleName();

                text_toast = getString(R.string.add_fav);
                Toast.makeText(getApplicationContext(), text_toast, Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_white_24);
            }

            // trim drops the trailing newline left by the removal loop. An emptied list becomes
            // null, and putString with null removes the key, so the next read sees no list.
            if(!(fav_list.equals("")))
                fav_list = fav_list.trim();
            else fav_list = null;

            editor = preferences.edit();
            editor.putString("fav_list_debug", fav_list);
            editor.commit();

            return true;
        }

        // Other items fall back to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {

        //Hide ads while the no-ad period is still running
        SharedPreferences sharedPreferences = getSharedPreferences("saved_data", MODE_PRIVATE);
        // noad_until holds a time in epoch milliseconds; 0 means no no-ad period has been set.
        long until = sharedPreferences.getLong("noad_until", 0);
        if(until != 0) {
            double diff = until - System.currentTimeMillis();
            // Converting to hours only rescales the difference, so its sign alone decides: a
            // deadline that has passed shows the ad, and one still ahead hides it.
            diff = diff/3600000.0;
            if((diff < 0)) {
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            }
            else findViewById(R.id.adView).setVisibility(View.GONE);
        }
        else findViewById(R.id.adView).setVisibility(View.VISIBLE);

        super.onResume();

        // Reports a view of this screen to Answers under the name "length conv".
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("length conv"));
    }
}
