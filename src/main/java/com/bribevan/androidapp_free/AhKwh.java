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
import android.widget.EditText;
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
 * Calculator that converts battery capacity in Ah at a given voltage to energy in Wh.
 */

public class AhKwh extends AppCompatActivity {

    /**
     * Chosen in onCreate from the "format" preference; updateOutput uses it, so it has to be
     * assigned before any text change fires a watcher.
     */
    NumberFormatter nf;
    TextView out;
    EditText t_V, t_I;
    /**
     * Voltage and capacity read by updateOutput; a field that fails to parse puts its value back
     * to these defaults of 12 V and 0 Ah.
     */
    double V=12, I=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int format_ID;
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AhKwh.this);
        // The choice is stored as a string, so it is first mapped to an int and then used to pick
        // the formatter; "0" is used when the key is absent.
        String format = prefs.getString("format", "0");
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
            // Case 0 uses the no-argument constructor, case 1 an English-India locale and case 2
            // the US locale.
            case 0: nf = new NumberFormatter();
                break;
            case 1: nf = new NumberFormatter(new Locale("en", "in"));
                break;
            case 2: nf = new NumberFormatter(Locale.US);
                break;
        }
        setContentView(R.layout.activity_ah_kwh);

        // Ad insert
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .setContentUrl("http://unitsite.example/ah-kilowatt-hour.php")
                .build();
        mAdView.loadAd(adRequest);

        // Initializes Fabric with the Crashlytics kit for crash reporting.
        Fabric.with(this, new Crashlytics());

        t_V = findViewById(R.id.txt_v);
        t_V.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Reads the whole field rather than the Editable; empty or unparsable text
                    // such as "" or "." throws and sets the voltage back to 12, so a cleared field
                    // computes at 12 V.
                    V = Double.parseDouble(t_V.getText().toString());
                } catch (NumberFormatException e) {
                    V = 12;
                }
                updateOutput();
            }
        });

        t_I = findViewById(R.id.txt_i);
        t_I.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Empty or unparsable capacity counts as 0 Ah, which makes the result 0.
                    I = Double.parseDouble(t_I.getText().toString());
                } catch (NumberFormatException e) {
                    I=0;
                }
                updateOutput();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        // Menu item 0 is the favorite star, and its icon shows whether this class's simple name is
        // in the stored list; when no list is stored the icon is left as inflated.
        getMenuInflater().inflate(R.menu.menu_favorite, menu);
        SharedPreferences fav_prefs = getSharedPreferences("favorites",MODE_PRIVATE);
        String fav_list = fav_prefs.getString("fav_list_debug",null);
        String this_acitivity = AhKwh.class.getSimpleName();
        if ( fav_list != null )
        {
            // Entries are class simple names separated by newlines and are matched whole, so a
            // name that only contains "AhKwh" does not count as a match.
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
            String this_acitivity = AhKwh.class.getSimpleName();
            if (fav_list != null) {
                String[] fav = fav_list.split("\n");

                // Already a favorite: the list is rebuilt without this name, each kept entry
                // followed by a newline, e.g. "Angle\nAhKwh" becomes "Angle\n".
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
            // Trimming drops the newline after the last kept entry. An empty list becomes null,
            // and putString with null removes the key, so the next tap goes through the never-used
            // branch.
            if ( !final_list.equals("") ) {
                final_list = final_list.trim();
            } else {
                final_list = null;
            }

            SharedPreferences.Editor fav_edit = fav_prefs.edit();
            fav_edit.putString("fav_list_debug", final_list);
            // commit writes synchronously, so the new list is stored before the handler returns.
            fav_edit.commit();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        SharedPreferences adFree = getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        double hour2wait=0.0;
        // noad_until holds a time in epoch milliseconds, and 0 means none is stored. Only the sign
        // of hour2wait matters: a deadline two hours ahead gives 2.0 and hides the ad, while a
        // past deadline gives a negative value and shows it.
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
        // Logs a content view named "ah to kWh" to Answers on every resume, after the ad
        // visibility is settled.
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("ah to kWh"));
    }

    public void updateOutput() {
        double outPut;
        out = findViewById(R.id.tv_out);

        // Energy in Wh is capacity in Ah times voltage, e.g. 100 Ah at 12 V gives 1200.
        outPut = I*V;
        // The label is wrapped in an HTML font tag for its colour and turned into styled text by
        // UiUtils.toSpanned; the product goes through nf with the argument 2, and the unit name is
        // lower-cased.
        String result = "<font color="+"#00897b"+">"+getString(R.string.txt_out_battery_capacity)+": "+"</font>"+nf.format(outPut,2)+" "+getString(R.string.input_energy_wh).toLowerCase();
        out.setText(UiUtils.toSpanned(result));
    }
}
