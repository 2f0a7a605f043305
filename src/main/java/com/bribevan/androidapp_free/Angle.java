/*
 * Converts an angle between eleven units and shows the value in every unit at once. The spinner
 * picks the input unit: for D M S three fields replace the single field, and their watchers
 * combine degrees, minutes/60 and seconds/3600 into angleValue. An input edit calls
 * convertAndDisplay(0), which reuses angleValue, while a unit change calls convertAndDisplay(1),
 * which first re-reads the visible fields. Each result is found by scaling through radians with a
 * per-unit factor, then written into a row looked up by id or appended to the layout. The screen
 * also has the favorites star toggle, the ad-free deadline check in onResume, and a formatter
 * chosen from the "format" preference.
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

import java.util.Locale;

import io.fabric.sdk.android.Fabric;

/**
 * Calculator to convert angle units - radian, decimal degree, DMS (degree, arcminute, arcsecond), arcsecond, octant, sextant, quadrant, sign
 */

public class Angle extends AppCompatActivity {

    /**
     * Set in onCreate from the "format" preference; convertAndDisplay uses it for every displayed
     * number.
     */
    NumberFormatter nf;
    /**
     * The "convPref" file, where the last selected unit is kept under the key "angle".
     */
    SharedPreferences prefs;
    EditText valueInput;
    EditText degreeInput;
    EditText minuteInput;
    EditText secondInput;
    /**
     * Current input in the selected unit, with both degree and D M S held as decimal degrees. The
     * watchers and convertAndDisplay(1) write it, and it is boxed, so it has to be assigned before
     * convertAndDisplay(0) unboxes it.
     */
    Double angleValue;
    Spinner spinner;
    /**
     * Unit names in spinner order. The same index selects the factor table entry in
     * convertAndDisplay and is the spinner position saved in prefs, so reordering one means
     * reordering all of them.
     */
    String[] unitsLabel;
    TextView output;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int format_ID;
        super.onCreate(savedInstanceState);
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(this);
        String format = sPref.getString("format", "0");
        switch (format) {
            case "0":
                format_ID = 0;
                break;
            case "1":
                format_ID = 1;
                break;
            case "2":
                format_ID = 2;
                break;
            default: format_ID = -1;
        }

        switch (format_ID) {
            case 0: nf = new NumberFormatter();
                break;
            // Case 0 uses the no-argument constructor, case 1 an English-India locale and case 2
            // the US locale.
            case 1: nf = new NumberFormatter(new Locale("en", "in"));
                break;
            case 2: nf = new NumberFormatter(Locale.US);
                break;
        }
        prefs=getSharedPreferences("convPref",MODE_PRIVATE);

        setContentView(R.layout.activity_unit_converter);

// Ad insert
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .setContentUrl("http://unitsite.example/angle-converter/")
                .build();
        mAdView.loadAd(adRequest);
        Fabric.with(this, new Crashlytics());

        // A local spinner, separate from the spinner field, which convertAndDisplay assigns later.
        Spinner spinner = findViewById(R.id.opt_u);
        // Index 1 is the D M S entry, built from degree, prime and double-prime symbols; the
        // listener and convertAndDisplay test for index 1 to treat it specially.
        unitsLabel = new String[] {
                getString(R.string.input_angle_degree),
                "D\u00B0 M\u2032 S\u2033",
                getString(R.string.input_angle_arcsecond),
                getString(R.string.input_angle_arcminute),
                getString(R.string.input_angle_mil),
                getString(R.string.input_angle_grad),
                getString(R.string.input_angle_sign),
                getString(R.string.input_angle_octant),
                getString(R.string.input_angle_sextant),
                getString(R.string.input_angle_quadrant),
                getString(R.string.input_angle_radian)
        };
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, unitsLabel);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // D M S shows the three-field layout and hides the single field; every other unit
                // does the reverse.
                if ( position == 1 ) {
                    findViewById(R.id.unit_single).setVisibility(View.GONE);
                    findViewById(R.id.unit_triple).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.unit_triple).setVisibility(View.GONE);
                    findViewById(R.id.unit_single).setVisibility(View.VISIBLE);
                }
                // Re-reads the fields that are now visible, because angleValue may hold a value
                // typed under the previous unit. The typed number keeps its text and takes on the
                // new unit, e.g. 90 typed as degrees becomes 90 grads.
                convertAndDisplay(1);
// Save spinner position in prefs
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("angle", position);
                // commit stores the position synchronously, so the next onCreate restores this
                // unit.
                editor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        // Restores the last unit, with position 0 (degree) when none was saved. The listener is
        // registered first, so the selection event that follows recalculates for the restored
        // unit.
        spinner.setSelection(prefs.getInt("angle",0));

        valueInput = findViewById(R.id.txt_v);
        valueInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                angleValue=0.0;
                // Empty text, a lone "." and other text that does not parse, such as "-", are
                // treated as 0.
                if ( s.toString().length() > 0 && !s.toString().equals(".") ) {
                    try {
                        // Reads the field itself, which holds the same text as s.
                        angleValue = Double.parseDouble(valueInput.getText().toString());
                    } catch (NumberFormatException e) {
                        angleValue = 0.0;
                    }
                }
// refresh the output value
                convertAndDisplay(0);
            }
        });
// Inputs for D M S layout
        degreeInput = findViewById(R.id.txt_v31);
        minuteInput = findViewById(R.id.txt_v32);
        secondInput = findViewById(R.id.txt_v33);

        // Each D M S watcher rebuilds the total from all three fields, e.g. 30, 15 and 36 give 30
        // + 15/60 + 36/3600 = 30.26 degrees. Only the edited field gets the lone "." check; in the
        // other fields "." fails to parse and adds nothing.
        degreeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                angleValue=0.0;
                if ( s.toString().length() > 0 && !s.toString().equals(".") ) {
                    try {
                        angleValue = Double.parseDouble(degreeInput.getText().toString());
                    } catch (NumberFormatException e) {
                        angleValue = 0.0;
                    }
                }
                // The other two fields are read fresh on every edit; an unparsable entry adds
                // nothing instead of clearing the total.
                if (minuteInput.getText().toString().length() > 0) {
                    try {
                        angleValue += Double.parseDouble(minuteInput.getText().toString())/60;
                    } catch (NumberFormatException e) {
                        angleValue += 0.0;
                    }
                }
                if (secondInput.getText().toString().length() > 0) {
                    try {
                        angleValue += Double.parseDouble(secondInput.getText().toString())/3600;
                    } catch (NumberFormatException e) {
                        angleValue += 0.0;
                    }
                }
                // refresh the output value
                convertAndDisplay(0);
            }
        });
        // Computes the same sum as the degree watcher, starting from the minutes field.
        minuteInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                angleValue=0.0;
                if ( s.toString().length() > 0 && !s.toString().equals(".") ) {
                    try {
                        angleValue = Double.parseDouble(minuteInput.getText().toString())/60;
                    } catch (NumberFormatException e) {
                        angleValue = 0.0;
                    }
                }
                if (degreeInput.getText().toString().length() > 0) {
                    try {
                        angleValue += Double.parseDouble(degreeInput.getText().toString());
                    } catch (NumberFormatException e) {
                        angleValue += 0.0;
                    }
                }
                if (secondInput.getText().toString().length() > 0) {
                    try {
                        angleValue += Double.parseDouble(secondInput.getText().toString())/3600;
                    } catch (NumberFormatException e) {
                        angleValue += 0.0;
                    }
                }
// refresh the output value
                convertAndDisplay(0);
            }
        });
        // Computes the same sum again, starting from the seconds field.
        secondInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                angleValue=0.0;
                if ( s.toString().length() > 0 && !s.toString().equals(".") ) {
                    try {
                        angleValue = Double.parseDouble(secondInput.getText().toString())/3600;
                    } catch (NumberFormatException e) {
                        angleValue = 0.0;
                    }
                }
                if (degreeInput.getText().toString().length() > 0) {
                    try {
                        angleValue += Double.parseDouble(degreeInput.getText().toString());
                    } catch (NumberFormatException e) {
                        angleValue += 0.0;
                    }
                }
                if (minuteInput.getText().toString().length() > 0) {
                    try {
                        angleValue += Double.parseDouble(minuteInput.getText().toString())/60;
                    } catch (NumberFormatException e) {
                        angleValue += 0.0;
                    }
                }
// refresh the output value
                convertAndDisplay(0);
            }
        });

        // First pass with reCalcFlag 1: reads the fields and fills the result rows before any
        // input event. It needs unitsLabel and the three D M S inputs to be assigned above it.
        convertAndDisplay(1);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Sets the star icon from whether "Angle" is a whole entry in the newline-separated list;
        // with no stored list the icon stays as inflated.
        getMenuInflater().inflate(R.menu.menu_favorite, menu);
        SharedPreferences fav_prefs = getSharedPreferences("favorites",MODE_PRIVATE);
        String fav_list = fav_prefs.getString("fav_list_debug",null);
        String this_acitivity = Angle.class.getSimpleName();
        if ( fav_list != null )
        {
            String[] fav = fav_list.split("\n");
            if ( (java.util.Arrays.asList(fav).contains(this_acitivity)) ) {
// Favorite ON
                menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
            } else {
// Favorite OFF
                menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String final_list="";
        String fav_list;
        final SharedPreferences fav_prefs = getSharedPreferences("favorites",MODE_PRIVATE);

        if ( item.getItemId() == R.id.action_fav ) {
            fav_list = fav_prefs.getString("fav_list_debug", null);
            String this_acitivity = Angle.class.getSimpleName();
            if (fav_list != null) {
                String[] fav = fav_list.split("\n");

                // Already a favorite: every other entry is kept and followed by a newline;
                // otherwise the name is appended after a newline.
                if ((java.util.Arrays.asList(fav).contains(this_acitivity))) {
// If already in favorite
                    for (int i = 0; i < fav.length; i++) {
                        if ( fav[i].equals(this_acitivity) ) {
                            continue;
                        }
                        final_list += fav[i] + "\n";
                    }
// Show info
                    Toast.makeText(getApplicationContext(), getString(R.string.remove_fav),Toast.LENGTH_SHORT).show();
// Change fav icon
                    item.setIcon(R.drawable.baseline_star_border_white_24);
                } else {
// If not in favorite yet
                    final_list = fav_list+"\n"+this_acitivity;
// Show info
                    Toast.makeText(getApplicationContext(), getString(R.string.add_fav),Toast.LENGTH_SHORT).show();
// Change fav icon
                    item.setIcon(R.drawable.baseline_star_white_24);
                }
            } else {
// If never used before
                final_list = this_acitivity;
// Show info
                Toast.makeText(getApplicationContext(), getString(R.string.add_fav),Toast.LENGTH_SHORT).show();
// Change fav icon
                item.setIcon(R.drawable.baseline_star_white_24);
            }
            // Trimming removes the newline left after the last kept entry; an emptied list becomes
            // null, which removes the key.
            if ( !final_list.equals("") ) {
                final_list = final_list.trim();
            } else {
                final_list = null;
            }

            SharedPreferences.Editor fav_edit = fav_prefs.edit();
            fav_edit.putString("fav_list_debug", final_list);
            fav_edit.commit();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        SharedPreferences adFree = getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        double hour2wait=0.0;
        // A stored deadline in epoch milliseconds that is still ahead gives a non-negative
        // hour2wait and hides the ad; 0 or a past deadline shows it.
        long saveTime = adFree.getLong("noad_until", 0);
        if ( saveTime != 0 ) {
            hour2wait = ((double) (saveTime - System.currentTimeMillis()))/3600000;
            if ( hour2wait < 0 ) {
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.adView).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }
        super.onResume();
        // Logs a content view named "angle" to Answers on every resume.
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("angle"));
    }

    /**
     * Writes one result row per unit. With reCalcFlag 1 it first rebuilds angleValue from the
     * fields visible for the selected unit; with 0 it trusts the value the watchers just set.
     */
    public void convertAndDisplay(int reCalcFlag) {
        // Radians per unit, in the order of unitsLabel
        double[] factor=new double[] {
                /*deg*/0.017453292519943295,
                /*DMS*/0.017453292519943295,
                /*arcsec*/4.84813681109536e-06,
                /*arcmin*/0.0002908882086657216,
                /*mil*/0.0009817477042468104,
                /*grad*/0.015707963267948967,
                /*sign*/0.5235987755982988,
                /*octant*/0.7853981633974483,
                /*sextant*/1.0471975511965976,
                /*quadrant*/1.5707963267948966,
                /*radian*/1.0
        };
        // The spinner field is looked up here on every call; the selection gives the unit of
        // angleValue.
        spinner = findViewById(R.id.opt_u);
        LinearLayout mainLayout = findViewById(R.id.linearLayout);
        int selection = spinner.getSelectedItemPosition();
        if ( reCalcFlag == 1 ) {
            // Same D M S sum as the watchers, but each empty field is treated as 0 here rather
            // than skipped.
            if ( selection == 1 ) { //DMS
                if (degreeInput.getText().toString().length() > 0) {
                    try {
                        angleValue = Double.parseDouble(degreeInput.getText().toString());
                    } catch (NumberFormatException e) {
                        angleValue = 0.0;
                    }
                } else {
                    angleValue = 0.0;
                }
                if (minuteInput.getText().toString().length() > 0) {
                    try {
                        angleValue += Double.parseDouble(minuteInput.getText().toString()) / 60;
                    } catch (NumberFormatException e) {
                        angleValue += 0.0;
                    }
                } else {
                    angleValue += 0.0;
                }
                if (secondInput.getText().toString().length() > 0) {
                    try {
                        angleValue += Double.parseDouble(secondInput.getText().toString()) / 3600;
                    } catch (NumberFormatException e) {
                        angleValue += 0.0;
                    }
                } else {
                    angleValue += 0.0;
                }
            } else {
                valueInput = findViewById(R.id.txt_v);
                if (valueInput.getText().toString().length() > 0) {
                    try {
                        angleValue = Double.parseDouble(valueInput.getText().toString());
                    } catch (NumberFormatException e) {
                        angleValue = 0.0;
                    }
                } else {
                    angleValue = 0.0;
                }
            }
        }
        for (int i = 0 ; i < unitsLabel.length ; i++) {
            // Converts through radians: multiply by radians per selected unit, then divide by
            // radians per target unit. E.g. 90 degrees to quadrant gives 90 × 0.0174533 /
            // 1.5707963 = 1, and to radian gives 1.5707963.
            double outputValue = angleValue * factor[selection]/factor[i];
            // Looks up a view with id i + 1; when none is found, a new row for unit i is appended
            // to the layout instead.
            output = findViewById(i + 1);
// Display separated value
            double degrees, minutes, seconds;
// Massage value
            if ( i == 1 ) {
                // Splits decimal degrees into whole degrees, minutes and rounded seconds, e.g.
                // 10.5 gives 10°, 30′ and 0″.
                degrees = Math.floor(outputValue);
                minutes = Math.floor((outputValue - degrees) * 60);
                seconds = Math.round((((outputValue - degrees) * 60) - minutes) * 60);
                // Rounding can produce 60 seconds, which carries over. E.g. 1.99999 gives 1°,
                // floor(59.9994) = 59′ and round(59.964) = 60″. The carry makes that 60′ 0″, which
                // carries again to 2° 0′ 0″.
                if (seconds >= 60) {
                    minutes += (int) seconds / 60;
                    seconds = (int)seconds%60;
                    if (minutes >= 60) {
                        degrees += (int) minutes / 60;
                        minutes = (int)minutes%60;
                    }
                }
// Display value for D M S
                String DMS = nf.format(degrees) + "° " + nf.format(minutes) + "′ " + nf.format(seconds) + "″";
                if (output != null) {
                    output.setText(DMS);
                } else {
                    mainLayout.addView(ResultRowFactory
                            .createRow(getApplicationContext(), i, unitsLabel[i], DMS));
                }
            } else {
// Display value for other units
                if (output != null) {
                    // Every unit other than D M S shows the single converted number through nf.
                    output.setText(nf.format(outputValue));
                } else {
                    mainLayout.addView(ResultRowFactory.createRow(getApplicationContext(), i, unitsLabel[i],
                            nf.format(outputValue)));
                }
            }
        }
    }
}
