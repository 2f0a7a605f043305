/*
 * Computes the cost of fuel for a trip from a distance, a fuel-economy figure and a fuel price,
 * each with its own unit spinner, and shows the cost and the litres needed as coloured HTML text.
 * onCreate picks the number formatter from the "format" preference and fills the three spinners,
 * and calculateFuel reads all inputs each time it runs. The spinner item order set in onCreate
 * must match the index-based switches in calculateFuel. The options menu toggles this screen's
 * name in a newline-separated favourites string in shared preferences, and onResume hides the ad
 * view while a stored no-ads deadline lies in the future.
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
import java.util.Locale;

public class FuelCost extends AppCompatActivity {
    EditText distanceInput, priceInput, mileageInput;
    Spinner distanceUnitSpinner, priceUnitSpinner, mileageUnitSpinner;
    TextView outputView;
    /**
     * Chosen in onCreate from the "format" preference and used by calculateFuel to print both
     * results with two decimals.
     */
    NumberFormatter formatter;

    /**
     * Looks up the views again on every call, converts the distance to kilometres, works out the
     * litres needed from the economy unit, then prices those litres per the price unit.
     */
    public void calculateFuel(View view) {
        UiUtils.hideKeyboard(this);

        mileageUnitSpinner = findViewById(R.id.opt_m);
        distanceUnitSpinner = findViewById(R.id.opt_d);
        priceUnitSpinner = findViewById(R.id.opt_p);

        distanceInput = findViewById(R.id.txt_d);
        priceInput = findViewById(R.id.txt_p);
        mileageInput = findViewById(R.id.txt_m);
        outputView = findViewById(R.id.tv_out);

        final double _MPG_TO_L100KM = 2.352145833333333;
        final double _MPGUK_TO_L100KM = 2.824809363318222;
        final double _L100KM_TO_L100KM = 1;
        final double _KPL_TO_L100KM = 100;
        final double _G100M_TO_L100KM = 42.51437074302721;
        // Indexed by the economy spinner position, so its order must match the order of the
        // economy spinner items built in onCreate.
        final double[] FUZZY_TO_L100KM = {_MPG_TO_L100KM, _MPGUK_TO_L100KM, _L100KM_TO_L100KM,
                _KPL_TO_L100KM, _G100M_TO_L100KM};

        final double _MI_TO_KM = 1.609344;
        final double _KM_TO_KM = 1;

        final double _US_G_TO_L = 3.785411784;
        final double _UK_G_TO_L = 4.54609;

        double distance = 0;
        double fuelConsumed = 0;
        double price = 0;

        // Starts true so that any failed parse below leaves the invalid-input message as the only
        // output.
        boolean invalidFlag = true;

        // An empty or non-numeric field makes Double.parseDouble throw, so one bad field of the
        // three rejects the whole calculation.
        try {
            distance = Double.parseDouble(distanceInput.getText().toString());

            fuelConsumed = Double.parseDouble(mileageInput.getText().toString());

            price = Double.parseDouble(priceInput.getText().toString());

            invalidFlag = false;
        } catch (NumberFormatException nfe) {
            invalidFlag = true;
        }

        double fuelIneed = 0;
        double fuelCost = 0;

        String resultString = "";

        if (!invalidFlag) {
            // Position 0 is miles and is scaled to kilometres, for example 10 mi becomes 16.09344
            // km; position 1 is already kilometres.
            switch (distanceUnitSpinner.getSelectedItemPosition()) {
                case 0:
                    distance *= _MI_TO_KM;
                    break;
                case 1:
                    distance *= _KM_TO_KM;
                    break;
            }

            // fuel needed in litres
            switch (mileageUnitSpinner.getSelectedItemPosition()) {
                // Distance-per-volume units: dividing the entered figure by its factor gives km
                // per litre, for example 23.52 mpg / 2.352 ≈ 10 km/L, so 100 km needs 10 L; a zero
                // entry makes the divisor zero and the double result infinite.
                case 0:
                case 1:
                case 2:
                    fuelIneed = distance / (fuelConsumed / FUZZY_TO_L100KM[mileageUnitSpinner.getSelectedItemPosition()]);
                    break;
                // Volume-per-distance units: litres scale with distance, for example 100 km at 10
                // L/100 km gives 100 × 10 / 100 = 10 L.
                case 3:
                case 4:
                    fuelIneed = (distance * fuelConsumed) / FUZZY_TO_L100KM[mileageUnitSpinner.getSelectedItemPosition()];
                    break;
            }

            // Price per gallon is turned into price per litre by dividing by the gallon size, for
            // example 10 L at 3.00 per US gallon gives 30 / 3.785411784 ≈ 7.93.
            switch (priceUnitSpinner.getSelectedItemPosition()) {
                case 0:
                    fuelCost = (price * fuelIneed) / _US_G_TO_L;
                    break;
                case 1:
                    fuelCost = (price * fuelIneed) / _UK_G_TO_L;
                    break;
                case 2:
                    fuelCost = fuelIneed * price;
                    break;
            }

            // The string is HTML, turned into styled text by UiUtils.toSpanned before it is shown.
            resultString += "<font color=#00897b>" + getString(R.string.txt_out_fuel_cost) + ": </font>" + formatter.format(fuelCost,2) + "<br>";

            resultString += "<font color=#26a69a>" + getString(R.string.hint_fuel_consumed) + ": </font>" + formatter.format(fuelIneed, 2) + " " + getString(R.string.input_volume_l).toLowerCase();
        } else {
            resultString = "<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>";
        }

        outputView.setText(UiUtils.toSpanned(resultString));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // "0" maps to the default formatter, "1" to an en-IN locale and "2" to US.
        String pref = settings.getString("format", "0");

        switch (pref) {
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

        setContentView(R.layout.activity_fuel_cost);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().setContentUrl("http://tools.example/fuel-cost.php").build();
        mAdView.loadAd(adRequest);

        Fabric.with(this, new Crashlytics());

        // Item order fixes the positions read in calculateFuel: miles first, kilometres second.
        Spinner dropdown = findViewById(R.id.opt_d);
        String[] items = new String[]{getString(R.string.input_length_mi), getString(R.string.input_length_km)};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dropdown.setAdapter(adapter);

        // Positions 0 to 4 here select the factors at the same positions of the conversion array
        // in calculateFuel.
        dropdown = findViewById(R.id.opt_m);
        items = new String[]{getString(R.string.input_mileage_mpgus),
                getString(R.string.input_mileage_mpguk),
                getString(R.string.input_mileage_kpl),
                getString(R.string.input_mileage_lp100km),
                getString(R.string.input_mileage_gp100m)};
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dropdown.setAdapter(adapter);

        // Positions 0 and 1 are per-gallon prices (US, UK) and position 2 is per litre, matching
        // the price switch.
        dropdown = findViewById(R.id.opt_p);
        items = new String[]{getString(R.string.input_priceper_gus), getString(R.string.input_priceper_guk),
                getString(R.string.input_priceper_l)};
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dropdown.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_favorite, menu);
        // The favourites list is the simple names of screens joined by "\n"; when it is absent the
        // menu icon keeps whatever the menu resource sets.
        String favorites = getSharedPreferences("favorites", Context.MODE_PRIVATE).getString("fav_list_debug", null);
        String theClass = FuelCost.class.getSimpleName();
        if (favorites != null && Arrays.asList(favorites.split("\n")).contains(theClass)) {
            menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
        } else {
            if (favorites != null) {
                menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_fav) {
            String favorites;

            String newFav = "";

            SharedPreferences sharedPref = getSharedPreferences("favorites", Context.MODE_PRIVATE);

            favorites = sharedPref.getString("fav_list_debug", null);

            String theClass = FuelCost.class.getSimpleName();

            // Toggles membership: removing rebuilds the list without this name, adding appends it
            // on a new line.
            if (favorites != null) {
                String[] favList = favorites.split("\n");
                if (Arrays.asList(favList).contains(theClass)) {
                    for (int i = 0; i < favList.length; i++) {
                        if (!favList[i].equals(theClass)) {
                            newFav += favList[i] + "\n";
                        }
                    }

                    Toast.makeText(getApplicationContext(), getString(R.string.remove_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);
                } else {
                    newFav = favorites + "\n" + theClass;

                    Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }

            } else {
                newFav = theClass;

                Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_white_24);
            }

            // trim drops the trailing "\n" left by the removal loop, for example "A\nFuelCost"
            // becomes "A\n" then "A"; an empty list becomes null, and putString with null removes
            // the key.
            if (!newFav.equals("")) {
                newFav = newFav.trim();
            } else {
                newFav = null;
            }

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("fav_list_debug", newFav);
            // commit writes synchronously, so onCreateOptionsMenu on any screen reads the updated
            // list.
            editor.commit();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        SharedPreferences prefs = getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        // Restore preferences
        long noAdUntil = prefs.getLong("noad_until", 0); // milliseconds

        // noad_until is a millisecond timestamp; only its sign relative to now matters, so ads
        // show once it has passed and stay hidden while it is now or later, and 0 means no
        // deadline was saved.
        if(noAdUntil != 0) {
            if ((noAdUntil - System.currentTimeMillis())/(1000.0*60*60) < 0) {
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.adView).setVisibility(View.GONE);
            }

        } else {
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }

        super.onResume();

        // Records a view of this screen with the analytics library each time it comes to the
        // foreground.
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("trip fuel"));
    }
}
