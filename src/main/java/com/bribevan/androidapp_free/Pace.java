/*
 * Converts between six pace units and three speed units chosen in a spinner, and lists the input
 * in all nine as result rows. convert keeps one factor per pace unit and one per speed unit. Paces
 * scale by ratio among themselves and speeds likewise, while a pace turns into a speed, or back,
 * through a reciprocal. onCreate reuses the unit converter layout, builds the spinner, restores
 * the last unit saved under "pace" in "convPref", and wires the spinner and the text field to
 * convert. The action bar star toggles this screen in the shared favorites string, and onResume
 * hides the ad banner while a saved no-ad time lies ahead.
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
import java.util.List;
import java.util.Locale;

import io.fabric.sdk.android.Fabric;

public class Pace extends AppCompatActivity {

    /**
     * Last parsed input. convert(0) reuses it, while convert(1) parses the field first.
     */
    Double value;
    Spinner unitSpinner;
    EditText editText;
    /**
     * Nine labels: indexes 0 to 5 are paces and 6 to 8 are speeds, the split that convert relies
     * on.
     */
    String[] unitNames;
    TextView resultView;
    SharedPreferences preferences;
    NumberFormatter formatter;

    /**
     * flag 1 reads and parses the text field again; any other flag converts value as it already
     * stands.
     */
    public void convert(int flag) {
        // pace in s/m (min/mi, s/m, s/yd, s/100m, s/100yd, min/km), speed in m/s (m/s, km/h, mi/h)
        double time[] = {0.03728227153424003, 1.00, 1.0936132983377078, 0.01, 0.010936132983377079, 0.06};
        // Indexed by unit index minus 6.
        double[] speed = {1.00, 0.2777777777777778, 0.44704};
        Double zeroNum = 0.0;

        if(flag == 1) {
            editText = findViewById(R.id.txt_v);

            // Empty or unparsable text becomes 0.
            if (editText.getText().toString().length() > 0) {
                try {
                    value = Double.parseDouble(editText.getText().toString());
                } catch (NumberFormatException e) {
                    value = zeroNum;
                }
            } else {
                value = zeroNum;
            }
        }

        unitSpinner = findViewById(R.id.opt_u);
        // Index of the input unit: below 6 it is a pace, otherwise a speed.
        int position = unitSpinner.getSelectedItemPosition();

        // Layout holding the result rows
        LinearLayout resultLayout = findViewById(R.id.linearLayout);

        // Calculate result
        for(int i = 0; i < unitNames.length; i++) {

            double conv;

            // pace input -> pace or speed
            if(position < 6) {
                if(i < 6) {
                    // Pace to pace scales by the ratio of factors. Input 5 at index 1 (factor
                    // 1.00) gives 5 * 1.00 / 0.01 = 500 at index 3.
                    conv = value * time[position] / time[i];
                } else {
                    // Pace to speed takes a reciprocal. Input 5 at index 1 gives 1 / (5 * 1.00) *
                    // (1 / 1.00) = 0.2 at index 6. A zero pace shows 0 instead of dividing by
                    // zero.
                    if(value != 0.0)
                        conv = 1.00/(value * time[position]) * (1.00/speed[i - 6]);
                    else
                        conv = 0.0;
                }

            } else {
                // speed input -> speed or pace
                if(i >= 6) {
                    // Speed to speed scales by the ratio of factors. Input 2 at index 6 (factor
                    // 1.00) gives 2 * 1.00 / 0.2777... = 7.2 at index 7.
                    conv = value * speed[position - 6] / speed[i - 6];
                } else {
                    // Speed to pace takes the reciprocal the other way. Input 2 at index 6 gives 1
                    // / 1.00 / (2 * 1.00) = 0.5 at index 1. A zero speed again shows 0.
                    if(value != 0.0)
                        conv = 1.00/time[i] / (value * speed[position - 6]);
                    else
                        conv = 0.0;
                }
            }

            // Result row of this unit, if already created
            resultView = findViewById(i+1);


            // Rows are looked up by id i+1. A found row is refreshed; otherwise a new row is
            // appended.
            if(resultView != null) {
                //Resets the text
                resultView.setText(formatter.format(conv));
            } else {
                // Add Text View of the result
                resultLayout.addView(ResultRowFactory.createRow(getApplicationContext(), i, unitNames[i], formatter.format(conv)));
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Number format preference
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // An unset preference counts as "0". Each case gives the formatter a different locale, or
        // none for "0".
        String formatPref = prefs.getString("format", "0");
        switch (formatPref) {
            case "0": formatter = new NumberFormatter();
                break;
            case "1": formatter = new NumberFormatter(new Locale("en", "in"));
                break;
            case "2": formatter = new NumberFormatter(Locale.US);
                break;
        }

        // Same store as the number converter, but the unit index is kept under "pace".
        preferences = getSharedPreferences("convPref", MODE_PRIVATE);
        // Shares its layout with the number converter, and both look up txt_v, opt_u and
        // linearLayout in it.
        setContentView(R.layout.activity_unit_converter);

        // Ad banner
        AdView mAdView = findViewById(R.id.adView);
        AdRequest.Builder adRequest = new AdRequest.Builder();
        adRequest.setContentUrl("http://tools.example/pace-converter/");
        mAdView.loadAd(adRequest.build());

        // Starts crash reporting through Fabric.
        Fabric.with(this, new Crashlytics());

        final Spinner sItems = findViewById(R.id.opt_u);

        // The order must match the pace-then-speed split and the factor tables in convert.
        unitNames = new String[]{getString(R.string.input_pace_minpmi), getString(R.string.input_pace_spm), getString(R.string.input_pace_spyd),
                getString(R.string.input_pace_sp100m), getString(R.string.input_pace_sp100yd),
                getString(R.string.input_pace_minpkm),
                getString(R.string.input_pace_mps), getString(R.string.input_pace_kmph), getString(R.string.input_pace_miph)};

        // Creating adapter for spinner
        ArrayAdapter<String> uAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, unitNames);

        // Drop down layout style - list view with radio button
        uAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        sItems.setAdapter(uAdapter);
        sItems.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Parses the field again so the new unit applies to the current text.
                        convert(1);
                        SharedPreferences.Editor editor = preferences.edit();
                        // Remember the selected unit
                        editor.putInt("pace", position);
                        // commit saves synchronously before the handler returns.
                        editor.commit();
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        // get the saved selected position and sets it
        sItems.setSelection(preferences.getInt("pace", 0));

        editText = findViewById(R.id.txt_v);

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                value = 0.0;

                // Empty text or a lone "." counts as 0.
                if(s.toString().length()>0 && !s.toString().equals(".")) {
                    value = Double.parseDouble(editText.getText().toString());
                }

                // value was just set, so the field is not parsed again.
                convert(0);
            }
        });

        // The first pass builds the rows from the field's starting text.
        convert(1);
    }


    // This uses to create menu in the action bar------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_favorite, menu);

        // Update star (favorite) button
        // Get the name of this activity
        SharedPreferences preferences = getSharedPreferences("favorites", MODE_PRIVATE);
        // Newline-separated list of class names. With no saved list, the star keeps its default
        // icon.
        String lastRecList = preferences.getString("fav_list_debug", null);
        String favWord = Pace.class.getSimpleName();
        if(lastRecList != null) {
            String[] lastOnes = lastRecList.split("\n");
            List<String> lastList = Arrays.asList(lastOnes);

            if(lastList.contains(favWord)) {
                // Set filled star
                int menuItemIndex = 0;
                // The star is taken as item 0 of the inflated menu.
                MenuItem menuItem = menu.getItem(menuItemIndex);
                menuItem.setIcon(R.drawable.baseline_star_white_24);
            } else {
                // Set empty star
                int menuItemIndex = 0;
                MenuItem menuItem = menu.getItem(menuItemIndex);
                menuItem.setIcon(R.drawable.baseline_star_border_white_24);
            }
        }
        return true;
    }

    // This handles the items of the action bar----------------------------------------
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        switch (id) {
            case R.id.action_fav:
                SharedPreferences store = getSharedPreferences("favorites", MODE_PRIVATE);
                // Save lists of favorite calculation names (simple names)
                String newRecList = "";
                // Reads the same "favorites" store as the other screens, so all of them share one
                // list.
                String lastRecList = store.getString("fav_list_debug", null);
                String favWord = Pace.class.getSimpleName();
                if (lastRecList != null) {
                    String[] lastOnes = lastRecList.split("\n");
                    List<String> lastList = Arrays.asList(lastOnes);

                    if (lastList.contains(favWord)) {
                        // Remove from previous list
                        for(int index = 0; index < lastOnes.length; index++) {
                            if(!lastOnes[index].equals(favWord)) {
                                // Each kept name gets a trailing newline, which the trim below
                                // removes. For "A\nPace\nB" this builds "A\nB\n".
                                newRecList += lastOnes[index] + "\n";
                            }
                        }
                        // Show message
                        Toast.makeText(getApplicationContext(), getString(R.string.remove_fav), Toast.LENGTH_SHORT).show();
                        // Change star to empty
                        item.setIcon(R.drawable.baseline_star_border_white_24);
                    } else {
                        // Appends on its own line so that split("\n") reads it back as a separate
                        // entry.
                        newRecList = lastRecList + "\n" + favWord;
                        // Show message
                        Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                        // Change star to filled
                        item.setIcon(R.drawable.baseline_star_white_24);
                    }
                } else {
                    newRecList = favWord;
                    // Show message
                    Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                    // Change star to filled
                    item.setIcon(R.drawable.baseline_star_white_24);
                }

                // An emptied list is saved as null, and putString with null removes the key.
                if (!newRecList.equals(""))
                    newRecList = newRecList.trim();
                else
                    newRecList = null;

                SharedPreferences.Editor newEditor = store.edit();
                newEditor.putString("fav_list_debug", newRecList);
                newEditor.commit();


                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onResume() {
        // Hide the ad until the saved no-ad time has passed
        long saveTime = getSharedPreferences("saved_data", MODE_PRIVATE)
                .getLong("noad_until", 0);
        if(saveTime != 0) {
            // Check saved time
            long currentTime = System.currentTimeMillis();
            // Hours left until the stored time. A stamp 90 minutes ahead gives 1.5 and hides the
            // banner; a negative result shows it.
            double timeDifference = (saveTime - currentTime) / (3600.0*1000.0);

            if(timeDifference < 0) {
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.adView).setVisibility(View.GONE);
            }
        } else {
            // 0 means no time was ever saved, so the banner shows.
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }
        super.onResume();
        // Logs a view of this screen under "pace conv".
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("pace conv"));
    }

}
