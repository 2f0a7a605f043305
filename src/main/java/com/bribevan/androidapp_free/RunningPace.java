/*
 * Computes a running pace from a distance, its unit and an hours-minutes-seconds time, and shows
 * the pace in one of eight units picked from a spinner. onCreate chooses the NumberFormatter from
 * the "format" preference, loads the layout, ad and crash reporting, and fills both spinners.
 * calculatePace then reads the spinner positions, so the option arrays built in onCreate, the
 * distance switch and the paceFactors array must stay in the same order. The options menu toggles
 * this screen in the newline-separated favorites list, and onResume hides the banner while a
 * stored ad-free deadline is in the future.
 */
package com.bribevan.androidapp_free;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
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

import io.fabric.sdk.android.Fabric;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class RunningPace extends AppCompatActivity {

    EditText distanceInput, hoursInput, minutesInput, secondsInput;
    /**
     * Assigned in calculatePace; onCreate configures the same views through local variables of the
     * same names.
     */
    Spinner distanceUnitSpinner, paceUnitSpinner;
    TextView resultView;
    /**
     * Set in onCreate and used by calculatePace to print the pace.
     */
    NumberFormatter formatter;

    /**
     * Writes either a red invalid-input message or the pace rounded to three decimals, followed by
     * the selected unit label.
     */
    public void calculatePace (View view) {

        UiUtils.hideKeyboard(this);

        paceUnitSpinner = findViewById(R.id.opt_u);
        distanceUnitSpinner = findViewById(R.id.opt_d);
        distanceInput = findViewById(R.id.txt_d);
        hoursInput = findViewById(R.id.txt_h);
        minutesInput = findViewById(R.id.txt_m);
        secondsInput = findViewById(R.id.txt_s);

        resultView = findViewById(R.id.tv_out);

        boolean error = false;

        double distance = 0;

        // Indexed by pace spinner position. Index 1, seconds per meter, has factor 1; index 5,
        // minutes per kilometer, uses 0.06 because 1000/60 = 1/0.06; index 3, seconds per
        // kilometer, uses 0.001.
        double[] paceFactors = new double[] {0.03728227153424003,
                                   1, 1.0936132983377078,
                                   0.001, 0.0006213711922373339,
                                   0.06, 0.01, 0.010936132983377079};

        // An empty or malformed distance fails to parse and is reported the same way as a zero
        // distance.
        try{
            distance = Double.parseDouble(distanceInput.getText().toString());
        } catch (NumberFormatException nfe) {
            error = true;
        }
        // A distance of 0 has no pace.
        if (distance == 0) error = true;



        String result;
        if(error) {
            // Show error
            result = "<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>";
        } else {

            // Positions start at 0 and select both the case below and the paceFactors entry.
            int distanceUnit = distanceUnitSpinner.getSelectedItemPosition();
            int paceUnit = paceUnitSpinner.getSelectedItemPosition();

            // The cases follow the order of distanceUnitOptions: mi, km, m, yd. Each case leaves
            // distance in meters.
            switch (distanceUnit) {
                case 0:
                    // For example, 3.1 mi becomes about 4988.97 m.
                    distance = distance * 1609.344;
                    break;
                case 1:
                    distance = distance * 1000;
                    break;
                case 2:
                    distance = distance;
                    break;
                case 3:
                    // A yard is 0.9144 m, so 400 yd becomes 365.76 m.
                    distance = distance * 0.9144;
                    break;
                default:
                    distance = 0;
            }

            int h = 0, m = 0, s = 0;

            // A blank time field counts as 0. A time that does not parse, such as one too long for
            // an int, shows the invalid-input message, as the distance does.
            try {
                if(hoursInput.getText().toString().length() > 0) h = Integer.parseInt(hoursInput.getText().toString());
                if(minutesInput.getText().toString().length() > 0) m = Integer.parseInt(minutesInput.getText().toString());
                if(secondsInput.getText().toString().length() > 0) s = Integer.parseInt(secondsInput.getText().toString());
            } catch (NumberFormatException nfe) {
                // The early return skips the shared setText at the end, so this path writes its
                // own message through UiUtils.toSpanned.
                resultView.setText(UiUtils.toSpanned("<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>"));
                return;
            }

            // For example, 0 h 25 min 0 s gives 1500; minutes or seconds above 59 are simply added
            // on.
            int totalSeconds = h * 3600 + m * 60 + s;

            // totalSeconds/distance is seconds per meter; dividing by the selected factor turns it
            // into the chosen pace unit.
            double pace = totalSeconds/distance / paceFactors[paceUnit];

            // Worked example: 5 km in 25:00 gives 1500/5000 = 0.3 s/m, and 0.3/0.06 = 5.0 min/km.
            // Rounding to thousandths turns 5.23456 into 5.235, and the label is the selected
            // spinner text.
            result = "<font color=#00897b>" + getString(R.string.item_pace) + ": </font>" + formatter.format(Math.round(pace*1000)/1000.0) + " " + paceUnitSpinner.getSelectedItem().toString();

        }
        // VERSION_CODES.N is API 24, where the two-argument fromHtml first appears.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            resultView.setText(Html.fromHtml(result, Html.FROM_HTML_MODE_LEGACY));
        } else resultView.setText(Html.fromHtml(result));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load local numeric format setting
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Kept as a string preference; an absent value reads as "0".
        String loc = sharedPref.getString("format", "0");
        int formatChoice = -1;
        switch(loc) {
            case "0":
                formatChoice = 0;
                break;
            case "1":
                formatChoice = 1;
                break;
            case "2":
                formatChoice = 2;
        }

        // 0 uses NumberFormatter's default constructor, 1 the English-India locale, 2 the US
        // locale; only "0", "1" and "2" reach one of these cases.
        switch(formatChoice) {
            case 0:
                formatter = new NumberFormatter();
                break;
            case 1:
                formatter = new NumberFormatter(new Locale("en", "in"));
                break;
            case 2:
                formatter = new NumberFormatter(Locale.US);
                break;
        }

        // Must precede the findViewById calls below for the ad view and spinners.
        setContentView(R.layout.activity_running_pace);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.setContentUrl("http://www.app-site.example/pace-calculator/");
        mAdView.loadAd(builder.build());

        // Starts crash reporting for this activity.
        Fabric.with(this, new Crashlytics());

        // Set dropdown options
        // Pace units
        Spinner paceUnitSpinner = findViewById(R.id.opt_u);
        // The order of this array fixes the meaning of each index of paceFactors in calculatePace.
        String[] paceUnitOptions = new String[] {
                getString(R.string.input_pace_minpmi),
                getString(R.string.input_pace_spm),
                getString(R.string.input_pace_spyd),
                getString(R.string.input_pace_spkm),
                getString(R.string.input_pace_spmi),
                getString(R.string.input_pace_minpkm),
                getString(R.string.input_pace_sp100m),
                getString(R.string.input_pace_sp100yd)
        };
        // The adapter lists the strings in array order, so each spinner position equals the index
        // used in paceFactors.
        ArrayAdapter<String> paceUnitAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, paceUnitOptions);
        paceUnitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        paceUnitSpinner.setAdapter(paceUnitAdapter);

        // Distance units
        Spinner distanceUnitSpinner = findViewById(R.id.opt_d);
        // The order mi, km, m, yd must match the cases of the distance switch in calculatePace.
        String[] distanceUnitOptions = new String[] {
                getString(R.string.input_length_mi),
                getString(R.string.input_length_km),
                getString(R.string.input_length_m),
                getString(R.string.input_length_yd)
        };
        ArrayAdapter<String> distanceUnitAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, distanceUnitOptions);
        distanceUnitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        distanceUnitSpinner.setAdapter(distanceUnitAdapter);
    }

    //Favorite button
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_favorite, menu);

        // Favorites are screen class names, one per line, under "fav_list_debug"; when that key is
        // absent the icon keeps the menu's default.
        SharedPreferences sharedPref = getSharedPreferences("favorites", Context.MODE_PRIVATE);

        String favList = sharedPref.getString("fav_list_debug", null);

        String comp = RunningPace.class.getSimpleName();

        if(favList != null) {
            String[] a = favList.split("\n");
            List<String> al = Arrays.asList(a);
            // Matches whole lines, so a name that merely contains this one does not count.
            if (al.contains(comp)) {
                menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
            } else menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Toggles this screen in the favorites list and swaps the star icon, then saves the list.
        if (id == R.id.action_fav) {

            SharedPreferences sharedPref = getSharedPreferences( "favorites", Context.MODE_PRIVATE);
            String fl = sharedPref.getString("fav_list_debug", null);

            String comp = RunningPace.class.getSimpleName();

            if(fl != null) {

                String[] a = fl.split("\n");
                List<String> al = Arrays.asList(a);

                if (al.contains(comp)) {

                    String out = "";

                    // Rebuilds the list without this screen, leaving a trailing newline for the
                    // trim below; "A\nRunningPace\nB" becomes "A\nB\n".
                    for(int i = 0; i < a.length; i++) {
                        if(!a[i].equals(comp)) {
                            out += (a[i]+"\n");
                        }
                    }

                    fl = out;

                    Toast.makeText(getApplicationContext(), getString(R.string.remove_fav),
                            Toast.LENGTH_SHORT).show();

                    item.setIcon(R.drawable.baseline_star_border_white_24);

                } else {

                    // Appended on its own line; fl is known to be non-null in this branch.
                    fl += ("\n"+comp);

                    Toast.makeText(getApplicationContext(), getString(R.string.add_fav),
                            Toast.LENGTH_SHORT).show();

                    item.setIcon(R.drawable.baseline_star_white_24);
                }

            } else {

                // First favorite ever stored: the list is just this name.
                fl = comp;

                Toast.makeText(getApplicationContext(), getString(R.string.add_fav),
                        Toast.LENGTH_SHORT).show();

                item.setIcon(R.drawable.baseline_star_white_24);
            }

            // Trim drops the trailing newline; if the removed entry was the only one, fl is empty
            // and becomes null, and putString with null removes the key.
            if(!fl.equals("")) fl = fl.trim();
            else fl = null;

            SharedPreferences.Editor editor = sharedPref.edit();

            editor.putString("fav_list_debug", fl);
            // commit writes synchronously, so the list is stored before the method returns.
            editor.commit();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        SharedPreferences sharedPreferences = getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        // Epoch milliseconds until which ads stay hidden; 0 means none was stored.
        long unTil = sharedPreferences.getLong("noad_until", 0);
        if(unTil!=0){
            long timeLeft = unTil - System.currentTimeMillis();
            // Converted to hours, but only the sign matters: a past deadline shows the ad again, a
            // future one hides it.
            double h = (double)timeLeft/3600000;
            if(h<0) {
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.adView).setVisibility(View.GONE);
            }

        } else {
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }

        // Visibility is settled before super.onResume, then a content-view event named for this
        // screen is logged.
        super.onResume();
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("pace calc"));
    }
}
