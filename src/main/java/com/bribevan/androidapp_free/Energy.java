/*
 * Converts one energy amount entered in a chosen unit into each unit of a ten-entry list and shows
 * each result in its own row. updateOutput converts through a common base: the input is scaled up
 * by the selected unit's factor and down by each target's. Three places set up in onCreate drive
 * it. The unit spinner listener re-reads the text box and saves the position under "energy" in
 * "convPref". The text watcher parses the text first, and a final call fills the rows on start.
 * The options menu toggles this class's name in the shared favorites list, and onResume hides the
 * ad while a stored no-ad time is ahead.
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

public class Energy extends AppCompatActivity {

    EditText valueInput;
    Spinner unitSpinner;
    TextView resultView;
    /**
     * Last parsed input, shared between the text watcher and updateOutput; empty text counts as 0.
     */
    Double value;
    NumberFormatter nf;
    /**
     * Spinner labels; their order must match factors in updateOutput, since one index picks both a
     * label and its factor.
     */
    String[] unitNames;
    SharedPreferences preferences;

    /**
     * With state 1 the value is parsed from the text box again, falling back to 0 on empty or
     * unparsable text; any other state reuses value as the caller set it.
     */
    public void updateOutput(int state) {

        // Indexed like unitNames; with 2 entered and index 5 selected, the index 1 row shows 2 ×
        // 3.6e6 / 1e3 = 7200.
        double[] factors = new double[]{1, 1e3, 4.184, 4.184e3, 3600, 3.6e6, 1.6022e-19, 1055.06, 1.054804e+8, 1.35581794833140030};

        if (state == 1) {
            valueInput = findViewById(R.id.txt_v);
            if (valueInput.getText().toString().length() > 0) {
                try {
                    value = Double.parseDouble(valueInput.getText().toString());
                } catch (NumberFormatException e) {
                    value = 0.0;
                }
            } else {
                value = 0.0;
            }
        }

        unitSpinner = findViewById(R.id.opt_u);
        int selectedUnit = unitSpinner.getSelectedItemPosition();
        LinearLayout parent = findViewById(R.id.linearLayout);
        for (int i = 0; i < unitNames.length; i++) {
            double result = (value * factors[selectedUnit]) / factors[i];
            // Rows are found by view id i + 1; when no view with that id exists, a row for index i
            // is appended through ResultRowFactory instead.
            resultView = findViewById(i + 1);
            if (resultView != null) {
                resultView.setText(nf.format(result));
            } else {
                parent.addView(ResultRowFactory.createRow(getApplicationContext(),i,unitNames[i],nf.format(result)));
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // "0", "1" or "2" picks the plain NumberFormatter, one for en-IN or one for Locale.US.
        String fmt = pref.getString("format", "0");
        int formatIndex;
        switch(fmt) {
            case "0":
                formatIndex = 0;
                break;
            case "1":
                formatIndex = 1;
                break;
            case "2":
                formatIndex = 2;
                break;
            default:
                formatIndex = -1;
        }
        switch (formatIndex) {
            case 0: nf = new NumberFormatter(); break;
            case 1: nf = new NumberFormatter(new Locale("en","in")); break;
            case 2: nf = new NumberFormatter(Locale.US); break;
        }
        // Holds the last chosen unit so the screen reopens on it.
        preferences = getSharedPreferences("convPref", MODE_PRIVATE);
        setContentView(R.layout.activity_unit_converter);

        /* AdMob settings */
        AdView mAdView = findViewById(R.id.adView);
        AdRequest.Builder adRequest = new AdRequest.Builder();
        adRequest.setContentUrl("http://tools.example/energy-converter/");
        mAdView.loadAd(adRequest.build());

        /* Fabric settings */
        Fabric.with(this, new Crashlytics());

        /* Spinner settings */
        Spinner spinnerUnit = findViewById(R.id.opt_u);
        // Must be filled before updateOutput runs, since its length sets how many rows are
        // computed.
        unitNames = new String[]{getString(R.string.input_energy_j), getString(R.string.input_energy_kj), getString(R.string.input_energy_cal), getString(R.string.input_energy_kcal), getString(R.string.input_energy_wh), getString(R.string.input_energy_kwh), getString(R.string.input_energy_ev), getString(R.string.input_energy_btu), getString(R.string.input_energy_therm_us), getString(R.string.input_energy_ftlb)};
        ArrayAdapter<String> adapterUnit = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,unitNames);
        adapterUnit.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerUnit.setAdapter(adapterUnit);
        spinnerUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // State 1 re-reads the text box; the position is then saved with commit, which
                // writes synchronously.
                updateOutput(1);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("energy", position);
                editor.commit();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        // Restores the saved unit, defaulting to index 0; the listener is attached first so a
        // change made here takes the same refresh path.
        spinnerUnit.setSelection(preferences.getInt("energy",0));

        /* EditText settings */
        valueInput = findViewById(R.id.txt_v);
        valueInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                Energy.this.value = 0.0;
                // A lone "." counts as 0 and is not parsed, so typing a leading decimal point does
                // not hand Double.parseDouble a bare point.
                if (s.toString().length() > 0 && !s.toString().equals(".")) {
                    Energy.this.value = Double.parseDouble(valueInput.getText().toString());
                }
                // State 0 because value was just set here from the edited text.
                updateOutput(0);
            }
        });

        // Fills the rows once on start from whatever the text box holds.
        updateOutput(1);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The star icon reflects whether this class's simple name is in the stored favorites list.
        getMenuInflater().inflate(R.menu.menu_favorite, menu);
        SharedPreferences fav_list = getSharedPreferences("favorites", MODE_PRIVATE);
        String list = fav_list.getString("fav_list_debug", null);
        String menu_entry = Energy.class.getSimpleName();
        if (list != null) {
            String[] entries = list.split("\n");
            if (Arrays.asList(entries).contains(menu_entry)) {
                menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
            } else {
                menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Same toggle as the other screens: remove rebuilds the list without this entry, add
        // appends after a newline, a missing list starts with this entry.
        if (item.getItemId() == R.id.action_fav) {
            SharedPreferences fav_list = getSharedPreferences("favorites", MODE_PRIVATE);
            String list = fav_list.getString("fav_list_debug", null);
            String menu_entry = Energy.class.getSimpleName();
            if (list != null) {
                String[] entries = list.split("\n");
                if (Arrays.asList(entries).contains(menu_entry)) {
                    // remove entry
                    String result = "";
                    for (int i = 0; i < entries.length; i++) {
                        if (!entries[i].equals(menu_entry)) {
                            result += entries[i] + "\n";
                        }
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.remove_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);
                    list = result;
                } else {
                    // add entry
                    list += "\n" + menu_entry;
                    Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }
            } else {
                list = menu_entry;
                Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_white_24);
            }
            // An empty list is stored as null, which removes the key.
            if (!list.equals("")) {
                list = list.trim();
            } else {
                list = null;
            }
            SharedPreferences.Editor editor = fav_list.edit();
            editor.putString("fav_list_debug", list);
            editor.commit();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        SharedPreferences pref = getSharedPreferences("saved_data",MODE_PRIVATE);
        long noadUntil = pref.getLong("noad_until",0);
        // Hidden while noad_until is set and not yet past; only the sign of the difference
        // matters.
        if ((noadUntil != 0) && !((double)(noadUntil - System.currentTimeMillis())/3600000 < 0)) {
            findViewById(R.id.adView).setVisibility(View.GONE);
        } else {
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }
        super.onResume();
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("energy conv"));
    }

}
