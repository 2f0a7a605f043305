/*
 * Converts a distance and a fuel amount into a fuel-economy figure. It shows ads, builds three
 * unit spinners, and toggles this screen in the shared favourites list. onCreate picks a number
 * formatter from the "format" preference and fills the spinners; calculateMileage then reads the
 * spinners by position. So the item order set in onCreate, the switch cases and the multiplier
 * array must stay in step. Input is turned into kilometres per litre, then scaled or inverted into
 * the selected output unit.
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

public class Mileage extends AppCompatActivity {
    EditText distanceField, volumeField;
    Spinner unitSpinner, distanceUnitSpinner, volumeUnitSpinner;
    TextView resultView;
    /**
     * Chosen once in onCreate from the "format" preference and used for every result.
     */
    NumberFormatter formatter;

    public void calculateMileage(View view)
    {
        UiUtils.hideKeyboard(this);
        // The views are looked up again on each call rather than cached from onCreate.
        unitSpinner = findViewById(R.id.opt_u);
        distanceUnitSpinner = findViewById(R.id.opt_d);
        distanceField = findViewById(R.id.txt_d);
        volumeUnitSpinner = findViewById(R.id.opt_f);
        volumeField = findViewById(R.id.txt_f);
        resultView = findViewById(R.id.tv_out);

        double inputDistance=0, inputVolume=0, result;
        // Indexed by the output unit spinner's position; position 2 is 1.0, so that option shows
        // kilometres per litre unchanged.
        double[] multiplier = {2.352145833333333, 2.824809363318222, 1.0, 100.0, 42.51437074302721};
        boolean error = false;

        // If either field is empty or not a number, error is set and the result is replaced by the
        // invalid-input message.
        try
        {
            inputDistance = Double.parseDouble(distanceField.getText().toString());
            inputVolume = Double.parseDouble(volumeField.getText().toString());
        }
        catch (NumberFormatException e)
        {
            error = true;
        }

        String output;
        if (error==false) //parsing successful
        {
            // Brings the distance into kilometres; position 1 is already kilometres and is left as
            // entered.
            switch (distanceUnitSpinner.getSelectedItemPosition())
            {
                case 0: //mi
                    inputDistance *= 1.609344;
                    break;
                case 1: //km

                    break;
                default:
                    // An unexpected position zeroes the distance rather than guessing a unit.
                    inputDistance=0;
                    break;
            }
            // Brings the volume into litres; position 2 is already litres.
            switch (volumeUnitSpinner.getSelectedItemPosition())
            {
                case 0: //gus
                    inputVolume *= 3.785411784;
                    break;
                case 1: //guk
                    inputVolume *= 4.54609;
                    break;
                case 2: //l
                    break;
                default:
                    inputVolume=0;
                    break;
            }

            // Kilometres per litre; a zero volume gives an infinite or NaN value in double
            // arithmetic, not an exception.
            result = inputDistance / inputVolume;

            // Positions 0–2 scale the km/l figure directly; every other position scales its
            // reciprocal, for units where a lower number is better.
            switch(unitSpinner.getSelectedItemPosition())
            {
                case 0:case 1:case 2:
                    output = "<font color=#00897b>"
                            +getString(R.string.hint_fuel_mileage)
                            + ": </font>"
                            + formatter.format(result*multiplier[unitSpinner.getSelectedItemPosition()], 2)
                            + " " + unitSpinner.getSelectedItem().toString().toLowerCase();
                    break;
                default:
                    // Example: 100 km on 5 L gives 20 km/l; with position 3 this prints 1/20 × 100
                    // = 5.00.
                    output = "<font color=#00897b>"
                            +getString(R.string.hint_fuel_mileage)
                            + ": </font>"
                            + formatter.format(1/result*multiplier[unitSpinner.getSelectedItemPosition()], 2)
                            + " " + unitSpinner.getSelectedItem().toString().toLowerCase();
                    break;
            }
        }
        else
            output = "<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>";
        resultView.setText(UiUtils.toSpanned(output));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        int option = -1;
        // Maps the stored string to an option; "0" is the default when the preference was never
        // set.
        switch (sharedPref.getString("format", "0")) {
            case "0":
                option = 0;
                break;
            case "1":
                option = 1;
                break;
            case "2":
                option = 2;
                break;
        }
        // Option 0 uses NumberFormatter's no-argument constructor, 1 uses English-India and 2 uses
        // US.
        switch (option){
            case 0: {
                formatter = new NumberFormatter();
                break;
            }
            case 1: {
                formatter = new NumberFormatter(new Locale("en","in"));
                break;
            }
            case 2: {
                formatter = new NumberFormatter(Locale.US);
                break;
            }
        }
        // The layout must be set before any findViewById call below, or the lookups find nothing.
        setContentView(R.layout.activity_mileage);
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        Fabric.with(this, new Crashlytics());

        //add spinner values
        Spinner spinner = findViewById(R.id.opt_u);
        String[] items = new String[]{getString(R.string.input_mileage_mpgus), getString(R.string.input_mileage_mpguk),
                getString(R.string.input_mileage_kpl), getString(R.string.input_mileage_lp100km), getString(R.string.input_mileage_gp100m)};
        ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // Position 0 must stay miles and position 1 kilometres to match the distance switch.
        spinner = findViewById(R.id.opt_d);
        items = new String[]{getString(R.string.input_length_mi), getString(R.string.input_length_km)};
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // Positions 0–2 must match the volume switch: US gallons, imperial gallons, then litres.
        spinner = findViewById(R.id.opt_f);
        items = new String[]{getString(R.string.input_volume_gus), getString(R.string.input_volume_guk), getString(R.string.input_volume_l)};
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_favorite, menu);
        // The list is stored under the same "favorites" file and "fav_list_debug" key as the
        // period screen, with each screen adding its own simple class name.
        SharedPreferences prefs = this.getSharedPreferences("favorites", MODE_PRIVATE);
        String favList = prefs.getString("fav_list_debug", null);
        String currentActivity = Mileage.class.getSimpleName();
        // If nothing is stored, the star keeps the menu's default icon.
        if (favList!=null)
        {
            String[] favs = favList.split("\n");
            List<String> favArray = Arrays.asList(favs);
            if (favArray.contains(currentActivity))
                menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
            else
                menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // Toggles this screen in the stored list and updates the icon and toast to match.
        if (id == R.id.action_fav){//save to favorite
            SharedPreferences prefs = this.getSharedPreferences("favorites", MODE_PRIVATE);
            String favList = prefs.getString("fav_list_debug", null);
            String currentActivity = Mileage.class.getSimpleName();

            if (favList!=null)//there is something in fav
            {
                String[] favs = favList.split("\n");
                List<String> favArray = Arrays.asList(favs);
                if (favArray.contains(currentActivity)) //already in favorite
                {
                    // Keeps every other entry; the trailing newline left here is trimmed below.
                    String newEntry = "";
                    for (int i=0; i<favs.length;i++) {
                        if (!favs[i].equals(currentActivity))
                            newEntry += favs[i] +"\n";
                    }
                    currentActivity = newEntry;
                    Toast.makeText(getApplicationContext(), getString(R.string.remove_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);
                }
                else
                {
                    // Appends this name as a new newline-separated entry after the existing list.
                    currentActivity = favList + "\n" + currentActivity;
                    Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }
            }
            else
            {
                // With no stored list, currentActivity is just this screen's name and becomes the
                // whole list.
                Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_white_24);
            }

            // An emptied list becomes null, which deletes the key on write instead of leaving an
            // empty string.
            if (currentActivity!= null){
                if (!currentActivity.equals(""))
                    currentActivity = currentActivity.trim();
                else
                    currentActivity = null;
            }

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("fav_list_debug", currentActivity);
            // commit writes synchronously, so the new list is already saved when the menu is next
            // built.
            editor.commit();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        SharedPreferences prefs = this.getSharedPreferences(
                "saved_data", Context.MODE_PRIVATE);
        // A time in milliseconds; the default 0 means no ad-free period is saved, so ads stay
        // visible.
        long periodRemoveAdsUntil = prefs.getLong("noad_until", 0);

        if (periodRemoveAdsUntil != 0)
        {
            // Dividing by the number of milliseconds in an hour keeps the sign, and only the sign
            // decides visibility: a future time hides the ad.
            double diffHours = periodRemoveAdsUntil - System.currentTimeMillis();
            diffHours = diffHours / (1000 * 60 * 60);
            if (diffHours < 0)
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            else
                findViewById(R.id.adView).setVisibility(View.GONE);
        }
        else
            findViewById(R.id.adView).setVisibility(View.VISIBLE);

        // The ad's visibility is settled before super.onResume runs.
        super.onResume();

        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("mileage calc"));
    }
}
