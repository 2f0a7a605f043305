/*
 * Converts one pressure value into atmospheres, bars, pascals, psi and torr at once. updateResults
 * goes through pascals using a factor table whose order must match the units array built in
 * onCreate, and it updates or creates one result row per unit. Three callers drive it: the spinner
 * listener, which also saves the chosen unit; the text watcher, which parses the field itself and
 * passes 0; and the last step of onCreate. The favorites menu and the ad hiding in onResume follow
 * the same scheme as Plaster.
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

public class Pressure extends AppCompatActivity {

    EditText valueInput;
    Spinner opt_u;
    /**
     * This is the last parsed input, shared between the text watcher and updateResults. It must be
     * set before updateResults(0) runs, because the conversion unboxes it.
     */
    Double value;
    TextView resultView;
    SharedPreferences prefs;
    NumberFormatter formatter;
    /**
     * The order here (atm, bar, Pa, psi, torr) is the index into updateResults' factor table and
     * the spinner positions.
     */
    String[] units;


    /**
     * fromUi == 1 re-reads and parses the text field. Any other value reuses the value field
     * already set by the caller.
     */
    public void updateResults(int fromUi) {
        // These are pascals per unit, in the same order as units. Pascal is 1, so every conversion
        // passes through pascals.
        double[] factors = {101325, 100000, 1, 6894.757, 133.3224};

        //get input value
        if(fromUi == 1) {
            valueInput = findViewById(R.id.txt_v);
            // An empty field or unparsable text becomes 0 instead of an error, so every row then
            // shows zero.
            if (valueInput.getText().toString().length() > 0) {
                try {
                    value = Double.parseDouble(valueInput.getText().toString());
                } catch (NumberFormatException ex) {
                    value = 0.0;
                }
            } else {
                value = 0.0;
            }
        }

        opt_u = findViewById(R.id.opt_u);
        int selected_u = opt_u.getSelectedItemPosition();
        LinearLayout resultLayout = findViewById(R.id.linearLayout);

        //update result views
        for(int i=0;i<units.length;i++){
            // The value goes from the selected unit to unit i through pascals. For example, 1 atm
            // gives 101325 / 100000 = 1.01325 bar and 101325 / 6894.757 ≈ 14.696 psi.
            double res = (value * factors[selected_u]/factors[i]);
            // Each result TextView is looked up by id i + 1. When none exists, a new row is built
            // and appended, and otherwise only its text is replaced.
            resultView = findViewById(i+1);
            if (resultView != null) {
                resultView.setText(formatter.format(res));
            } else {
                resultLayout.addView(ResultRowFactory.createRow(getApplicationContext(), i, units[i], formatter.format(res)));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The Formatter is chosen from the "format" preference the same way as on the other
        // screens.
        String fr = sp.getString("format","0");
        switch (fr){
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

        // "convPref" holds the last chosen unit index under "pressure".
        prefs = getSharedPreferences("convPref",MODE_PRIVATE);

        setContentView(R.layout.activity_unit_converter);
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().setContentUrl("http://tools.example/pressure-converter/").build();
        mAdView.loadAd(adRequest);
        Fabric.with(this, new Crashlytics());

        units=new String[5];
        units[0] = getString(R.string.input_pressure_atm);
        units[1] = getString(R.string.input_pressure_bar);
        units[2] = getString(R.string.input_pressure_pas);
        units[3] = getString(R.string.input_pressure_psi);
        units[4] = getString(R.string.input_pressure_tor);

        Spinner spinner = findViewById(R.id.opt_u);
        ArrayAdapter<String> adapter=new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, units);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // Choosing a unit recomputes from the text field and then saves the position, so the next
        // visit restores it.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateResults(1);
                SharedPreferences.Editor e = prefs.edit();
                e.putInt("pressure",position);
                e.commit();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Restores the saved unit. Without one it uses index 2, which is pascals in the units
        // order.
        spinner.setSelection(prefs.getInt("pressure",2));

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
                // Empty text and a lone "." both count as 0. The watcher parses the text itself
                // and then calls updateResults(0) so the field is not parsed twice.
                value = 0.0;
                if(s.toString().length()>0 && !(s.toString().equals("."))){
                    value = Double.parseDouble(valueInput.getText().toString());
                }
                updateResults(0);
            }
        });
        // The first call reads the field and builds the result rows, so the list appears before
        // any input or selection event.
        updateResults(1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_favorite, menu);
        // The star is filled only when this class's simple name is in the newline-separated
        // favorites list.
        SharedPreferences sp = getSharedPreferences("favorites", Context.MODE_PRIVATE);
        String fav = sp.getString("fav_list_debug",null);
        String name = Pressure.class.getSimpleName();
        if (fav != null) {
            if(Arrays.asList(fav.split("\n")).contains(name)){
                menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
            }else{
                menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toggle this screen in the favorites list
        if (item.getItemId() == R.id.action_fav) {
            SharedPreferences sp = getSharedPreferences("favorites",Context.MODE_PRIVATE);
            String fav = sp.getString("fav_list_debug",null);
            String name = Pressure.class.getSimpleName();
            // The list is toggled: the name is removed if present and appended if absent, or
            // becomes the whole list when none is saved.
            if (fav != null) {
                String[] favArray = fav.split("\n");
                if(Arrays.asList(favArray).contains(name)){
                    fav="";
                    for (int i = 0;i < favArray.length;i++){
                        if(!favArray[i].equals(name)){
                            fav += favArray[i] + "\n";
                        }
                    }
                    Toast.makeText(getApplicationContext(),getString(R.string.remove_fav),Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);
                } else {
                    fav += "\n" +name;
                    Toast.makeText(getApplicationContext(),getString(R.string.add_fav),Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }
            } else {
                fav = name;
                Toast.makeText(getApplicationContext(),getString(R.string.add_fav),Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_white_24);
            }

            // A list emptied by removal is stored as null. Otherwise trim drops the trailing "\n"
            // left by rebuilding.
            if (!fav.equals("")){
                fav = fav.trim();
            }else{
                fav = null;
            }
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("fav_list_debug",fav);
            // commit saves synchronously before the menu event is reported as handled.
            editor.commit();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        SharedPreferences sp = getSharedPreferences("saved_data", MODE_PRIVATE);
        // A zero or past "noad_until" time shows the ad, and a future one hides it. Dividing by
        // 3,600,000 gives hours, but only the sign is tested.
        long t = sp.getLong("noad_until", 0);
        if(t!= 0) {
            double dt;
            dt = (double) (t - System.currentTimeMillis()) / (1000 * 60 * 60);
            if (dt < 0) {
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.adView).setVisibility(View.GONE);
            }
        }else{
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }
        super.onResume();

        // Each resume records a content view named "pressure".
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("pressure"));
    }
}
