/*
 * Works out a floor's area and how many rectangular tiles cover it, from four typed dimensions
 * whose units come from four spinners. onCreate picks a number formatter from the "format"
 * preference, loads a banner ad, starts Crashlytics and fills the spinners in the position order
 * that calculateTiles later reads as units. calculateTiles brings the floor sides to meters and
 * the tile sides to centimetres, divides the two areas and writes an HTML-styled result. The
 * favorite star adds or removes this class's simple name in a newline-separated list in shared
 * preferences, and onResume hides the ad while a stored no-ad deadline is still ahead.
 */
package com.bribevan.androidapp_free;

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

public class Tiles extends AppCompatActivity {

    TextView resultView;
    /**
     * Set in onCreate from the "format" preference and used for every number in the result, so
     * calculateTiles relies on onCreate having run first.
     */
    NumberFormatter formatter;

    EditText floorLengthInput;
    EditText floorWidthInput;
    EditText tileLengthInput;
    EditText tileWidthInput;

    Spinner floorLengthUnit;
    Spinner floorWidthUnit;
    Spinner tileLengthUnit;
    Spinner tileWidthUnit;

    /**
     * Recomputes from scratch on each call: the views are looked up again, all four fields are
     * reparsed and the result view is overwritten, so nothing carries over from an earlier run.
     * The View argument is not read.
     */
    public void calculateTiles(View view) {

        UiUtils.hideKeyboard(this);

        floorLengthInput = findViewById(R.id.txt_fl);
        floorWidthInput = findViewById(R.id.txt_fw);
        floorLengthUnit = findViewById(R.id.opt_fl);
        floorWidthUnit = findViewById(R.id.opt_fw);
        tileLengthInput = findViewById(R.id.txt_tl);
        tileWidthInput = findViewById(R.id.txt_tw);
        tileLengthUnit = findViewById(R.id.opt_tl);
        tileWidthUnit = findViewById(R.id.opt_tw);
        resultView = findViewById(R.id.tv_out);

        double fl = 0.0, fw = 0.0, tl = 0.0, tw = 0.0;
        boolean isInvalidInput = false;

        // A field that is empty or not a number stops parsing at that point and flags the whole
        // input as invalid, so no partial result is shown.
        try {
            fl = Double.parseDouble(floorLengthInput.getText().toString());
            fw = Double.parseDouble(floorWidthInput.getText().toString());
            tl = Double.parseDouble(tileLengthInput.getText().toString());
            tw = Double.parseDouble(tileWidthInput.getText().toString());
        } catch (NumberFormatException e) {
            isInvalidInput = true;
        }

        String output;

        if (!isInvalidInput) {
            // length
            switch (floorLengthUnit.getSelectedItemPosition()) {
                // Floor spinner positions follow the adapter order set in onCreate: 0 is meters,
                // kept as is, and 1 is feet, converted at 0.3048 m per foot. Reordering those
                // arrays would change what these cases mean.
                case 0:
                    fl *= 1;
                    break;
                case 1:
                    fl *= 0.3048;
                    break;
            }

            // width
            switch (floorWidthUnit.getSelectedItemPosition()) {
                case 0:
                    fw *= 1;
                    break;
                case 1:
                    fw *= 0.3048;
                    break;
            }

            // area
            double totalArea = fl*fw;

            // length
            switch (tileLengthUnit.getSelectedItemPosition()) {
                // Tile spinners list inches first and centimetres second, so position 0 converts
                // inches at 2.54 cm each and position 1 is already in centimetres; by now the
                // floor area is in square meters.
                case 0:
                    tl *= 2.54;
                    break;
                case 1:
                    tl *= 1;
                    break;
            }

            // width
            switch (tileWidthUnit.getSelectedItemPosition()) {
                case 0:
                    tw *= 2.54;
                    break;
                case 1:
                    tw *= 1;
                    break;
            }

            // Square centimetres times 0.0001 gives square meters, the same unit as totalArea. For
            // a 3 m by 4 m floor (12) and 30 cm square tiles (0.09), 12 / 0.09 is 133.33 and the
            // ceiling below gives 134.
            double tileArea = tl*tw*0.0001;

            // find number of tiles, rounded up so they cover the floor; the millionth taken off
            // keeps an exact fit such as 27.000000000000004 at 27
            double tilesReqd = Math.ceil(totalArea/tileArea - 1e-6);

            output = "<font color=#00897b>" + getString(R.string.item_area) + ": </font>";
            // If any spinner is on an imperial unit (feet for the floor, inches for a tile), the
            // area is reported in square feet at 10.76391 per square meter; only an all-metric
            // choice shows square meters. The tile count is unitless and unaffected.
            if (floorLengthUnit.getSelectedItemPosition() == 1 || floorWidthUnit.getSelectedItemPosition() == 1
                    || tileWidthUnit.getSelectedItemPosition() == 0 || tileLengthUnit.getSelectedItemPosition() == 0)
                output += formatter.format(totalArea*10.76391, 2) + " " + getString(R.string.input_area_ft2).toLowerCase();
            else
                output += formatter.format(totalArea, 2) + " " + getString(R.string.input_area_m2).toLowerCase();
            output += "<br>"
                    + "<font color=#00897b>" + getString(R.string.txt_out_tiles_reqd) + ": </font>"
                    + formatter.format(tilesReqd);
        } else {
            // Shown instead of any numbers when parsing failed.
            output = "<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>";
        }

        resultView.setText(UiUtils.toSpanned(output));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Value "0" uses the formatter's default constructor, "1" the en-IN locale and "2" the US
        // locale.
        switch (PreferenceManager.getDefaultSharedPreferences(this).getString("format", "0")) {
            case "0": formatter = new NumberFormatter(); break;
            case "1": formatter = new NumberFormatter(new Locale("en", "in")); break;
            case "2": formatter = new NumberFormatter(Locale.US); break;
        }

        setContentView(R.layout.activity_tiles);
        // The ad view is loaded here but may be hidden again by onResume.
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .setContentUrl("http://www.site.example/tiles.php").build();
        mAdView.loadAd(adRequest);

        Crashlytics crashlytics = new Crashlytics();
        Fabric.with(this, crashlytics);

        Spinner spinner; ArrayAdapter adapter;

        // Both floor spinners list meters then feet; this order fixes the positions decoded in
        // calculateTiles.
        spinner = findViewById(R.id.opt_fl);
        String[] spinnerUnit1 = {getString(R.string.input_length_m), getString(R.string.input_length_ft)};
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerUnit1);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        Spinner spinner2 = findViewById(R.id.opt_fw);
        String[] spinnerUnit2 = {getString(R.string.input_length_m), getString(R.string.input_length_ft)};
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerUnit2);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setAdapter(adapter);

        // One array backs both tile spinners, inches at position 0 and centimetres at 1; each
        // spinner starts on centimetres through setSelection(1).
        String[] spinnerUnit3 = {getString(R.string.input_length_in), getString(R.string.input_length_cm)};

        Spinner spinner3 = findViewById(R.id.opt_tl);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerUnit3);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner3.setAdapter(adapter);
        spinner3.setSelection(1);

        Spinner spinner4 = findViewById(R.id.opt_tw);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerUnit3);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner4.setAdapter(adapter);
        spinner4.setSelection(1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_favorite, menu);

        // Favorites are simple class names joined by newlines under one key; with no stored list
        // the star keeps the icon from the menu resource.
        SharedPreferences favPrefs = getSharedPreferences("favorites", MODE_PRIVATE);
        String oldFav_list = favPrefs.getString("fav_list_debug", null);
        String className = getClass().getSimpleName();

        if (oldFav_list != null) {
            List<String> favList = Arrays.asList(oldFav_list.split("\n"));
            if (favList.contains(className))
                menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
            else
                menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_fav) {
            SharedPreferences favPrefs = getSharedPreferences("favorites", MODE_PRIVATE);
            String oldFav_list = favPrefs.getString("fav_list_debug", null);
            String className = getClass().getSimpleName();
            String newFav_list = null;

            if (oldFav_list != null) {
                String[] oldFav = oldFav_list.split("\n");

                if (Arrays.asList(oldFav).contains(className)) {
                    // Already in favorites
                    newFav_list = "";
                    // Rebuilds the list without this class, leaving a trailing newline that the
                    // trim below drops; if this was the only entry the result is empty.
                    for (int i = 0; i < oldFav.length; i++)
                        if (!oldFav[i].equals(className))
                            newFav_list += oldFav[i] + "\n";

                    // Remove from favorites
                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.remove_fav), Toast.LENGTH_SHORT);
                    toast.show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);
                } else {
                    // Not in favorites
                    newFav_list = oldFav_list + "\n" + className;

                    // Add to favorites
                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT);
                    toast.show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }
            } else {
                newFav_list = className;

                //Add to favorites
                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT);
                toast.show();
                item.setIcon(R.drawable.baseline_star_white_24);
            }

            // Trim the list; an empty list is stored as null
            if (!newFav_list.equals(""))
                newFav_list = newFav_list.trim();
            else
                newFav_list = null;

            // Save 'newFav_list'
            SharedPreferences.Editor etFav = favPrefs.edit();
            etFav.putString("fav_list_debug", newFav_list);
            // commit writes before returning, unlike apply.
            etFav.commit();

            return true;
        }

        // Any other item falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // noad_until holds a millisecond timestamp; 0, the default when the key is absent, means
        // no ad-free period was set.
        long noadUntil = getSharedPreferences("saved_data", 0).getLong("noad_until", 0);

        if (noadUntil != 0) {
            // The difference is scaled to hours, though only its sign decides: a deadline in the
            // past (negative) brings the ad back, one still ahead hides it.
            double timeLeft = noadUntil - System.currentTimeMillis();
            timeLeft = timeLeft / (60.0 * 60.0 * 1000.0);

            if (timeLeft < 0)
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            else
                findViewById(R.id.adView).setVisibility(View.GONE);

        } else
            findViewById(R.id.adView).setVisibility(View.VISIBLE);

        super.onResume();
        // Logged after super.onResume on each resume, tagged "tiles".
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("tiles"));
    }
}
