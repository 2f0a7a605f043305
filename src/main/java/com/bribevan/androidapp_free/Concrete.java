/*
 * Runs a concrete calculator screen that turns the length, width and thickness typed by the user,
 * each in its own unit, plus a chosen mix ratio, into the cement mass, cement bag count, sand
 * volume and gravel volume, shown as coloured markup. onCreate must run first: it picks the number
 * formatter from the "format" preference, loads the layout and fills the unit and mix spinners
 * whose item order the switches in calculateConcrete depend on. calculateConcrete runs on demand
 * with a View argument and rebuilds the whole result each time. The menu methods toggle this
 * screen's name in a newline-separated favourites string kept in shared preferences, and onResume
 * shows or hides the ad depending on a stored expiry time.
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
import com.google.android.gms.ads.AdView;

import io.fabric.sdk.android.Fabric;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Code for Concrete Calculator page
 */


public class Concrete extends AppCompatActivity {


    /**
     * Assigned by findViewById on every calculateConcrete call; onCreate uses local variables with
     * the same names, so these fields stay null until the first calculation.
     */
    Spinner lengthUnitSpinner, widthUnitSpinner, thicknessUnitSpinner, mixSpinner;

    EditText lengthInput, widthInput, thicknessInput;

    TextView resultView;


    /**
     * Chosen in onCreate from the "format" preference and used to print every number in the
     * result.
     */
    NumberFormatter numberFormatter;


    /**
     * Reads the three dimensions, converts each to metres, scales the volume by a mix-dependent
     * multiplier, splits it between cement, sand and gravel, and writes the result or an error
     * message into tv_out.
     */
    public void calculateConcrete(View view) {

        boolean parseError = false;

        UiUtils.hideKeyboard(this);

        String outputHtml = "";

        thicknessUnitSpinner = findViewById(R.id.opt_t);
        lengthUnitSpinner = findViewById(R.id.opt_l);
        widthUnitSpinner = findViewById(R.id.opt_w);
        mixSpinner = findViewById(R.id.opt_mix);

        lengthInput = findViewById(R.id.txt_l);
        widthInput = findViewById(R.id.txt_w);
        thicknessInput = findViewById(R.id.txt_t);

        resultView = findViewById(R.id.tv_out);

        double length = 0, width = 0, thickness = 0;

        // Empty or non-numeric text makes Double.parseDouble throw NumberFormatException, so one
        // bad field cancels the whole calculation; negative numbers are accepted and pass through
        // unchanged.
        try {
            length = Double.parseDouble(lengthInput.getText().toString());
            width = Double.parseDouble(widthInput.getText().toString());
            thickness = Double.parseDouble(thicknessInput.getText().toString());
        } catch (NumberFormatException e) {
            parseError = true;
        }

        if (!parseError) {

            // Positions 0 to 4 match the labels in mixTypes from onCreate, such as position 1 for
            // "1:2:4".
            int mix = mixSpinner.getSelectedItemPosition();

            double dryVolRatio = 0, mix_s = 0, mix_g = 0, volume_sand = 0, volume_gravel = 0;

            // mix_s and mix_g are the middle and last numbers of the chosen "1:s:g" label, counted
            // as parts per one part of cement. Any position outside 0 to 4 leaves all three values
            // at 0, so volumeDry and every quantity come out as 0.
            switch (mix) {

                case 0: {
                    mix_s = 1.5;
                    mix_g = 3;
                    dryVolRatio = 1.2;

                    break;
                }

                case 1: {
                    mix_s = 2;
                    mix_g = 4;
                    dryVolRatio = 1.25;

                    break;
                }

                case 2: {
                    mix_s = 3;
                    mix_g = 6;
                    dryVolRatio = 1.3;

                    break;
                }

                case 3: {
                    mix_s = 4;
                    mix_g = 8;
                    dryVolRatio = 1.35;


                    break;
                }

                case 4: {
                    mix_s = 5;
                    mix_g = 10;
                    dryVolRatio = 1.35;


                    break;
                }
            }

            // Converts to metres using the order m, ft, in, cm from lengthUnitNames, for example
            // 10 ft becomes 3.048 m. A position outside 0 to 3 leaves the number unconverted.
            switch (lengthUnitSpinner.getSelectedItemPosition()) {

                case 0: {
                    length = length * 1;
                    break;
                }

                case 1: {
                    length = length * 0.3048;
                    break;
                }

                case 2: {
                    length = length * 0.0254;
                    break;
                }

                case 3: {
                    length = length * 0.01;
                    break;
                }
            }


            // The same conversion table as for length, so it must change together with
            // lengthUnitNames.
            switch (widthUnitSpinner.getSelectedItemPosition()) {

                case 0: {
                    width = width * 1;
                    break;
                }

                case 1: {
                    width = width * 0.3048;
                    break;
                }

                case 2: {
                    width = width * 0.0254;
                    break;
                }

                case 3: {
                    width = width * 0.01;
                    break;
                }
            }

            // The same table again; 4 in becomes 4 × 0.0254 = 0.1016 m.
            switch (thicknessUnitSpinner.getSelectedItemPosition()) {

                case 0: {
                    thickness = thickness * 1;
                    break;
                }

                case 1: {
                    thickness = thickness * 0.3048;
                    break;
                }

                case 2: {
                    thickness = thickness * 0.0254;
                    break;
                }

                case 3: {
                    thickness = thickness * 0.01;
                    break;
                }
            }

            // For 10 m × 5 m × 0.1 m with mix 1:2:4 this is 5 m3 × 1.25 = 6.25.
            double volumeDry = (length * width * thickness * dryVolRatio);

            // Each material gets its share of the (1 + mix_s + mix_g) parts, so the sand, gravel
            // and cement shares add up to volumeDry. For 6.25 and 1:2:4, sand is 2 × 6.25 / 7 ≈
            // 1.786 m3 and gravel is 4 × 6.25 / 7 ≈ 3.571 m3.
            volume_sand = (mix_s * volumeDry) / (1 + mix_s + mix_g);
            volume_gravel = (mix_g * volumeDry) / (1 + mix_s + mix_g);

            // Cement is one part out of (1 + mix_s + mix_g). For 1:2:4 and 6.25 m3 this gives
            // 6.25 / 7, about 0.89 m3.
            double cementVolume = volumeDry / (1 + mix_s + mix_g);

            // find number of 50kg cement bags
            double cementBags = (cementVolume * 1000) / 33.2;
            // Cement mass is taken as 1506 kg per cubic metre, so 0.89 m3 is about 1345 kg. Both
            // mass and bag count are rounded up with Math.ceil so the quantity is never short.
            double cementMass = cementVolume * 1506;

            // The result is built as markup with <br> and <font color> tags and is only turned
            // into styled text by UiUtils.toSpanned at the end.
            outputHtml = getString(R.string.txt_out_materials_reqd) + ":<br>";

            outputHtml += "<font color=#00897b>" + getString(R.string.txt_out_cement_kg)
                    + ": </font>" + numberFormatter.format(Math.ceil(cementMass)) + "<br>";
            // cementVolume × 1000 is in litres, and 33.2 litres matches a 50 kg bag at the 1506 kg
            // per cubic metre used for the mass (50 / 1506 ≈ 0.0332 m3). So 0.893 m3 gives 893 /
            // 33.2 ≈ 26.9, rounded up to 27 bags.
            outputHtml += "<font color=#00897b>" + getString(R.string.txt_out_cement_50kg)
                    + ": </font>" + numberFormatter.format(Math.ceil(cementBags)) + "<br>";

            outputHtml += "<font color=#26a69a>" + getString(R.string.txt_out_sand_quantity)
                    + ": </font>";

            // Sand is reported in cubic feet when any of the three dimensions uses position 1 or 2
            // (ft or in), and in cubic metres only when all three are m or cm. Mixing metres with
            // feet therefore still gives cubic feet.
            if ((lengthUnitSpinner.getSelectedItemPosition() !=0 && lengthUnitSpinner.getSelectedItemPosition() != 3) ||
                    (widthUnitSpinner.getSelectedItemPosition() != 0 && widthUnitSpinner.getSelectedItemPosition() != 3) ||
                    (thicknessUnitSpinner.getSelectedItemPosition() != 0 && thicknessUnitSpinner.getSelectedItemPosition() != 3)) {
                // One cubic metre is 35.3147 cubic feet, so 1.786 m3 prints as about 63.07.
                outputHtml += numberFormatter.format(volume_sand * 35.3147, 2) + " " +
                        (getString(R.string.input_volume_ft3)).toLowerCase() + "<br>";
            } else {
                outputHtml += numberFormatter.format(volume_sand, 2) + " " +
                        (getString(R.string.input_volume_m3)).toLowerCase() + "<br>";
            }


            outputHtml += "<font color=#26a69a>" + getString(R.string.txt_out_gravel_quantity)
                    + ": </font>";

            // Repeats the unit test used for sand; both conditions must be changed together or
            // sand and gravel would be shown in different units.
            if ((lengthUnitSpinner.getSelectedItemPosition() !=0 && lengthUnitSpinner.getSelectedItemPosition() !=3) ||
                    (widthUnitSpinner.getSelectedItemPosition() !=0 && widthUnitSpinner.getSelectedItemPosition() !=3) ||
                    (thicknessUnitSpinner.getSelectedItemPosition() !=0  && thicknessUnitSpinner.getSelectedItemPosition() !=3)) {
                outputHtml += numberFormatter.format(volume_gravel * 35.3147, 2) + " " +
                        (getString(R.string.input_volume_ft3)).toLowerCase() + "<br>";
            } else {
                outputHtml += numberFormatter.format(volume_gravel, 2) + " " +
                        (getString(R.string.input_volume_m3)).toLowerCase() + "<br>";
            }

        } else {
            // Replaces the whole result with one red message when any dimension failed to parse.
            outputHtml = "<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>";
        }

        resultView.setText(UiUtils.toSpanned(outputHtml));
    }


    /**
     * Order matters: the formatter is set up before anything can be calculated, and setContentView
     * must run before any findViewById, including the ad view lookup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get locale
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // "0", the default, uses the formatter's no-argument constructor, "1" uses the en-IN
        // locale and "2" uses Locale.US.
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

        setContentView(R.layout.activity_concrete);

        // AdMob
        AdView mAdView = findViewById(R.id.adView);
        com.google.android.gms.ads.AdRequest.Builder adRequestBuilder = new com.google.android.gms.ads.AdRequest.Builder();

        // The content URL is attached to the ad request built just below it.
        adRequestBuilder.setContentUrl("http://app-host.example/concrete.php");
        mAdView.loadAd(adRequestBuilder.build());

        // Starts Fabric with Crashlytics for crash reporting on this screen.
        Fabric.with(this, new Crashlytics());

        Spinner lengthUnitSpinner = findViewById(R.id.opt_l);

        // This order sets the positions 0 to 3 (m, ft, in, cm) that every unit switch and the
        // cubic-feet test in calculateConcrete use. The same array backs all three spinners, so
        // they always list the same units in the same order.
        String[] lengthUnitNames= {
                getString(R.string.input_length_m),
                getString(R.string.input_length_ft),
                getString(R.string.input_length_in),
                getString(R.string.input_length_cm)
        };

        ArrayAdapter<String> lengthUnitAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                lengthUnitNames);
        lengthUnitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lengthUnitSpinner.setAdapter(lengthUnitAdapter);

        Spinner widthUnitSpinner = findViewById(R.id.opt_w);

        ArrayAdapter<String> widthUnitAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                lengthUnitNames);
        widthUnitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        widthUnitSpinner.setAdapter(widthUnitAdapter);

        Spinner thicknessUnitSpinner = findViewById(R.id.opt_t);

        ArrayAdapter<String> thicknessUnitAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                lengthUnitNames);
        thicknessUnitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        thicknessUnitSpinner.setAdapter(thicknessUnitAdapter);

        // Position i here must match case i in calculateConcrete's mix switch, for example
        // "1:1.5:3" and case 0 with mix_s 1.5 and mix_g 3.
        String[] mixTypes = {"1:1.5:3", "1:2:4", "1:3:6", "1:4:8", "1:5:10"};

        Spinner mixSpinner = findViewById(R.id.opt_mix);

        ArrayAdapter<String> mixTypesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mixTypes);
        mixTypesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mixSpinner.setAdapter(mixTypesAdapter);

    }

    /**
     * Favourites are stored as screen class names separated by "\n" under "fav_list_debug" in the
     * "favorites" preferences. The first menu item gets a filled star when this class is listed
     * and an outline star when it is not.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_favorite, menu);

        SharedPreferences sp_favorites = getSharedPreferences("favorites", MODE_PRIVATE);

        String fav_string = sp_favorites.getString("fav_list_debug", null);

        String calcName = Concrete.class.getSimpleName();

        // A null string means no favourites are stored, and the icon keeps whatever the menu
        // resource defines.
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
     * Toggles this screen in the favourites string, shows a toast and swaps the star icon, then
     * saves the string again.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_fav) {
            // Change the fav value
            SharedPreferences sp_favorites = getSharedPreferences("favorites", MODE_PRIVATE);

            String fav_string = sp_favorites.getString("fav_list_debug", null);
            String calcName = Concrete.class.getSimpleName();

            if (fav_string != null) {
                String[] splits = fav_string.split("\n");

                List<String> fav_list = Arrays.asList(splits);

                if (fav_list.contains(calcName)) {
                    // Remove the calcid from fav_string
                    StringBuilder sb = new StringBuilder();
                    // Rebuilds the list without any entry equal to calcName, so duplicates are
                    // removed as well; each kept entry ends with "\n".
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
                // Nothing stored yet, so this screen becomes the only entry.
                fav_string = calcName;
                // Show toast
                Toast.makeText(getApplicationContext(), getString(R.string.add_fav),
                        Toast.LENGTH_SHORT).show();
                // Change icon
                item.setIcon(R.drawable.baseline_star_white_24);
            }

            // trim drops the trailing "\n" left by the rebuild, so "Concrete\nDataRate" without
            // Concrete becomes "DataRate". Removing the only entry leaves "", which becomes null;
            // putString with null removes the key, and the next add starts again from calcName
            // alone.
            if (!fav_string.equals("")) {
                fav_string = fav_string.trim();
            } else {
                fav_string = null;
            }

            SharedPreferences.Editor editor_favorites = sp_favorites.edit();
            editor_favorites.putString("fav_list_debug", fav_string);
            // commit writes the change synchronously before the handler returns.
            editor_favorites.commit();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * noad_until in "saved_data" is an epoch time in milliseconds; 0 means it was never set and
     * the ad stays visible.
     */
    @Override
    public void onResume() {
        // Hide the ad while the no-ads period is still running
        SharedPreferences sp = getSharedPreferences("saved_data", 0);
        long noad_until = sp.getLong("noad_until", 0);

        if (noad_until != 0) {
            long now = System.currentTimeMillis();
            // Remaining time in hours, for example an expiry two hours from now gives 2.0 and
            // hides the ad.
            double hours = (double) (noad_until - now) / (1000 * 60 * 60);

            // Only a time already passed makes the value negative; exactly 0.0 still hides the ad.
            if (hours < 0.0) {
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.adView).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }

        // After the visibility is set, the view is logged to Answers under the content name
        // "concrete".
        super.onResume();
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("concrete"));
    }
}
