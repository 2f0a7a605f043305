/*
 * Converts a typed number between nine units chosen in a spinner, and shows the value in every
 * unit as a list of result rows. onCreate picks a number formatter from the "format" preference
 * and builds the spinner from string resources. It then restores the last chosen unit from the
 * "convPref" store and wires both the spinner and the text field to convert. convert scales the
 * input through a table of unit sizes and creates or refreshes one row per unit. The action bar
 * star adds or removes this screen's class name in a newline-separated favorites string, and
 * onResume hides the ad banner while a saved no-ad time lies in the future.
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

public class NumberConverter extends AppCompatActivity {

    /**
     * Last parsed input. convert(0) reuses it as the text watcher left it, while convert(1) first
     * reads it again from the text field.
     */
    Double value;
    Spinner unitSpinner;
    EditText editText;
    /**
     * Spinner labels. Their order must match the size table in convert, since one index selects
     * both a label and a size.
     */
    String[] unitNames;
    TextView resultView;
    SharedPreferences preferences;
    NumberFormatter formatter;

    /**
     * flag 1 reads and parses the text field again before converting; any other flag converts
     * value as it already stands.
     */
    public void convert(int flag) {

        // Size of each unit, measured in thousands
        double[] unit = {1000.00, 0.1, 1.00, 100.00, 10000.00, 1000000.00, 1000000.00, 100000000.00, 1000000000.00};

        // Empty text and unparsable text both become 0, so every row then shows zero instead of
        // the call failing.
        if(flag == 1) {
            editText = findViewById(R.id.txt_v);

            if (editText.getText().toString().length() > 0) {
                try {
                    value = Double.parseDouble(editText.getText().toString());
                } catch (NumberFormatException e) {
                    value = 0.00;
                }
            } else {
                value = 0.00;
            }
        }

        unitSpinner = findViewById(R.id.opt_u);
        // The selected index is the unit the input is measured in, and it indexes unit and
        // unitNames alike.
        int position = unitSpinner.getSelectedItemPosition();


        // Layout holding the result rows
        LinearLayout resultLayout = findViewById(R.id.linearLayout);

        // Calculate result
        for(int i = 0; i < unitNames.length; i++) {

            // Scales into a common base by the source size, then out by the target size. For input
            // 5 at position 0 (size 1000.00), the row at index 2 (size 1.00) gets 5 * 1000 / 1 =
            // 5000. The row of the selected unit always gets the input back unchanged.
            double conv = value * unit[position] / unit[i];

            // Result row of this unit, if already created
            resultView = findViewById(i+1);

            // Rows are looked up by id i+1. When none is found, a row is built and appended, so a
            // later call refreshes it in place only if the built row carries that id.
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

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // An unset preference counts as "0". Each case builds the formatter with a different
        // locale, or with none for "0".
        String formatPref = prefs.getString("format", "0");
        switch (formatPref) {
            case "0": formatter = new NumberFormatter();
                break;
            case "1": formatter = new NumberFormatter(new Locale("en", "in"));
                break;
            case "2": formatter = new NumberFormatter(Locale.US);
                break;
        }

        // Keeps the last chosen unit under the key "number"; the pace screen uses the same store
        // with its own key.
        preferences = getSharedPreferences("convPref", MODE_PRIVATE);
        // Must come before any findViewById call, since every view used here comes from this
        // layout.
        setContentView(R.layout.activity_unit_converter);

        // Ad banner
        AdView mAdView = findViewById(R.id.adView);
        AdRequest.Builder adRequest = new AdRequest.Builder();
        adRequest.setContentUrl("http://tools.example/number-converter/");
        mAdView.loadAd(adRequest.build());

        // Starts crash reporting through Fabric for this activity.
        Fabric.with(this, new Crashlytics());

        final Spinner sItems = findViewById(R.id.opt_u);


        // The order here fixes the unit indexes that the size table in convert depends on.
        unitNames = new String[]{getString(R.string.input_number_106), getString(R.string.input_number_102),
                getString(R.string.input_number_103), getString(R.string.input_number_105),
                getString(R.string.input_number_107), getString(R.string.input_number_109),
                getString(R.string.input_number_109a), getString(R.string.input_number_1011),
                getString(R.string.input_number_1012)};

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
                        // Passes 1 so the field is parsed again and the newly chosen unit applies
                        // to the current text.
                        convert(1);
                        SharedPreferences.Editor editor = preferences.edit();
                        // Remember the selected unit
                        editor.putInt("number", position);
                        // commit writes synchronously, so the choice is stored before the handler
                        // returns.
                        editor.commit();
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        // get the saved selected position and sets it
        sItems.setSelection(preferences.getInt("number", 0));

        editText = findViewById(R.id.txt_v);

        // Every edit reparses the whole text and refreshes all rows.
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

                value = 0.00;

                // Empty text or a lone "." counts as 0 instead of being parsed.
                if(s.toString().length()>0 && !s.toString().equals(".")) {
                    value = Double.parseDouble(editText.getText().toString());
                }
                // Passes 0 because value was just set here; flag 1 would parse the text a second
                // time.
                convert(0);
            }
        });

        // Builds the result rows once at start-up from whatever text the field holds.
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
        // Favorites are one string of class simple names separated by newlines. Null means no list
        // was ever saved, and then the star keeps the menu's own icon.
        String lastRecList = preferences.getString("fav_list_debug", null);
        String favWord = NumberConverter.class.getSimpleName();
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
                // Toggle: remove the name if it is listed, otherwise append it, then save the
                // rebuilt list.
                String lastRecList = store.getString("fav_list_debug", null);
                String favWord = NumberConverter.class.getSimpleName();
                if (lastRecList != null) {
                    String[] lastOnes = lastRecList.split("\n");
                    List<String> lastList = Arrays.asList(lastOnes);

                    if (lastList.contains(favWord)) {
                        // Remove from previous list
                        for(int index = 0; index < lastOnes.length; index++) {
                            if(!lastOnes[index].equals(favWord)) {
                                // Each kept name gets a trailing newline, which the trim below
                                // removes. For "A\nNumberConverter\nB" this builds "A\nB\n".
                                newRecList += lastOnes[index] + "\n";
                            }
                        }
                        // Show message
                        Toast.makeText(getApplicationContext(), getString(R.string.remove_fav), Toast.LENGTH_SHORT).show();
                        // Change star to empty
                        item.setIcon(R.drawable.baseline_star_border_white_24);
                    } else {
                        // Appends on a new line, so split("\n") reads it back as a separate entry.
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

                // Removing the only entry leaves an empty string, which is stored as null.
                // putString with null removes the key, so the next read sees no list.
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
            // banner; any negative result shows it again.
            double timeDifference = (saveTime - currentTime) / (3600.0*1000.0);

            if(timeDifference < 0) {
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.adView).setVisibility(View.GONE);
            }
        } else {
            // 0 is the default when nothing was saved, so the banner shows.
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }
        super.onResume();
        // Reports a view of this screen to Answers under the name "number".
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("number"));
    }

}
