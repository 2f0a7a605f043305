/*
 * Activity that estimates bricks, mortar, cement and sand for a wall, and lets the user mark this
 * screen as a favourite. onCreate picks a number formatter from preferences and fills the unit,
 * wall-type and brick-size spinners, whose item order the calculation depends on. It also switches
 * between the standard and custom brick panels. calculateBricks reads the inputs, converts them to
 * metres and centimetres, derives the quantities and writes an HTML-styled summary to the output
 * view, converting to imperial units only for display. The menu methods keep a newline-separated
 * favourites list in shared preferences, and onResume hides the ad while a stored no-ad deadline
 * is still ahead.
 */
package com.bribevan.androidapp_free;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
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

public class Brick extends AppCompatActivity {

    /**
     * The view references below are looked up again with findViewById on each calculateBricks
     * call, not in onCreate, so they stay null until the first calculation; every lookup happens
     * before the field is read.
     */
    Spinner wallLengthUnitSpinner;
    Spinner wallWidthUnitSpinner;
    Spinner lengthUnitSpinner;
    Spinner widthUnitSpinner;
    Spinner thicknessUnitSpinner;
    Spinner thicknessSpinner;
    Spinner countrySpinner;
    TextView outputView;
    EditText wallLengthField;
    EditText wallWidthField;
    EditText customLengthField;
    EditText customWidthField;
    EditText customThicknessField;
    /**
     * Set in onCreate and read by calculateBricks to choose between the standard and custom
     * branches, so onCreate must have run before any calculation.
     */
    RadioGroup unitRadioGroup;
    /**
     * Chosen in onCreate from the "format" preference and used for every number placed in the
     * output text.
     */
    NumberFormatter numberFormatter;

    /**
     * Runs one full calculation from the current inputs and replaces the output view's text; the
     * View argument is not read. The checked radio button decides whether brick sizes come from
     * the country spinner or from three custom fields, while both branches share the wall inputs
     * and the mortar, cement and sand formulas.
     */
    public void calculateBricks(View view) {
        UiUtils.hideKeyboard(this);

        wallLengthField = findViewById(R.id.txt_wl);
        wallWidthField = findViewById(R.id.txt_ww);
        wallLengthUnitSpinner = findViewById(R.id.opt_wl);
        wallWidthUnitSpinner = findViewById(R.id.opt_ww);
        thicknessSpinner = findViewById(R.id.opt_wt);
        outputView = findViewById(R.id.tv_out);

        double wallLength;
        double wallWidth;
        double wallArea;
        String outputText;
        // Set when any numeric field fails to parse; that branch then shows only the invalid-input
        // message instead of results.
        boolean invalidInput = false;

        // getCheckedRadioButtonId returns -1 when nothing is checked, which falls through to the
        // default case and clears the output.
        switch (unitRadioGroup.getCheckedRadioButtonId()) {
            case R.id.rb_s:
                countrySpinner = findViewById(R.id.opt_country);

                // Double.parseDouble throws NumberFormatException on empty or non-numeric text, so
                // a blank field produces the invalid-input message rather than a zero-sized wall.
                try {
                    wallLength = Double.parseDouble(wallLengthField.getText().toString());
                    wallWidth = Double.parseDouble(wallWidthField.getText().toString());
                } catch (NumberFormatException e) {
                    wallLength = 0;
                    wallWidth = 0;
                    invalidInput = true;
                }

                if (!invalidInput) {
                    // Position 0 is metres and 1 is feet, matching the item order set in onCreate;
                    // feet are scaled by 0.3048 so all later maths is in metres, e.g. 10 ft
                    // becomes 3.048 m.
                    switch (wallLengthUnitSpinner.getSelectedItemPosition()) {
                        case 0:
                            wallLength = wallLength * 1;
                            break;
                        case 1:
                            wallLength = wallLength * 0.3048;
                            break;
                    }

                    switch (wallWidthUnitSpinner.getSelectedItemPosition()) {
                        case 0:
                            wallWidth = wallWidth * 1;
                            break;
                        case 1:
                            wallWidth = wallWidth * 0.3048;
                            break;
                    }

                    // Wall face area in square metres, e.g. a 4 m by 2.5 m wall gives 10 m², the
                    // figure used in the traces below.
                    wallArea = wallLength * wallWidth;
                    // Country spinner positions 0 to 4 map to the five entries of the country
                    // array in onCreate, in the same order. The middle figure in each label, e.g.
                    // 11.0 cm, is the thickness stored here in metres, e.g. 0.11.
                    double brickHeight = 0;
                    double brickLength = 0;
                    double brickThickness = 0;
                    double brickVolume;
                    double brickQuantity;
                    double mortarQuantity;
                    double sandQuantity;
                    double cementQuantity;
                    double cement50KGQuantity;

                    // brick length and height in cm, thickness in m
                    switch (countrySpinner.getSelectedItemPosition()) {
                        case 0:
                            brickLength = 23.0;
                            brickHeight = 7.6;
                            brickThickness = 0.11;
                            break;
                        case 1:
                            brickLength = 22.8;
                            brickHeight = 6.9;
                            brickThickness = 0.107;
                            break;
                        case 2:
                            brickLength = 22.2;
                            brickHeight = 7.3;
                            brickThickness = 0.106;
                            break;
                        case 3:
                            brickLength = 21.5;
                            brickHeight = 6.5;
                            brickThickness = 0.1025;
                            break;
                        case 4:
                            brickLength = 19.4;
                            brickHeight = 5.7;
                            brickThickness = 0.092;
                            break;

                    }

                        // Holds the brick's face area in cm² (length × height), not a volume; for
                        // position 0 it is 23.0 × 7.6 = 174.8.
                        brickVolume = brickLength * brickHeight;
                        // Each face dimension is enlarged by a 1.27 cm joint, and 0.0001 turns cm²
                        // into m². For position 0 that is 24.27 × 8.87 ≈ 215.27 cm² ≈ 0.021527 m²,
                        // so a 10 m² wall gives 10 / 0.021527 ≈ 464.5, and floor keeps 464 whole
                        // bricks.
                        brickQuantity = Math.floor(wallArea / ((brickLength + 1.27) * (brickHeight + 1.27) * 0.0001));
                        // Subtracting the bricks' own face area leaves the mortar face area in m²:
                        // 10 − 464 × 174.8 × 0.0001 ≈ 1.889 m².
                        mortarQuantity = wallArea - (brickQuantity * brickVolume * 0.0001);

                        // Position 0 is single and 1 is double brickwork, per the array order in
                        // onCreate. Single multiplies the mortar face area by the brick thickness
                        // in metres: 1.889 × 0.11 ≈ 0.208 m³. Double uses two thicknesses plus a
                        // 0.0127 m layer over the whole wall area and doubles the bricks: 1.889 ×
                        // 0.11 × 2 + 10 × 0.0127 ≈ 0.543 m³ and 928 bricks.
                        switch (thicknessSpinner.getSelectedItemPosition()) {
                            case 0:
                                mortarQuantity = (mortarQuantity * brickThickness);
                                break;

                            case 1:
                                mortarQuantity = (mortarQuantity * brickThickness * 2) + (wallArea * 0.0127);
                                brickQuantity = brickQuantity * 2;
                                break;
                        }

                        // mortarQuantity is composite (cement + sand)
                        sandQuantity = mortarQuantity * 1.15; //taking bulking factor 1.15
                        // Cement is a quarter of the mortar volume and sand is 1.15 times it, so
                        // 0.208 m³ of mortar gives about 0.052 m³ of cement and 0.239 m³ of sand.
                        cementQuantity = mortarQuantity / 4;
                        // Multiplying m³ by 1000 and dividing by 33.2 is the same as dividing by
                        // 0.0332 m³ per bag; 0.052 m³ gives about 1.57, which the output rounds up
                        // to 2 bags.
                        cement50KGQuantity = (cementQuantity * 1000) / 33.2; // number of 50 kg cement bags

                        // 0.052 m³ × 1506 ≈ 78.2 kg, which the output rounds up to 79.
                        double cementKg = cementQuantity * 1506; // cement in kg, 1506 kg per cubic meter

                        // The result is assembled as HTML with font colour tags and br breaks;
                        // UiUtils.toSpanned converts it to styled text at the end of the method.
                        outputText = "";
                        outputText += "<font color=#00897b>" + getString(R.string.txt_out_wall_area)
                                + ": </font>";

                        // Imperial display is used whenever either wall dimension was entered in
                        // feet, even if the other was in metres. The value is still computed in m²
                        // and only scaled here by 10.76391 into ft².
                        if (wallLengthUnitSpinner.getSelectedItemPosition() == 1 ||
                                wallWidthUnitSpinner.getSelectedItemPosition() == 1) {
                            outputText += numberFormatter.format(wallArea * 10.76391, 2) +
                                    " " + getString(R.string.input_area_ft2).toLowerCase() + "<br>";
                        } else {
                            outputText += numberFormatter.format(wallArea, 2) +
                                    " " + getString(R.string.input_area_m2).toLowerCase() + "<br>";
                        }

                        // Math.round yields a long; the count is already whole after floor and the
                        // optional doubling, so this only fixes the number type passed to the
                        // formatter.
                        outputText += "<font color=#00897b>" + getString(R.string.txt_out_brick_quantity)
                                + ": </font>" + numberFormatter.format((Math.round(brickQuantity))) + "<br>";

                        outputText += "<font color=#26a69a>" + getString(R.string.txt_out_mortar_quantity)
                                + ": </font>";
                        if (wallLengthUnitSpinner.getSelectedItemPosition() == 1 ||
                                wallWidthUnitSpinner.getSelectedItemPosition() == 1) {
                            // 35.3147 converts m³ to ft³, under the same unit test as the wall
                            // area above.
                            outputText += numberFormatter.format(mortarQuantity * 35.3147, 2) + " " +
                                    getString(R.string.input_volume_ft3).toLowerCase() + "<br>";
                        } else {
                            outputText += numberFormatter.format(mortarQuantity, 2) + " " +
                                    getString(R.string.input_volume_m3).toLowerCase() + "<br>";
                        }
                        // Cement weight and bag count are rounded up with Math.ceil, so any
                        // fraction counts as a whole kilogram or bag; neither has an imperial
                        // variant.
                        outputText += "<font color=#26a69a>" + getString(R.string.txt_out_cement_kg)
                                + ": </font>" + numberFormatter.format(Math.ceil(cementKg))
                                + "<br>";
                        outputText += "<font color=#4db6ac>" + getString(R.string.txt_out_cement_50kg)
                                + ": </font>" + numberFormatter.format(Math.ceil(cement50KGQuantity))
                                + "<br>";

                        outputText += "<font color=#4db6ac>" + getString(R.string.txt_out_sand_quantity)
                                + ": </font>";
                        if (wallLengthUnitSpinner.getSelectedItemPosition() == 1 ||
                                wallWidthUnitSpinner.getSelectedItemPosition() == 1) {
                            outputText += numberFormatter.format(sandQuantity * 35.3147, 2) + " " +
                                    getString(R.string.input_volume_ft3).toLowerCase() + "<br>";
                        } else {
                            outputText += numberFormatter.format(sandQuantity, 2) + " " +
                                    getString(R.string.input_volume_m3).toLowerCase() + "<br>";
                        }
                } else {
                    // The error message replaces the whole output, so no partial results are
                    // shown.
                    outputText = "<font color=#e53935>" + getString(R.string.txt_r_invalid_input)
                            + "</font>";
                }

                break;
            // In this branch the length and thickness fields form the brick face, taking the place
            // of brick length and height above. The width field, converted to metres, supplies the
            // depth that turns mortar face area into volume.
            case R.id.rb_c:
                customLengthField = findViewById(R.id.txt_l);
                customWidthField = findViewById(R.id.txt_w);
                customThicknessField = findViewById(R.id.txt_t);
                thicknessUnitSpinner = findViewById(R.id.opt_t);
                lengthUnitSpinner = findViewById(R.id.opt_l);
                widthUnitSpinner = findViewById(R.id.opt_w);
                double length;
                double width;
                double thickness;
                double brickVolume;
                double brickQuantity;
                double mortarQuantity;
                double sandQuantity;
                double cementQuantity;
                double cement50KGQuantity;

                // All five fields must parse; a failure in any one zeroes them all and marks the
                // input invalid.
                try {
                    length = Double.parseDouble(customLengthField.getText().toString());
                    width = Double.parseDouble(customWidthField.getText().toString());
                    thickness = Double.parseDouble(customThicknessField.getText().toString());
                    wallLength = Double.parseDouble(wallLengthField.getText().toString());
                    wallWidth = Double.parseDouble(wallWidthField.getText().toString());
                } catch (NumberFormatException e) {
                    length = width = thickness = 0;
                    wallLength = 0;
                    wallWidth = 0;
                    invalidInput = true;
                }

                if (!invalidInput) {
                    // Same metre and feet handling for the wall as in the standard branch.
                    switch (wallLengthUnitSpinner.getSelectedItemPosition()) {
                        case 0:
                            wallLength = wallLength * 1;
                            break;
                        case 1:
                            wallLength = wallLength * 0.3048;
                            break;
                    }

                    switch (wallWidthUnitSpinner.getSelectedItemPosition()) {
                        case 0:
                            wallWidth = wallWidth * 1;
                            break;
                        case 1:
                            wallWidth = wallWidth * 0.3048;
                            break;
                    }

                    wallArea = wallLength * wallWidth;

                    // Brick dimensions use position 0 for inches, scaled by 2.54 into centimetres,
                    // and position 1 for centimetres, which onCreate selects by default; e.g. 9 in
                    // becomes 22.86 cm.
                    switch (lengthUnitSpinner.getSelectedItemPosition()) {
                        case 0:
                            length = length * 2.54;
                            break;
                        case 1:
                            length = length * 1;
                            break;
                    }

                    switch (widthUnitSpinner.getSelectedItemPosition()) {
                        case 0:
                            width = width * 2.54;
                            break;
                        case 1:
                            width = width * 1;
                            break;
                    }

                    switch (thicknessUnitSpinner.getSelectedItemPosition()) {
                        case 0:
                            thickness = thickness * 2.54;
                            break;
                        case 1:
                            thickness = thickness * 1;
                            break;
                    }

                    // Same face-area, joint and floor steps as the standard branch, with thickness
                    // in the role of brick height; values here are in cm until the 0.0001 factor.
                    brickVolume = length * thickness;
                    brickQuantity = Math.floor(wallArea / ((length + 1.27) * (thickness + 1.27) * 0.0001));
                    mortarQuantity = wallArea - (brickQuantity * brickVolume * 0.0001);
                    switch (thicknessSpinner.getSelectedItemPosition()) {
                        case 0:
                            // width is in centimetres, so width × 0.01 gives metres; a 10 cm width
                            // makes the mortar volume 0.1 times the mortar face area, or 0.2 times
                            // plus the joint layer for double work.
                            mortarQuantity = (mortarQuantity * (width * 0.01));
                            break;

                        case 1:
                            mortarQuantity = (mortarQuantity * (width * 0.01) * 2) + (wallArea * 0.0127);
                            brickQuantity = brickQuantity * 2;
                            break;
                    }

                    // mortarQuantity is composite (cement + sand)
                    sandQuantity = mortarQuantity * 1.15; //taking bulking factor 1.15
                    cementQuantity = mortarQuantity / 4;
                    cement50KGQuantity = (cementQuantity * 1000) / 33.2; // number of 50 kg cement bags

                    double cementKg = cementQuantity * 1506; // cement in kg, 1506 kg per cubic meter

                    outputText = "";
                    outputText += "<font color=#00897b>" + getString(R.string.txt_out_wall_area)
                            + ": </font>";

                    // In this branch imperial display is also triggered when any brick dimension
                    // is in inches, even if both wall dimensions are in metres; the same test is
                    // repeated for mortar and sand.
                    if (wallLengthUnitSpinner.getSelectedItemPosition() == 1 ||
                            wallWidthUnitSpinner.getSelectedItemPosition() == 1 ||
                            widthUnitSpinner.getSelectedItemPosition() == 0 ||
                            lengthUnitSpinner.getSelectedItemPosition() == 0 ||
                            thicknessUnitSpinner.getSelectedItemPosition() == 0) {
                        outputText += numberFormatter.format(wallArea * 10.76391, 2) +
                                " " + getString(R.string.input_area_ft2).toLowerCase() + "<br>";
                    } else {
                        outputText += numberFormatter.format(wallArea, 2) +
                                " " + getString(R.string.input_area_m2).toLowerCase() + "<br>";
                    }

                    outputText += "<font color=#00897b>" + getString(R.string.txt_out_brick_quantity)
                            + ": </font>" + numberFormatter.format((Math.round(brickQuantity))) + "<br>";

                    outputText += "<font color=#26a69a>" + getString(R.string.txt_out_mortar_quantity)
                            + ": </font>";
                    if (wallLengthUnitSpinner.getSelectedItemPosition() == 1 ||
                            wallWidthUnitSpinner.getSelectedItemPosition() == 1 ||
                            widthUnitSpinner.getSelectedItemPosition() == 0 ||
                            lengthUnitSpinner.getSelectedItemPosition() == 0 ||
                            thicknessUnitSpinner.getSelectedItemPosition() == 0) {
                        outputText += numberFormatter.format(mortarQuantity * 35.3147, 2) + " " +
                                getString(R.string.input_volume_ft3).toLowerCase() + "<br>";
                    } else {
                        outputText += numberFormatter.format(mortarQuantity, 2) + " " +
                                getString(R.string.input_volume_m3).toLowerCase() + "<br>";
                    }
                    outputText += "<font color=#26a69a>" + getString(R.string.txt_out_cement_kg)
                            + ": </font>" + numberFormatter.format(Math.ceil(cementKg))
                            + "<br>";
                    outputText += "<font color=#4db6ac>" + getString(R.string.txt_out_cement_50kg)
                            + ": </font>" + numberFormatter.format(Math.ceil(cement50KGQuantity))
                            + "<br>";

                    outputText += "<font color=#4db6ac>" + getString(R.string.txt_out_sand_quantity)
                            + ": </font>";
                    if (wallLengthUnitSpinner.getSelectedItemPosition() == 1 ||
                            wallWidthUnitSpinner.getSelectedItemPosition() == 1 ||
                            widthUnitSpinner.getSelectedItemPosition() == 0 ||
                            lengthUnitSpinner.getSelectedItemPosition() == 0 ||
                            thicknessUnitSpinner.getSelectedItemPosition() == 0) {
                        outputText += numberFormatter.format(sandQuantity * 35.3147, 2) + " " +
                                getString(R.string.input_volume_ft3).toLowerCase() + "<br>";
                    } else {
                        outputText += numberFormatter.format(sandQuantity, 2) + " " +
                                getString(R.string.input_volume_m3).toLowerCase() + "<br>";
                    }
                } else {
                    outputText = "<font color=#e53935>" + getString(R.string.txt_r_invalid_input)
                            + "</font>";
                }
                break;
            // Reached only when neither known radio button is checked; the empty string clears the
            // output view.
            default:
                outputText = "";
        }
        // Every path through the switch assigns outputText, so the view is updated on each call.
        outputView.setText(UiUtils.toSpanned(outputText));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get user selected number format
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The "format" preference is stored as a string: "0" (also the default) gives the plain
        // formatter, "1" an English-India locale and "2" the US locale.
        String strNumberFormat = prefs.getString("format", "0");
        switch (strNumberFormat) {
            case "0":
                numberFormatter = new NumberFormatter();
                break;
            case "1":
                numberFormatter = new NumberFormatter(new Locale("en", "in"));
                break;
            case "2":
                numberFormatter = new NumberFormatter(Locale.US);
                break;
        }

        // The layout must be set before any findViewById call below and before calculateBricks can
        // look up its views.
        setContentView(R.layout.activity_brick);

        // Load ad
        AdView mAdView = findViewById(R.id.adView);
        // Builds the banner ad request with a content URL describing this page and starts loading
        // it; onResume later decides whether the banner is visible.
        AdRequest.Builder adRequest = new AdRequest.Builder();
        adRequest.setContentUrl("http://tools.example/brick.php");
        mAdView.loadAd(adRequest.build());

        // Initialize Fabric
        Crashlytics crashlyticsKit = new Crashlytics();
        // Starts Fabric with the Crashlytics kit for crash reporting during activity creation.
        io.fabric.sdk.android.Fabric.with(this, crashlyticsKit);

        // Populate wallLengthUnitSpinner
        Spinner optWallLength = findViewById(R.id.opt_wl);
        // The order metres then feet fixes positions 0 and 1, which calculateBricks' wall-unit
        // switches read; reordering would swap which entry gets the 0.3048 scale.
        String[] wallLength = new String[]{getString(R.string.input_length_m),
                getString(R.string.input_length_ft)};
        ArrayAdapter<String> adpWallLength = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, wallLength);
        adpWallLength.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        optWallLength.setAdapter(adpWallLength);

        // Populate wallWidthUnitSpinner
        Spinner optWallWidth = findViewById(R.id.opt_ww);
        String[] wallWidth = new String[]{getString(R.string.input_length_m),
                getString(R.string.input_length_ft)};
        ArrayAdapter<String> adpWallWidth = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, wallWidth);
        adpWallWidth.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        optWallWidth.setAdapter(adpWallWidth);

        // Populate wall thickness options
        String[] wallThicknessArr = new String[]{getString(R.string.brick_work_single),
                getString(R.string.brick_work_double)};
        // Single is position 0 and double is position 1, matching the mortar formula and brick
        // doubling in calculateBricks.
        Spinner optWallThickness = findViewById(R.id.opt_wt);
        ArrayAdapter<String> adpWallThickness = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, wallThicknessArr);
        adpWallThickness.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        optWallThickness.setAdapter(adpWallThickness);

        // Populate lengthUnitSpinner
        String[] lengthVal = new String[]{getString(R.string.input_length_in),
                getString(R.string.input_length_cm)};
        // Inches then centimetres makes position 0 inches; this one array backs the length, width
        // and thickness spinners alike.
        Spinner optLength = findViewById(R.id.opt_l);
        ArrayAdapter<String> adpLength = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, lengthVal);
        adpLength.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        optLength.setAdapter(adpLength);
        optLength.setSelection(1);  // Default selection is Cm

        // Populate widthUnitSpinner
        Spinner optWidth = findViewById(R.id.opt_w);
        ArrayAdapter<String> adpWidth = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, lengthVal);
        adpWidth.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        optWidth.setAdapter(adpWidth);
        optWidth.setSelection(1);  // Default selection is Cm

        // Populate thicknessUnitSpinner
        Spinner optThickness = findViewById(R.id.opt_t);
        ArrayAdapter<String> adpThickness = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, lengthVal);
        adpThickness.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        optThickness.setAdapter(adpThickness);
        optThickness.setSelection(1);  // Default selection is Cm

        // Populate countrySpinner
        String[] countryArr = new String[]{"Aus (23.0 x 11.0 x 7.6 cm)",
                "Ind (22.8 x 10.7 x 6.9 cm)",
                "SA (22.2 x 10.6 x 7.3 cm)",
                "UK (21.5 x 10.25 x 6.5 cm)",
                "US (19.4 x 9.2 x 5.7 cm)"};
        // This order must match cases 0 to 4 in calculateBricks; each label shows length ×
        // thickness × height in cm, and the code stores length and height in cm and thickness in
        // metres.
        Spinner optCountry = findViewById(R.id.opt_country);
        ArrayAdapter<String> adpCountry = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, countryArr);
        adpCountry.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        optCountry.setAdapter(adpCountry);

        // Add listener to unitRadioGroup
        unitRadioGroup = findViewById(R.id.opt_u);
        // Shows the standard or custom input panel and hides the other; calculateBricks reads the
        // checked id itself, so the visible panel and the branch used stay in step.
        unitRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_s) {
                    findViewById(R.id.v_standard).setVisibility(View.VISIBLE);
                    findViewById(R.id.v_custom).setVisibility(View.GONE);
                } else if (checkedId == R.id.rb_c) {
                    findViewById(R.id.v_custom).setVisibility(View.VISIBLE);
                    findViewById(R.id.v_standard).setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_favorite, menu);
        // Favourites live in the "favorites" preferences under "fav_list_debug" as
        // newline-separated simple class names; this screen's entry is "Brick".
        SharedPreferences fav = getSharedPreferences("favorites", Context.MODE_PRIVATE);
        String currentFavorites;
        String newFavorite;
        currentFavorites = fav.getString("fav_list_debug", null);
        newFavorite = Brick.class.getSimpleName();
        // The favorite icon is only updated once a favorites list exists
        if (currentFavorites != null) {
            // Exact match after splitting on newlines; a filled star marks the screen as a
            // favourite and an outlined one does not, and the first menu item is the one updated.
            if (Arrays.asList(currentFavorites.split("\n")).contains(newFavorite)) {
                menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
            } else {
                menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_fav:
                // Toggles this screen's entry in the favourites list, shows a toast, swaps the
                // star icon and saves the list.
                SharedPreferences fav = getSharedPreferences("favorites", Context.MODE_PRIVATE);
                String currentFavorites;
                String newFavorite;
                currentFavorites = fav.getString("fav_list_debug", null);
                newFavorite = Brick.class.getSimpleName();
                if (currentFavorites != null) {
                    // Removal rebuilds the list without this entry, putting a newline after each
                    // kept name: "Foo\nBrick\nBar" becomes "Foo\nBar\n", and the trim below leaves
                    // "Foo\nBar".
                    if (Arrays.asList(currentFavorites.split("\n")).contains(newFavorite)) {
                        String editedFavorites = "";
                        String[] favArray = currentFavorites.split("\n");
                        for (int i = 0; i < favArray.length; i++) {
                            if (!favArray[i].equals(newFavorite)) {
                                editedFavorites = editedFavorites + favArray[i] + "\n";
                            }
                        }
                        newFavorite = editedFavorites;
                        Context context = getApplicationContext();
                        CharSequence text = getString(R.string.remove_fav);
                        int duration = Toast.LENGTH_SHORT;
                        Toast toast = Toast.makeText(context, text, duration);
                        toast.show();
                        item.setIcon(R.drawable.baseline_star_border_white_24);
                    } else {
                        // Appends with a newline separator, e.g. "Foo" becomes "Foo\nBrick".
                        newFavorite = currentFavorites + "\n" + newFavorite;
                        Context context = getApplicationContext();
                        CharSequence text = getString(R.string.add_fav);
                        int duration = Toast.LENGTH_SHORT;
                        Toast toast = Toast.makeText(context, text, duration);
                        toast.show();
                        item.setIcon(R.drawable.baseline_star_white_24);
                    }
                } else {
                    // With no stored list, newFavorite still holds just "Brick", which becomes the
                    // whole list when saved.
                    Context context = getApplicationContext();
                    CharSequence text = getString(R.string.add_fav);
                    int duration = Toast.LENGTH_SHORT;
                    Toast toast = Toast.makeText(context, text, duration);
                    toast.show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }
                // Trimming drops the trailing newline left by removal. An empty result, from
                // removing the only favourite, becomes null, and putString with null removes the
                // key, so onCreateOptionsMenu then finds no list.
                if (!newFavorite.equals("")) {
                    newFavorite = newFavorite.trim();
                } else {
                    newFavorite = null;
                }
                SharedPreferences.Editor editor = fav.edit();
                editor.putString("fav_list_debug", newFavorite);
                // commit writes the change synchronously before the menu action returns.
                editor.commit();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        // set no ad checks here
        SharedPreferences prefs = getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        // noad_until is a millisecond timestamp; 0 means no ad-free period is stored, so the ad is
        // shown.
        long noAdTime = prefs.getLong("noad_until", 0);
        if (noAdTime != 0) {
            // Dividing by 3,600,000 turns milliseconds into hours, though only the sign is tested:
            // a deadline two hours ahead gives 2.0 and hides the ad, a past one gives a negative
            // value and shows it, and exactly 0 also hides it.
            double timeDiff = noAdTime - System.currentTimeMillis();
            double timeLeft = timeDiff / 3600000;
            if (timeLeft < 0) {
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.adView).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }
        // After the framework's resume, a content-view event named "brick" is logged with Answers
        // each time the screen resumes.
        super.onResume();
        // Log Answers content view event
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("brick"));
    }
}
