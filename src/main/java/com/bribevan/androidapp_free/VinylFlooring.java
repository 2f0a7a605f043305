/*
 * Computes how much vinyl roll a floor needs and shows the floor area and roll length in a text
 * view. onCreate picks a number formatter from the "format" preference, loads the layout and an
 * ad, and fills the three unit spinners with metres and feet. calculateRoll reads the inputs,
 * converts them to metres, divides the area by the roll width and writes the result as HTML-like
 * markup. The options menu adds or removes this screen's class name in a newline-separated
 * favourites list, and onResume hides the ad while a stored no-ad time is still in the future.
 */
package com.bribevan.androidapp_free;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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

public class VinylFlooring extends AppCompatActivity {
    EditText floorLengthInput;
    EditText floorWidthInput;
    EditText rollWidthInput;
    Spinner rollWidthUnit;
    Spinner floorWidthUnit;
    Spinner floorLengthUnit;
    TextView resultView;
    /**
     * Set once in onCreate from the "format" preference; calculateRoll uses it for both result
     * lines, so onCreate must run first.
     */
    NumberFormatter formatter;


    /**
     * The View parameter is not read. The method re-fetches every input view on each call,
     * converts all three lengths to metres, and computes the roll length as floor area divided by
     * roll width. Spinner position 0 means metres and 1 means feet, matching the array built in
     * onCreate.
     */
    public void calculateRoll(View view) {
        //hide keyboard
        UiUtils.hideKeyboard(this);


        // Each call looks the views up again, so the fields always point at the current layout.
        floorLengthInput = findViewById(R.id.txt_fl);
        floorWidthInput = findViewById(R.id.txt_fw);
        floorLengthUnit = findViewById(R.id.opt_fl);
        floorWidthUnit = findViewById(R.id.opt_fw);
        rollWidthInput = findViewById(R.id.txt_tw);
        rollWidthUnit = findViewById(R.id.opt_tw);
        resultView = findViewById(R.id.tv_out);

        double floorLength;
        double floorWidth;
        double rollWidth;
        boolean error;
        String output;

        // An empty field also throws NumberFormatException, so any blank or unparsable field sends
        // the whole calculation to the error message.
        try {
            floorLength = Double.parseDouble(floorLengthInput.getText().toString());
            floorWidth = Double.parseDouble(floorWidthInput.getText().toString());
            rollWidth = Double.parseDouble(rollWidthInput.getText().toString());
            error = false;
        } catch (NumberFormatException nfe) {
            floorLength = 0;
            floorWidth = 0;
            rollWidth = 0;
            error = true;
        }

        if (!error) {
            //convert everything to meters
            int floorLengthUnitPos = floorLengthUnit.getSelectedItemPosition();
            // Position 0 leaves the value in metres; position 1 converts feet to metres with
            // 0.3048, e.g. 12 ft becomes 3.6576 m.
            switch (floorLengthUnitPos) {
                case 0:
                    floorLength = floorLength*1;
                    break;
                case 1:
                    floorLength = floorLength*0.3048;
                    break;
            }


            int floorWidthUnitPos = floorWidthUnit.getSelectedItemPosition();
            switch (floorWidthUnitPos) {
                case 0:
                    floorWidth = floorWidth*1;
                    break;
                case 1:
                    floorWidth = floorWidth*0.3048;
                    break;
            }

            // The area is in square metres here because both sides were converted above.
            double floorArea = floorLength*floorWidth;

            int rollWidthUnitPos = rollWidthUnit.getSelectedItemPosition();
            switch (rollWidthUnitPos) {
                case 0:
                    rollWidth = rollWidth*1;
                    break;
                case 1:
                    rollWidth = rollWidth*0.3048;
                    break;
            }
            // A roll width of 0 divides by zero, giving Infinity, or NaN when the area is also 0;
            // the result goes to the formatter as is.
            double lengthRequired = floorArea/rollWidth;

            output = "<font color=#00897b>"+getString(R.string.txt_area_to_be_paved)+": </font>";
            double area;
            // The area is shown in square feet when either floor side was entered in feet.
            // Example: 12 ft by 10 ft gives 3.6576 × 3.048 ≈ 11.148 m², and × 10.76391 ≈ 120 ft².
            if (floorLengthUnit.getSelectedItemPosition()==1||floorWidthUnit.getSelectedItemPosition()==1) {
                area = floorArea*10.76391;
                output += formatter.format(area, 2) + " " + getString(R.string.input_area_ft2).toLowerCase();
            } else {
                area = floorArea;
                output += formatter.format(area, 2) + " " + getString(R.string.input_area_m2).toLowerCase();
            }
            output += "<br>";


            double length;

            output += "<font color=#00897b>"+getString(R.string.txt_out_materials_reqd)+": </font>";

            // The length unit follows only the roll-width spinner. Example: a 4 ft roll is 1.2192
            // m, so 11.148 / 1.2192 = 9.144 m, and × 3.28084 ≈ 30 ft.
            if (rollWidthUnit.getSelectedItemPosition()==1) {
                length = lengthRequired*3.28084;
                output += formatter.format(length, 2) + " " + getString(R.string.input_length_ft).toLowerCase();
            } else {
                length = lengthRequired;
                output += formatter.format(length, 2) + " " + getString(R.string.input_length_m).toLowerCase();
            }


        } else {
            output = "<font color=#e53935>"+getString(R.string.txt_r_invalid_input)+"</font>";
        }
        // The markup string is turned into styled text by UiUtils.toSpanned before display.
        resultView.setText(UiUtils.toSpanned(output));




    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //access the preference for format
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Values other than "0", "1" or "2" match no case, leaving formatter unset.
        String prefFormat = sharedPref.getString("format", "0");
        switch (prefFormat) {
            case "0":
                formatter = new NumberFormatter();
                break;
            case "1":
                //india
                formatter = new NumberFormatter(new Locale("en", "in"));
                break;
            case "2":
                //us
                formatter = new NumberFormatter(Locale.US);
                break;
        }

        // The layout must be set before any findViewById call below, or those lookups would return
        // null.
        setContentView(R.layout.activity_vinyl_flooring);



        AdView mAdView = findViewById(R.id.adView);
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.setContentUrl("http://app-home.example/flooring.php");
        AdRequest adRequest = adRequestBuilder.build();
        mAdView.loadAd(adRequest);

        io.fabric.sdk.android.Fabric.with(this, new Crashlytics());

        //set up length units in spinners

        Spinner spinLengthUnit = findViewById(R.id.opt_fl);
        // The order of this array fixes spinner positions 0 (metres) and 1 (feet), which
        // calculateRoll's switches depend on.
        String[] lengthUnitArray = new String[]{
                getString(R.string.input_length_m),
                getString(R.string.input_length_ft)
        };

        // Each spinner gets its own adapter, but all three share the same two-entry array.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lengthUnitArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinLengthUnit.setAdapter(adapter);


        Spinner spinWidthUnit = findViewById(R.id.opt_fw);

        ArrayAdapter<String> awAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                lengthUnitArray);
        awAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinWidthUnit.setAdapter(awAdapter);

        Spinner spinRollWidthUnit = findViewById(R.id.opt_tw);

        ArrayAdapter<String> rwAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                lengthUnitArray);
        rwAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinRollWidthUnit.setAdapter(rwAdapter);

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
        if (fav != null) {
            String[] favList = fav.split("\n");
            // The star is filled when this class name is in the list; with no list, the menu keeps
            // its inflated icon.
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
            if (fav != null) {
                //if activity is already in the fav list, it has already been checked
                //so needs to be removed
                String[] favList = fav.split("\n");
                // Removing rebuilds the list without this name, each kept entry followed by a
                // newline. Example: "Volume\nVinylFlooring" becomes "Volume\n", which the trim
                // below turns into "Volume".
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
                    // Adding appends with a newline separator, so the stored string never starts
                    // with one.
                    fav = fav + "\n" + cName;
                    Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }

            } else {
                fav = cName;
                Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_white_24);
            }
            // An empty list is stored as null; SharedPreferences.Editor.putString with null
            // removes the key, so the next read returns null again.
            if (!fav.equals("")) {
                fav = fav.trim();
            } else {
                fav = null;
            }

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("fav_list_debug", fav);
            // commit writes synchronously, so onCreateOptionsMenu on another screen sees the new
            // list at once.
            editor.commit();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        //show the ad only if the time is up
        SharedPreferences sharedPref = getSharedPreferences("saved_data", MODE_PRIVATE);
        // "noad_until" holds a time in epoch milliseconds; 0 is the default when no value was
        // saved, and the ad stays visible.
        long time = sharedPref.getLong("noad_until", 0);
        if (time!=0) {
            // The difference is in hours (3,600,000 ms each); only its sign is used, so a negative
            // value means the no-ad time has passed.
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
        // Logs a content-view event named "flooring" each time the screen resumes.
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("flooring"));

    }



}
